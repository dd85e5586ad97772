package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio97067CacheConnection implements ServiceConnection {
    Audio97067CacheConnection(Audio97067 audio970671) {
        player = audio970671;
    }

    /**
     * Keeps the bound cache service and points it at this player's own cache file.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder for an AudioCacheService, or the casts fail.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.audioCacheService.switchCache("Audio97067_cache.dat");
        Audio97067.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceConnected = false;
        Audio97067.access$7800(player);
        Audio97067.access$4800();
    }

    final Audio97067 player;
}
