package com.weldenia.kitablhob2017;

final class TrackLoadedRunnable implements Runnable {
    final Audio97066 activity;
    final AudioItem item;
    final LoadedTrack details;

    TrackLoadedRunnable(Audio97066 activity2, AudioItem item2, LoadedTrack loadedTrack) {
        activity = activity2;
        item = item2;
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
