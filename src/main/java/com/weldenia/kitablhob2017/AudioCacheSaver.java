/*
 * Worker-thread counterpart of AudioCacheLoader. It writes the map in AudioCacheMap.write's layout
 * to a private file, replacing what was there, and always answers with one broadcast that carries
 * FILENAME but no map.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores the AUDIO_CACHE map under FILENAME in the app's files, and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        String action = "com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.SAVED";
        try (DataOutputStream out = new DataOutputStream(openFileOutput(file, MODE_PRIVATE))) {
            // A missing AUDIO_CACHE extra leaves map null; the NullPointerException is caught with
            // the other RuntimeExceptions and reported as ERROR.
            map.write(out);
        } catch (IOException | RuntimeException e) {
            action = "com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA + "FILENAME", file);
        sendBroadcast(result);
    }
}
