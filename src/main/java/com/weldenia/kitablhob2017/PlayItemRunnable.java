package com.weldenia.kitablhob2017;

/**
 * Loads the item, opens the info dialog, then starts playback of the item's id, in that order.
 */
final class PlayItemRunnable implements Runnable {

    final Audio97070 activity;
    final AudioItem item;
    final LoadedTrack callback;

    @Override
    public final void run() {
        // The dialog with id 3 is removed before the load and before dialog 2 is shown.
        activity.removeDialog(3);
        activity.loadItem(item, callback);
        activity.prepareInfoDialog();
        activity.infoDialogOpen = true;
        activity.showDialog(2);
        activity.startPlayback(item.getId());
    }

    PlayItemRunnable(Audio97070 activity, AudioItem item, LoadedTrack callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }
}
