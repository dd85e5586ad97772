/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity;
 * onReceive reads the action but updates nothing for either one.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the set ringtone service. */
public class Audio97066$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Held for the life of the receiver and registered in onStart.
	 */
	final Audio97066 activity;

	public Audio97066$SetRingtoneReceiver(Audio97066 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action);
		}
	}
}
