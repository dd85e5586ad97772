/*
 * Ordinal-to-case tables for switches over PlayOrder, PlaylistStatus, PlayerState and RepeatMode.
 * Each array is sized to its enum and maps a constant's ordinal to a case number starting at 1;
 * constants not listed keep 0, which matches no case, so such a switch takes its default. The
 * static block fills all four once, when the class is initialized.
 */
package com.weldenia.kitablhob2017;

//==============================================================================
// Class: EnumSwitchMaps
//------------------------------------------------------------------------------
final class EnumSwitchMaps {
    /**
     * PLAY_ORDER is sized at its declaration; the other three final arrays are sized inside the
     * static block, each just before its first write.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    //--------------------------------------------------------------------------
    // Ordinal lookup tables for switches over the player enums
    //--------------------------------------------------------------------------
    static {
        // Each entry has its own try so that a constant missing from its enum throws
        // NoSuchFieldError only for that entry. If SHUFFLE were missing, SEQUENTIAL would still
        // map to 1.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            // Case numbers follow this listing, not enum order: Preparing is case 1 whatever its
            // ordinal.
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
//==============================================================================
// End of class: EnumSwitchMaps
//------------------------------------------------------------------------------
