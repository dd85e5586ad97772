/*
 * Processes playlist LOAD, EXPAND and SAVE requests sequentially on the IntentService worker
 * thread and announces each result by broadcast. LOAD reads a file through PlaylistFileStore,
 * EXPAND builds a playlist from the current one plus four string-array resources, and SAVE writes
 * the current playlist to a file. The static currentPlaylist ties these together: a successful
 * LOAD or EXPAND stores its result there before broadcasting, and EXPAND and SAVE read it. Each
 * status change is written to a volatile field and to private SharedPreferences, which the static
 * helpers read. CANCEL is handled in onStartCommand on the main thread.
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

public class Audio97057_PlaylistManager extends IntentService {

    private static final String KEY_STATUS = "STATUS";
    /**
     * The status name is stored under this key in this manager's own preferences file; the extra
     * keys below are common, but action strings and the file name are specific to this class.
     */
    private static final String SP_NAME_PM = "com.weldenia.kitablhob2017.Audio97057.PlaylistManager";

    /**
     * The status this instance last set; the STATUS extras of ERROR and PLAYLIST_NOT_LOADED copy
     * it, and onDestroy tests it for SAVING. Volatile because onDestroy reads it on the main
     * thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio97057_PlaylistManager() {
        // The IntentService uses this name for its worker thread.
        super("Audio97057_PlaylistManager");
    }

    /**
     * Static so a receiver of PLAYLIST_LOADED or PLAYLIST_EXPANDED can get the playlist; those
     * broadcasts hold only a file name or a playlist ID.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * One value for all instances and callers; only a successful LOAD or EXPAND replaces it, and
     * EXPAND and SAVE read it as input.
     */
    private static Playlist currentPlaylist;

    /**
     * Held in fields so the main-thread callbacks onStartCommand and onDestroy can flag the
     * running tasks. fileTask is replaced by every load or save, expandTask by every expansion.
     */
    private volatile PlaylistFileStore fileTask;
    private volatile PlaylistExpander expandTask;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class, so afterwards each
     * LOAD, and each EXPAND with a current playlist, ends in a cancellation report.
     */
    private volatile boolean cancelled;

    /**
     * Returns null for a missing, unreadable or stale file, or when the task ends cancelled or
     * failed (ERROR_LOADING). The status left here is what PLAYLIST_NOT_LOADED reports.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist result = null;

        // Put in the field before load() runs so a CANCEL during the load can flag it.
        fileTask = new PlaylistFileStore();
        if (fileTask != null) {
            try {
                // Read before load() so the age below excludes the time the load takes.
                long currentTimestamp = System.currentTimeMillis();

                fileTask.load(this, fileName);
                // When the task is cancelled but not failed, neither branch runs and the status
                // stays LOADING; onHandleIntent then reports CANCELLED_LOADING.
                if (!fileTask.isCancelled() && !fileTask.isFailed()) {
                    long fileAgeMillis = currentTimestamp - fileTask.lastModified;
                    // A maxAgeMillis of 0 or less disables the check. Otherwise a negative age
                    // (timestamp ahead of the clock) or one over the limit is stale: with the
                    // default 86,400,000 ms, an age of 90,000,000 ms gives STALE and an age of
                    // 3,600,000 ms is read.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file is parsed; FRESH is set after readPlaylist, so an
                        // IOException from it skips FRESH and the catch reports ERROR_LOADING.
                        result = fileTask.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileTask.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException ex) {
                // This catch precedes the IOException one because FileNotFoundException is its
                // subclass; in the other order NOT_FOUND could never be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return result;
    }

    /**
     * Works from any component with a context, with or without a running instance, because it
     * reads what setStatus persisted; it returns UNKNOWN when nothing is stored. A stored name
     * that is no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(SP_NAME_PM, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS)) {
                String statusStr = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusStr);
            }
        }

        return result;
    }

    /**
     * Installs the playlist a later EXPAND or SAVE will use, overwriting whatever LOAD or EXPAND
     * left there.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio97057_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Either SAVED with PLAYLIST_SAVED, or ERROR_SAVING with an ERROR broadcast. A null playlist,
     * a null or empty name and an IOException from save all leave success false and reach the
     * error path.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        boolean success = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            // Assigned once status is SAVING, so onDestroy, which does not flag the file task
            // while status is SAVING, leaves this write running; a CANCEL from onStartCommand
            // still flags it.
            fileTask = new PlaylistFileStore(playlist);
            if (fileTask != null) {

                try {

                    fileTask.save(this, fileName);
                    // SAVED is stored before the broadcast so getStatus already returns it to
                    // receivers.
                    setStatus(PlaylistStatus.SAVED);
                    success = true;

                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(loadedIntent);

                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }

        // setStatus has to come before broadcastError, which reads the status field for its STATUS
        // extra.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }

    }

    /**
     * Updates the field and the stored copy together. commit is synchronous, so the persisted
     * status matches before the caller's next broadcast goes out.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sp = getSharedPreferences(SP_NAME_PM, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }

    }

    /**
     * The STATUS extra is read from the field, so every caller sets its failure status first.
     * FILENAME and PLAYLIST_ID are added only when non-null; an empty name is still included.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * All three helpers test the persisted status, which shows the last status any instance stored
     * rather than whether the service is currently running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus pmStatus = getStatus(context);
        return pmStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus pmStatus = getStatus(context);
        return pmStatus == PlaylistStatus.LOADING || pmStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus pmStatus = getStatus(context);
        return pmStatus == PlaylistStatus.SAVING || pmStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * Called on the main thread when the service stops, also after stopSelf from a CANCEL. It
     * flags a pending or running file task as CANCELLED unless a save is in progress and cancels
     * an active expansion, so the worker's later checks report the cancellation.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING &&
                fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
            // Playlist not being saved
            fileTask.state = TaskState.CANCELLED;
        }

        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for one intent at a time, in arrival order; a null intent does
     * nothing. LOAD, EXPAND and SAVE are told apart by the action; a CANCEL also gets here after
     * onStartCommand handled it, and is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored at once so isLoadingOrExpanding is true throughout the
                // request.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME");
                // The default of 1 * 24 * 3600 * 1000 is 86,400,000 ms, one day, and fits in an
                // int.
                long maxAgeMillis = intent.getLongExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", 1 * 24 * 3600 * 1000);

                Playlist result;
                // A null or empty name reports ERROR_LOADING without loading; the ERROR broadcast
                // drops a null name but keeps an empty one.
                if (fileName != null && !"".equals(fileName)) {
                    result = loadPlaylist(fileName, maxAgeMillis);

                    // A cancel, a cancelled file task or a cancelled expansion reports
                    // CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled && (fileTask == null || !fileTask.isCancelled()) &&
                            (expandTask == null || !expandTask.isCancelled())) {
                        if (result != null) {
                            if (result != null) {

                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Assigned before sendBroadcast so a receiver calling
                                // getCurrentPlaylist gets this playlist.
                                currentPlaylist = result;
                                loadedIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(loadedIntent);
                            }

                        } else {
                            // The status extra is what loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS", status.name());
                            loadedIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId;

                // EXPAND depends on a current playlist set by an earlier LOAD, EXPAND or
                // setCurrentPlaylist; with none it reports ERROR_EXPANDING carrying no file name
                // or ID.
                Playlist source = getCurrentPlaylist();
                if (source != null) {

                    playlistId = source.getId();

                    // A missing extra leaves the ID at 0, which names no resource, so
                    // getStringArray would throw Resources.NotFoundException.
                    final int filesArrayResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String fileName = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME");
                    // Only an empty name is excluded: a null name with SAVE_AFTER_EXPANDING true
                    // still sets saveToFile, and savePlaylist then overwrites EXPANDED with
                    // ERROR_SAVING.
                    boolean saveToFile = !"".equals(fileName) && intent.getBooleanExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expanded = null;

                    // An earlier CANCEL skips building and reports CANCELLED_EXPANDING with the
                    // source ID.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Put in the field before build so a CANCEL or onDestroy while it
                            // builds can cancel it.
                            expandTask = new PlaylistExpander(source.getId(), source.getFolder());
                            if (expandTask != null) {

                                // Resources supply only track files, titles, descriptions and
                                // types; load mode, play order, repeat mode and activity class
                                // come from the source playlist.
                                final String[] files = resources.getStringArray(filesArrayResId);
                                final String[] titles = resources.getStringArray(titlesArrayResId);
                                final String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesArrayResId);

                                expanded = expandTask
                                        .setLoadMode(source.getLoadMode())
                                        .setPlayOrder(source.getPlayOrder())
                                        .setRepeatMode(source.getRepeatMode())
                                        .setActivityClass(source.getActivityClass())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel that arrives during build wins over a built result.
                    // A cancel already reported above is not reported again.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        // Both EXPANDED and the new currentPlaylist are in place before
                        // sendBroadcast, so receivers observe them.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expanded;
                            loadedIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(loadedIntent);
                        }

                        // The save follows the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an ERROR carrying
                        // ERROR_SAVING.
                        if (saveToFile) {
                            savePlaylist(expanded, fileName);
                        }

                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist reports ERROR_SAVING when there is no current playlist or no file
                // name, and sets SAVING once more before writing when both are present.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME"));

            } else if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing
            }
        }

    }

    /**
     * Called on the main thread for each start, before super queues the intent, so a CANCEL acts
     * while the worker is still on an earlier request. It sets the flag, flags the file task,
     * cancels the expansion and calls stopSelf, then still hands the CANCEL intent to super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileTask != null) {
                    fileTask.state = TaskState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
