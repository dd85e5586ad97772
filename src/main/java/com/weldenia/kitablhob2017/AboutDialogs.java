package com.weldenia.kitablhob2017;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {

    /**
     * Returns an empty string when the package is not found. 128 is PackageManager.GET_META_DATA.
     */
    private static String getVersionName(Context context) {
        String str = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return str;
        }
    }

    static AlertDialog createAboutDialog(Context context) {
        String string = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The views are inflated with the AboutDialog theme wrapper, and the builder uses the same
        // wrapper so the styling matches.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View inflate = View.inflate(themeWrapper, R.layout.about_dialog, null);
        TextView textView = (TextView) inflate.findViewById(R.id.app_version);
        // Every view is optional in the layout. A missing id is skipped rather than causing a
        // failure.
        if (textView != null) {
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView textView2 = (TextView) inflate.findViewById(R.id.app_developer);
        if (textView2 != null) {
            // The developer text goes through Html.fromHtml, so its bold tag is rendered.
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            textView2.setVisibility(0);
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.build_version);
        if (textView3 != null) {
            textView3.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView textView4 = (TextView) inflate.findViewById(R.id.copyright);
        if (textView4 != null) {
            textView4.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View findViewById = inflate.findViewById(R.id.about_separator);
        if (findViewById != null) {
            findViewById.setVisibility(0);
        }
        // Logo and banner views are hidden with GONE (8), so they take up no space.
        View findViewById2 = inflate.findViewById(R.id.about_andromo);
        if (findViewById2 != null) {
            findViewById2.setVisibility(8);
        }
        View findViewById3 = inflate.findViewById(R.id.andromo_logo);
        if (findViewById3 != null) {
            findViewById3.setVisibility(8);
        }
        View findViewById4 = inflate.findViewById(R.id.andromo_banner);
        if (findViewById4 != null) {
            findViewById4.setVisibility(8);
        }
        TextView textView5 = (TextView) inflate.findViewById(R.id.custom_text);
        if (textView5 != null) {
            textView5.setVisibility(8);
        }
        AnalyticsSettings.isEnabled();
        // The analytics notice is always hidden.
        View findViewById5 = inflate.findViewById(R.id.analytics_notice);
        if (findViewById5 != null) {
            findViewById5.setVisibility(8);
        }
        // The OK button has no listener, so a click only dismisses the dialog.
        return new AlertDialog.Builder(themeWrapper).setTitle(string).setView(inflate).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
