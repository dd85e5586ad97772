/*
 * With only STREAM defined, the only valid ordinal is 0.
 */
package com.weldenia.kitablhob2017;

/**
 * How the player gets its tracks. The PLAYER_TYPE extra carries the ordinal, 0 for STREAM.
 */
public enum PlayerType {
    STREAM
}
