package com.weldenia.kitablhob2017;

/**
 * Swaps dialog 3 for dialog 2, marking the track info as showing before dialog 2 opens.
 */
final class TrackStartRunnableAlt implements Runnable
{
    final Audio97063 activity;
    final AudioItem item;
    final LoadedTrack source;

    TrackStartRunnableAlt(Audio97063 act, AudioItem it, LoadedTrack ld)
    {
        activity = act;
        item = it;
        source = ld;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio97063.access$3200(activity, item, source);
        Audio97063.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio97063.access$4100(activity, item.b());
    }
}
