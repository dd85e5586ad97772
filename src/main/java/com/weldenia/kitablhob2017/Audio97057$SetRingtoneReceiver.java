package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for broadcasts from the SetRingtone service.
 */
public class Audio97057$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Kept for the broadcasts below; neither one uses it.
     */
    final Audio97057 activity;

    /**
     * Creates a new receiver.
     * 
     * @param activity the activity the receiver belongs to
     */
    public Audio97057$SetRingtoneReceiver(Audio97057 activity) {
        this.activity = activity;
    }

    /**
     * Listens for broadcasts from the SetRingtone service.
     * 
     * @param context the context in which the receiver is running
     * @param intent the intent sent with the broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The success and error broadcasts are both received, but neither changes the activity.
        String action = intent.getAction();
        if ("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
