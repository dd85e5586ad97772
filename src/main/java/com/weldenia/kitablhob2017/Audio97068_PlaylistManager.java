/*
 * Loads, expands and saves playlists on the IntentService worker thread, one intent at a time, and
 * announces each result by broadcast while writing progress as a PlaylistStatus to a private
 * SharedPreferences file. A static field holds the current playlist: a successful load or expand
 * fills it, setPlaylist replaces it, and EXPAND and SAVE both start from it. CANCEL takes effect
 * in onStartCommand on the main thread, where it sets a flag and cancels the current store or
 * expander. The worker checks these after its load or build. Static readers report the persisted
 * status, so other components can check for a running job without binding.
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

public class Audio97068_PlaylistManager extends IntentService {
    /**
     * The status lives in this private preferences file. Writes come from setStatus on the worker,
     * and any context can read it back through readStatus.
     */
    private static final String AUDIO97068_SHARED_PREFERENCES_STATUS = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager";
    private static final String AUDIO97068_PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * onHandleIntent dispatches on these actions, while onStartCommand intercepts CANCEL first.
     * The class-specific prefix keeps intents made with other prefixes from matching.
     */
    private static final String AUDIO97068_ACTION_LOAD = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.action.LOAD";
    private static final String AUDIO97068_ACTION_EXPAND = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.action.EXPAND";
    private static final String AUDIO97068_ACTION_SAVE = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.action.SAVE";
    private static final String AUDIO97068_ACTION_CANCEL = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast carries CATEGORY_DEFAULT. All failures and cancellations share ERROR, and
     * the STATUS extra tells them apart.
     */
    private static final String AUDIO97068_BROADCAST_PLAYLIST_LOADED = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String AUDIO97068_BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String AUDIO97068_BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String AUDIO97068_BROADCAST_PLAYLIST_SAVED = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String AUDIO97068_BROADCAST_ERROR = "com.weldenia.kitablhob2017.Audio97068.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys have no numbered prefix. Incoming intents and outgoing broadcasts use the
     * same names.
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
     * Default maximum age for a loaded file, in milliseconds: 86400000 ms equals 24 hours.
     * EXTRA_MAX_AGE can replace it, and zero or a negative value disables the check.
     */
    private static final long AUDIO97068_MAX_AGE_DEFAULT = 86400000L;

    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * the worker runs onHandleIntent. status always holds what setStatus last received.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set true only by a CANCEL intent and not reset anywhere in this class. Once set, it holds
     * for every later load or expand on this instance.
     */
    private volatile boolean cancelled;
    /**
     * The latest expander and file store are kept here so that cancellation and onDestroy can
     * reach a running task. Every job installs a new instance.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistFileStore storage;
    /**
     * One playlist is shared by all instances and by getPlaylist and setPlaylist callers.
     * Successful LOAD and EXPAND jobs replace it, and SAVE writes its contents.
     */
    private static Playlist currentPlaylist;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file is fresh. The status then tells why: STALE, NOT_FOUND,
     * ERROR_LOADING (also for a failed store), or still LOADING if the store was cancelled.
     */
    private Playlist loadPlaylist(String loadFilename, long maxAge) {
        Playlist newPlaylist = null;

        storage = new PlaylistFileStore();
        if (storage != null) {
            try {
                // The timestamp is taken before loading, so the time spent reading does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                storage.load(this, loadFilename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.lastModified;
                    // Take maxAge 86400000: a file changed 90000000 ms ago exceeds it and becomes
                    // STALE, and a file dated 5000 ms ahead gives age -5000, also STALE. With
                    // maxAge 0, neither case is checked.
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
     * On success, saves the playlist under the given filename and broadcasts PLAYLIST_SAVED.
     * Otherwise a null playlist, a missing or empty filename, or an IOException leads to
     * ERROR_SAVING and an ERROR broadcast with the filename, possibly null.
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
                broadcast.setAction(AUDIO97068_BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, saveFilename);
                sendBroadcast(broadcast);
                // Returning early is what stops a successful save from also being reported as an
                // error below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFilename, null);
    }

    /**
     * Updates both the field, read by the broadcasts, and the preferences file, read by the static
     * helpers. commit performs the write synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(AUDIO97068_SHARED_PREFERENCES_STATUS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(AUDIO97068_PREFERENCES_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sets the playlist that subsequent SAVE and EXPAND intents will use.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers decide only from the persisted status. A value stays in place until setStatus
     * runs again, even after the service has stopped.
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
     * Gives UNKNOWN when no status has been stored yet. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(AUDIO97068_SHARED_PREFERENCES_STATUS, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(AUDIO97068_PREFERENCES_KEY_STATUS)) {
            String statusValue = preferences.getString(AUDIO97068_PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusValue);
        }

        return status;
    }

    /**
     * The status extra is read from the field, so callers set the status before calling. The
     * filename and playlist id are each included only when not null.
     */
    private void broadcastError(String saveFilename, String expandedPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(AUDIO97068_BROADCAST_ERROR);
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
        // A store is not cancelled while the status is SAVING, so a save survives the service
        // being destroyed. Loads and any expander still pending or running are cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    public Audio97068_PlaylistManager() {
        super("Audio97068_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (AUDIO97068_ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, AUDIO97068_MAX_AGE_DEFAULT);
                // A missing or empty filename never reaches loadPlaylist. It goes straight to
                // ERROR_LOADING and an ERROR broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A store that reports cancelled after the load counts too, even
                    // if a playlist was read.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The expander checked above may belong to an earlier EXPAND on this
                        // instance. If it was cancelled, this load is reported as cancelled as
                        // well.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(AUDIO97068_BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful, uncancelled
                            // load. The broadcast carries only the filename, and receivers use
                            // getPlaylist for the content.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(AUDIO97068_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist left behind, letting receivers
                        // distinguish STALE, NOT_FOUND and ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (AUDIO97068_ACTION_SAVE.equals(action)) {
                // Because SAVING is set before savePlaylist checks its inputs, a save without a
                // current playlist moves from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (AUDIO97068_ACTION_EXPAND.equals(action)) {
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
                    // A missing resource id stays 0, which is never a valid resource id, and
                    // getStringArray below then throws Resources.NotFoundException.
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not caught by this test. With the save extra set,
                    // savePlaylist receives null and reports ERROR_SAVING after the EXPANDED
                    // broadcast has gone out.
                    save = (!"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // When the cancel came before the build, nothing is built and
                    // CANCELLED_EXPANDING is reported here. The later check recognises that status
                    // and does not report it again.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The field is assigned before the build, so a cancel that arrives
                            // while building targets this expander.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getFolder());
                            if (expander != null) {
                                // Track data comes from the string array resources named in the intent
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                // Load mode, play order, repeat mode and activity class are copied
                                // from the current playlist, while the id and folder are passed in
                                // through the constructor.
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
                    // A cancellation during build outranks a built playlist.
                    // A cancel already reported above is not reported again.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(AUDIO97068_BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared field is updated before the broadcast, so receivers
                            // calling getPlaylist get the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving follows the EXPANDED broadcast, so the status passes from
                        // EXPANDED through SAVING to SAVED or ERROR_SAVING, and both broadcasts
                        // are sent.
                        if (save) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Nothing can be expanded without a current playlist, so the ERROR broadcast
                    // goes out with neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (AUDIO97068_ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (AUDIO97068_ACTION_CANCEL.equals(action)) {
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
