/*
 * Turns user drags on an Audio97063 seek bar into seeks, but only while isPlayingPlaylist holds.
 * The time label follows the thumb whenever a service exists.
 */
package com.weldenia.kitablhob2017;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt 
	implements SeekBar.OnSeekBarChangeListener
{
	final Audio97063 activity;

	ProgressSeekListenerAlt(Audio97063 act)
	{
		activity = act;
	}

	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{

        // Skipping non-user changes keeps ProgressUpdaterAlt's setProgress calls from seeking the
        // service.
        if (fromUser)
        {
            if (activity.audioService != null)
            {
                if (activity.isPlayingPlaylist())
                    activity.audioService.seekTo(progress);
                activity.setCurrentTime(TimeFormat.format(progress));
            }
        }
	}

	public final void onStartTrackingTouch(SeekBar bar){}
	public final void onStopTrackingTouch(SeekBar bar){}
	
}
