/*
 * Presents a loaded track: it removes dialog 3, lets setTrackInfo fill the fields from the item
 * and track, sets showingTrackInfo, and shows dialog 2. pendingTask is not cleared here.
 */
package com.weldenia.kitablhob2017;

final class TrackStartRunnable implements Runnable
{
    final Audio97057 activity;
    final AudioItem item;
    final LoadedTrack track;

    TrackStartRunnable(Audio97057 act, AudioItem item, LoadedTrack track)
    {
        activity = act;
        this.item = item;
        this.track = track;
    }

    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
