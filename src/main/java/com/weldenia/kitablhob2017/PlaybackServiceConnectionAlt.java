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

	/**
	 * Stores the bound service, then either adopts the service's playlist or hands it the
	 * activity's own.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		activity.audioService = (AudioService)((ServiceBinder)service).a();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio97063.access$4000();
		if (activity.audioService.u() == PlayerState.Paused)
			Audio97063.access$6800(activity);
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist p = activity.audioService.t();
			// A missing or empty service playlist gets the activity's playlist; otherwise the
			// service's is taken when activity.playlist.a(p) is true.
			if (p == null || p.c() == 0)
			{
				activity.audioService.a(activity.playlist);
				activity.audioService.b();
				activity.audioService.c(Audio97063.access$4800());
			}
			else
			{
				if 
				(
					activity.playlist.a(p)
				)
				{
					activity.playlist = p;
					activity.audioService.b();
					activity.audioService.c(Audio97063.access$4800());
					Audio97063.access$4800();
					PlaylistAdapter adapter =
                        (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.a(p);
				}
			}
			Audio97063.access$4800();
			if (activity.firstLoad)
			{
				Audio97063.access$7600(activity);
				Audio97063.access$7700(activity);
			}
		}
		Audio97063.access$7100(activity);
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared here; audioService keeps its reference.
		activity.serviceBound = false;
	}
}
