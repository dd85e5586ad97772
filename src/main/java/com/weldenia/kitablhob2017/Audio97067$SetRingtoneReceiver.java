/*
 * Listens for the ring-tone service's success and error broadcasts on behalf of Audio97067, which
 * registers it in onStart and unregisters it in onStop; both actions are matched but change
 * nothing.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97067$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio97067 activity;

    public Audio97067$SetRingtoneReceiver(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // no feedback is shown for either result
        if ("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
