/*
 * Binds the cache service to the Audio97051 screen. On connect, it stores the service reference
 * and the cacheBound flag, then points the service at this screen's cache file. On disconnect,
 * both are cleared.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio97051 activity;

    CacheServiceConnection(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.switchCache("Audio97051_cache.dat");
    }

    @Override // ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the flag is cleared before the service is dropped.
        this.activity.cacheBound = false;
        this.activity.cacheService = null;
    }
}
