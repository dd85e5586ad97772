/*
 * Bind callback that hands the audio screen its cache service. On connect it stores the service,
 * sets cacheBound and points the service at this screen's own cache file; on disconnect it clears
 * both.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//==============================================================================
//Subclass: AudioCacheServiceConnection
//------------------------------------------------------------------------------
final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio97064 audio;

    AudioCacheServiceConnection(Audio97064 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder fails this cast with a
        // ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) service;
        audio.audioCacheService = ((AudioCacheService) serviceBinder.getService());
        audio.cacheBound = true;
        // switchCache runs only after audioCacheService and cacheBound are both set.
        audio.audioCacheService.switchCache("Audio97064_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before the service is dropped.
        audio.cacheBound = false;
        audio.audioCacheService = null;
    }

} //==============================================================================
//End of subclass: AudioCacheServiceConnection
//------------------------------------------------------------------------------
