package com.weldenia.kitablhob2017;

/**
 * Refreshes seek bar and time label; posts seekBarUpdater after 1000 ms while B() holds.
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
                int i = activity.audioService.A();
                // On -1 the bar still gets -1, but the label reads 0:00.
                if (i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(Audio97063.access$3000(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.B())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            } else
            {
                Audio97063.access$4000();
            }
                
        }
    }
}
