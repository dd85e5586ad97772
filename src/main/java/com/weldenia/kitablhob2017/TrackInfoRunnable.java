/*
 * Opens dialog 2 for an item without fetched metadata. It clears the pending item and task, takes
 * the title and description from the item, and empties artist, album, year and shoutcast.
 */
package com.weldenia.kitablhob2017;

final class TrackInfoRunnable implements Runnable {
    final Audio97064 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio97064 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        // Set before showDialog(2). The dialog's click and cancel listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
