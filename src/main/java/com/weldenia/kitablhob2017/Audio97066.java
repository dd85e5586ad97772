package com.weldenia.kitablhob2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Audio97066 - used with the audio_list.xml layout and the AudioService service.
 * The audio list is generated from either the track resources or a saved
 * playlist in JSON format.
 */
public class Audio97066 extends SherlockListActivity implements android.view.View.OnClickListener {

	static boolean autoPlay = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private int displayRotation = -1;				// Set to device rotation
	private boolean retainingInstance;				// True when retaining instance across restart

	private Parcelable listState;					// List view instance state
	private View trackInfoView;						// Layout for Track Info dialog
	int trackInfoScrollY;							// Current scroll in Track Info dialog
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private MenuItem refreshMenuItem;				// Refresh action item in options menu
	private boolean progressShowing;				// Need to show progress indicator when ready
	private boolean needRefreshAction;				// Player can be refreshed so add refresh action item
	boolean showingTrackInfo;						// Flag for showing track info dialog
	/**
	 * Added to list positions to get playlist indices in list clicks and the context menu; 0 means
	 * rows map one to one onto playlist items.
	 */
	private int playlistOffset;						// Offset for playlist index
	Playlist playlist;								// Current playlist
	private CacheSyncTask2 loadTask;
	AudioCache audioCache;
	SeekBar seekBar;
	private boolean playlistExpandable;
	
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;

	boolean initialLoad;

	/** Theme ID at creation time */
	int themeId = -1;
	
	/** Audio service to bind to */
	AudioService audioService;
	/**
	 * Registered in onStart and unregistered in onStop; null means not registered, which keeps
	 * onStart from registering it twice.
	 */
	private Audio97066$AudioServiceReceiver audioServiceReceiver;
	private PlayerType streamType = PlayerType.STREAM;

	/** Audio cache service to bind to */
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio97066$SetRingtoneReceiver ringtoneReceiver;
	private Audio97066$PlaylistManagerReceiver playlistManagerReceiver;

	/** Toast pop-up message */
	private Toast toast = null;
	
	/** True when connected to audio service. */
	boolean serviceConnected = false;
	/**
	 * Set before bindService so onStart and playTrack don't request a second binding while one is
	 * pending; cleared in onStop after unbinding.
	 */
	private boolean bindRequested = false;

	/** True when allowing setting as ringtone. */
	private boolean ringtoneEnabled = true;
	
	/** True when allowing setting as notification sound. */
	private boolean notificationEnabled = true;

	/** True when allowing setting as alarm sound. */
	private boolean alarmEnabled = true;

	/** True when allowing sharing. */
	private boolean shareEnabled = true;

	/** True when showing the share action in the options menu. */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	
	/** For posting track info results on the UI thread */
	private final Handler uiHandler = new Handler();
	

	/** For looking up track info */
	BackgroundTask infoTask;
	/**
	 * isNewHtml compares item URLs against this value, so a stream matching it is not looked up
	 * again. Kept across restarts in the saved state.
	 */
	volatile String lastErrorHtml;
	/**
	 * Item whose track info is being looked up; set before showDialog(3) and cleared once the
	 * result is scheduled. It is saved in the instance state so a restart repeats the lookup.
	 */
	AudioItem pendingItem;

	/** Listener interface for connecting to the audio service. */
	private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio97066CacheConnection(this);

	/** Blinks the current time display while playback is paused */
	TimeBlinker timeBlinker = new TimeBlinker(new Audio97066BlinkTask(this));

	/** Progress bar updater */
	Runnable progressUpdater = new Audio97066ProgressUpdater(this);

	/**
	 * Helper method for generating a string for the MP3 tags, if any.  The
	 * artist, album, and year (if any) are tacked onto the end of the title
	 * if available.
	 * @param item Audio item to describe.
	 * @return Formatted string with title, artist, album and year or just the URL as available.
	 */
	private String describeItem(AudioItem item) {
		// Example: title "Song", artist "Ann", year "1999" and no album give "Song (Ann, 1999)". A
		// tagged item gets a space and its URL added. Without a title only the URL is used, and
		// with neither an empty string goes into listening_to.
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				description = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				// Add artist name, album and year if any
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesis is added only when at least one tag is present, so a bare title
				// stays "Song".
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				
				// Add URL
				if (item.isUriShareable()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/** Set the given track at the given index in the playlist as the system ringtone,
	 * notification sound or alarm sound.  Stream items cannot be used.  Needs 
	 * external storage to write the ringtone to.
	 * 
	 * @param index Index in playlist of item to set.
	 * @param ringtoneType System ringtone type (RingtoneManager.TYPE_RINGTONE, 
	 *                     RingtoneManager.TYPE_NOTIFICATION, 
	 *                     or RingtoneManager.TYPE_ALARM)
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// Checks run in this order: storage, playlist, item, stream, phone radio. The first
		// failure shows its toast and nothing is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				
				// Get the item
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					
					if (item.getSourceType().isLiveStream()) {
						// Cannot set a stream as the ringtone; notify the user.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// No phone radio, so don't try to set ringtone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Set the ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Tell playlist manager in the background to load the playlist and notify
	 * this activity using the playlist manager broadcasts.
	 * @param maxAge Maximum age in milliseconds of a saved playlist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.weldenia.kitablhob2017.Audio97066.PlaylistManager.action.LOAD", 
				null,
				this, 
				Audio97066_PlaylistManager.class);
		// Same file name that savePlaylist and expandPlaylist write, so a load reads what they
		// saved.
		intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97066_playlist.json");
		// onCreate passes 0 when restoring a dialog or a lookup and 86400000 (24 h) otherwise;
		// onRestart always passes 24 h.
		intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/** Synchronously updates the list, creating the adapter or updating the existing one. */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into it, so the
			// adapter instance stays the same.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97066));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	    	if (preferences != null) {
	    		// Restores the scroll position written by savePlaybackPosition; with nothing saved
	    		// the list starts at the top (index 0, offset 0).
	    		int listIndex = preferences.getInt("listIndex", 0);
	    		int listTop = preferences.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
	    	}
			// initialLoad is true only on a fresh start and is cleared here, so this check runs
			// once. It also needs the service connected and a playlist loaded.
			if (initialLoad && playlist != null && audioService != null) {
				// Make sure UI update happens for already playing track
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 is started when the service is active, or when it is stopped on another
				// playlist. A stopped service on this playlist is left alone.
				if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayWhenIdle() && !isSame)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/** Fill in the track info fields from the given item and its stream metadata, if any. */
	void setTrackInfo(AudioItem item, LoadedTrack track) {
		// item must not be null. LoadedTrack.empty() is compared by reference and stands for no
		// metadata.
		if (track != null && track != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				// The stream's song title goes under the item title after a blank line.
				trackInfoTitle = item.getTitle() + newline + newline + track.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any nonzero stream status counts as online.
			String streamStatus = (track.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline));
			trackInfoShoutcast = streamStatus + newline
					+ getString(R.string.metadata_current_listeners,
							track.getCurrentListeners(), track.getUniqueListeners()) + newline
					+ getString(R.string.metadata_peak_listeners, track.getPeakListeners()) + newline
					+ getString(R.string.metadata_max_listeners, track.getMaxListeners()) + newline
					+ getString(R.string.metadata_bitrate, track.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections for
		// every item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Schedule a track info dialog after the track info has been looked up. */
	void scheduleTrackInfo(final AudioItem pendingItem, final LoadedTrack track) {
		infoTask = null;
		// The parameter shadows the field, so this.pendingItem is the field. Clearing it means a
		// later save no longer records a lookup in progress.
		this.pendingItem = null;
		if (uiHandler != null) {
			// Posted rather than run directly, so the dialog work happens on the UI thread
			// whichever thread calls this.
			uiHandler.post(new TrackLoadedRunnable(this, pendingItem, track));
        }
	}

	/** Check if the given URL has a cached copy in the audio cache service. */
	boolean isCached(String url) {
		// False whenever the cache service is not bound, even if a cached file exists.
		return (cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getPath(url)).exists());
	}

	/** Check if the given HTML is different than the error from the last bad parse, if any. */ 
	boolean isNewHtml(String html) {
		// A null value counts as not new, so a stream without a URL gets track info with empty
		// metadata.
		return (html != null && !html.equals(lastErrorHtml));
	}

	/** Helper for setting visibility of play and pause buttons in the playback controls. */
	void updatePlayButtons(boolean playing) {
		// Figure out if actively playing the current playlist
		boolean isPlaying = playing && isPlayingCurrentPlaylist();

		// Show or hide play button as appropriate
		if (playButton == null) {
			// Looked up once and cached; onStop does not clear the button fields.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Show or hide pause button as appropriate
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// order must not be null, because switching on a null enum throws
			// NullPointerException.
			switch (order) {
	        case SEQUENTIAL:
	        	shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        	break;
	        case SHUFFLE:
	        	shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	        	break;
	        default:
	        	shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        	break;
			}
		}
	}

	/** Update the shuffle setting, with an optional toast message. */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Each switch to SHUFFLE reshuffles the local playlist.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);

			// Shuffle service playlist only if different from current playlist
			boolean alreadyShuffled = (playlist != null) ? servicePlaylist.hasSameTrackOrder(playlist) : false;
			if (mode == PlayOrder.SHUFFLE && !alreadyShuffled) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		
		// Save shuffle setting in preferences
		SharedPreferences preferences = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a following getShuffleMode already sees the new
				// value.
				editor.commit();
			}
		}
		
		// Show the toast message if provided
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/** Update repeat indicator in playback controls. */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
	        case OFF:
	        	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        	break;
	        case ONE_TRACK:
	        	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	        	break;
	        case ALL_TRACKS:
	        	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	        	break;
	        default:
	        	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        	break;
			}
		}
	}

	/** Update the repeat mode setting, with an optional toast message. */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The service and the playlist are updated separately; either may be null and is then
		// skipped.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// Save repeat setting in preferences
		SharedPreferences preferences = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the constant name and read back by getRepeatMode through
				// RepeatMode.valueOf.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show the toast message if provided
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Find out if the current playlist in the audio service is the same as
	 * the current playlist in the activity.
	 */
	final boolean isPlayingCurrentPlaylist() {
		// False while the service is unbound or no playlist is loaded. Broadcast handling and the
		// prev and next buttons depend on this.
		return (audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Send an intent to the audio service to play the given track in the current playlist.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The current index is set before the playlist goes to the service, so the service
			// sees the chosen track.
			playlist.setCurrentIndex(index);
		}
		// index serves both as playlist index and as adapter position. The adapter must exist and
		// list the playlist in the same order; with no adapter this throws.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// Start or change the current track in the audio service
			audioService.setPlaylist(playlist);
			
			// Start playing the new playlist
			audioService.syncPlaylist();
			// Auto play is turned off; playback starts from the play intent carrying TRACK_INDEX
			// instead.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", index);
			startService(intent);

			// Look up the track title view again
			trackTitleView = null;

			if (!serviceConnected) {
				// Connect to the audio service
				bindRequested = true;
				// Binds with the play intent; bindRequested stops onStart from binding a second
				// time.
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				// Update the progress bar
				updateSeekBar();				
			}
		}
	}

	/** Show a short toast, reusing one Toast object.  Only do this from UI thread. */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/** Convert a ringtone type to a human-readable name. */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			// Callers pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/** Set total time for displaying in playback controls. */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/** Set current time for displaying in playback controls; only for use in UI thread */
	final void setCurrentTime(String time) {
		// Set the time text
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Send an intent to the playlist manager service to expand the playlist.
	 * Any observers listening to the playlist manager broadcasts will get a
	 * notification when the playlist is available.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.weldenia.kitablhob2017.Audio97066.PlaylistManager.action.EXPAND", 
				null,
				getApplicationContext(), 
				Audio97066_PlaylistManager.class);
		// Built with the same ID as in onCreate but without track arrays. The array resource IDs
		// go to the manager in the intent instead.
		Playlist inPlaylist = new PlaylistExpander(this)
			.setId("Audio97066/playlist_535102_499528_97066")
			.setLoadMode(LoadMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClass(getClass().getName())
			.build();

		if (inPlaylist != null) {
			// Make the playlist to expand the current playlist
			Audio97066_PlaylistManager.setCurrentPlaylist(inPlaylist);
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97066_track_files);
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97066_track_titles);
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97066_track_descriptions);
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97066_track_types);
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97066_playlist.json");
			// Saved after expanding, so loadPlaylist can later use the saved file instead of
			// expanding again.
			intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Without a new playlist the list is redrawn from the current one, which may be null.
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is kept even when the view is missing. It is saved in the instance state and
		// compared with the no_track text by the audio service receiver.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/** 
	 * Get the repeat mode from the stored preferences.  Without preferences,
	 * return the repeat mode of the current playlist (if any), of the audio
	 * service (if any), or RepeatMode.OFF as a last resort.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// valueOf never returns null, so the fallbacks below run only when no preferences
			// object is returned. A stored name that is not a RepeatMode throws
			// IllegalArgumentException.
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();				
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Get the shuffle mode from the stored preferences.  Without preferences,
	 * return the play order of the current playlist (if any), of the audio
	 * service (if any), or PlayOrder.SEQUENTIAL as a last resort.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences preferences = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// As in getRepeatMode, the fallbacks run only without preferences, and an unknown
			// stored name throws.
			shuffleMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();				
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Store the first visible list position and the playlist state in the preferences.
	 */
	private void savePlaybackPosition() {
    	int listIndex = getListView().getFirstVisiblePosition();
    	View childView = getListView().getChildAt(0);
    	// listTop is the pixel offset of the first visible row. For row 5 scrolled 20 px up this
    	// stores index 5 and top -20, which setSelectionFromTop restores exactly.
    	int listTop = (childView == null ? 0 : childView.getTop()); 

    	// getPreferences belongs to this activity alone and is separate from the AudioActivity
    	// file that holds the modes.
    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    	if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", listTop);
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlayerState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
        		editor.commit();
        	}
    	}
	}
	
	/** Return true if the system has a phone radio. */
	private boolean hasPhoneRadio() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device is treated as having a radio, so the ringtone
		// option stays on offer.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Return an intent to start a share activity for what is currently playing.
	 * @return An intent to start after user clicks a share button or menu item.
	 */
	private Intent createShareIntent() {
		String messageText = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a track name.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				messageText = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShareable()) {
				if (messageText.length() > 0) {
					messageText += " ";
				}
				messageText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			messageText = describeItem(playlist.getCurrentItem());
		}
		// Last fallback: the theme name.
		if (messageText.length() == 0) {
			messageText = getString(R.string.listening_to, 
					ThemeHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, messageText);
		return intent;
	}

	/** Helper method for animating the refresh menu item. */
	private void showRefreshProgress() {
		// Before the options menu exists, progressShowing records the request and
		// onCreateOptionsMenu starts the animation later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/** Helper method for hiding an animated refresh menu item. */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a request that was still waiting for the menu.
		progressShowing = false;
	}

	/** 
	 * Update the seek bar, the times, the track title and the play and pause
	 * buttons from the audio service.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// Only display if there is a valid track
					seekBar.setMax(audioService.getDuration());
					
					// Set track title if not already set
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					// -1 means the service has no position yet; the bar and the time reset to
					// zero.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// Keep updating the progress while playing
					if (audioService.isPlaying()) {
						// Schedules the next refresh 1000 ms later, only while the service reports
						// playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				// Disabled while the service is unbound or plays another playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the current playlist in the background.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.weldenia.kitablhob2017.Audio97066.PlaylistManager.action.SAVE", 
				null,
				this, 
				Audio97066_PlaylistManager.class);
		intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97066_playlist.json");
		// As in expandPlaylist, the playlist goes through the manager's static before the service
		// starts.
		Audio97066_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
    	ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	/** @see android.view.View.OnClickListener#onClick(android.view.View) */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					// Start playing the new playlist
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays from the playlist's current index, or from index 0 without a playlist.
					intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, the service moves the track itself.
				// Otherwise only the local current index moves and the list is redrawn; nothing
				// starts playing.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between two modes. Repeat below cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF.
				PlayOrder mode = getShuffleMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) 
			{
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF: 
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK: 
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS: 
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		// The item ID is the list position set in onCreateContextMenu; adding the offset turns it
		// into a playlist index.
		if (item.getItemId() != -1) {

			// Handle the user's track selection
			int groupId = item.getGroupId();

			// Get the index within the internal playlist of the selected item
			int newIndex = playlistOffset + item.getItemId();
			// 6 is the track info item.
			switch (groupId) {
			case RINGTONE:		// Set as ringtone
				// The enabled flags are checked here as well as when the menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(newIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_SOUND:		// Set as notification sound
				if (notificationEnabled) {
					setAsRingtone(newIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_SOUND:		// Set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(newIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case SHARE:		// Share track
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem sharedItem = playlist.getItem(newIndex);
						if (sharedItem != null) {
							String messageText = describeItem(sharedItem);
							if (messageText.length() == 0) {
								messageText = getString(R.string.listening_to, 
										ThemeHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, messageText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // Track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(newIndex);
					if (selectedItem != null) {
						selectedItem.getSourceType().isLiveStream();

						// Open a progress dialog while gathering information about this track
						pendingItem = selectedItem;
						// Dialog 3 is the progress dialog. onPrepareDialog starts the lookup for
						// pendingItem, so pendingItem must be set first.
						showDialog(3);
					}
				}
				break;

				// Playback controls
			case 14:	// Play
				playTrack(newIndex);
				break;
			case 15:	// Play
				playTrack(newIndex);
				break;
			case 16:	// Pause
				if (audioService != null) {
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:	// Stop
				if (audioService != null) {
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:	// Restart the track from the beginning
			{
				if (audioService != null) {
					boolean changed = false;
					if (playlist != null) {
						// When the service is on this track, it also seeks to 0. Either way the
						// cached progress for the URL is reset to 0.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(newIndex), 0);
							}
							changed = true;
						} else {
							// Change progress of track even if service is using same playlist
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(newIndex), 0);
								changed = true;
							}
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			case 11:	// Download, play when cached
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(newIndex);
					// Only downloadable non-stream items are downloaded. A bound cache service is
					// called directly; otherwise the service is started with an intent.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSourceType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", selectedItem.getUri());

							// Tell the service to play the track when done
							intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:	// Download, no play when cached
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(newIndex);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSourceType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", selectedItem.getUri());

							// Tell the service not to play the track when done
							intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:	// Cancel download
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(newIndex);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 19:	// Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(newIndex);
					if (selectedItem != null) {

						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return straight away, so processed is set only for the handled
				// cases.
				return super.onContextItemSelected(item);
			}
			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		// Inflate the view stub for the music player
		ViewStub stubView = (ViewStub) findViewById(R.id.music_controls);
		if (stubView != null) {
			stubView.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the ID from its own layout.
			stubView.setInflatedId(View.NO_ID);
			View controlsView = stubView.inflate();
			if (controlsView == null) {
				stubView.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A bad color string throws IllegalArgumentException, and the title then keeps
					// its layout color.
					try {
						int textColor = ColorUtils.parseColor("#bebebe");
						trackTitleView.setTextColor(textColor);
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		// Add event listeners to the playback buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		// Select the correct theme
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		// Register the list view context menu
		ListView listView = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadInto(
					backgroundImage, 
					getResources(), 
					R.drawable.audio97066_background_image);
		}

		// Restore the current dialog and state of it
		boolean loadingTrackInfo = false;
		// This is the state written by onSaveInstanceState. A saved pending item means a track
		// info lookup was still running.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastErrorHtml = bundle.getString(LAST_BAD_7_HTML_KEY);
			pendingItem = bundle.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingItem != null) {
				loadingTrackInfo = true;
			}
			trackInfoTitle = bundle.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = bundle.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = bundle.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLL_KEY, 0);
			statusText = bundle.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressShowing = bundle.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = bundle.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		// Only a fresh start, with no saved state, lets refreshList pick up a track the service is
		// already playing.
		initialLoad = (bundle == null);
		// When the manager is already loading or expanding, no second request is sent.
		if (!Audio97066_PlaylistManager.isLoadingOrExpanding(this)) {
			// Not already loading or expanding playlist
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio97066_track_types, R.array.Audio97066_track_files);
			// A playlist with nothing to expand is built straight from the track arrays and shown
			// at once. Otherwise the list has no adapter until the playlist manager receiver gets
			// a playlist.
			if (!playlistExpandable) {
				playlist = (new PlaylistExpander(this)
					.setId("Audio97066/playlist_535102_499528_97066")
					.addTracks(this,
							R.array.Audio97066_track_files,
							R.array.Audio97066_track_titles,
							R.array.Audio97066_track_descriptions,
							R.array.Audio97066_track_types)
					.setLoadMode(LoadMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClass(getClass().getName())
					.build());
				refreshList(listView);
			} else {
				needRefreshAction = true;
				
				// Playlist expandable; load saved copy up to a day old unless restoring a dialog
				long maxAge = (showingTrackInfo || loadingTrackInfo ? 0 : 86400000L);
				loadPlaylist(maxAge);
			}
		} else {
			
			// Make sure menu indicates if loading or expanding already started
			if (bundle == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio97066_track_types, R.array.Audio97066_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio97066_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();				
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityLifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityInitializer.initialize(this);

    	// Save the display's initial orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each menu item takes the list position as its ID; onContextItemSelected adds the offset
		// again.
		int selectedIndex = (info.position + playlistOffset);
		// For an index outside the playlist this method adds no items.
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			
			// Offer these services when item with selected index can be found
			AudioItem item = playlist.getItem(selectedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Set as ringtone
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Share
			if (shareEnabled) {
				menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/** Create the about, track info and progress dialogs. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:		// About
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:		// Track info
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Audio97066DialogClickListener(this))
				.setOnCancelListener(new Audio97066DialogCancelListener(this))
				.create();
				break;
			}
		case 3:		// Getting track info
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio97066TaskCancelListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    	if (shareMenuEnabled) {
        	MenuItem shareMenuItem = menu.findItem(R.id.share);
        	if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                
                // Connect ShareActionProvider with a history file and the share intent
                if (shareActionProvider != null) {
	                final String HISTORY_FILE_NAME = "share_history.xml";
	                shareActionProvider.setShareHistoryFileName(HISTORY_FILE_NAME);
	                shareActionProvider.setShareIntent(createShareIntent());
                }
        	}
    	} else {
            // No sharing menu
        	menu.removeItem(R.id.share);
    	}
    	// The default menu is inflated after the audio menu, so its items follow.
    	menuInflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
	    	// Save reference to refresh menu item for animating
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	// Starts an animation that was requested before the menu existed.
	    	if (progressShowing) {
	    		showRefreshProgress();
	    	}
    	} else {
    		// Cleared so that showing and hiding the progress never touch the removed refresh
    		// item.
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
    	ActivityLifecycleHooks.onDestroy(this);
		super.onDestroy();

		// Cancels a running lookup so its result does not arrive after destruction.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Drops the background drawables so the view no longer holds them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the selected audio item.
	 * @param listView Unused.
	 * @param view Unused.
	 * @param index Selected item, indexed in same order as the list items.
	 * @param id Unused.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int index, long id) {
		int playIndex = index + playlistOffset;
		// A negative index after adding the offset is ignored.
		if (playIndex >= 0) {
			playTrack(playIndex);
		}
		super.onListItemClick(listView, view, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
    	switch (item.getItemId()) {

    	    case R.id.stop:
    	    	if (audioService != null) {
    	    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    	    	}
    	        break;


    	    case R.id.refresh:
    	    	// The scroll position is stored first so that refreshList restores it after
    	    	// expanding.
    	    	savePlaybackPosition();
    	    	expandPlaylist();
    	    	break;

    	    case R.id.share:
    	    	startActivity(createShareIntent());
    	    	break;

    	    case R.id.shuffle_mode_on:
    	    	setShuffleMode(PlayOrder.SHUFFLE, null);
    	    	// processed stays false, so the item is still passed to ThemeHelper and super after
    	    	// the mode is set.
    	    	processed = false;
    	        break;

    	    case R.id.shuffle_mode_off:
    	    	setShuffleMode(PlayOrder.SEQUENTIAL, null);
    	    	processed = false;
   	            break;

    	    case R.id.repeat_mode_off:
    	    	if (playlist != null) {
    	    		setRepeatMode(RepeatMode.OFF, null);
    	    	} else {
    	    		// Without a playlist the repeat item is passed on untouched.
    	    		processed = false;
    	    	}
				break;

    	    case R.id.repeat_mode_single:
    	    	if (playlist != null) {
    	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
    	    	} else {
    	    		processed = false;
    	    	}
   	            break;

    	    case R.id.repeat_mode_all:
    	    	if (playlist != null) {
    	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    	    	} else {
    	    		processed = false;
    	    	}
				break;

    	    case R.id.goto_current_track:
    	    	if (playlist != null) {
    	    		AudioService serviceToUse = audioService;
    	    	}
    	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
   	            break;

    	    default:
    	    	processed = false;
    	    	break;
    	}
		// Unhandled items go to the theme menu handler, then to super.
		return (processed || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
    	ActivityLifecycleHooks.onPause(this);
		super.onPause();

		// Stores the scroll position on every pause so refreshList can restore it.
		savePlaybackPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set. Each section with empty text
			// has its heading, line and text hidden.
			if (showingTrackInfo) {

				// Fill in the track info fields
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Set headings, title, and labels
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							// Scroll to previous position after dialog is created
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after layout, when trackInfoScrollY
								// can be reached.
								scrollView.post(new Audio97066ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem selectedItem = pendingItem;
			
			// Look up the track info: tags for files and assets, stream metadata for streams
			if (selectedItem != null) {
				if (!selectedItem.getSourceType().isLiveStream()) {
					// Local items are read from the assets with the playlist folder prefixed:
					// folder "audio" and URL "a.mp3" open "audio/a.mp3".
					if (selectedItem.isAsset()) {
						pendingItem = selectedItem;

						Audio97066TrackInfoCallback callback = new Audio97066TrackInfoCallback(this, selectedItem);
						infoTask = new MetadataLoadTask(callback);						
						try {
							String url = selectedItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							((MetadataLoadTask) infoTask).execute(new AssetFileDescriptor[] {getAssets().openFd(url)});
						} catch (IOException ioe) {
							// openFd fails for a missing or compressed asset. The pending state is
							// then cleared and an update for the item is posted.
							ioe.printStackTrace();
							pendingItem = null;
							infoTask = null;
							if (uiHandler != null) {
								uiHandler.post(new Audio97066TrackInfoUpdater(this, selectedItem));
							}
						}
					} else {
						// Other non-stream items are looked up by URL with FileMetadataTask.
						pendingItem = selectedItem;

						Audio97066TrackInfoCallback callback = new Audio97066TrackInfoCallback(this, selectedItem);
						infoTask = new FileMetadataTask(callback);
						((FileMetadataTask) infoTask).execute(selectedItem.getUri());
					}
				} else {

					// Don't look the stream up again if it is the same as the last bad one
					if (isNewHtml(selectedItem.getUri())) {
						pendingItem = selectedItem;

						Audio97066TrackListener listener = new Audio97066TrackListener(this, selectedItem);
						infoTask = new StreamStatusTask(listener);						
						((StreamStatusTask) infoTask).execute(selectedItem.getUri());
					} else {
						scheduleTrackInfo(selectedItem, LoadedTrack.empty());
					}
				}
			} else if (uiHandler != null) {
				// Without a pending item only an error toast is posted.
				uiHandler.post(new Audio97066TrackErrorToast(this));
			}
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu shuffleModeMenu = item.getSubMenu();
    		if (shuffleModeMenu != null) {
    			// Each time the menu opens, the submenu items matching the stored modes are
    			// checked.
    			item = shuffleModeMenu.findItem(
    					getShuffleMode() == PlayOrder.SEQUENTIAL ? 
		    					R.id.shuffle_mode_off : 
		    					R.id.shuffle_mode_on);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}
		item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu repeatModeMenu = item.getSubMenu();
    		if (repeatModeMenu != null) {
    			int repeatModeId;
    			RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                	repeatModeId = R.id.repeat_mode_off;
                	break; 
                case ONE_TRACK:
                	repeatModeId = R.id.repeat_mode_single; 
                	break;
                case ALL_TRACKS:
                	repeatModeId = R.id.repeat_mode_all; 
                	break;
                default:
                	repeatModeId = R.id.repeat_mode_off;
                	break;
                }
    			item = repeatModeMenu.findItem(repeatModeId);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
    	// Only for expandable playlists: status EXPANDED expands again, SAVED reloads a saved copy
    	// up to 24 hours old, and any other status does nothing.
    	if (playlistExpandable) {
    		
    		ActivityLifecycleHooks.onRestart();
			PlaylistStatus status = Audio97066_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
			    loadPlaylist(86400000L);
			}
    	}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, then cleared so it is applied only once.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

    	ActivityLifecycleHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save current list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		// Only a running lookup is saved. Its presence makes onCreate pass a max age of 0 when
		// loading.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		outState.putString(LAST_BAD_7_HTML_KEY, lastErrorHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is read from the view only while the dialog is shown.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, progressShowing);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
    	ActivityLifecycleHooks.onStart(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		// Get the user's stream type preference
		streamType = PodcastPreferences.getPlayerType(this);

	    // Binds only once; bindRequested is set before the call, so a bind already started by
	    // playTrack is not repeated.
	    if (!serviceConnected && !bindRequested) {
	    	// Start and connect to the audio service
			bindRequested = true;
	    	Intent intent = new Intent("com.weldenia.kitablhob2017.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    // Create and register broadcast receivers
	    if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio97066$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
	    }
	    if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio97066$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, filter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.kitablhob2017.Audio97066.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio97066$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
	    }

	    // Make sure the progress bar is showing the right value
	    updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Save the playlist unless the playlist manager is already saving or expanding it
			if (!Audio97066_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds when connected or still binding, and resets bindRequested so that onStart binds
		// again.
		if (serviceConnected || bindRequested) {
	    	unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are cleared so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		// Stops the refresh spinner and cancels any request still waiting to start it.
		hideRefreshProgress();
		ActivityLifecycleHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Context menu group IDs, added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	final static int RINGTONE = 1;
	final static int NOTIFICATION_SOUND = 2;
	final static int ALARM_SOUND = 3;
	final static int SHARE = 4;

	/**
	 * Keys for the saved instance state; onCreate and onSaveInstanceState must use the same names.
	 */
	private final static String LIST_STATE_KEY = "listState";
	private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private final static String LAST_BAD_7_HTML_KEY = "LastBad7Html";
	private final static String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
	private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private final static String STATUS_TEXT_KEY = "StatusText";
	private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
}
