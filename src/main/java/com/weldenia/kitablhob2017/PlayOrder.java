/*
 * Two orders; Playlist plays SHUFFLE through its shuffleOrder permutation.
 */
package com.weldenia.kitablhob2017;

/**
 * The order in which a playlist plays. Stored by name under PLAYLIST_MODE.
 */
public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
