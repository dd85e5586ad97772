/*
 * Mirrors audio service broadcasts onto the activity's playback controls, but only while the
 * service is playing the activity's own playlist. A state change updates the seek bar, the times,
 * the play and pause buttons, the time blinker and the title for each PlayerState, then redraws
 * the list. Position, now-playing-text and error broadcasts each update one of these views. It
 * reads and writes the activity's fields directly, so it needs the activity it was built with.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receive broadcasts from the audio service. */
public class Audio97066$AudioServiceReceiver extends BroadcastReceiver {
	final Audio97066 activity;

	public Audio97066$AudioServiceReceiver(Audio97066 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Don't do anything if not current playlist
		String action = intent.getAction();
		// Broadcasts about any other playlist are dropped, so its progress never shows here.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE");
				intent.getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the extra is missing or names no PlayerState.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Stopped: 
					// onStop sets seekBar to null, so it is looked up again before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					activity.updatePlayButtons(false);

					// Other states stop the blinker and force the time visible, so it isn't left
					// hidden partway through a blink.
					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it isn't already the no_track text, so that
					// message stays.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Preparing: 
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					// Pause shows only if isPlayingCurrentPlaylist also holds inside
					// updatePlayButtons.
					activity.updatePlayButtons(true);

					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Reset progress bar and current time display.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Playing: 
					// updateSeekBar re-reads duration and position and posts progressUpdater after
					// 1000 ms while playing.
					activity.updateSeekBar();

					activity.updatePlayButtons(true);

					// Show the current time again
					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused: 
					activity.updatePlayButtons(false);

					// Indicate paused playback
					if (activity.timeBlinker != null) {
						activity.timeBlinker.start();
					}
					break;

				default:
					break;
				}
				// Rows are redrawn after every state change so each one shows its current status.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar takes from getDuration.
					int position = intent.getIntExtra("com.weldenia.kitablhob2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.format(position));
				}
			} else if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While the service is stopped, real text is blanked,
				// matching the Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped && 
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.weldenia.kitablhob2017.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
