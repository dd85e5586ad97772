package com.weldenia.kitablhob2017;

final class Audio97067PlaybackStartRunnable implements Runnable {
    Audio97067PlaybackStartRunnable(Audio97067 audio970671, AudioItem audioitem, LoadedTrack loadedtrack) {
        player = audio970671;
        item = audioitem;
        track = loadedtrack;
    }

    /**
     * Applies the loaded track, marks the info dialog as showing and opens dialog 2.
     */
    public final void run() {
        player.removeDialog(3);

        player.showTrackInfo(item, track);

        player.showingTrackInfo = true;

        player.showDialog(2);
    }

    final Audio97067 player;
    final AudioItem item;
    final LoadedTrack track;
}
