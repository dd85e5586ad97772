/*
 * Runs SetRingtoneService on tracks of Audio97070's playlist and checks that the sound it installs
 * has exactly the source's size. setAsSound passes the track, its folder and the RingtoneManager
 * type as extras, calls onHandleIntent directly and returns the action of the last broadcast. size
 * then reads the default sound URI for that type byte by byte, so equal lengths show that the
 * whole asset or remote file arrived.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String PREFIX = "com.weldenia.kitablhob2017.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a track of Audio97070's playlist as its screen does, and returns the outcome. */
    private String setAsSound(int index, int type) {
        // Built fresh on each call, so the item and the folder come straight from the resource
        // arrays.
        Playlist playlist = new PlaylistExpander(app).setId("Audio97070/playlist_535102_499528_97070")
                .addTracks(app, R.array.Audio97070_track_files, R.array.Audio97070_track_titles,
                        R.array.Audio97070_track_descriptions, R.array.Audio97070_track_types).build();
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(index))
                .putExtra(PREFIX + "AUDIO_FOLDER", playlist.getFolder())
                .putExtra(PREFIX + "RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts as the outcome; any earlier one from the same call is
        // ignored.
        return sent.get(sent.size() - 1).getAction();
    }

    private long size(Uri sound) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(sound)) {
            long size = 0;
            // Reads one byte at a time and counts until -1, the end of the stream.
            while (in.read() != -1) {
                size++;
            }
            return size;
        }
    }

    @Test
    public void setsAnAssetAsRingtoneAndARemoteFileAsAlarmSound() throws Exception {
        // Track 2 is fetched from the local server, so the server must be running before either
        // call.
        StandIn.start();
        assertEquals(PREFIX + "RINGTONE_SET", setAsSound(0, RingtoneManager.TYPE_RINGTONE));
        // The asset's expected size is its length inside the apk, read through its file
        // descriptor.
        assertEquals(app.getAssets().openFd("Audio97070/playlist_535102_499528_97070/morning_tone.ogg").getLength(),
                size(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));

        assertEquals(PREFIX + "RINGTONE_SET", setAsSound(2, RingtoneManager.TYPE_ALARM));
        // The server serves stubs/server/media, a path relative to the working directory of the
        // test run, and that file's length is the expected size.
        assertEquals(new File("stubs/server/media/evening_tone.ogg").length(),
                size(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM)));
    }
}
