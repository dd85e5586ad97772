/*
 * Applies the outcome of Audio97051_PlaylistManager's load, expand and error broadcasts to the
 * Audio97051 screen. When a playlist is loaded or expanded, it takes the manager's current
 * playlist and reapplies the stored repeat and shuffle settings. It then swaps the playlist into
 * the list and, if the service is idle or already on the screen's playlist, hands it to the audio
 * service too. A failed load starts an expansion instead, and every expansion outcome that is
 * handled clears the refresh spinner.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97051$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio97051 audio;

    /**
     * The receiver acts only through this screen's fields and helpers.
     */
    public Audio97051$PlaylistManagerReceiver(Audio97051 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
                action)) {
            // This is computed before audio.playlist is replaced. The service is updated only if
            // it has no playlist or is playing the screen's old playlist, so playback of an
            // unrelated playlist is left alone.
            boolean updateService =
                    audio.audioService != null &&
                            (audio.audioService.getPlaylist() == null ||
                                    audio.audioService.getPlaylist().isSamePlaylist(
                                            audio.playlist));
            // Repeat and order are read from the stored preferences, so a playlist rebuilt by the
            // manager keeps the user's last choice.
            RepeatMode repeat =
                    audio.getRepeatMode();
            PlayOrder order =
                    audio.getPlaylistMode();
            Playlist plFromManager =
                    Audio97051_PlaylistManager.
                            getCurrentPlaylist();
            // If the manager has no playlist, the screen keeps what it has.
            if (plFromManager != null) {
                audio.playlist = plFromManager;
                audio.playlist.setRepeatMode(repeat);
                audio.playlist.setPlayOrder(order);
                // replacePlaylist tries to carry the service's current track and player state into
                // the new playlist before refreshList rebinds the adapter.
                audio.replacePlaylist(audio.playlist);
                audio.refreshList(audio.getListView());
                audio.updateShuffleIndicator(
                        audio.getPlaylistMode());
                audio.updateRepeatIndicator(
                        audio.getRepeatMode());
                // Only the load path saves here; the expand request already asks the manager to
                // save afterwards through SAVE_AFTER_EXPANDING.
                audio.savePlaylist();
                if (updateService) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.syncPlaylist();
                }
                audio.updateSeekBar();
                // A paused player gets its blinking time back, because updateSeekBar does not
                // start the blinker.
                if (audio.audioService != null &&
                        audio.isPlayingPlaylist() &&
                        audio.audioService.getState() == PlayerState.Paused &&
                        audio.timeBlinker != null) {
                    audio.timeBlinker.start();
                }
            }
        } else {
            if ("com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action)) {
                // No saved playlist could be used, so the playlist is rebuilt from the resource
                // arrays through the manager.
                audio.expandPlaylist();
            } else {
                if ("com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                        action)) {
                    // The steps match the loaded case, except that nothing is saved and the
                    // spinner is hidden afterwards.
                    boolean updateService =
                            audio.audioService != null &&
                                    (audio.audioService.getPlaylist() == null ||
                                            audio.audioService.getPlaylist().isSamePlaylist(
                                                    audio.playlist));
                    RepeatMode repeat =
                            audio.getRepeatMode();
                    PlayOrder order =
                            audio.getPlaylistMode();
                    Playlist plFromManager =
                            Audio97051_PlaylistManager.
                                    getCurrentPlaylist();
                    if (plFromManager != null) {
                        audio.playlist = plFromManager;
                        audio.playlist.setRepeatMode(repeat);
                        audio.playlist.setPlayOrder(order);
                        audio.replacePlaylist(audio.playlist);
                        audio.refreshList(audio.getListView());
                        audio.updateShuffleIndicator(
                                audio.getPlaylistMode());
                        audio.updateRepeatIndicator(
                                audio.getRepeatMode());
                        if (updateService) {
                            audio.audioService.setPlaylist(audio.playlist);
                            audio.audioService.syncPlaylist();
                        }
                    }
                    // This runs whether or not a playlist arrived, so the spinner started by
                    // expandPlaylist is always taken down on an expansion reply.
                    audio.hideRefreshProgress();
                } else {
                    // A save confirmation needs no screen update.
                    if ("com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                            action)) {

                    } else {
                        if ("com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.ERROR".equals(
                                action)) {
                            String status =
                                    intent.getStringExtra(
                                            "com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
                            // valueOf throws if the status names no PlaylistStatus constant.
                            // ERROR_EXPANDING is the only status acted on, by stopping the refresh
                            // spinner.
                            if (status != null) {
                                PlaylistStatus playlistStatus = null;
                                playlistStatus =
                                        PlaylistStatus.valueOf(status);
                                switch (playlistStatus) {
                                    case ERROR_EXPANDING:
                                    {
                                        audio.hideRefreshProgress();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
