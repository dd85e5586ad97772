/*
 * Sets up the Robolectric environment the app relies on and offers helpers that drive its screens
 * as a user would. The constructor must run first: it starts StandIn, clears ChooserHistoryModel's
 * static instances, fixes media durations, mounts external storage, registers tags for the tag
 * reader, makes AsyncTasks run inline and binds a single AudioService. open taps a dashboard row
 * and builds the screen that was started. settle delivers queued service intents to one cached
 * instance per service class, so state a service keeps lasts across intents within one test. The
 * static helpers act on a given screen or on the latest dialog.
 */
package com.weldenia.kitablhob2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, for the tests and the start example:
 * media the player and tag reader can open, mounted storage, the stand-in server, and delivery
 * of the intents the app starts its services with, as Android would.
 */
final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class: settle creates it on first use, and audioService is stored
     * here by the constructor so intents for it reach the bound instance.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    final AudioService audioService;
    /**
     * The last intent open recorded, kept also when open returns null, as for the market link.
     */
    Intent started;

    Host() throws Exception {
        StandIn.start();
        // Each test is a new process: history models kept from an earlier test are dropped.
        Field instances = ChooserHistoryModel.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        // Every data source plays as a two-second track that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tags sox wrote into the tone files, for the tag reader: an asset is known by its
        // place in the resources apk, a remote file by its URL.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        for (String asset : app.getAssets().list("")) {
            // Every .ogg the listing returns gets the same Morning Tone tags.
            if (asset.endsWith(".ogg")) {
                tag(DataSource.toDataSource("apk@" + app.getAssets().openFd(asset).getStartOffset()),
                        "Morning Tone", "Weldenia Ensemble", "Kitab Hob", "2017");
            }
        }
        // The remote file is keyed by its URL.
        tag(DataSource.toDataSource("http://localhost:8765/evening_tone.ogg", new HashMap<String, String>()),
                "Evening Tone", "Weldenia Ensemble", "Kitab Hob", "2016");
        // Background tasks run to the end when started, so a test sees their results at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audioService = Robolectric.buildService(AudioService.class).create().get();
        services.put(AudioService.class, audioService);
        // bindService for AudioService then hands out this service's binder, so a screen that
        // binds talks to the audioService field and not to a second instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(null));
    }

    /**
     * Registers title, artist, album and year for one data source, so the retriever returns them
     * when it is pointed at that source.
     */
    private static void tag(DataSource source, String title, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /**
     * Opens the dashboard and taps its entry at position, then returns the screen that opened, or
     * null when the entry started something other than a screen of the app (the market link);
     * started holds what it started.
     */
    Activity open(int position) throws Exception {
        // A fresh dashboard on each call, so rows and click state never carry over from an earlier
        // open.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.getListView();
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        started = intent;
        // An intent without a component is implicit, like the market link's ACTION_VIEW, so there
        // is no screen of the app to build.
        if (intent.getComponent() == null) {
            return null;
        }
        // The screen class named by the intent is built with that same intent, so it reads its
        // extras as it would on a device; asSubclass throws ClassCastException if the class is no
        // Activity.
        Activity screen = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Runs the service intents and posted work the new screen produced while being set up,
        // before the caller looks at it.
        settle();
        return screen;
    }

    /**
     * Picks an entry of a screen's options menu, built as ActionBarSherlock builds it.
     */
    static boolean tapOption(SherlockListActivity screen, int itemId) {
        // A new menu each time; create then prepare is the order ActionBarSherlock uses before
        // showing it, so items that prepare hides or disables are in that state when picked. An
        // unknown id gives null from findItem, which is passed on as it is.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return screen.onOptionsItemSelected(menu.findItem(itemId));
    }

    /**
     * Picks an entry of a row's context menu: the group is the action, the item id the row.
     */
    static boolean tapContextItem(Activity screen, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return screen.onContextItemSelected(item);
    }

    /**
     * The text of a section of the track-info dialog on screen, or null when it is hidden.
     */
    static String infoText(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // INVISIBLE and GONE both count as hidden; a visible view that is no TextView throws
        // ClassCastException.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /**
     * True when the screen's current time shows and hides over the next second.
     */
    static boolean timeBlinks(Activity screen) {
        View time = screen.findViewById(R.id.time_current);
        // Two half-second steps of the main looper clock; the visibility after the first step is
        // compared with the visibility after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return first != time.getVisibility();
    }

    /**
     * Runs everything pending: posted work and broadcasts on the main thread, and each service
     * intent the app started, until nothing is left.
     */
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop ends only when the queue is empty; intents started while another is handled
        // join the queue and are picked up in the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            // Service types other than AudioService are built on first use and kept, so a second
            // intent reaches the same instance.
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                services.put(type, service);
            }
            // An IntentService would normally hand the intent to its worker thread; calling
            // onHandleIntent by reflection runs it here, at once and in order.
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            // Drains the main-thread work this intent posted before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
