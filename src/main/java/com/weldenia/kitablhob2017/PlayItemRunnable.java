package com.weldenia.kitablhob2017;

/**
 * Fills the track info from the item and the loaded track, then opens the info dialog.
 */
final class PlayItemRunnable implements Runnable {

    final Audio97070 activity;
    final AudioItem item;
    final LoadedTrack callback;

    @Override
    public final void run() {
        // The dialog with id 3 is removed before the fields are set and before dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, callback);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    PlayItemRunnable(Audio97070 activity, AudioItem item, LoadedTrack callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }
}
