/*
 * Exercises AudioCacheService through the intents it handles. Each request starts an IntentService
 * (FileDownloader, AudioCacheSaver or AudioCacheLoader), which the test then runs by hand, because
 * Robolectric only records started services. Each step sends an action to the cache, takes the
 * service intent it started, calls that service's onHandleIntent, idles the main looper, and then
 * reads the cache's state. Both tests depend on setUp running StandIn.start() and on the file at
 * stubs/server/media.
 */
package com.weldenia.kitablhob2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action names are this prefix plus DOWNLOAD, SAVE_CACHE or LOAD_CACHE; extra names use EXTRA
     * plus FROM_URI or FILENAME.
     */
    private static final String ACTION = "com.weldenia.kitablhob2017.AudioCache.action.";
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";
    private static final String TRACK = "http://localhost:8765/evening_tone.ogg";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service that the cache started last, as Android would. */
    private <T extends android.app.IntentService> void runStarted(Class<T> serviceClass) throws Exception {
        // Takes the next started-service intent. It fails if the last request started a different
        // service, and throws NullPointerException if none was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        T service = Robolectric.buildService(serviceClass).create().get();
        // onHandleIntent is protected, and the call works because the test is in the same package.
        // getDeclaredMethod finds it only if serviceClass declares it itself, not just inherits
        // it.
        serviceClass.getDeclaredMethod("onHandleIntent", Intent.class).invoke(service, intent);
        // Runs whatever the service posted to the main thread, so the cache's state is updated
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Set before any service is built, so every test runs with external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadsIntoTheCacheAndSavesAndLoadsTheMap() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The start id 1 is arbitrary. The status is QUEUED until FileDownloader runs, because the
        // cache only starts the download.
        cache.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", TRACK), 0, 1);
        assertEquals(CacheState.QUEUED, cache.getStatus(TRACK));
        runStarted(FileDownloader.class);
        assertTrue(cache.isCached(TRACK));
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
        File file = new File(cache.getPath(TRACK));
        // The downloaded file must match the served source byte for byte in length, and it must
        // sit directly in the cache directory.
        assertEquals(new File("stubs/server/media/evening_tone.ogg").length(), file.length());
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());

        cache.onStartCommand(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "test_cache.dat"), 0, 2);
        runStarted(AudioCacheSaver.class);
        // Keeps the map object from before the load, so the test can show that LOAD_CACHE replaced
        // it with a newly read map.
        AudioCache saved = cache.cache;
        cache.onStartCommand(new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "test_cache.dat"), 0, 3);
        runStarted(AudioCacheLoader.class);
        assertNotSame(saved, cache.cache);
        // The reloaded map must still find the track at the same path and remember test_cache.dat
        // as its file.
        assertTrue(cache.isCached(TRACK));
        assertEquals(file.getPath(), cache.getPath(TRACK));
        assertEquals("test_cache.dat", cache.cacheFile);
    }

    @Test
    public void anErrorPageIsNoDownload() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String missing = "http://localhost:8765/missing.ogg";
        // Calls download directly instead of through an intent, so it skips onStartCommand but
        // still starts FileDownloader.
        cache.download(missing, false, false);
        runStarted(FileDownloader.class);
        assertEquals(CacheState.ERROR, cache.getStatus(missing));
        // The server's error page for the missing file must leave the status as ERROR, with no
        // cache entry and no file on disk.
        assertTrue(!cache.isCached(missing) && !new File(cache.getPath(missing)).exists());
    }
}
