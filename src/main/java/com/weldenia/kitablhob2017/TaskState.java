/*
 * finish never replaces CANCELLED, so a cancel outlasts the end of a load.
 */
package com.weldenia.kitablhob2017;

/**
 * The life of a PlaylistFileStore: it is PENDING until it runs, and a cancel may be set from another thread.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
