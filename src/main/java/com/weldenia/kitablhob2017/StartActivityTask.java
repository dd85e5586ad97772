/*
 * Wraps one activity.startActivity(intent) call in a Runnable. The start happens whenever the task
 * runs, on whatever thread runs it, and each run starts the same intent again.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.content.Intent;

//==============================================================================
// Class: StartActivityTask
//------------------------------------------------------------------------------
final class StartActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public final void run() {
        activity.startActivity(intent);
    }
}
