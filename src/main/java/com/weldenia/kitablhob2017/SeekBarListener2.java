/*
 * Reacts only to changes made by the user, so progress set by code leaves the player alone. The
 * time text follows the drag even when no seek is sent, and touch start and stop need no handling.
 */
package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio97070 activity;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    SeekBarListener2(Audio97070 activity) {
        this.activity = activity;
    }
}
