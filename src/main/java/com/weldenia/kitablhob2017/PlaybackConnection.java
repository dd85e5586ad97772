package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio97068 activity;

    PlaybackConnection(Audio97068 activity2) {
        activity = activity2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio97068.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.showPausedState();
        }
        if (!(activity.playlist == null || activity.audioService == null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An unset or empty service playlist takes this activity's list. A different non-empty
            // one replaces the activity's list and adapter, so the running playback wins.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentIndex(Audio97068.getStartIndex());
            } else if (activity.playlist.isDifferentFrom(playlist)) {
                activity.playlist = playlist;
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentIndex(Audio97068.getStartIndex());
                int startIndex = Audio97068.getStartIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            int startIndex2 = Audio97068.getStartIndex();
            // The saved list position and track info are restored only on first load.
            if (activity.firstLoad) {
                activity.restoreListPosition();
                activity.restoreTrackInfo();
            }
        }
        activity.refreshControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
