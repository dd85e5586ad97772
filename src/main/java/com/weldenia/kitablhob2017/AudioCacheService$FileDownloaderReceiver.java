/*
 * Mirrors the downloader service's progress into the owning service's cache map and re-announces
 * it under AudioCache actions. Only sources already present in the map are handled; the rest are
 * ignored. DOWNLOADING sets the status and rebroadcasts. DOWNLOADED marks the item cached, sets
 * its status and passes the autoplay flag on. CANCELLED only updates the status and sends nothing.
 * ERROR sets the status and sends either the downloader's message or a generic error.
 */
package com.weldenia.kitablhob2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver { 
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.kitablhob2017.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String source = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI");
			// An empty or missing source is skipped, as is a source that download() never put into
			// the map.
			if (source != null && source.length() > 0)
				if (service.cache.contains(source)) {
					String output = intent.getStringExtra("com.weldenia.kitablhob2017.extra.TO_PATH");
					service.cache.setStatus(source, CacheState.DOWNLOADING);
					service.broadcastDownloading(source, output);
				}
		}
		// This test is separate from the DOWNLOADING branch, but the two action strings differ, so
		// at most one branch runs per intent.
		if ("com.weldenia.kitablhob2017.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String source = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI");
			if (source != null && source.length() > 0)					
				if (service.cache.contains(source)) {
					String output = intent.getStringExtra("com.weldenia.kitablhob2017.extra.TO_PATH");
					service.cache.setCached(source, true);
					service.cache.setStatus(source, CacheState.DOWNLOADED);
					// A reply without the AUTOPLAY extra is treated as false.
					boolean autoplay = intent.getBooleanExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
					service.broadcastDownloaded(source, output, autoplay);
				}
		} else if ("com.weldenia.kitablhob2017.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String source = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI");
			if (source != null && source.length() > 0)					
				if (service.cache.contains(source)) {
					service.cache.setStatus(source, CacheState.CANCELLED);
				}
		} else if ("com.weldenia.kitablhob2017.FileDownloader.broadcast.ERROR".equals(action)) {
			String source = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI");
			if (source != null && source.length() > 0)					
				if (service.cache.contains(source)) {
					service.cache.setStatus(source, CacheState.ERROR);
					String error = intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
					// The downloader's message is forwarded when it is non-empty. Otherwise
					// broadcastError sends an ERROR with an empty FILE and no message.
					if (error != null && error.length() > 0)
						service.broadcastErrorMessage(error);
					else
						service.broadcastError();
				}
		}
	}
}
