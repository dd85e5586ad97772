package com.weldenia.kitablhob2017;

/**
 * Opens the info dialog with only the item's title and description; all tag fields are empty.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Audio97070 activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // The info task is dropped before the fields are filled.
        activity.infoTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    ShowTrackInfoRunnable(Audio97070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
