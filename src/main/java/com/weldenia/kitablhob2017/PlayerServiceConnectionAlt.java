package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service, then reconciles the activity's playlist with the one the service
 * already holds before the UI is updated.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio97070 activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        // The time starts blinking before the playlist sync, so it reflects the service as
        // found on connect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinker();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is seeded with the activity's own, then synced
            // and given the auto-play flag.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(Audio97070.autoPlay);
            } else
            if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // The service already holds this playlist: adopt its instance here
                activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(Audio97070.autoPlay);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // On the first load the list is filled only after the playlist has been settled; it
            // may auto-play.
            if (activity.needsSync) {
                activity.updateList(activity.getListView());
            }
        }
        activity.refreshIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.bound = false;
    }

    PlayerServiceConnectionAlt(Audio97070 activity) {
        this.activity = activity;
    }
}
