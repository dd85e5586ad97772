/*
 * Runs as a raw AsyncTask. execute takes the URI as its first parameter, doInBackground opens it
 * with MediaMetadataRetriever and hands it to MetadataLoadTask.readTrackInfo, and the result
 * reaches the listener on the main thread. The finally block releases the retriever through
 * MetadataLoadTask.release on every path, and a cancelled task delivers nothing.
 */
package com.weldenia.kitablhob2017;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset: a remote file by its URL, or a local file by
 * its path. A track that can't be read gives TrackInfo2.empty().
 */
public final class FileMetadataTask extends AsyncTask implements BackgroundTask {
    private TrackInfoListener listener;

    public FileMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String uri = (String) params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return MetadataLoadTask.readTrackInfo(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            MetadataLoadTask.release(retriever);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded((TrackInfo2) result);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
