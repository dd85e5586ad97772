/*
 * Shows the player's position on the seek bar and in the time text. While playback runs, it
 * reposts the runnable held in progressRunnable a second later, so the ticks end by themselves
 * once playback stops. With no player service or seek bar it does nothing and does not reschedule.
 */
package com.weldenia.kitablhob2017;

final class ProgressUpdateRunnableAlt implements Runnable {

    final Audio97070 activity;

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Keep ticking once a second while playback runs
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
    }

    ProgressUpdateRunnableAlt(Audio97070 activity) {
        this.activity = activity;
    }
}
