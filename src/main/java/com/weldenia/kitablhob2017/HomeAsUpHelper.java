/*
 * Decides once per instance whether an activity should use home-as-up, and caches the answer:
 * false only for theme mode "none" with no up target, true otherwise.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean useHomeAsUp;
    private boolean homeAsUpChecked;

    /**
     * Later calls return the first answer, even when they pass a different activity or mode.
     */
    public final boolean shouldUseHomeAsUp(Activity activity, String themeMode) {
        // The result is computed once and cached
        if (!homeAsUpChecked) {
            if ("none".equals(themeMode) && ActivityHelper.getHomeAsUpTarget(activity) == null) {
                useHomeAsUp = false;
            } else {
                useHomeAsUp = true;
            }
            homeAsUpChecked = true;
        }
        return useHomeAsUp;
    }

    public HomeAsUpHelper() {
    }
}
