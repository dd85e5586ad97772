package com.weldenia.kitablhob2017;

/**
 * Opens the info dialog with only the item's title and URI; all tag fields are empty.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Audio97069 activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        // The display is refreshed before the fields are filled, so it shows the reset values.
        activity.refreshTrackInfoDisplay();
        activity.itemTitle = item.getTitle();
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.itemUri = item.getUri();
        activity.prepareInfoDialog();
        activity.infoDialogOpen = true;
        activity.showDialog(2);
    }

    ShowTrackInfoRunnable(Audio97069 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
