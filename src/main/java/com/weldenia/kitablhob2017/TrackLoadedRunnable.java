package com.weldenia.kitablhob2017;

final class TrackLoadedRunnable implements Runnable {
    final Audio97068 activity;
    final AudioItem item;
    final LoadedTrack details;

    TrackLoadedRunnable(Audio97068 activity2, AudioItem item2, LoadedTrack loadedTrack) {
        activity = activity2;
        item = item2;
        details = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.showTrackInfo(item, details);
        activity.updateInfoView();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.loadTrackInfo(item.getKey());
    }
}
