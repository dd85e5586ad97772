package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio97066 activity;

    PlaybackConnection(Audio97066 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.timeBlinker.start();
        }
        if (!(activity.playlist == null || activity.audioService == null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An unset or empty service playlist takes this activity's list. A non-empty one of the
            // same playlist replaces the activity's list and adapter, so the running playback wins.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(Audio97066.autoPlay);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                activity.playlist = playlist;
                activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(Audio97066.autoPlay);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // On the first load the list is filled now that the service is here, which may
            // auto-play.
            if (activity.initialLoad) {
                activity.refreshList(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
