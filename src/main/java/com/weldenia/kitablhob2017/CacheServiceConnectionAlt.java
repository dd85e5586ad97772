/*
 * Attaches the cache service to an Audio97063 activity: on connect it stores the service, sets
 * cacheServiceBound, and switches to this activity's cache file. On disconnect it clears both the
 * flag and the reference.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt 
	implements ServiceConnection
{
	final Audio97063 activity;
	
	CacheServiceConnectionAlt(Audio97063 act)
	{
		activity = act;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.switchCache("Audio97063_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}
}
