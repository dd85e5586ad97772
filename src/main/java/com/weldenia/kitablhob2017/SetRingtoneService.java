/*
 * Handles each request on the IntentService's worker thread. It builds a MediaStore entry from the
 * item's uri and title and flags it for the chosen sound type. It then inserts the entry, copies
 * the audio bytes into it, and sets it as the default for that type. Any IOException or
 * RuntimeException along the way is printed, and the ERROR broadcast is sent instead.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type). The track, an asset of AUDIO_FOLDER or a remote file, is added to the
 * MediaStore in the matching folder of external storage and copied there. The outcome is
 * broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.weldenia.kitablhob2017.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no type given, the request means a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String uri = item.getUri();
        // The display name is the uri's last path segment, so "clips/a.mp3" gives "a.mp3". A uri
        // without a slash is used whole.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // Only a .mp3 ending picks audio/mpeg; every other name is labeled audio/ogg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".mp3") ? "audio/mpeg" : "audio/ogg");
        // Notification and alarm types go to their own folders. Any other type, ringtone included,
        // goes to the Ringtones folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_NOTIFICATION
                ? Environment.DIRECTORY_NOTIFICATIONS : type == RingtoneManager.TYPE_ALARM
                ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Starts as ERROR and changes only after the default is set, so any exception before that
        // leaves the error broadcast.
        String result = PREFIX + "ERROR";
        ContentResolver resolver = getContentResolver();
        try {
            Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The folder prefixes an asset path only when it is given and non-empty, so folder
            // "audio" and uri "a.mp3" open "audio/a.mp3".
            try (InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : new URL(uri).openStream();
                 OutputStream out = resolver.openOutputStream(sound)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result = PREFIX + "RINGTONE_SET";
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        Intent outcome = new Intent(result);
        outcome.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(outcome);
    }
}
