package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from the SetRingtoneService.
 */
public class Audio97064$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio97064 activity;

	public Audio97064$SetRingtoneReceiver(Audio97064 activity) {
		this.activity = activity;
	}

    /**
     * Both actions are received only between onStart and onStop, and neither changes anything in
     * the activity.
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is reported when the ringtone was set.
		} else if("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}
}
