/*
 * Opens dashboard entry 3 through a Host, plays row 0 out of three, and checks the player state
 * and the screen's title and pause button. It then shows the asset's tags from the context menu,
 * and shows the stream's info on a second screen opened from the same Host, reading each field
 * through Host.infoText after host.settle().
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
public class Audio97064ScreenTest {

    @Test
    public void opensFromTheDashboardPlaysAndShowsTrackInfo() throws Exception {
        Host host = new Host();
        Audio97064 screen = (Audio97064) host.open(3);
        // Three rows here, so the playlist's file follows the asset and the stream, as on
        // dashboard entry 0.
        assertEquals(3, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(0);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("Morning Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        Host.tapContextItem(screen, 6, 0);
        host.settle();
        assertEquals("Morning Tone", Host.infoText(R.id.title_text));
        assertEquals("Weldenia Ensemble", Host.infoText(R.id.artist_text));
        assertEquals("2017", Host.infoText(R.id.year_text));
        assertEquals("A short tone bundled with the app", Host.infoText(R.id.description_text));

        // A managed dialog is prepared only when first created: the stream's info is asked for
        // on a new screen.
        screen = (Audio97064) host.open(3);
        // Row 1 is the stream, whose info has the combined station and track title and a
        // multi-line status.
        Host.tapContextItem(screen, 6, 1);
        host.settle();
        String nl = System.getProperty("line.separator");
        assertEquals("Live Radio" + nl + nl + "Evening Tone", Host.infoText(R.id.title_text));
        String[] status = Host.infoText(R.id.shoutcast_text).split(nl);
        assertEquals("Online", status[0]);
        assertEquals("Bitrate: 128 kbps", status[4]);
        // The stream's info has no artist, so infoText gives null for it.
        assertEquals(null, Host.infoText(R.id.artist_text));
    }
}
