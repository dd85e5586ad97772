/*
 * Stores the audio service on the player when it binds, refreshes the seek bar, starts the blink
 * if playback is paused, and reconciles the player's playlist with the service's. An empty service
 * playlist takes the player's. A matching one replaces the player's copy and the adapter's. A
 * different non-empty one leaves both sides unchanged. Shuffle and repeat icons are refreshed
 * last.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio97067ServiceConnection implements ServiceConnection {
    Audio97067ServiceConnection(Audio97067 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceBound = true;
        player.updateSeekBar();

        if (player.audioService.getState() == PlayerState.Paused) {
            player.startProgressBlink();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.syncPlaylist();
                player.audioService.setAutoPlay(Audio97067.autoPlay);
            } else if (player.playlist.isSamePlaylist(playlist)) {
                player.playlist = playlist;
                player.audioService.syncPlaylist();

                player.audioService.setAutoPlay(Audio97067.autoPlay);

                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // On the first load the list is filled now that the service is here, which may
            // auto-play.
            if (player.firstLoad) {
                player.applyListAdapter(player.getListView());
            }
        }

        player.updateShuffleIcon(player.getShuffleMode());
        player.updateRepeatIcon(player.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its old reference.
        player.serviceBound = false;
    }

    final Audio97067 player;
}
