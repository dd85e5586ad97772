package com.weldenia.kitablhob2017;

/**
 * Load callback for one item. An error may record the failing url, and a successful load passes the
 * track to the activity.
 */
final class PlaybackCallback implements ErrorCallback {

    final Audio97070 activity;
    final AudioItem item;

    @Override
    public final void onError(String url, int code) {
        switch (code) {
            // Only codes -3 and -1 record the item as failed; any other code changes nothing.
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaded(LoadedTrack track) {
            activity.postTrackInfo(item, track);
    }

    PlaybackCallback(Audio97070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
