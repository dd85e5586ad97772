/*
 * The cache saves and parcels states by name, so renaming a constant makes older saved files fail
 * to load.
 */
package com.weldenia.kitablhob2017;

/**
 * A cached track's state: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR; READY when the
 * file is at hand or gone) and how the player uses it. Broadcast by name in STATUS_CHANGE.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
