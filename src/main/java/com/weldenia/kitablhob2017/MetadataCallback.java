/*
 * Shows loaded metadata for one item. It removes dialog 3, clears the pending task and item, and
 * fills the activity's track-info fields before opening dialog 2. Title and description come from
 * the item. A null meta blanks artist, album and year.
 */
package com.weldenia.kitablhob2017;

final class MetadataCallback 
	implements TrackInfoListener
{

	final Audio97057 activity;
	final AudioItem item;

	MetadataCallback(Audio97057 act, AudioItem item)
	{
		activity = act;
		this.item = item;
	}
	public final void onTrackInfoLoaded(TrackInfo2 meta)
	{
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		if (meta != null)
		{
			activity.trackInfoArtist = meta.getArtist();
			activity.trackInfoAlbum = meta.getAlbum();
			activity.trackInfoYear = meta.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.pendingTask = null;
		activity.showDialog(2);
	}
}
