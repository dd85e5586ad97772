// Stand-in: the BuildConfig that an Android build generates for ActionBarSherlock. aapt does not
// write it, and ABS reads only DEBUG.
package com.actionbarsherlock;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
