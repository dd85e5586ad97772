package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service, then reconciles the activity's playlist with the one the service
 * already holds before the UI is updated.
 */
final class PlayerServiceConnection2 implements ServiceConnection {

    final Audio97069 activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.playerService = (AudioService) ((ServiceBinder) binder).getService();
        activity.playerBound = true;
        activity.refreshControls();
        activity.refreshPlaybackState();
        // The paused state is restored before the playlist sync, so it reflects the service as
        // found on connect.
        if (activity.playerService.getState() == PlayerState.Paused) {
            activity.restorePausedState();
        }
        if (activity.playlist != null && activity.playerService != null) {
            Playlist servicePlaylist = activity.playerService.getPlaylist();
            // A null or empty service playlist is seeded with the activity's own, then reloaded
            // and moved to the activity's current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.playerService.setPlaylist(activity.playlist);
                activity.playerService.reload();
                activity.playerService.selectIndex(activity.getCurrentIndex());
            } else
            if (activity.playlist.updateFrom(servicePlaylist)) {
                // The service already holds a newer playlist: adopt it here
                activity.playlist = servicePlaylist;
                activity.playerService.reload();
                activity.playerService.selectIndex(activity.getCurrentIndex());
                activity.getCurrentIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            activity.getCurrentIndex();
            // The last item and scroll position are restored only after the playlist has been
            // settled.
            if (activity.pendingRestore) {
                activity.restoreLastItem();
                activity.restoreScrollPosition();
            }
        }
        activity.updatePlayerUi();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; playerService keeps its last reference.
        activity.playerBound = false;
    }

    PlayerServiceConnection2(Audio97069 activity) {
        this.activity = activity;
    }
}
