/*
 * Gathers the theme and action-bar hooks every screen calls, all fixed to theme 0. The theme hooks
 * do nothing, setupActionBar only switches the logo and the Up affordance, and getTitle returns
 * the app name. onOptionsItemSelected is the shared handler for the default options menu, and its
 * false return tells callers to handle the item themselves.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

//==============================================================================
// Class: ThemeHelper
//------------------------------------------------------------------------------
/**
 * The screens' theme and action bar, and the options every screen shares. The app has one theme,
 * id 0: the Sherlock theme the manifest sets, which already styles the action bar.
 */
public final class ThemeHelper {

    static int getThemeId(Context context) {
        // Always 0, the only theme, whatever the context.
        return 0;
    }

    /**
     * Changes only the logo and Up display flags; the rest of the bar keeps the manifest theme's
     * styling.
     */
    static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
        bar.setDisplayUseLogoEnabled(useLogo);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Nothing to add to the manifest theme for theme 0.
     */
    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
    }

    /**
     * Nothing to add to the manifest theme for theme 0.
     */
    static void applyActionBarTheme(ActionBar bar, int themeId) {
    }

    /**
     * The title a screen shares when it has no track to name: the app's name.
     */
    static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items of default_options_menu and Up: About shows the About dialog (dialog 0),
     * and Up goes home to the dashboard, or closes the screen when there is no home. Returns false
     * for any other item.
     */
    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                Class home = ActivityHelper.getHomeAsUpTarget(activity);
                // With no home target, Up acts like Back by finishing this screen.
                if (home == null) {
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, home);
                    // CLEAR_TOP returns to an existing home instance and closes the screens above
                    // it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityLauncher.startActivityWithIntent(activity, intent);
                }
                return true;
            default:
                return false;
        }
    }
}
