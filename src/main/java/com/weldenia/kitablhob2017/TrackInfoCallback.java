package com.weldenia.kitablhob2017;

/**
 * Fills the track info fields on Audio97030 from a loaded result and shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoCallback4 {
    final Audio97030 activity;
    final AudioItem item;

    TrackInfoCallback(Audio97030 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // TrackInfoCallback4
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        Audio97030.access$5000(activity);
        activity.trackTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank. Title and description still come from
        // the item.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.getArtist();
            activity.trackAlbum = trackInfo.getAlbum();
            activity.trackYear = trackInfo.getYear();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = this.item.getDescription();
        Audio97030.access$4600(activity);
        // Stays true until DismissCancelListener or DialogClickListener sets it back to false.
        activity.showingTrackInfo = true;
        Audio97030.access$5300(activity);
        activity.showDialog(2);
    }
}
