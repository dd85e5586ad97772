/*
 * Handles one item's load outcome for Audio97063. A loaded track goes to showTrackInfo. Error
 * codes -1 and -3 store the failing url in lastHtml, and other codes are ignored.
 */
package com.weldenia.kitablhob2017;

final class TrackLoadErrorListenerAlt 
	implements ErrorCallback
{
	final Audio97063 activity;
	final AudioItem item;
	
	TrackLoadErrorListenerAlt(Audio97063 act, AudioItem item)
	{
		activity = act;
		this.item = item;
	}

	
	public final void onLoaded(LoadedTrack track)
	{
		activity.showTrackInfo(item, track);
	}

	
	public final void onError(String url, int error)
	{
		switch (error)
		{
		case -3:
		case -1:
			activity.lastHtml = url;
			break;
        default:
            break;
		}
	}
}
