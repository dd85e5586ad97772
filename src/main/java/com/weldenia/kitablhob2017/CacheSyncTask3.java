package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    Audio97067 activity;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean z;
        // Without both a playlist and a cache service nothing is reconciled, and the result is
        // false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            z = false;
        } else {
            // Both settings are read once, so every item in the pass uses the same values.
            boolean isCacheEnabled = CacheSettings.isStorageAvailable();
            boolean isAutoCacheEnabled = CacheSettings.shouldClearQueue();
            if (this.activity.audioService != null) {
                boolean isSamePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service plays another playlist, an empty item stands in, so no entry
                // matches as current.
                AudioItem currentItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                boolean z2 = false;
                // The cancel check runs per item, so a cancelled task stops partway through.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isSameAs = item.isSameTrack(currentItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem item2 = this.activity.audioCacheService.getItem(key);
                            // The cached flag is dropped when storage is unavailable, or when the
                            // item is not cached.
                            if (item2.isCached() && (!isCacheEnabled || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setCached(key, false);
                                z2 = true;
                            }
                            CacheState state = item2.getState();
                            // Auto-cache sends queued items to download. Otherwise, stale playing
                            // or streaming entries that are not current become stopped.
                            if (!isAutoCacheEnabled || state != CacheState.QUEUED) {
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSamePlaylist || !isSameAs)) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    z2 = true;
                                }
                            } else if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
                                // A started download does not set the change flag, so it alone
                                // causes no redraw.
                                this.activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // The current item's status follows the live player; a stopped player
                        // leaves it as it was.
                        if (isSamePlaylist && isSameAs) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    z2 = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    z2 = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                z2 = true;
                            }
                        }
                    }
                }
                z = z2;
            } else {
                int size2 = this.activity.playlist.size();
                boolean z3 = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item3 = this.activity.playlist.getItem(i2);
                    if (item3 != null) {
                        String key2 = item3.getUri();
                        if (this.activity.audioCacheService.contains(key2) && this.activity.audioCacheService.getItem(key2).isCached() && (!isCacheEnabled || !this.activity.isCached(key2))) {
                            this.activity.audioCacheService.setCached(key2, false);
                            z3 = true;
                        }
                    }
                }
                z = z3;
            }
        }
        return new Boolean(z);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A redraw happens only after a finished pass that changed something.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
