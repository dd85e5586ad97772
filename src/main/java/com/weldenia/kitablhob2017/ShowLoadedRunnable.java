package com.weldenia.kitablhob2017;

final class ShowLoadedRunnable 
	implements Runnable
{
	final Audio97057 activity;
	final AudioItem item;

	ShowLoadedRunnable(Audio97057 act, AudioItem item)
	{
		activity = act;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only title and description from the item; every other field is blanked.
	 */
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
