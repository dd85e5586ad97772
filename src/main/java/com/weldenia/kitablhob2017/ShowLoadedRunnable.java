package com.weldenia.kitablhob2017;

final class ShowLoadedRunnable 
	implements Runnable
{
	final Audio97057 activity;
	final AudioItem item;

	ShowLoadedRunnable(Audio97057 act, AudioItem it)
	{
		activity = act;
		item = it;
	}

	/**
	 * Shows dialog 2 with only title and genre from the item; every other field is blanked.
	 */
	public final void run()
	{
		activity.removeDialog(3);
		Audio97057.access$5000(activity);
		Audio97057.access$5300(activity);
		activity.trackInfoTitle = item.c();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.d();
		Audio97057.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
