package com.weldenia.kitablhob2017;

//==============================================================================
// Class: EnumSwitchMaps
//------------------------------------------------------------------------------
final class EnumSwitchMaps {
    /**
     * Each array is indexed by enum ordinal and holds the case number, starting at 1. Entries left
     * unset stay 0 and match no case.
     */
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$PlayerState;
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$RepeatMode;

    //--------------------------------------------------------------------------
    // Ordinal lookup tables for switches over the player enums
    //--------------------------------------------------------------------------
    static {
        // Each entry sits in its own try block. If a constant no longer exists, the
        // NoSuchFieldError is skipped and the class still loads.
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Every array must be allocated, sized from values(), before its entries are filled.
        $SwitchMap$com$weldenia$kitablhob2017$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$kitablhob2017$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$kitablhob2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
//==============================================================================
// End of class: EnumSwitchMaps
//------------------------------------------------------------------------------
