/*
 * Attaches the playback service to an Audio97063 activity. On connect it stores the service, marks
 * it bound, refreshes the seek bar, and starts blinking when the player is Paused. It then
 * reconciles the activity's playlist with the service's and calls updateIndicators. On disconnect
 * only serviceBound is cleared; audioService keeps its value.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt 
	implements ServiceConnection
{
	final Audio97063 activity;
	
	PlaybackServiceConnectionAlt(Audio97063 act)
	{
		activity = act;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startBlinking();
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist p = activity.audioService.getPlaylist();
			// A missing or empty service playlist gets the activity's playlist; otherwise the
			// service's is taken when activity.playlist.isSamePlaylist(p) is true.
			if (p == null || p.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setAutoPlay(Audio97063.autoPlay);
			}
			else
			{
				if 
				(
					activity.playlist.isSamePlaylist(p)
				)
				{
					// The activity takes the service's Playlist instance and passes it to the
					// adapter, so both now refer to the service's object.
					activity.playlist = p;
					activity.audioService.syncPlaylist();
					activity.audioService.setAutoPlay(Audio97063.autoPlay);
					PlaylistAdapter adapter =
                        (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(p);
				}
			}
			// When the service holds a different non-empty playlist, neither playlist changes, yet
			// the list is still refreshed on first load.
			if (activity.firstLoad)
			{
				activity.updateList(activity.getListView());
			}
		}
		activity.updateIndicators();
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		activity.serviceBound = false;
	}
}
