/*
 * Turns the audio service's broadcasts into updates on the Audio97051 screen: player state
 * changes, seek position, now-playing text and error messages. Every broadcast is ignored unless
 * the screen's playlist is the one the service is playing, as judged by isPlayingPlaylist. The
 * receiver writes straight into the screen's package-visible fields (seekBar, statusText,
 * timeBlinker) and calls its helpers, so it only works while that screen is alive. The screen
 * registers it in onStart and unregisters it in onStop.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio97051$AudioServiceReceiver extends BroadcastReceiver {

    final Audio97051 audio;

    /**
     * The screen is fixed at construction, and each callback reads and updates that screen's
     * fields directly.
     */
    public Audio97051$AudioServiceReceiver(Audio97051 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a playlist other than the one on screen are dropped, so the controls
        // only follow playback this screen's list owns.
        if (audio.isPlayingPlaylist()) {
            if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(
                    action)) {
                String stateName =
                        intent.getStringExtra(
                                "com.weldenia.kitablhob2017.extra.STATE");
                intent.getIntExtra(
                        "com.weldenia.kitablhob2017.extra.PLAYER_TYPE",
                        0);
                // valueOf needs the extra to hold the exact name of a PlayerState constant; a
                // missing or unknown name throws instead of being skipped.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                    {
                        // A new track is starting. The title is taken from the service, pause is
                        // shown, any paused-time blinking stops, and the position is reset to 0:00
                        // so the previous track's time is not left on screen.
                        if (audio.audioService != null) {
                            audio.setTrackTitle(
                                    audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlinking();
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;
                    }
                    case Playing:
                    {
                        // updateSeekBar re-reads duration and position from the service and
                        // schedules the progress updater while it plays.
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlinking();
                        break;
                    }
                    case Paused:
                    {
                        audio.updatePlayPauseButtons(false);
                        // The current time blinks while paused. The blinker keeps running until
                        // stopTimeBlinking is called by a later Preparing, Playing or Stopped
                        // broadcast.
                        if (audio.timeBlinker != null) {
                            audio.timeBlinker.start();
                        }
                        break;
                    }
                    case Stopped:
                    {
                        // onStop sets seekBar to null, so after a restart it may have to be found
                        // again before it can be reset to zero.
                        if (audio.seekBar == null) {
                            audio.seekBar =
                                    (SeekBar) audio.findViewById(
                                            R.id.seekbar);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        audio.updatePlayPauseButtons(false);
                        audio.stopTimeBlinking();
                        // After a stop the title is blanked, unless it already shows the no-track
                        // text, which is left in place.
                        if (audio.statusText != null &&
                                !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;
                    }
                }
                // The rows are redrawn on every state change so the list is rebound against the
                // new player state.
                BaseAdapter adapter =
                        (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(
                        action)) {
                    if (audio.seekBar != null) {
                        // The same value feeds the SeekBar progress and, formatted by TimeFormat,
                        // the current-time label, so both use the unit the service reports. A
                        // missing extra gives 0.
                        int position =
                                intent.getIntExtra(
                                        "com.weldenia.kitablhob2017.extra.SEEK_POSITION",
                                        0);
                        audio.seekBar.setProgress(position);
                        audio.setCurrentTime(
                                TimeFormat.format(position));
                    }
                } else {
                    if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                            action)) {
                        String nowPlaying = null;
                        String text =
                                intent.getStringExtra(
                                        "com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
                        // A missing or empty text is replaced by the no-track string.
                        if (text == null || text.length() == 0) {
                            text = audio.getString(R.string.no_track);
                            nowPlaying = text;
                        } else {
                            // While the service is stopped, a real title is blanked unless the
                            // title already shows the no-track text, matching what the Stopped
                            // branch does.
                            if (audio.audioService != null &&
                                    audio.audioService.getState() == PlayerState.Stopped &&
                                    audio.statusText != null &&
                                    !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                text = "";
                            }
                            nowPlaying = text;
                        }
                        audio.setTrackTitle(nowPlaying);
                    } else {
                        // Track changes pass the filter but cause no update here.
                        if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(
                                action)) {

                        } else {
                            if ("com.weldenia.kitablhob2017.broadcast.ERROR".equals(
                                    action)) {
                                String error =
                                        intent.getStringExtra(
                                                "com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
                                // A broadcast without a message leaves the title unchanged.
                                if (error != null) {
                                    audio.setTrackTitle(error);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
