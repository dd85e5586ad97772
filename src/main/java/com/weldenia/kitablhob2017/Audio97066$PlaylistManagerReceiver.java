package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** For responding to notifications of the availability of a new playlist. */
public class Audio97066$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio97066 activity;

	public Audio97066$PlaylistManagerReceiver(Audio97066 activity) {
		this.activity = activity;
	}

	/**
	 * After receiving a new playlist from the playlist manager, make sure
	 * the audio service uses it.  If the service's playlist is not the activity's
	 * playlist but matches the new one, the current track of the service is looked up
	 * in the new playlist (by item, then by URL) and made current there.  The state
	 * of the service is copied to the new playlist before it is set in the service.
	 * @param activityPlaylist Playlist that this activity now has.
	 */
	private void syncAudioService(Playlist activityPlaylist) {
		if (activity.audioService != null && activityPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.syncState();

				// Match new playlist in this activity with old playlist in service
				if (!servicePlaylist.equals(activity.playlist)) {
					
					// Skip the update when the service playlist doesn't match the new playlist
					if (!servicePlaylist.isSamePlaylist(activityPlaylist)) {
						// A service playlist that doesn't match is left as it is, and the service
						// is not given the new playlist.
						return;
					}

					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service index is trusted only when its item is the service's current
					// item. Otherwise that item is searched for by item, then by URL, giving -1
					// when not found.
					if (currentIndex == -1 || 
						!AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						// Get current track in audio service and find it in the new playlist.
						// Try by item, then by URL.
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							currentIndex = activityPlaylist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = activityPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index that was not found leaves the new playlist's current index
					// unchanged.
					if (activityPlaylist.isValidIndex(currentIndex)) {
						// Set activity playlist at index of the old playlist in service.
						activityPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// Copy service state to new (activity) playlist
				activityPlaylist.setPlayerState(activity.audioService.getState());
			}

			// Also reached when the service has no playlist, which then simply receives this one.
			activity.audioService.setPlaylist(activityPlaylist);
			activity.audioService.syncPlaylist();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service against
			// the previous playlist.
			boolean updateService = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			// Save repeat and shuffle mode
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			// Get the loaded playlist
			Playlist newPlaylist = Audio97066_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				
				// Set the local playlist
				activity.playlist = newPlaylist;
				
				// Restore repeat and shuffle mode
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				syncAudioService(activity.playlist);

				// Force update of ListView
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The loaded playlist is saved again through the manager.
				activity.savePlaylist();

				if (updateService) {
					// Set new playlist in the audio service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				// Make sure progress bar is up-to-date if starting to play at once
				activity.updateSeekBar();
				
				// Indicate paused playback
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.timeBlinker != null) {
						activity.timeBlinker.start();
					}
				}
			}
		} else if ("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No playlist could be loaded, so it is expanded from the resources instead.
			activity.expandPlaylist();
		} else if ("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio97066_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				syncAudioService(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
        } else if ("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
		} else if ("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING changes
				// anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
