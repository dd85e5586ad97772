package com.weldenia.kitablhob2017;

final class MetadataCallback 
	implements TrackInfoCallback4
{

	final Audio97057 activity;
	final AudioItem item;

	MetadataCallback(Audio97057 act, AudioItem it)
	{
		activity = act;
		item = it;
	}
	/**
	 * Fills the track info fields before showing dialog 2.
	 */
	public final void a(TrackInfo2 meta)
	{
		activity.removeDialog(3);
		Audio97057.access$5000(activity);
		activity.trackInfoTitle = item.c();
		// Without metadata the artist, album and year are blanked so values from an earlier track
		// do not remain.
		if (meta != null)
		{
			activity.trackInfoArtist = meta.c();
			activity.trackInfoAlbum = meta.d();
			activity.trackInfoYear = meta.e();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.d();
		Audio97057.access$4600(activity);
		activity.showingTrackInfo = true;
		Audio97057.access$5300(activity);
		activity.showDialog(2);
	}
}
