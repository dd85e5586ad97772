package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at a cache file named for this activity.
 */
final class CacheServiceConnection3 implements ServiceConnection {

    final Audio97069 activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // The file name is specific to this activity, so each activity keeps a separate cache.
        activity.cacheService.switchCache("Audio97069_cache.dat");
        activity.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.clearCacheState();
        activity.getCurrentIndex();
    }

    CacheServiceConnection3(Audio97069 activity) {
        this.activity = activity;
    }
}
