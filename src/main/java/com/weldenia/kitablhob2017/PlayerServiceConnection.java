/*
 * Connects Audio97051 to the player service. It stores the service, refreshes the seek bar, and
 * starts the time blinker for a paused player. It then reconciles the playlists of the activity
 * and the service and syncs the shuffle and repeat indicators. On disconnect only serviceConnected
 * is cleared, and the audioService reference is kept.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio97051 activity;

    PlayerServiceConnection(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        // A paused player also starts the blinking time on connect.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.timeBlinker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, and the autoPlay
            // setting is passed along.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio97051.autoPlay);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                // When both describe the same playlist, the activity adopts the service's instance
                // and the adapter is pointed at it, so they share one object. A different
                // non-empty service playlist is left untouched.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio97051.autoPlay);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // On the first load the list is filled now that the service is here, which may
            // auto-play.
            if (this.activity.firstLoad) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
        // The indicators are updated even when no playlist is set.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override // ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
