/*
 * Keeps the activity's link to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and switches the service to this activity's cache file. On disconnect it
 * clears both, so users of audioCacheService must check it for null.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

    final Audio97070 activity;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio97070_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }

    CacheServiceConnectionAlt2(Audio97070 activity) {
        this.activity = activity;
    }
}
