package com.weldenia.kitablhob2017;

import android.view.View;

// Toggles the time display's visibility on each run
final class BlinkRunnable2 implements Runnable
{
	final Audio97057 activity;
	
	BlinkRunnable2(Audio97057 act)
	{
		activity = act;
	}

	public final void run()
	{
        // Each run flips blinkVisible, so runs alternate visible and invisible; without the view
        // the flag stays unchanged.
        if (activity.currentTimeView != null)
        {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
	}

}
