package com.weldenia.kitablhob2017;

/**
 * Fills the track info fields on Audio97051 from a loaded result and shows dialog 2.
 */
final class TrackInfoCallback2 implements TrackInfoCallback4 {
    final Audio97051 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio97051 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // TrackInfoCallback4
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        Audio97051.access$5000(activity);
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
        Audio97051.access$4600(activity);
        // Stays true until DismissCancelListener2 or DialogClickListener2 sets it back to false.
        activity.showingTrackInfo = true;
        Audio97051.access$5300(activity);
        activity.showDialog(2);
    }
}
