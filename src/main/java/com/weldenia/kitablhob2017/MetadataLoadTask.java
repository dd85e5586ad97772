/*
 * Reads a track's tags off the UI thread. doInBackground takes the first AssetFileDescriptor
 * passed to execute, reads its byte range with a MediaMetadataRetriever and builds a TrackInfo2;
 * onPostExecute hands that to the listener on the main thread. Cancelling clears the listener and
 * onPostExecute also checks isCancelled, so a cancelled task does not report. A failed read yields
 * TrackInfo2.empty() instead of null.
 */
package com.weldenia.kitablhob2017;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

//==============================================================================
// Class: MetadataLoadTask
//------------------------------------------------------------------------------
public final class MetadataLoadTask extends AsyncTask implements BackgroundTask {
    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only descriptors[0] is read; further descriptors are ignored, and a null first entry goes
     * straight to the empty result.
     */
    private static TrackInfo2 loadTrackInfo(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor descriptor = descriptors[0];
                // The offset and length restrict reading to this asset's slice, since a descriptor
                // for an asset packed in the APK covers the whole archive file.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                return readTrackInfo(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // On success the return value is already built when finally runs, so releasing
                // here does not affect it.
                release(retriever);
            }
        }

        return TrackInfo2.empty();
    }

    /**
     * Since API 29 release declares IOException, which leaves nothing to do here.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the tags of the retriever's data source. FileMetadataTask reads its files with it too.
     */
    static TrackInfo2 readTrackInfo(MediaMetadataRetriever retriever) {
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist;
        // Artist falls back to the album-artist tag when the artist tag is missing; both can be
        // null, and null values go to the builder as they are.
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } else {
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }

        // Year and duration reach the builder as the raw strings the retriever returns; duration
        // is in milliseconds.
        return (new TrackInfoBuilder()).title(title).artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast requires the array handed to execute to be an AssetFileDescriptor array.
        return loadTrackInfo((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo2 trackInfo = (TrackInfo2) result;
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }

    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener lets its target be collected; onPostExecute's null check then also
        // covers the cancelled case.
        this.listener = null;
    }
}
//==============================================================================
// End of class: MetadataLoadTask
//------------------------------------------------------------------------------
