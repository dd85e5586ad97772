/*
 * Scrolls the given ScrollView to Audio97063's trackInfoScrollY, reading that field when run
 * rather than at construction, with x fixed at 0.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio97063 activity;
    final ScrollView scrollView;

    ScrollRunnable2(Audio97063 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
