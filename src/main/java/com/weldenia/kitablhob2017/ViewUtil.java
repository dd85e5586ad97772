/*
 * Static-only: the private constructor prevents instances, and findView checks for a null root and
 * id 0 before it calls View.findViewById.
 */
package com.weldenia.kitablhob2017;

import android.view.View;

/**
 * View lookup helper used by the ad code.
 */
final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * Returns the view with the given id inside root, or null if there is none, root is null or id
     * is 0.
     */
    static View findView(View root, int id) {
        if (root == null || id == 0) {
            return null;
        }
        return root.findViewById(id);
    }
}
