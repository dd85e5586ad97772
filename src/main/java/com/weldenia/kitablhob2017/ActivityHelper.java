/*
 * Picks the action bar's Up target: null for a Dashboard or any subclass of it, so Up has no
 * parent there, and Dashboard.class for every other screen.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;

//==============================================================================
// Class: ActivityHelper
//------------------------------------------------------------------------------
public final class ActivityHelper {
    /**
     * The screen that Up leads to: the dashboard, for every activity but the dashboard itself.
     */
    public static Class getHomeAsUpTarget(Activity activity) {
        return activity instanceof Dashboard ? null : Dashboard.class;
    }
}
