/*
 * Settings and track lists are gathered through chained calls, then build walks the lists once and
 * applies the settings to a new Playlist. build moves state from PENDING to RUNNING, then to
 * FINISHED or FAILED at the end. CANCELLED, set by cancel from any thread, is never overwritten,
 * and build checks for it before each track and before creating the playlist. A fetch already
 * under way is not interrupted: cancel takes effect once that PLAYLIST track has been read or has
 * timed out.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a Playlist from the four parallel track arrays (files, titles, descriptions, types).
 * A PLAYLIST track is fetched and expanded into the tracks it lists; every other track becomes
 * one item. The screens use it as a builder on the main thread; a playlist manager runs build on
 * its worker thread, where cancel may stop it from another thread.
 */
public final class PlaylistExpander {
    /**
     * Serves as both the connect and the read timeout of a PLAYLIST fetch; a stall past 15000 ms
     * throws and fails the build.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private String id;
    private String folder;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClass;
    /**
     * Four parallel lists that build indexes together, where entry i of each describes one track.
     * addTracks appends, so repeated calls concatenate, and titles, descriptions and types must be
     * at least as long as files.
     */
    private final List<String> files = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();
    private final List<String> descriptions = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    /**
     * volatile because cancel writes it from another thread while build reads it in its loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * The builder the screens use. The context is not kept: addTracks takes its own.
     */
    public PlaylistExpander(Context context) {
    }

    /**
     * The expansion task a playlist manager runs for the playlist with this id and asset folder.
     */
    public PlaylistExpander(String id, String folder) {
        this.id = id;
        this.folder = folder;
    }

    /**
     * The id is also the asset folder of the playlist.
     */
    public PlaylistExpander setId(String id) {
        // Also overwrites folder, so calling setId after the two-argument constructor replaces
        // that folder too.
        this.id = id;
        this.folder = id;
        return this;
    }

    public PlaylistExpander addTracks(Context context, int filesArrayResId, int titlesArrayResId,
                                      int descriptionsArrayResId, int trackTypesArrayResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesArrayResId), resources.getStringArray(titlesArrayResId),
                resources.getStringArray(descriptionsArrayResId), resources.getStringArray(trackTypesArrayResId));
    }

    /**
     * Lengths are not compared here; a mismatch only shows up in build.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        this.files.addAll(Arrays.asList(files));
        this.titles.addAll(Arrays.asList(titles));
        this.descriptions.addAll(Arrays.asList(descriptions));
        this.types.addAll(Arrays.asList(trackTypes));
        return this;
    }

    public PlaylistExpander setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setActivityClass(String activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    /**
     * Returns the playlist, or null when a PLAYLIST track cannot be fetched or read, or when a
     * cancel lands before the end. With no tracks added it returns an empty playlist.
     */
    public Playlist build() {
        // When cancelled before the start, returns at once without fetching anything.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        // A second call after FINISHED runs the whole build again over the same lists.
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.size() && state != TaskState.CANCELLED; i++) {
                // A name that is not a SourceType constant throws IllegalArgumentException out of
                // build, since only IOException is caught below.
                SourceType type = SourceType.valueOf(types.get(i));
                if (type == SourceType.PLAYLIST) {
                    expand(files.get(i), descriptions.get(i), items);
                } else {
                    items.add(new AudioItem(files.get(i), titles.get(i), descriptions.get(i), type, "", "", ""));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
            return null;
        }
        // Catches a cancel that landed during the last track, after the loop condition was last
        // checked.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        Playlist playlist = new Playlist(id, folder, items);
        playlist.setLoadMode(loadMode);
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        playlist.setActivityClass(activityClass);
        // currentIndex is still -1 here, so shuffle pins no track to the front and the whole
        // permutation comes from the draw.
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        // finish keeps CANCELLED if cancel arrived after the check above, and the built playlist
        // is returned either way.
        finish(TaskState.FINISHED);
        return playlist;
    }

    /**
     * Adds the tracks of the extended M3U playlist at url. Each becomes a remote file with the
     * playlist track's description; relative locations are resolved against url.
     */
    private void expand(String url, String description, List<AudioItem> items) throws IOException {
        URL base = new URL(url);
        URLConnection connection = base.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // Always decoded as UTF-8, whatever charset the server declares.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            for (TrackInfo track : new PlaylistParser().parse(reader)) {
                for (String entry : track.entries) {
                    String uri = new URL(base, entry).toString();
                    // An empty title falls back to the resolved URI.
                    String title = track.title.length() > 0 ? track.title : uri;
                    // Every entry of one parsed track shares that track's title, artist and album.
                    items.add(new AudioItem(uri, title, description, SourceType.FILE, track.artist, track.album, ""));
                }
            }
        }
    }

    private void finish(TaskState end) {
        // Keeps CANCELLED sticky: FINISHED or FAILED never replaces it.
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
