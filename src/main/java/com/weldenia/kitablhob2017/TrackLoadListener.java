package com.weldenia.kitablhob2017;

final class TrackLoadListener implements ErrorCallback {
    final Audio97067 activity;
    final AudioItem item;

    TrackLoadListener(Audio97067 activity2, AudioItem audioItem) {
        activity = activity2;
        item = audioItem;
    }

    @Override
    public final void onLoaded(LoadedTrack loadedTrack) {
        activity.postTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String err, int http_code) {
        String str = "onError: " + http_code + " for: " + err;
        // Only codes -3 and -1 store err in lastHtml; every other code is ignored.
        switch (http_code) {
            case -3:
            case -1:
                activity.lastHtml = err;
                return;
            default:
                return;
        }
    }
}
