/*
 * Declares what each ad network must provide to AdFallbackManager. A network reports isAvailable,
 * shows a normal ad into a container with show or a fallback ad into a view with showFallback, and
 * both answer whether anything appeared. getContainerId names the child view used for the
 * fallback. The lifecycle hooks are no-ops here, so a subclass overrides only the ones it needs,
 * and the manager can forward every call to every network without checks.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

//==============================================================================
// Class: AdNetwork
//------------------------------------------------------------------------------
/**
 * Base class of the app's ad networks. AdFallbackManager forwards the activity lifecycle to each
 * network and, when an ad fails, picks a network to show a fallback ad.
 */
public abstract class AdNetwork {
    /**
     * Set by AdFallbackManager when this network is chosen as a fallback.
     */
    FallbackListener fallbackListener;
    /**
     * True once AdFallbackManager has chosen this network as a fallback.
     */
    boolean inFallback;

    /**
     * Whether this network can serve an ad.
     */
    protected abstract boolean isAvailable();

    /**
     * Shows a fallback ad in view. Returns true if an ad was shown.
     */
    protected abstract boolean showFallback(Activity activity, View view);

    /**
     * Shows an ad in container. Returns true if an ad was shown.
     */
    public abstract boolean show(Activity activity, ViewGroup container, AdListener listener);

    /**
     * The id of the child view that holds this network's fallback ad.
     */
    protected abstract int getContainerId();

    /**
     * Lifecycle hooks; they do nothing unless a network overrides them.
     */
    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
//==============================================================================
// End of class: AdNetwork
//------------------------------------------------------------------------------
