package com.weldenia.kitablhob2017;

/**
 * Shows dialog 2 for the item from the loaded playlist. access$4100 gets the item id only after
 * the dialog is shown.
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
