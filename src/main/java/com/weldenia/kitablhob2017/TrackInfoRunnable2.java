package com.weldenia.kitablhob2017;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * always blank here.
 */
final class TrackInfoRunnable2 implements Runnable {
    final Audio97051 activity;
    final AudioItem item;

    TrackInfoRunnable2(Audio97051 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(3);
        Audio97051.access$5000(activity);
        // Runs before the fields are set, unlike in TrackInfoCallback2.
        Audio97051.access$5300(activity);
        activity.trackTitle = this.item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = this.item.getDescription();
        Audio97051.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
