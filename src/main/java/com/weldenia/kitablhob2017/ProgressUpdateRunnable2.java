/*
 * Performs one tick of the seek bar updater. It copies the player position to the seek bar and the
 * time label, then reposts the activity's progressUpdater after 1000 ms while the player is
 * playing.
 */
package com.weldenia.kitablhob2017;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio97051 activity;

    ProgressUpdateRunnable2(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // Once playback stops, nothing is reposted, so the loop ends until something posts
                // it again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
