/*
 * Gates the audio cache: storage counts as usable only in the MEDIA_MOUNTED state, so a read-only
 * mount does not count, and the queue flag is a constant true.
 */
package com.weldenia.kitablhob2017;

import android.os.Environment;

/**
 * When the audio cache may work.
 */
final class CacheSettings {
    /**
     * Downloads and deletes need external storage to be mounted.
     */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Downloads left queued are sent again when a screen checks its cache.
     */
    static boolean shouldClearQueue() {
        return true;
    }
}
