/*
 * Has one abstract method, so it can be supplied as a lambda or a method reference.
 */
package com.weldenia.kitablhob2017;

/**
 * Receives the tags read from a track: TrackInfo2.empty() when they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfoLoaded(TrackInfo2 trackInfo);
}
