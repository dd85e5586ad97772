/*
 * When run, scrolls the given ScrollView to x 0 and y activity.trackInfoScrollY, restoring a saved
 * vertical offset.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class ScrollRunnable 
	implements Runnable
{
	final Audio97057 activity;
	final ScrollView view;

	ScrollRunnable(Audio97057 act, ScrollView scrollView)
	{
		activity = act;
		view = scrollView;
	}

	
	public final void run()
	{
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
