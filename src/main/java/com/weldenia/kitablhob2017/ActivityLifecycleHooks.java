/*
 * Gives every screen one place to forward its lifecycle: each hook calls the matching static
 * AdFallbackManager method, passing the activity only to onCreate, onResume and onPause. onRestart
 * and onBackPressed have empty bodies, so they are harmless in any state. AdFallbackManager sees
 * the calls in the order the screens make them, so each screen should call every hook from its
 * matching callback.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.widget.LinearLayout;

//==============================================================================
// Class: ActivityLifecycleHooks
//------------------------------------------------------------------------------
/**
 * The screens hand each lifecycle call on to AdFallbackManager through these hooks.
 * contentLayout is where a screen would show an ad banner.
 */
public final class ActivityLifecycleHooks {

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdFallbackManager.onCreate(activity);
    }

    static void onStart(Activity activity) {
        AdFallbackManager.onStart();
    }

    static void onResume(Activity activity) {
        AdFallbackManager.onResume(activity);
    }

    static void onPause(Activity activity) {
        AdFallbackManager.onPause(activity);
    }

    static void onStop(Activity activity) {
        AdFallbackManager.onStop();
    }

    static void onDestroy(Activity activity) {
        AdFallbackManager.onDestroy();
    }

    /**
     * AdFallbackManager has no work on a restart or on Back.
     */
    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
