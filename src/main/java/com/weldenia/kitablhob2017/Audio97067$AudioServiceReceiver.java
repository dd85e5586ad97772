/*
 * Turns the audio service's playback broadcasts into updates of the Audio97067 activity's player
 * views. State changes switch the play and pause buttons, the seek bar and the blinking elapsed
 * time, then refresh the list. Position broadcasts move the seek bar and time text, and
 * now-playing text and error broadcasts set the title line. Nothing happens unless
 * isPlayingThisPlaylist reports that the service holds the activity's own playlist, and
 * TRACK_CHANGED is matched but changes nothing.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97067$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose package-visible fields and methods the handlers use; fixed at
     * construction.
     */
    final Audio97067 activity;

    public Audio97067$AudioServiceReceiver(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ignore broadcasts from other playlists
        if (activity.isPlayingThisPlaylist()) {
            if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE");
                intent.getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                // STATE must hold the exact name of a PlayerState constant; valueOf throws on null
                // or on an unknown name.
                PlayerState ps = PlayerState.valueOf(
                        state);
                switch (ps) {
                    // Paused keeps the current position and starts blinking the elapsed time
                    // instead of clearing it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startProgressBlink();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressBlink();
                        // The title is blanked only when it is not already the no_track text, so
                        // that message survives a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing takes the title from the service, shows the pause button and
                        // resets the position display to zero.
                        if (activity.audioService != null) {
                            String txt = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(txt);
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing re-syncs the maximum, position and total time from the service
                        // and schedules the one-second updater inside updateSeekBar.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every STATE_CHANGED broadcast, including states the
                // switch ignores.
                BaseAdapter adapter =
                        (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION reads as 0; the same value sets both the bar and the
                    // elapsed-time text.
                    int value =
                            intent.getIntExtra("com.weldenia.kitablhob2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(value);
                    activity.setCurrentTime(TimeFormat.format(value));
                }
            }
            else if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                        intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track; non-empty text is blanked instead while
                // the service is stopped and the title is not already no_track.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    // clear the text once playback has stopped
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            }
            else if ("com.weldenia.kitablhob2017.broadcast.ERROR".equals(action)) {
                String text =
                        intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
                // An error without a message leaves the title as it was.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }

}
