/*
 * Opens dashboard entry 1 through a Host and taps row 1, whose URI is the local server's
 * evening_tone.ogg. It then checks that the audio service is playing that URI and that the screen
 * shows its title and the pause button.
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
public class Audio97057ScreenTest {

    @Test
    public void opensFromTheDashboardAndPlaysATrack() throws Exception {
        Host host = new Host();
        Audio97057 screen = (Audio97057) host.open(1);
        // Three rows on this screen; row 1 is the remote file whose URI the service must report
        // once it plays.
        assertEquals(3, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(1);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("http://localhost:8765/evening_tone.ogg", host.audioService.getCurrentItem().getUri());
        assertEquals("Evening Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }
}
