/*
 * Static helpers for store links. Both market checks return false, so callers stay on the Play
 * Store path. extractAppId and resolveAlternativeMarketLink rewrite a "details?id=..." sublink
 * into other link forms. openMarketLink tries a primary link and then one fallback, building each
 * attempt's VIEW intent with viewIntent.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

//==============================================================================
// Class: MarketLauncher
//------------------------------------------------------------------------------
final class MarketLauncher {
    /**
     * This build is for the Play Store: neither the Amazon nor an alternative market is used.
     */
    static boolean isAmazonMarket() {
        return false;
    }

    static boolean isAlternativeMarket() {
        return false;
    }

    /**
     * Turns a "details?id=<package>" sublink into Amazon's "android?p=<package>" form. Any other
     * sublink has no app id and gives "".
     */
    static String extractAppId(String subLink) {
        String prefix = "details?id=";
        // For "details?id=x.y" the result is "android?p=x.y". Null, another form such as
        // "search?q=x", or "details?id=" with nothing after it all give "".
        if (subLink == null || !subLink.startsWith(prefix) || subLink.length() == prefix.length()) {
            return "";
        }
        return "android?p=" + subLink.substring(prefix.length());
    }

    /**
     * An alternative market takes the same market:// link as the Play Store. A blank sublink
     * resolves to null.
     */
    static String resolveAlternativeMarketLink(Context context, String subLink) {
        if (subLink == null || subLink.trim().length() == 0) {
            return null;
        }
        return "market://" + subLink;
    }

    /**
     * Opens primaryUri. When no app takes it, fallbackUrl is opened instead, and when no app takes
     * that either, a short toast says so.
     */
    static void openMarketLink(Context context, String primaryUri, String fallbackUrl) {
        try {
            context.startActivity(viewIntent(context, primaryUri));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent(context, fallbackUrl));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
