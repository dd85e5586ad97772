/*
 * Drives AudioService under Robolectric with the same start intents the app sends, then checks its
 * state, its getters and the broadcasts it emits. setUp binds a fresh service, gives it
 * Audio97070's three-track playlist and syncs it. Each test then calls send, which delivers one
 * command and drains the main looper so the work and broadcasts it posted are done before the
 * asserts. states and the raw broadcast list read back, in order, what the service reported. The
 * media info provider gives every source 2000 ms, so a test reaches a track's end by moving the
 * looper clock a little past two seconds.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Action prefix of every broadcast the service sends; the tests add it to or strip it from
     * short names such as STATE_CHANGED.
     */
    private static final String BROADCAST = "com.weldenia.kitablhob2017.broadcast.";
    /**
     * Extra-key prefix shared by the command intents and the broadcasts, as in EXTRA + "STATE" or
     * EXTRA + "TRACK_INDEX".
     */
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // The host's part: every data source is a two-second track that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The service object is taken from the ServiceBinder that its onBind returns, the way a
        // bound client would get it, and the commands below are sent to that object.
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class).create().get()
                .onBind(new Intent("com.weldenia.kitablhob2017.audio.action.START"))).getService();
        // Audio97070's playlist: an asset, a live stream and a remote file.
        playlist = new PlaylistExpander(app).setId("Audio97070/playlist_535102_499528_97070")
                .addTracks(app, R.array.Audio97070_track_files, R.array.Audio97070_track_titles,
                        R.array.Audio97070_track_descriptions, R.array.Audio97070_track_types).build();
        // Later asserts read getPlayerState and getCurrentIndex from this same Playlist object, so
        // they expect the service to record its state in it.
        service.setPlaylist(playlist);
        service.syncPlaylist();
    }

    /**
     * Sends one command with the track index extra, with flags 0 and startId 1, then idles the
     * main looper so the preparation callbacks and broadcasts it posted have run before the caller
     * asserts.
     */
    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(EXTRA + "TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the STATE extra of STATE_CHANGED broadcasts, oldest first, and skips every other
     * action; an empty list means no state change was announced.
     */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((BROADCAST + "STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(EXTRA + "STATE"));
            }
        }
        return states;
    }

    @Test
    public void playsPausesAndStops() {
        // Index 0 is the asset track; the shadow player prepares it at once, so the single idle in
        // send is enough to reach Playing.
        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Morning Tone", service.getNowPlayingText());
        assertTrue(service.isPrepared());
        assertEquals(2000, service.getDuration());
        assertFalse(service.isStreaming());
        // The seek produces the POSITION_CHANGED broadcast that appears between the second and the
        // third STATE_CHANGED in the expected list below.
        service.seekTo(500);
        send(service.getPauseAction(), 0);
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), 0);
        // Traced: the first play gives Preparing then Playing, pause gives Paused, the second play
        // gives Playing, stop gives Stopped; resuming from pause brings no second Preparing.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast in this test starts with BROADCAST, so cutting off its length leaves
            // the short action name.
            actions.add(intent.getAction().substring(BROADCAST.length()));
        }
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED", "STATE_CHANGED",
                "POSITION_CHANGED", "STATE_CHANGED", "STATE_CHANGED", "STATE_CHANGED"), actions);
        // After stop the position reads -1, not 0.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void trackEndMovesOnByTheRepeatMode() {
        // ONE_TRACK keeps an automatic track end on the same index, so track 2 starts again when
        // it finishes.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        // 2100 ms is just past the 2000 ms duration from the media info provider and well short of
        // two full tracks, so one completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        // Changed through the service while the last track plays; at its next end ALL_TRACKS wraps
        // from index 2 to 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        // Starting again at the last index means that under OFF the track's end stops playback and
        // leaves the index at 2.
        send(service.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAndStops() {
        // Makes the shadow player throw on the URL of the stream, the track at index 1, so opening
        // it fails during the play command.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource("http://localhost:8765/stream"),
                new java.io.IOException("refused"));
        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Stopped, service.getState());
        // The error must be the last broadcast sent, and its message names the track that failed.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST + "ERROR", last.getAction());
        assertEquals("Unable to play Live Radio", last.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }
}
