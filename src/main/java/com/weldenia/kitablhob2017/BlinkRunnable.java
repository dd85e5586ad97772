package com.weldenia.kitablhob2017;

/**
 * Each run flips currentTimeView between visible (0) and invisible (4). It does not reschedule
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
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
