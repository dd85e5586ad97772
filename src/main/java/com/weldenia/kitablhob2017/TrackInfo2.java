/*
 * An immutable holder of six tag strings. Code outside the package cannot call its constructor, so
 * package code such as TrackInfoBuilder.build creates instances. empty() returns one shared
 * all-null instance instead of a new object on each call. Getters exist for title, artist, album
 * and year.
 */
package com.weldenia.kitablhob2017;

/**
 * The tags read from an audio file. Any of them may be null.
 */
public final class TrackInfo2 {
    /**
     * Created once when the class loads. Every field is final, so all callers of empty() can share
     * this one object.
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so code outside the package gets instances only from empty() or from
     * package code.
     */
    TrackInfo2(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * No tags: what a file that can't be read gives.
     */
    public static TrackInfo2 empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
