/*
 * Opens dashboard entry 5 through a Host and plays the asset. It then shows the info for the
 * playlist's remote file, whose year and description differ from the asset's.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio97067ScreenTest {

    @Test
    public void opensFromTheDashboardPlaysATrackAndShowsItsInfo() throws Exception {
        Host host = new Host();
        Audio97067 screen = (Audio97067) host.open(5);
        // The asset, then the one file of the server's playlist.
        assertEquals(2, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(0);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("Morning Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // The playlist's remote file has its tags read from its URL.
        Host.tapContextItem(screen, 6, 1);
        host.settle();
        // 2016 and this description can only come from the remote file, so the asset's tags (2017)
        // were not shown by mistake.
        assertEquals("2016", Host.infoText(R.id.year_text));
        assertEquals("Listed by the local server", Host.infoText(R.id.description_text));
    }
}
