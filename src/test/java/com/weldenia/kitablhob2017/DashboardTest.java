/*
 * Checks the Dashboard list under Robolectric: how many rows it shows, and where its last row, the
 * rating link, sends the user depending on whether any app can take the market intent. tap clicks
 * a row and returns the next activity intent the application recorded.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own fully set-up
     * dashboard and no clicks carry over.
     */
    private final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

    private Intent tap(int position) {
        ListView list = dashboard.getListView();
        shadowOf(list).performItemClick(position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsThePlaylistScreensAndTheMarketLink() {
        ListView list = dashboard.getListView();
        // Eight rows, with the rating row last, at position 7.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Rate this app", list.getAdapter().getItem(7));
    }

    @Test
    public void marketEntryOpensTheMarketLink() {
        Intent intent = tap(7);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.weldenia.kitablhob2017", intent.getDataString());
    }

    @Test
    public void marketEntryFallsBackToTheWebLinkWithoutAMarketApp() {
        // With checkActivities on, Robolectric fails to start an intent that nothing resolves, so
        // the market URI finds no taker and only the web URI, resolved by the browser entry added
        // below, can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.weldenia.kitablhob2017"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), tap(7).getDataString());
    }
}
