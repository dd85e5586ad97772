/*
 * Shows one fixed audio playlist in a list with play controls, and keeps that list, the on-screen
 * controls and a bound AudioService in step. onCreate either builds the playlist from resource
 * arrays at once or, when the playlist is expandable, asks Audio97064_PlaylistManager to load it.
 * The manager's broadcasts then hand the result back through
 * Audio97064_PlaylistManager.getCurrentPlaylist. onStart binds the service and registers three
 * receivers, and onStop undoes both, so service-driven updates only happen between those calls.
 * Playback commands go to the service as startService intents, while shuffle and repeat modes live
 * in shared preferences and are copied to both the activity's and the service's playlist.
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
 * Also acts as the click listener for the play, pause, previous and next buttons and for the
 * shuffle and repeat boxes that onCreate wires up.
 */
public class Audio97064 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlay = true;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the home button should
     * show as up.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper only while it is still -1.
     */
    int themeStyle = -1;

    /**
     * Stays null until onCreate builds it or the playlist manager receiver delivers one, which is
     * why nearly every method checks it first.
     */
    Playlist playlist;

    /**
     * Receives broadcasts from AudioService.
     */
    private Audio97064$AudioServiceReceiver audioServiceReceiver;

    /**
     * The listener for the SetRingtoneService.
     */
    private Audio97064$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The listener for the Audio97064_PlaylistManager.
     */
    private Audio97064$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created once by showToast and reused for every message, with its text replaced before each
     * show.
     */
    private Toast statusToast = null;

    /**
     * Player service.
     */
    AudioService audioService;

    /**
     * Audio cache helper service.
     */
    AudioCacheService audioCacheService;

    /**
     * Used by onResume to restore list scroll position.
     */
    private Parcelable listState;


    /**
     * Whether we're bound to AudioService; serviceBinding prevents binding twice
     * while a bind is still pending.
     */
    boolean serviceBound = false;

    /**
     * Set when bindService is called in onStart or playTrack. onStop clears it together with
     * serviceBound after unbinding, so a pending bind is never issued twice.
     */
    private boolean serviceBinding = false;


    // Track info dialog state.

    boolean showingTrackInfo;

    /**
     * Volatile so that a value written on another thread is seen by the main thread. It is saved
     * in and restored from the bundle, and a live stream whose URI equals it skips a new status
     * fetch.
     */
    volatile String lastInfoHtml;

    /**
     * The item whose info dialog 3 is fetching. Context group 6 sets it, onSaveInstanceState saves
     * it only while it is non-null, and postTrackInfo clears it.
     */
    AudioItem pendingTrackItem;

    /**
     * The metadata task now running; onDestroy cancels it and postTrackInfo drops it.
     */
    BackgroundTask trackInfoTask;

    /**
     * Checked both when the context menu is built and when its entry is chosen; the notification,
     * alarm and share flags below work the same way.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;

    /**
     * Created together with the activity, so the runnables posted by postTrackInfo and
     * onPrepareDialog run on the thread that created the activity.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Filled at the end of onCreate from the default display.
     */
    private int lastRotation = -1;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for an expandable
     * playlist and survives restarts through the bundle.
     */
    private boolean needRefreshAction;

    /**
     * Null before the menu is built or when the menu has no refresh item; showRefreshProgress then
     * records the request in progressPending.
     */
    private MenuItem refreshMenuItem;

	/**
	 * Set while the activity is retaining its state across a configuration change.
	 */
    private boolean retainingConfig;

    /**
     * Both connections are built with this activity so that their callbacks can reach its fields.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

    // Offset of list positions into the playlist.
    private int listOffset;

    /**
     * Records a spinner request made before the refresh item existed, so that onCreateOptionsMenu
     * can show the spinner once the item is found.
     */
    private boolean progressPending;

    /**
     * True only for a start without saved state. updateListView uses it once to decide on
     * auto-play and then clears it.
     */
    boolean firstLoad;

    /**
     * Whether the track arrays describe a playlist that the manager must load or expand; this
     * drives loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    boolean cacheBound;

    // Blinks the current time while paused.
    TimeBlinker timeBlinker = new TimeBlinker(new VisibilityToggleRunnable(this));

    /**
     * updateSeekBar posts this on the seek bar one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * onStop cancels it if it is set.
     */
    private BackgroundTask pendingInfoTask;

    AudioCache audioCache;

    private TextView trackTitleView;

    TextView currentTimeView;

    private TextView totalTimeView;

    private ImageView backgroundImage;

    /**
     * updateSeekBar and resetSeekBar look it up again, and onStop sets it to null, so every user
     * must check it for null.
     */
    SeekBar seekBar;

	/**
	 * The last text passed to setTrackTitle, kept even when the view isn't found. The receivers
	 * compare it with the no_track string, and it is saved in the bundle.
	 */
	String statusText;

    /**
     * Builds the share line for one item: the title, then artist, album and year in brackets, then
     * the URI if it is shareable. For example, title "A", artist "B", no album and year "9" give
     * "A (B, 9)". The result is always wrapped by listening_to, so a null item still yields that
     * format with an empty description.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if(item != null) {
            description = item.getTitle();
            // Without a title the URI is used whether or not it is shareable, and no artist, album
            // or year is added.
            if(description == null || description.length() <= 0) {
                description = item.getUri();
                if(description != null && description.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The separators depend on which parts exist: album and year alone give "(album,
                // year)", and a year alone gives "(year)".
                if(hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if(hasArtist) {
                        description += artist;
                        if(hasAlbum) {
                            description += ", " + album;
                        }
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasAlbum) {
                        description += album;
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The space is added only between a non-empty description and the URI.
                if(item.isUriShareable()) {
                    if(description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Goes through the checks in order: external storage mounted, playlist present, item found at
     * the index, not a live stream, and telephony present for the ringtone type. Each failed check
     * ends in its own toast, and only when all pass is SetRingtoneService started. An invalid
     * index leaves item null and produces the could-not-get-item toast.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        AudioItem item = null;
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            if(playlist != null) {
                if(playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if(item != null) {
                    SourceType st = item.getSourceType();
                    if(st.isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager types used here.
                        String ringtoneType = getRingtoneTypeName(type);
                        String msg = getString(R.string.unable_to_set_live_stream, ringtoneType);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type is refused, and only when hasTelephony() is false;
                        // notification and alarm sounds go through.
                        boolean unableToSet = !(Audio97064.this.hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE);
                        if(unableToSet) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Audio97064.this, SetRingtoneService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", item);
                            // The folder is passed along with the item, presumably so that the
                            // service can resolve the item's path.
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneType = getRingtoneTypeName(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneType);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, with maxAge in milliseconds. The
     * manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver
     * call expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.action.LOAD", null, this, Audio97064_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97064_playlist.json");
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards, then restores
     * the scroll position stored by saveListPosition. On the first load after a fresh start, with
     * both the playlist and the service present, it starts track 0 when the service asks for
     * auto-play. It also starts track 0 when the service asks for auto-play when idle and is
     * holding a different playlist.
     */
    private void updateListView(ListView listView) {
        if(listView != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97064));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if(preferences != null) {
                // Both values default to 0, which puts the first row at the top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if(firstLoad && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                if(audioService.shouldAutoPlay() || (audioService.shouldAutoPlayWhenIdle() && !samePlaylist)) {
                    playTrack(0);
                }
                // firstLoad is cleared only on this path. If the service isn't bound yet, a later
                // call, for example from the playlist receiver, can still make the auto-play
                // decision.
                firstLoad = false;
            }
        }
    }

    /**
     * Lets the receiver classes reach the private updateListView.
     */
    static void showPlaylist(Audio97064 activity, ListView listView) {
        activity.updateListView(listView);
    }

    /**
     * Fills the track info fields from the item and, if present, its stream metadata.
     */
    static void applyTrackMetadata(Audio97064 activity, AudioItem item, LoadedTrack metadata) {
        // The metadata is compared with LoadedTrack.empty() by reference, so it only counts as
        // empty when empty() returns the same object. With a song title, the dialog title becomes
        // the item title, two line breaks and then the song title. The stream block then lists
        // online or offline status, current and unique listeners, peak, maximum and bitrate, one
        // per line.
        if(metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so dialog 2 hides those rows for items
        // filled through this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * The task and the pending item are cleared before posting, so an onSaveInstanceState during
     * the wait no longer saves a fetch that has already finished. TrackLoadRunnable then runs on
     * the handler's thread.
     */
    private void postTrackInfo(final AudioItem item, final LoadedTrack loadedTrack) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if(mainHandler != null) {
            mainHandler.post(new TrackLoadRunnable(this, item, loadedTrack));
        }
    }

    /**
     * Static entry point through which callbacks outside this class deliver a finished fetch.
     */
    static void deliverTrackInfo(Audio97064 activity, AudioItem item, LoadedTrack loadedTrack) {
        activity.postTrackInfo(item, loadedTrack);
    }

    /**
     * Makes the service use the new playlist, keeping its current track where both playlists match.
     */
    static void syncServicePlaylist(Audio97064 activity, Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service holds a playlist that
        // is a different object, the current track is carried over, but only if isSamePlaylist
        // says the two lists match; otherwise the method returns and the service keeps its own
        // list. The new playlist also takes on the service's player state, and the service is then
        // given the new playlist and synced.
        if(activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.syncState();
                // The receiver sets activity.playlist to the new playlist before calling here, so
                // in that path this compares the service's list with the new one.
                if(!servicePlaylist.equals(activity.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still holds the service's current
                    // item. Otherwise the item is looked up in the new list, first as an object
                    // and then by URI. For example, if the service is at index 3 but the track now
                    // sits at index 5, indexOf returns 5.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if(newIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(newIndex), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if(currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if(newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if(newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {
            switch(playOrder) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, shuffling it for SHUFFLE, and then to the
     * service's playlist. It saves the order under PLAYLIST_MODE, which getPlaylistMode reads
     * back, and shows a toast only for a non-empty message.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toastMessage) {
        if(playlist != null) {
            playlist.setPlayOrder(playOrder);
            if(playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService == null) ? null : audioService.getPlaylist();
        if(servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // Don't shuffle the service's playlist a second time if it is the one just shuffled.
            if(playOrder == PlayOrder.SHUFFLE && (playlist == null ? true : !servicePlaylist.hasSameTrackOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences settingsPref = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", Context.MODE_PRIVATE);
        if(settingsPref != null) {
            SharedPreferences.Editor editor = settingsPref.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so getPlaylistMode sees the new value immediately
                // afterwards.
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {
            switch(repeatMode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Unlike the play order, the repeat mode is set on the service itself rather than on its
     * playlist. It is then stored under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settingsPref = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", Context.MODE_PRIVATE);
        if(settingsPref != null) {
            SharedPreferences.Editor editor = settingsPref.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Pause shows only when the player is playing and the service holds this playlist; in every
     * other case play shows instead. The buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static void showPlayPause(Audio97064 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * True only with a bound cache service, a non-empty URL and an existing file at the path the
     * cache service gives for that URL.
     */
    static boolean isCached(Audio97064 activity, String url) {
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getPath(url)).exists();
    }

    /**
     * A null value never counts as new.
     */
    private boolean differsFromLastHtml(String html) {
        return (html != null && !html.equals(lastInfoHtml));
    }

    static boolean isNewInfoHtml(Audio97064 activity, String html) {
        return activity.differsFromLastHtml(html);
    }

    /**
     * Sets the current index first. Only when the adapter has an item at that index and the
     * service is bound does it hand the playlist to the service, turn auto-play off and start the
     * play action with the index. The list adapter must already be set when this runs.
     */
    private void playTrack(int trackIndex) {
        if(playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Don't do anything if the playlist doesn't have a track at the specified index.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if(audioItem != null) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Dropped so that setTotalTime looks the view up again for the new track.
                totalTimeView = null;
                // Without a binding, the same intent is used to bind; otherwise the seek bar is
                // refreshed at once.
                if(!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int type) {
        String ringtoneType;
        switch(type) {
            case RingtoneManager.TYPE_ALARM: {
                ringtoneType = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                ringtoneType = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                ringtoneType = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return ringtoneType;
    }

    /**
     * Looks the view up lazily and caches it; a missing view is ignored.
     */
    private void setTotalTime(String timeString) {
        if(totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Same lazy lookup as setTotalTime. The receiver and the seek-bar code call it for every
     * position update.
     */
    final void setCurrentTime(String timeString) {
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Builds a playlist shell with the same id as onCreate and the current modes, publishes it
     * through setCurrentPlaylist, and asks the manager to fill it from the four resource arrays
     * and save it after expanding. The spinner then shows until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING error arrives, both of which hide it in the receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97064_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
        .setId("Audio97064/playlist_535102_499528_97064")
        .setLoadMode(LoadMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClass(getClass().getName())
        .build();
        if(newPlaylist != null) {
            Audio97064_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97064_track_files);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97064_track_titles);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97064_track_descriptions);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97064_track_types);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97064_playlist.json");
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * statusText is updated even when the view can't be found, so onSaveInstanceState still saves
     * the text.
     */
    final void setTrackTitle(String titleText) {
        statusText = titleText;
        if(trackTitleView == null) {
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * The stored preference wins, and a missing key reads as OFF. The playlist, service and
     * default fallbacks are only reached when settingsPref is null. An unknown stored name makes
     * valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settingsPref = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", Context.MODE_PRIVATE);
        if(settingsPref != null) {
            repeatMode = RepeatMode.valueOf(settingsPref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            // Still don't have a repeat mode, check the playlist.
            if(playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if(audioService != null) {
                // If nothing is loaded, check the AudioService.
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Works like getRepeatMode: a missing PLAYLIST_MODE key reads as SEQUENTIAL, and the fallbacks
     * apply only when settingsPref is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences settingsPref = getSharedPreferences("com.weldenia.kitablhob2017.AudioActivity", Context.MODE_PRIVATE);
        if(settingsPref != null) {
            playOrder = PlayOrder.valueOf(settingsPref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if(playOrder == null) {
            // Still don't have a play order, check the playlist.
            if(playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if(audioService != null) {
                // If nothing is loaded, check the AudioService.
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset for setSelectionFromTop in updateListView.
     * For example, row 12 scrolled up by 30 pixels saves index 12 and top -30. With a playlist it
     * also records the player state and the current index.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = ((firstView == null) ? 0 : firstView.getTop());
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The check behind most of the service-driven UI: true only with a service, a playlist and
     * isSamePlaylist against the service's list.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Makes the time visible again, so a blink stopped in its hidden phase doesn't leave the label
     * blank. Nothing happens while currentTimeView hasn't been looked up yet.
     */
    static void stopPausedBlink(Audio97064 activity) {
        if(activity.timeBlinker != null && activity.currentTimeView != null) {
            activity.timeBlinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none,
     * and that blocks setting the ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's prepared track: listening_to with the now-playing text, unless that
     * text is the placeholder, followed by the URI when it is shareable. Otherwise it describes
     * this playlist's current item, and if the text is still empty it shares listening_to with the
     * theme title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if(audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if(trackTitle != null && trackTitle.length() > 0
            && !trackTitle.equals(getString(R.string.no_track))) {
                shareText += getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.isUriShareable()) {
                if(shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if(shareText.length() == 0) {
            String themeName = ThemeHelper.getTitle(this, themeStyle);
            shareText = getString(R.string.listening_to, themeName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Shows the spinner in place of the refresh item, or remembers the request until
     * onCreateOptionsMenu finds that item.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks the seek bar up if needed, then sets progress and time to zero even when the bar is
     * missing.
     */
    static void resetSeekBar(Audio97064 activity) {
        if(activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if(activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Also clears progressPending, so the next menu build doesn't restart the spinner.
     */
    final void hideRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Always looks the seek bar up again, since onStop drops it. The bar is enabled only when the
     * service plays this playlist. With a prepared player it sets the maximum to the duration and
     * sets both time labels, and a position or duration of -1 shows 0:00.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // The title is set from the service only while the title view has not been
                        // looked up yet.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String s = TimeFormat.format(position);
                        setCurrentTime(s);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String s = TimeFormat.format(duration);
                        setTotalTime(s);
                    } else {
                        setTotalTime("0:00");
                    }
                    if(audioService.isPlaying()) {
                        // Schedules the next progress update one second from now, and only while
                        // the player is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the current playlist through the playlist manager.
     */
    final void savePlaylist() {
        // The playlist is published through setCurrentPlaylist before the service starts, so the
        // manager saves this list. Its PLAYLIST_SAVED reply is ignored by the receiver.
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.action.SAVE", null, this, Audio97064_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97064_playlist.json");
        Audio97064_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startPausedBlink(Audio97064 activity) {
        if(activity.timeBlinker != null) {
            activity.timeBlinker.start();
        }
    }

    /**
     * Reads both modes back from the preferences and redraws both icons.
     */
    static void updateIndicators(Audio97064 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Lets other classes start playback at the first track.
     */
    static void playFirstTrack(Audio97064 activity) {
        activity.playTrack(0);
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

    /**
     * Play hands this playlist to the service and plays from its current index, or from index 0
     * without a playlist. Previous and next go to the service only when it plays this playlist;
     * otherwise they just move this playlist's current index and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.prev) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if(listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if(listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders, based on the stored preference rather than on
                // the playlist.
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id carries the list position, and adding listOffset gives the playlist index.
     * Groups 1 to 3 set a sound, 4 shares, 6 opens track info, 11 and 12 download with or without
     * auto-play, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 resets the saved
     * progress and 19 deletes the cached file. Unknown groups and an id of -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem = null;
        boolean handled = false;
        int pos = item.getItemId();
        if(pos != -1) {
            handled = true;
            final int index = listOffset + pos;
            switch(item.getGroupId()) {
                case 1: {
                    if(ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if(notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if(alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if(shareEnabled) {
                        String message;
                        if(playlist != null) {
                            audioItem = playlist.getItem(index);
                            if(audioItem != null) {
                                message = describeItem(audioItem);
                                // When no item text is available, the theme title is shared
                                // instead.
                                if(message.length() == 0) {
                                    String themeName = ThemeHelper.getTitle(this, themeStyle);
                                    message = getString(R.string.listening_to, themeName);
                                }
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                message = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            message = null;
                        }
                        if(message != null) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if(playlist == null) {
                        audioItem = null;
                    } else {
                        audioItem = playlist.getItem(index);
                    }
                    if(audioItem != null) {
                        // showDialog(3) opens the progress dialog, and onPrepareDialog then starts
                        // the fetch for this item.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                    break;
                }
                case 11: {
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioItem.isCacheable()) {
                                // Live streams are never downloaded.
                                if(!audioItem.getSourceType().isLiveStream()) {
                                    if(audioCacheService != null) {
                                        // A bound cache service is called directly; otherwise an
                                        // intent starts it with the URI and the AUTOPLAY flag.
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioItem.isCacheable()) {
                                if(!audioItem.getSourceType().isLiveStream()) {
                                    if(audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if(playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                case 16: {
                    boolean samePlaylist = (audioService == null || playlist == null) ? false : playlist.isSamePlaylist(audioService.getPlaylist());
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing.
                    if(samePlaylist && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    boolean samePlaylist = (audioService == null || playlist == null) ? false : playlist.isSamePlaylist(audioService.getPlaylist());
                    if(samePlaylist && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 18: {
                    boolean changedTrackProgress = false;
                    if(audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // For the current track, the player is also moved to position 0. For any
                        // other track only the cache's stored progress is reset, and only when the
                        // cache service is bound.
                        if(samePlaylist && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            // Set progress to 0 so it won't try to resume at the old progress.
                            audioService.seekTo(0);
                            // And also set the progress to 0 in the cache if we have one.
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            changedTrackProgress = true;
                        } else {
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                                changedTrackProgress = true;
                            }
                        }
                        // The list is redrawn only when some progress was actually reset.
                        if(changedTrackProgress) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if(listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if(playlist != null) {
                        audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the control panel, wires the buttons, applies the theme and restores the track-info
     * state. Then it gets the playlist. If the manager is idle, an expandable playlist is loaded
     * in the background and a fixed one is built from the resource arrays at once. If the manager
     * is busy, its broadcasts will deliver the result later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated panel keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View controlPanel = stub.inflate();
            if(controlPanel == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlPanel.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // A failed parse keeps the default text color.
                        int titleColor = ColorUtils.parseColor("#bebebe");
                        titleView.setTextColor(titleColor);
                    } catch(IllegalArgumentException ex) {
                        // Keep the default color.
                    }
                }
            }
        }
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(Audio97064.this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(Audio97064.this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(Audio97064.this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(Audio97064.this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if(shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(Audio97064.this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if(repeatIndicator != null) {
            repeatIndicator.setOnClickListener(Audio97064.this);
        }
        // Resolved only once per instance.
        if(themeStyle == -1) {
            themeStyle = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            boolean useLogo = false;
            boolean showHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "classic");
            ThemeHelper.setupActionBar(actionBar, useLogo, showHomeAsUp);
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
            BitmapLoader.loadInto(backgroundImage, getResources(), R.drawable.audio97064_background_image);
        }
        boolean gettingTrackInfo = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            // The keys match those written in onSaveInstanceState.
            lastInfoHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a start without saved state may auto-play in updateListView.
        firstLoad = (savedInstanceState == null);
        if(!Audio97064_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio97064_track_types, R.array.Audio97064_track_files);
            if(playlistExpandable) {
                // Load the playlist in the background.
                needRefreshAction = true;
                // Don't check for expiration if track info was showing or being fetched.
                long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
                loadPlaylist(maxAge);
            } else {
                // Create playlist right away.
                playlist = new PlaylistExpander(this)
                .setId("Audio97064/playlist_535102_499528_97064")
                .addTracks(this, R.array.Audio97064_track_files, R.array.Audio97064_track_titles, R.array.Audio97064_track_descriptions, R.array.Audio97064_track_types)
                .setLoadMode(LoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClass(Audio97064.this.getClass().getName())
                .build();
                updateListView(listView);
            }
        } else {
            // After a restore, these flags have already come from the bundle.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio97064_track_types, R.array.Audio97064_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion still running gets its spinner back.
            if(Audio97064_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityLifecycleHooks.onCreate(this, contentLayout);
        ActivityInitializer.initialize(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * The item id is the list position, not the playlist index; onContextItemSelected adds
     * listOffset again. Entries are offered only for a valid index, track info only for a non-null
     * item, and the ringtone entry only when hasTelephony() is true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Offers entries only for a valid index, adds track info only for a non-null item, and
        // adds the ringtone entry only when hasTelephony() is true.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The same offset is added again when the item is chosen, so the stored id stays the plain
        // list position.
        int index = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Add track info menu item here.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 is the about dialog. Id 2 is the track-info dialog built around trackInfoView, and id 3
     * is an indeterminate progress dialog with a CancelLoadingListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0: {
                // Create about dialog.
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 2: {
                // Create track info dialog.
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its
                // child views; it stays null until dialog 2 is first created.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                .setOnCancelListener(new DismissCancelListener(this))
                .create();
                break;
            }
            case 3: {
                // Create progress dialog.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadingListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    private View trackInfoView;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    int trackInfoScrollY;

    /**
     * Inflates the list menu, wires the share provider with a share intent built now, then adds
     * the default menu. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    // Set file with share history to the provider and set the share intent.
                    String historyFileName = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(historyFileName);
                    // The intent reflects the track at menu creation and is not rebuilt when the
                    // track later changes.
                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task, drops the service reference and releases the background
     * drawable.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        // Release the background drawable.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index, possible when listOffset is negative, is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if(index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so they also reach ThemeHelper and the superclass. Repeat
     * items count as handled only with a playlist. Refresh saves the scroll position first so the
     * expanded list reopens at the same place.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items leave handled false, so they also reach ThemeHelper and the superclass.
        boolean handled = false;
        final int id = item.getItemId();
        if(id == R.id.stop) {
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if(id == R.id.refresh) {
            // The scroll position is saved first so that the expanded list reopens at the same
            // place.
            saveListPosition();
            expandPlaylist();
            handled = true;
        } else if(id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if(id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if(id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if(id == R.id.repeat_mode_off) {
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if(id == R.id.repeat_mode_single) {
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if(id == R.id.repeat_mode_all) {
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if(id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        if(!handled) {
            handled = ThemeHelper.onOptionsItemSelected(this, item);
        }
        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position on every pause so that updateListView can restore it.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. Each row's heading, divider and text show only
     * for a non-empty value, and a missing title shows track_has_no_title. Dialog 3 starts the
     * fetch for pendingTrackItem: live streams get stream metadata, local items have metadata read
     * from their asset, and others go to FileMetadataTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is filled from the trackInfo fields, and each row shows only for a non-empty
        // value. Dialog 3 starts the fetch for pendingTrackItem.
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(showingTrackInfo) {
                if(trackInfoView != null) {
                    TextView tv;
                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(tv != null) {
                        if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if(artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if(artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if(artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if(artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if(albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if(albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if(albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if(albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearDivider = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if(yearDivider != null) {
                            yearDivider.setVisibility(View.VISIBLE);
                        }
                        if(yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if(yearDivider != null) {
                            yearDivider.setVisibility(View.GONE);
                        }
                        if(yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if(shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.GONE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if(descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.VISIBLE);
                        }
                        if(descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(sv != null) {
                                // The scroll runs after layout, once the description's height is
                                // known.
                                sv.post(new ScrollToEndRunnable(this, sv));
                            }
                        }
                    } else {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if(descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.GONE);
                        }
                        if(descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if(id == 3) {
            AudioItem audioItem = pendingTrackItem;
            if(audioItem != null) {
                SourceType st = audioItem.getSourceType();
                if(st.isLiveStream()) {
                    // A live stream whose URI equals lastInfoHtml skips the status fetch, and
                    // empty metadata is posted instead.
                    if(differsFromLastHtml(audioItem.getUri())) {
                        pendingTrackItem = audioItem;
                        AudioPlayerCallback listener = new AudioPlayerCallback(this, audioItem);
                        StreamStatusTask metadataTask = new StreamStatusTask(listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    pendingTrackItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    if(audioItem.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        trackInfoTask = loadTask;
                        try {
                            String sourceUrl = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder, "/", URL, so folder "audio" and URL
                            // "a.mp3" give "audio/a.mp3". A null or empty folder leaves the URL as
                            // is, as when a restored screen's playlist is not back yet.
                            if(folder != null && !"".equals(folder)) {
                                sourceUrl = folder + "/" + sourceUrl;
                            }
                            // openFd throws IOException for a missing asset or one stored
                            // compressed. The handler below then clears the task and the pending
                            // item and posts TrackInfoRunnable.
                            AssetFileDescriptor fd = getAssets().openFd(sourceUrl);
                            loadTask.execute(new AssetFileDescriptor[] {fd});
                        } catch(IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(mainHandler != null) {
                                mainHandler.post(new TrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets have their metadata read
                        // by FileMetadataTask from the URI.
                        FileMetadataTask remoteTask = new FileMetadataTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    }
                }
            } else if(mainHandler != null) {
                // Without a pending item, an error runnable is posted instead of starting a fetch.
                mainHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode, so the menu
     * reflects the preferences.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem orderItem;
		MenuItem checkItem;
		SubMenu subMenu;
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null) {
			subMenu = shuffleItem.getSubMenu();
			if(subMenu != null) {
				orderItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(orderItem != null) {
					orderItem.setChecked(true);
				}
			}
		}
		MenuItem item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			subMenu = item.getSubMenu();
			if(subMenu != null) {
				int checkID = 0;
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
                    case OFF: {
                        checkID = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkID = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkID = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        checkID = R.id.repeat_mode_off;
                        break;
                    }
				}
				checkItem = subMenu.findItem(checkID);
				if(checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}
        return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists, re-reads the manager's status. EXPANDED expands again and
	 * SAVED reloads with a maximum age of 24 hours; any other status does nothing.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus status = Audio97064_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored into the list view once by onResume and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key must match what onCreate reads back. The info dialog's scroll offset is captured
     * only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putString("LastBad7Html", lastInfoHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo) {
            if(trackInfoView != null) {
                View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if(scrollview != null) {
                    trackInfoScrollY = scrollview.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the service unless it is already bound or a bind is pending, registers the three
     * receivers, and then refreshes the seek bar. Each receiver field is null until registered, so
     * a receiver is never registered twice without onStop in between.
     */
    @Override
	protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound) {
            if(!serviceBinding) {
                serviceBinding = true;
                // The service is bound here without being started; only the play commands start
                // it.
                Intent intent = new Intent("com.weldenia.kitablhob2017.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio97064$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if(setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio97064$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if(playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.weldenia.kitablhob2017.Audio97064.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio97064$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding it, unbinds, unregisters and clears each receiver so the next onStart registers it
     * again, drops the cached views and hides the spinner.
     */
    @Override
	protected void onStop() {
        super.onStop();
        // Save the playlist unless the playlist manager is already saving or expanding it.
        if(playlistExpandable) {
            if(!Audio97064_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // Cancel the pending task if running.
        if(pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        // A pending bind is also unbound, since the connection is already registered with the
        // system once bindService has been called.
        if(serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropped so that lookups happen again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHooks.onStop(this);
    }

    @Override
	protected void onUserLeaveHint() {
    }

}
