package com.weldenia.kitablhob2017;

/**
 * Maps each enum constant's ordinal to a fixed case number, starting at 1, for switches on these
 * enums.
 */
final class SwitchMaps {
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$ShuffleMode = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$StorageError;
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$PlayerState;
    static final int[] $SwitchMap$com$weldenia$kitablhob2017$RepeatMode;

    static {
        // NoSuchFieldError is swallowed so that a constant missing at run time leaves its slot at
        // 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$weldenia$kitablhob2017$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each array is sized by values().length, so every ordinal has a slot. Unmapped slots stay
        // 0 and match no case.
        $SwitchMap$com$weldenia$kitablhob2017$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$weldenia$kitablhob2017$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$weldenia$kitablhob2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$weldenia$kitablhob2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
