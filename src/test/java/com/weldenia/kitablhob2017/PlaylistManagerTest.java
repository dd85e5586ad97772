/*
 * Checks the playlist manager services by calling onHandleIntent directly with the requests the
 * screens send, then reading the last broadcast and the stored status. Each test first starts
 * StandIn, because expanding a PLAYLIST entry fetches it from the local server on port 8765.
 * expandRequest sets an empty current playlist and asks for it to be expanded and saved to one
 * file; loadRequest reads that file back with a maximum age. The broadcast order, the status text
 * in the STATUS extra and the PlaylistStatus from getStatus or readStatus together show each
 * outcome.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of Audio97051's manager; requests add "action." and broadcasts add "broadcast." to
     * it.
     */
    private static final String PM = "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.";
    /**
     * Extra-key prefix, which the loads sent to the other screens' managers below also use.
     */
    private static final String EXTRA = "com.weldenia.kitablhob2017.PlaylistManager.extra.";
    /**
     * Every request names this file, so all managers in a test read and write the same app file.
     */
    private static final String FILE = "Audio97051_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private Audio97051_PlaylistManager manager;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // A new manager for each test; its handler is called directly, not through the service's
        // queue.
        manager = Robolectric.buildService(Audio97051_PlaylistManager.class).create().get();
    }

    /** The empty playlist Audio97051.expandPlaylist hands over, and its EXPAND request. */
    private Intent expandRequest() {
        // This id is the one the loaded playlist later returns from getFolder.
        Audio97051_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setId("Audio97051/playlist_535102_499528_97051").setLoadMode(LoadMode.AUTOMATIC)
                .setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.ALL_TRACKS)
                .setActivityClass("com.weldenia.kitablhob2017.Audio97051").build());
        return new Intent(PM + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio97051_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio97051_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio97051_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio97051_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent loadRequest(long maxAge) {
        // maxAge is in milliseconds; the tests pass 86400000, one day, or 0.
        return new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException when nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void expandSaveAndLoadRoundTrip() {
        manager.onHandleIntent(expandRequest());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals("Audio97051/playlist_535102_499528_97051", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, Audio97051_PlaylistManager.getStatus(app));
        Playlist expanded = Audio97051_PlaylistManager.getCurrentPlaylist();
        // The asset and the stream stay as they are; the server's playlist brings its one file.
        assertEquals(3, expanded.size());
        assertEquals(SourceType.STREAM, expanded.getItem(1).getSourceType());
        assertEquals("http://localhost:8765/evening_tone.ogg", expanded.getUriAt(2));
        assertEquals("Evening Tone", expanded.getItem(2).getTitle());

        // Moving the index before an explicit SAVE checks that the current index is written to the
        // file and read back.
        expanded.setCurrentIndex(2);
        manager.onHandleIntent(new Intent(PM + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        // The file was just written, far under a day old, so the load counts as FRESH.
        manager.onHandleIntent(loadRequest(86400000L));
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.FRESH, Audio97051_PlaylistManager.getStatus(app));
        Playlist loaded = Audio97051_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist is a new object built from the file, yet it matches the expanded one
        // by playlist and by track order.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSamePlaylist(expanded));
        assertTrue(loaded.hasSameTrackOrder(expanded));
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals("Audio97051/playlist_535102_499528_97051", loaded.getFolder());
    }

    @Test
    public void loadReportsWhyNothingWasLoaded() throws Exception {
        manager.onHandleIntent(loadRequest(86400000L));
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        manager.onHandleIntent(expandRequest());
        // Moves the file's time back 90000000 ms, 25 hours, past the 86400000 ms limit, so the
        // next load reports STALE.
        assertTrue(app.getFileStreamPath(FILE).setLastModified(System.currentTimeMillis() - 90000000L));
        manager.onHandleIntent(loadRequest(86400000L));
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // A max age of zero turns the check off.
        manager.onHandleIntent(loadRequest(0));
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());

        // Mode 0 is MODE_PRIVATE, which truncates the file and leaves text that is no JSON.
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write("not json".getBytes());
        }
        manager.onHandleIntent(loadRequest(0));
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio97051_PlaylistManager.getStatus(app));

        // The managers of the other screens end such a load the same way.
        Robolectric.buildService(Audio97063_PlaylistManager.class).create().get()
                .onHandleIntent(loadRequest(0).setAction("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.LOAD"));
        // The manager just built read the same unreadable FILE, since the FILENAME extra and its
        // prefix are shared.
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio97063_PlaylistManager.readStatus(app));
        Robolectric.buildService(Audio97069_PlaylistManager.class).create().get()
                .onHandleIntent(loadRequest(0).setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.LOAD"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio97069_PlaylistManager.readStatus(app));
        Robolectric.buildService(Audio97070_PlaylistManager.class).create().get()
                .onHandleIntent(loadRequest(0).setAction("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.action.LOAD"));
        // Audio97070's manager is checked by the STATUS extra of its last broadcast.
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelAndExpansionErrorsAreBroadcastAsErrors() {
        // Only the files array is replaced; types, titles and descriptions stay Audio97051's, so
        // the entry typed PLAYLIST now holds a title.
        Intent request = expandRequest().putExtra(EXTRA + "FILES_RES_ID", R.array.Audio97051_track_titles);
        // Track titles are no URLs, so the PLAYLIST entry cannot be fetched.
        manager.onHandleIntent(request);
        assertEquals(PM + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        // CANCEL goes through onStartCommand while the load goes straight to onHandleIntent; the
        // load that follows then ends as CANCELLED_LOADING.
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(loadRequest(0));
        assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio97051_PlaylistManager.getStatus(app));
    }
}
