/*
 * Reconciles each playlist item's cache entry with disk and player state, then has the list redraw
 * if anything changed. doInBackground walks the activity's playlist on AsyncTask's worker thread.
 * It resets cached flags that fail the file check, re-submits queued downloads, and sets STOPPED,
 * STREAMING, PLAYING or PAUSED from the playback service. Each such edit sets changed, which is
 * returned as a Boolean. onPostExecute reads that result on the UI thread. Without both a playlist
 * and a cache service, nothing is touched.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player
final class CacheSyncTask 
	extends AsyncTask
{

    /**
     * The caller must assign this before execute. There is no constructor, and doInBackground
     * dereferences the field at once, so an unset field throws NullPointerException.
     */
    Audio97057 activity;
    
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        boolean result;
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Both settings are read once, so every item in this pass uses the same values. When
            // isStorageAvailable returns false, verifyFiles is false and every cached entry is
            // reset without a file check.
            boolean verifyFiles = CacheSettings.isStorageAvailable();
            boolean checkQueued = CacheSettings.shouldClearQueue();
            if (activity.audioService != null)
            {
            	boolean samePlaylist;
                // isCurrent is only used together with samePlaylist. So when the playlists differ,
                // currentItem is AudioItem.empty() and no item is treated as current.
                samePlaylist = 
                	activity.playlist.isSamePlaylist
                	(
                		activity.audioService.getPlaylist()
                	);
                AudioItem currentItem;
                CacheItem cacheItem;
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                changed = false;
                int count = activity.playlist.size();
                // isCancelled in the loop test stops the pass before the next item. Changes
                // already made to the cache service stay in place.
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem playlistItem = activity.playlist.getItem(index);
                    if (playlistItem != null)
                    {
                        String url = playlistItem.getUri();
                        boolean isCurrent = playlistItem.isSameTrack(currentItem);
                        if (activity.audioCacheService.contains(url))
                        {
                            cacheItem = activity.audioCacheService.getItem(url);
                            // When isCached() holds, the entry is reset with setCached(url, false) unless
                            // verifyFiles is on and isCached returns true for the url.
                            if 
                            (
                            	cacheItem.isCached() 
                            	&& (!verifyFiles || 
                            		!activity.isCached(url))
                            )
                            {
                                activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry goes to download only when the item is cacheable and
                            // not a live stream. Because of the else, a QUEUED entry never reaches
                            // the STOPPED check below.
                            if (checkQueued && cacheState == CacheState.QUEUED)
                            {
                                if (playlistItem.isCacheable() && 
                                		!playlistItem.getSourceType().isLiveStream())
                                    activity.audioCacheService.download(
                                    	playlistItem.getUri(), false, false);
                            } else
                            if 
                            (
		                        	cacheState == CacheState.PLAYING ||
		                        	(
		                            		cacheState == 
		                            		CacheState.STREAMING
	                            	)
                            )
                            {
                            	// Example: a track left PLAYING from another playlist, or any
                            	// non-current track here, is set to STOPPED. The current track
                            	// keeps its state until the block below overwrites it.
                            	if
                            	(
                            		!samePlaylist ||
                            		!isCurrent
                            	)
                            	{
                                  activity.audioCacheService.setStatus
                                  (
                                  	url, 
                                  	CacheState.STOPPED
                                  );
                                  changed = true;
                            	}
                            }
                        }
                        // The current item is set last from the player: STREAMING or PLAYING by
                        // isStreaming() when isPlaying() holds, else PAUSED when isPaused() holds; otherwise left as is.
                        if (samePlaylist && isCurrent)
                        {
                            // This block sits outside the contains check, so setStatus runs for
                            // the current url even when the cache service has no entry for it.
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus
                                    (
                                    	url, 
                                    	CacheState.STREAMING
                                    );
                                    changed = true;
                                } 
                                else
                                {
                                    activity.audioCacheService.setStatus
                                    (
                                    	url, 
                                    	CacheState.PLAYING
                                    );
                                    changed = true;
                                }
                            } 
                            else
                            if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus
                                (
                                	url, 
                                	CacheState.PAUSED
                                );
                                changed = true;
                            }
                        }
                    }
                }

            } 
            else
            {
                // Without a playback service only the isCached() check runs; playback states are left
                // alone.
                changed = false;
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem playlistItem = activity.playlist.getItem(index);
                    if (playlistItem != null)
                    {
                        String url = playlistItem.getUri();
                        // getItem is called only after contains succeeds, so urls without an entry
                        // are skipped.
                        if (activity.audioCacheService.contains(url) && 
                        	activity.audioCacheService.getItem(url).isCached())
                        	if (!verifyFiles || 
                        		!activity.isCached(url))
                        	{
                            activity.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        else
        {
            // Reached when the playlist or the cache service is missing. The task reports no
            // change, so the list is left as is.
            changed = false;
            if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
                changed = false;
            }
        }
        result = changed;
        // The result is true once any setCached or setStatus call ran in this pass. download calls
        // for QUEUED items do not set it.
        return new Boolean(result);
    }

    
    protected final void onCancelled()
    {
    }

    
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task, or a pass with no changes, skips the redraw.
        if (!isCancelled() && changed.booleanValue())
        {
            // getListAdapter must return a BaseAdapter, or this cast throws ClassCastException.
            // notifyDataSetChanged makes the rows rebind and show the new cache states.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    
}
