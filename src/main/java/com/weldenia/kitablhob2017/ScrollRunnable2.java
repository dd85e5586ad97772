package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio97063 activity;
    final ScrollView listView;

    ScrollRunnable2(Audio97063 activity2, ScrollView scrollView) {
        activity = activity2;
        listView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset; the horizontal offset is always 0.
        listView.scrollTo(0, activity.trackInfoScrollY);
    }
}
