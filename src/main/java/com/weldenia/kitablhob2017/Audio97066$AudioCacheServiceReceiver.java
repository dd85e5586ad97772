package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service; nothing is updated for them. */
public class Audio97066$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio97066 activity;

	/**
	 * The intent is not read, and no activity state changes for any action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
