/*
 * Shows one fixed audio playlist as a list and drives playback through a bound AudioService.
 * onStart binds the service and registers receivers for audio, ringtone and playlist-manager
 * broadcasts, and onStop saves, unbinds and unregisters them, so screen updates only happen in
 * between. The playlist is either built at once from resource arrays or, when expandable, loaded
 * and expanded by the Audio97057_PlaylistManager service, which replies through the playlist
 * receiver. Shuffle and repeat modes are kept in one preferences file and pushed to both the local
 * and the service playlist. Context menu actions set sounds, share, cache and fetch track info.
 */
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

public class Audio97057 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlay = true;
	private Audio97057$SetRingtoneReceiver setRingtoneReceiver;
	private Audio97057$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means the theme is not yet resolved; onCreate reads it from ThemeHelper only while it is
	 * still -1.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * Null while no service is attached and cleared in onDestroy. Each method here checks it,
	 * directly or through isPlaylistActive, before calling it.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Marks a bindService call that onStop has not yet undone. Together with serviceBound it keeps
	 * onStart and playTrack from binding twice.
	 */
	private boolean bindRequested = false;
	private CacheSyncTask loadTask;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;	
	private boolean shareEnabled = true;
	private boolean shareVisible = true;
	private Audio97057$AudioServiceReceiver audioServiceReceiver;	
	boolean blinkVisible = false;
	private final Handler handler = new Handler();
	private int rotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
	 * once and then dropped.
	 */
	private Parcelable listState;
	boolean cacheBound;
	AudioCache audioCache;
	/**
	 * The track whose info is being fetched for dialog 3. It is saved across recreation so the
	 * progress dialog can resume, and showTrackInfo clears it once the result is ready.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info task. onDestroy cancels it, and it is cleared when its result is shown.
	 */
	BackgroundTask pendingTask;
	/**
	 * The last live-stream uri whose status was handled. isNewHtml compares against it, and it is
	 * saved and restored with the instance state.
	 */
	volatile String lastHtml;
	private View trackInfoView;
	private MenuItem refreshItem;
	/**
	 * Whether the track arrays describe an expandable playlist. It decides between manager loading
	 * and building in place, and whether onStop and onRestart involve the manager.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Records a spinner request made before the options menu's refresh item exists.
	 * onCreateOptionsMenu honours it.
	 */
	private boolean showRefreshProgress;
	/**
	 * Whether the refresh item stays in the options menu.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * True only on a fresh start with no saved state. updateList uses it once to decide on
	 * auto-play and then clears it.
	 */
	boolean firstLoad;
	private boolean retainingInstance;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;	
	/**
	 * Added to list positions to turn them into playlist indexes. Nothing here changes it from 0.
	 */
	private int listOffset;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and lets the receivers
	 * test for the no_track placeholder.
	 */
	String statusText;
	Playlist playlist;
	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable2(this));
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	SeekBar seekBar;
	/**
	 * Posted on the seek bar 1000 ms later by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) { 
		if (view != null) { 
			int id = view.getId();

			// Play hands this activity's playlist to the service first, so the service plays this
			// list from its current index, or from 0 when there is no playlist.
			if (id == R.id.play) { 
				if (audioService != null) { 
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				return;
			}

			if (id == R.id.pause) { 
				if (audioService != null) { 
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}

			if (id == R.id.stop) {
				if (audioService != null) { 
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return;
			}

			// When this list is the service's, the service changes track. Otherwise only the local
			// selection moves and the rows are redrawn, with no playback.
			if (id == R.id.prev) {
				if (isPlaylistActive()) { 
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}

			if (id == R.id.next) {
				if (isPlaylistActive()) { 
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}

			// Toggles the order: SEQUENTIAL turns shuffle on, and any other order turns it off.
			if (id == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				return;
			}
			
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
			if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
	boolean result;
	int itemId = item.getItemId();
	// An id of -1 carries no list position and goes straight to the superclass.
	if (itemId != -1) {
	    // Item ids are list positions (see onCreateContextMenu), so listOffset turns them into
	    // playlist indexes. For example, position 3 with offset 0 is index 3.
	    itemId = listOffset + itemId;
	    switch (item.getGroupId()) {
	    // Groups 1 to 3 are the ringtone, notification and alarm entries added by
	    // onCreateContextMenu. Each is checked against its enabled flag again before setAsSound
	    // runs.
	    case 1:
		if (ringtoneEnabled)
		    setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
		break;
	    
	    case 2:
		if (notificationEnabled)
		    setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
		break;
	    
	    case 3:
		if (alarmEnabled)
		    setAsSound(itemId, RingtoneManager.TYPE_ALARM);
		break;
	    
	    // Share sends the track's now-playing text as plain text through ACTION_SEND. Toasts cover
	    // a missing playlist or item, and no activity is started then.
	    case 4:
		if (!shareEnabled) break;
		    Intent intent = null;
		    if (playlist != null) {
			AudioItem audioItem = playlist.getItem(itemId);
			if (audioItem != null) {
			    String nowPlaying = buildNowPlayingText(audioItem);
			    if (nowPlaying.length() == 0)
				nowPlaying = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
			    intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			} else
			    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    } else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    if (intent != null)
			startActivity(intent);
		break;
	    
	    // Track info remembers the item and opens progress dialog 3. onPrepareDialog then starts
	    // the actual load.
	    case 6:
		if (playlist == null) break;
		AudioItem audioItem = playlist.getItem(itemId);
		if (audioItem != null) {
		    audioItem.getSourceType().isLiveStream();
		    pendingTrackItem = audioItem;
		    showDialog(3);
		}
		break;
	    
	    // Groups 11 and 12 both download a cacheable, non-live item. The third download argument
	    // and the AUTOPLAY extra are true for 11 and false for 12. Without a cache service the
	    // same request is sent as a DOWNLOAD service intent.
	    case 11:
		if (playlist == null) break;
		audioItem = playlist.getItem(itemId);
		if (audioItem == null || !audioItem.isCacheable() || audioItem.getSourceType().isLiveStream()) break;
		if (audioCacheService != null)
		    audioCacheService.download(audioItem.getUri(), false, true);
		else {
		    intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
		    intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", true);
		    startService(intent);
		}
		break;
	    
	    case 12:
		if (playlist == null) break;
		audioItem = playlist.getItem(itemId);
		if (audioItem == null || !audioItem.isCacheable() || audioItem.getSourceType().isLiveStream()) break;
		if (audioCacheService != null)
		    audioCacheService.download(audioItem.getUri(), false, false);
		else {
		    intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
		    intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
		    startService(intent);
		}
		break;
	    
	    // Cancelling needs a cache service, and there is no intent fallback.
	    case 13:
		if (playlist != null && audioCacheService != null) {
		    audioItem = playlist.getItem(itemId);
		    if (audioItem != null)
			audioCacheService.cancelDownload(audioItem.getUri());
		}
		break;
	    
	    // Groups 14 and 15 both play the chosen index.
	    case 14:
		playTrack(itemId);
		break;
	    
	    case 15:
		playTrack(itemId);
		break;
	    
	    // Groups 16 to 18 act only when this list is the service's and the chosen row is its
	    // current track. Auto-play is switched off before the service is told to pause or stop.
	    case 16:
		if (audioService == null) break;
		if (playlist == null) break;
		boolean forService = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
		if (!forService) break;
		audioService.syncPlaylist();
		audioService.setAutoPlay(false);
		intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		startService(intent);
		break;
	    
	    case 17:
		if (audioService == null) break;
		if (playlist == null) break;
		forService = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
		if (!forService) break;
		audioService.syncPlaylist();
		audioService.setAutoPlay(false);
		intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		startService(intent);
		break;
	    
	    // Rewind seeks the service to 0 when the row is the current track. The cache's stored
	    // progress for that uri is reset to 0 whenever a cache service exists, and rows are
	    // redrawn only if one of these happened.
	    case 18:
		if (audioService == null) break;
		if (playlist == null) break;
		forService = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
		boolean reloadList = false;
		if (forService) {
		    audioService.syncPlaylist();
		    audioService.setAutoPlay(false);
		    audioService.seekTo(0);
		    if (audioCacheService != null)
			audioCacheService.setProgress(playlist.getUriAt(itemId), 0);
		    reloadList = true;
		} else if (audioCacheService != null) {
		    audioCacheService.setProgress(playlist.getUriAt(itemId), 0);
		    reloadList = true;
		}
		if (reloadList) {
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null)
			adapter.notifyDataSetChanged();
		}
		break;
	    
	    case 19:
		if (playlist == null) break;
		audioItem = playlist.getItem(itemId);
		if (audioItem == null) break;
		if (audioCacheService != null)
		    audioCacheService.deleteItem(audioItem.getUri());
		else {
		    intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
		    startService(intent);
		}
		break;
	    
	    // Unknown groups return the superclass's answer. Every handled group returns true, even
	    // when its checks stopped it from acting.
	    default:
		result = super.onContextItemSelected(item);
		    return result;
	    
	    }    result = true;
	} else
	    result = super.onContextItemSelected(item);
	    return result;
	
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.audio_list);
	ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
	if (musicControlsStub != null) {
	    musicControlsStub.setLayoutResource(R.layout.music_controls);
	    // The inflated view keeps the id from its own layout.
	    musicControlsStub.setInflatedId(View.NO_ID);
	    View musicInfoView = musicControlsStub.inflate();
	    if (musicInfoView == null)
		musicControlsStub.setVisibility(View.GONE);
	    else {
		TextView labelView = (TextView) musicInfoView.findViewById(R.id.track_title);
		// If parsing the colour throws IllegalArgumentException, the label keeps the colour from
		// its layout.
		if (labelView != null)
		    try {
			int textColor = ColorUtils.parseColor("#bebebe");
			labelView.setTextColor(textColor);
		    } catch (IllegalArgumentException e) { }
	    }
	}
	
	// Buttons are looked up only if not yet held, and each missing view is skipped, so a layout
	// without one of these controls still works.
	if (playButton == null)
	    playButton = (ImageButton) findViewById(R.id.play);
	if (playButton != null)
	    playButton.setOnClickListener(this);
	
	if (pauseButton == null)
	    pauseButton = (ImageButton) findViewById(R.id.pause);
	if (pauseButton != null)
	    pauseButton.setOnClickListener(this);

	ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
	if (prevButton != null)
	    prevButton.setOnClickListener(this);
	
	ImageButton nextButton = (ImageButton) findViewById(R.id.next);
	if (nextButton != null)
	    nextButton.setOnClickListener(this);
	
	View shuffleBox = findViewById(R.id.indicator_shuffle_box);
	if (shuffleBox != null)
	    shuffleBox.setOnClickListener(this);
	
	View repeatBox = findViewById(R.id.indicator_repeat_box);
	if (repeatBox != null)
	    repeatBox.setOnClickListener(this);
	
	if (themeIndex == -1)
	    themeIndex = ThemeHelper.getThemeId(this);
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	    ThemeHelper.setupActionBar(actionBar, false,
	            homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
	    ThemeHelper.applyTheme(this, actionBar, themeIndex);
	}
	
	ListView listView = getListView();
	registerForContextMenu(listView);
	backgroundImage = (ImageView) findViewById(R.id.background_image);
	if (backgroundImage != null)
	    BitmapLoader.loadInto(backgroundImage, getResources(), R.drawable.audio97057_background_image);
	// true while the track info dialog or its progress dialog is being restored
	boolean dialogPending;
	// Restores the track-info dialog state, the title and the refresh-menu flags saved by
	// onSaveInstanceState.
	if (savedInstanceState != null) {
	    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    lastHtml = savedInstanceState.getString("LastBad7Html");
	    pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    // dialogPending is true when either an info load was running or the info dialog itself was
	    // showing when state was saved.
	    dialogPending = pendingTrackItem != null ? true : showingTrackInfo;
	    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    statusText = savedInstanceState.getString("StatusText");
	    if (statusText != null)
		setTrackTitle(statusText);
	    showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	} else
	    dialogPending = false;
	firstLoad = savedInstanceState == null;
	// When the manager is idle, an expandable playlist is loaded from its saved file and any other
	// playlist is built in place. When the manager is busy, its result arrives later through the
	// playlist receiver.
	if (!Audio97057_PlaylistManager.isLoadingOrExpanding(this)) {
	    playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio97057_track_types, R.array.Audio97057_track_files);
	    // The saved file is requested with a maximum age of 86400000 ms (24 hours), or 0 when a
	    // dialog is being restored.
	    if (playlistIsExpandable) {
		// showing refresh menu item
		needRefreshAction = true;
		                
		// loading saved playlist
		loadPlaylist(!showingTrackInfo && !dialogPending ? 86400000L : 0L);
	    } else {
		// A non-expandable list is built from the four resource arrays with the saved shuffle and
		// repeat modes and is shown at once.
		PlaylistExpander expander = new PlaylistExpander(this);
		playlist = expander
		    .setId("Audio97057/playlist_535102_499528_97057")
		    .addTracks(this, R.array.Audio97057_track_files, R.array.Audio97057_track_titles, R.array.Audio97057_track_descriptions, R.array.Audio97057_track_types)
		    .setLoadMode(LoadMode.AUTOMATIC)
		    .setPlayOrder(getPlaylistMode())
		    .setRepeatMode(getRepeatMode())
		    .setActivityClass(getClass().getName())
		    .build();
		updateList(listView);
	    }
	} else {
	    // On a fresh start while the manager is busy, no saved state supplies expandability, so it
	    // is recomputed, and the refresh item follows it.
	    if (savedInstanceState == null) {
		// showing refresh menu item
		playlistIsExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio97057_track_types, R.array.Audio97057_track_files);
	    }
	    // If the options menu is not built yet, showRefreshSpinner only records the request.
	    if (Audio97057_PlaylistManager.isExpanding(this))
		// showing progress spinning wheel
		showRefreshSpinner();
	}
	// Hardware volume keys adjust the music stream while this screen is in front.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	ActivityLifecycleHooks.onCreate(this, contentLayout);
	ActivityInitializer.initialize(this);
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	if (display != null)
	    rotation = display.getRotation();
    }

	/**
	 * Only valid playlist positions get entries. Each entry's group is its action and its id is
	 * the list position, and onContextItemSelected reads both back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Only the list view is registered for context menus in onCreate, so menuInfo is the
		// adapter's AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) { 
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also needs a phone radio, and the other sound and share entries
			// depend only on their flags.
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

/**
 * Dialog 0 is the about box, 2 is the track info box and 3 is the indeterminate progress shown
 * while info loads. onPrepareDialog fills in 2 and starts the load for 3.
 */
@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) { 
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// text fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
				.setOnCancelListener(new DialogCancelListener(this))				
			.create();
			break;

		case 3: {
			ProgressDialog progressDialog  = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // With sharing visible, the provider is given the share intent built for the current track
    // when the menu is created.
    if (shareVisible) {
	MenuItem menuItem = menu.findItem(R.id.share);
	if (menuItem != null) {
	    ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
	    if (shareActionProvider != null) {
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		shareActionProvider.setShareIntent(createShareIntent());
	    }
	}
    } else
	menu.removeItem(R.id.share);
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // refreshItem is held only when the refresh action is wanted. A spinner requested before the
    // menu existed is shown now.
    if (needRefreshAction) {
	refreshItem = menu.findItem(R.id.refresh);
	if (showRefreshProgress)
	    showRefreshSpinner();
    } else {
	refreshItem = null;
	menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
}

@Override
protected void onDestroy() {
    ActivityLifecycleHooks.onDestroy(this);
    super.onDestroy();
    // The outstanding info task is cancelled and both of the background image's drawables are
    // dropped as the activity goes away.
    if (pendingTask != null) {
	pendingTask.cancel(true);
	pendingTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    if (backgroundImage != null) {
	backgroundImage.setImageDrawable(null);
	backgroundImage.setBackgroundDrawable(null);
	backgroundImage = null;
    }
}

@Override
protected void onListItemClick(ListView listView, View view, int position, long id) {
    int index = listOffset + position;
    // Negative indexes are ignored.
    if (index >= 0)
	playTrack(index);

    super.onListItemClick(listView, view, position, id);
}

/**
 * Refresh saves the list position first, so updateList restores it after expanding. The shuffle
 * items leave result false, so ThemeHelper and the superclass also receive them.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
    case R.id.stop:
	if (audioService != null) {
	    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    startService(intent);
	}
	result = true;
	break;
    
    case R.id.refresh:
	saveListPosition();
	expandPlaylist();
	result = true;
	break;
    
    case R.id.share:
	Intent intent = createShareIntent();
	startActivity(intent);
	result = true;
	break;
    
    case R.id.shuffle_mode_on:
	setPlaylistMode(PlayOrder.SHUFFLE, null);
	break;
    
    case R.id.shuffle_mode_off:
	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	break;
    
    // The repeat choices need a playlist. Without one, result stays false and the item falls
    // through to ThemeHelper and the superclass.
    case R.id.repeat_mode_off:
	if (playlist != null) {
	    setRepeatMode(RepeatMode.OFF, null);
	    result = true;
	}
	break;
    
    case R.id.repeat_mode_single:
	if (playlist != null) {
	    setRepeatMode(RepeatMode.ONE_TRACK, null);
	    result = true;
	}
	break;
    
    case R.id.repeat_mode_all:
	if (playlist != null) {
	    setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    result = true;
	}
	break;
    
    case R.id.goto_current_track:
	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	result = true;
	break;
    }
    return result || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
}

@Override
protected void onPause() {
    ActivityLifecycleHooks.onPause(this);
    super.onPause();
    // The list position is saved on each pause so that updateList can restore it later.
    saveListPosition();
    retainingInstance = false;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
	// For each optional field, the heading, divider and text are shown together when the field has
	// text and hidden together otherwise. An empty title falls back to track_has_no_title.
	if (showingTrackInfo && trackInfoView != null) {
	    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
	    if (titleView != null)
		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
		    titleView.setText(trackInfoTitle);
		else
		    titleView.setText(getString(R.string.track_has_no_title));

	    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
	    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
		if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
		if (artistText != null) {
		    artistText.setText(trackInfoArtist);
		    artistText.setVisibility(View.VISIBLE);
		}
	    } else {
		if (artistHeading != null) artistHeading.setVisibility(View.GONE);
		if (artistDivider != null) artistDivider.setVisibility(View.GONE);
		if (artistText != null) artistText.setVisibility(View.GONE);
	    }

	    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	    View albumDivider = trackInfoView.findViewById(R.id.album_line);
	    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
	    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
		if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
		if (albumText != null) {
		    albumText.setText(trackInfoAlbum);
		    albumText.setVisibility(View.VISIBLE);
		}
	    } else {
		if (albumHeading != null) albumHeading.setVisibility(View.GONE);
		if (albumDivider != null) albumDivider.setVisibility(View.GONE);
		if (albumText != null) albumText.setVisibility(View.GONE);
	    }

	    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	    View yearDivider = trackInfoView.findViewById(R.id.year_line);
	    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
	    if (trackInfoYear != null && trackInfoYear.length() > 0) {
		if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
		if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
		if (yearText != null) {
		    yearText.setText(trackInfoYear);
		    yearText.setVisibility(View.VISIBLE);
		}
	    } else {
		if (yearHeading != null) yearHeading.setVisibility(View.GONE);
		if (yearDivider != null) yearDivider.setVisibility(View.GONE);
		if (yearText != null) yearText.setVisibility(View.GONE);
	    }

	    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
	    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
		if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
		if (shoutcastText != null) {
		    shoutcastText.setText(trackInfoShoutcast);
		    shoutcastText.setVisibility(View.VISIBLE);
		}
	    } else {
		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
		if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
		if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
	    }

	    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	    View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
	    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
	    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
		if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
		if (descriptionText != null) {
		    descriptionText.setText(trackInfoDescription);
		    descriptionText.setVisibility(View.VISIBLE);
	
		    // The scroll is posted so that ScrollRunnable runs after the dialog's current layout
		    // pass.
		    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    if (scrollView != null)
			scrollView.post(new ScrollRunnable(this, scrollView));
		    }
	    } else {
		if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
		if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
		if (descriptionText != null) descriptionText.setVisibility(View.GONE);                   
	    }
	}
    } else if (id == 3) {	    
	// Dialog 3 starts the info load for pendingTrackItem. Live streams use a status task, asset
	// items read an asset descriptor, and other items use a task keyed by uri.
	AudioItem item = pendingTrackItem;
	if (item != null) {
	    if (item.getSourceType().isLiveStream()) {
		String html = item.getUri();
		// For live items the uri is compared with the last handled html. An unchanged
		// value shows empty info without loading again.
		if (isNewHtml(html)) {
		    // the html is new
		    pendingTrackItem = item;
		    TrackLoadErrorListener listener = new TrackLoadErrorListener(this, item);
		    StreamStatusTask task = new StreamStatusTask(listener);
		    // pendingTask holds the running task so onDestroy can cancel it.
		    pendingTask = task;
		    task.execute(new String[] {
			html});
		} else {
		    // the html was handled
		    LoadedTrack loadedTrack = LoadedTrack.empty();
		    showTrackInfo(item, loadedTrack);
		}
	    } else {
		pendingTrackItem = item;
		MetadataCallback callback = new MetadataCallback(this, item);
		// Asset items open a descriptor from the app's assets. An IOException clears the pending
		// state and posts ShowLoadedRunnable for the item instead.
		if (item.isAsset()) {
		    MetadataLoadTask task = new MetadataLoadTask(callback);
		    pendingTask = task;
		    try {
			    AssetFileDescriptor afd = null;
			    String item_name = item.getUri();
			    String folder = playlist != null ? playlist.getFolder() : null;
			    // Asset paths are prefixed with the playlist folder when one is set, e.g. folder
			    // "audio" and name "a.mp3" give "audio/a.mp3". A restored screen whose playlist is
			    // not back yet has no folder.
			    if (folder != null && !"".equals(folder))
				item_name = folder + "/" + item_name;		    
			    afd = getAssets().openFd(item_name);
			    task.execute(new AssetFileDescriptor[] {afd});
			} catch (IOException e) {
				e.printStackTrace();
				// update screen
				pendingTask = null;
				pendingTrackItem = null;
				if (handler != null)						
				    handler.post(new ShowLoadedRunnable(this, item));
				}
				} else {
				    // Items that are neither live nor local files get their info from a stream
				    // task keyed by uri.
				    FileMetadataTask task = new FileMetadataTask(callback);
				    pendingTask = task;
				    task.execute(new String[] {
					item.getUri()});
				}
	    }
	} else if (handler != null)						
	    handler.post(new TrackInfoErrorRunnable3(this));
    }
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    // Each time the menu opens, the submenu entries matching the saved shuffle and repeat modes
    // are checked.
    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
	SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
	if (shuffleMenu != null) {
	    int id = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
	    MenuItem menuItem = shuffleMenu.findItem(id);
	    if (menuItem != null)
		menuItem.setChecked(true);
	}
    }
    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
	SubMenu repeatMenu = repeatMenuItem.getSubMenu();
	if (repeatMenu != null) { 
	    int id = R.id.repeat_mode_off;
	    RepeatMode repeatMode = getRepeatMode();
	    switch (repeatMode) {
	    case OFF:
		id = R.id.repeat_mode_off;
		break;
	    case ONE_TRACK:
		id = R.id.repeat_mode_single;
		break;
	    case ALL_TRACKS:
		id = R.id.repeat_mode_all;
		break;
	    }
	    MenuItem menuItem = repeatMenu.findItem(id);
	    if (menuItem != null)
		menuItem.setChecked(true);
	}
    }

    return super.onPrepareOptionsMenu(menu);
}

@Override
protected void onRestart() {
    super.onRestart();
    // For expandable playlists the manager's status decides. EXPANDED expands again, SAVED reloads
    // the file with a 24-hour maximum age, and other statuses do nothing.
    if (playlistIsExpandable) {
	ActivityLifecycleHooks.onRestart();
	PlaylistStatus status = Audio97057_PlaylistManager.getStatus(this);
	if (status == PlaylistStatus.EXPANDED)
	    expandPlaylist();
	else if (status == PlaylistStatus.SAVED)
	    loadPlaylist(86400000L);
    }
}

@Override
protected void onRestoreInstanceState(Bundle state) {
	super.onRestoreInstanceState(state);
	listState = state.getParcelable("listState");
}

@Override
protected void onResume() {
    super.onResume();

    // The list's scroll state saved by onRestoreInstanceState is applied once the views exist
    // again.
    if (listState != null) {
	getListView().onRestoreInstanceState(listState);
	listState = null;
    }

    ActivityLifecycleHooks.onResume(this);
}

@Override
public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list state is also kept in the field, and onResume applies it later.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrackItem != null)
	outState.putParcelable("GettingTrackInfo", pendingTrackItem);

    outState.putString("LastBad7Html", lastHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The scroll offset is read only while the info dialog is showing. Otherwise the last stored
    // offset is saved.
    if (showingTrackInfo && trackInfoView != null) {
	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	if (scrollView != null) {                
	    trackInfoScrollY = scrollView.getScrollY();
	    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	}
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
}

@Override
protected void onStart() {
    super.onStart();
    ActivityLifecycleHooks.onStart(this);
    ActionBar actionBar = getSupportActionBar();
    ThemeHelper.applyActionBarTheme(actionBar, themeIndex);
    playerType = PodcastPreferences.getPlayerType(this);
    // The bind happens once per start. onStop resets both flags, so the next start binds again.
    if (!serviceBound && !bindRequested) {
	bindRequested = true;
	Intent intent = new Intent("com.weldenia.kitablhob2017.audio.action.START", null, this, AudioService.class);
	intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
	bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only if not already held. onStop unregisters and
    // nulls all three, so each start and stop pair registers each receiver once.
    if (audioServiceReceiver == null) {
	IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
	filter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
	filter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
	filter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
	filter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
	filter.addCategory(Intent.CATEGORY_DEFAULT);
	audioServiceReceiver = new Audio97057$AudioServiceReceiver(this);
	if (audioServiceReceiver != null)					
	    registerReceiver(audioServiceReceiver, filter);
	}
    if (setRingtoneReceiver == null) {
	IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
	filter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
	filter.addCategory(Intent.CATEGORY_DEFAULT);
	setRingtoneReceiver = new Audio97057$SetRingtoneReceiver(this);
	if (setRingtoneReceiver != null)					
	    registerReceiver(setRingtoneReceiver, filter);
	}
    if (playlistManagerReceiver == null) {
	IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_LOADED");
	filter.addAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	filter.addAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_SAVED");
	filter.addAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	filter.addAction("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.broadcast.ERROR");
	filter.addCategory(Intent.CATEGORY_DEFAULT);
	playlistManagerReceiver = new Audio97057$PlaylistManagerReceiver(this);
	if (playlistManagerReceiver != null)					
	    registerReceiver(playlistManagerReceiver, filter);
    }
    // Brings the seek bar, time labels and buttons in line with the service once the receivers are
    // registered.
    updateSeekBar();
}

@Override
protected void onStop() {
    super.onStop();
    // Saves only if the manager is not already saving or expanding.
    if (playlistIsExpandable && !Audio97057_PlaylistManager.isSavingOrExpanding(this))
	savePlaylist();
    if (loadTask != null) {
	loadTask.cancel(true);
	loadTask = null;
    }
    // A bind still pending is undone too. Both flags are reset so the next onStart binds again.
    if (serviceBound || bindRequested) {
	unbindService(audioConnection);
	serviceBound = false;
	bindRequested = false;
    }
    if (audioServiceReceiver != null) {
	unregisterReceiver(audioServiceReceiver);
	audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
	unregisterReceiver(setRingtoneReceiver);
	setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
	unregisterReceiver(playlistManagerReceiver);
	playlistManagerReceiver = null;
    }
    // View references are dropped so that the next start looks them up again. A null
    // trackTitleView also makes updateSeekBar refresh the title.
    trackTitleView = null;
    seekBar = null;
    hideRefreshSpinner();
    ActivityLifecycleHooks.onStop(this);
}

@Override
protected void onUserLeaveHint() {
}

/**
 * Checks run in order: mounted external storage, a playlist, a valid item, not a live stream, and
 * for ringtones a phone radio. The first failure shows a toast, and success hands the item, the
 * folder and the type to SetRingtoneService.
 */
private void setAsSound(int position, int type) {
	String state = Environment.getExternalStorageState();		
	if (Environment.MEDIA_MOUNTED.equals(state)) {
		if (playlist != null) {
			AudioItem audioItem;
			if (playlist.isValidIndex(position))
				audioItem = playlist.getItem(position);
			else
				audioItem = null;
			if (audioItem != null) {
				if (audioItem.getSourceType().isLiveStream()) {
					String toastText = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					String toastText = getString(R.string.unable_to_set_ringtone_on_wifi);
					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	} else {
		String toastText = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
		Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
	}
}

/**
 * Only the three RingtoneManager types used by the context menu are accepted, and any other value
 * throws.
 */
private String getSoundTypeName(int type) {
	String result;
	switch (type) {
	case RingtoneManager.TYPE_RINGTONE:
		result = getString(R.string.ringtone);
		break;
	case RingtoneManager.TYPE_NOTIFICATION:
		result = getString(R.string.notification_sound);
		break;
	case RingtoneManager.TYPE_ALARM:
		result = getString(R.string.alarm_sound);
		break;
	default:
		throw new IllegalArgumentException("Invalid type: " + type);
	}
	return result;
}

/**
 * A null uri is never new, so a live item without a uri goes straight to empty info.
 */
boolean isNewHtml(String html) {
	return html != null && !html.equals(lastHtml);
}

/**
 * True only with a cache service, a non-empty uri and an existing file at the cache path for that
 * uri.
 */
boolean isCached(String uri) {
	return audioCacheService != null && uri != null && uri.length() > 0
		&& new File(audioCacheService.getPath(uri)).exists();
}

void updatePlayPauseButtons(boolean showPauseButton) {
	// Pause shows only while this list is the service's. Play stays visible if the service is
	// playing some other list.
	showPauseButton = showPauseButton && isPlaylistActive();
	if (playButton == null)
		playButton = (ImageButton) findViewById(R.id.play);
	if (playButton != null) {		
		if (showPauseButton)
			playButton.setVisibility(View.GONE);
		else
			playButton.setVisibility(View.VISIBLE);
	}
	if (pauseButton == null)
		pauseButton = (ImageButton) findViewById(R.id.pause);
	if (pauseButton != null) {			
		if (showPauseButton)
			pauseButton.setVisibility(View.VISIBLE); 
		else
			pauseButton.setVisibility(View.GONE); 
	}
}

/**
 * Clears the pending load before posting, so a later save no longer records an info load in
 * progress.
 */
void showTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
	pendingTask = null;
	pendingTrackItem = null;
	if (handler != null)						
		handler.post(new TrackStartRunnable(this, item, loadedTrack));
}

void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
	// Only a real LoadedTrack, not the shared empty one, adds the song title and the stream status
	// block. For example, item "Radio" with song "X" gives "Radio", two line breaks, then "X".
	// Artist, album and year are cleared in every case.
	if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
		String lineSeparator = System.getProperty("line.separator");
		if (loadedTrack.getSongTitle().length() > 0)
			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
		else
			trackInfoTitle = item.getTitle();
		trackInfoShoutcast = new StringBuilder()
			.append(loadedTrack.getStreamStatus() != 0
				? getString(R.string.metadata_status_online)
				: getString(R.string.metadata_status_offline)).append(lineSeparator)
			.append(getString(R.string.metadata_current_listeners,
				loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners())).append(lineSeparator)
			.append(getString(R.string.metadata_peak_listeners, loadedTrack.getPeakListeners())).append(lineSeparator)
			.append(getString(R.string.metadata_max_listeners, loadedTrack.getMaxListeners())).append(lineSeparator)
			.append(getString(R.string.metadata_bitrate, loadedTrack.getBitrate())).toString();
	} else {
		trackInfoTitle = item.getTitle();
		trackInfoShoutcast = "";
	}
	trackInfoArtist = "";
	trackInfoAlbum = "";
	trackInfoYear = "";
	trackInfoDescription = item.getDescription();
}

void updateShuffleIndicator(PlayOrder playOrder) {
	ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
	if (shuffleIndicator != null) {
		// Any order other than SEQUENTIAL or SHUFFLE shows the off icon.
		switch (playOrder) {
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

/**
 * Sets the order on both the local and the service playlist. The service list is reshuffled only
 * when there is no local list or its order differs from the just-shuffled local one, so a list
 * already in the local order is not shuffled again. The mode is stored under PLAYLIST_MODE, where
 * getPlaylistMode reads it.
 */
private void setPlaylistMode(PlayOrder playOrder, String toastText) {
	Playlist serviceList = null;
	if (playlist != null) {
		playlist.setPlayOrder(playOrder);
		if (playOrder == PlayOrder.SHUFFLE)
			playlist.shuffle();
	}
	if (audioService != null)
		serviceList = audioService.getPlaylist();
	if (serviceList != null) {
		serviceList.setPlayOrder(playOrder);
		if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !serviceList.hasSameTrackOrder(playlist) : true))
			serviceList.shuffle();
	}
	updateShuffleIndicator(playOrder);
	SharedPreferences prefs = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {				
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (prefsEditor != null) {
			prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
			prefsEditor.commit();
		}
	}
	if (toastText != null && toastText.length() > 0)
		showToast(toastText);	
}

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

/**
 * Pushes the mode to the service and the local list, updates the icon and stores it under
 * REPEAT_MODE for getRepeatMode.
 */
private void setRepeatMode(RepeatMode repeatMode, String toastText) {
	if (audioService != null)
		audioService.setRepeatMode(repeatMode);	
	if (playlist != null)
		playlist.setRepeatMode(repeatMode);
	updateRepeatIndicator(repeatMode);
	SharedPreferences prefs = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);				
	if (prefs != null) {				
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (prefsEditor != null) {
			prefsEditor.putString("REPEAT_MODE", repeatMode.name());
			prefsEditor.commit();
		}
	}
	if (toastText != null && toastText.length() > 0)
		showToast(toastText);
}

/**
 * Sets the local current index, then hands the whole list to the service with auto-play off and
 * starts play with a TRACK_INDEX extra. If the service is not yet bound, the same intent binds it
 * and bindRequested is set so onStart does not bind again. Otherwise the seek bar is refreshed.
 */
void playTrack(int index) {
	if (playlist != null)
		playlist.setCurrentIndex(index);
	AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
	if (audioItem != null && audioService != null) {
		audioService.setPlaylist(playlist);
		audioService.syncPlaylist();
		audioService.setAutoPlay(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", index);
		startService(intent);
		trackTitleView = null;
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
}

// Copies the current track and player state of the service's playlist to the given playlist and hands it to the service.
void syncServicePlaylist(Playlist newList) {
	if (audioService != null && newList != null) {
		Playlist serviceList = audioService.getPlaylist();
		if (serviceList != null) {
			Playlist.syncState();
			// When the service's list equals the activity's, only the player state is copied. A
			// service list for a different playlist returns early, so newList is neither changed
			// nor handed over.
			if (!serviceList.equals(playlist)) {
				if (!serviceList.isSamePlaylist(newList))
					return;
				int trackIndex = serviceList.getCurrentIndex();
				// When the service's own index is missing or does not point at its current item,
				// that item is looked up in the new list, first by item and then by uri.
				// Only a valid index is applied.
				if (trackIndex == -1 || !AudioItem.isSameTrack(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null) {
						trackIndex = newList.indexOf(audioItem);
						if (trackIndex == -1)
							trackIndex = newList.indexOfUri(audioItem.getUri());
					} else
						trackIndex = -1;
				}
				// For example, a service at index 5 whose item is still the current item sets
				// newList's index to 5 if 5 is valid there. An index of -1 leaves the new list's
				// index alone.
				if (newList.isValidIndex(trackIndex))
					newList.setCurrentIndex(trackIndex);
			}
			newList.setPlayerState(audioService.getState());
		}
		audioService.setPlaylist(newList);
		audioService.syncPlaylist();
	}
}

/**
 * Reuses one Toast, so quick mode changes replace its text instead of stacking toasts.
 */
private void showToast(String toastText) {
	if (toastText != null && toastText.length() > 0) {
		Toast toast = this.toast;
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			this.toast = toast;
		}
		if (toast != null) {
			toast.setText(toastText);
			toast.show();
		}
	}
}

/**
 * Asks the manager to load Audio97057_playlist.json with age as its maximum age. The reply arrives
 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
 */
private void loadPlaylist(long age) {
	Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.LOAD", null , this, Audio97057_PlaylistManager.class);
	intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97057_playlist.json");
	intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
	startService(intent);
}

void updateList(ListView listView) {
	if (listView != null) {
		// The adapter is created on first use and otherwise only has its playlist swapped. The
		// scroll position saved by saveListPosition is then restored, or 0 and 0 if none was
		// saved.
		if (getListAdapter() == null) {
			int rowLayout = R.layout.audio_list_row_audio97057;
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, rowLayout);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
			adapter.setPlaylist(playlist);
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);
			int top = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}                 
		// On the first load with a bound service, track 0 plays if the service wants auto-play, or
		// wants it when idle and is not already on this list. firstLoad is cleared only inside
		// this check, so a load without a service leaves it set for the next call.
		if (firstLoad && playlist != null && audioService != null) {
			boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.shouldAutoPlay() || audioService.shouldAutoPlayWhenIdle() && !sameList) {
				playTrack(0);
			}
		firstLoad = false;
		}                            
	}
}

final void updateSeekBar() {
    // Looked up again on each call because onStop nulls it.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
	if (audioService != null && isPlaylistActive()) {
	    seekBar.setEnabled(true);
	    // The service's duration is both the bar's max and the total time label. A position or
	    // duration of -1 shows 0:00.
	    if (audioService.isPrepared()) {
		seekBar.setMax(audioService.getDuration());
		if (trackTitleView == null) {
		    String title = audioService.getNowPlayingText();
		    setTrackTitle(title);
		}
		int time = audioService.getPosition();
		if (time != -1) {
		    seekBar.setProgress(time);
		    setCurrentTime(TimeFormat.format(time));
		} else {
		    seekBar.setProgress(0);
		    setCurrentTime("0:00");
		}
		time = audioService.getDuration();
		if (time != -1)
		    setTotalTime(TimeFormat.format(time));
		else
		    setTotalTime("0:00");
		// While playing, a progress update is scheduled 1000 ms later.
		if (audioService.isPlaying())
		    seekBar.postDelayed(progressUpdater, 1000);           
	    } else
		seekBar.setProgress(0);
	    seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
	    // The listener is replaced on each call, and the buttons follow the service's playing
	    // flag.
	    updatePlayPauseButtons(audioService.isPlaying());
	} else
	    seekBar.setEnabled(false);
    }
}

/**
 * Without a refresh item yet, the request is kept in showRefreshProgress for onCreateOptionsMenu.
 */
private void showRefreshSpinner() {
    if (refreshItem != null) {
	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	showRefreshProgress = false;
    } else
	showRefreshProgress = true;
}

final void hideRefreshSpinner() {
    if (refreshItem != null)
	refreshItem.setActionView(null);		
    showRefreshProgress = false;
}

private boolean hasTelephony() {
	boolean hasTelephony = true;
	// A phone is assumed unless TelephonyManager reports PHONE_TYPE_NONE, so a missing manager
	// counts as telephony.
	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		hasTelephony = false; 
	return hasTelephony;
}

/**
 * Prefers the service's current track title, unless it is the no_track placeholder, followed by
 * the uri. Next comes the local current item. With no text, the share line names the
 * theme.
 */
private Intent createShareIntent() {
    String nowPlaying = "";
    if (audioService != null && audioService.isPrepared()) {
	String trackTitle = audioService.getNowPlayingText();
	if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
	    nowPlaying = getString(R.string.listening_to, trackTitle);
	AudioItem audioItem = audioService.getCurrentItem(); 
	// For example, title "X" with a shareable uri "u" gives the listening_to text for "X" followed
	// by a space and "u".
	if (audioItem != null && audioItem.isUriShareable()) {
	    if (nowPlaying.length() > 0) nowPlaying = nowPlaying + " ";
	    nowPlaying = nowPlaying + audioItem.getUri();
	}
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
	nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (nowPlaying.length() == 0) 
	nowPlaying = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
    return intent;
}

/**
 * For example, title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)", then a
 * space and the uri if there is one. With no title only the uri is used. The result is
 * always wrapped in listening_to, with an empty string for a null item.
 */
private String buildNowPlayingText(AudioItem audioItem) {
  String nowPlaying;
  if (audioItem != null) {
      nowPlaying = audioItem.getTitle();
      if (nowPlaying != null && nowPlaying.length() > 0) {
	  String artistName = audioItem.getArtist(); 
	  String albumName = audioItem.getAlbum(); 
	  String year = audioItem.getYear();
	  boolean hasArtist = artistName != null && artistName.length() > 0;
	  boolean hasAlbum = albumName != null && albumName.length() > 0;
	  boolean hasYear = year != null && year.length() > 0;
	  if (hasArtist || hasAlbum || hasYear) {
	      nowPlaying = nowPlaying + " (";
	      if (hasArtist) {
		  nowPlaying = nowPlaying + artistName;
		  if (hasAlbum) 
		      nowPlaying = nowPlaying + ", " + albumName;
		  if (hasYear)
		      nowPlaying = nowPlaying + ", " + year;
	      } else if (hasAlbum) {
		  nowPlaying = nowPlaying + albumName;
		  if (hasYear)
			  nowPlaying = nowPlaying + ", " + year; 		
	      } else if (hasYear)
		  nowPlaying = nowPlaying + year; 		
	      nowPlaying = nowPlaying + ")";
	  }
      if (audioItem.isUriShareable()) {
	  if (nowPlaying.length() > 0) 
	      nowPlaying = nowPlaying + " ";
	  nowPlaying = nowPlaying + audioItem.getUri();
	 }
      } else { 
	  String uri = audioItem.getUri();
	  if (uri != null && uri.length() > 0) 
	      nowPlaying = audioItem.getUri();
	  else
	      nowPlaying = "";
	}	
    } else
	nowPlaying = "";
  nowPlaying = getString(R.string.listening_to, nowPlaying);
  return nowPlaying;
}

final void setTrackTitle(String title) {
    // statusText is written even when no view is found, so the text still survives recreation.
    statusText = title;
    if (trackTitleView == null) {
	trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
	trackTitleView.setText(title);
}

private void setTotalTime(String time) {
    if (totalTimeView == null)
	totalTimeView = (TextView) findViewById(R.id.time_total);
    if (totalTimeView != null)
	totalTimeView.setText(time);
}

final void setCurrentTime(String time) {
	if (currentTimeView == null)
		currentTimeView = (TextView) findViewById(R.id.time_current);
	if (currentTimeView != null) 
		currentTimeView.setText(time);
}

/**
 * Builds a playlist with the id and saved modes but no tracks, and makes it the manager's current
 * playlist. The manager is then asked to fill it from the four resource arrays and save it
 * afterwards, and it replies with PLAYLIST_EXPANDED or ERROR. If nothing is built, a toast is
 * shown and the current list is redrawn.
 */
final void expandPlaylist() {
	Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.EXPAND", null ,
		 getApplicationContext(), Audio97057_PlaylistManager.class);
	PlaylistExpander playlistMan = new PlaylistExpander(this);				
	Playlist newList = playlistMan
		.setId("Audio97057/playlist_535102_499528_97057")
		.setLoadMode(LoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClass(getClass().getName())
		.build();
	if (newList != null) {
	    Audio97057_PlaylistManager.setCurrentPlaylist(newList);
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97057_track_files);
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97057_track_titles);
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97057_track_descriptions);
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97057_track_types);
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97057_playlist.json");
	    intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    startService(intent);
	    showRefreshSpinner();
	} else {
	    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show(); 
	    updateList(getListView());
	}
}

final RepeatMode getRepeatMode() {
	SharedPreferences prefs = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
	RepeatMode result = null;
	// A stored name that is not a RepeatMode constant makes valueOf throw.
	if (prefs != null)
		result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	if (result == null) {
		if (playlist != null)
			result = playlist.getRepeatMode();
		else if (audioService != null)
			result = audioService.getRepeatMode();
		else
			result = RepeatMode.OFF;		
	}
	return result;
}

final PlayOrder getPlaylistMode() {
	SharedPreferences prefs = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
	PlayOrder result = null;
	if (prefs != null)
		result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	if (result == null) {
		if (playlist != null)
			result = playlist.getPlayOrder();
		else if (audioService != null)
			result = audioService.getPlayOrder();
		else
			result = PlayOrder.SEQUENTIAL;		
	}
	return result;
}

private void saveListPosition() {
	// Stores the first visible row and its pixel offset, so row 7 scrolled 12 px up gives
	// listIndex 7 and listTop -12. The player state and current track are stored too when there is
	// a playlist.
	int index = getListView().getFirstVisiblePosition();
	View view = getListView().getChildAt(0);
	int top = (view == null) ? 0 : view.getTop();
	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	if (preferences != null) {
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putInt("listIndex", index);
			editor.putInt("listTop", top);
			if (playlist != null) {
				editor.putString("playerState", playlist.getPlayerState().name());
				editor.putInt("currentTrack", playlist.getCurrentIndex());
			}
			editor.commit();
		}
	}
}

final boolean isPlaylistActive() {
	// The gate used by the controls and the receivers: a service must be attached and hold the
	// same playlist as this activity.
	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
}

final void savePlaylist() {
	Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97057.PlaylistManager.action.SAVE", null , this, Audio97057_PlaylistManager.class);
	intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97057_playlist.json");		
	// The playlist travels through the manager's static current playlist, not the intent, so it is
	// set before the SAVE request is sent.
	Audio97057_PlaylistManager.setCurrentPlaylist(playlist);
	startService(intent);	
}
}
