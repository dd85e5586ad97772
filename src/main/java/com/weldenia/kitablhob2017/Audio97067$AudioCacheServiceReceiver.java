package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. It takes no action on any broadcast it receives.
 */
public class Audio97067$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97067 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache service broadcasts are not acted on
    }

}
