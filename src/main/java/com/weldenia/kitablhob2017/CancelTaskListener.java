/*
 * When the dialog is cancelled, any pending track-info task is cancelled with interruption. That
 * task and its item are cleared and dialog 3 is removed. With no task pending, nothing happens.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelTaskListener 
	implements DialogInterface.OnCancelListener
{
	final Audio97057 activity;

	CancelTaskListener(Audio97057 act)
	{
		activity = act;
	}

	
	public final void onCancel(DialogInterface dialog) 
	{
		if 
		(
			activity.pendingTask != null
		) 
		{
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}
	}
}
