/*
 * Android service that keeps an in-memory audio cache map and forwards the AudioCache interface
 * calls to it. It drives three helper services (a file downloader, a saver and a loader) through
 * start intents, and hears back from them via receivers registered in onCreate. Those receivers
 * update the shared fields and rebroadcast the results under AudioCache actions. cacheFile names
 * the file the map came from. loadingFile and savingFile reject duplicate requests. pendingLoad
 * holds a file to load once the current save reports back. onDestroy sets cache to null, so every
 * delegating method checks for null.
 */
package com.weldenia.kitablhob2017;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	private final Handler handler = new Handler();

	/**
	 * Set only by the loader receiver on LOADED. While it is empty, switchCache loads directly
	 * without saving first.
	 */
	String cacheFile = "";
	/**
	 * File waiting for the running save to finish; the saver receiver loads it on any save
	 * outcome.
	 */
	String pendingLoad = "";

	boolean saving;
	/**
	 * Null until onCreate registers the saver receiver; empty afterwards means no save in
	 * progress.
	 */
	String savingFile;
	boolean loading;
	/**
	 * Null until onCreate registers the loader receiver; empty afterwards means no load in
	 * progress.
	 */
	String loadingFile;

	/**
	 * Replaced by the loader receiver on LOADED and set to null in onDestroy.
	 */
	AudioCache cache = new AudioCacheMap();

	CacheCallback listener;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	@Override
	public final CacheItem getItem(String path) {
		// After onDestroy nulls the cache, the delegating methods return neutral defaults instead
		// of throwing.
		return cache != null ? cache.getItem(path) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	@Override
	public final void setListener(CacheCallback listener) {
		this.listener = listener;
	}

	/**
	 * Each broadcast carries CATEGORY_DEFAULT. An IntentFilter only matches if it lists every
	 * category of the intent, so receivers must include that category.
	 */
	final void broadcastFileError(String path, String error) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILE", path);
        sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String error) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE", error);
        sendBroadcast(intent);
	}

	/**
	 * Sends an ERROR with an empty FILE extra and no message, for failures not tied to a path.
	 */
	final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILE", "");
        sendBroadcast(intent);
	}

	final void broadcastStatusChange(String path, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name string rather than as the enum value.
        intent.putExtra("com.weldenia.kitablhob2017.extra.STATUS", status.name());
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILE", path);
        sendBroadcast(intent);
	}

	final void broadcastDeleted(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", from);
        intent.putExtra("com.weldenia.kitablhob2017.extra.TO_PATH", to);
        sendBroadcast(intent);
	}

	final void broadcastDownloading(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", from);
        intent.putExtra("com.weldenia.kitablhob2017.extra.TO_PATH", to);
        sendBroadcast(intent);
	}

	final void broadcastDownloaded(String from, String to, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", from);
        intent.putExtra("com.weldenia.kitablhob2017.extra.TO_PATH", to);
        intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
	}

	final void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILENAME", file);
        sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILENAME", file);
        sendBroadcast(intent);
	}

	final void broadcastSaved(String file) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.kitablhob2017.extra.FILENAME", file);
        sendBroadcast(intent);
	}

	@Override
	public final void setStatus(String path, CacheState status) {
		if (cache != null)
			cache.setStatus(path, status);
	}

    /**
     * Returns true whenever storage is available and the source is cached in the map, even when
     * the stored path is empty and nothing is done. If the file exists, a FileCheckTask is run
     * with a callback bound to this service, source and path, and that callback decides the
     * outcome off this thread. If the file is already gone, the entry is reset to not cached and
     * READY straight away.
     */
    public final boolean deleteItem(String source) {
		boolean out = false;
		if (cache != null && source != null && source.length() > 0)
			if (CacheSettings.isStorageAvailable())
				if (cache.isCached(source)) {
					String to = cache.getPath(source);
					if (to != null && to.length() > 0) {
						File f = new File(to);
						if (f.exists()) {
							FileCheckCallback fileCheckCallback = new FileCheckCallback(this, source, to);
                            FileCheckTask task = new FileCheckTask(fileCheckCallback);
                            task.execute(to);
						} else {
							cache.setCached(source, false);
							cache.setStatus(source, CacheState.READY);
						}
					}
					out = true;
				}
		return out;
	}

	@Override
    public final boolean contains(String item) {
		return cache != null ? cache.contains(item) : false;
	}

	@Override
    public final void setPath(String item, String path) {
		if (cache != null) {
			cache.setPath(item, path);
		}
	}

	@Override
	public final void setCached(String item, boolean cached) {
		if (cache != null) {
			cache.setCached(item, cached);
		}
	}

	@Override
	public final boolean isCached(String item) {
		return cache != null ? cache.isCached(item) : false;
	}

	@Override
	public final CacheState getStatus(String item) {
		return cache != null ? cache.getStatus(item) : CacheState.NONE;
	}

	/**
	 * A cancel request is sent only while the status is DOWNLOADING. An item still QUEUED gets no
	 * request, because the status only changes when the downloader reports DOWNLOADING.
	 */
	public final void cancelDownload(String from) {
		if (cache != null && from != null && from.length() > 0) {
			CacheState status = cache.getStatus(from);
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
		        Intent intent = new Intent("com.weldenia.kitablhob2017.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", from);
		        startService(intent);
			}
		}
	}

	/**
	 * Returns true when a download was started or the file is already present, and false for a
	 * null cache, an empty path, or unavailable storage. Example: with overwrite false, a cached
	 * entry and an existing file, only ALREADY_IN_CACHE is sent. If the cached file has vanished,
	 * control falls through to a fresh download.
	 */
	public final boolean download(String path, boolean overwrite, boolean autoplay) {
		if (cache != null && path != null && path.length() > 0) {
			String to;
			if (!overwrite && cache.isCached(path)) {
				to = cache.getPath(path);
				File toFile = new File(to);
				if (toFile.exists()) {
					cache.setStatus(path, CacheState.READY);
			        Intent intent = new Intent();
			        intent.setAction("com.weldenia.kitablhob2017.AudioCache.broadcast.ALREADY_IN_CACHE");
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", path);
			        intent.putExtra("com.weldenia.kitablhob2017.extra.TO_PATH", to);
			        intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", autoplay);
			        sendBroadcast(intent);
			        return true;
				}
			}
			if (CacheSettings.isStorageAvailable()) {
				// QUEUED is set before the downloader starts. The receiver moves the status on to
				// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				cache.setStatus(path, CacheState.QUEUED);
				File f = new File(cache.getCacheDirectory());
				// The cache directory is created if needed so the downloader can write to the new
				// path.
				f.mkdirs();
				// Every fresh download gets a newly created path, which is stored before the
				// intent reads it back.
				to = cache.createPath(path);
				cache.setPath(path, to);

		        Intent intent = new Intent(this, FileDownloader.class);
		        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", path);
		        intent.putExtra("com.weldenia.kitablhob2017.extra.TO_PATH", cache.getPath(path));
		        // The downloader is asked for audio content and told to reject text/html
		        // responses.
		        intent.putExtra("com.weldenia.kitablhob2017.extra.ACCEPT_HEADER", "audio/*");
		        intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", autoplay);
		        intent.putExtra("com.weldenia.kitablhob2017.extra.OVERWRITE", overwrite);
		        ArrayList<String> mt = new ArrayList<String>();
		        mt.add("text/html");
		        intent.putStringArrayListExtra("com.weldenia.kitablhob2017.extra.UNACCEPTABLE_MIME_TYPES", mt);
		        startService(intent);
		        return true;
			}
		}
		return false;
	}

	@Override
	public final String getPath(String source) {
		return cache != null ? cache.getPath(source) : "";
	}

	@Override
	public final String getFileName(String source) {
		return cache != null ? cache.getFileName(source) : "";
	}

	@Override
	public final String createPath(String source) {
		return cache != null ? cache.createPath(source) : "";
	}

	@Override
	public final void setProgressAndStatus(String source, int progress, CacheState status) {
		if (cache != null)
			cache.setProgressAndStatus(source, progress, status);
	}

	@Override
    public final void setProgress(String source, int progress) {
		if (cache != null) {
			cache.setProgress(source, progress);
		}
	}

	/**
	 * Example: cacheFile "a.dat" and switchCache("b.dat"): pendingLoad becomes "b.dat" and "a.dat"
	 * is saved. The saver receiver then calls loadCache("b.dat"). Asking for the current file only
	 * drops any queued switch. An empty file argument is ignored.
	 */
	public final void switchCache(String file) {
		if (file != null && file.length() > 0) {
			if (cacheFile == null || cacheFile.length() == 0){
				loadCache(file);
			} else if (!file.equals(cacheFile)) {
				// save the current cache first; the saver receiver then loads the pending one
				pendingLoad = file;
				saveCache(cacheFile);
			} else {
				pendingLoad = "";
			}
		}
	}

	final void loadCache(String file) {
		// A repeated request for the file already loading is dropped until the loader receiver
		// clears loadingFile.
		if (file != null && file.length() > 0 && cache != null && !file.equals(loadingFile)) {
			Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra("com.weldenia.kitablhob2017.extra.FILENAME", file);
			loading = true;
			loadingFile = file;
			startService(i);
			if (file.equals(pendingLoad))
				pendingLoad = "";
		}
	}

	/**
	 * The map is sent to the saver as a parcelable, so cache must be an AudioCacheMap here or the
	 * cast throws. A second save of the file already being saved is dropped.
	 */
	private void saveCache(String file) {
		if (file != null && file.length() > 0 && cache != null && !file.equals(savingFile)) {
			Intent i = new Intent(this, AudioCacheSaver.class);
			i.putExtra("com.weldenia.kitablhob2017.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			i.putExtra("com.weldenia.kitablhob2017.extra.FILENAME", file);
			saving = true; savingFile = file;
			startService(i);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder wrapping this service is returned for each bind.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// A missing or EMPTY map is replaced so the service always starts with a map it can
		// modify.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// The listener is attached before the receivers are registered, so status updates from
		// their handlers reach the service listener.
		cache.setListener(new ServiceCacheListener(this));
		if (downloaderReceiver == null) {
	        IntentFilter fi = new IntentFilter("com.weldenia.kitablhob2017.FileDownloader.broadcast.DOWNLOADED");
	        fi.addAction("com.weldenia.kitablhob2017.FileDownloader.broadcast.DOWNLOADING");
	        fi.addAction("com.weldenia.kitablhob2017.FileDownloader.broadcast.CANCELLED");
	        fi.addAction("com.weldenia.kitablhob2017.FileDownloader.broadcast.ERROR");
	        fi.addCategory(Intent.CATEGORY_DEFAULT);

	        downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	        if (downloaderReceiver != null)
	        	registerReceiver(downloaderReceiver, fi);
		}		
		if (saverReceiver == null) {
	        IntentFilter fi = new IntentFilter("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.SAVED");
	        fi.addAction("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.CANCELLED");
	        fi.addAction("com.weldenia.kitablhob2017.AudioCacheSaver.broadcast.ERROR");
	        fi.addCategory(Intent.CATEGORY_DEFAULT);

	        saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
	        if (saverReceiver != null) {
	        	registerReceiver(saverReceiver, fi);
	        	// The in-progress state is reset together with registering the receiver that
	        	// clears it.
	        	saving = false;
	        	savingFile = "";
	        }
		}
		if (loaderReceiver == null) {
	        IntentFilter fi = new IntentFilter("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.LOADED");
	        fi.addAction("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.CANCELLED");
	        fi.addAction("com.weldenia.kitablhob2017.AudioCacheLoader.broadcast.ERROR");
	        fi.addCategory(Intent.CATEGORY_DEFAULT);

	        loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
	        if (loaderReceiver != null) {
	        	registerReceiver(loaderReceiver, fi);
	        	loading = false;
	        	loadingFile = "";
	        }
		}
	}

	@Override
	public void onDestroy() {
		// The receivers are removed first, so no replies change the fields while the service is
		// torn down.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// savingFile was just reset, so this save is not refused as a duplicate. No saver receiver
		// is registered any more, so its reply is not handled by this instance. An empty cacheFile
		// skips the save.
		saveCache(cacheFile);
		if (cache != null)
			cache.setListener(null);
		cache = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind when clients bind again.
		return true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.weldenia.kitablhob2017.AudioCache.action.START")) {
			// starting only brings the service up
		} else if (action.equals("com.weldenia.kitablhob2017.AudioCache.action.SAVE_CACHE")) {
			String file = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			// Saving and loading without a FILENAME extra both fall back to the same default file.
			if (file == null || file.length() == 0)
				file = "com.weldenia.kitablhob2017_cache.dat";
			saveCache(file);
		} else if (action.equals("com.weldenia.kitablhob2017.AudioCache.action.LOAD_CACHE")) {
			String file = intent.getStringExtra("com.weldenia.kitablhob2017.extra.FILENAME");
			if (file == null || file.length() == 0)
				file = "com.weldenia.kitablhob2017_cache.dat";
			loadCache(file);
		} else if (!action.equals("com.weldenia.kitablhob2017.AudioCache.action.SET_ITEM") && action.equals("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD")) {
			// OVERWRITE and AUTOPLAY default to false when absent.
			download(intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI"), intent.getBooleanExtra("com.weldenia.kitablhob2017.extra.OVERWRITE", false), intent.getBooleanExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false));
		} else if (action.equals("com.weldenia.kitablhob2017.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.weldenia.kitablhob2017.extra.FROM_URI"));
		}

		// START_NOT_STICKY tells Android not to recreate the service after it is killed unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}
}
