/*
 * Answers whether analytics run; isEnabled is a constant false, so every check against it sees
 * false.
 */
package com.weldenia.kitablhob2017;

//==============================================================================
// Class: AnalyticsSettings
//------------------------------------------------------------------------------
public final class AnalyticsSettings {

    /**
     * The app collects no analytics.
     */
    static boolean isEnabled() {
        return false;
    }
}
