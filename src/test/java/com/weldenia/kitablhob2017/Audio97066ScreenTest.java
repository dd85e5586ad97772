/*
 * Opens dashboard entry 4 through a Host and plays its remote row. It then pauses to check that
 * the time blinks, and finally shows the bundled asset's tags from the context menu.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio97066ScreenTest {

    @Test
    public void opensFromTheDashboardPlaysATrackAndShowsItsInfo() throws Exception {
        Host host = new Host();
        Audio97066 screen = (Audio97066) host.open(4);
        // Two rows: row 0 is the asset and row 1 the remote evening_tone.ogg.
        assertEquals(2, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(1);
        host.settle();
        assertEquals(PlayerState.Playing, host.audioService.getState());
        assertEquals("http://localhost:8765/evening_tone.ogg", host.audioService.getCurrentItem().getUri());
        assertEquals("Evening Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Paused, the time blinker blinks the current time.
        screen.findViewById(R.id.pause).performClick();
        host.settle();
        // The screen must still blink the time after a pause even though the track came from the
        // network.
        assertTrue(Host.timeBlinks(screen));

        // The asset's tags are read from the resources apk.
        Host.tapContextItem(screen, 6, 0);
        host.settle();
        // Year and description are checked here; title, artist and album are not.
        assertEquals("2017", Host.infoText(R.id.year_text));
        assertEquals("A short tone bundled with the app", Host.infoText(R.id.description_text));
    }
}
