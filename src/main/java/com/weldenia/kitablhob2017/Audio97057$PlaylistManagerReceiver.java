/*
 * Applies the playlist manager's replies to the owning activity. A loaded or expanded playlist is
 * read from the manager's static current playlist and given the modes saved in preferences. It is
 * then synced with the service's state, shown in the list, and handed to the service when that
 * service is free for it. A failed load starts an expansion, and an expansion error only stops the
 * refresh spinner.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for responding to broadcasts from the playlist service.
 */
public class Audio97057$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio97057 activity;

    /**
     * Creates a new receiver.
     * 
     * @param activity the activity to update with changes in state
     */
    public Audio97057$PlaylistManagerReceiver(Audio97057 activity) {
        this.activity = activity;
    }

    /**
     * Listens for broadcasts from the playlist service.
     * 
     * @param context the context in which the receiver is running
     * @param intent the intent sent with the broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. The service is pointed at the
            // new list only if it has no playlist or is playing the activity's old one, so a
            // service busy with another playlist keeps it.
            boolean updateService =
                activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService
                                .getPlaylist().isSamePlaylist(
                                        activity.playlist));
            // The modes come from shared preferences and are written over the loaded list's own,
            // so the user's current shuffle and repeat settings win.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // A null result applies nothing: the list, the indicators and the service stay as they
            // were.
            Playlist newList = Audio97057_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist first carries the service's current track and player state
                // into the new list, and the list view is then rebuilt from that list.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity
                        .getPlaylistMode());
                activity.updateRepeatIndicator(activity
                        .getRepeatMode());
                // The freshly loaded list goes straight back to the manager through a SAVE
                // request.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();
                // A paused service on this list restarts the time blink, as a Paused state
                // broadcast would.
                if (activity.audioService != null
                        && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.timeBlinker != null)
                        activity.timeBlinker.start();
                }
            }
        } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here and the seek bar is
            // not touched. The expand request built in expandPlaylist already asks the manager to
            // save after expanding.
            boolean updateService =
                activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService
                                .getPlaylist().isSamePlaylist(
                                        activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newList =  Audio97057_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity
                        .getPlaylistMode());
                activity.updateRepeatIndicator(activity
                        .getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // either way.
            activity.hideRefreshSpinner();
        } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName =
                intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored. A non-null name that matches no PlaylistStatus
            // makes valueOf throw.
            if (statusName != null) {
                PlaylistStatus status =
                    PlaylistStatus.valueOf(statusName);
                // Only ERROR_EXPANDING is acted on, and any other status is left alone.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                }
            }
        }
    }

}
