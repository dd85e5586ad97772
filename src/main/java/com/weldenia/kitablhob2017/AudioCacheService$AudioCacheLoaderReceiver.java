/*
 * Handles replies from the loader service for the file the owning AudioCacheService is loading. On
 * LOADED it installs the received map as the service's cache, records its filename in cacheFile,
 * attaches a listener, rebroadcasts, then clears the loading state. CANCELLED and ERROR only
 * rebroadcast and clear that state. A reply naming any other file is ignored, so a late reply from
 * an earlier load cannot replace the cache.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver { 
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			// A missing filename, or one other than loadingFile, drops the reply with no state
			// change.
			if (filename != null && filename.equals(service.loadingFile)) {
				service.cacheFile = filename;
				// The whole cache object is replaced by the map carried in the intent, so entries
				// held by the previous map are no longer reachable from the service.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.weldenia.kitablhob2017.extra.AUDIO_CACHE");
				// Clearing pendingLoad when it names the loaded file stops the saver receiver from
				// starting a second load of it.
				if (filename.equals(service.pendingLoad))
					service.pendingLoad = "";
				service.cache.setListener(new ReceiverCacheListener(this));
				service.broadcastLoaded(filename);
				// loadCache refuses a file equal to loadingFile, so these resets are what let the
				// same file be loaded again later.
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
