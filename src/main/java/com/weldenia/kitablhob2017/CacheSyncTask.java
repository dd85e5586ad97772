package com.weldenia.kitablhob2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player
final class CacheSyncTask 
	extends AsyncTask
{

    /**
     * Must be set before execute; doInBackground reads it without a null check.
     */
    Audio97057 activity;
    
    /**
     * Runs off the UI thread and reports whether any cache entry changed, so the list is only
     * redrawn then.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        boolean result;
        // Without both a playlist and a cache service nothing is touched and false is returned.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            boolean verifyFiles = CacheSettings.a();
            boolean checkQueued = CacheSettings.b();
            if (activity.audioService != null)
            {
            	boolean samePlaylist;
                samePlaylist = 
                	activity.playlist.b
                	(
                		activity.audioService.t()
                	);
                AudioItem currentItem;
                CacheItem cacheItem;
                // When the playlists differ, isCurrent is never acted on below, since both uses
                // also require samePlaylist.
                if (samePlaylist)
                    currentItem = activity.audioService.z();
                else
                    currentItem = AudioItem.a();
                changed = false;
                int count = activity.playlist.c();
                // Stops early once cancelled; changes made so far stay, and onPostExecute skips
                // the redraw.
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem playlistItem = activity.playlist.b(index);
                    if (playlistItem != null)
                    {
                        String url = playlistItem.b();
                        boolean isCurrent = playlistItem.a(currentItem);
                        if (activity.audioCacheService.b(url))
                        {
                            cacheItem = activity.audioCacheService.a(url);
                            // When c() holds, the entry is reset with a(url, false) unless
                            // verifyFiles is on and access$3400 returns true for the url.
                            if 
                            (
                            	cacheItem.c() 
                            	&& (!verifyFiles || 
                            		!Audio97057.access$3400(activity, url))
                            )
                            {
                                activity.audioCacheService.a(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.b();
                            // QUEUED entries are only revisited when checkQueued is set.
                            if (checkQueued && cacheState == CacheState.QUEUED)
                            {
                                if (playlistItem.l() && 
                                		!playlistItem.e().b())
                                    activity.audioCacheService.a(
                                    	playlistItem.b(), false, false);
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
                            	// PLAYING or STREAMING entries become STOPPED unless they are the
                            	// current item of the shared playlist.
                            	if
                            	(
                            		!samePlaylist ||
                            		!isCurrent
                            	)
                            	{
                                  activity.audioCacheService.a
                                  (
                                  	url, 
                                  	CacheState.STOPPED
                                  );
                                  changed = true;
                            	}
                            }
                        }
                        // The current item is set last from the player: STREAMING or PLAYING by
                        // F() when B() holds, else PAUSED when C() holds; otherwise left as is.
                        if (samePlaylist && isCurrent)
                        {
                            if (activity.audioService.B())
                            {
                                if (activity.audioService.F())
                                {
                                    activity.audioCacheService.a
                                    (
                                    	url, 
                                    	CacheState.STREAMING
                                    );
                                    changed = true;
                                } 
                                else
                                {
                                    activity.audioCacheService.a
                                    (
                                    	url, 
                                    	CacheState.PLAYING
                                    );
                                    changed = true;
                                }
                            } 
                            else
                            if (activity.audioService.C())
                            {
                                activity.audioCacheService.a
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
                // Without a playback service only the c() check runs; playback states are left
                // alone.
                changed = false;
                int count = activity.playlist.c();
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem playlistItem = activity.playlist.b(index);
                    if (playlistItem != null)
                    {
                        String url = playlistItem.b();
                        if (activity.audioCacheService.b(url) && 
                        	activity.audioCacheService.a(url).c())
                        	if (!verifyFiles || 
                        		!Audio97057.access$3400(activity, url))
                        	{
                            activity.audioCacheService.a(url, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        else
        {
            changed = false;
            if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
                changed = false;
            }
        }
        result = changed;
        return new Boolean(result);
    }

    
    protected final void onCancelled()
    {
    }

    
    /**
     * A cancelled task or no change leaves the list as it is.
     */
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    
}
