/*
 * Runs downloads on the IntentService's single worker thread, so requests are handled in arrival
 * order, one at a time. onStartCommand runs on the main thread before each intent is queued and
 * records cancel requests in the shared cancelled set. The running download checks that set after
 * every read, and onHandleIntent drops the queued cancel intent itself. Every action, broadcast
 * and extra name is PREFIX or EXTRA plus a fixed suffix, and senders and receivers must build them
 * the same way.
 */
package com.weldenia.kitablhob2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. A response of one of the UNACCEPTABLE_MIME_TYPES (an error page)
 * is an error. The body goes to a temporary file first, so a half download never stands at
 * TO_PATH. CANCEL is taken in onStartCommand, so it reaches a download that is running.
 */
public class FileDownloader extends IntentService {
    /**
     * Action and broadcast names are PREFIX plus a suffix such as "action.CANCEL" or
     * "broadcast.DOWNLOADED"; extras are EXTRA plus their key, such as "FROM_URI".
     */
    private static final String PREFIX = "com.weldenia.kitablhob2017.FileDownloader.";
    private static final String EXTRA = "com.weldenia.kitablhob2017.extra.";
    /**
     * Serves as both the connect and the read timeout: 15000 ms with no progress throws a
     * SocketTimeoutException, an IOException that ends in the ERROR broadcast.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Holds source URIs. It is written from onStartCommand on the main thread and read by the
     * worker thread, hence the synchronized wrapper.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recording the cancel here, before the intent joins the queue, is what lets it reach a
        // download already running; a cancel handled only in onHandleIntent would be seen after
        // that download had ended.
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // By the time a cancel intent reaches the worker, its work was already done in
        // onStartCommand, so it is dropped here.
        if (intent == null || (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            return;
        }
        String from = intent.getStringExtra(EXTRA + "FROM_URI");
        String to = intent.getStringExtra(EXTRA + "TO_PATH");
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        // DOWNLOADING goes out before any network work, so listeners hear of every request, even
        // one that fails at once.
        broadcast(new Intent(PREFIX + "broadcast.DOWNLOADING").putExtra(EXTRA + "FROM_URI", from).putExtra(EXTRA + "TO_PATH", to));
        // For a TO_PATH of "/x/a.mp3" the body is written to "/x/a.mp3.part".
        File part = new File(to + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                String type = connection.getContentType();
                // Only the media type before any parameters is compared, so "text/html;
                // charset=UTF-8" is checked as "text/html". A missing header or a null list skips
                // that test, and any response code other than 200 is refused.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                        || type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
                    // This IOException is caught below, so a refused response ends in ERROR with
                    // this text as its message.
                    throw new IOException(from + ": " + connection.getResponseCode() + " " + type);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // Checked once per buffer read, so a cancel takes effect after the next
                        // read returns, not while a read is blocked.
                        if (cancelled.remove(from)) {
                            // The stream is closed before the delete so the file is no longer
                            // open; the later close by try-with-resources has no further effect.
                            out.close();
                            part.delete();
                            broadcast(new Intent(PREFIX + "broadcast.CANCELLED").putExtra(EXTRA + "FROM_URI", from));
                            // Returning here skips the rename and the DOWNLOADED broadcast; the
                            // finally block still disconnects.
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // Runs whether the download succeeded, was refused, was cancelled or failed.
                connection.disconnect();
            }
            // renameTo reports failure only by returning false. Turning that into an IOException
            // sends it down the same ERROR path, which also removes the .part file.
            if (!part.renameTo(new File(to))) {
                throw new IOException("Cannot write " + to);
            }
            // AUTOPLAY is copied from the request, false when absent, so a receiver can decide
            // whether to play the finished file.
            broadcast(new Intent(PREFIX + "broadcast.DOWNLOADED").putExtra(EXTRA + "FROM_URI", from)
                    .putExtra(EXTRA + "TO_PATH", to)
                    .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
        } catch (IOException e) {
            // Also runs when the failure came before the .part file existed; deleting a missing
            // file just returns false.
            part.delete();
            broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(EXTRA + "FROM_URI", from)
                    .putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        }
    }

    private void broadcast(Intent intent) {
        // All of an intent's categories must appear in a receiver's filter, so receivers of these
        // broadcasts must declare CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
