/*
 * Handles only user drags of the seek bar while an audio service is set: it seeks playback if this
 * playlist is the one playing, and updates the time text in either case.
 */
package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class Audio97067SeekListener implements SeekBar.OnSeekBarChangeListener {
    Audio97067SeekListener(Audio97067 player) {
        this.player = player;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            // If another playlist is playing, the drag changes only the displayed time, not the
            // audio.
            if (player.isPlayingThisPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTime(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio97067 player;
}
