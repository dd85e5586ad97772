/*
 * Receives the two ringtone actions that the activity registers it for in onStart and keeps a
 * reference to that activity; neither the RINGTONE_SET branch nor the ERROR branch takes any
 * action.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97070$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Audio97070 owner;

    public Audio97070$SetRingtoneReceiver(Audio97070 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
