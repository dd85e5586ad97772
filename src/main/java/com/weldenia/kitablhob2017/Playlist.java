/*
 * Maps play positions to item indexes. Under SEQUENTIAL they are equal; under SHUFFLE, indexAt and
 * positionOf translate through shuffleOrder. moveToNext and moveToPrevious step through positions
 * but store the resulting item index in currentIndex, so the cursor keeps naming the same item
 * when the order changes. Items and permutation are fixed in size at construction. shuffleOrder
 * starts as the identity, so setting SHUFFLE changes nothing until shuffle is called, which
 * PlaylistExpander does right after setting the order.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a cursor (the current index, -1 for none), a play order, a
 * repeat mode and the player state last copied from the service. A screen, its playlist manager
 * and AudioService may share one instance, so the cursor methods are synchronized.
 */
public class Playlist {
    private final String id;
    private final String folder;
    /**
     * Holds an unmodifiable copy of the caller's list, so its size never changes and always
     * matches the length of shuffleOrder.
     */
    private final List<AudioItem> items;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClass;
    /**
     * -1 means there is no current track. From -1, moveToNext takes the first track in play order
     * and moveToPrevious returns false.
     */
    private int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;
    /**
     * The play sequence under SHUFFLE: a permutation of the item indexes. shuffle renews it.
     */
    int[] shuffleOrder;

    Playlist(String id, String folder, List<AudioItem> items) {
        this.id = id;
        this.folder = folder;
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
        this.shuffleOrder = new int[items.size()];
        for (int i = 0; i < shuffleOrder.length; i++) {
            shuffleOrder[i] = i;
        }
    }

    /**
     * A playlist is expandable when one of its tracks is a PLAYLIST with a file: the manager then
     * fetches and expands it in the background instead of the screen building it at once.
     */
    public static boolean isExpandable(Context context, int trackTypesArrayResId, int trackFilesArrayResId) {
        String[] types = context.getResources().getStringArray(trackTypesArrayResId);
        String[] files = context.getResources().getStringArray(trackFilesArrayResId);
        // Walks the two arrays in parallel, up to the shorter one. An unknown type name makes
        // SourceType.valueOf throw IllegalArgumentException. For example, types
        // {"FILE","PLAYLIST"} with files {"a.mp3",""} gives false, because the PLAYLIST entry has
        // no file.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (SourceType.valueOf(types[i]) == SourceType.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a screen merges a new playlist into the service's one. Playlists share no
     * state between instances, so there is nothing to bring up to date.
     */
    public static void syncState() {
    }

    public String getId() {
        return id;
    }

    /**
     * The asset folder: an ASSET track lives at folder + "/" + uri.
     */
    public String getFolder() {
        return folder;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * The class name of the screen that owns this playlist.
     */
    public String getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public synchronized PlayOrder getPlayOrder() {
        return playOrder;
    }

    public synchronized void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Never null: a new playlist is Stopped.
     */
    public synchronized PlayerState getPlayerState() {
        return playerState;
    }

    public synchronized void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index out of range.
     */
    public AudioItem getItem(int index) {
        // Also null for -1, so getCurrentItem gives null when there is no current track.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        // Returns the first match, so with duplicate URIs the earliest index wins; returns -1 when
        // nothing matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public synchronized void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public synchronized boolean isCurrentIndex(int index) {
        // The -1 test keeps isCurrentIndex(-1) false even while nothing is current.
        return index != -1 && index == currentIndex;
    }

    /**
     * Draws a new play sequence. The current track comes first, so the rest of the list plays
     * after it.
     */
    public synchronized void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        // The cast makes this remove(Object), which removes the value currentIndex rather than the
        // element at that position. Example: with 4 items and current index 2, a draw of [3,2,0,1]
        // becomes [3,0,1] and then [2,3,0,1]. With currentIndex -1 nothing is removed and the draw
        // stays as it is.
        if (order.remove((Integer) currentIndex)) {
            order.add(0, currentIndex);
        }
        // order has one entry per item, and shuffleOrder has the same length, since neither size
        // ever changes.
        for (int i = 0; i < shuffleOrder.length; i++) {
            shuffleOrder[i] = order.get(i);
        }
    }

    /**
     * Moves to the next track in play order. A track that ends (AUTOMATIC) under ONE_TRACK is
     * played again; after the last track only ALL_TRACKS starts over. Without a current track the
     * first one in play order is taken. Returns false when the cursor stays where it is.
     */
    public synchronized boolean moveToNext(TrackChangeReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = indexAt(0);
            return true;
        }
        // Returns true without moving, so the caller restarts the same track; any other reason
        // still advances.
        if (reason == TrackChangeReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example under SEQUENTIAL with 3 items: from index 2 the position becomes 3, past the
        // end. OFF and ONE_TRACK then return false, and ALL_TRACKS moves to index 0.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order; before the first track only ALL_TRACKS wraps to
     * the last one.
     */
    public synchronized boolean moveToPrevious() {
        if (currentIndex == -1 || items.isEmpty()) {
            return false;
        }
        // From position 0 the position becomes -1, and only ALL_TRACKS wraps, to the last
        // position.
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = indexAt(position);
        return true;
    }

    private int indexAt(int position) {
        return playOrder == PlayOrder.SHUFFLE ? shuffleOrder[position] : position;
    }

    private int positionOf(int index) {
        // Scans linearly. An index missing from the permutation falls through and is returned as
        // its own position.
        if (playOrder == PlayOrder.SHUFFLE) {
            for (int p = 0; p < shuffleOrder.length; p++) {
                if (shuffleOrder[p] == index) {
                    return p;
                }
            }
        }
        return index;
    }

    /**
     * The same playlist is the one with the same id, whatever instance or state it is in.
     */
    public boolean isSamePlaylist(Playlist other) {
        // A null id matches nothing, not even another playlist whose id is also null.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * True when both play the same tracks in the same order.
     */
    public synchronized boolean hasSameTrackOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        // Playlists with different play orders never match, even when their items are alike.
        if (other == null || other.size() != size() || other.getPlayOrder() != playOrder) {
            return false;
        }
        for (int p = 0; p < items.size(); p++) {
            // Compares tracks position by position in play order, so two SHUFFLE playlists with
            // the same items but different permutations do not match.
            if (!AudioItem.isSameTrack(items.get(indexAt(p)), other.getItem(other.indexAt(p)))) {
                return false;
            }
        }
        return true;
    }
}
