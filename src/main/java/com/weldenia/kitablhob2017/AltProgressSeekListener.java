/*
 * Forwards user drags on a SeekBar to Audio97070. The progress value is passed to
 * audioService.seekTo as a position, and the time label shows it formatted by TimeFormat.
 */
package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio97070 activity;

    AltProgressSeekListener(Audio97070 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The time label still updates when isPlayingPlaylist is false; only the seek is
            // skipped.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }
}
