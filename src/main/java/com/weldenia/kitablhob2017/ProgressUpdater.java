/*
 * Mirrors the playback position on an Audio97057 seek bar and time label each time it runs.
 * Without a service or a seek bar it does nothing and does not reschedule.
 */
package com.weldenia.kitablhob2017;

/**
 * Refreshes seek bar and time label; posts progressUpdater after 1000 ms while playing.
 */
final class ProgressUpdater implements Runnable
{

    final Audio97057 activity;
    ProgressUpdater(Audio97057 act)
    {
        activity = act;
    }

    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, yet -1 is still passed
                // to setProgress.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Once playback stops, the chain ends, and progressUpdater must be posted again to
                // resume updates.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
                
        }
    }
}
