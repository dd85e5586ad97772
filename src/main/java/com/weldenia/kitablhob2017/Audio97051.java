/*
 * A list screen for a single audio playlist built from resource arrays. It has play, pause,
 * previous and next controls, a seek bar, shuffle and repeat toggles, and per-track context
 * actions for ringtones, sharing, track info and caching. Playback runs in the bound AudioService:
 * onStart binds it and registers three broadcast receivers that push state, position and playlist
 * changes back into this screen's fields, and onStop unbinds and unregisters them. Expandable
 * playlists come from Audio97051_PlaylistManager, which loads, expands and saves them in the
 * background and answers by broadcast. Shuffle, repeat and list position persist in
 * SharedPreferences, and track-info dialog state survives recreation through the saved Bundle.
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
import android.widget.ListAdapter;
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

public class Audio97051 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Name of the shared preference file that holds the shuffle and repeat settings. The list
     * scroll position goes to getPreferences instead.
     */
    private static final String prefsName = "com.weldenia.kitablhob2017.AudioActivity";

    /**
     * Created with the activity, so runnables posted from postTrackMetadata and the track-info
     * paths run on the UI thread.
     */
    private final Handler handler = new Handler();

    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private PlayerType playerMode = PlayerType.STREAM;

    static boolean autoPlay = true;

    private Toast toast = null;
    /**
     * Together with bindRequested, this decides whether onStart binds and onStop unbinds.
     * bindRequested stops a second bind while the first is still pending.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context actions; the ringtone
     * entry also needs telephony.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True when the track arrays call for a manager-built playlist. It picks between loading
     * through Audio97051_PlaylistManager and building the list in place, and it is kept in the
     * Bundle across recreation.
     */
    private boolean playlistExpandable;
    boolean blinkVisible = false;
    /**
     * True while the track-info dialog is up. Together with the track* strings below, it lets
     * onPrepareDialog refill that dialog after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Scroll offset of the track-info dialog, written by onSaveInstanceState and restored in
     * onCreate (default 0).
     */
    int scrollY;
    /**
     * Decides whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Set when the refresh spinner was requested before the menu existed; onCreateOptionsMenu
     * shows the spinner once refreshMenuItem is known.
     */
    private boolean progressPending;
    private boolean retainingConfig;
    /**
     * The last text passed to setTrackTitle. It is saved in the Bundle and compared with the
     * no-track string by the service receiver.
     */
    String statusText;
    /**
     * The track whose info the progress dialog is fetching. Non-null means a lookup is pending; it
     * is saved so that onCreate can restart the lookup.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task; cancelled in onDestroy and cleared when a result is posted.
     */
    BackgroundTask pendingTask;
    /**
     * A live stream whose uri equals this value skips the status request in onPrepareDialog and
     * gets empty metadata.
     */
    volatile String lastBadHtml;
    Playlist playlist;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Added to every list position before it is used as a playlist index.
     */
    private int listOffset;
    private CacheRefreshTask2 cacheRefreshTask;

    /**
     * List scroll state captured on save and applied in onResume.
     */
    private Parcelable listState;

    boolean firstLoad;
    private MenuItem refreshMenuItem;

    private Audio97051$AudioServiceReceiver audioServiceReceiver;
    private Audio97051$SetRingtoneReceiver ringtoneReceiver;
    private Audio97051$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * PLAYLIST_FILENAME is the file the manager loads from and saves to, and PLAYLIST_RESOURCE is
     * the id given to every playlist built here. The KEY_ constants name preference entries.
     */
    private static final String
            PLAYLIST_FILENAME = "Audio97051_playlist.json",
            PLAYLIST_RESOURCE = "Audio97051/playlist_535102_499528_97051",
            KEY_LIST_INDEX = "listIndex",
            KEY_LIST_TOP = "listTop",
            KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * onCreateDialog and onPrepareDialog switch on it.
     */
    public static final int
            PROGRESS_DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Null until the service connection supplies it, and again after onDestroy, which is why most
     * controls check it first.
     */
    AudioService audioService;

    private int rotation = -1;
    int themeId = -1;

    /**
     * When this is null, the cache actions fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Toggles the current-time view while paused; started by the receivers and stopped through
     * stopTimeBlinking.
     */
    TimeBlinker timeBlinker =
            new TimeBlinker(
                    new BlinkRunnable(this));
    /**
     * Posted by updateSeekBar one second later while the service is playing.
     */
    Runnable progressUpdater =
            new ProgressUpdateRunnable2(this);
    boolean cacheBound;

    private ImageView backgroundView;

    /**
     * Builds the screen in this order: controls, theme, list, background, restored dialog state,
     * then the playlist. The playlist step has three paths. If the manager is busy, the screen
     * waits for its broadcast. If the tracks are expandable, the manager is asked to load a saved
     * copy. Otherwise the playlist is built from the resource arrays at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View delayedView = stub.inflate();
            if (delayedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView =
                        (TextView) delayedView.findViewById(
                                R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color that fails to parse leaves the layout's own color.
                        titleView.setTextColor(ColorUtils.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iaex) {
                        // ignore it
                    }
                }
            }
        }

        {
            // Play and pause are kept in fields because updatePlayPauseButtons switches their
            // visibility; the other controls only need the click listener.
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
            {
                ImageButton iv = (ImageButton) findViewById(R.id.prev);
                if (iv != null) {
                    iv.setOnClickListener(this);
                }
            }
            {
                ImageButton iv = (ImageButton) findViewById(R.id.next);
                if (iv != null) {
                    iv.setOnClickListener(this);
                }
            }
            {
                View v = findViewById(R.id.indicator_shuffle_box);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
            {
                View v = findViewById(R.id.indicator_repeat_box);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }

        // -1 means no theme has been chosen yet for this instance.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            BitmapLoader.loadInto(backgroundView,
                    getResources(), R.drawable.audio97051_background_image);
        }

        boolean gettingTrackInfo = false;
        // Restores the track-info and refresh state written by onSaveInstanceState, using the same
        // keys.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(
                            "ShowingTrackInfo");
            lastBadHtml =
                    savedInstanceState.getString(
                            "LastBad7Html");
            AudioItem pendingItem =
                    savedInstanceState.getParcelable(
                            "GettingTrackInfo");
            // A saved pending item means a track-info lookup was under way; it is resumed and also
            // affects the playlist age below.
            if (pendingItem != null) {
                gettingTrackInfo = true;
                this.pendingItem = pendingItem;
            }
            trackTitle =
                    savedInstanceState.getString(
                            "TrackInfoTitle");
            trackAlbum =
                    savedInstanceState.getString(
                            "TrackInfoAlbum");
            trackArtist =
                    savedInstanceState.getString(
                            "TrackInfoArtist");
            trackYear =
                    savedInstanceState.getString(
                            "TrackInfoYear");
            trackShoutcast =
                    savedInstanceState.getString(
                            "TrackInfoShoutcast");
            trackDescription =
                    savedInstanceState.getString(
                            "TrackInfoDescription");
            scrollY =
                    savedInstanceState.getInt(
                            "TrackInfoScrollY", 0);
            statusText =
                    savedInstanceState.getString(
                            "StatusText");
            // The title is restored before the service reconnects, so the label isn't blank
            // meanwhile.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending =
                    savedInstanceState.getBoolean(
                            "StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean(
                            "NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean(
                            "PlaylistIsExpandable");
        }

        // Only a fresh start may auto-play the first track in refreshList.
        firstLoad = savedInstanceState == null;

        // If the manager is already loading or expanding, its broadcast will deliver the playlist,
        // so no new request is made.
        if (!Audio97051_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio97051_track_types,
                            R.array.Audio97051_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 as the maximum age while the track-info dialog is shown or pending, and
                // 86400000 ms (one day) otherwise.
                long maxAge = showingTrackInfo || gettingTrackInfo ? 0l : 86400000l;
                loadPlaylist(maxAge);
            } else {
                // Non-expandable tracks go straight into a playlist from the four resource arrays,
                // carrying the current shuffle and repeat choices.
                playlist =
                        new PlaylistExpander(this)
                                .setId(PLAYLIST_RESOURCE)
                                .addTracks(this,
                                        R.array.Audio97051_track_files,
                                        R.array.Audio97051_track_titles,
                                        R.array.Audio97051_track_descriptions,
                                        R.array.Audio97051_track_types)
                                .setLoadMode(LoadMode.AUTOMATIC)
                                .setPlayOrder(getPlaylistMode())
                                .setRepeatMode(getRepeatMode())
                                .setActivityClass(getClass().getName())
                                .build();

                refreshList(listView);
            }
        } else {
            // After recreation these flags came from the Bundle, so only a fresh start computes
            // them here.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio97051_track_types,
                                R.array.Audio97051_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows the spinner, or marks it pending until the menu
            // exists.
            if (Audio97051_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        {
            LinearLayout contentView =
                    (LinearLayout) findViewById(R.id.contentLayout);
            ActivityLifecycleHooks.onCreate(this, contentView);
        }

        ActivityInitializer.initialize(this);

        {
            // The display rotation at creation is kept in rotation.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }
    }

    /**
     * Builds share text for a track: the title, then any of artist, album and year in parentheses,
     * then the uri if it is shareable. An item without a title falls back to its uri alone, and a
     * null item gives an empty description. For example, title "Intro", artist "A", year "Y" and
     * shareable uri "u" give "Intro (A, Y) u", wrapped by the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean have_artist = artist != null && artist.length() > 0;
                boolean have_album = album != null && album.length() > 0;
                boolean have_year = year != null && year.length() > 0;
                if (have_artist || have_album || have_year) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(description);
                    sb2.append(" (");
                    if (have_artist) {
                        sb2.append(artist);
                        if (have_album) {
                            sb2.append(", ");
                            sb2.append(album);
                        }
                        if (have_year) {
                            sb2.append(", ");
                            sb2.append(year);
                        }
                    } else if (have_album) {
                        sb2.append(album);
                        if (have_year) {
                            sb2.append(", ");
                            sb2.append(year);
                        }
                    } else if (have_year) {
                        sb2.append(year);
                    }
                    sb2.append(")");
                    description = sb2.toString();
                }
                if (item.isUriShareable()) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(description);
                    if (description.length() > 0) {
                        sb2.append(" ");
                    }
                    sb2.append(item.getUri());
                    description = sb2.toString();
                }
            }
        }
        return getString(
                R.string.listening_to, description);
    }

    /**
     * Checks in turn that external storage is mounted, that a playlist exists, that the item is
     * valid, that it is not a live stream, and, for ringtones, that the device has telephony. A
     * failed check shows a toast. Otherwise SetRingtoneService gets the item, the playlist folder
     * and the RingtoneManager type.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILENAME, passing maxAge as the maximum age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * Audio97051$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent;
        intent =
                new Intent(
                        "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.action.LOAD",
                        null, this,
                        Audio97051_PlaylistManager.class);
        intent.putExtra(
                "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra(
                "com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use, or points the existing one at the current
     * playlist. It then restores the scroll position written by savePlayerState and, on a fresh
     * start, may auto-play.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio97051);
                setListAdapter(adapter);
            } else {
                // This cast assumes the only adapter ever set is the PlaylistAdapter created
                // above.
                PlaylistAdapter arrayAdapter =
                        (PlaylistAdapter) adapter;
                if (arrayAdapter != null) {
                    arrayAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index =
                        prefs.getInt(KEY_LIST_INDEX, 0);
                int top =
                        prefs.getInt(KEY_LIST_TOP, 0);
                // Uses the first visible row and its pixel offset; with nothing saved this is row
                // 0 at offset 0.
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-plays track 0 when the service always asks for it, or when it asks for
            // auto-play when idle and this playlist is not already loaded. firstLoad is cleared
            // only once the service is bound, so an unbound first call leaves it for a later
            // refresh.
            if (firstLoad &&
                    playlist != null && audioService != null) {
                boolean ownPlaylist = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                if (audioService.shouldAutoPlay() ||
                        audioService.shouldAutoPlayWhenIdle() && !ownPlaylist) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Fills the track-info fields. With stream metadata the title gains the current song after a
     * blank line, and the shoutcast block lists status, listeners, peak, maximum and bitrate, one
     * per line. Without metadata the shoutcast block is empty. Artist, album and year are always
     * cleared. item must not be null.
     */
    void setTrackInfo(AudioItem item, LoadedTrack track) {
        // The result is compared by reference with LoadedTrack.empty(), which marks a result
        // without metadata.
        if (track != null && track != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (track.getSongTitle().length() > 0) {
                trackTitle = item.getTitle() + newline + newline + track.getSongTitle();
            } else {
                trackTitle = item.getTitle();
            }
            trackShoutcast = new StringBuilder()
                    .append(track.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            track.getCurrentListeners(),
                            track.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            track.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            track.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            track.getBitrate())).toString();
        } else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * True only if the cache service is bound, the uri is non-empty, and a file exists at the
     * cache service's path for that uri.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Clears the pending lookup first, so a later save doesn't restart it, then hands the result
     * to PlayTrackRunnable on the UI thread.
     */
    void postTrackMetadata(AudioItem item, LoadedTrack track) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(
                    new PlayTrackRunnable(this, item, track));
        }
    }

    /**
     * Applies the order to the screen's playlist and to the service's playlist, saves it under
     * KEY_PLAYLIST_MODE and optionally shows a toast. The service's playlist is reshuffled only if
     * its track order differs from the screen's freshly shuffled one, so a shared order is not
     * shuffled twice.
     */
    private void setPlaylistMode(PlayOrder order, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist sp = null;
        if (audioService != null) {
            sp = audioService.getPlaylist();
        }
        if (sp != null) {
            sp.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE &&
                    (playlist == null || !sp.hasSameTrackOrder(playlist))) {
                sp.shuffle();
            }
        }
        updateShuffleIndicator(order);
        SharedPreferences prefs =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =
                    prefs.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MODE,
                        order.name());
                // commit writes at once, so getPlaylistMode returns the new order immediately
                // afterwards.
                editor.commit();
            }
        }
        if (toastMessage != null &&
                toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * SEQUENTIAL and any other order show the off icon; only SHUFFLE shows the on icon.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffleIcon =
                (ImageView) findViewById(
                        R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (order) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the playlist, updates the icon, saves it under
     * REPEAT_MODE and optionally shows a toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =
                    prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null &&
                toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Unlisted modes show the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIcon =
                (ImageView) findViewById(
                        R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Shows one of the two buttons. Pause appears only when the caller says it is playing and the
     * service is on this playlist; otherwise play appears. Missing buttons are looked up again.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingPlaylist =
                playing &&
                        isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Stops the blinking of the current time and makes it visible again. */
    void stopTimeBlinking() {
        // If the time view has not been found yet, the blinker is left as it is.
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null html never counts as different, so a live stream with a null uri goes straight to
     * empty metadata.
     */
    boolean isDifferentHtml(String html) {
        boolean different = false;
        if (html != null &&
                !html.equals(lastBadHtml)) {
            different = true;
        }
        return different;
    }

    /**
     * Marks index as current, hands the playlist to the service and starts the service's play
     * action with that index. If the service is not connected, it also binds with the same intent;
     * otherwise the seek bar is refreshed at once. The list adapter must already be set.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item =
                (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, this,
                        audioService.getClass());
                intent.putExtra(
                        "com.weldenia.kitablhob2017.extra.TRACK_INDEX",
                        index);
                startService(intent);
                // Clearing the cached title view makes updateSeekBar fetch the title from the
                // service again.
                trackTitleView = null;
                if (!serviceConnected) {
                    bindRequested = true;
                    {
                        bindService(intent,
                                audioConnection,
                                BIND_AUTO_CREATE);
                    }
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Installs newPlaylist in the service while trying to keep the playing track. If the service
     * is on another playlist unrelated to newPlaylist, it returns without changing anything.
     * Otherwise the track index is taken from the service's playlist if it still matches the
     * playing item, else found in newPlaylist by item and then by uri. Example: the item playing
     * at index 3 now sits at index 4 after a track was inserted, so indexOf returns 4 and that
     * becomes current.
     */
    void replacePlaylist(Playlist newPlaylist) {
        if (audioService != null &&
                newPlaylist != null) {
            Playlist current =
                    audioService.getPlaylist();
            if (current != null) {
                Playlist.syncState();
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        // Another playlist is playing, so the service is left alone.
                        return;
                    }
                    int trackIndex =
                            current.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.isSameTrack(current.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex =
                                    newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex =
                                        newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist inherits the player state, such as Paused, so its rows reflect
                // it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Reuses a single Toast, so rapid messages replace each other instead of queuing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws.
     */
    private String ringtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(
                requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop need the service. Previous
     * and next need either the service on this playlist or a local playlist to move through.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    // Play resumes at the playlist's current index, or at 0 when there is no
                    // playlist.
                    intent.putExtra(
                            "com.weldenia.kitablhob2017.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else {
                if (id == R.id.pause) {
                    if (audioService != null) {
                        startService(new Intent(
                                audioService.getPauseAction(),
                                null, this,
                                audioService.getClass()));
                    }
                } else {
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            startService(new Intent(
                                    audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass()));
                        }
                    } else {
                        if (id == R.id.prev) {
                            // While the service plays this playlist, previous goes to the service;
                            // otherwise only the current index moves and the rows redraw.
                            if (isPlayingPlaylist()) {
                                startService(new Intent(
                                        audioService.getPreviousAction(),
                                        null, this,
                                        audioService.getClass()));
                            } else {
                                if (playlist != null) {
                                    playlist.moveToPrevious();
                                    BaseAdapter adapter =
                                            (BaseAdapter) getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (id == R.id.next) {
                                // Same rule as previous, moving forward with a MANUAL reason.
                                if (isPlayingPlaylist()) {
                                    startService(new Intent(
                                            audioService.getNextAction(),
                                            null, this,
                                            audioService.getClass()));
                                } else {
                                    if (playlist != null) {
                                        playlist.moveToNext(TrackChangeReason.MANUAL);
                                        BaseAdapter adapter =
                                                (BaseAdapter) getListAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(this,
                                                R.string.error_no_playlist,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (id == R.id.indicator_shuffle_box) {
                                    PlayOrder order =
                                            getPlaylistMode();
                                    if (order == PlayOrder.SEQUENTIAL) {
                                        setPlaylistMode(
                                                PlayOrder.SHUFFLE,
                                                getString(R.string.audio_shuffle_is_on));
                                    } else {
                                        setPlaylistMode(
                                                PlayOrder.SEQUENTIAL,
                                                getString(R.string.audio_shuffle_is_off));
                                    }
                                } else {
                                    // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to
                                    // OFF.
                                    if (id == R.id.indicator_repeat_box) {
                                        RepeatMode repeat =
                                                getRepeatMode();
                                        switch (repeat) {
                                            case OFF:
                                                setRepeatMode(
                                                        RepeatMode.ONE_TRACK,
                                                        getString(R.string.repeating_current_song));
                                                break;
                                            case ONE_TRACK:
                                                setRepeatMode(
                                                        RepeatMode.ALL_TRACKS,
                                                        getString(R.string.repeating_all_songs));
                                                break;
                                            case ALL_TRACKS:
                                                setRepeatMode(
                                                        RepeatMode.OFF,
                                                        getString(R.string.repeat_is_off));
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id names the action; listOffset turns
     * the position into a playlist index. Handled groups return true, unknown groups go to the
     * superclass, and an id of -1 is never offset.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                {
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each
                    // only while its flag is on.
                    if (ringtoneEnabled) {
                        setAsSound(index,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2:
                {
                    if (notificationEnabled) {
                        setAsSound(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3:
                {
                    if (alarmEnabled) {
                        setAsSound(index,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4:
                {
                    // Shares describeTrack's text as plain text, or the app title when that text
                    // is empty.
                    if (shareEnabled) {
                        if (playlist != null) {
                            Intent shareIntent = null;
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlaying = describeTrack(audioItem);
                                if (nowPlaying == null || nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            ThemeHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                if (shareIntent != null) {
                                    startActivity(shareIntent);
                                }
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case 6:
                {
                    // Starts a track-info lookup. pendingItem must be set before showDialog,
                    // because onPrepareDialog reads it to start the task.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(PROGRESS_DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case 12:
                {
                    // Caches the track without auto-play. Live streams and non-cacheable items are
                    // skipped, and without a bound cache service the request goes by intent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null &&
                                audioItem.isCacheable()) {
                            if (!audioItem.getSourceType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 11:
                {
                    // Same as the previous group but with auto-play on.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null &&
                                audioItem.isCacheable()) {
                            if (!audioItem.getSourceType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the bound cache service, so without it nothing happens.
                    if (playlist != null &&
                            cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 19:
                {
                    // Deletes the cached copy, directly or by intent when the cache service is not
                    // bound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.weldenia.kitablhob2017.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 14:
                {
                    // Groups 14 and 15 both play the track.
                    playTrack(index);
                    break;
                }
                case 15:
                {
                    playTrack(index);
                    break;
                }
                case 18:
                {
                    // Resets the saved progress to 0. If the track is the current one in the
                    // playing playlist, the service also seeks to 0; otherwise a reset needs the
                    // cache service. The rows redraw only if something was reset.
                    if (audioService != null &&
                            playlist != null) {
                        boolean nowPlaying =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(index);
                        boolean resetting = false;
                        if (nowPlaying) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            resetting = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(index), 0);
                                resetting = true;
                            }
                        }
                        if (resetting) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 16:
                {
                    // Pause and stop (groups 16 and 17) act only on the current track of the
                    // playing playlist.
                    if (audioService != null &&
                            playlist != null) {
                        boolean nowPlaying =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(index);
                        if (nowPlaying) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getPauseAction(),
                                    null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17:
                {
                    if (audioService != null &&
                            playlist != null) {
                        boolean nowPlaying =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(index);
                        if (nowPlaying) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            consumed = true;
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Builds the menu for one row from groups 6 and 1 to 4. The item id holds the raw list
     * position, which onContextItemSelected offsets again. An invalid index leaves the menu
     * without header or items.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + listOffset;

        if (playlist != null &&
                playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(
                        audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(
                        R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled &&
                    hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about dialog. Dialog 2 is the track-info dialog, whose view is kept in
     * trackInfoView for onPrepareDialog. PROGRESS_DIALOG_GETTING_TRACK_INFO is an indeterminate
     * progress dialog that can be cancelled.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener2(this))
                        .setOnCancelListener(new DismissCancelListener2(this))
                        .create();
                break;
            case PROGRESS_DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new CancelLoadingListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the list menu and wires the share provider with the current share text, then the
     * default menu. The refresh item is kept only when needRefreshAction is set, and a pending
     * spinner is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        boolean handled = true;
        if (handled) {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(
                    R.menu.audio_list_options_menu,
                    menu);
            if (shareMenuEnabled) {
                ShareActionProvider provider = null;
                MenuItem item = menu.findItem(R.id.share);
                if (item != null) {
                    provider = (ShareActionProvider) item.getActionProvider();
                    if (provider != null) {
                        provider.setShareHistoryFileName("share_history.xml");
                        Intent intent = createShareIntent();
                        provider.setShareIntent(intent);
                    }
                }
            } else {
                menu.removeItem(R.id.share);
            }
            inflater.inflate(
                    R.menu.default_options_menu, menu);
            if (needRefreshAction) {
                refreshMenuItem = menu.findItem(R.id.refresh);
                if (progressPending) {
                    showRefreshProgress();
                }
            } else {
                refreshMenuItem = null;
                menu.removeItem(R.id.refresh);
            }
            handled = true;
        }
        if (handled) {
            handled = super.onCreateOptionsMenu(menu);
        }
        return handled;
    }

    /**
     * Cancels any running track-info task and drops the references to the service and the
     * background image.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);

        super.onDestroy();

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        this.audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Tapping a row plays it; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here go to ThemeHelper and then to the superclass. The repeat items count
     * as handled only when a playlist exists. Refresh saves the list position before asking for a
     * new expansion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
        }
        if (handled || ThemeHelper.onOptionsItemSelected(this, item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state every time the screen leaves the foreground;
     * retainingConfig is cleared here after being set in onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
        savePlayerState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is refilled from the track* fields. Artist, album, year, shoutcast and description
     * each show their heading, divider and text only when the text is non-empty. The progress
     * dialog starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo &&
                        trackInfoView != null) {
                    {
                        TextView titleTextView =
                                (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleTextView != null) {
                            if (trackTitle != null && trackTitle.length() > 0) {
                                titleTextView.setText(trackTitle);
                            } else {
                                titleTextView.setText(getString(R.string.track_has_no_title));
                            }
                        }
                    }
                    {
                        View headerView = trackInfoView.findViewById(R.id.artist_heading);
                        View lineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackArtist != null && trackArtist.length() > 0) {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View headerView = trackInfoView.findViewById(R.id.album_heading);
                        View lineView = trackInfoView.findViewById(R.id.album_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackAlbum != null && trackAlbum.length() > 0) {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View headerView = trackInfoView.findViewById(R.id.year_heading);
                        View lineView = trackInfoView.findViewById(R.id.year_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackYear != null && trackYear.length() > 0) {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackShoutcast != null && trackShoutcast.length() > 0) {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View headerView = trackInfoView.findViewById(R.id.description_heading);
                        View lineView = trackInfoView.findViewById(R.id.description_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackDescription != null && trackDescription.length() > 0) {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackDescription);
                                textView.setVisibility(View.VISIBLE);
                                ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (sv != null) {
                                    // Posted so the scroll runs after the new text is laid out.
                                    sv.post(new ScrollToEndRunnable2(this, sv));
                                }
                            }
                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case PROGRESS_DIALOG_GETTING_TRACK_INFO:
                // Live streams ask for stream status from the uri unless it equals lastBadHtml.
                // Other tracks read file metadata, from assets or from a path. Results reach the
                // UI through the listener or callback.
                if (pendingItem != null) {
                    AudioItem plItem = pendingItem;
                    if (plItem.getSourceType().isLiveStream()) {
                        String pageHtml = plItem.getUri();
                        if (isDifferentHtml(pageHtml)) {
                            pendingItem = plItem;
                            PlaylistErrorListener listener =
                                    new PlaylistErrorListener(this, plItem);
                            StreamStatusTask statusTask =
                                    new StreamStatusTask(listener);
                            pendingTask = statusTask;
                            statusTask.execute(new String[]{pageHtml});
                        } else {
                            postTrackMetadata(plItem,
                                    LoadedTrack.empty());
                        }
                    } else {
                        pendingItem = plItem;
                        TrackInfoCallback2 callback =
                                new TrackInfoCallback2(this, plItem);
                        // Asset paths sit under the playlist folder when one is set. Example:
                        // folder "audio" and uri "a.mp3" give "audio/a.mp3". A restored screen
                        // whose playlist is not back yet has no folder: the asset is not found.
                        if (plItem.isAsset()) {
                            MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                            pendingTask = assetTask;
                            try {
                                String path = plItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoRunnable2(this, plItem));
                                }
                            }
                        } else {
                            FileMetadataTask fileTask = new FileMetadataTask(callback);
                            pendingTask = fileTask;
                            fileTask.execute(new String[]{plItem.getUri()});
                        }
                    }
                } else {
                    // With no pending item, TrackInfoErrorRunnable2 is posted.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable2(this));
                    }
                }
                break;
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat settings; unlisted repeat modes check off.
     */
    @Override
    public boolean onPrepareOptionsMenu(
            Menu menu) {
        boolean handled = true;
        if (handled) {
            MenuItem item = menu.findItem(R.id.shuffle_mode);
            if (item != null) {
                SubMenu subMenu = item.getSubMenu();
                if (subMenu != null) {
                    PlayOrder order = getPlaylistMode();
                    MenuItem orderItem = subMenu.findItem(
                            order == PlayOrder.SEQUENTIAL ?
                                    R.id.shuffle_mode_off :
                                    R.id.shuffle_mode_on);
                    if (orderItem != null) {
                        orderItem.setChecked(true);
                    }
                }
            }
            {
                MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
                if (repeatItem != null) {
                    SubMenu subMenu = repeatItem.getSubMenu();
                    if (subMenu != null) {
                        RepeatMode mode = getRepeatMode();
                        int repeatModeMenuId = -1;
                        switch (mode) {
                            case OFF:
                                repeatModeMenuId = R.id.repeat_mode_off;
                                break;
                            case ONE_TRACK:
                                repeatModeMenuId = R.id.repeat_mode_single;
                                break;
                            case ALL_TRACKS:
                                repeatModeMenuId = R.id.repeat_mode_all;
                                break;
                            default:
                                repeatModeMenuId = R.id.repeat_mode_off;
                                break;
                        }
                        MenuItem modeItem = subMenu.findItem(repeatModeMenuId);
                        if (modeItem != null) {
                            modeItem.setChecked(true);
                        }
                    }
                }
            }
            handled = true;
        }
        if (handled) {
            handled = super.onPrepareOptionsMenu(menu);
        }
        return handled;
    }

    /**
     * For expandable playlists, syncs with the manager again. An expanded status starts a new
     * expansion, and a saved status reloads a copy up to 86400000 ms (one day) old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus status =
                    Audio97051_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume rather than here.
        listState = savedInstanceState.getParcelable("listState");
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
        // Stays true until the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The dialog scroll offset is written only while the
     * track-info dialog is showing; otherwise onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        int scrollPosition;
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo &&
                trackInfoView != null) {
            View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollPosition = scrollView.getScrollY();
                scrollY = scrollPosition;
                outState.putInt(
                        "TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean(
                "StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start; bindRequested blocks a repeat bind while one is
     * pending. Each of the three receivers is registered if it is not already; onStop unregisters
     * and nulls them, so the next onStart registers them afresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        ActionBar bar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(bar, themeId);
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.weldenia.kitablhob2017.audio.action.START",
                    null, this,
                    AudioService.class);
            intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.broadcast.ERROR");

            // Broadcasts without categories still match, since all of an intent's categories must
            // be in the filter and not the other way round.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio97051$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.weldenia.kitablhob2017.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio97051$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio97051$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Before the service connects this only disables the seek bar.
        updateSeekBar();
    }

    /**
     * Reads the stored order, or SEQUENTIAL when none is stored; valueOf throws if the stored name
     * is not a PlayOrder constant. If order is still null, it falls back to the playlist, then the
     * service, then SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(
                    prefs.getString(KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    order = audioService.getPlayOrder();
                } else {
                    order = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return order;
    }

    /**
     * Same lookup as getPlaylistMode for the REPEAT_MODE entry, defaulting to OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            repeat = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeat = audioService.getRepeatMode();
                } else {
                    repeat = RepeatMode.OFF;
                }
            }
        }
        return repeat;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache refresh, unbinds and unregisters the receivers. It then drops the cached title view
     * and seek bar so they are looked up again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audio97051_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshList reads back through
     * setSelectionFromTop, plus the player state and current track index. Example: row 5 scrolled
     * up 20 px is stored as index 5 and top -20.
     */
    private void savePlayerState() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int top =
                (firstVisibleView == null) ? 0 :
                        firstVisibleView.getTop();
        SharedPreferences prefs =
                getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, index);
                editor.putInt(KEY_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is the same as the screen's; the
     * receivers and controls use it to tell this screen's playback from other playback.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as
     * having none.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int phoneType = telManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Prefers the service's prepared track: its now-playing text, unless that is the no-track
     * string, plus the uri if it is shareable. Next comes the playlist's current item through
     * describeTrack, and last the app title.
     */
    private Intent createShareIntent() {
        // share intent
        String nowPlaying = "";

        if (audioService != null && audioService.isPrepared()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.isUriShareable()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(nowPlaying);
                    if (nowPlaying.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(audioItem.getUri());
                    nowPlaying = sb.toString();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                nowPlaying = describeTrack(audioItem);
            }
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ThemeHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Looks up the seek bar again each time, because onStop clears it. The bar is enabled only
     * while the service plays this playlist. When the service is prepared, the maximum is the
     * duration and the progress is the position, and -1 from the service shows 0:00. While
     * playing, progressUpdater runs after 1000 ms.
     */
    final void updateSeekBar() {
        seekBar =
                (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean serviceAvailable =
                    audioService != null;
            boolean playingThis =
                    serviceAvailable &&
                            isPlayingPlaylist();
            if (!playingThis) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means the title hasn't been set since start or since
                    // playTrack, so it is taken from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position =
                            audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration =
                            audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * statusText is recorded even when no title view exists, so it is still saved and compared
     * later.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView =
                    (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Shows the spinner in the refresh item, or sets progressPending for onCreateOptionsMenu when
     * the menu isn't built yet.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also cancels a pending spinner that never got shown.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Publishes a playlist without tracks, carrying id, load mode, order and repeat, as the
     * manager's current playlist. It then asks the manager to fill it from the four resource
     * arrays and save it to PLAYLIST_FILENAME. The spinner runs until PLAYLIST_EXPANDED or
     * ERROR_EXPANDING arrives.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent(
                        "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(),
                        Audio97051_PlaylistManager.class);
        Playlist newPlaylist =
                new PlaylistExpander(this)
                        .setId(PLAYLIST_RESOURCE)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClass(getClass().getName())
                        .build();
        if (newPlaylist != null) {
            Audio97051_PlaylistManager.
                    setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio97051_track_files);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio97051_track_titles);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio97051_track_descriptions);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio97051_track_types);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra(
                    "com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast is shown and the existing list is redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The view is looked up lazily; updates before the layout has it are dropped.
     */
    final void setCurrentTime(String display) {
        if (currentTimeView == null) {
            currentTimeView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(display);
        }
    }

    private void setTotalTime(String display) {
        if (totalTimeView == null) {
            totalTimeView =
                    (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(display);
        }
    }

    /**
     * Hands the screen's playlist to the manager as its current playlist and asks it to save to
     * PLAYLIST_FILENAME. The PLAYLIST_SAVED reply needs no handling.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent(
                        "com.weldenia.kitablhob2017.Audio97051.PlaylistManager.action.SAVE",
                        null, this,
                        Audio97051_PlaylistManager.class);
        intent.putExtra(
                "com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audio97051_PlaylistManager.
                setCurrentPlaylist(playlist);
        startService(intent);
    }

}
