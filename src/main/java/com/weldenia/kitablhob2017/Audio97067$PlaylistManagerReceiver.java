/*
 * Applies the playlist manager's results to the Audio97067 activity. A loaded or expanded playlist
 * is taken from the static Audio97067_PlaylistManager.getPlaylist, not from the intent, gets the
 * repeat and shuffle modes read from preferences, is merged into the audio service and shown
 * through the list adapter; only the loaded case saves it again. A not-loaded result starts an
 * expansion, and a finished or failed expansion hides the refresh progress action.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97067$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio97067 activity;

    public Audio97067$PlaylistManagerReceiver(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // it is important that the player not switch to a different playlist
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // updateService above is computed against the old playlist, so it must come before
            // activity.playlist is replaced. It is also true when the service has no playlist.
            RepeatMode repeat = activity.getRepeatMode();
            // The stored modes are applied to the incoming playlist, so a load does not reset
            // shuffle or repeat.
            PlayOrder order = activity.getShuffleMode();
            Playlist newPlaylist =
                    Audio97067_PlaylistManager.getPlaylist();
            // A null playlist from the manager leaves the activity unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                // mergePlaylist may already hand the new playlist to the service; the
                // updateService step below does it again only when the service had no playlist or
                // the same one as before.
                activity.mergePlaylist(activity.playlist);
                activity.applyListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Only this branch saves; expandPlaylist already asks the manager to save through
                // its SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();
                // A paused service on this playlist gets the same blinking time that a Paused
                // broadcast would start.
                if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressBlink();
                }
            }
        }
        else if ("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No stored playlist could be loaded, so one is expanded from the resource arrays,
            // which also shows the progress action.
            activity.expandPlaylist();
        }
        else if ("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // it is important that the player not switch to a different playlist
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder order = activity.getShuffleMode();
            Playlist newPlaylist =
                    Audio97067_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                activity.mergePlaylist(activity.playlist);
                activity.applyListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Progress is hidden even when the manager had no playlist to hand over.
            activity.hideProgressAction();
        }
        else if ("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to update after saving
        }
        else if ("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus =
                    intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // STATUS must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus status =
                        PlaylistStatus.valueOf(playlistStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        // stop showing progress
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
