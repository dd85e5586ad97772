/*
 * Completes a track-info lookup on Audio97051. It closes the progress dialog and copies the title
 * and description from the item and the artist, album and year from the result. It then flags and
 * shows dialog 2.
 */
package com.weldenia.kitablhob2017;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Audio97051 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio97051 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // TrackInfoListener
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(Audio97051.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        activity.pendingItem = null;
        activity.trackTitle = this.item.getTitle();
        // A null result blanks artist, album and year rather than leaving an earlier track's
        // values.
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
        activity.showingTrackInfo = true;
        // With pendingTask cleared, a later cancel of the loading dialog finds nothing to stop.
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}
