/*
 * Lets a screen stop a lookup without knowing its concrete task type.
 */
package com.weldenia.kitablhob2017;

/**
 * A task a screen may cancel, such as a track-info lookup. AsyncTask's cancel implements it.
 */
public interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
