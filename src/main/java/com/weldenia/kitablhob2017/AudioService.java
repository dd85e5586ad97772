/*
 * Drives a single MediaPlayer through the states Stopped, Preparing, Playing and Paused. play
 * tears down any old player and builds a new one for each track; onPrepared starts it,
 * onCompletion advances the playlist or stops, and onError stops with a message. Start commands
 * carry the user's actions, while bound screens read state and position directly. The handed-over
 * Playlist is shared: the service writes its current index and player state into it, so a screen
 * holding the same instance sees them without a broadcast.
 */
package com.weldenia.kitablhob2017;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over with setPlaylist. Screens bind it to ask
 * for its state and send it the actions of getPlayAction and its siblings through startService.
 * Assets are played through their file descriptor, remote files and live streams by URL. At the
 * end of a track it moves on by the playlist's play order and repeat mode. Every change is
 * broadcast with CATEGORY_DEFAULT to the screens' receivers.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.weldenia.kitablhob2017.audio.action.";
    private static final String BROADCAST = "com.weldenia.kitablhob2017.broadcast.";
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";

    /**
     * Null until setPlaylist, and every use checks for that.
     */
    private Playlist playlist;
    /**
     * Not cleared by stop or release; the resume check in onStartCommand and syncPlaylist compare
     * it by uri.
     */
    private AudioItem currentItem;
    /**
     * Null between release and the next play; each track gets a new instance.
     */
    private MediaPlayer player;
    /**
     * Set only in onPrepared and cleared in release, so it guards every call that needs a prepared
     * player.
     */
    private boolean prepared;
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    private boolean autoPlay;
    /**
     * Turns true on the first track play accepts and is never reset, which ends shouldAutoPlay for
     * the service's lifetime.
     */
    private boolean started;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through every branch and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", 0);
            // Resumes in place only when paused on the same index and the same track. Example:
            // paused on index 2, PLAY with TRACK_INDEX 2 continues from the paused position, while
            // TRACK_INDEX 3, or a missing extra read as 0, restarts through play.
            if (state == PlayerState.Paused && playlist != null && index == playlist.getCurrentIndex()
                    && AudioItem.isSameTrack(playlist.getItem(index), currentItem)) {
                player.start();
                setState(PlayerState.Playing);
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            // Ignored in every other state, including Preparing, so a pause sent before the track
            // starts is dropped.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // play reads the index that moveToNext or moveToPrevious left current; when they
            // return false the command is dropped and the player keeps its state.
            if (playlist != null && playlist.moveToNext(TrackChangeReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                play(playlist.getCurrentIndex());
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the native player when the service ends.
        release();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /**
     * The playlist last handed over, the same instance, or null.
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        // Only stores the reference; nothing plays or syncs until a command or syncPlaylist.
        this.playlist = playlist;
    }

    /**
     * Takes in the playlist last handed over: when its current track is the one being played,
     * playback goes on with it; its player state follows the service's. Nothing starts here.
     */
    public void syncPlaylist() {
        if (playlist != null) {
            AudioItem item = playlist.getCurrentItem();
            // Swaps in the playlist's own instance of the same track, so later checks compare
            // against that object.
            if (item != null && item.isSameTrack(currentItem)) {
                currentItem = item;
            }
            playlist.setPlayerState(state);
        }
    }

    /**
     * A screen turns auto-play on when it connects and off before each command of the user's.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Auto-play starts the first screen the app opens, while the service has played nothing yet.
     */
    public boolean shouldAutoPlay() {
        return autoPlay && !started;
    }

    /**
     * Auto-play also starts a screen whose playlist the service is not holding, while the player
     * is stopped.
     */
    public boolean shouldAutoPlayWhenIdle() {
        return autoPlay && state == PlayerState.Stopped;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * The item being played or prepared, or null.
     */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * True once the track is prepared, so its duration and position are known.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * In milliseconds, or -1 when unknown.
     */
    public int getDuration() {
        // The guard keeps the player from being asked before onPrepared, when it has no duration
        // or position to give.
        return prepared ? player.getDuration() : -1;
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /**
     * True while the track comes from the network rather than from the app's assets.
     */
    public boolean isStreaming() {
        // Remote and live tracks count; after a stop it is false even though currentItem is kept.
        return currentItem != null && !currentItem.isAsset() && state != PlayerState.Stopped;
    }

    public void seekTo(int position) {
        // A seek requested before preparation is dropped, not queued.
        if (prepared) {
            player.seekTo(position);
            Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", position);
            broadcast(intent);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist the defaults OFF and SEQUENTIAL are reported, and setRepeatMode is
        // ignored.
        return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist == null ? PlayOrder.SEQUENTIAL : playlist.getPlayOrder();
    }

    private void play(int index) {
        // The old player is released first, so its listeners can no longer fire for the previous
        // track.
        release();
        AudioItem item = playlist == null ? null : playlist.getItem(index);
        // No playlist, or no item at the index, ends in Stopped without a TRACK_CHANGED broadcast.
        if (item == null) {
            stop();
            return;
        }
        started = true;
        // Index, item and title are set before the broadcasts, so a screen that queries the bound
        // service on TRACK_CHANGED reads the new track.
        playlist.setCurrentIndex(index);
        currentItem = item;
        nowPlayingText = item.getTitle();
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        setState(PlayerState.Preparing);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty
                // folder opens the uri as is.
                AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0
                        ? folder + "/" + item.getUri() : item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor may be closed once setDataSource has returned, as MediaPlayer
                // keeps its own reference.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Returns at once; onPrepared or onError follows later, and the state stays Preparing
            // until then.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A missing asset and a bad URL both end here: the player is released and the screen
            // gets ERROR with the track's title.
            fail(getString(R.string.unable_to_play_track, item.getTitle()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Set before start, so duration and position can be read by the time the Playing broadcast
        // arrives.
        prepared = true;
        mediaPlayer.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // AUTOMATIC lets the playlist apply its repeat mode and play order; false means the list
        // has ended, so playback stops.
        if (playlist != null && playlist.moveToNext(TrackChangeReason.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail(getString(R.string.unable_to_play_track, nowPlayingText));
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    /**
     * Stops, then reports the message, so the screen shows it after clearing its title.
     */
    private void fail(String message) {
        stop();
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    private void release() {
        if (player != null) {
            player.release();
            // Nulling the field makes a second release a no-op.
            player = null;
        }
        prepared = false;
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            // The state is mirrored into the shared playlist before the broadcast, so a receiver
            // that reads the playlist sees the same state.
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        // STATE is sent as the enum name, and PLAYER_TYPE is STREAM's ordinal for every state.
        intent.putExtra(EXTRA + "STATE", state.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", PlayerType.STREAM.ordinal());
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
