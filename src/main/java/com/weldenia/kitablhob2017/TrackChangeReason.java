/*
 * A plain enum with no fields or behaviour: MANUAL has ordinal 0 and AUTOMATIC has ordinal 1.
 */
package com.weldenia.kitablhob2017;

/**
 * Why the current track moves: MANUAL for the user's next, AUTOMATIC when a track ends.
 */
public enum TrackChangeReason {
    MANUAL, AUTOMATIC
}
