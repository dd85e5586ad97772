/*
 * A mutable builder. Each setter overwrites one field and returns the same builder, so calls
 * chain, and a field that is never set stays null. Calling a setter twice keeps the last value.
 * build() copies the current values into a new TrackInfo2, and the builder can keep being changed
 * and built again afterwards.
 */
package com.weldenia.kitablhob2017;

/**
 * Collects the tags of a file for a TrackInfo2.
 */
final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackInfoBuilder title(String title) {
        this.title = title;
        return this;
    }

    TrackInfoBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfoBuilder album(String album) {
        this.album = album;
        return this;
    }

    TrackInfoBuilder year(String year) {
        this.year = year;
        return this;
    }

    TrackInfoBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfoBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo2 build() {
        return new TrackInfo2(title, artist, album, year, duration, genre);
    }
}
