/*
 * Shows track info for an Audio97051 item using only the item's title and description. It first
 * removes the progress dialog and clears pendingItem and pendingTask, and the metadata fields are
 * set to empty strings.
 */
package com.weldenia.kitablhob2017;

final class TrackInfoRunnable2 implements Runnable {
    final Audio97051 activity;
    final AudioItem item;

    TrackInfoRunnable2(Audio97051 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(Audio97051.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        activity.pendingItem = null;
        activity.pendingTask = null;
        activity.trackTitle = this.item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = this.item.getDescription();
        // The flag is raised before showDialog(2) and lowered by the dialog's button and cancel
        // listeners.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
