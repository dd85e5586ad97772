package com.weldenia.kitablhob2017;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. It does not reschedule
 * itself.
 */
final class BlinkRunnable implements Runnable {
    final Audio97051 activity;

    BlinkRunnable(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // Runnable
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
