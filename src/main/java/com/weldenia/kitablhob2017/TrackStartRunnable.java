package com.weldenia.kitablhob2017;

/**
 * Swaps dialog 3 for dialog 2, marking the track info as showing before dialog 2 opens.
 */
final class TrackStartRunnable implements Runnable
{
    final Audio97057 activity;
    final AudioItem item;
    final LoadedTrack source;

    TrackStartRunnable(Audio97057 act, AudioItem it, LoadedTrack ld)
    {
        activity = act;
        item = it;
        source = ld;
    }

    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, source);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
