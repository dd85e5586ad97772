/*
 * Turns user drags on the audio seek bar into service seeks and live elapsed-time text; the start
 * and stop tracking callbacks do nothing.
 */
package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

//==============================================================================
// Subclass: SeekBarProgressListener
//------------------------------------------------------------------------------
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio97064 audio;

    SeekBarProgressListener(Audio97064 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
        // Changes made by code, such as ProgressUpdateRunnable's setProgress, arrive with
        // fromTouch false and are ignored, so the periodic refresh never seeks the service back to
        // the position it just read.
        if (fromTouch && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                // The bar value goes through unchanged, relying on the bar using the same units as
                // the service position it is filled from.
                audio.audioService.seekTo(progress);
            }

            // The elapsed time text updates even when isPlayingPlaylist refuses the seek.
            audio.setCurrentTime(TimeFormat.format(progress));
        }

    }

    public final void onStartTrackingTouch(SeekBar seek) {
    }

    public final void onStopTrackingTouch(SeekBar seek) {
    }

}
//==============================================================================
// End of subclass: SeekBarProgressListener
//------------------------------------------------------------------------------
