/*
 * Mirrors the audio service's broadcasts onto the owning activity's player controls by reading and
 * writing the activity's fields directly. Every action is ignored unless the activity's playlist
 * is the one the service is playing, so broadcasts about another list never touch this screen. A
 * state change resets or refreshes the seek bar, time label, blinking and play/pause buttons, and
 * then redraws the list rows. A position change moves the seek bar, and text and error broadcasts
 * rewrite the track title.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A {@link BroadcastReceiver} for responding to broadcasts from the audio service.
 */
public class Audio97057$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity creates and registers this receiver in onStart and unregisters it in onStop, so
     * these updates only arrive between those two calls.
     */
    final Audio97057 activity;

    /**
     * Creates a new receiver.
     * 
     * @param activity the activity to update with changes in state
     */
    public Audio97057$AudioServiceReceiver(Audio97057 activity) {
        this.activity = activity;
    }

    /**
     * Listens for broadcasts from the audio service.
     * 
     * @param context the context in which the receiver is running
     * @param intent the intent sent with the broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive needs an attached service whose playlist is the same playlist as the
        // activity's; any other broadcast is dropped here.
        if (activity.isPlaylistActive()) {

            if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {

                String stateName =
                    intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE");
                int playerTypeValue =
                    intent.getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, because
                // Enum.valueOf throws on a null or unknown name and that exception leaves
                // onReceive.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Paused brings back the play button and starts the current time blinking.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.start();
                        }
                        break;

                    // Playing first refreshes the seek bar from the service, then shows pause and
                    // stops the blinking. The time label is forced visible because the blink may
                    // have left it hidden.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null
                                && activity.currentTimeView != null) {
                            activity.timeBlinker.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        break;

                    // Preparing takes the new title from the service and resets the bar and the
                    // time to 0 and 0:00 before any position broadcast arrives.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService
                                    .getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null
                                && activity.currentTimeView != null) {
                            activity.timeBlinker.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again before
                        // being reset.
                        if (activity.seekBar == null)
                            activity.seekBar =
                                (SeekBar) activity
                                        .findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null
                                && activity.currentTimeView != null) {
                            activity.timeBlinker.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        // The title is cleared after a stop unless it is null or already shows the
                        // no_track text, so that placeholder survives a stop.
                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity
                                                .getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                }
                // Rows are redrawn after every STATE_CHANGED broadcast, whichever state it named.
                BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra reads as 0. The value is set straight as progress against
                    // the max that updateSeekBar took from the service's duration, and TimeFormat
                    // turns it into the label.
                    int seekPosition =
                        intent
                                .getIntExtra(
                                        "com.weldenia.kitablhob2017.extra.SEEK_POSITION",
                                        0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat
                            .format(seekPosition));
                }
            } else if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                    intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. A real text is blanked instead while
                // the service is stopped and the title is not already no_track, which matches the
                // Stopped branch above.
                if (text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity
                                .getString(R.string.no_track)))
                    text = "";
                activity.setTrackTitle(text);
            } else if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED"
                    .equals(action)) {

            } else if ("com.weldenia.kitablhob2017.broadcast.ERROR"
                    .equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String message =
                    intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
