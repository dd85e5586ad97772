package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    CacheSyncTask2() {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // With no playlist or no bound cache service nothing can change, so the result is false.
        if (player.playlist == null || player.cacheService == null) {
            flag = false;
        } else {
            // Settings are read once per run, so changing them mid-loop only affects the next run.
            boolean flag1 = CacheSettings.isStorageAvailable();
            boolean flag2 = CacheSettings.shouldClearQueue();
            if (player.audioService != null) {
                boolean flag3 = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem audioitem;
                // When the service plays another playlist, the current item is empty, so no entry
                // here matches it.
                if (flag3) {
                    audioitem = player.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                int i = player.playlist.size();
                flag = false;
                // Cancellation is checked before each item; a cancelled run stops early and
                // reports only the changes made so far.
                for (int j = 0; j < i && !isCancelled(); j++) {
                    AudioItem audioitem1 = player.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSameTrack(audioitem);
                        if (player.cacheService.contains(s)) {
                            CacheItem cacheitem = player.cacheService.getItem(s);
                            // Marks an item uncached unless storage is available and isCached
                            // returns true for its id.
                            if (cacheitem.isCached() && !(flag1 && player.isCached(s))) {
                                player.cacheService.setCached(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // When queueing is on, a queued item that is cacheable and not a live
                            // stream gets its download started.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem1.isCacheable() && !audioitem1.getSourceType().isLiveStream()) {
                                    player.cacheService.download(audioitem1.getUri(), false, false);
                                }
                            } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) {
                                if (!flag3 || !flag4) {
                                    player.cacheService.setStatus(s, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // The current item takes STREAMING, PLAYING or PAUSED from the service;
                        // any other state leaves its mark unchanged.
                        if (flag3 && flag4) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    player.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the cached flags are corrected, and play states are
                // left unchanged.
                int i = player.playlist.size();
                flag = false;
                for (int j = 0; j < i && !isCancelled(); j++) {
                    AudioItem audioitem1 = player.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        if (player.cacheService.contains(s) && player.cacheService.getItem(s).isCached() && !(flag1 && player.isCached(s))) {
                            player.cacheService.setCached(s, false);
                            flag = true;
                        }
                    }
                }
            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // The list is refreshed only when the run was not cancelled and something changed.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    Audio97066 player;
}
