/*
 * A broadcast receiver that holds its owning Audio97070 activity and takes no action on any intent
 * it receives.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97070$AudioCacheServiceReceiver
        extends BroadcastReceiver {
    Audio97070 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
