package com.weldenia.kitablhob2017;

final class Audio97066ProgressUpdater implements Runnable {
    Audio97066ProgressUpdater(Audio97066 audio970661) {
        player = audio970661;
    }

    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(TimeFormat.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                // Reschedules itself every second only while playing, so updates stop once
                // playback pauses or ends.
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            }
        }
    }

    final Audio97066 player;
}
