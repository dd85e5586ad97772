/*
 * Receives the ringtone service's success and error broadcasts for the Audio97051 screen, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched, but neither
 * branch takes any action.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97051$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio97051 audio;

    public Audio97051$SetRingtoneReceiver(Audio97051 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(
                action)) {

        } else {
            if ("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(
                    action)) {

            }
        }
    }
}
