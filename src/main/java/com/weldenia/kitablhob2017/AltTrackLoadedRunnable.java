/*
 * When run, closes dialog 3 on Audio97070, loads item and its LoadedTrack into the activity with
 * setTrackInfo, sets showingTrackInfo and then shows dialog 2.
 */
package com.weldenia.kitablhob2017;

final class AltTrackLoadedRunnable implements Runnable {
    final Audio97070 activity;
    final AudioItem item;
    final LoadedTrack details;

    AltTrackLoadedRunnable(Audio97070 audioActivity, AudioItem audioItem, LoadedTrack loadedTrack) {
        activity = audioActivity;
        item = audioItem;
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
