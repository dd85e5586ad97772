/*
 * Four states; a new Playlist starts in Stopped.
 */
package com.weldenia.kitablhob2017;

/**
 * The player's state, broadcast by name in STATE_CHANGED.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
