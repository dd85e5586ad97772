package com.weldenia.kitablhob2017;

/**
 * Shows dialog 2 for the item, with the stream status that was loaded for it.
 */
final class PlayTrackRunnable implements Runnable {
    final Audio97051 activity;
    final AudioItem item;
    final LoadedTrack playlist;

    PlayTrackRunnable(Audio97051 activity, AudioItem item, LoadedTrack playlist) {
        this.activity = activity;
        this.item = item;
        this.playlist = playlist;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.playlist);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
