package com.weldenia.kitablhob2017;

final class TrackInfoApplier implements TrackInfoListener {
    final Audio97067 activity;
    final AudioItem item;

    TrackInfoApplier(Audio97067 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        // The pending item is cleared first. A null trackInfo leaves empty strings instead of
        // the previous track's values.
        activity.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Title and description always come from the item, and the shoutcast field is always blank here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // The finished load is dropped before dialog 2 shows.
        activity.infoLoadTask = null;
        activity.showDialog(Audio97067.TRACK_INFO_DIALOG);
    }
}
