package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from Audio97064_PlaylistManager.
 */
public class Audio97064$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio97064 activity;

	public Audio97064$PlaylistManagerReceiver(Audio97064 activity) {
		this.activity = activity;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// updateService is computed before the playlist is replaced. It is true when the service
		// has no playlist or its playlist matches the old activity playlist.
		if("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Handle loaded playlist.
			boolean updateService = (activity.audioService == null) ? false : activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			// Save the current modes before replacing the playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// Get the new playlist.
			Playlist newPlaylist = Audio97064_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Restore repeat and shuffle modes.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// Order: sync the service, show the list, refresh indicators, then save the loaded
				// playlist.
				Audio97064.syncServicePlaylist(activity, activity.playlist);
				Audio97064.showPlaylist(activity, activity.getListView());
				Audio97064.updateIndicators(activity);
				activity.savePlaylist();
				if(updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				// A paused track blinks again after the list is rebuilt.
				if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					Audio97064.startPausedBlink(activity);
				}
			}
        } else if("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding from the resource arrays.
            activity.expandPlaylist();

		} else if("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Handle expanded playlist.
			boolean updateService = (activity.audioService == null) ? false : activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			// Save the current modes before replacing the playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// Get the new playlist.
			Playlist newPlaylist = Audio97064_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Restore repeat and shuffle modes.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio97064.syncServicePlaylist(activity, activity.playlist);
				Audio97064.showPlaylist(activity, activity.getListView());
				Audio97064.updateIndicators(activity);
				if(updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Progress is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
			if(status != null) {
				// PlaylistStatus.valueOf throws for an unknown status; only ERROR_EXPANDING is
				// acted on.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch(ps) {
					case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }

					default: {
                        break;
                    }
				}
			}

		}

	}

}
