/*
 * Keeps one self-reposting Runnable on a main-looper Handler. Each run toggles and schedules the
 * next, so the blink continues until stop removes it.
 */
package com.weldenia.kitablhob2017;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the current time while playback is paused: once started, it runs its toggle on the main
 * thread every half second until stopped. Starting it again does not add a second loop.
 */
final class TimeBlinker {
    private static final int PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable toggle;
    private final Runnable loop = new Runnable() {
        public void run() {
            toggle.run();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    TimeBlinker(Runnable toggle) {
        this.toggle = toggle;
    }

    void start() {
        // Removing first keeps at most one pending loop. The first toggle comes half a second
        // after start, not at once.
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, PERIOD_MILLIS);
    }

    void stop() {
        handler.removeCallbacks(loop);
    }
}
