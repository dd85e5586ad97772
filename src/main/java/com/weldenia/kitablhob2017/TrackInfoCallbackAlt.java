package com.weldenia.kitablhob2017;

/**
 * Fills the track info fields from the lookup result and opens the info dialog.
 */
final class TrackInfoCallbackAlt implements TrackInfoCallback4 {

    final Audio97070 activity;
    final AudioItem item;

    @Override
    public final void onInfo(TrackInfo2 trackInfo) {
        // The dialog with id 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.itemTitle = item.getTitle();
        // A null result leaves title, artist and album empty. Genre is always cleared.
        if (trackInfo != null) {
            activity.infoTitle = trackInfo.getTitle();
            activity.infoArtist = trackInfo.getArtist();
            activity.infoAlbum = trackInfo.getAlbum();
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoGenre = "";
        activity.itemUri = item.getUri();
        activity.prepareInfoDialog();
        // This flag is set before showDialog and cleared by the dialog's cancel and click
        // listeners.
        activity.infoDialogOpen = true;
        activity.refreshTrackInfoDisplay();
        activity.showDialog(2);
    }

    TrackInfoCallbackAlt(Audio97070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
