/*
 * Updates Audio97067's seek bar and time label from the service position, then posts
 * activity.seekUpdater again after 1000 ms while playback runs.
 */
package com.weldenia.kitablhob2017;

final class ProgressUpdater2 implements Runnable {
    final Audio97067 activity;

    ProgressUpdater2(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Once playback stops, nothing is reposted until seekUpdater is posted again from
                // elsewhere.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            }
        }
    }
}
