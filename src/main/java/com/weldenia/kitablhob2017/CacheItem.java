/*
 * Plain holder whose package-private fields AudioCacheMap writes in place; a new item has an empty
 * path, is not cached, is NONE and has progress 0.
 */
package com.weldenia.kitablhob2017;

/**
 * One cached track: its file, whether the download is complete, its state and the listening
 * position saved for it.
 */
public final class CacheItem {
    /**
     * Shared by every unknown uri, so a write to its fields would show for all of them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    String path = "";
    boolean cached;
    CacheState state = CacheState.NONE;
    int progress;

    /**
     * What an unknown uri gives: nothing cached.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
