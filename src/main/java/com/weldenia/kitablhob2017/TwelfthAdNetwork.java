// Stand-in: an ad network that is not part of this app; it is never available and shows no ad.
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

//==============================================================================
// Subclass: TwelfthAdNetwork
//------------------------------------------------------------------------------
public final class TwelfthAdNetwork extends AdNetwork {
    /**
     * Reports itself unavailable. show and showFallback always return false, so callers see this
     * network as never having displayed an ad.
     */
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean showFallback(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup container, AdListener listener) {
        return false;
    }

    /**
     * The container id is always 0.
     */
    @Override
    protected final int getContainerId() {
        return 0;
    }
}
//==============================================================================
// End of subclass: TwelfthAdNetwork
//------------------------------------------------------------------------------
