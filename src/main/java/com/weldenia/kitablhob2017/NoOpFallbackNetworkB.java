/*
 * An AdNetwork that never serves ads: it reports itself unavailable, declines both normal and
 * fallback shows by returning false, and supplies 0 as its container id.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

//==============================================================================
// Subclass: NoOpFallbackNetworkB
//------------------------------------------------------------------------------
public final class NoOpFallbackNetworkB extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    /**
     * Returns false whatever view AdFallbackManager found, so choosing this network as a fallback
     * displays nothing.
     */
    @Override
    protected final boolean showFallback(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup container, AdListener listener) {
        return false;
    }

    /**
     * AdFallbackManager passes this 0 to its container lookup.
     */
    @Override
    protected final int getContainerId() {
        return 0;
    }
}
//==============================================================================
// End of subclass: NoOpFallbackNetworkB
//------------------------------------------------------------------------------
