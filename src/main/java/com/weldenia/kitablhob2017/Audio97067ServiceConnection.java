package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio97067ServiceConnection implements ServiceConnection {
    Audio97067ServiceConnection(Audio97067 audio970671) {
        player = audio970671;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder for an AudioService, or the casts fail.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        Audio97067.access$4000();

        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            Audio97067.access$6800(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A service with no playlist, or an empty one, gets this screen's playlist, which is
            // synced and started.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.sync();
                player.audioService.startPlaylist(Audio97067.access$4800());
            } else if (player.playlist.isNewPlaylist(playlist)) {
                player.playlist = playlist;
                player.audioService.sync();

                player.audioService.startPlaylist(Audio97067.access$4800());

                Audio97067.access$4800();

                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio97067.access$4800();
            // These two steps run only while firstLoad is set.
            if (player.firstLoad) {
                Audio97067.access$7600(player);
                Audio97067.access$7700(player);
            }
        }

        Audio97067.access$7100(player);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared, and audioService keeps its last reference.
        player.serviceBound = false;
    }

    final Audio97067 player;
}
