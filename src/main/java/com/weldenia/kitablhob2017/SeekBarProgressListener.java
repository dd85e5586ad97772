package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

//==============================================================================
// Subclass: SeekBarProgressListener
//------------------------------------------------------------------------------
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio97030 audio;

    SeekBarProgressListener(Audio97030 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
        // Only user drags act on the service. Programmatic setProgress calls pass fromTouch false,
        // so they cause no seek.
        if (fromTouch && audio.service != null) {
            if (audio.canSeek()) {
                audio.service.seekTo(progress);
            }

            // The elapsed time text updates even when canSeek refuses the seek.
            audio.setElapsedTimeText(Audio97030.access$3000(progress));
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
