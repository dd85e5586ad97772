/*
 * When run, closes dialog 3 on Audio97066, loads item and its LoadedTrack into it with
 * setTrackInfo, sets showingTrackInfo and then shows dialog 2.
 */
package com.weldenia.kitablhob2017;

final class TrackLoadedRunnable implements Runnable {
    final Audio97066 activity;
    final AudioItem item;
    final LoadedTrack details;

    TrackLoadedRunnable(Audio97066 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        details = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, details);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
