/*
 * Runs on a background thread to walk the activity's playlist and bring each entry in the audio
 * cache service in line with the player, then redraws the list on the UI thread if anything
 * changed. Each item that has a cache entry may lose its cached flag, be sent to download, or be
 * stopped. The item the player is on is then given the player's playing, streaming or paused
 * status. When no player service is bound, a second loop applies only the cached-flag rule. The
 * Boolean result is read by onPostExecute, and both loops stop early once the task is cancelled.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

    /**
     * Activity whose playlist, services and adapter the task reads and changes; it must be set
     * before execution, as doInBackground uses it without a null check.
     */
    Audio97070 activity;

    // Brings the cache entries of the playlist in line with the player; the result tells whether any entry changed.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        changed = false;
        // Without a playlist or a cache service nothing is touched and the result is false.
        if(activity.playlist != null && activity.audioCacheService != null){
	        // Both settings are read once per run, so a change made while the loop runs only
	        // counts on the next run.
	        boolean autoDelete = CacheSettings.isStorageAvailable();
	        boolean autoDownload = CacheSettings.shouldClearQueue();
	        if(activity.audioService != null){
	            // An item here can be the one playing only when the player holds this same
	            // playlist; otherwise every playing or streaming entry is stopped below.
	            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
	            AudioItem currentItem;
	            int count;
	            int index;
	            if(samePlaylist){
	                currentItem = activity.audioService.getCurrentItem();
	            } else {
	                currentItem = AudioItem.empty();
	            }
	            count = activity.playlist.size();
	            index = 0;
	            // Cancellation is checked before each item, so a cancel ends the walk between
	            // items and keeps the changes already made.
	            while(index < count && !isCancelled()){
	                AudioItem item = activity.playlist.getItem(index);
	                if(item != null){
	                    String id = item.getUri();
	                    boolean isCurrent = item.isSameTrack(currentItem);
	                    if(activity.audioCacheService.contains(id)){
	                        CacheItem cacheItem = activity.audioCacheService.getItem(id);
	                        // A cached entry is uncached unless auto-delete is on and the activity
	                        // still has its file cached.
	                        if(cacheItem.isCached()){
	                            boolean keep;
	                            if(autoDelete && activity.isCached(id))
	                                keep = true;
	                            else
	                                keep = false;
	                            if(!keep){
	                                activity.audioCacheService.setCached(id, false);
	                                changed = true;
	                            }
	                        }
	                        CacheState state = cacheItem.getState();
	                        // Queued entries under auto-download start downloading only when the
	                        // item is cacheable and not a live stream. Every other state goes
	                        // to the stop check below.
	                        if(autoDownload && state == CacheState.QUEUED){
	                            if(item.isCacheable() && !item.getSourceType().isLiveStream())
	                                activity.audioCacheService.download(item.getUri(), false, false);
	                        } else {
	                            // Example: an entry marked PLAYING while the player has moved to
	                            // another track has isCurrent false, so it becomes STOPPED and the
	                            // result turns true.
	                            if(state == CacheState.PLAYING || state == CacheState.STREAMING){
	                                if(!samePlaylist || !isCurrent){
	                                    activity.audioCacheService.setStatus(id, CacheState.STOPPED);
	                                    changed = true;
	                                }
	                            }
	                        }
	                    }
	                    // Runs after the stop check, so the current item ends with the player's
	                    // status. changed is set even when the status was already the same, so a
	                    // track that keeps playing returns true on every run. If the player is
	                    // neither playing nor paused, the status stays as it was.
	                    if(samePlaylist && isCurrent){
	                        if(activity.audioService.isPlaying()){
	                            if(activity.audioService.isStreaming()){
	                                activity.audioCacheService.setStatus(id, CacheState.STREAMING);
	                                changed = true;
	                            } else {
	                                activity.audioCacheService.setStatus(id, CacheState.PLAYING);
	                                changed = true;
	                            }
	                        } else
	                        if(activity.audioService.isPaused()){
	                            activity.audioCacheService.setStatus(id, CacheState.PAUSED);
	                            changed = true;
	                        }
	                    }
	                }
	                index++;
	            };
	        } else {
		        // Without a player service, only the cached-entry rule applies and statuses are
		        // left unchanged.
		        int count = activity.playlist.size();
		        int index = 0;
		        while(index < count && !isCancelled()){
		            AudioItem item = activity.playlist.getItem(index);
		            if(item != null){
		                String id = item.getUri();
		                if(activity.audioCacheService.contains(id)){
		                    CacheItem cacheItem = activity.audioCacheService.getItem(id);
		                    if(cacheItem.isCached()){
		                        boolean keep;
		                        if(autoDelete && activity.isCached(id))
		                            keep = true;
		                        else
		                            keep = false;
		                        if(!keep){
		                            activity.audioCacheService.setCached(id, false);
		                            changed = true;
		                        }
		                    }
		                }
		            }
		            index++;
		        };		        
	        }
        } else {
            changed = false;
        }
    	return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled task never redraws; the cast holds because every path of doInBackground
        // returns a Boolean.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
