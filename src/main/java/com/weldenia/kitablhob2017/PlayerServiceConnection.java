package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the player service to Audio97051. The binder must be a ServiceBinder, or the cast
 * throws.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Audio97051 activity;

    PlayerServiceConnection(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio97051 audio97051 = this.activity;
        Audio97051.access$4000();
        // A paused player also gets access$6800 on connect.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio97051.access$6800(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service receives the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.applyPlaybackSettings(Audio97051.access$4800());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.applyPlaybackSettings(Audio97051.access$4800());
                Audio97051 audio970512 = this.activity;
                Audio97051.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio97051 audio970513 = this.activity;
            Audio97051.access$4800();
            // access$7600 and access$7700 run only on the first load.
            if (this.activity.firstLoad) {
                Audio97051.access$7600(this.activity);
                Audio97051.access$7700(this.activity);
            }
        }
        // Runs on every connect, even when there is no playlist.
        Audio97051.access$7100(this.activity);
    }

    @Override // ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
