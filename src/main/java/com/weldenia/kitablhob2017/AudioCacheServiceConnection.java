package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//==============================================================================
//Subclass: AudioCacheServiceConnection
//------------------------------------------------------------------------------
final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio97030 audio;

    AudioCacheServiceConnection(Audio97030 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        audio.cacheService = ((AudioCacheService) serviceBinder.getService());
        audio.cacheServiceBound = true;
        // The cache file is switched as soon as the service connects. The file name is fixed.
        audio.cacheService.switchCache("Audio97030_cache.dat");
        Audio97030.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here. cacheService keeps its reference.
        audio.cacheServiceBound = false;
        Audio97030.access$7800(audio);
        Audio97030.access$4800();
    }

} //==============================================================================
//End of subclass: AudioCacheServiceConnection
//------------------------------------------------------------------------------
