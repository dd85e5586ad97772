/*
 * Runs playlist load, expand and save requests as an IntentService, handling queued intents one at
 * a time on a worker thread while onStartCommand, on the main thread, watches for a cancel
 * request. Each step records a PlaylistStatus both in the status field and in private shared
 * preferences, so other components can poll progress through the static helpers, and reports its
 * outcome as a broadcast. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which EXPAND and SAVE then read, so they depend on an earlier LOAD or setCurrentPlaylist call.
 * Cancel sets flags on this service and on its current file store and expander, which the worker
 * checks after its steps.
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

public class Audio97069_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * which is why this and the fields below are volatile; replaced by each load or save.
	 */
	private volatile PlaylistFileStore fileStore;
	/**
	 * Set by each EXPAND and kept afterwards, so a later LOAD also reacts to this earlier expander
	 * having been cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last status given to setStatus; broadcasts and onDestroy read this
	 * instead of the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so every later load or expand in this service
	 * instance reports a cancel.
	 */
	private volatile boolean cancelled;
	// Keep reference to current playlist
	private static Playlist currentPlaylist;

	public Audio97069_PlaylistManager() {
		super("Audio97069_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Attempts to load given playlist filename if file exists and if playlist
	// is not "too old".
	// Else returns null if doesn't exist or is too old.
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {

		// Returns null for a stale, missing, unreadable, cancelled or failed file. All but the
		// cancelled case set a status here.
		Playlist playlist = null;

		// Published through the field before loading so a CANCEL arriving mid-read can mark this
		// store cancelled.
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				// Taken before load, so the age is measured from the start of the read.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A failed load sets ERROR_LOADING; the caller reports a cancelled one.
				if (fileStore.isCancelled() || fileStore.isFailed()) {
					// Load operation was cancelled or failed whilst reading
					// data. Return null.
					if (fileStore.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Example: with the default limit of 86400000 ms (24 hours), a file last changed
				// 90000000 ms ago is STALE, while one changed 3600000 ms ago is read; a negative
				// age, from a timestamp ahead of the clock, also counts as stale.
				final long ageInMillis = now - fileStore.lastModified;
				// A maxAgeInMillis of zero or less turns the age check off, so any file that loads
				// is read.
				if (maxAgeInMillis > 0 && (ageInMillis < 0L || ageInMillis > maxAgeInMillis)) {
					// Too old.
					setStatus(PlaylistStatus.STALE);
				} else {
					// If readPlaylist throws an IOException, FRESH is never set and the catch
					// below records ERROR_LOADING.
					playlist = fileStore.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// File doesn't exist - null will be returned
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Gives UNKNOWN when nothing is stored yet; a stored name matching no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String statusName;
		// Must match the preferences name used by setStatus, or readers only ever see UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.weldenia.kitablhob2017.Audio97069.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Attempts to save given playlist to given filename.
	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist or a null or empty filename ends at ERROR_SAVING with an error
		// broadcast, without creating a store.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field means a CANCEL arriving now marks this save store rather than an
			// older load store.
			fileStore = new PlaylistFileStore(playlist);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		if (fileStore != null) {
			try {
				fileStore.save(this, filename);
				// SAVED and the PLAYLIST_SAVED broadcast follow only a save that returned without
				// throwing.
				setStatus(PlaylistStatus.SAVED);
				// Report back
				Intent callbackIntent = new Intent();
				callbackIntent.setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.broadcast.PLAYLIST_SAVED");
				callbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
				callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(callbackIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the in-memory copy first, then persists the name under STATUS so the static helpers,
	 * which only see preferences, agree with it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.kitablhob2017.Audio97069.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so the status is persisted
				// before returning
				editor.commit();
			}
		}
	}

	/**
	 * Sends the status current at call time, so callers set the failure status first; filename and
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent callbackIntent = new Intent();
		callbackIntent.setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.broadcast.ERROR");
		callbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
		callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(callbackIntent);
	}

	/**
	 * Reads the persisted status, so any component with a ContextWrapper can query progress
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save still under way is left to finish, while a pending or running load store or expander
	 * is cancelled.
	 */
	@Override
	public void onDestroy() {
		// Only cancel tasks that have not been completed.
		if (status != PlaylistStatus.SAVING && fileStore != null
				&& (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Each branch first records its in-progress status so pollers see it before any file
			// or resource work starts.
			final String action = intent.getAction();
			if ("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME");
				// Falls back to 86400000 ms, that is 24 hours, when the extra is absent.
				final long maxAgeInMillis = intent.getLongExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeInMillis);
					// Checked after the load because CANCEL can arrive from the main thread during
					// it; the expander test also catches a cancel left by an earlier EXPAND.
					if (cancelled || (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// PlaylistManager is closing. Therefore return immediately.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					// A missing or empty filename is reported as ERROR_LOADING before any file is
					// opened.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Report back
				if (playlist != null) {
					Intent callbackIntent = new Intent();
					callbackIntent.setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.broadcast.PLAYLIST_LOADED");
					callbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Published before the broadcast so a receiver of PLAYLIST_LOADED can already
					// read it through getCurrentPlaylist.
					currentPlaylist = playlist;
					callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(callbackIntent);
				} else {
					Intent callbackIntent = new Intent();
					callbackIntent.setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					callbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
					callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS", status.name());
					callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(callbackIntent);
				}
			} else if ("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist is shared at this moment, set by LOAD or
				// setCurrentPlaylist.
				Playlist unexpandedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null) {
					final String id = unexpandedPlaylist.getId();
					// Each of the four ids must name a string-array resource; an absent extra
					// gives 0, which getStringArray rejects with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFilename = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// An empty filename keeps saveAfterExpanding false; a null one does not, and
					// savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(saveFilename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								saveAfterExpanding);
					}
					// A cancel seen here means no expander is built, and the CANCELLED_EXPANDING
					// status makes the checks below skip further reports.
					if (cancelled) {
						// PlaylistManager is closing.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					} else if (unexpandedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before building so a CANCEL during addTracks or
							// build can reach it.
							expander = new PlaylistExpander(
									unexpandedPlaylist.getId(),
									unexpandedPlaylist.getFolder()
							);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res
										.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies load mode, play order, repeat mode and activity class
								// from the unexpanded playlist, then adds tracks from the four
								// resource arrays.
								expandedPlaylist = expander
										.setLoadMode(unexpandedPlaylist.getLoadMode())
										.setPlayOrder(unexpandedPlaylist.getPlayOrder())
										.setRepeatMode(unexpandedPlaylist.getRepeatMode())
										.setActivityClass(unexpandedPlaylist.getActivityClass())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancel already reported above is not reported again.
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						// PlaylistManager is closing. Therefore return
						// immediately.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Report back
						if (expandedPlaylist != null) {
							Intent callbackIntent = new Intent();
							callbackIntent.setAction("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							callbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist, so a later SAVE writes the expanded
							// form.
							currentPlaylist = expandedPlaylist;
							callbackIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(callbackIntent);
						}
						// The save runs within this same request, after the EXPANDED broadcast, so
						// the status moves on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// With no shared playlist, EXPAND fails at once and the error carries neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.SAVE".equals(action)) {
				// Writes the shared playlist; with none set, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread as the intent arrives, before it is queued, so a CANCEL
			// reaches a running load or expand at once instead of waiting behind it.
			if ("com.weldenia.kitablhob2017.Audio97069.PlaylistManager.action.CANCEL".equals(action)) {
				// Send cancel to fileStore and Expander
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop service
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still handed to IntentService for queueing, and
		// onHandleIntent then does nothing more for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
