package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio97068 activity;

    CacheConnection(Audio97068 activity2) {
        activity = activity2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Each connect points the service at this activity's own cache file,
        // "Audio97068_cache.dat".
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.serviceConnected = true;
        activity.audioCacheService.switchCache("Audio97068_cache.dat");
        Audio97068.getStartIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect only the flag and clearCacheState change; audioCacheService keeps its
        // reference.
        activity.serviceConnected = false;
        activity.clearCacheState();
        Audio97068.getStartIndex();
    }
}
