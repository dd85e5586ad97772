/*
 * A broadcast receiver with a field for the Audio97051 screen whose onReceive ignores every
 * broadcast it gets.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97051$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio97051 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
