/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, reports each outcome as a broadcast, and records progress as a PlaylistStatus in a
 * private SharedPreferences file. A successful load or expand puts its playlist in a static field,
 * which other code reads or replaces through getPlaylist and setPlaylist. EXPAND and SAVE
 * therefore act on whatever an earlier LOAD, EXPAND or setPlaylist left there. A CANCEL intent is
 * handled in onStartCommand on the main thread: it raises a flag and cancels the current store or
 * expander, and the worker checks these once its load or build returns. The static helpers read
 * the persisted status, so callers can learn whether a job is running without binding to the
 * service.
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

public class Audio97067_PlaylistManager extends IntentService {
    /**
     * Name of the private SharedPreferences file that holds the status. setStatus writes it and
     * readStatus reads it under the key below, so a status written by the worker can be read
     * through any component's context.
     */
    private static final String AUDIO97067_SHARED_PREFERENCES_STATUS = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager";
    private static final String AUDIO97067_PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Actions accepted by onHandleIntent; CANCEL is also caught earlier, in onStartCommand. Each
     * action carries this class's prefix, so intents built with another prefix never match here.
     */
    private static final String AUDIO97067_ACTION_LOAD = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.LOAD";
    private static final String AUDIO97067_ACTION_EXPAND = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.EXPAND";
    private static final String AUDIO97067_ACTION_SAVE = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.SAVE";
    private static final String AUDIO97067_ACTION_CANCEL = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts are all sent with CATEGORY_DEFAULT. ERROR covers failures and cancellations of
     * load, save and expand alike, and receivers tell them apart by the STATUS extra.
     */
    private static final String AUDIO97067_BROADCAST_PLAYLIST_LOADED = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String AUDIO97067_BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String AUDIO97067_BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String AUDIO97067_BROADCAST_PLAYLIST_SAVED = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String AUDIO97067_BROADCAST_ERROR = "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no numbered prefix. The same names are used both for the intents received
     * and for the broadcasts sent.
     */
    private static final String EXTRA_FILENAME = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE = "com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Default maximum file age for LOAD, in milliseconds: 86400000 ms is 24 hours. A load intent
     * can override it through EXTRA_MAX_AGE, and a value of 0 or less turns the age check off.
     */
    private static final long AUDIO97067_MAX_AGE_DEFAULT = 86400000L;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker. status mirrors the last value passed to setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and this class never clears it, so it also affects every
     * later load or expand handled by the same instance.
     */
    private volatile boolean cancelled;
    /**
     * These hold the most recent expander and file store so that a cancel or onDestroy can reach
     * the task in progress. Each job replaces them with a new instance.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistFileStore storage;
    /**
     * Shared by every instance and by callers of getPlaylist and setPlaylist. LOAD and EXPAND
     * replace it only on success, and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file is fresh. Otherwise it returns null and leaves STALE,
     * NOT_FOUND or ERROR_LOADING (also when the store reported failed) as the status, or LOADING
     * when it reported cancelled.
     */
    private Playlist loadPlaylist(String loadFilename, long maxAge) {
        Playlist newPlaylist = null;

        storage = new PlaylistFileStore();
        if (storage != null) {
            try {
                // The clock is read before the load, so the age is measured from the start of this
                // call rather than from when reading finished.
                long now = System.currentTimeMillis();
                storage.load(this, loadFilename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.lastModified;
                    // With maxAge 86400000, a file last modified 90000000 ms before now gives an
                    // age above maxAge, so STALE. A timestamp 1000 ms in the future gives age
                    // -1000, which is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED with that filename. A
     * null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
     * ERROR broadcast carrying the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String saveFilename) {
        if (playlist != null && saveFilename != null && !"".equals(saveFilename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, saveFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(AUDIO97067_BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, saveFilename);
                sendBroadcast(broadcast);
                // This return keeps the success path from falling into the error reporting below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFilename, null);
    }

    /**
     * Stores the status in the field, which broadcastError and the NOT_LOADED broadcast read, and
     * in the preferences file, which the static readers use. commit writes synchronously on the
     * calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(AUDIO97067_SHARED_PREFERENCES_STATUS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(AUDIO97067_PREFERENCES_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Replaces the shared playlist that a later SAVE or EXPAND will act on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers look only at the persisted status. A status stays as last written until the
     * next setStatus, even after the service has stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key was never written. A stored string that names no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(AUDIO97067_SHARED_PREFERENCES_STATUS, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(AUDIO97067_PREFERENCES_KEY_STATUS)) {
            String statusValue = preferences.getString(AUDIO97067_PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusValue);
        }

        return status;
    }

    /**
     * The STATUS extra is taken from the field, so each caller sets the status first. The filename
     * and playlist id are added only when they are not null.
     */
    private void broadcastError(String saveFilename, String expandedPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(AUDIO97067_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (saveFilename != null) {
            broadcast.putExtra(EXTRA_FILENAME, saveFilename);
        }
        if (expandedPlaylistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running store is left alone while the status is SAVING, so destroying the service does
        // not cut a save short. Loads and the expander are cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    public Audio97067_PlaylistManager() {
        super("Audio97067_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (AUDIO97067_ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, AUDIO97067_MAX_AGE_DEFAULT);
                // A null or empty filename skips the load and is reported as ERROR_LOADING through
                // the ERROR broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load. A cancelled store also counts,
                    // even when a playlist was read.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The expander test sees whatever an earlier EXPAND on this instance left.
                        // If that expander was cancelled, this load is reported as cancelled too.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(AUDIO97067_BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only on a load that succeeded and was
                            // not cancelled. Receivers get just the filename and fetch the
                            // playlist through getPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(AUDIO97067_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left, so receivers can tell
                        // STALE from NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (AUDIO97067_ACTION_SAVE.equals(action)) {
                // SAVING is set before the checks in savePlaylist, so a save with no current
                // playlist goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (AUDIO97067_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                int filesId = 0;
                int titlesId = 0;
                int descriptionsId = 0;
                int trackTypesId= 0;
                String saveFilename = null;
                boolean save = false;

                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Each resource id defaults to 0, which is never a valid resource id. A
                    // missing extra therefore makes getStringArray below throw
                    // Resources.NotFoundException.
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. If the save extra is true, savePlaylist
                    // then receives null and reports ERROR_SAVING after the EXPANDED broadcast.
                    save = (!"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel seen before the build reports CANCELLED_EXPANDING here without
                    // building anything. The check below then skips it because of that status.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The field is replaced before the build starts, so a cancel that
                            // arrives during the build reaches this expander.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getFolder());
                            if (expander != null) {
                                // Track data comes from the string array resources named in the intent
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                // The expanded playlist keeps the current playlist's load mode,
                                // play order, repeat mode and activity class, and it also keeps
                                // the id and folder passed to the constructor.
                                expandedPlaylist = expander
                                        .setLoadMode(playlist.getLoadMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setActivityClass(playlist.getActivityClass())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancellation during build takes precedence over any playlist it returned.
                    // A cancel already reported above is not reported again.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(AUDIO97067_BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before receivers are
                            // told, so getPlaylist already returns it when the broadcast arrives.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, and receivers get
                        // both broadcasts.
                        if (save) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the ERROR broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (AUDIO97067_ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (AUDIO97067_ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
