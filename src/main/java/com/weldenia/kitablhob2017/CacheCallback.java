/*
 * Receives the uri and its new state after AudioCacheMap has stored it.
 */
package com.weldenia.kitablhob2017;

/**
 * Told each time a cached track's state changes.
 */
public interface CacheCallback {
    void onStatusChanged(String uri, CacheState status);
}
