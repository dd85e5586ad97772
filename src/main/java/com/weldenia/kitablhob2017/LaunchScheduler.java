/*
 * Static hooks around a screen launch: prepare is called first, then schedule.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;

//==============================================================================
// Class: LaunchScheduler
//------------------------------------------------------------------------------
final class LaunchScheduler {
    /**
     * Called before each launch. Nothing has to be made ready before a screen change, since no ad
     * is shown between screens.
     */
    static void prepare() {
    }

    /**
     * Runs the start task on the activity's UI thread: at once when called from it, else posted.
     */
    static void schedule(Activity activity, Runnable task) {
        // When called on the UI thread, the task runs before schedule returns, so code after the
        // call must not assume the task is still pending.
        activity.runOnUiThread(task);
    }
}
