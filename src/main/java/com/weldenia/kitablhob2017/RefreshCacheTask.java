/*
 * Brings the cache record of each track in Audio97067's playlist in line with storage availability
 * and the playback service's state, working in the background. The Boolean returned by
 * doInBackground tells onPostExecute whether the list adapter must be refreshed. The activity
 * field must be set before execute, because no constructor assigns it and doInBackground uses it
 * at once.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask extends AsyncTask {
    Audio97067 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result;
        // If the playlist or the cache service is missing, the task reports no change and touches
        // no record.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            result = false;
        } else {
            // The two settings are read once and used for the whole loop.
            boolean isCacheEnabled = CacheSettings.isStorageAvailable();
            boolean isAutoCacheEnabled = CacheSettings.shouldClearQueue();
            // Without a playback service, the else branch only clears cached flags and leaves
            // states untouched.
            if (this.activity.audioService != null) {
                boolean isSamePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // If the service plays another playlist, every track is compared with
                // AudioItem.empty(), and the isSamePlaylist check below keeps playback states from
                // being written.
                AudioItem currentItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                boolean changed = false;
                // The loop checks for cancellation before each item, skips null items and uses
                // each item's URI as the key.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isSameAs = item.isSameTrack(currentItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // The cached flag is dropped when storage is unavailable, or when the
                            // item is not cached.
                            if (cacheItem.isCached() && (!isCacheEnabled || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // When shouldClearQueue is true and the record is QUEUED, a cacheable
                            // item that is not a live stream starts downloading, and changed is
                            // not set. Otherwise, a record still marked PLAYING or STREAMING is
                            // set to STOPPED unless it is the service's current track in the same
                            // playlist. For example, a PLAYING record for a track the service has
                            // left becomes STOPPED.
                            if (!isAutoCacheEnabled || state != CacheState.QUEUED) {
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSamePlaylist || !isSameAs)) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
                                this.activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // The current track's record follows the service, even if the cache
                        // service did not hold the key: STREAMING when playing a stream, PLAYING
                        // when playing otherwise, PAUSED when paused, and no change in any other
                        // state.
                        if (isSamePlaylist && isSameAs) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            } else {
                int size = this.activity.playlist.size();
                boolean changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && (!isCacheEnabled || !this.activity.isCached(key))) {
                            this.activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
                result = changed;
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled run or an unchanged result skips the refresh, and a missing adapter is
        // skipped too.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
