/*
 * Finishes a track info load: it removes dialog 3, clears the pending item and the info task,
 * fills the activity's track fields from the item and any loaded tags, and shows dialog 2 with
 * showingTrackInfo set.
 */
package com.weldenia.kitablhob2017;

final class TrackInfoCallbackAlt implements TrackInfoListener {

    final Audio97070 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackTitle = item.getTitle();
        // A null result leaves artist, album and year empty. The shoutcast text is always cleared.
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
        activity.trackDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // Cleared before the dialog opens, so a later cancel through LoadCancelListener finds no
        // task and does nothing.
        activity.infoTask = null;
        activity.showDialog(2);
    }

    TrackInfoCallbackAlt(Audio97070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
