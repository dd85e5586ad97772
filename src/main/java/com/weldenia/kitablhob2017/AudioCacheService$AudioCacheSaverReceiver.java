/*
 * Handles replies from the saver service for the save the owning AudioCacheService started.
 * Whether the save succeeds, is cancelled or fails, the saving state is cleared and any load
 * queued in pendingLoad by switchCache is then started. A cache switch therefore goes ahead even
 * when the old map could not be written. A reply for any file other than savingFile is ignored.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver { 
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			// Only the save in progress is acted on; a missing filename or another file leaves the
			// state untouched.
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFile = "";
				// loadCache clears pendingLoad itself only when the load is accepted. Clearing it
				// here as well covers the refused case, e.g. the same file is already in
				// loadingFile.
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					service.pendingLoad = "";
				}
			}
		} else if ("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					service.pendingLoad = "";
				}
			}
		} else if ("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					service.pendingLoad = "";
				}
			}
		}
	}
}
