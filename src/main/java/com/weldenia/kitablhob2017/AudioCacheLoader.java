/*
 * Runs on the IntentService worker thread, one request at a time. It opens the named private file,
 * rebuilds the map with AudioCacheMap.read and answers with a broadcast that echoes FILENAME, so a
 * receiver can tell which file the result belongs to.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map stored under FILENAME in the app's files and broadcasts it with LOADED. A
 * file that is not there yet gives an empty map; a file that can't be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(EXTRA + "FILENAME");
        Intent result = new Intent("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap map;
        try (DataInputStream in = new DataInputStream(openFileInput(file))) {
            map = AudioCacheMap.read(in);
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (IOException | IllegalArgumentException e) {
            // Truncated data or an unknown state name switch the action to ERROR and leave out the
            // map extra.
            map = null;
            result.setAction("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA + "FILENAME", file);
        if (map != null) {
            result.putExtra(EXTRA + "AUDIO_CACHE", map);
        }
        sendBroadcast(result);
    }
}
