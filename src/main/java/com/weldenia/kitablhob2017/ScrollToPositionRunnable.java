/*
 * Scrolls the given view to the activity's trackInfoScrollY with x at 0, reading the field when it
 * runs rather than when it was created.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final Audio97070 activity;
    final ScrollView scrollView;

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable(Audio97070 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
}
