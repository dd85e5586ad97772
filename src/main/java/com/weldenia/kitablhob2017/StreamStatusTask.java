/*
 * doInBackground fetches the status page, cuts out the text between <body> and </body>, and splits
 * it into seven comma fields that become a LoadedTrack. Every failure returns LoadedTrack.empty()
 * and leaves a code in errorCode. The code is -1 for a non-OK response or a missing body, -2 for a
 * network error, and -3 for fields that don't parse. onPostExecute reports the code, if any,
 * before the track. A cancel clears the callback, so nothing is reported.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from the Shoutcast page /7.html on the stream's host and port.
 * The page holds one line: current listeners, stream status, peak, maximum and unique listeners,
 * bitrate, and the song title (the rest of the line, commas included).
 */
public final class StreamStatusTask extends AsyncTask implements BackgroundTask {
    private static final int TIMEOUT_MILLIS = 10000;

    private ErrorCallback callback;
    private String uri;
    private int errorCode;

    public StreamStatusTask(ErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        uri = (String) params[0];
        String page;
        try {
            URL stream = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // A Shoutcast server sends the page only to a browser; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = -1;
                    return LoadedTrack.empty();
                }
                page = read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = -2;
            return LoadedTrack.empty();
        }
        int start = page.indexOf("<body>");
        int end = page.indexOf("</body>");
        if (start < 0 || end < start) {
            errorCode = -1;
            return LoadedTrack.empty();
        }
        // The limit of 7 keeps commas inside the title, so "3,1,9,100,7,128,A, B" gives the title
        // "A, B". The offset 6 skips the "<body>" tag itself.
        String[] fields = page.substring(start + 6, end).trim().split(",", 7);
        try {
            return new LoadedTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            errorCode = -3;
            return LoadedTrack.empty();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream source = in) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Stops once 16384 bytes are held. The final read can push the total up to 1023 bytes
            // over that.
            for (int n; (n = source.read(buffer)) != -1 && page.size() < 16384; ) {
                page.write(buffer, 0, n);
            }
            return page.toString("UTF-8");
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && callback != null) {
            // An error is reported first, and onLoaded always follows with the track, which is the
            // empty one on failure.
            if (errorCode != 0) {
                callback.onError(uri, errorCode);
            }
            callback.onLoaded((LoadedTrack) result);
        }
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }
}
