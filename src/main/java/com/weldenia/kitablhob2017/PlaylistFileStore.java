/*
 * Persists one playlist as a single JSON object. save turns the playlist's settings, shuffle order
 * and items into JSON and writes it. load reads the file back into the held json object, and
 * readPlaylist later builds a new Playlist from that object, so readPlaylist must follow load. The
 * volatile state field is shared with whoever cancels the store. load and save move it from
 * PENDING to RUNNING and then to FINISHED or FAILED through finish, which never overwrites
 * CANCELLED.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to a JSON file in the app's private files and loads it back. load reads and
 * checks the file and records its modification time; readPlaylist then builds the playlist. A
 * manager may set state to CANCELLED from another thread: a cancelled load reads nothing.
 */
public final class PlaylistFileStore {
    /**
     * It is volatile so that a CANCELLED written by another thread is seen by load's read loop at
     * its next buffer.
     */
    public volatile TaskState state = TaskState.PENDING;
    /**
     * The loaded file's modification time, in milliseconds since the epoch.
     */
    public long lastModified;
    private Playlist playlist;
    /**
     * Set by load to the parsed file. It stays null until a load parses, and readPlaylist returns
     * null while it is.
     */
    private JSONObject json;

    public PlaylistFileStore() {
    }

    public PlaylistFileStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Throws FileNotFoundException for a missing file and IOException when it can't be read. A
     * file that is not a playlist's JSON leaves the store FAILED without an exception.
     */
    public void load(Context context, String fileName) throws IOException {
        // A store cancelled before loading never opens the file and stays CANCELLED.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try (InputStream in = context.openFileInput(fileName)) {
            // Taken after the open succeeds, so a missing file throws before lastModified changes.
            lastModified = context.getFileStreamPath(fileName).lastModified();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A cancel ends the copy early. The partial text is still parsed, but finish keeps the
            // state CANCELLED whatever the outcome.
            for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED; ) {
                text.write(buffer, 0, n);
            }
            // Decoded as UTF-8, the same charset save writes with.
            json = new JSONObject(text.toString("UTF-8"));
            // Only checks that an items array exists. A missing or non-array items throws
            // JSONException, so the store ends FAILED, although json already holds the parsed
            // object by then.
            json.getJSONArray("items");
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            // Swallowed: callers tell a bad file by isFailed, not by an exception.
            finish(TaskState.FAILED);
        } catch (IOException e) {
            finish(TaskState.FAILED);
            // Rethrown after FAILED is recorded, so the caller gets both the state and the cause.
            throw e;
        }
    }

    /**
     * The playlist of the last load, or null when nothing was loaded.
     */
    public Playlist readPlaylist(Context context) throws IOException {
        if (json == null) {
            return null;
        }
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // uri and type are required, and the other text fields default to empty strings.
                // An unknown type name makes valueOf throw IllegalArgumentException, which becomes
                // the IOException below.
                items.add(new AudioItem(item.getString("uri"), item.optString("title", ""),
                        item.optString("description", ""), SourceType.valueOf(item.getString("type")),
                        item.optString("artist", ""), item.optString("album", ""), item.optString("year", "")));
            }
            // id, folder and activityClass are optional and come back null when absent. The enum
            // fields and currentIndex are required.
            Playlist result = new Playlist(json.optString("id", null), json.optString("folder", null), items);
            result.setLoadMode(LoadMode.valueOf(json.getString("loadMode")));
            result.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            result.setActivityClass(json.optString("activityClass", null));
            result.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
            result.setCurrentIndex(json.getInt("currentIndex"));
            JSONArray order = json.getJSONArray("shuffleOrder");
            // Copies only as many entries as both arrays hold, so an order of a different length
            // neither overflows nor fails. For example, 5 saved entries into a 3-slot array fill
            // indexes 0 to 2.
            for (int i = 0; i < order.length() && i < result.shuffleOrder.length; i++) {
                result.shuffleOrder[i] = order.getInt(i);
            }
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a playlist file", e);
        }
    }

    /**
     * Writes the playlist given to the constructor to fileName, replacing it.
     */
    public void save(Context context, String fileName) throws IOException {
        // Unlike load, save runs even after a cancel, and it replaces CANCELLED with RUNNING.
        state = TaskState.RUNNING;
        try {
            // These keys must match the ones readPlaylist reads.
            JSONObject file = new JSONObject();
            file.put("id", playlist.getId());
            file.put("folder", playlist.getFolder());
            file.put("loadMode", playlist.getLoadMode().name());
            file.put("playOrder", playlist.getPlayOrder().name());
            file.put("repeatMode", playlist.getRepeatMode().name());
            file.put("activityClass", playlist.getActivityClass());
            file.put("playerState", playlist.getPlayerState().name());
            file.put("currentIndex", playlist.getCurrentIndex());
            JSONArray order = new JSONArray();
            for (int index : playlist.shuffleOrder) {
                order.put(index);
            }
            file.put("shuffleOrder", order);
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSourceType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            file.put("items", items);
            // The JSON is fully built before the file opens, so a JSON failure leaves the old file
            // untouched. MODE_PRIVATE replaces any existing content.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                out.write(file.toString().getBytes("UTF-8"));
            }
            finish(TaskState.FINISHED);
        } catch (JSONException | IOException e) {
            finish(TaskState.FAILED);
            // JSONException is wrapped so that callers only handle IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * The single exit for load and save. A CANCELLED state is never replaced, so a cancel set
     * mid-run is what callers see.
     */
    private void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
