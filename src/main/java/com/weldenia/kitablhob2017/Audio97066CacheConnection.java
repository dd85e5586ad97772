package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio97066CacheConnection implements ServiceConnection {
    Audio97066CacheConnection(Audio97066 audio970661) {
        player = audio970661;
    }

    /**
     * Keeps the bound cache service and points it at this player's own cache file.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder for an AudioCacheService, or the casts fail.
        player.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.cacheService.switchCache("Audio97066_cache.dat");
        Audio97066.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
        Audio97066.access$7800(player);
        Audio97066.access$4800();
    }

    final Audio97066 player;
}
