/*
 * Runs a list screen that shows a fixed audio playlist and controls playback through a bound
 * AudioService. The playlist is either built directly from resource arrays or, when expandable,
 * loaded and expanded by Audio97063_PlaylistManager, whose broadcasts arrive in
 * PlaylistManagerReceiver and are copied into the playlist field and pushed to the service.
 * Playback state flows the other way: the service broadcasts state, position, now-playing text and
 * errors, and AudioServiceReceiver turns them into seek bar, play/pause button, blinking time and
 * title updates. Shuffle and repeat choices are stored in a shared preferences file and reapplied
 * to both the local and the service playlists. onStart binds the service and registers the
 * receivers, and onStop saves, unbinds and unregisters them, so the two must stay paired.
 */
package com.weldenia.kitablhob2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * The activity is also the click listener for the transport buttons and the two indicator boxes
 * that onCreate finds, and onClick dispatches on the view id.
 */
public class Audio97063 extends SherlockListActivity implements android.view.View.OnClickListener {
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // cache broadcasts need no handling here
        }

        Audio97063 activity;
    }

    /**
     * Turns AudioService broadcasts into UI updates on the owning activity. Every action is
     * dropped first unless the service is playing this screen's playlist, so playback started from
     * another playlist does not repaint this screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!activity.isPlayingPlaylist()) {
                return;
            }
            if ("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED".equals(action)) {
                // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is absent, so the service has to send a
                // valid state name with every STATE_CHANGED.
                PlayerState playerState = PlayerState.valueOf(intent.getStringExtra("com.weldenia.kitablhob2017.extra.STATE"));
                intent.getIntExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                switch (playerState) {
                    // A new track is starting: show its title and the pause button, stop any
                    // blinking, and zero the bar and the time until the service reports a real
                    // position.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Stopping clears the title unless it already shows the no-track text, so a
                    // stopped player shows an empty title rather than the last track name.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopBlinking();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // updateSeekBar reloads the maximum and position from the service and, while
                    // the player is playing, schedules seekBarUpdater to run again a second later.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);
                        activity.stopBlinking();
                        break;
                    // Paused keeps the last position on screen but starts the time blinker; the
                    // other three states call stopBlinking, which makes the time steady and
                    // visible again.
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startBlinking();
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change so the adapter rebuilds them
                // against the new player state.
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED".equals(action)) {
                // The position uses the same units as the seek bar maximum, which updateSeekBar
                // takes from getDuration, so the value goes straight into setProgress and through
                // TimeFormat for the label.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.weldenia.kitablhob2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // A missing or empty text falls back to the no-track string. A real text is
                // blanked when the service is stopped and the title is not already the no-track
                // string, which matches the Stopped case so a late text broadcast does not bring
                // back the old title.
                String text = intent.getStringExtra("com.weldenia.kitablhob2017.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do on a track change
            } else if ("com.weldenia.kitablhob2017.broadcast.ERROR".equals(action)) {
                // An error with a message replaces the title; one without a message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.weldenia.kitablhob2017.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }

        /**
         * Set once by the constructor; onStart creates a new receiver each time it registers one.
         */
        final Audio97063 activity;

        public AudioServiceReceiver(Audio97063 activity) {
            super();
            this.activity = activity;
        }
    }

    /**
     * Registered by onStart for the RINGTONE_SET and ERROR outcomes of SetRingtoneService; neither
     * outcome changes the screen.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do once the ringtone is set
            } else if ("com.weldenia.kitablhob2017.SetRingtoneService.ERROR".equals(action)) {
                // errors are not shown
            }
        }

        final Audio97063 activity;

        public SetRingtoneReceiver(Audio97063 activity) {
            super();
            this.activity = activity;
        }
    }

    /**
     * Applies results from Audio97063_PlaylistManager to the activity. LOADED and EXPANDED both
     * take the manager's current playlist, reapply the stored shuffle and repeat modes, hand it to
     * the service and rebuild the list, while NOT_LOADED starts an expansion instead of loading.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updateService decides whether the loaded playlist is pushed to the service. Since
            // && binds tighter than ||, it becomes false when there is no service, or when the
            // service holds a playlist that is not this one. A service with no playlist at all
            // still receives this one, and another screen's playback is left alone.
            boolean updateService = true;
            String action = intent.getAction();
            if ("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    updateService = false;
                }
                // The modes come from preferences first, so the user's stored choice overrides
                // whatever order and repeat setting the loaded playlist carried.
                RepeatMode repeatmode = activity.getRepeatMode();
                PlayOrder playorder = activity.getPlaylistMode();
                Playlist playlist = Audio97063_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatmode);
                    activity.playlist.setPlayOrder(playorder);
                    // setPlaylistOnService carries the service's current index and player state
                    // into the new playlist before pushing it, and returns early when the service
                    // holds an unrelated list.
                    activity.setPlaylistOnService(activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateIndicators();
                    // Only the LOADED path saves here; the EXPANDED path does not, because
                    // expandPlaylist already sends SAVE_AFTER_EXPANDING with its request.
                    activity.savePlaylist();
                    if (updateService) {
                        // updateService is true only when audioService is non-null, so this
                        // dereference is covered.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    // After the swap the bar is resynced, and a paused service that is playing
                    // this list restarts the blinker so the paused look survives the reload.
                    activity.updateSeekBar();
                    if (activity.audioService != null && activity.isPlayingPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused) {
                        activity.startBlinking();
                    }
                }
            } else if ("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist was available, so one is built from the resource arrays and
                // sent for expansion.
                activity.expandPlaylist();
            } else if ("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    updateService = false;
                }
                RepeatMode repeatmode = activity.getRepeatMode();
                PlayOrder playorder = activity.getPlaylistMode();
                Playlist playlist = Audio97063_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatmode);
                    activity.playlist.setPlayOrder(playorder);
                    activity.setPlaylistOnService(activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateIndicators();
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                }
                // The refresh spinner is hidden whether or not the manager returned a playlist.
                activity.hideRefreshProgress();
            } else if (!"com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action) && "com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant, and valueOf throws on an
                // unknown name. Only ERROR_EXPANDING hides the refresh spinner; other statuses
                // leave the screen as it is.
                String status = intent.getStringExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch ((PlaylistStatus.valueOf(status))) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        final Audio97063 activity;

        public PlaylistManagerReceiver(Audio97063 activity) {
            this.activity = activity;
        }
    }

    /**
     * Identifier passed to PlaylistExpander.setId both for the playlist built directly in onCreate
     * and for the one built in expandPlaylist.
     */
    private static final String DEFAULT_PLAYLIST_URI = "Audio97063/playlist_535102_499528_97063";
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; the getting-track-info id shows an
     * indeterminate progress dialog while metadata loads.
     */
    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Context-menu group ids. onCreateContextMenu adds items under these groups with the row
     * position as item id, and onContextItemSelected switches on the group and adds listOffset to
     * the id.
     */
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list scroll position and player
     * state go to getPreferences instead, which is a different file.
     */
    private static final String SIMPLE_PREFS_NAME = "com.weldenia.kitablhob2017.AudioActivity";
    static boolean autoPlay = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private View trackInfoView;

    /**
     * -1 means not resolved yet; onCreate fills it from ThemeHelper.getThemeId only while it still
     * holds -1.
     */
    int themeStyle = -1;
    /**
     * These flags gate the context-menu actions: onCreateContextMenu adds an item only when its
     * flag is set, and onContextItemSelected checks the flag again before acting.
     */
    private boolean alarmSoundEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    AudioCache audioCache;
    /**
     * Replaced from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cancelled and cleared in onStop.
     */
    private BackgroundTask pendingTask;
    /**
     * Contents of the track-info dialog, filled by applyStreamMetadata and saved and restored
     * across recreation under the TrackInfo keys.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose metadata is being fetched. It is saved under GettingTrackInfo, and on restore
     * a non-null value makes onCreate treat a dialog as in progress.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task; showTrackInfo clears it when results arrive and onDestroy cancels
     * it if still set.
     */
    BackgroundTask trackInfoTask;

    /**
     * Compared with a stream URI by isNewHtml; a stream whose URI equals it skips the status fetch
     * and shows empty metadata.
     */
    volatile String lastHtml;
    /**
     * Whether the tracks must be expanded by the playlist manager. It decides between loading a
     * saved playlist and building one in place, and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    /**
     * onPrepareDialog fills the track-info views only while this is true.
     */
    boolean showingTrackInfo;

    /**
     * Taken from the default display in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * Held from onRestoreInstanceState until onResume applies it to the list view, then cleared so
     * it is applied once.
     */
    private Parcelable listState;
    /**
     * The refresh menu item after the options menu is built; null before that and when the refresh
     * action is removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made while refreshItem was still null; onCreateOptionsMenu
     * replays it.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps the refresh action; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Added to a list position to turn it into a playlist index in the click, context-menu and
     * selection handlers.
     */
    private int listOffset;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its action
     * provider.
     */
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created on the thread that creates the activity, so runnables posted to it from task
     * callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    SeekBar seekBar;
    private ImageView backgroundImage;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdaterAlt(this);

    /**
     * Connection callbacks for the cache and audio services; the audio one is bound by onStart and
     * playTrack and unbound by onStop.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);
    TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnableAlt(this));
    /**
     * True only after a fresh start with no saved state; updateList uses it once to decide on
     * auto-play and then clears it.
     */
    boolean firstLoad;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Builds share text for an item: the title, then artist, album and year in parentheses when
     * present, then the URI when shareable, all wrapped in the listening_to string. An item with
     * no title uses its URI alone and does not append it a second time; a null item wraps an empty
     * description.
     */
    private String describeItem(AudioItem audioitem) {
        String desc;
        if (audioitem != null) {
            desc = audioitem.getTitle();
            if (desc == null || desc.length() <= 0) {
                String uri = audioitem.getUri();
                if (uri != null && uri.length() > 0)
                    desc = audioitem.getUri();
                else
                    desc = "";
            } else {
                String band = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                String parens = null;
                boolean hasBand = band != null && band.length() > 0;
                boolean hasalbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Commas go only between parts that are present. Example: title T with album A and
                // year Y gives "T (A, Y)"; title T with only artist B gives "T (B)".
                if (hasBand || hasalbum || hasYear) {
                    // we have at least  1 part
                    StringBuilder sbParens = new StringBuilder(desc + " (");
                    if (hasBand) {
                        sbParens.append(band);
                        {
                            if (hasalbum)
                                sbParens.append(", ").append(album);

                            if (hasYear)
                                sbParens.append(", ").append(year);
                        }
                    } else if (hasalbum) {
                        sbParens.append(album);
                        if (hasYear)
                            sbParens.append(", ").append(year);
                    } else if (hasYear) {
                        sbParens.append(year);
                    }
                    parens = sbParens.append(")").toString();
                }
                if (parens != null)
                    desc = parens;
                // A shareable URI follows the description after one space, for example "T (B) "
                // plus the URI.
                if (audioitem.isUriShareable()) {
                    StringBuilder sb = new StringBuilder();
                    if (desc.length() > 0)
                        sb.append(desc).append(" ");
                    sb.append(audioitem.getUri());
                    desc = sb.toString();
                }
            }
        } else {
            desc = "";
        }
        // The description is passed as the format argument of the listening_to resource.
        return getString(R.string.listening_to, desc);
    }

    /**
     * index is a playlist index. type is the sound type: RingtoneManager.TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM, matching ringtoneTypeName. External storage must be
     * mounted. The actual work happens in SetRingtoneService, whose broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        // Storage is checked before the playlist, so a missing card is reported with the sound
        // type name even when no playlist exists.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioitem = null;
                if (playlist.isValidIndex(index))
                    audioitem = playlist.getItem(index);
                if (audioitem != null) {
                    // Live streams are refused with a toast naming the sound type, and the service
                    // is not started.
                    if (audioitem.getSourceType().isLiveStream()) {
                        String typeName = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Without a phone radio only the ringtone type is refused; notification
                        // and alarm sounds still go to the service.
                        boolean hasPhone = hasPhoneCapability();
                        if (!hasPhone && type == RingtoneManager.TYPE_RINGTONE)
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        else {
                            // The item, the playlist folder and the sound type travel to
                            // SetRingtoneService as extras.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_ITEM", audioitem);
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing age as the
     * MAX_AGE_MILLISECS extra. onCreate sends 0 while a track-info dialog is being restored and
     * the fixed larger value otherwise, and onRestart sends the larger value after a save. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long age) {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.LOAD", null,
                this, Audio97063_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97063_playlist.json");
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, reusing the existing adapter when there is one, then
     * restores the scroll position saved by saveListPosition. On the first bind after a fresh
     * start, with both playlist and service present, it may start track 0.
     */
    void updateList(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio97063));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (firstLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: service auto-play always starts track 0, while
                // auto-play-when-idle starts it only if the service is not already on this
                // playlist.
                if (audioService.shouldAutoPlay() || audioService.shouldAutoPlayWhenIdle() && !samePlaylist)
                    playTrack(0);
                // firstLoad is cleared only when the service was available, so without a service
                // the auto-play check waits for a later updateList.
                firstLoad = false;
            }
        }
    }

    /**
     * Fills the track-info fields for a live stream. With real metadata the title gets the current
     * song after a blank line, and the shoutcast text lists status, listeners, peak, maximum and
     * bitrate one per line; with null or the empty instance only the item title is used and the
     * shoutcast text is empty. Artist, album and year are cleared in both cases.
     */
    void applyStreamMetadata(AudioItem item, LoadedTrack metadata) {
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A stream status of 0 reads as offline and any other value as online; listener counts
            // and bitrate are formatted by their string resources.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True when the cache service is known, the URI is non-empty and a file exists at the cache
     * path for it; false for a missing service or a null or empty URI.
     */
    private boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * The local playlist is reshuffled every time SHUFFLE is chosen. The service's copy is
     * reshuffled only when hasSameTrackOrder says its order differs from the local one. With no local
     * playlist it is always reshuffled.
     */
    private void setShuffleMode(PlayOrder playorder, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE) {
                boolean sameOrder;
                if (playlist != null)
                    sameOrder = servicePlaylist.hasSameTrackOrder(playlist);
                else
                    sameOrder = false;
                if (!sameOrder)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playorder);
        // Stored under PLAYLIST_MODE in the SIMPLE_PREFS_NAME file, which is the value
        // getPlaylistMode reads first. The menu passes a null toastMessage, so no toast appears.
        SharedPreferences prefs = getSharedPreferences(SIMPLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playorder.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. A missing
     * indicator view makes this a no-op.
     */
    private void updateShuffleIndicator(PlayOrder playorder) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageview != null)
            switch (playorder) {
                default:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
    }

    /**
     * Applies a repeat mode to the service and the local playlist, redraws the indicator and
     * stores the mode under REPEAT_MODE, which getRepeatMode reads first. Either target may be
     * absent and the preference is still written; the menu passes a null message, so no toast
     * appears.
     */
    private void setRepeatMode(RepeatMode repeatmode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences prefs = getSharedPreferences(SIMPLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS have their own icons.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null)
            switch (repeatmode) {
                default:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case OFF:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
    }

    /**
     * Redraws both indicators from the stored modes, which come from preferences before the
     * playlist or service.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * playing means the player is playing. Pause shows only while playing this screen's
     * playlist; otherwise play shows. Exactly one of the two buttons is visible.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPause;
        if (!playing || !isPlayingPlaylist())
            showPause = false;
        else
            showPause = true;

        // The buttons are looked up once and cached in their fields; onStop does not clear these
        // two.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(ImageButton.GONE);
            else
                playButton.setVisibility(ImageButton.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(ImageButton.VISIBLE);
            else
                pauseButton.setVisibility(ImageButton.GONE);
        }

    }

    /**
     * False for null; true for any string that differs from lastHtml.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Starts a track by list position: marks it current, pushes the whole playlist to the service,
     * turns off service auto-play and sends the play action with the index. Nothing is sent when
     * the service is unknown or the adapter gives no item at that position.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem audioitem = (AudioItem) getListAdapter().getItem(track);
        if (audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", track);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar rewrite the title from
            // the service's now-playing text.
            trackTitleView = null;
            // serviceBindRequested is set before binding so onStart does not issue a second bind.
            if (!serviceBound) {
                serviceBindRequested = true;
                // The bind is only issued when not bound yet; otherwise the seek bar is refreshed
                // at once.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping its position. If the service already has a
     * playlist that neither equals the playlist field nor isSamePlaylist newPlaylist, it returns
     * early and the service keeps its own list. Otherwise the current index and player state are
     * carried over before pushing. With no service playlist, newPlaylist is pushed as is.
     */
    private void setPlaylistOnService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.syncState();
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is trusted only when it points at the item
                    // the service is actually on. Otherwise the item is found in the new list by
                    // identity, then by URI. A result of -1 leaves the current track of newPlaylist
                    // untouched.
                    int trackIndex = current.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameTrack(current.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // Example: the service is on a track that sits at position 5 of the new list
                    // while its stale index says 3. Index 3 is rejected because its item is a
                    // different track, the search finds 5, and 5 becomes current. A search result
                    // of -1 fails isValidIndex and changes nothing.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's player state whenever the service had
                // a list, including the equal-list case where no index is carried over.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Reuses a single Toast, created on first use, and changes its text for each message; null or
     * empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Accepts only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other
     * type throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        switch (type) {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);

            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
        }
        return typeName;
    }

    /**
     * Looks up the total-time view once and caches it; a missing view makes this a no-op.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Looks up the current-time view once and caches it; a missing view makes this a no-op.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds an empty playlist shell, publishes it as the manager's current playlist and sends
     * EXPAND with the resource arrays and a request to save afterwards; the refresh spinner runs
     * until PLAYLIST_EXPANDED or ERROR arrives. If the builder returns null the user gets a toast
     * and the list is rebound with the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio97063_PlaylistManager.class);

        // Unlike the in-place build in onCreate, no tracks are added here; the track arrays go to
        // the manager as resource-id extras.
        Playlist expanded = (new PlaylistExpander(this))
                .setId(DEFAULT_PLAYLIST_URI)
                .setLoadMode(LoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClass(getClass().getName())
                .build();
        if (expanded != null) {
            Audio97063_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97063_track_files);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97063_track_titles);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97063_track_descriptions);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97063_track_types);
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97063_playlist.json");
            intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Last text set through setTrackTitle. The receivers compare it with the no-track string, and
     * it is saved as StatusText and restored in onCreate.
     */
    String statusText;

    /**
     * The text is recorded even when the view is missing, so it can still be saved and restored.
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
     * Reads REPEAT_MODE, defaulting to OFF when unset; valueOf throws on an unknown stored name.
     * Because valueOf does not return null, the fallbacks to the playlist, the service and OFF
     * apply only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedpreferences = getSharedPreferences(SIMPLE_PREFS_NAME, MODE_PRIVATE);
        if (sharedpreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (repeatMode == null)
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the stored default and
     * as the last fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences(SIMPLE_PREFS_NAME, MODE_PRIVATE);
        if (sharedpreferences != null) {
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (playorder == null)
            if (playlist != null)
                playorder = playlist.getPlayOrder();
            else if (audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        return playorder;
    }

    /**
     * Saves the first visible row and its top pixel offset, which is negative when the row is
     * partly scrolled off. getPreferences(MODE_PRIVATE) is this activity's own file, separate
     * from the mode preferences.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        int top = 0;

        View view = getListView().getChildAt(0);
        if (view != null)
            top = view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current index are written beside the scroll position whenever a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when service and playlist both exist and isSamePlaylist holds. Most controls and
     * broadcasts are gated on this.
     */
    final boolean isPlayingPlaylist() {
        boolean result;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            result = true;
        else
            result = false;
        return result;
    }

    /**
     * Stops the blinker and forces the time view visible; nothing happens before currentTimeView
     * has been looked up.
     */
    private void stopBlinking() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PHONE_TYPE_NONE means no radio, and a missing manager counts as having one.
     */
    private boolean hasPhoneCapability() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhone;
        if (telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            hasPhone = true;
        else
            hasPhone = false;
        return hasPhone;
    }

    /**
     * Builds a plain-text send intent. Without a prepared service it describes the playlist's
     * current item; with one it uses the service's now-playing text plus the item URI when
     * shareable. If both give nothing, the themed app title is wrapped in listening_to.
     */
    private Intent buildShareIntent() {
        String shareText;
        boolean appendUri = true;
        shareText = "";
        if (audioService == null || !audioService.isPrepared()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem audioitem = playlist.getCurrentItem();
                shareText = describeItem(audioitem);
            }
        } else {
            // The no-track string is not shared; in that case the text is just the URI when
            // shareable, or empty.
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, nowPlaying);
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem == null || !audioitem.isUriShareable())
                appendUri = false;
            // appendUri stays true only for a non-null shareable item, so getUri below runs on
            // such an item.
            if (appendUri) {
                StringBuilder sb = new StringBuilder();
                if (shareText.length() > 0)
                    sb.append(shareText).append(" ");
                sb.append(audioitem.getUri());
                shareText = sb.toString();
            }
        }
        if (shareText.length() == 0) {
            String title = ThemeHelper.getTitle(this, themeStyle);
            shareText = getString(R.string.listening_to, title);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Swaps the refresh action for an indeterminate progress view. Before the menu exists the
     * request is kept in refreshProgressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Zeros the bar and shows 0:00 without touching the maximum or the total-time label.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Restores the plain refresh action and drops any pending request, so a later menu build does
     * not start the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    private Toast statusToast = null;
    /**
     * Cleared in onStop together with serviceBindRequested.
     */
    boolean serviceBound = false;
    /**
     * True from the moment bindService is called until onStop; it keeps onStart and playTrack from
     * binding twice.
     */
    private boolean serviceBindRequested = false;
    /**
     * Null-checked by nearly every control before use; onDestroy sets it back to null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Resyncs the bar and time labels from the service. The bar is enabled only while the service
     * plays this playlist; a prepared track sets the maximum to its duration, shows position and
     * total (0:00 for -1) and reschedules seekBarUpdater while playing, and an unprepared track
     * only zeros the bar.
     */
    final void updateSeekBar() {
        // Looked up on every call, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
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
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on each call, and the buttons follow
                // isPlaying whenever the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist to the manager and asks it to save to the JSON file used by
     * loadPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.action.SAVE", null,
                this, Audio97063_PlaylistManager.class);
        intent.putExtra("com.weldenia.kitablhob2017.PlaylistManager.extra.FILENAME", "Audio97063_playlist.json");
        Audio97063_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the time blinker; used when the service reports Paused.
     */
    void startBlinking() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Called when metadata is ready: clears the task and the pending item, then posts
     * TrackStartRunnableAlt with the loaded data to the UI handler. With pendingItem cleared, a
     * save after this point no longer records a fetch in progress.
     */
    void showTrackInfo(AudioItem item, LoadedTrack loadedtrack) {
        trackInfoTask = null;
        this.pendingItem = null;
        if (handler != null) {
            handler.post(new TrackStartRunnableAlt(this, item, loadedtrack));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super.onBackPressed, which by default finishes the activity.
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches transport and indicator clicks. Play, pause and stop go to the service whenever
     * it is known; play first pushes this playlist. Previous and next use the service only while
     * it plays this playlist, and otherwise move the local index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int buttonId = view.getId();
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // The service already holds this playlist, so the index in the play intent
                    // refers to it; 0 is used when there is no playlist. PLAYER_TYPE 0 matches the
                    // value onStart binds with.
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    serviceIntent.putExtra("com.weldenia.kitablhob2017.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (buttonId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                } else if (playlist != null) {
                    // No playback happens here; only the highlighted current index changes.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders, reading the stored order each
                // time and toasting the new state.
                PlayOrder playlistmode = getPlaylistMode();
                if (playlistmode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // naming each new mode.
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles context-menu picks: the item id is the row position, listOffset turns it into a
     * playlist index, and the group id picks the action. An item id of -1 and unknown groups go to
     * super; every handled group returns true even when its guard stops it from acting.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int index = listOffset + itemId;

        switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case MENU_GROUP_NOTIFICATION:
                if (notificationSoundEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case MENU_GROUP_ALARM:
                if (alarmSoundEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            // Shares the picked row rather than the playing track, using describeItem's text.
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareintent = null;
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(index);
                        if (audioitem != null) {
                            String shareText = describeItem(audioitem);
                            if (shareText.length() == 0) {
                                String title = ThemeHelper.getTitle(this, themeStyle);
                                shareText = getString(R.string.listening_to, title);
                            }
                            shareintent = new Intent(Intent.ACTION_SEND);
                            shareintent.setType("text/plain");
                            shareintent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareintent != null) {
                        startActivity(shareintent);
                    }
                }
                break;

            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getSourceType().isLiveStream();
                        // The item is parked in pendingItem for onPrepareDialog, which starts the
                        // matching metadata task when the progress dialog is shown.
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            // The download cases use the known cache service directly, or start it with a DOWNLOAD
            // intent when it is unknown; live streams and items that are not cacheable are
            // skipped. Cases 11 and 12 differ only in the auto-play flag.
            case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // download only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.weldenia.kitablhob2017.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            // Cancelling needs a known cache service; without one nothing happens.
            case 13: // cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Cases 14 and 15 both play the picked row through playTrack.
            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            // Pause and stop act only when index is the current track of this screen's playlist
            // on the service.
            case 16: // pause the current track
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.syncPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17: // stop the current track
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.syncPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Seeks to 0 when index is the playing track. Otherwise it only resets the stored
            // position, which needs the cache service. The list redraws only if something changed.
            case 18: // reset listening position
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deleting works through the known cache service or, without one, a DELETE intent, and
            // is not limited to cacheable items.
            case 19: // delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.weldenia.kitablhob2017.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.kitablhob2017.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up layout, controls, theme, context menu and background, restores dialog and title
     * state from the bundle, then obtains the playlist: an expandable list is loaded through the
     * manager, a plain one is built at once from the resource arrays, and a manager that is
     * already busy is left to deliver its broadcast. A null bundle marks a fresh start, which
     * allows auto-play on the first list bind.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The controls come from a stub; if inflation returns no view the stub is hidden.
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps its own id.
            viewstub.setInflatedId(View.NO_ID);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView) view.findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        textview.setTextColor(ColorUtils.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) {
                        // keep the default color
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imagebutton = (ImageButton) findViewById(R.id.prev);
        if (imagebutton != null)
            imagebutton.setOnClickListener(this);
        imagebutton = (ImageButton) findViewById(R.id.next);
        if (imagebutton != null)
            imagebutton.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        view1 = findViewById(R.id.indicator_repeat_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        if (themeStyle == -1)
            themeStyle = ThemeHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ThemeHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionbar, themeStyle);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            BitmapLoader.loadInto(backgroundImage, getResources(), R.drawable.audio97063_background_image);
        boolean gettingTrackInfo;
        if (bundle != null) {
            // A dialog counts as in progress when it was showing or when a fetch was pending at
            // save time.
            boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastHtml = bundle.getString("LastBad7Html");
            pendingItem = bundle.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null ? true : showing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // The spinner, refresh-action and expandability flags come back so the menu and reload
            // logic behave as before recreation.
            refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        boolean freshStart;
        if (bundle == null)
            freshStart = true;
        else
            freshStart = false;
        firstLoad = freshStart;
        // With the manager idle, this activity decides how to get the playlist. With it already
        // loading or expanding, the coming broadcast delivers the playlist; a fresh start only
        // recomputes whether the refresh action is needed, and a running expansion shows the
        // spinner.
        if (!Audio97063_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio97063_track_types,
                    R.array.Audio97063_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is sent while a track-info dialog is in progress and the fixed larger value
                // otherwise.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 0x5265c00L : 0L);
            } else {
                // Non-expandable tracks are built in place from the four resource arrays and bound
                // right away, with no manager round trip.
                playlist = (new PlaylistExpander(this))
                        .setId(DEFAULT_PLAYLIST_URI)
                        .addTracks(this, R.array.Audio97063_track_files, R.array.Audio97063_track_titles, R.array.Audio97063_track_descriptions, R.array.Audio97063_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClass(getClass().getName())
                        .build();
                updateList(listview);
            }
        } else {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio97063_track_types,
                        R.array.Audio97063_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio97063_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityInitializer.initialize(this);
        // The rotation is stored for later comparison.
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the long-press menu for a row. Each item keeps the row position as its id and the
     * action as its group for onContextItemSelected. Nothing is added without a playlist or for an
     * invalid index; the ringtone item also needs a phone radio, and track info needs a non-null
     * item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        // The list view is the only view registered for a context menu in onCreate, so the menu
        // info is the adapter variant.
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int j = listOffset;
        int index = j + adaptercontextmenuinfo.position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioitem = playlist.getItem(index);
            if (audioitem != null) {
                String s = audioitem.getTitle();
                contextmenu.setHeaderTitle(s);
                contextmenu.add(MENU_GROUP_TRACK_INFO, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneCapability()) {
                contextmenu.add(MENU_GROUP_RINGTONE, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled)
                contextmenu.add(MENU_GROUP_NOTIFICATION, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled)
                contextmenu.add(MENU_GROUP_ALARM, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                contextmenu.add(MENU_GROUP_SHARE, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates each dialog once; content is filled later in onPrepareDialog, which runs before
     * every show.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;

            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickResetListener(this))
                        .setOnCancelListener(new CancelResetListener(this)).create();
                break;

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener2(this));
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the audio menu and then the default menu. The share provider gets an intent for the
     * current track at menu build time; the refresh item is kept only when needRefreshAction is
     * set, and a spinner requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels an unfinished metadata task and drops the service and background image references.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * A tap plays the row at once; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int track = listOffset + position;
        if (track >= 0)
            playTrack(track);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu; anything not marked handled goes on to ThemeHelper and then super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // The scroll position is saved first because expansion rebinds the list, and
            // updateList restores the saved position.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // The shuffle items report unhandled, so ThemeHelper and super still see them. The
            // repeat items count as handled only when a playlist exists.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else
                    handled = false;
                break;

            // Shows a toast saying there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        // Short-circuit order: handled items stop here, others try ThemeHelper, then super.
        return handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and player state on every pause so updateList can restore them.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track-info dialog from the stored fields, or starts the metadata fetch behind the
     * progress dialog. For track info, each section (artist, album, year, shoutcast, description)
     * shows its heading, rule and text only when its field is non-empty, and hides all three
     * otherwise; a missing title shows a placeholder.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoArtist);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                view1 = trackInfoView.findViewById(R.id.album_line);
                textview2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                view1 = trackInfoView.findViewById(R.id.year_line);
                textview2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoYear);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view1 = trackInfoView.findViewById(R.id.shoutcast_line);
                textview2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoShoutcast);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                view1 = trackInfoView.findViewById(R.id.description_line);
                textview2 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoDescription);
                        textview2.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posted so the scroll runs after the dialog has laid out its text.
                            scrollview.post(new ScrollRunnable2(this, scrollview));
                        }
                    }
                } else {
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch depends on the item: a live stream gets a StreamStatusTask unless its URI
            // equals lastHtml, in which case empty metadata is shown at once; an asset uses
            // MetadataLoadTask on an opened asset descriptor; anything else uses FileMetadataTask
            // on its URI. With no pending item an error runnable is posted.
            final AudioItem item = pendingItem;
            if (item != null) {
                boolean isStream = item.getSourceType().isLiveStream();
                if (isStream) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        TrackLoadErrorListenerAlt callback = new TrackLoadErrorListenerAlt(this, item);
                        StreamStatusTask task = new StreamStatusTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{
                                item.getUri()
                        });
                    } else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = item;
                    MetadataCallbackAlt callback = new MetadataCallbackAlt(this, item);
                    boolean isInternalFile = item.isAsset();
                    if (isInternalFile) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String path = item.getUri();
                            // Asset paths get the playlist folder as a prefix when it is
                            // non-empty. A restored screen whose playlist is not back yet has none.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{
                                    getAssets().openFd(path)
                            });
                        } catch (IOException ioexception) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and a fallback runnable for the item is posted to the UI
                            // handler.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        FileMetadataTask fileTask = new FileMetadataTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{
                                item.getUri()
                        });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle order and repeat mode before each
     * display, so the marks follow changes made through the indicator boxes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                MenuItem shuffleItem = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        menuitem = menu.findItem(R.id.repeat_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatmode = getRepeatMode();
                int repeatModeMenuId;
                switch (repeatmode) {
                    default:
                        repeatModeMenuId = R.id.repeat_mode_off;
                        break;

                    case OFF:
                        repeatModeMenuId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatModeMenuId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatModeMenuId = R.id.repeat_mode_all;
                        break;
                }
                menuitem = submenu.findItem(repeatModeMenuId);
                if (menuitem != null)
                    menuitem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, rereads the manager's status on return: EXPANDED starts a new
     * expansion, SAVED reloads with the larger age, and other statuses leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus playliststatus = Audio97063_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held in the field until onResume applies it.
        listState = bundle.getParcelable("listState");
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
     * Set here and cleared in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState restore: list state, pending fetch, dialog
     * fields and scroll, spinner and menu flags, expandability and title. The dialog scroll offset
     * is read from the live view only while the dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start and registers the three receivers, each only if not
     * registered; onStop undoes each step. updateSeekBar then syncs the bar with the service
     * already known, and disables it when there is none.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent audioserviceintent = new Intent("com.weldenia.kitablhob2017.audio.action.START", null, this, AudioService.class);
            audioserviceintent.putExtra("com.weldenia.kitablhob2017.extra.PLAYER_TYPE", 0);
            bindService(audioserviceintent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.weldenia.kitablhob2017.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.weldenia.kitablhob2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.weldenia.kitablhob2017.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.weldenia.kitablhob2017.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.weldenia.kitablhob2017.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.weldenia.kitablhob2017.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.weldenia.kitablhob2017.SetRingtoneService.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.weldenia.kitablhob2017.Audio97063.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter);
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * pending task, unbinds and unregisters everything onStart set up, and drops cached views so
     * they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio97063_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinds a connection that is up or still pending. Both flags are reset so onStart binds
        // again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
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
        // With trackTitleView null, the next updateSeekBar rewrites the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
