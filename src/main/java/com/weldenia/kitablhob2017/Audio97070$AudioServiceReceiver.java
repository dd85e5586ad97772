/*
 * Updates the Audio97070 screen from the player's broadcasts. State changes set the play and pause
 * buttons, seek bar, time text and blinking time; position changes move the seek bar; text and
 * error broadcasts set the title line. Every broadcast is ignored unless the bound service holds
 * the activity's own playlist. The activity registers this receiver in onStart and unregisters it
 * in onStop.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97070$AudioServiceReceiver
        extends BroadcastReceiver {
    /**
     * The activity whose views, fields and service reference every branch reads and updates.
     */
    final Audio97070 owner;

    public Audio97070$AudioServiceReceiver(Audio97070 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about some other playlist are dropped, so another screen's playback never
        // changes these controls.
        if (owner.isPlayingPlaylist()) {
            if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE");
                int playerType = intent
                        .getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlayerState constant; valueOf throws
                // for an unknown or null name.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button, because the service is already
                        // known to hold this playlist.
                        owner.updateControls(true);
                        owner.stopBlinker();
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        owner.resetProgress();
                        owner.updateControls(false);
                        owner.stopBlinker();
                        // On stop the title is cleared, unless it already shows the no-track text,
                        // which stays in place.
                        if (owner.statusText != null &&
                                !owner.statusText.equals(owner.getString(R.string.no_track))) {
                            owner.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar reloads duration and position and restarts the one-second
                        // progress updates while the player plays.
                        owner.refreshSeekBar();
                        owner.updateControls(true);
                        owner.stopBlinker();
                        break;
                    case Paused:
                        // A paused player shows the play button and starts blinking the current
                        // time.
                        owner.updateControls(false);
                        owner.startBlinker();
                        break;
                    default:
                        break;
                }
                // Update the list in case the highlighted track changed.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.seekBar != null) {
                    // The position is used both as seek bar progress and, formatted, as the
                    // current time; a missing extra gives 0.
                    int position =
                            intent.getIntExtra("com.weldenia.kitablhob2017.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string rather than a blank title.
                if (text == null || text.length() == 0) {
                    text = owner.getString(R.string.no_track);
                } else if (owner.audioService != null &&
                        owner.audioService.getState() == PlayerState.Stopped &&
                        owner.statusText != null &&
                        !owner.statusText.equals(owner.getString(R.string.no_track))) {
                    // Clear the text while stopped unless "no track" is shown.
                    text = "";
                }
                owner.setTrackTitle(text);
            } else if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.weldenia.kitablhob2017.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a broadcast without a message
                // leaves the title unchanged.
                String message = intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
                if (message != null) {
                    owner.setTrackTitle(message);
                }
            }
        }
    }
}
