/*
 * Removes one file on a background thread and passes the outcome to a FileCheckCallback, back on
 * the main thread.
 */
package com.weldenia.kitablhob2017;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached download in the background, then reports to its callback.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final FileCheckCallback callback;
    private String path;

    FileCheckTask(FileCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Kept in a field so onPostExecute, which receives only the Boolean, can name the file in
        // its error message.
        path = paths[0];
        File file = new File(path);
        // A file that is already gone counts as deleted, so it still ends in onDeleted.
        return !file.exists() || file.delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (deleted) {
            callback.onDeleted();
        } else {
            callback.onError("Cannot delete " + path);
        }
    }
}
