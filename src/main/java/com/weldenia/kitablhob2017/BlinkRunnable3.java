package com.weldenia.kitablhob2017;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Audio97067 activity;

    BlinkRunnable3(Audio97067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run applies the current flag and then flips it, so runs alternate VISIBLE and
        // INVISIBLE. A null view does nothing.
        boolean z = true;
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio97067 audio97067 = activity;
            if (activity.blinkVisible) {
                z = false;
            }
            audio97067.blinkVisible = z;
        }
    }
}
