/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast carrying a filename, playlist id or status name. A load
 * reads a stored playlist into the static current playlist; an expand rebuilds that playlist with
 * tracks from four string-array resources and may then save it; a save writes the current
 * playlist, so expand and save depend on an earlier load or setCurrentPlaylist call. Every status
 * change is committed to private SharedPreferences so the static query methods can read it without
 * an instance. A cancel intent is caught in onStartCommand, which sets flags that the running
 * request checks.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio97065_PlaylistManager extends IntentService {
    /**
     * Action names contain this class's own segment, so intents built for
     * Audio97066_PlaylistManager are not matched here, while the EXTRA_ keys below share one
     * prefix across both classes.
     */
    private static final String ACTION_LOAD = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.action.CANCEL";

    /**
     * All broadcasts go out with CATEGORY_DEFAULT; only PLAYLIST_NOT_LOADED and ERROR carry
     * EXTRA_STATUS, holding the status name at the moment they are sent.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The preferences file is named per class, so each manager keeps its own persisted status
     * under the single STATUS key.
     */
    private static final String PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME = "com.weldenia.kitablhob2017.Audio97065.PlaylistManager";
    private static final String STATUS_PREFER = "STATUS";

    /**
     * Static, so it is shared by every instance in the process and kept across service restarts; a
     * successful load or expand replaces it, and expand and save read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
     * writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFileStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared in this class, so once true, every later load or
     * expand on this instance reports a cancel.
     */
    private volatile boolean cancelled;

    public Audio97065_PlaylistManager() {
        super("Audio97065_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the store loaded the file within the age limit; on the other paths
     * status becomes STALE, NOT_FOUND or ERROR_LOADING, or stays unchanged when the store reports
     * a cancel. A maxAgeMillis of zero or less turns the age limit off.
     */
    private Playlist loadPlaylist(String aFilename, long maxAgeMillis) {
        storage = new PlaylistFileStore();
        Playlist aPlaylist = null;
        if(storage != null) {
            try {
                // The clock is read before the load, so time spent loading does not add to the
                // computed age.
                long now = System.currentTimeMillis();
                storage.load(this, aFilename);
                if(!storage.isCancelled() && !storage.isFailed()) { // loaded
                    long age = now - storage.lastModified;
                    // Example with the 24-hour default of 86,400,000 ms: a file last modified 30
                    // hours earlier has an age of 108,000,000 ms and is STALE. A lastModified
                    // later than now gives a negative age, which is also STALE unless the limit is
                    // off.
                    if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) { // not over age limit
                        aPlaylist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if(storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return aPlaylist;
    }

    /**
     * Reads the status last committed by setStatus, or UNKNOWN when none is stored; the value
     * persists, so it can be one left by an earlier run whose request never finished. Enum.valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper aContext) {
        PlaylistStatus aStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences someStatusPrefs = aContext.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(someStatusPrefs != null && someStatusPrefs.contains(STATUS_PREFER)) {
            aStatus = PlaylistStatus.valueOf(someStatusPrefs.getString(STATUS_PREFER, PlaylistStatus.UNKNOWN.name()));
        }
        return aStatus;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * Refuses a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast. Otherwise it replaces storage with a store for this playlist, so a cancel from
     * onStartCommand reaches the save, and it ends at SAVED with a success broadcast or
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {
        if(aPlaylist == null || aFilename == null || "".equals(aFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(aFilename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(aPlaylist);
            if (storage != null) {
                try {
                    storage.save(this, aFilename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent aSuccessIntent = new Intent();
                    aSuccessIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    aSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    aSuccessIntent.putExtra(EXTRA_FILENAME, aFilename);
                    sendBroadcast(aSuccessIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(aFilename, null);
                }
            }
        }
    }

    /**
     * The field is updated first and then committed; commit writes synchronously on the calling
     * thread, so a readStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences someStatusPrefs = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(someStatusPrefs != null) {
            SharedPreferences.Editor editor = someStatusPrefs.edit();
            if(editor != null) {
                editor.putString(STATUS_PREFER, aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is taken from the status field, so callers set the failure status before
     * calling this; a null filename or id is left out of the intent.
     */
    private void broadcastError(String aFilename, String aPlaylistID) {
        Intent anErrorIntent = new Intent();
        anErrorIntent.setAction(BROADCAST_ERROR);
        anErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        anErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (aFilename != null) {
            anErrorIntent.putExtra(EXTRA_FILENAME, aFilename);
        }
        if (aPlaylistID != null) {
            anErrorIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistID);
        }
        sendBroadcast(anErrorIntent);
    }

    /**
     * These three checks read the persisted status rather than the field, so they work from any
     * context without a running instance.
     */
    static boolean isExpanding(ContextWrapper aContext) {
        PlaylistStatus playlistStatus = readStatus(aContext);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper aContext) {
        PlaylistStatus playlistStatus = readStatus(aContext);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper aContext) {
        PlaylistStatus playlistStatus = readStatus(aContext);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs when the service stops, including after a cancel's stopSelf; it cancels a store that is
     * still pending or running unless a save is under way, and cancels an active expander in every
     * case.
     */
    @Override
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING) { // a running save is not cancelled
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Should only be called by Android.
     */
    @Override
    protected void onHandleIntent(Intent anIntent) {
        // Requests arrive here one at a time on the worker thread in the order they were started;
        // a null intent or an unknown action does nothing.
        if(anIntent != null) {
            final String action = anIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before the filename check, so isLoadingOrExpanding reports
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = anIntent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long maxAgeInMillis = anIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24l * 60 * 60 * 1000); // 24 hours
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist aLoadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
                    // Checked before the result, so a cancel wins even when a playlist was read.
                    // The expander field survives from an earlier expand on this instance, so a
                    // cancelled expander also marks this load cancelled.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (aLoadedPlaylist != null) {
                        // status of FRESH already set
                        if (aLoadedPlaylist != null) {
                            Intent aSuccessIntent = new Intent();
                            aSuccessIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            aSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the new one.
                            setCurrentPlaylist(aLoadedPlaylist);
                            aSuccessIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(aSuccessIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND and ERROR_LOADING, also when the read
                        // failed without an exception. EXTRA_STATUS tells these apart.
                        Intent aFailIntent = new Intent();
                        aFailIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        aFailIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        aFailIntent.putExtra(EXTRA_STATUS, status.name());
                        aFailIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(aFailIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Without a loaded or set current playlist the request ends at ERROR_EXPANDING,
                // with an error broadcast that has neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist aPlaylistToExpand = getCurrentPlaylist();
                String playlistID = null;
                Playlist aPlaylist = null;
                int filesResID = 0;
                int titlesResID = 0;
                int descriptionsResID = 0;
                int trackTypesResID = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                if (aPlaylistToExpand != null) {
                    playlistID = aPlaylistToExpand.getId();
                    filesResID = anIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResID = anIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResID = anIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResID = anIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = anIntent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a non-empty filename; a null filename
                    // passes this test and is then refused by savePlaylist with ERROR_SAVING.
                    saveAfterExpanding = !("".equals(filename)) && anIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, aPlaylistToExpand.getId());
                    } else if (aPlaylistToExpand != null) {
                        Resources r = getResources();
                        if (r != null) {
                            expander = new PlaylistExpander(aPlaylistToExpand.getId(), aPlaylistToExpand.getFolder());
                            if (expander != null) {
                                // Each resource id defaults to 0 when absent, and getStringArray
                                // throws Resources.NotFoundException for an id that names no
                                // string array, so all four extras are required.
                                String[] fileNames = r.getStringArray(filesResID),
                                        titles = r.getStringArray(titlesResID),
                                        descriptions = r.getStringArray(descriptionsResID),
                                        trackTypes = r.getStringArray(trackTypesResID);
                                // Copies the id, folder, load mode, play order, repeat mode and
                                // activity class from the current playlist and adds tracks from
                                // the four arrays.
                                aPlaylist = expander.setLoadMode(aPlaylistToExpand.getLoadMode()).
                                        setPlayOrder(aPlaylistToExpand.getPlayOrder()).
                                        setRepeatMode(aPlaylistToExpand.getRepeatMode()).
                                        setActivityClass(aPlaylistToExpand.getActivityClass()).
                                        addTracks(fileNames, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // A cancel already reported above is not reported again.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (aPlaylistToExpand != null && aPlaylist != null) {
                        // On success the built playlist replaces the current one before the
                        // broadcast, and the optional save then moves status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (aPlaylist != null) {
                            Intent aSuccessIntent = new Intent();
                            aSuccessIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            aSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(aPlaylist);
                            aSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.getId());
                            sendBroadcast(aSuccessIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(aPlaylist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when resources were null or the build produced no playlist
                        // without a cancel.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the filename is read; savePlaylist then sets SAVING again
                // or ERROR_SAVING and saves whatever the current playlist is at that moment.
                setStatus(PlaylistStatus.SAVING);
                final String filename = anIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each start intent arrives, before it is queued, so a cancel takes
     * effect on the request now running instead of waiting its turn. The cancel intent is still
     * handed to super, which queues it like any other.
     */
    @Override
    public int onStartCommand(Intent anIntent, int flags, int startId) {
        if(anIntent != null) {
            if(ACTION_CANCEL.equals(anIntent.getAction())) {
                // The flag is set first, so the worker sees the cancel even when storage or
                // expander has not been created yet.
                cancelled = true;
                if (storage != null) {
                    // Unlike in onDestroy, the store is cancelled here even while a save is
                    // running.
                    storage.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels again any task still
                // pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(anIntent, flags, startId);
    }
}
