/*
 * Sets the drawable with the given resource id as the view's image, synchronously on the calling
 * thread; an unknown id makes getDrawable throw.
 */
package com.weldenia.kitablhob2017;

import android.content.res.Resources;
import android.widget.ImageView;

//==============================================================================
// Class: BitmapLoader
//------------------------------------------------------------------------------
/**
 * Loads a screen's background image.
 */
public final class BitmapLoader {

    static void loadInto(ImageView view, Resources resources, int drawableResId) {
        view.setImageDrawable(resources.getDrawable(drawableResId));
    }
}
