package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

/**
 * Scrolls to the saved activity.trackInfoScrollY. The horizontal offset is always 0.
 */
final class ScrollToEndRunnable implements Runnable {
    final Audio97064 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio97064 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override // Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
