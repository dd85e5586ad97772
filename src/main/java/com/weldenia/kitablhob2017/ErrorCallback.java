/*
 * Declares the two calls through which a stream status lookup reports back; a failed lookup uses
 * both, in the order given below.
 */
package com.weldenia.kitablhob2017;

/**
 * Receives a live stream's status. After a failed lookup onError comes first, with the stream's
 * uri and a code (-1: no status page there, -3: a status line that can't be read, -2: the server
 * can't be reached), then onLoaded with LoadedTrack.empty().
 */
public interface ErrorCallback {
    void onLoaded(LoadedTrack track);

    void onError(String url, int code);
}
