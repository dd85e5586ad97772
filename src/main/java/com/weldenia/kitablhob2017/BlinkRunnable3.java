package com.weldenia.kitablhob2017;

final class BlinkRunnable3 implements Runnable {
    final Audio97067 activity;

    BlinkRunnable3(Audio97067 activity2) {
        activity = activity2;
    }

    @Override
    public final void run() {
        // Each run applies the current flag and then flips it, so runs alternate VISIBLE (0) and
        // INVISIBLE (4). A null view does nothing.
        boolean z = true;
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            Audio97067 audio97067 = activity;
            if (activity.blinkVisible) {
                z = false;
            }
            audio97067.blinkVisible = z;
        }
    }
}
