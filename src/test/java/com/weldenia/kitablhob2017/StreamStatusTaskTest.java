/*
 * Runs StreamStatusTask against StandInServer's stream and against a port where nothing listens,
 * collecting what it reports through an ErrorCallback. results keeps each callback in order: a
 * LoadedTrack for onLoaded, and "url code" text for onError.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamStatusTaskTest {
    private final List<Object> results = new ArrayList<Object>();
    private final ErrorCallback callback = new ErrorCallback() {
        public void onLoaded(LoadedTrack track) {
            results.add(track);
        }

        public void onError(String url, int code) {
            results.add(url + " " + code);
        }
    };

    private void lookUp(String streamUri) throws Exception {
        StreamStatusTask task = new StreamStatusTask(callback);
        task.execute(streamUri);
        // Waits up to 20 seconds for the background work, then idles the main looper so the
        // callback posted there has run.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheStatusOfTheStandInServersStream() throws Exception {
        StandIn.start();
        // One listener connection is held open while the status is read, which is why every
        // listener count is 1.
        try (InputStream listener = new URL("http://localhost:8765/stream").openStream()) {
            listener.read();
            lookUp("http://localhost:8765/stream");
        }
        LoadedTrack track = (LoadedTrack) results.get(0);
        assertEquals(1, track.getStreamStatus());
        assertEquals(1, track.getCurrentListeners());
        assertEquals(1, track.getUniqueListeners());
        assertEquals(100, track.getMaxListeners());
        assertEquals(128, track.getBitrate());
        assertEquals("Evening Tone", track.getSongTitle());
    }

    @Test
    public void anUnreachableServerGivesAnErrorThenNoStatus() throws Exception {
        // Nothing answers on localhost port 1, so the task reports code -2 through onError and
        // then delivers LoadedTrack.empty().
        lookUp("http://localhost:1/stream");
        assertEquals("http://localhost:1/stream -2", results.get(0));
        assertSame(LoadedTrack.empty(), results.get(1));
    }
}
