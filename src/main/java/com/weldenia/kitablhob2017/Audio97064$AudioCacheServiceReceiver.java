package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive ignores every intent it gets.
 */
public class Audio97064$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio97064 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }
}
