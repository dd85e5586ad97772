package com.weldenia.kitablhob2017;

final class TrackInfoApplier implements TrackInfoCallback4 {
    final Audio97068 activity;
    final AudioItem item;

    TrackInfoApplier(Audio97068 activity2, AudioItem audioItem) {
        activity = activity2;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        // The old fields are cleared first, so a null trackInfo leaves empty strings instead of
        // the previous track's values.
        activity.removeDialog(3);
        activity.clearTrackInfo();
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
        // Title and genre always come from the item, and the shoutcast field is always blank here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        activity.updateInfoView();
        activity.showingTrackInfo = true;
        // Any pending load is cancelled before dialog 2 shows.
        activity.cancelInfoLoad();
        activity.showDialog(2);
    }
}
