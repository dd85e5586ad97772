/*
 * Immutable description of a track, shared between the playlist, the player service and the
 * ringtone service; all fields are final and set once by the constructor. Two items count as the
 * same track by uri alone. The Parcel form writes the seven fields in constructor order, with the
 * source type as its enum name.
 */
package com.weldenia.kitablhob2017;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a path relative to the playlist's asset folder for ASSET
 * tracks, else a URL. Items are Parcelable, so they can be kept in instance state and sent to
 * SetRingtoneService.
 */
public final class AudioItem implements Parcelable {
    /**
     * Shared sentinel for "no current item". It has no uri, so it is never the same track as a
     * real item.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.FILE, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    private final SourceType sourceType;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, SourceType sourceType,
              String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.sourceType = sourceType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public SourceType getSourceType() {
        return sourceType;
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

    /**
     * Bundled in the assets: opened with AssetManager.openFd(folder + "/" + uri).
     */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /**
     * Only remote files can be downloaded into the audio cache.
     */
    public boolean isCacheable() {
        // Every source type other than FILE, ASSET included, answers false.
        return sourceType == SourceType.FILE;
    }

    /**
     * A URL is worth sharing, so every track that is not bundled in the assets shows its uri in
     * the share text.
     */
    public boolean isUriShareable() {
        // A FILE track, or any other type that is not an asset, includes its URL, while an asset's
        // relative path is never shared.
        return !isAsset();
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not, and two items are the same
     * track when their uris are equal.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        // Example: isSameTrack(null, null) is true and isSameTrack(x, null) is false; two items
        // with uri "a.mp3" but different titles are the same track.
        if (a == null || b == null) {
            return a == b;
        }
        return a.uri == null ? b.uri == null : a.uri.equals(b.uri);
    }

    public boolean isSameTrack(AudioItem other) {
        return isSameTrack(this, other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here is the contract with createFromParcel; changing either side alone
        // shifts every later field.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(sourceType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each readString takes the field written
            // in the same position; an unknown source type name makes valueOf throw.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    SourceType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
