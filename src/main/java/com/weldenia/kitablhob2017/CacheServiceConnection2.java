/*
 * Attaches the cache service to an Audio97057 activity: on connect it stores the service, marks it
 * bound, and switches the service to this activity's own cache file. On disconnect it clears both
 * the flag and the reference.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 
	implements ServiceConnection
{
	final Audio97057 activity;
	
	CacheServiceConnection2(Audio97057 act)
	{
		activity = act;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder whose getService returns an AudioCacheService, or
		// these casts throw ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// cacheBound is set while the cache service is connected and cleared on disconnect.
		activity.cacheBound = true;
		activity.audioCacheService.switchCache("Audio97057_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheBound = false;
		activity.audioCacheService = null;
	}
}
