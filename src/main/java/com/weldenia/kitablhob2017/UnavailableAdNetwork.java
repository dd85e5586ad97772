// Stand-in: the ad networks that are not part of this app extend it; they are never available and
// show no ad.
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

//==============================================================================
// Class: UnavailableAdNetwork
//------------------------------------------------------------------------------
public abstract class UnavailableAdNetwork extends AdNetwork {
    /**
     * Reports itself unavailable. show and showFallback always return false, so callers see this
     * network as never having displayed an ad.
     */
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    /**
     * Declared final, so no subclass can turn on a fallback; the activity and view passed in are
     * ignored.
     */
    @Override
    protected final boolean showFallback(Activity activity, View view) {
        return false;
    }

    /**
     * The container and listener are never touched, so this network adds no view and makes no
     * listener callback. Being final, no subclass can change that.
     */
    @Override
    public final boolean show(Activity activity, ViewGroup container, AdListener listener) {
        return false;
    }

    /**
     * The container id is always 0.
     */
    @Override
    protected final int getContainerId() {
        // Final like the other overrides, so every network that extends this class reports the
        // same 0 id.
        return 0;
    }
}
//==============================================================================
// End of class: UnavailableAdNetwork
//------------------------------------------------------------------------------
