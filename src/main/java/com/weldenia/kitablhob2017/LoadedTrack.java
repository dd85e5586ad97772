/*
 * An immutable value object. Every field is final and set once by the package-private constructor,
 * so instances are created only within this package and are read through getters. The constructor
 * turns a null title into "", which is what lets getSongTitle promise a non-null result.
 */
package com.weldenia.kitablhob2017;

/**
 * The status of a live stream, as a Shoutcast server's /7.html page gives it: current listeners,
 * stream status (non-zero is online), peak, maximum and unique listeners, bitrate in kbps and the
 * song title.
 */
public final class LoadedTrack {
    /**
     * Shared and compared by identity: it stands for "no status", and its song title is empty.
     */
    private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    LoadedTrack(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
                int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle == null ? "" : songTitle;
    }

    /**
     * Returns the one shared instance, so "track == LoadedTrack.empty()" is the no-status test. A
     * LoadedTrack built with all zeros and "" is a different object and fails that test.
     */
    public static LoadedTrack empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Never null.
     */
    public String getSongTitle() {
        return songTitle;
    }
}
