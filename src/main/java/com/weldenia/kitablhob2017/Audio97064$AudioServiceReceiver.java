/*
 * Turns the player service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, the paused blink, the seek bar and the title. Position
 * broadcasts move the seek bar and the current-time label, and now-playing text and error
 * broadcasts set the title. Every broadcast is ignored unless isPlayingPlaylist reports that the
 * service is playing the activity's own playlist. After each state change the list adapter is told
 * to redraw, so the rows can show the new state.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives intents from AudioService.
 */
public class Audio97064$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop, so updates
	 * only arrive while the activity is started.
	 */
	final Audio97064 activity;

	public Audio97064$AudioServiceReceiver(Audio97064 activity) {
		this.activity = activity;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about a different playlist are dropped, so a service playing another list
		// never changes this screen.
		if(activity.isPlayingPlaylist()) {

			if("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {

				String stateString = intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE");
				intent.getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				final PlayerState state = PlayerState.valueOf(stateString);

				switch(state) {

					// The progress and time are reset to zero here because the new track's
					// duration is not known yet.
					case Preparing: {
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio97064.showPlayPause(activity, true);
						Audio97064.stopPausedBlink(activity);
                        if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}

					// The title is blanked only when it isn't already the no_track placeholder, so
					// the placeholder stays on screen after a stop.
					case Stopped: {
						Audio97064.resetSeekBar(activity);
						Audio97064.showPlayPause(activity, false);
						Audio97064.stopPausedBlink(activity);
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    // updateSeekBar reloads the maximum and position and schedules the one-second
                    // progress update while playing.
                    case Playing: {
                        activity.updateSeekBar();
                        Audio97064.showPlayPause(activity, true);
                        Audio97064.stopPausedBlink(activity);
                        break;
                    }

                    case Paused: {
                        Audio97064.showPlayPause(activity, false);
                        Audio97064.startPausedBlink(activity);
                        break;
                    }

                    default: {
                        break;
                    }

				}

				// The cast holds because updateListView only ever installs a PlaylistAdapter.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else if("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(action)) {
				if(activity.seekBar != null) {
					int position = intent.getIntExtra("com.weldenia.kitablhob2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String timeString = TimeFormat.format(position);
					activity.setCurrentTime(timeString);
				}

			} else if("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track placeholder. When the service is
				// stopped and the title shows something other than the placeholder, the title is
				// blanked, just as in the Stopped case.
				if(nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
                    if(activity.audioService != null) {
                        if(activity.audioService.getState() == PlayerState.Stopped) {
                            if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
				activity.setTrackTitle(nowPlayingText);

			} else if("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(action)) {
			    // Track changes are shown through the other broadcasts.

			} else if("com.weldenia.kitablhob2017.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title as it is.
				String errorMessage = intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}

		}
	}

}
