/*
 * Declares the uri-keyed store of cached downloads. Setters record a track's path, cached flag,
 * state and progress, and getters read them back. setListener registers the CacheCallback that is
 * told about state changes. AudioCacheMap implements it.
 */
package com.weldenia.kitablhob2017;

/**
 * Tracks downloaded into the cache folder, by uri: where each is stored, whether it is cached,
 * its state and the listening position saved for it.
 */
public interface AudioCache {
    CacheItem getItem(String uri);

    String getCacheDirectory();

    void setListener(CacheCallback listener);

    void setStatus(String uri, CacheState status);

    boolean contains(String uri);

    void setPath(String uri, String path);

    void setCached(String uri, boolean cached);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getPath(String uri);

    String getFileName(String uri);

    String createPath(String uri);

    void setProgressAndStatus(String uri, int progress, CacheState status);

    void setProgress(String uri, int progress);
}
