package com.weldenia.kitablhob2017;

final class AltTrackLoadedRunnable implements Runnable {
    final Audio97069 activity;
    final AudioItem item;
    final LoadedTrack details;

    AltTrackLoadedRunnable(Audio97069 audioActivity, AudioItem audioItem, LoadedTrack loadedTrack) {
        activity = audioActivity;
        item = audioItem;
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
