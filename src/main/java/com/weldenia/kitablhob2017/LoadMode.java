/*
 * A single-value enum, so every load mode is AUTOMATIC.
 */
package com.weldenia.kitablhob2017;

/**
 * How a playlist is loaded: AUTOMATIC playlists are built or expanded when their screen opens.
 */
public enum LoadMode {
    AUTOMATIC
}
