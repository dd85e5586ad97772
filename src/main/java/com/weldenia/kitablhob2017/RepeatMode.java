/*
 * The names are stored, so renaming a constant breaks saved settings.
 */
package com.weldenia.kitablhob2017;

/**
 * What happens at the end of a track or of the playlist. Stored by name under REPEAT_MODE.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
