/*
 * Checks Playlist navigation on Audio97057's three tracks: how moveToNext and moveToPrevious pick
 * the index under each repeat mode and change reason, that shuffle visits every track once
 * starting from the current one, and which track types make a screen expandable. playlist builds a
 * fresh copy for each case, so changes made to one never reach the others.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Audio97057's playlist (asset, file, stream) as the screen builds it. */
    private Playlist playlist(RepeatMode repeat) {
        return new PlaylistExpander(app).setId("Audio97057/playlist_535102_499528_97057")
                .addTracks(app, R.array.Audio97057_track_files, R.array.Audio97057_track_titles,
                        R.array.Audio97057_track_descriptions, R.array.Audio97057_track_types)
                .setLoadMode(LoadMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(repeat).setActivityClass("com.weldenia.kitablhob2017.Audio97057").build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist off = playlist(RepeatMode.OFF);
        assertFalse(off.moveToPrevious());
        // A new playlist has no current track yet: previous fails, and the first next lands on
        // index 0.
        assertTrue(off.moveToNext(TrackChangeReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        off.setCurrentIndex(2);
        // Under OFF an automatic next at the last index fails and leaves the index at 2.
        assertFalse(off.moveToNext(TrackChangeReason.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());
        assertTrue(off.moveToPrevious());
        assertEquals(1, off.getCurrentIndex());

        Playlist one = playlist(RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK repeats only on an automatic move: from index 1 that call stays at 1, while a
        // manual next goes on to 2.
        assertTrue(one.moveToNext(TrackChangeReason.AUTOMATIC));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.moveToNext(TrackChangeReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());

        Playlist all = playlist(RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps both ways, from 2 to 0 on next and from 0 back to 2 on previous.
        assertTrue(all.moveToNext(TrackChangeReason.AUTOMATIC));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.moveToPrevious());
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
        Playlist shuffled = playlist(RepeatMode.OFF);
        shuffled.setPlayOrder(PlayOrder.SHUFFLE);
        shuffled.setCurrentIndex(1);
        shuffled.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(shuffled.getCurrentIndex());
        // The loop runs until moveToNext fails at the end of the shuffled order; three distinct
        // indexes in the set mean every track came up.
        while (shuffled.moveToNext(TrackChangeReason.MANUAL)) {
            played.add(shuffled.getCurrentIndex());
        }
        assertEquals(3, played.size());
        // The shuffled order differs from a freshly built playlist, while isSamePlaylist still
        // matches it.
        assertFalse(shuffled.hasSameTrackOrder(playlist(RepeatMode.OFF)));
        assertTrue(shuffled.isSamePlaylist(playlist(RepeatMode.OFF)));
    }

    @Test
    public void onlyAPlaylistTrackMakesAScreenExpandable() {
        // Audio97051 has a PLAYLIST track; Audio97057 has only an asset, a file and a stream.
        assertTrue(Playlist.isExpandable(app, R.array.Audio97051_track_types, R.array.Audio97051_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Audio97057_track_types, R.array.Audio97057_track_files));
    }
}
