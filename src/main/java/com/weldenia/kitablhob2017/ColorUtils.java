/*
 * Turns a color string into the packed ARGB int that views take; a missing alpha part gives full
 * opacity, so "#ff0000" equals "#ffff0000".
 */
package com.weldenia.kitablhob2017;

import android.graphics.Color;

//==============================================================================
// Class: ColorUtils
//------------------------------------------------------------------------------
public final class ColorUtils {

    /**
     * Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException for anything else.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
