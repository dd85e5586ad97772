/*
 * Receives the result of a playlist load. An error with code -3 or -1 records the failing URL in
 * lastBadHtml, other codes are ignored, and a loaded track is passed on together with its item.
 */
package com.weldenia.kitablhob2017;

final class PlaylistErrorListener implements ErrorCallback {
    final Audio97051 activity;
    final AudioItem item;

    PlaylistErrorListener(Audio97051 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // ErrorCallback
    public final void onError(String url, int code) {
        // Only the latest such URL is kept, because each matching error overwrites lastBadHtml.
        switch (code) {
            case -3:
            case -1:
                this.activity.lastBadHtml = url;
                return;
            default:
                return;
        }
    }

    @Override // ErrorCallback
    public final void onLoaded(LoadedTrack loadedTrack) {
        // A successful load goes to postTrackMetadata together with the item.
        this.activity.postTrackMetadata(this.item, loadedTrack);
    }
}
