/*
 * Reads the player type from a private shared-preferences file.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;

/**
 * The player settings kept in the PodcastPreferences preferences file.
 */
final class PodcastPreferences {
    static final String KEY_PLAYER_TYPE = "PLAYER_TYPE";

    /**
     * The stored player type, STREAM when none is stored.
     */
    static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException if the stored string names no PlayerType.
        return PlayerType.valueOf(context.getSharedPreferences("PodcastPreferences", Context.MODE_PRIVATE)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
