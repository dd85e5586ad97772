package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio97067 activity;

    CacheConnection(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Each connect points the service at this activity's own cache file,
        // "Audio97067_cache.dat".
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio97067_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the flag is cleared before the service is dropped.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
