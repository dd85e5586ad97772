/*
 * Runs in the background to bring the cache service's records for each playlist item in line with
 * storage and with the audio service. Items marked cached that do not pass the storage check are
 * unmarked. With an audio service, stale playing or streaming marks are reset, queued items may
 * start downloading, and the current item gets its live state. The result reports whether anything
 * changed, and the main thread then redraws the list only in that case.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    CacheSyncTask2() {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // With no playlist or no cache service there is nothing to check; the result is false, so
        // onPostExecute skips the refresh.
        if (player.playlist == null || player.cacheService == null) {
            changed = false;
        } else {
            // Read once before the loop, so every item is judged by the same settings.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean clearQueue = CacheSettings.shouldClearQueue();
            if (player.audioService != null) {
                // Live states are applied only when the screen's playlist is the one the service
                // is playing.
                boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = player.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the scan early;
                // changes already made stay in place.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = player.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameTrack(currentItem);
                        if (player.cacheService.contains(uri)) {
                            CacheItem cacheItem = player.cacheService.getItem(uri);
                            // Marks an item uncached unless storage is available and isCached
                            // returns true for its id.
                            if (cacheItem.isCached() && !(storageAvailable && player.isCached(uri))) {
                                player.cacheService.setCached(uri, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // When queueing is on, a queued item that is cacheable and not a live
                            // stream gets its download started.
                            if (clearQueue && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
                                    // A started download does not set changed, so it alone does
                                    // not refresh the list.
                                    player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!samePlaylist || !isCurrent) {
                                    player.cacheService.setStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the cache service holds the uri, and after the reset
                        // above, so the current item ends with its live state; a current item that
                        // is neither playing nor paused is left as it is.
                        if (samePlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.cacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the cached flags are checked, and states are left
                // alone.
                int count = player.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = player.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        if (player.cacheService.contains(uri) && player.cacheService.getItem(uri).isCached() && !(storageAvailable && player.isCached(uri))) {
                            player.cacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Runs on the main thread; the list is redrawn only when the task was not cancelled and the
     * background pass reported a change.
     */
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set before the task runs, because doInBackground reads it without a null check.
     */
    Audio97066 player;
}
