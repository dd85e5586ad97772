/*
 * Clears the activity's showingTrackInfo flag when the listened dialog is cancelled, for example
 * by the back key.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DialogCancelListener 
	implements DialogInterface.OnCancelListener
{
	final Audio97057 activity;
	
	DialogCancelListener(Audio97057 act)
	{
		activity = act;
	}

	
	public final void onCancel(DialogInterface dialog) 
	{
		activity.showingTrackInfo = false;
	}
	
}
