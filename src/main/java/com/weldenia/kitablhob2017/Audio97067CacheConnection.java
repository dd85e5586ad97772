/*
 * Receives the cache service binding for the Audio97067 player, storing the service and a bound
 * flag on the player and clearing both on disconnect.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio97067CacheConnection implements ServiceConnection {
    Audio97067CacheConnection(Audio97067 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheServiceBound = true;
        // Runs after both fields are set, so the player holds a bound service already switched to
        // this screen's own cache file.
        player.audioCacheService.switchCache("Audio97067_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        player.cacheServiceBound = false;
        player.audioCacheService = null;
    }

    final Audio97067 player;
}
