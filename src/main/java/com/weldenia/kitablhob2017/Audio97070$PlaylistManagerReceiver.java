/*
 * Applies the playlist manager's broadcasts to the Audio97070 screen. A loaded or expanded
 * playlist is read from Audio97070_PlaylistManager.getCurrentPlaylist(), given the stored repeat
 * mode and play order, merged with the player service's state by applyPlaylist, and shown in the
 * list. A failed load starts an expansion. A finished or failed expansion stops the refresh
 * spinner.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97070$PlaylistManagerReceiver
        extends BroadcastReceiver {
    final Audio97070 owner;

    public Audio97070$PlaylistManagerReceiver(Audio97070 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService ends true only when a service is bound and holds either no playlist or
            // the activity's previous playlist, so a service playing some other list is not handed
            // this one. It is worked out before owner.playlist is replaced below.
            boolean updateService = true;
            if (owner.audioService == null || owner.audioService.getPlaylist() != null &&
                    !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)) {
                updateService = false;
            }
            // The stored repeat mode and play order are copied onto the new playlist and override
            // whatever it carried.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder = owner.getPlayOrder();
            final Playlist loadedPlaylist = Audio97070_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // owner.playlist is replaced before applyPlaylist runs, so that method compares
                // the service's playlist with the new one.
                owner.playlist = loadedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                owner.applyPlaylist(owner.playlist);
                owner.updateList(owner.getListView());
                owner.refreshIndicators();
                // Only the loaded branch saves the playlist back, refreshes the seek bar and
                // restarts the blinker; the expanded branch does none of these.
                owner.savePlaylist();
                if (updateService) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.syncPlaylist();
                }
                owner.refreshSeekBar();
                if (owner.audioService != null && owner.isPlayingPlaylist() &&
                        owner.audioService.getState() == PlayerState.Paused) {
                    // A paused player starts the blinking time again after the refresh.
                    owner.startBlinker();
                }
            }
        } else if ("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so expand the playlist.
            owner.expandPlaylist();
        } else if ("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (owner.audioService == null || owner.audioService.getPlaylist() != null &&
                    !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder = owner.getPlayOrder();
            final Playlist expandedPlaylist = Audio97070_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                owner.playlist = expandedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                owner.applyPlaylist(owner.playlist);
                owner.updateList(owner.getListView());
                owner.refreshIndicators();
                if (updateService) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when getCurrentPlaylist returns null.
            owner.hideRefreshing();
        } else if ("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status string that names no PlaylistStatus constant; only
                // ERROR_EXPANDING changes the screen.
                PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
                switch (currentStatus) {
                    case ERROR_EXPANDING:
                        owner.hideRefreshing();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
