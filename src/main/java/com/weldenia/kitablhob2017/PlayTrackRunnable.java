package com.weldenia.kitablhob2017;

/**
 * Shows dialog 2 for the item, with the stream status that was loaded for it.
 */
final class PlayTrackRunnable implements Runnable {
    final Audio97051 activity;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackRunnable(Audio97051 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(Audio97051.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        this.activity.setTrackInfo(this.item, this.track);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
