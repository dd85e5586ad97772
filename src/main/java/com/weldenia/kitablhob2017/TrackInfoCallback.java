/*
 * Handles a finished track-info lookup for Audio97064. Progress dialog 3 is removed and the
 * pending item and task are cleared. The display fields are then overwritten from the item and the
 * result, and showingTrackInfo is set before dialog 2 opens.
 */
package com.weldenia.kitablhob2017;

/**
 * Fills the track info fields on Audio97064 from a loaded result and shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Audio97064 activity;
    final AudioItem item;

    TrackInfoCallback(Audio97064 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // TrackInfoListener
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = this.item.getTitle();
        // A null result still overwrites artist, album and year with empty strings, so no values
        // from an earlier track remain.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
