package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for broadcasts from the audio cache service; they are ignored.
 */
public class Audio97057$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio97057 activity;

    /**
     * Every broadcast is dropped, and nothing on the activity changes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
