/*
 * Handles a track load for Audio97067. A success hands the item and its LoadedTrack to
 * postTrackInfo, while an error only stores url in lastHtml for some codes.
 */
package com.weldenia.kitablhob2017;

final class TrackLoadListener implements ErrorCallback {
    final Audio97067 activity;
    final AudioItem item;

    TrackLoadListener(Audio97067 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(LoadedTrack loadedTrack) {
        // The item passed to the constructor is the one forwarded, paired with whatever
        // loadedTrack holds.
        activity.postTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 store url in lastHtml; every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                activity.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
