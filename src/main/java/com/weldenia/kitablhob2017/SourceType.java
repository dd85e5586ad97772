/*
 * isLiveStream is true only for STREAM. The names are stored and read back by valueOf, so renaming
 * a constant breaks saved data.
 */
package com.weldenia.kitablhob2017;

/**
 * Where a track comes from. The names are the values of the AudioNNNNN_track_types arrays.
 * ASSET is a file bundled in the assets, FILE a remote audio file, STREAM a live stream, and
 * PLAYLIST a remote extended M3U playlist that is expanded into its tracks.
 */
public enum SourceType {
    ASSET, FILE, STREAM, PLAYLIST;

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
