/*
 * Clears showingTrackInfo on any click from the dialog; the button index in which is ignored.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DialogClickListener3 
	implements DialogInterface.OnClickListener
{
	final Audio97057 activity;
	
	DialogClickListener3(Audio97057 act)
	{
		activity = act;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
