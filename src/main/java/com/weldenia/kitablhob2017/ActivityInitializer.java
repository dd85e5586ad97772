/*
 * Holds the setup step each screen runs once in onCreate; initialize has an empty body, so calling
 * it changes nothing and its place in the order has no effect.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;

//==============================================================================
// Class: ActivityInitializer
//------------------------------------------------------------------------------
/**
 * Called once from each screen's onCreate, after the lifecycle hooks. The app keeps no per-start
 * records (ratings, analytics), so there is nothing to set up.
 */
public final class ActivityInitializer {

    static void initialize(Activity activity) {
    }
}
