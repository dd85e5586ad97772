/*
 * Moves the seek bar and the current-time text to the audio service's position, then reschedules
 * itself once a second while playback continues.
 */
package com.weldenia.kitablhob2017;

final class Audio97066ProgressUpdater implements Runnable {
    Audio97066ProgressUpdater(Audio97066 player) {
        this.player = player;
    }

    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormat.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                // When playback is not running the chain ends, and a new post is needed to resume
                // updates.
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            }
        }
    }

    final Audio97066 player;
}
