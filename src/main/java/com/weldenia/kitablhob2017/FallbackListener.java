package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;

/**
 * Receives fallback requests from an ad network; implemented by AdFallbackManager.
 */
public interface FallbackListener {
    /**
     * Starts the next fallback search from the first network again.
     */
    void resetFallback();

    /**
     * Shows the next available fallback network's ad inside ad.
     */
    void showNextFallback(Activity activity, View ad);
}
