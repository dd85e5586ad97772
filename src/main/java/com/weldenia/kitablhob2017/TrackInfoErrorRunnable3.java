/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info. The pending task and item
 * fields stay unchanged.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 
	implements Runnable
{
	final Audio97057 activity;

	TrackInfoErrorRunnable3(Audio97057 act)
	{
		activity = act;
	}

	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText
		(
			activity, 
			R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG
		).show();	
	}
}
