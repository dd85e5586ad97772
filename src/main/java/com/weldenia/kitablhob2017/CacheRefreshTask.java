/*
 * Runs a background pass that reconciles the activity's playlist with the audio cache service.
 * Cached flags are dropped when the file can no longer be confirmed, play-state statuses are
 * synced with the player service, and queued downloads may be resubmitted. doInBackground returns
 * whether any entry changed, and onPostExecute uses that result to refresh the list adapter on the
 * UI thread. The activity field has no constructor argument and is read without a null check, so
 * it must be assigned before execute.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set by the caller before execute. It is read from the background thread in
     * doInBackground.
     */
    Audio97064 activity;

    CacheRefreshTask() {
    }

    @Override // AsyncTask
    protected final Object doInBackground(Object... objArr) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, and the
        // result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both settings are read once, so every item in this pass sees the same values.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean clearQueue = CacheSettings.shouldClearQueue();
            if (this.activity.audioService != null) {
                // When the player is on another playlist, items are compared against
                // AudioItem.empty() instead of the service's item, and the stop and sync branches
                // below treat no item as current.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                boolean anyChanged = false;
                // Cancellation is checked before each item. Statuses already written to the cache
                // service before the cancel remain written.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameTrack(currentItem);
                        if (this.activity.audioCacheService.contains(id)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                            // The cached flag is dropped when storage is unavailable or when
                            // isCached returns false for the id.
                            if (cacheItem.isCached() && (!storageAvailable || !Audio97064.isCached(this.activity, id))) {
                                this.activity.audioCacheService.setCached(id, false);
                                anyChanged = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With the clear-queue setting on, a queued entry is resubmitted only
                            // if it is cacheable and not a live stream, and this does not count as
                            // a change.
                            if (clearQueue && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                                    this.activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A PLAYING or STREAMING entry that is not the player's current
                                // track on this playlist is reset to STOPPED, for example the
                                // previous track after the player has moved on.
                                this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                anyChanged = true;
                            }
                        }
                        // Runs whether or not the cache service holds the id. A current track that
                        // is neither playing nor paused keeps its status.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    anyChanged = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    anyChanged = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                anyChanged = true;
                            }
                        }
                    }
                }
                changed = anyChanged;
            } else {
                // With no player service, only the cached flags are checked and statuses are left
                // unchanged.
                int count = this.activity.playlist.size();
                boolean anyChanged = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        if (this.activity.audioCacheService.contains(id) && this.activity.audioCacheService.getItem(id).isCached()
                                && (!storageAvailable || !Audio97064.isCached(this.activity, id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            anyChanged = true;
                        }
                    }
                }
                changed = anyChanged;
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override // AsyncTask
    protected final void onCancelled() {
    }

    @Override // AsyncTask
    protected final void onPostExecute(Object obj) {
        // This is the Boolean returned by doInBackground. The adapter is refreshed only when the
        // task was not cancelled and at least one entry changed.
        Boolean bool = (Boolean) obj;
        if (!isCancelled() && bool) {
            // The list adapter must be a BaseAdapter for this cast to succeed.
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
