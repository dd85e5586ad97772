/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, while a cancel request is acted on earlier, in onStartCommand on the main thread. The
 * working playlist sits in a static field that load and expand replace and that expand and save
 * read, so an expand or save has something to work on only after an earlier load or expand
 * succeeded in the same process. Every step writes its status to a field and to private shared
 * preferences, so the static readStatus helpers can see progress from other components. Outcomes
 * go out as broadcasts, and error broadcasts carry the status name.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio97063_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.LOAD";

	public static final String EXTRA_FILENAME = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_MANAGER_PREFS = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager";
	
	public static final String ACTION_SAVE = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.SAVE";

	public static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String ACTION_EXPAND = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.EXPAND";

	public static final String EXTRA_PLAYLIST_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_CANCEL = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ERROR = "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS";

	/**
	 * These volatile fields are written by onStartCommand and onDestroy on the main thread and
	 * read by onHandleIntent on the worker thread; cancelled is only ever set to true, so once set
	 * it affects every later request handled by this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistFileStore store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is what getCurrentPlaylist returns;
	 * load and expand overwrite it only when they succeed.
	 */
	private static Playlist currentPlaylist;

	public Audio97063_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio97063_PlaylistManager");
	}


	/**
	 * Returns the status last committed by setStatus, or UNKNOWN when none was ever written; since
	 * it lives in preferences, a status such as LOADING stays there until the next setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}


	/**
	 * This and the two helpers below compare the persisted status, not the field, so callers need
	 * no reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio97063_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio97063_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio97063_PlaylistManager.readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread when the intent arrives, before IntentService
		// queues it, so a cancel reaches a load or expansion that onHandleIntent is still busy
		// with.
		if(intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if(this.store != null) {
					// Writing the state directly is what loadPlaylist and the LOAD branch later
					// read back through isCancelled.
					this.store.state = TaskState.CANCELLED;
				}
				if(this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent,flags,startId);
	}


	@Override
	public void onDestroy() {
		// A store that is saving is left running when the service is destroyed; only a load store
		// is marked cancelled.
		if(this.status != PlaylistStatus.SAVING) {
			if(this.store != null && (this.store.isPending() || this.store.isRunning())) {
				this.store.state = TaskState.CANCELLED;
			}
		}
		if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			return;
		}
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms. Zero or less
				// switches off the age check in loadPlaylist.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Any of the three cancel signals overrides the load result, so a playlist
					// loaded just before a cancel is dropped and currentPlaylist keeps its old
					// value.
					if (!this.cancelled && !(this.store != null && this.store.isCancelled()) && !(this.expander != null && this.expander.isCancelled())) {
						if (playlist != null) {
							//broadcast playlist loaded:
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							//broadcast that the playlist was not loaded:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING, also when the
							// store failed without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename never reaches the store; with a null name the error
					// broadcast has no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on whatever the last successful load or expansion left; with
				// nothing there it goes straight to ERROR_EXPANDING with neither filename nor id.
				Playlist basePlaylist = currentPlaylist;
				if(basePlaylist != null) {
					// Captured before currentPlaylist can be replaced, so error broadcasts name
					// the base playlist.
					String expandedPlaylistID = basePlaylist.getId();
					// Missing resource-id extras read as 0.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String savedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean savePlaylistAfterExpanding = false;
					// A null filename passes this test, so a save can still be requested;
					// savePlaylist then turns the null name into ERROR_SAVING after the EXPANDED
					// broadcast.
					if (!"".equals(savedPlaylistFilename)) {
						savePlaylistAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (!this.cancelled) {
						if(basePlaylist != null) {
							Resources resources = getResources();
							if(resources != null) {
								// The new expander is stored in the field before the build, so a
								// cancel arriving during the build reaches it through
								// onStartCommand.
								this.expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getFolder());
								if (this.expander != null) {
									String[] files = resources.getStringArray(filesResID);
									String[] titles = resources.getStringArray(titlesResID);
									String[] descriptions = resources.getStringArray(descriptionsResID);
									String[] trackTypes = resources.getStringArray(trackTypesResID);
									playlist = this.expander
											.setLoadMode(basePlaylist.getLoadMode())
											.setPlayOrder(basePlaylist.getPlayOrder())
											.setRepeatMode(basePlaylist.getRepeatMode())
											.setActivityClass(basePlaylist.getActivityClass())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
					}
					// A cancel already reported above is not reported again.
					if (this.status != PlaylistStatus.CANCELLED_EXPANDING && this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						//broadcast expanded playlist
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						if (savePlaylistAfterExpanding) {
							savePlaylist(playlist, savedPlaylistFilename);
						}
					} else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static playlist, so with nothing loaded or expanded yet this ends in
				// ERROR_SAVING.
				Playlist playlistToSave = currentPlaylist;
				String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filenameToSave);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
	}

	/**
	 * Returns a playlist only when the store loaded without cancel or failure and the file is
	 * young enough; other paths return null with the status giving the reason, except a cancel,
	 * which leaves LOADING for the caller to change into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		// Put in the field before load starts so onStartCommand can cancel this store while load
		// runs.
		this.store = new PlaylistFileStore();
		if(this.store != null) {
			try {
				long now = System.currentTimeMillis();
				this.store.load(this, filename);
				if (!this.store.isCancelled()) {
					if (!this.store.isFailed()) {
						// check timestamp; if stale skip loading
						long age = now - this.store.lastModified;
						// Example: maxAgeMillis 86,400,000 and lastModified 90,000,000 ms before
						// now gives age 90,000,000, above the limit, so STALE; a negative age,
						// from a timestamp later than now, is also STALE.
						if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
							// file is too old to be loaded
							setStatus(PlaylistStatus.STALE);
						} else {
							loadedPlaylist = this.store.readPlaylist(this);
							this.setStatus(PlaylistStatus.FRESH);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught ahead of its parent IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}



	/**
	 * SAVING is set first so onDestroy leaves the new store running; the new store replaces any
	 * load store in this.store. A null playlist, a null or empty filename, or an IOException all
	 * end in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean error = false;
		if(playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.store = new PlaylistFileStore(playlistToSave);
			if(this.store != null) {
				try {
					this.store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					//broadcast playlist saved:
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}
		if(error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Reads the status from the field, so callers set it first; filename and id extras are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns; the
	 * field is set first because broadcasts read it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// persist the status in the shared prefs so it can be read via readStatus(..)
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
}
