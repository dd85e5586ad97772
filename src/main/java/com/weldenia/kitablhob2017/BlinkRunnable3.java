package com.weldenia.kitablhob2017;

final class BlinkRunnable3 implements Runnable {
    final Audio97068 activity;

    BlinkRunnable3(Audio97068 activity2) {
        activity = activity2;
    }

    @Override
    public final void run() {
        // Each run applies the current flag and then flips it, so runs alternate VISIBLE (0) and
        // INVISIBLE (4). A null view does nothing.
        boolean z = true;
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(0);
            } else {
                activity.blinkView.setVisibility(4);
            }
            Audio97068 audio97068 = activity;
            if (activity.blinkVisible) {
                z = false;
            }
            audio97068.blinkVisible = z;
        }
    }
}
