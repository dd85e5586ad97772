/*
 * Shows a playlist of audio tracks and drives AudioService with play, pause, stop, previous and
 * next intents. Three broadcast receivers and a one-second progress runnable keep the seek bar,
 * times, title, buttons and shuffle and repeat icons in step with the player. The playlist is
 * built from resource arrays, or, when those make it expandable, loaded, expanded and saved
 * through Audio97070_PlaylistManager, whose broadcasts hand it back. Shuffle and repeat choices
 * live in shared preferences that getPlayOrder and getRepeatMode reread on every call. onStart
 * binds and registers; onStop saves, unregisters and unbinds. Row long-presses offer sound, share
 * and track info actions.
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
 * Every playback button and both indicator boxes use this activity as their click listener, so
 * onClick dispatches on the clicked view's id.
 */
public class Audio97070
        extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog once; onPrepareDialog
     * runs every time one is shown and either fills the track info dialog or, for the progress
     * dialog, starts the metadata fetch.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * -1 means the theme has not been looked up yet. onCreate fills it from ThemeHelper only in
     * that case, and later it themes the action bar and names the screen in fallback share text.
     */
    int themeId = -1;
    private Audio97070$PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    static boolean autoPlay = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    private Toast toast = null;
    /**
     * bound and bindRequested together guard binding. onStart binds only when both are false, and
     * onStop unbinds when either is true, so a bind that is still waiting for its connection is
     * also undone.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    Playlist playlist;
    /**
     * Feature switches: onCreateContextMenu adds, and onContextItemSelected carries out, a
     * ringtone, notification, alarm or share entry only while its flag is set. shareMenuEnabled
     * controls the options menu share item instead.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Whether the resource arrays make the playlist expandable. When set, onRestart reloads or
     * re-expands the playlist and onStop saves it. The value is kept across recreation in the
     * saved state.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retaining;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the refresh spinner made before the refresh menu item existed.
     * onCreateOptionsMenu shows the spinner once it finds the item, and both showRefreshing and
     * hideRefreshing reset the flag.
     */
    private boolean refreshPending;
    // Set when the activity starts fresh, so the list syncs up with AudioService once.
    boolean needsSync;
    boolean cacheServiceBound;
    /**
     * True while the track info dialog is up. onPrepareDialog fills the dialog only when this is
     * set, and onCreate uses it to request the playlist with a zero maximum age.
     */
    boolean showingTrackInfo;
    /**
     * The player service reference. It is null until set and again after onDestroy, and nearly
     * every playback method checks it before use.
     */
    AudioService audioService;
    boolean blinkVisible = false;
    /**
     * Created along with the activity, so runnables posted through it run on the thread that built
     * the activity.
     */
    private final Handler handler = new Handler();
    /**
     * View references looked up lazily on first use; onStop clears seekBar and trackTitleView so
     * they are looked up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private MenuItem refreshItem;
    private View trackInfoView;
    /**
     * Texts for the track info dialog. setTrackInfo fills them, onPrepareDialog shows them, and
     * onSaveInstanceState and onCreate carry them across recreation.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The running metadata task, kept so onDestroy can cancel it; postTrackInfo and a failed asset
     * open clear it.
     */
    BackgroundTask infoTask;
    /**
     * Vertical scroll of the track info text. It is read from the scroll view when state is saved
     * and restored with that state.
     */
    int trackInfoScrollY;
    private int rotation = -1;
    /**
     * The uri that isNewHtml compares against: a live stream whose uri equals it gets empty info
     * without a network task. Being volatile, a write from another thread is seen by the UI
     * thread.
     */
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched. onSaveInstanceState stores it only when non-null, and
     * onCreate treats a restored one as a fetch still in progress.
     */
    AudioItem trackInfoItem;
    private Audio97070$AudioServiceReceiver audioServiceReceiver;
    private Audio97070$SetRingtoneReceiver ringtoneReceiver;
    AudioCacheService audioCacheService;
    AudioCache audioCache;
    /**
     * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
     * then clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices in the click and context menu
     * handlers.
     */
    private int listOffset;
    private CacheRefreshTask3 loadTask;
    /**
     * Connections built with this activity; playerConnection is the one passed to every bind and
     * unbind here.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
    /**
     * The last text passed to setTrackTitle. It is saved as StatusText, redrawn on recreation, and
     * compared with the no-track string by the service receiver.
     */
    String statusText;

    /**
     * Blinks the current time while paused: the service receiver starts it on Paused and stops it
     * on the other states.
     */
    TimeBlinker blinker = new TimeBlinker(new ControlsBlinkRunnableAlt(this));

    /**
     * Posted by refreshSeekBar one second ahead whenever the player is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the share text for one item. For example, title "Show", artist "Intro", no album and
     * year "2001" gives "Show (Intro, 2001)", then " " and the uri if the item shows its url. A
     * null item or an item with no title and no uri formats an empty name.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // A null or empty title takes the else branch, so artist, album and year are used only
            // alongside a title.
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    // For example, an artist and a year with no album give "artist, year"; an
                    // album alone gives just the album inside the parentheses.
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    details += ")";
                    text = details;
                }
                // A shareable uri is appended only to an item with a title. An item with no title
                // uses its uri as the whole name, whether or not the uri is shareable.
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * The shared lifecycle hook runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each service command is an intent that carries the action name the service reports. It is
     * addressed to the service's own class and sent with startService. With no bound service,
     * play, pause and stop do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent playIntent;
            int id = v.getId();
            if (id == R.id.play) {
                // The local playlist is handed over and synced before playing, so the service
                // starts from this list at its current index, or at 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    playIntent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent;
                    pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent;
                    stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, the service moves tracks itself.
                // Otherwise only the local current index moves, and the list is redrawn to show
                // the new highlight.
                if (isPlayingPlaylist()) {
                    Intent prevIntent;
                    prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent;
                    nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so a tap in that state
                // switches back to SEQUENTIAL.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setShuffle(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffle(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own toast.
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF:
                        setRepeat(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeat(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeat(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu items carry the list position as item id and the action as group id, as added in
     * onCreateContextMenu. Handled groups return true; unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // For example, with listOffset 0, the fourth visible row (position 3) acts on playlist
            // index 3.
            int index = listOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each
                    // only while its own flag is on.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = describeItem(audioItem);
                                // A blank description falls back to the listening_to text built
                                // with the themed screen title.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ThemeHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // Group 6 records the item and opens the progress dialog; onPrepareDialog then
                    // starts the fetch for trackInfoItem.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // break here leaves the whole switch, so a non-cacheable or live item
                            // is skipped but still reported as handled.
                            if (!audioItem.isCacheable()) {
                                break;
                            }
                            if (audioItem.getSourceType().isLiveStream()) {
                                break;
                            }
                            // A bound cache service downloads directly. Otherwise a DOWNLOAD
                            // intent to AudioCacheService carries the uri and the auto-play flag,
                            // which is true here and false in group 12.
                            if (audioCacheService != null) {
                                audioCacheService
                                        .download(audioItem.getUri(), false, true);
                            } else {
                                Intent dlIntent = new Intent(
                                        "com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                dlIntent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.FROM_URI",
                                        audioItem.getUri());
                                dlIntent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.AUTOPLAY",
                                        true);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (!audioItem.isCacheable()) {
                                break;
                            }
                            if (audioItem.getSourceType().isLiveStream()) {
                                break;
                            }
                            if (audioCacheService != null) {
                                audioCacheService
                                        .download(audioItem.getUri(), false,
                                                false);
                            } else {
                                Intent dlIntent = new Intent(
                                        "com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                dlIntent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.FROM_URI",
                                        audioItem.getUri());
                                dlIntent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.AUTOPLAY",
                                        false);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it the item is left alone.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both start playback at the chosen index.
                    playItem(index);
                    break;

                case 15:
                    playItem(index);
                    break;

                case 16: {
                    // Pauses only when the service holds this playlist and the chosen index is its
                    // current track. Auto-play is turned off first.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            boolean isCurrent = playlist.isCurrentIndex(index);
                            if (isCurrent) {
                                audioService.syncPlaylist();
                                audioService.setAutoPlay(false);
                                Intent pauseIntent;
                                pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                }
                break;

                // Group 17 works like group 16 but sends the stop action.
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            boolean isCurrent = playlist.isCurrentIndex(index);
                            if (isCurrent) {
                                audioService.syncPlaylist();
                                audioService.setAutoPlay(false);
                                Intent stopIntent;
                                stopIntent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                }
                break;

                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean doUpdate;
                        // Stop the current item first if it is the one playing, then
                        // reset its saved progress.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            // seekTo(0) moves the playing track back to its start before its
                            // stored cache progress is set to zero.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService
                                        .setProgress(
                                                playlist.getUriAt(index), 0);
                            }
                            doUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService
                                    .setProgress(playlist.getUriAt(index), 0);
                            doUpdate = true;
                        } else {
                            doUpdate = false;
                        }
                        // The list is redrawn only when some progress was actually reset.
                        if (doUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deleting works like downloading: directly through a bound cache
                            // service, otherwise through a DELETE intent carrying the item's uri.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.weldenia.kitablhob2017.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.weldenia.kitablhob2017.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result at once and skip setting handled
                    // to true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, wires the controls and restores saved state, then starts the playlist in
     * one of three ways: a LOAD request to the playlist manager, an immediate build from
     * resources, or, when the manager is already busy, waiting for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id given in the music_controls layout.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            // A stub that inflates nothing is hidden rather than left in the layout.
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) stubView
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that fails to parse leaves the layout's own text color in place.
                    try {
                        textView.setTextColor(ColorUtils.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up only when not already cached, and all of them send clicks to
        // onClick.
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
        View tmpView = findViewById(R.id.indicator_shuffle_box);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }
        tmpView = findViewById(R.id.indicator_repeat_box);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            // The background image is loaded by BitmapLoader and released again in onDestroy.
            BitmapLoader.loadInto(backgroundView, getResources(),
                    R.drawable.audio97070_background_image);
        }
        // Set when the restored state holds an unfinished track info request; this later lowers
        // the playlist request's maximum age to zero.
        boolean loadingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                loadingTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Only a restored non-null status is redrawn; a fresh start keeps the layout's own
            // title.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These keys match the ones written by onSaveInstanceState.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // needsSync is true only on a fresh start, so updateList's one-time auto-play check runs
        // at most once per fresh launch.
        needsSync = (savedInstanceState == null);

        // Load the saved playlist if it is expandable, otherwise build it from
        // the resources.
        if (!Audio97070_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio97070_track_types,
                    R.array.Audio97070_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally the saved copy may be up to 86400000 ms (24 hours) old. While track
                // info is shown or being fetched, the maximum age is 0.
                long maxAge = ((!showingTrackInfo && !loadingTrackInfo)
                                ? 86400000L
                                : 0L
                );
                requestPlaylist(maxAge);
            } else {
                // A fixed playlist is built at once from the four resource arrays, with the stored
                // order and repeat mode, and shown immediately.
                playlist = new PlaylistExpander(this).setId("Audio97070/playlist_535102_499528_97070")
                        .addTracks(this, R.array.Audio97070_track_files,
                                R.array.Audio97070_track_titles,
                                R.array.Audio97070_track_descriptions,
                                R.array.Audio97070_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClass(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // The manager is already loading or expanding, so the playlist arrives later by
            // broadcast. A fresh start still needs both flags worked out, while a restored start
            // has already read them.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audio97070_track_types, R.array.Audio97070_track_files);
            }
            if (Audio97070_PlaylistManager.isExpanding(this)) {
                // If the refresh menu item does not exist yet, the spinner request is kept in
                // refreshPending.
                showRefreshing();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHooks.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ActivityInitializer.initialize(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid playlist row. Every item uses the row's position as
     * its id so onContextItemSelected can rebuild the index; an invalid row gets no menu items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // Track info is offered only when the row has an item; the header then shows that
            // item's title, otherwise a generic title.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone, as reported by hasPhone; the notification and
            // alarm entries need only their flags.
            if (ringtoneEnabled && hasPhone()) {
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
     * Managed dialogs: each id is built here once and then reused, while onPrepareDialog runs
     * before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd;
                // Cancelling this dialog goes to LoadCancelListener.
                dialog = pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new LoadCancelListener(this));
            }
            break;

            case DIALOG_TRACK_INFO: {
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                // The OK button and cancelling go to separate listener classes that are bound to
                // this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener4(this))
                        .setOnCancelListener(new DialogCancelListener2(this)).create();
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The activity menu is inflated first and the default items after it. The share and refresh
     * items are then kept or removed according to their flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Add the activity's menu first, then the standard menu items.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            // Set up the options menu share.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // The provider's intent is built once here, from the player state at the
                    // moment the menu is created.
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Add the standard menu items.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that the refresh item is
            // known.
            if (refreshPending) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task, drops the service and item references, and clears the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Playback starts at listOffset plus the tapped position; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playItem(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the player, playlist and mode items. Anything left unhandled is offered to
     * ThemeHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so updateList can restore it after the
                // expansion.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                intent = buildShareIntent();
                // A fresh share intent is built at the moment the item is chosen.
                startActivity(intent);
                handled = true;
                break;

            // The shuffle items leave handled false, so after the order changes the item still
            // goes on to ThemeHelper and the superclass. No toast appears because the text passed
            // is null.
            case R.id.shuffle_mode_on:
                setShuffle(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffle(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; without one the
                // mode is not changed here.
                if (playlist != null) {
                    setRepeat(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeat(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeat(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // This item always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }
        if (!handled && ThemeHelper.onOptionsItemSelected(this, item)) {
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list position for updateList to restore, and clears retaining.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retaining = false;
    }

    /**
     * Fills the track info dialog, or, for the progress dialog, starts the background fetch whose
     * callback later delivers the info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The title row always shows, with a placeholder when the title is empty. The artist,
            // album, year, stream and description rows each show heading, divider and text only
            // when their text is non-empty; otherwise all three are hidden.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                View vw_heading;
                View vw_line;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        tv.setText(trackTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                vw_heading = trackInfoView.findViewById(R.id.artist_heading);
                vw_line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.VISIBLE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.GONE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                vw_heading = trackInfoView.findViewById(R.id.album_heading);
                vw_line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.VISIBLE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.GONE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                vw_heading = trackInfoView.findViewById(R.id.year_heading);
                vw_line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.VISIBLE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.GONE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                vw_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                vw_line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.VISIBLE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.GONE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                vw_heading = trackInfoView.findViewById(R.id.description_heading);
                vw_line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.VISIBLE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs on a later turn of the UI thread
                            // rather than right after the text is set.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (vw_heading != null) {
                        vw_heading.setVisibility(View.GONE);
                    }
                    if (vw_line != null) {
                        vw_line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The item comes from trackInfoItem, which is set by context menu group 6 or restored
            // in onCreate.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // If we have an item, get the track info.
                if (item.getSourceType().isLiveStream()) {
                    // A live stream whose uri equals lastBadHtml skips the network task and goes
                    // straight to empty info through postTrackInfo; any other uri starts a
                    // StreamStatusTask.
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        PlaybackCallbackAlt callback = new PlaybackCallbackAlt(this, item);
                        StreamStatusTask task = new StreamStatusTask(callback);
                        // Each started task is kept in infoTask so onDestroy can cancel it.
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    // Bundled assets are opened as file descriptors; other tracks are read by uri
                    // through FileMetadataTask.
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;

                        try {
                            String path = item.getUri();
                            // Asset paths are relative to the playlist folder; for example, folder
                            // "F" and uri "a.mp3" open "F/a.mp3". An empty or null folder leaves
                            // the path as it is, as when a restored screen's playlist is not back.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + '/' + path;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending request state is cleared
                            // and ShowTrackInfoRunnable is posted for the item.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item, the error runnable is posted and no task is started.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable5(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, checks the submenu entries that match the stored play order and
     * repeat mode; any order other than SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int modeId = R.id.shuffle_mode_off;
                if (getPlayOrder() != PlayOrder.SEQUENTIAL) {
                    modeId = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int modeId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the playlist is expandable, the manager's stored status decides what happens. EXPANDED
     * starts a new expansion, SAVED starts a reload that accepts copies up to 86400000 ms old, and
     * any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus status = Audio97070_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back. trackInfoItem is stored only when a fetch is
     * pending, and the scroll position only while the track info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service once per start, registers each receiver only if it is not already
     * registered, and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHooks.onStart(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent svcIntent = new Intent("com.weldenia.kitablhob2017.audio.action.START", null,
                    this, AudioService.class);
            svcIntent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
            bindService(svcIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Register the service update receiver.
            IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio97070$AudioServiceReceiver(
                    this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            // Register the ringtone update receiver.
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio97070$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            // Register the play list manager receiver.
            IntentFilter filter = new IntentFilter("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio97070$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // The seek bar is refreshed from whatever service reference the activity still holds; a
        // null reference leaves the bar disabled.
        refreshSeekBar();
    }

    /**
     * Undoes onStart in turn. It saves an expandable playlist unless the manager is already saving
     * or expanding, cancels the load task, unbinds, unregisters each receiver, and clears the
     * cached title and seek bar views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio97070_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bound || bindRequested) {
            unbindService(playerConnection);
            bound = false;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing trackTitleView makes the next refreshSeekBar set the title from the service
        // again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityLifecycleHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on first use or points it at the current playlist, restores the saved
     * list position, and on a fresh start may auto-play the first track once.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97070));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the last-viewed position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop come from saveListPosition; with nothing saved, the list
                // opens at row 0 with offset 0.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs once. Index 0 plays when the service asks for auto-play, or asks for auto-play
            // when idle while not holding this playlist. needsSync is cleared either way.
            if (needsSync && playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.shouldAutoPlay() ||
                        (audioService.shouldAutoPlayWhenIdle() && !playing)) {
                    playItem(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Builds the dialog texts from an item and its fetched stream info. A null info, or the shared
     * empty instance (compared by reference), keeps only the item's title and clears the stream
     * text.
     */
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        if (info != null && info != LoadedTrack.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, title "Radio" and song "Tune" give "Radio", two line separators,
                // then "Tune"; an empty song keeps just "Radio".
                trackTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero stream status is online), current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            info.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            info.getBitrate())).toString();
        } else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are always cleared, so their rows stay hidden; the description
        // comes from the item.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and a file exists at the
     * path the cache service gives for that uri.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Clears the pending fetch first, so a later save or cancel finds none, then posts
     * PlayItemRunnable with the item and info through the activity's handler.
     */
    void postTrackInfo(final AudioItem item, final LoadedTrack info) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayItemRunnable(this, item, info));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist and to the service's playlist, stores it under
     * PLAYLIST_MODE, and toasts the text when it is non-empty. On SHUFFLE the local list is
     * reshuffled; the service list is reshuffled only when there is no local list or the two
     * differ in track order.
     */
    private void setShuffle(PlayOrder order, String outputText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameTrackOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(order);
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (outputText != null && outputText.length() > 0) {
            showToast(outputText);
        }
    }

    /**
     * Any mode outside the three known ones shows the off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null) {
            switch (mode) {
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, stores it under REPEAT_MODE, and
     * toasts only when given text, which the options menu path never passes.
     */
    private void setRepeat(RepeatMode mode, String outputText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (outputText != null && outputText.length() > 0) {
            showToast(outputText);
        }
    }

    /**
     * The pause button shows only while playing and while the service holds this playlist. For
     * example, playing=true with another playlist in the service still shows the play button.
     */
    void updateControls(boolean playing) {
        boolean showNow = (playing && isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility((showNow) ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility((showNow) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the first visible row and its top offset for updateList to restore, plus the player
     * state and current track when a playlist exists. For example, row 5 scrolled 12 px up saves
     * index 5 and top -12.
     */
    private void saveListPosition() {
        // Save the index of the item at the top and its "top" position.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child at position 0, as in an empty list, top falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, and its result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * The view is looked up lazily and reused; if it is missing, the update is skipped.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so saved state and the
     * receivers still see it.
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
     * Sets the local current index, hands the playlist to the service and starts play at
     * itemIndex. Auto-play is turned off first.
     */
    void playItem(int itemIndex) {
        if (playlist != null) {
            // The local index is set before anything else, so it moves even when no service is
            // bound.
            playlist.setCurrentIndex(itemIndex);
        }
        // The item is read from the list adapter at itemIndex itself. Nothing is sent when that
        // item is null or no service is bound.
        AudioItem item = (AudioItem) getListAdapter()
                .getItem(itemIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent playIntent;
            playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", itemIndex);
            startService(playIntent);
            // Clearing trackTitleView makes the next refreshSeekBar reset the title from the
            // service's now-playing text.
            trackTitleView = null;
            // Bind to the service if we're not already bound; otherwise refresh
            // the seek bar.
            if (!bound) {
                bindRequested = true;
                // The play intent itself also serves as the bind intent.
                bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * Checks in turn for mounted external storage, a playlist, an item at a valid index, a
     * non-live source and, for the ringtone type only, a phone. The first failure shows its toast;
     * success hands the item, folder and type to SetRingtoneService.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (!item.getSourceType().isLiveStream()) {
                        if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent svcIntent = new Intent(
                                    this, SetRingtoneService.class);
                            svcIntent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", item);
                            svcIntent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            svcIntent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(svcIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when a service is bound, a local playlist exists, and isSamePlaylist matches that
     * playlist with the one the service holds. The receivers and controls use it to ignore other
     * playlists.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            result = playlist.isSamePlaylist(servicePlaylist);
        }
        return result;
    }

    /**
     * A single Toast is created lazily and reused, so each new message replaces the text on it.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A null uri counts as not new, so no stream fetch is started for it.
     */
    boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF when unset; valueOf
     * throws on an unknown stored name. The playlist, service and OFF fallbacks apply only when no
     * preferences object comes back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeString);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Works the same way as getRepeatMode, using PLAYLIST_MODE with a SEQUENTIAL default.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = null;
        SharedPreferences prefs =
                getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String orderString = prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(orderString);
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
     * Sends the manager a LOAD request for the JSON playlist file with maxAgeMillis as its maximum
     * age; PlaylistManagerReceiver reacts to the LOADED and NOT_LOADED broadcasts.
     */
    private void requestPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.action.LOAD", null, this,
                Audio97070_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97070_playlist.json");
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Merges the service's state into a new playlist and hands the playlist to the service. When
     * the service's playlist is not equal to the activity's, a new list that isSamePlaylist does
     * not match returns without being handed over, and a matching one takes over the current
     * index. In every case where the service holds a playlist, the player state is copied in.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.syncState();
                if (!servicePlaylist.equals(playlist)) {
                    // Only a playlist matching the service's one takes over its state.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept while its item there is still the current
                    // item. For example, with a service index of -1 and the current item at
                    // position 4 of the new list, 4 becomes current. If neither search finds the
                    // item, -1 fails isValidIndex and the list keeps its own index.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // Find the service's current item in the new playlist.
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Uses the prepared service's now-playing text, unless it is the no-track placeholder, plus a
     * shareable uri. Without a prepared service it describes the local current item. An empty
     * result falls back to the themed screen title.
     */
    private Intent buildShareIntent() {
        Intent intent = null;
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Assumes a phone when no TelephonyManager is returned; otherwise any phone type except NONE
     * counts.
     */
    private boolean hasPhone() {
        boolean result = true;
        TelephonyManager telephony =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            result = (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Stops blinking and forces the current-time view visible.
     */
    void stopBlinker() {
        if (blinker != null) {
            // The blinker is stopped only once the current-time view has been found.
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the spinner on the refresh item when that item exists; otherwise records the request
     * in refreshPending for onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Hands the playlist to the manager through setCurrentPlaylist before starting the SAVE
     * request for the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.action.SAVE", null, this,
                Audio97070_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97070_playlist.json");
        Audio97070_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist with no tracks but with the id, order and repeat mode, stores it as the
     * manager's current playlist, and asks the manager to expand it from the four resource arrays
     * and save afterwards. The spinner runs until PlaylistManagerReceiver hides it. A null build
     * shows a toast and redraws the list.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97070.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio97070_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setId("Audio97070/playlist_535102_499528_97070")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setActivityClass(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Audio97070_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio97070_track_files);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio97070_track_titles);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio97070_track_descriptions);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio97070_track_types);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME",
                    "Audio97070_playlist.json");
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updateList(getListView());
        }
    }

    /**
     * Null-checked like stopBlinker, but starts whether or not the time view has been found.
     */
    void startBlinker() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Looks up the seek bar if needed, then sets both it and the current time back to 0.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Removes the spinner view and clears any pending spinner request.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Looks up the seek bar again on each call, since onStop clears it. When the service holds
     * this playlist, the bar is enabled; if the player is prepared, max, position and times come
     * from the service, with 0:00 shown for -1. The seek listener and button state are then set.
     * Otherwise the bar is disabled.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    // A null trackTitleView, as after onStop or playItem, means the title is set
                    // again from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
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
                    // Keep the progress updating while the player is playing.
                    if (audioService.isPlaying()) {
                        // postDelayed queues progressRunnable on the UI thread 1000 ms later, and
                        // only while the player is playing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Listen for seek bar changes to update AudioService.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updateControls(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets both indicator icons from the stored preferences rather than from the playlist.
     */
    void refreshIndicators() {
        PlayOrder order = getPlayOrder();
        updateShuffleIcon(order);
        RepeatMode repeat = getRepeatMode();
        updateRepeatIcon(repeat);
    }
}
