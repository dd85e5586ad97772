/*
 * Opens dashboard entry 6 through a Host and follows the player through play, pause and stop,
 * checking the state and the time blink at each step. It then shows the asset's full tag set from
 * the context menu.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio97070ScreenTest {

    @Test
    public void playsPausesWithABlinkingTimeStopsAndShowsAnAssetsTags() throws Exception {
        Host host = new Host();
        Audio97070 screen = (Audio97070) host.open(6);
        assertEquals(3, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(0);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("Morning Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // Pausing must show the play button and start the time blinking.
        screen.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(PlayerState.Paused, host.audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(Host.timeBlinks(screen));
        // Stop comes from the options menu. After it the state is Stopped and the blinking must
        // end.
        Host.tapOption(screen, R.id.stop);
        host.settle();
        assertEquals(PlayerState.Stopped, host.audioService.getState());
        assertFalse(Host.timeBlinks(screen));

        // Row 0 is the asset; all five of its info fields are checked.
        Host.tapContextItem(screen, 6, 0);
        host.settle();
        assertEquals("Morning Tone", Host.infoText(R.id.title_text));
        assertEquals("Weldenia Ensemble", Host.infoText(R.id.artist_text));
        assertEquals("Kitab Hob", Host.infoText(R.id.album_text));
        assertEquals("2017", Host.infoText(R.id.year_text));
        assertEquals("A short tone bundled with the app", Host.infoText(R.id.description_text));
    }
}
