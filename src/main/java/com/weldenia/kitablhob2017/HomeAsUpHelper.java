package com.weldenia.kitablhob2017;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean useHomeAsUp;
    private boolean homeAsUpChecked;

    /**
     * Later calls return the first answer, even if they pass a different activity or string.
     */
    public final boolean shouldUseHomeAsUp(Activity activity, String s) {
        // The result is computed once and cached
        if (!homeAsUpChecked) {
            String message = "shouldUseHomeAsUp called from " + activity;
            boolean flag;
            // The result is false only for "none" with no home-as-up target; any other value gives
            // true.
            if ("none".equals(s) && ActivityHelper.getHomeAsUpTarget(activity) == null) {
                flag = false;
            } else {
                flag = true;
            }
            useHomeAsUp = flag;
            homeAsUpChecked = true;
        }
        return useHomeAsUp;
    }

    public HomeAsUpHelper() {
    }
}
