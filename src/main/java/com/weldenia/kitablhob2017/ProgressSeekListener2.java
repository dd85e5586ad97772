package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio97066 activity;

    ProgressSeekListener2(Audio97066 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Calls to setProgress from the progress updater arrive with
        // fromUser false and are ignored.
        if (fromUser && activity.audioService != null) {
            // The player seeks only when it holds this playlist, but the time label always follows
            // the drag.
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }
}
