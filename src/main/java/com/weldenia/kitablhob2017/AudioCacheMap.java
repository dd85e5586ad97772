/*
 * Keeps the cache as an insertion-ordered map guarded by the instance's lock. Getters answer an
 * unknown uri from the shared empty CacheItem without adding it, while setters create the entry
 * first. The same count-then-entries layout is written to a DataOutputStream for the saved file
 * and to a Parcel for intents. Each reader must consume the fields in exactly the writer's order.
 */
package com.weldenia.kitablhob2017;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache as a map from uri to CacheItem. Setting the state or path of an unknown uri
 * adds it. The map travels in intents as a Parcelable and is stored by AudioCacheSaver.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
    /**
     * One shared mutable instance; anything set on it is seen by every holder.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so file and parcel list tracks in the order they were
     * first touched, and reading rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheCallback listener;

    /**
     * Get-or-create. It takes no lock itself, so callers hold the monitor, except read and
     * createFromParcel, which fill a new map that no other thread can see yet.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown uri yields the shared empty item and leaves the map unchanged.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The app's folder on external storage, where downloads go.
     */
    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "com.weldenia.kitablhob2017/audio").getPath();
    }

    @Override
    public void setListener(CacheCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        synchronized (this) {
            item(uri).state = status;
        }
        // The listener is called after the lock is released, so other threads are not held up
        // while the callback runs.
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    @Override
    public synchronized boolean isCached(String uri) {
        // isCached, getStatus and getPath go through getItem, so they never add an entry: an
        // unknown uri reads as not cached, NONE and "".
        return getItem(uri).cached;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    /**
     * "" for an unknown uri.
     */
    @Override
    public synchronized String getPath(String uri) {
        return getItem(uri).path;
    }

    /**
     * The name a download of uri is stored under: the last part of its path, after a hash of the
     * whole uri that keeps equal names from different places apart.
     */
    @Override
    public String getFileName(String uri) {
        String name = uri.replaceFirst("[?#].*$", "");
        return Integer.toHexString(uri.hashCode()) + "_" + name.substring(name.lastIndexOf('/') + 1);
    }

    @Override
    public String createPath(String uri) {
        return new File(getCacheDirectory(), getFileName(uri)).getPath();
    }

    @Override
    public void setProgressAndStatus(String uri, int progress, CacheState status) {
        synchronized (this) {
            // Progress is stored under the lock, then setStatus stores the state and notifies the
            // listener outside it.
            item(uri).progress = progress;
        }
        setStatus(uri, status);
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    synchronized void write(DataOutputStream out) throws IOException {
        // Layout: entry count, then for each entry its key, path, cached flag, state name and
        // progress; read and createFromParcel follow this order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A zero or negative count gives an empty map, and a repeated key overwrites the earlier
        // entry's fields. A truncated stream throws IOException and an unknown state name throws
        // IllegalArgumentException, which AudioCacheLoader both turn into ERROR.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            // The flag travels as the int 1 or 0 and is read back as non-zero.
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.state.name());
            out.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.item(in.readString());
                item.path = in.readString();
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
