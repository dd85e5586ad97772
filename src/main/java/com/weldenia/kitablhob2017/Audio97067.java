/*
 * Runs a list screen of audio tracks with play, pause, skip, seek, shuffle and repeat controls,
 * driving playback through a bound AudioService. The playlist is built at once from four resource
 * arrays or, when Playlist.isExpandable says so, loaded, expanded and saved by the
 * Audio97067_PlaylistManager service, whose broadcasts return through
 * Audio97067$PlaylistManagerReceiver; playback broadcasts arrive through
 * Audio97067$AudioServiceReceiver. onStart binds the service and registers the receivers, and
 * onStop undoes both. The context menu hands downloads, cache deletion and ring-tone setting to
 * other services and starts a track-info fetch that fills a dialog. Shuffle and repeat modes
 * persist in preferences.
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

/**
 * This activity plays a playlist of audio tracks, which may be Internet
 * streams or files bundled in the assets of the .apk file.
 */

public class Audio97067 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * -1 means the theme mode has not been read yet; onCreate fills it in once from ThemeHelper and
     * keeps it across later calls.
     */
    int themeMode = -1;

    // define constants specific to this activity here
    private static final PlayerType STREAM_TYPE =
            PlayerType.STREAM;
    /**
     * These four arrays go together to PlaylistExpander.addTracks when the playlist is built
     * directly, and as extras to the playlist manager in expandPlaylist; Playlist.isExpandable is
     * given only the track types and files arrays.
     */
    private static final int FILES_RES_ID = R.array.Audio97067_track_files;
    private static final int TITLES_RES_ID = R.array.Audio97067_track_titles;
    private static final int DESCRIPTIONS_RES_ID = R.array.Audio97067_track_descriptions;
    private static final int TRACK_TYPES_RES_ID = R.array.Audio97067_track_types;
    /**
     * Passed to homeAsUpHelper.shouldUseHomeAsUp when the action bar is set up; it is separate
     * from the int themeMode field given to ThemeHelper.
     */
    private static final String THEME_MODE = "classic";
    /**
     * The same file name goes with every LOAD, EXPAND and SAVE request, so all three act on one
     * stored playlist.
     */
    private static final String PLAYLIST_FILE = "Audio97067_playlist.json";
    private static final LoadMode LOAD_MODE
            = LoadMode.AUTOMATIC;
    // one day
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shuffle and repeat modes live in this named preferences file. List scroll position and
     * player state go to getPreferences(MODE_PRIVATE) instead, so the two sets are read from
     * different files.
     */
    private static final String PREFS_NAME = "com.weldenia.kitablhob2017.AudioActivity";
    /**
     * PLAYER_STATE and CURRENT_TRACK are written by savePlaybackState into
     * getPreferences(MODE_PRIVATE); REPEAT_MODE and PLAYLIST_MODE_ATTR hold enum names in the
     * PREFS_NAME file and are parsed back with valueOf.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_ATTR = "PLAYLIST_MODE";

    // context menu groups
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    /**
     * Each context menu item carries its action in the group id and the clicked list position in
     * the item id. onCreateContextMenu adds only the track info, ring-tone, notification, alarm
     * and share groups, while onContextItemSelected has a case for every group listed here.
     */
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_HEADPHONE_CACHE = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD_SD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_FROM_BEGINNING = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_MOVE_TO_BEGINNING = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHED = 19;

    // general
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    static boolean autoPlay = true;
    /**
     * The playlist shown in the list. The playlist manager receiver replaces it, and
     * isPlayingThisPlaylist compares it with the service's playlist.
     */
    Playlist playlist;
    private PlayerType playerType = STREAM_TYPE;
    /**
     * Assigned outside this class's methods and cleared in onDestroy; the code here tests it for
     * null, directly or through isPlayingThisPlaylist, before use.
     */
    AudioService audioService;
    private Toast toast = null;
    /**
     * onStart binds only when neither flag is set, and onStop unbinds when either is set and then
     * clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Bound to the looper of the thread that creates the activity; track info results and error
     * toasts are posted through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The same connection object is passed to every bindService call here and to unbindService in
     * onStop.
     */
    private ServiceConnection playerConnection = new Audio97067ServiceConnection(this);

    // Audio Cache service stuff
    private ServiceConnection audioCacheConnection = new Audio97067CacheConnection(this);
    /**
     * When audioCacheService is null, download and delete requests fall back to intents sent to
     * AudioCacheService, while cancelling a download and resetting stored progress need the bound
     * service.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    AudioCache audioCache;

    // context menu stuff
    private boolean ringtoneEnabled = true;
    /**
     * The enabled flags decide both which entries onCreateContextMenu adds and whether
     * onContextItemSelected acts; shareMenuEnabled instead decides whether the options menu keeps
     * its share item.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // view stuff
    TextView timeCurrentView;
    /**
     * These views are found lazily and cached; playTrack drops timeTotalView and onStop drops
     * trackTitleView and seekBar, so later calls look them up again.
     */
    private TextView timeTotalView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // receiver stuff
    private Audio97067$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it when null, and onStop unregisters it and sets it back to null.
     */
    private Audio97067$SetRingtoneReceiver setRingtoneReceiver;
    private Audio97067$PlaylistManagerReceiver playlistManagerReceiver;

    // track info stuff
    private View trackInfoView;
    /**
     * Saved scroll offset of the track info dialog. Audio97067ScrollRunnable applies it after the
     * dialog has been laid out.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog, set by showTrackInfo and kept across recreation;
     * onPrepareDialog hides the row of any field that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. Saved across recreation, it makes onCreate pick a max
     * age of 0; postTrackInfo or a failed asset open clears it.
     */
    AudioItem pendingItem;
    /**
     * The running metadata or stream status task; onDestroy cancels it.
     */
    BackgroundTask infoLoadTask;
    /**
     * Compared with a live stream's URI in hasChangedHtml; when they match, no status fetch is
     * started. It is saved and restored with the instance state.
     */
    volatile String lastHtml;
    /**
     * While true, onSaveInstanceState records the dialog's scroll offset, onPrepareDialog fills
     * the track info views and onCreate loads the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Cancelled and cleared in onStop.
     */
    private RefreshCacheTask cacheRefreshTask;

    // playlist stuff
    private boolean playlistExpandable;
    /**
     * True only on a fresh start; applyListAdapter decides about auto play once and then clears
     * it.
     */
    boolean firstLoad;
    /**
     * Set when a configuration change retains the instance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, null until onCreateOptionsMenu keeps one; the progress spinner is
     * shown on it.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress was requested before the menu existed; onCreateOptionsMenu then shows it,
     * and the flag is saved across recreation.
     */
    private boolean startWhenActionReady;
    /**
     * Decides whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indices, both for taps and for context menu actions.
     */
    private int indexOffset;
    /**
     * Last text passed to setTrackTitle; saved with the instance state and compared with no_track
     * by the service receiver.
     */
    String statusText;

    boolean blinkVisible = false;
    private static final String ZERO_TIME = "0:00";
    private static final int UNKNOWN_TIME = -1;
    /**
     * Blinks the elapsed time while paused: the Paused broadcast starts it and the other handled
     * states stop it.
     */
    TimeBlinker timeBlinker =
            new TimeBlinker(new Audio97067BlinkTask(this));
    /**
     * Posted on the seek bar one second ahead while the service is playing.
     */
    Runnable seekUpdater = new Audio97067ProgressUpdater(this);

    // saved state keys
    static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids for showDialog: GETTING_TRACK_INFO_DIALOG shows a spinner while onPrepareDialog
     * starts the fetch, and TRACK_INFO_DIALOG displays the results.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; the list scroll state
     * uses the literal key listState instead.
     */
    static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    static final String START_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
    static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Inflates the custom controls, restores track-info and progress flags from the bundle, then
     * picks a playlist route: ask the manager to load an expandable playlist, build a fixed one at
     * once, or, when the manager is already busy, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace standard player controls with custom ones
        setContentView(R.layout.audio_list);
        // The ViewStub is swapped for the music_controls layout; NO_ID as the inflated id lets the
        // inflated root keep its own id. If inflation yields no view, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(
                    R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // An unparsable color throws IllegalArgumentException, which is swallowed
                        // so the layout's own color stays.
                        textView.setTextColor(ColorUtils.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }
        // The play and pause buttons are cached in fields that updatePlayPauseButtons also fills
        // lazily, so whichever runs first does the lookup.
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
        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        // The shuffle and repeat indicator boxes act as buttons; onClick toggles shuffle and
        // cycles repeat through them.
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        // get current theme mode
        if (themeMode == -1) {
            themeMode = ThemeHelper.getThemeId(this);
        }
        // The action bar may be missing; theming is applied only when it exists, using the
        // themeMode resolved just above.
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this, THEME_MODE));
            ThemeHelper.applyTheme(this, bar, themeMode);
        }
        ListView lv = getListView();
        // A long press on a row then reaches onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadInto(backgroundImage, getResources(),
                    R.drawable.audio97067_background_image);
        }

        // True when a track info fetch was still pending at save time; it makes the expandable
        // playlist load below use a max age of 0.
        boolean loadingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            pendingItem = savedInstanceState.getParcelable(
                    GETTING_TRACK_INFO_KEY);
            if (pendingItem != null) {
                loadingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(
                    TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast =
                    savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription =
                    savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);

            // A missing scroll key reads as 0, as happens when the dialog was not showing at save
            // time.
            trackInfoScrollY =
                    savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // The restored text is shown at once rather than waiting for the next broadcast from
            // the service.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These three flags are restored here; if the playlist manager is idle, the block
            // below recomputes playlistExpandable and may set needRefreshAction again.
            startWhenActionReady =
                    savedInstanceState.getBoolean(START_WHEN_ACTION_READY_KEY);
            needRefreshAction =
                    savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable =
                    savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // read playlist data in background thread
        if (savedInstanceState == null) {
            // A recreated activity leaves firstLoad false, so applyListAdapter does not trigger
            // auto play a second time.
            firstLoad = true;
        }
        // While the playlist manager is neither loading nor expanding, this instance decides
        // whether to load through the manager or build the list directly.
        if (!Audio97067_PlaylistManager.isLoadingOrExpanding(this)) {
            // the playlist manager isn't loading or expanding yet
            playlistExpandable = Playlist.isExpandable(this,
                    TRACK_TYPES_RES_ID, FILES_RES_ID);
            // An expandable playlist is loaded asynchronously; the list fills when the
            // PLAYLIST_LOADED broadcast arrives, or expansion begins on PLAYLIST_NOT_LOADED.
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge goes to the manager as MAX_AGE_MILLISECS: 0 while track info is showing
                // or loading, otherwise one day, that is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAge = 0L;
                if (!showingTrackInfo && !loadingTrackInfo) {
                    maxAge = PLAYLIST_MAX_AGE_MILLISECS;
                }
                loadPlaylist(maxAge);
            }
            // the playlist is not expandable, so we can create it now
            else {
                // A fixed playlist is built synchronously from the four resource arrays with the
                // stored shuffle and repeat modes, under the same id string that expandPlaylist
                // uses, and shown right away.
                playlist = new PlaylistExpander(this).setId("Audio97067/playlist_535102_499528_97067")
                        .addTracks(this,
                        FILES_RES_ID,
                        TITLES_RES_ID,
                        DESCRIPTIONS_RES_ID,
                        TRACK_TYPES_RES_ID).setLoadMode(LOAD_MODE).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClass(getClass().getName())
                        .build();
                applyListAdapter(lv);
            }
        }
        else {
            // The playlist manager is already loading or expanding.
            // We only need to check back with it to see if getting,
            // expanding or saving the playlist is complete.
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; a recreated activity keeps the values
                // restored from the bundle.
                playlistExpandable = Playlist.isExpandable(this,
                        TRACK_TYPES_RES_ID, FILES_RES_ID);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows the progress action, which is deferred until the menu
            // exists if needed.
            if (Audio97067_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // allow volume to be changed using volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout =
                (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHooks.onCreate(this, contentLayout);

        ActivityInitializer.initialize(this);
        // The display rotation is recorded once per creation.
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * On return from the stopped state an expandable playlist is brought up to date: an EXPANDED
     * status from the manager triggers expandPlaylist, a SAVED status reloads the file with a
     * one-day limit, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // get up to date expanded playlist if needed
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus ret = Audio97067_PlaylistManager.readStatus(this);
            if (ret == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (ret == PlaylistStatus.SAVED) {
                // allow one day before Refresh is needed
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    /**
     * Saves the list scroll state, any pending track info request, lastHtml, the dialog's scroll
     * offset and texts, and the progress and refresh flags; onCreate and onRestoreInstanceState
     * read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        ListView lv = getListView();
        listState = lv.onSaveInstanceState();
        state.putParcelable("listState", listState);
        // pendingItem is written only when set, so on restore getParcelable returns null and no
        // fetch is treated as pending.
        if (pendingItem != null) {
            state.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        state.putString(LAST_BAD7_HTML_KEY, lastHtml);
        // see if track info dialog is open
        state.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing and its scroll view
        // exists; otherwise the key is absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(
                    R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                state.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
            }
        }
        // track details (could be null)
        state.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        state.putBoolean(START_WHEN_ACTION_READY_KEY, startWhenActionReady);
        state.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        state.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Only the list state is taken here; it waits in listState until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListView lv = getListView();
        // Applied once and then cleared, so a later resume without new saved state keeps the
        // user's current scroll position.
        if (listState != null) {
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHooks.onResume(this);
    }

    /**
     * Each time the activity leaves the foreground, its list position and the playlist's player
     * state and current index are written to preferences, and the configuration-change flag is
     * reset.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();

        // remember where we left off
        savePlaybackState();
        configChanging = false;
    }

    /**
     * Binds the audio service, registers the three receivers and syncs the seek bar; onStop undoes
     * the binding and registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeMode);
        // The player type is re-read from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // we need to bind to the AudioService regardless of whether or
        // not it is playing, because only through the binder connection
        // can we query the playback state
        if (!serviceBound && !serviceBindRequested) {
            // serviceBindRequested is set before binding, so a second onStart before the
            // connection completes does not bind again.
            serviceBindRequested = true;
            Intent serviceIntent =
                    new Intent("com.weldenia.kitablhob2017.audio.action.START",
                            null, this, AudioService.class);
            serviceIntent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE",
                    0);
            // BIND_AUTO_CREATE creates the service if it is not running; the binding alone lets
            // the activity query playback state.
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // register to get broadcasts about playback changes
        if (audioServiceReceiver == null) {
            // The filter lists every action that Audio97067$AudioServiceReceiver checks, plus the
            // default category.
            IntentFilter audioFilter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio97067$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio97067$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        // The playlist manager filter covers the five actions Audio97067$PlaylistManagerReceiver
        // checks.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.weldenia.kitablhob2017.Audio97067.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio97067$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Before the service connection delivers audioService, this disables the seek bar.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist not being saved or expanded, cancels the info task, unbinds and
     * unregisters everything registered in onStart, and drops the cached title and seek views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio97067_PlaylistManager.isSavingOrExpanding(this)) {
            // we need to save the playlist so playlist manager
            // only needs to check for updates
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinding also happens when a bind was only requested, keeping each bindService here
        // paired with one unbindService.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        // These cached views are dropped, so later calls look them up again with findViewById.
        trackTitleView = null;
        seekBar = null;
        // can't leave the progress view spinning
        hideProgressAction();
        ActivityLifecycleHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Cancels any running track info task, clears the pending item and service reference, and
     * detaches both drawables of the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Sends a LOAD request with the file name and age limit to the playlist manager service; the
     * receiver registered in onStart handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(long expires) {
        Intent managerIntent =
                new Intent("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.LOAD", null, this,
                        Audio97067_PlaylistManager.class);
        managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expires);
        startService(managerIntent);
    }

    /**
     * Shows the current playlist in the list, restores the saved scroll position, and on the first
     * load may start playing track 0.
     */
    void applyListAdapter(
            ListView lv) {
        if (lv != null) {
            // apply the (new) playlist to the adapter
            if (getListAdapter() == null) {
                // The first call creates the adapter with the row layout; later calls only swap
                // its playlist, keeping the same adapter object.
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio97067));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop come from savePlaybackState; both default to 0, which scrolls
            // to the top.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                // restore current item
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto play is decided once per fresh start, and only when both a playlist and the
            // service exist; until then firstLoad stays true and a later call can decide.
            if (firstLoad && playlist != null && audioService != null) {
                // auto play if audio not already playing
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service always auto plays, or when it auto plays when
                // idle and does not hold this playlist. For example, shouldAutoPlay false,
                // shouldAutoPlayWhenIdle true and a service holding another playlist start track
                // 0.
                if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayWhenIdle() && !isPlaying)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Plays the track at a playlist index: it sets the index, hands the playlist to the service
     * and sends the service its play action with TRACK_INDEX. Binding is requested if not bound
     * yet; otherwise the seek bar is re-synced.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item comes from the adapter at the same position, so the adapter position and the
        // playlist index must refer to the same track.
        AudioItem item =
                (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
            }
            else {
                // Without a bound service the index change stays but nothing plays.
                return;
            }
            Intent playerIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playerIntent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", position);
            startService(playerIntent);
            // The total-time view is dropped so setTotalTime looks it up again on the next sync.
            timeTotalView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(playerIntent, playerConnection,
                        BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * The tapped row plus indexOffset gives the playlist index; with an offset of 0, row 3 plays
     * index 3, and a negative sum plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v,
                                   int position, long id) {
        int offsetPos = indexOffset + position;
        if (offsetPos >= 0) {
            playTrack(offsetPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Builds the menu: the share item gets a provider whose intent is created once here, from
     * whatever is playing at that moment; the refresh item is kept only when needRefreshAction is
     * set, and progress requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        boolean ret = true;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Fetch and store ShareActionProvider
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startWhenActionReady) {
                showProgressAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        ret = super.onCreateOptionsMenu(menu);
        return (ret);
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the modes stored in preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(
            Menu menu) {
        // update shuffle mode
        MenuItem subMenuItem =
                menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                // Any order other than SEQUENTIAL checks the on entry.
                subMenuItem = subMenu.findItem(
                        getShuffleMode() == PlayOrder.SEQUENTIAL
                                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        // update repeat mode
        subMenuItem =
                menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                // An unmatched repeat value falls back to checking the off entry.
                RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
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
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                subMenuItem = subMenu.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return (super.onPrepareOptionsMenu(menu));
    }

    /**
     * The shuffle cases apply the mode but leave ret false, so the same item then also goes to
     * ThemeHelper.onOptionsItemSelected and to super. The repeat cases count as handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent playerIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(playerIntent);
                }
                ret = true;
                break;
            case R.id.refresh:
                {
                    // The scroll position is saved before the expansion replaces the list, so
                    // applyListAdapter can restore it afterwards.
                    savePlaybackState();
                    expandPlaylist();
                    ret = true;
                }
                break;
            case R.id.share:
                startActivity(createShareIntent());
                ret = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL,
                        null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF,
                            null);
                    ret = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            null);
                    ret = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS, null);
                    ret = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                String prompt = getString(R.string.no_current_track);
                Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
                ret = true;
                break;
            default:
                break;
        }
        // Unhandled items go to the shared ThemeHelper handler first and to super only if that
        // declines them.
        if (!ret) {
            ret = ThemeHelper.onOptionsItemSelected(this, item);
        }
        if (!ret) {
            ret = super.onOptionsItemSelected(item);
        }
        return (ret);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // remember that the config is changing
        configChanging = true;
        return (super.onRetainNonConfigurationInstance());
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the player buttons and the shuffle and repeat indicators; play, pause and stop act
     * through the service, while previous and next fall back to moving the displayed playlist when
     * the service holds another one.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final PlayOrder shuffleMode;
            int id = v.getId();
            switch (id) {
                case R.id.play:
                    if (audioService != null) {
                        // The service gets this playlist before each play, and playback starts
                        // from the playlist's current index, or 0 without a playlist.
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                        Intent playerIntent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                        playerIntent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        playerIntent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE",
                                0);
                        startService(playerIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent playerIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent playerIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        Intent playerIntent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                    else if (playlist != null) {
                        // The service holds another playlist or none, so only the displayed
                        // playlist's current index moves and the list is redrawn to show it.
                        playlist.moveToPrevious();
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        String prompt = getString(R.string.error_no_playlist);
                        Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent playerIntent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                    else if (playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        String prompt = getString(R.string.error_no_playlist);
                        Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Each tap flips shuffle and confirms the new mode in a toast.
                    shuffleMode =
                            getShuffleMode();
                    if (shuffleMode == PlayOrder.SEQUENTIAL) {
                        setShuffleMode(PlayOrder.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setShuffleMode(PlayOrder.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Each tap advances repeat from OFF to ONE_TRACK to ALL_TRACKS and back to
                    // OFF, with a toast naming the new mode.
                    RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Runs the action chosen in the track context menu: the group id picks the action, and the
     * item id plus indexOffset is the playlist index. Every handled group returns true, even when
     * a guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // An item id of -1 carries no list position and is left to the superclass.
        if (id == -1) {
            return (super.onContextItemSelected(item));
        }
        // For example, a long press on row 2 with indexOffset 0 acts on playlist index 2.
        id += indexOffset;
        switch (item.getGroupId()) {
            case CONTEXT_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    // Each sound group acts only while its enabled flag is set, matching the
                    // entries onCreateContextMenu adds.
                    setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_GROUP_ALARM:
                if (alarmEnabled) {
                    setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String txt = buildItemTitle(audioItem);
                            // When the built text is empty, the generic blurb with the app title
                            // is shared instead.
                            if (txt.length() == 0) {
                                // create generic blurb
                                txt = getString(R.string.listening_to,
                                        ThemeHelper.getTitle(this, themeMode));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
                        }
                        else {
                            String prompt =
                                    getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        String prompt = getString(R.string.error_no_playlist);
                        Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case CONTEXT_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        selectedItem.getSourceType().isLiveStream();
                        // The item is parked in pendingItem and the progress dialog shown;
                        // onPrepareDialog for that dialog starts the actual fetch.
                        pendingItem = selectedItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case CONTEXT_GROUP_HEADPHONE_CACHE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Only cacheable items that are not live streams can be downloaded. The two
                    // download entries differ only in the last download argument and the AUTOPLAY
                    // extra: true here, false for DOWNLOAD_SD.
                    if (audioItem != null
                            && audioItem.isCacheable()
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // A bound cache service is called directly; otherwise the request goes
                            // to AudioCacheService as a DOWNLOAD intent.
                            audioCacheService.download(audioItem.getUri(),
                                    false, true);
                        }
                        else {
                            // tell AudioCacheService to download and cache the media
                            Intent cacheIntent =
                                    new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI",
                                    audioItem.getUri());
                            cacheIntent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY",
                                    true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DOWNLOAD_SD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null
                            && audioItem.isCacheable()
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false, false);
                        }
                        else {
                            // tell AudioCacheService to download and cache the media
                            Intent cacheIntent =
                                    new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI",
                                    audioItem.getUri());
                            cacheIntent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY",
                                    false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case CONTEXT_GROUP_PLAY:
                playTrack(id);
                break;
            // Play from beginning takes the same path as play.
            case CONTEXT_GROUP_PLAY_FROM_BEGINNING:
                playTrack(id);
                break;
            case CONTEXT_GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track.
                    boolean pauseTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(id);
                    if (pauseTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent playerIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                }
                break;
            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    boolean stopTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(id);
                    if (stopTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent playerIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(playerIntent);
                    }
                }
                break;
            case CONTEXT_GROUP_MOVE_TO_BEGINNING:
                boolean update = false;
                if (audioService != null && playlist != null) {
                    boolean moveCurrentTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(id);
                    // For the current track the service seeks to 0 and, if the cache service is
                    // bound, the stored progress is reset; for another track only the stored
                    // progress is reset, which needs the cache service. The list is redrawn when
                    // anything changed.
                    if (moveCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        // set last position to zero
                        audioService.seekTo(0);
                        // update persisted position
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(id), 0);
                        }
                        update = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(id), 0);
                        update = true;
                    }
                    if (update) {
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DELETE_CACHED:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // Deleting uses the bound cache service when present, otherwise a DELETE
                        // intent to AudioCacheService.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            // tell AudioCacheService to delete the cached item
                            Intent cacheIntent =
                                    new Intent("com.weldenia.kitablhob2017.AudioCache.action.DELETE",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                            cacheIntent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                // Groups not listed here are passed to the superclass.
                return (super.onContextItemSelected(item));
        }
        return (true);
    }

    /**
     * Adds entries only for a valid playlist index; each entry's item id is the raw list position,
     * and onContextItemSelected adds indexOffset back.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // acmi.position is the long-pressed row; with indexOffset 0 it is the playlist index
        // itself.
        int id = acmi.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(id)) {
            AudioItem selectedItem = playlist.getItem(id);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only when the item exists; otherwise the header uses the
                // generic title.
                menu.add(CONTEXT_GROUP_TRACK_INFO, acmi.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices whose TelephonyManager reports a phone
            // type.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_GROUP_RINGTONE, acmi.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION, acmi.position,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM, acmi.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, acmi.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the about dialog, the track info dialog with its inflated view, or the indeterminate
     * progress dialog shown while track info loads; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                newDialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                newDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio97067DialogClickListener(this))
                        .setOnCancelListener(new Audio97067DialogCancelListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                newDialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog is handled by Audio97067TaskCancelListener.
                pd.setOnCancelListener(new Audio97067TaskCancelListener(this));
                break;
            default:
                newDialog = super.onCreateDialog(id);
                break;
        }
        return (newDialog);
    }

    /**
     * Runs each time a managed dialog is shown. For TRACK_INFO_DIALOG it copies the saved fields
     * into the view; for GETTING_TRACK_INFO_DIALOG it starts the fetch for pendingItem, whose
     * result comes back through a listener or callback.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The views are filled only while showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A missing or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    }
                    else {
                        text.setText(
                                getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(
                        R.id.artist_heading);
                View line = trackInfoView.findViewById(
                        R.id.artist_line);
                TextView value = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                // Each optional field has a heading, a divider line and a value; all three are
                // shown when the text is non-empty and set to GONE otherwise. Album, year, stream
                // status and description repeat this pattern.
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                        R.id.album_heading);
                line = trackInfoView.findViewById(
                        R.id.album_line);
                value = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                        R.id.year_heading);
                line = trackInfoView.findViewById(
                        R.id.year_line);
                value = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                line = trackInfoView.findViewById(
                        R.id.shoutcast_line);
                value = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                        R.id.description_heading);
                line = trackInfoView.findViewById(
                        R.id.description_line);
                value = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);
                        // complex layout, so restore scroll position after draw
                        ScrollView scroller =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll position is restored only when a description is shown, since
                        // the runnable is posted from this branch.
                        if (scroller != null) {
                            scroller.post(new Audio97067ScrollRunnable(this, scroller));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams get a stream status fetch unless their URI equals lastHtml, in
                // which case postTrackInfo is given LoadedTrack.empty().
                if (item.getSourceType().isLiveStream()) {
                    if (hasChangedHtml(item.getUri())) {
                        pendingItem = item;
                        Audio97067TrackListener listener = new Audio97067TrackListener(this, item);
                        StreamStatusTask task =
                                new StreamStatusTask(listener);
                        infoLoadTask = task;
                        String[] uris = {item.getUri()};
                        task.execute(uris);
                    }
                    else {
                        // showTrackInfo treats LoadedTrack.empty() like null and keeps only the
                        // item title.
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                }
                else {
                    pendingItem = item;
                    Audio97067TrackInfoCallback callback =
                            new Audio97067TrackInfoCallback(this, item);
                    // media bundled in the assets needs a real file descriptor
                    if (item.isAsset()) {
                        MetadataLoadTask task =
                                new MetadataLoadTask(callback);
                        infoLoadTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the URI; with folder
                            // audio and URI a.mp3 it is audio/a.mp3, and with a null or empty
                            // folder just a.mp3.
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + uri : uri;
                            AssetFileDescriptor fd =
                                    getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{fd});
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared before
                            // Audio97067TrackInfoUpdater is posted, so the failed request is not
                            // saved or retried after recreation.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new Audio97067TrackInfoUpdater(this, item));
                            }
                        }
                    }
                    else {
                        // Other non-live items are read by FileMetadataTask from their URI.
                        FileMetadataTask task =
                                new FileMetadataTask(callback);
                        infoLoadTask = task;
                        String[] uri = {item.getUri()};
                        task.execute(uri);
                    }
                }
            }
            else if (handler != null) {
                // Without a pending item there is nothing to fetch, so an error toast is posted
                // instead.
                handler.post(new Audio97067TrackErrorToast(this));
            }
        }
    }

    /**
     * Stores the list scroll position and, with a playlist, its player state and current index in
     * the activity's preferences; applyListAdapter reads the scroll values back.
     */
    private void savePlaybackState() {
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        int offset = 0;
        // The first visible child's top is its pixel offset; when row 5 is first visible with 20
        // pixels scrolled off, listIndex is 5 and listTop is -20, which setSelectionFromTop
        // restores.
        View firstChild = lv.getChildAt(0);
        if (firstChild != null) {
            offset = firstChild.getTop();
        }
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // remember the index and offset from the top
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                // commit writes the values synchronously.
                editor.commit();
            }
        }
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts. The URI is appended when it
     * may be shared, and the result goes into the listening_to string. For example, "Song" with
     * artist "A" and year "1999" gives "Song (A, 1999)". Without a title the URI alone is used.
     */
    private String buildItemTitle(AudioItem item) {
        String txt =
                (item != null)
                        ? item.getTitle()
                        : "";
        if (txt != null && txt.length() > 0) {
            String artist =
                    (item != null)
                            ? item.getArtist()
                            : "";
            String album =
                    (item != null)
                            ? item.getAlbum()
                            : "";
            String year =
                    (item != null)
                            ? item.getYear()
                            : "";
            boolean hasArtist =
                    (artist != null && artist.length() > 0);
            boolean hasAlbum =
                    (album != null && album.length() > 0);
            boolean hasYear =
                    (year != null && year.length() > 0);
            if (hasArtist || hasAlbum || hasYear) {
                StringBuilder builder = new StringBuilder(txt);
                builder.append(" (");
                if (hasArtist) {
                    builder.append(artist);
                    if (hasAlbum) {
                        builder.append(", ");
                        builder.append(album);
                    }
                    if (hasYear) {
                        builder.append(", ");
                        builder.append(year);
                    }
                }
                else if (hasAlbum) {
                    builder.append(album);
                    if (hasYear) {
                        builder.append(", ");
                        builder.append(year);
                    }
                }
                else if (hasYear) {
                    builder.append(year);
                }
                builder.append(")");
                txt = builder.toString();
            }
            if (item.isUriShareable()) {
                if (txt.length() > 0) {
                    txt += " ";
                }
                txt += item.getUri();
            }
        }
        else {
            String url = (item != null) ? item.getUri() : "";
            if (url != null && url.length() > 0) {
                txt = item.getUri();
            }
            else {
                txt = "";
            }
        }
        txt = getString(R.string.listening_to, txt);
        return (txt);
    }

    /**
     * Builds the ACTION_SEND text for the share provider and share menu item: with a prepared
     * service, its now-playing text plus the shareable URI; otherwise the playlist's current item
     * through buildItemTitle; if both give nothing, a generic blurb with the app title.
     */
    private Intent createShareIntent() {
        String txt = "";
        if (audioService != null && audioService.isPrepared()) {
            // get info about current item in AudioService
            String text = audioService.getNowPlayingText();
            // Empty text and the no_track placeholder are not shared.
            if (text != null
                    && text.length() > 0
                    && !text.equals(getString(R.string.no_track))) {
                txt = getString(R.string.listening_to, text);
            }
            // The URI is appended only when the item allows sharing it.
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (txt.length() > 0) {
                    txt += " ";
                }
                txt += item.getUri();
            }
        }
        else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            // get info about current item in playlist
            txt = buildItemTitle(playlist.getCurrentItem());
        }
        if (txt.length() == 0) {
            // create generic blurb
            txt = getString(R.string.listening_to,
                    ThemeHelper.getTitle(this, themeMode));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        return (intent);
    }

    /**
     * Shows the indeterminate spinner on the refresh item. Without a refresh item yet, it records
     * the request in startWhenActionReady and onCreateOptionsMenu shows it later.
     */
    private void showProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startWhenActionReady = false;
        }
        else {
            // delay until onCreateOptionsMenu is called
            startWhenActionReady = true;
        }
    }

    /**
     * Removes the spinner and also drops any deferred request, so a later onCreateOptionsMenu does
     * not show it.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startWhenActionReady = false;
    }

    /**
     * Starts an expansion: a playlist with this activity's id, load mode and current modes is
     * built without calling addTracks and stored in the manager's static slot, then an EXPAND
     * request carries the four resource ids, the file name and a request to save afterwards.
     */
    final void expandPlaylist() {
        Intent managerIntent =
                new Intent("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Audio97067_PlaylistManager.class);
        PlaylistExpander expander =
                new PlaylistExpander(this);
        Playlist newPlaylist =
                expander.setId("Audio97067/playlist_535102_499528_97067").setLoadMode(
                        LOAD_MODE)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setActivityClass(getClass().getName())
                        .build();
        if (newPlaylist != null) {
            // hand the playlist to the playlist manager
            Audio97067_PlaylistManager.setPlaylist(newPlaylist);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID",
                    FILES_RES_ID);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID",
                    TITLES_RES_ID);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    DESCRIPTIONS_RES_ID);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    TRACK_TYPES_RES_ID);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(managerIntent);
            showProgressAction();
        }
        else {
            // If no playlist could be built, a toast reports it and the list is re-applied with
            // the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView lv = getListView();
            applyListAdapter(lv);
        }
    }

    /**
     * Saving passes the playlist through the manager's static slot rather than the intent, so the
     * slot is set before the SAVE request is started.
     */
    final void savePlaylist() {
        Intent managerIntent =
                new Intent("com.weldenia.kitablhob2017.Audio97067.PlaylistManager.action.SAVE", null, this,
                        Audio97067_PlaylistManager.class);
        managerIntent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Audio97067_PlaylistManager.setPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * The time view is looked up on first use and cached.
     */
    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved with the
     * instance state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps one of the three RingtoneManager types to its display name for messages; any other
     * value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(
            int ringtoneType) {
        String ret = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ret = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ret = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ret = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
        return (ret);
    }

    /**
     * Treats a device as having telephony unless TelephonyManager reports PHONE_TYPE_NONE; a
     * missing manager counts as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony =
                manager != null
                        ? manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                        : true;
        return (hasTelephony);
    }

    /**
     * Asks SetRingtoneService to use a track as ringtone, notification or alarm sound. It needs
     * mounted external storage, a playlist and a valid index; live streams are refused, and the
     * ringtone type is refused without telephony. Each refusal shows a toast naming the reason.
     */
    private void setAsRingtone(int index,
                               int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony()
                            && ringtoneType ==
                            RingtoneManager.TYPE_RINGTONE) {
                        String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service receives the item, the playlist folder and the type; its
                        // RINGTONE_SET and ERROR actions are what Audio97067$SetRingtoneReceiver
                        // listens for.
                        Intent intent =
                                new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    String msg =
                            getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else {
                String msg =
                        getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }

        }
        else {
            String msg =
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the seek bar up again on each call and enables it only while the service holds this
     * playlist. With a prepared service it copies the duration as maximum, plus position and total
     * time; it also re-attaches the seek listener and sets the play and pause buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // sync the seekbar to the actual time of the service
                    seekBar.setMax(audioService.getDuration());
                    // The title is filled from the service only when the title view has not been
                    // looked up yet, as after onStop dropped it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // For example, a position of -1 sets progress 0 and shows 0:00, while a known
                    // position is formatted by TimeFormat; an unknown duration likewise shows
                    // 0:00.
                    if (position != UNKNOWN_TIME) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime(ZERO_TIME);
                    }
                    int duration = audioService.getDuration();
                    if (duration != UNKNOWN_TIME) {
                        setTotalTime(TimeFormat.format(duration));
                    }
                    else {
                        setTotalTime(ZERO_TIME);
                    }
                    // The progress updater is scheduled one second later only while playing, so a
                    // paused bar stays still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every sync.
                seekBar.setOnSeekBarChangeListener(new Audio97067SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                // service not created or not playing this playlist
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Zeroes the bar and elapsed time, looking the bar up only when it is not cached.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime(ZERO_TIME);
    }

    void startProgressBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Does nothing until the time view has been looked up; after stopping the blinker the view is
     * made visible.
     */
    void stopProgressBlink() {
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the service exists, a playlist is shown and the service holds the same playlist;
     * the receivers and controls use it to ignore other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // hand the new playlist to the service, keeping its current track if possible
    void mergePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.syncState();
                // If the service's playlist equals the one currently shown, the index search is
                // skipped and only the player state is copied before the hand-over. A different
                // playlist that is not the same as the new one ends the merge, leaving the
                // service's playlist in place.
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is reused when its item is the track the
                    // service is playing; otherwise that track is searched in the new list, first
                    // as an item and then by URI. For example, if the old index is -1 and the
                    // playing track sits at 6 in the new list, the new current index becomes 6.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new list reports the same state as the
                // service.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Applies a shuffle mode to the shown playlist and the service's playlist, updates the icon,
     * stores the mode name in preferences and shows the prompt if one is given; menu selections
     * pass null and get no toast.
     */
    private void setShuffleMode(PlayOrder mode,
                                String prompt) {
        // change the shuffle mode for the current displayed playlist
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // change the shuffle mode for the player
        Playlist servicePlaylist =
                (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is reshuffled only when its order differs from the shown
                // playlist's, or when nothing is shown; a matching order is left alone.
                if (playlist == null || !servicePlaylist.hasSameTrackOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                // remember the shuffle mode
                editor.putString(PLAYLIST_MODE_ATTR, mode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }

    }

    void updateShuffleIcon(PlayOrder mode) {
        ImageView shuffle =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the shown playlist, updates the icon, stores the
     * mode name in preferences and shows the prompt if one is given.
     */
    private void setRepeatMode(RepeatMode mode,
                               String prompt) {
        if (audioService != null) {
            // change the repeat mode for any existing service
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                // remember the repeat mode
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    void updateRepeatIcon(RepeatMode mode) {
        ImageView repeat =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Returns the stored repeat mode; with no stored entry the default name OFF is parsed. A
     * stored string that is not a RepeatMode name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
            result = RepeatMode.valueOf(
                    state.getString(REPEAT_MODE,
                            RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }
        return (result);
    }

    /**
     * Returns the stored shuffle order, SEQUENTIAL when nothing is stored; a stored string that is
     * not a PlayOrder name makes valueOf throw.
     */
    final PlayOrder getShuffleMode() {
        // default shuffle mode is sequential
        PlayOrder result = null;
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
            result = PlayOrder.valueOf(
                    state.getString(PLAYLIST_MODE_ATTR,
                            PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                result = audioService.getPlayOrder();
            }
            else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return (result);
    }

    /**
     * Shows exactly one of the two buttons: pause when playing is true and the service holds this
     * playlist, play otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPauseButton =
                playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton =
                    (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // show pause if this playlist is playing
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton =
                    (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the track info fields for the dialog. A real LoadedTrack adds its song title after a
     * blank line and builds a stream status text: online or offline, current and unique listeners,
     * peak, maximum and bitrate, one per line. LoadedTrack.empty() or null gives the item title
     * alone. Album, artist and year are cleared in every case.
     */
    void showTrackInfo(AudioItem item,
                       LoadedTrack track) {
        String title;
        String shoutcast = "";
        // The check against LoadedTrack.empty() is by identity.
        if (track != null && track != LoadedTrack.empty()) {
            String ls =
                    System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                title = item.getTitle() + ls + ls + track.getSongTitle();
            }
            else {
                title = item.getTitle();
            }
            // Any non-zero stream status counts as online.
            shoutcast = (track.getStreamStatus() != 0)
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);
            shoutcast += ls;
            shoutcast +=
                    getString(R.string.metadata_current_listeners,
                            track.getCurrentListeners(),
                            track.getUniqueListeners());
            shoutcast += ls;
            shoutcast += getString(R.string.metadata_peak_listeners,
                    track.getPeakListeners());
            shoutcast += ls;
            shoutcast += getString(R.string.metadata_max_listeners,
                    track.getMaxListeners());
            shoutcast += ls;
            shoutcast += getString(R.string.metadata_bitrate,
                    track.getBitrate());
        }
        else {
            // show generic dialog with just the name
            title = item.getTitle();
        }
        trackInfoTitle = title;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = shoutcast;
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item before posting the result, so a recreation afterwards does
     * not treat the fetch as still pending.
     */
    void postTrackInfo(AudioItem item, LoadedTrack track) {
        infoLoadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio97067PlaybackStartRunnable(this, item, track));
        }
    }

    /**
     * False for a null URI; otherwise true unless the URI equals lastHtml.
     */
    boolean hasChangedHtml(String uri) {
        return (uri != null && !uri.equals(lastHtml));
    }

    /**
     * Reuses a single Toast and sets its text for each message; null or empty messages are
     * ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

}
