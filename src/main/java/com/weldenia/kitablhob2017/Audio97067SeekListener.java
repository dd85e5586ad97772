package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class Audio97067SeekListener implements SeekBar.OnSeekBarChangeListener {
    Audio97067SeekListener(Audio97067 audio970671) {
        player = audio970671;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags are acted on, so progress set by the updater never triggers a seek.
        if (flag && player.audioService != null) {
            if (player.isPlayingThisPlaylist()) {
                // Seeks only while this playlist is playing, but the time label always follows the
                // drag.
                player.audioService.seekTo(i);
            }
            player.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio97067 player;
}
