/*
 * Builds the About dialog. A themed layout is inflated, and each optional text or decoration view
 * in it is either filled in or hidden. The method returns an AlertDialog with an OK button for the
 * caller to show. The version text comes from the package manager through getVersionName, and the
 * other texts are formatted from string resources.
 */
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
     * Returns an empty string when the package is not found.
     */
    private static String getVersionName(Context context) {
        try {
            // Looks up this app's own package. GET_META_DATA only adds metadata to the result, and
            // only versionName is read from it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static AlertDialog createAboutDialog(Context context) {
        // The app name is inserted into the title format string.
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // One wrapper is used for both inflation and the builder, so the content view and the
        // dialog frame share the AboutDialog style.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themeWrapper, R.layout.about_dialog, null);
        // findViewById returns null when the layout lacks that view, so each step below is guarded
        // and skipped for a missing view.
        TextView versionView = (TextView) view.findViewById(R.id.app_version);
        if (versionView != null) {
            // Html.fromHtml renders any markup in the formatted resource string instead of showing
            // the tags as text.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView developerView = (TextView) view.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The bold tag around the name renders only because the result passes through
            // Html.fromHtml.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView) view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView copyrightView = (TextView) view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        // Logo and banner views are hidden with GONE, so they take up no space.
        View aboutAndromo = view.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }
        View andromoLogo = view.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }
        View andromoBanner = view.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }
        TextView customTextView = (TextView) view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }
        AnalyticsSettings.isEnabled();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // The OK button has no listener, since an AlertDialog button dismisses the dialog by
        // itself. create() only builds the dialog and does not show it.
        return new AlertDialog.Builder(themeWrapper).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
