package com.weldenia.kitablhob2017;

final class Audio97067PlaybackStartRunnable implements Runnable {
    Audio97067PlaybackStartRunnable(Audio97067 player, AudioItem item, LoadedTrack track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }

    /**
     * Applies the loaded track, marks the info dialog as showing and opens dialog 2.
     */
    public final void run() {
        player.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);

        player.showTrackInfo(item, track);

        player.showingTrackInfo = true;

        player.showDialog(Audio97067.TRACK_INFO_DIALOG);
    }

    final Audio97067 player;
    final AudioItem item;
    final LoadedTrack track;
}
