package com.weldenia.kitablhob2017;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audio97063 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio97063 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Like a successful lookup, but only title and description come from the item. The
        // other fields are blanked so no stale values show.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
