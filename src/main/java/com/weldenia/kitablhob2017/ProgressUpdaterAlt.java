package com.weldenia.kitablhob2017;

/**
 * Refreshes seek bar and time label; posts seekBarUpdater after 1000 ms while playing.
 */
final class ProgressUpdaterAlt implements Runnable
{

    final Audio97063 activity;
    ProgressUpdaterAlt(Audio97063 act)
    {
        activity = act;
    }

    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // On -1 the bar still gets -1, but the label reads 0:00.
                if (i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormat.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            }
                
        }
    }
}
