/*
 * Scrolls the given ScrollView to the activity's scrollY, read when the runnable runs rather than
 * when it is built. The horizontal offset is always 0.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
    final Audio97051 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio97051 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override // Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollY);
    }
}
