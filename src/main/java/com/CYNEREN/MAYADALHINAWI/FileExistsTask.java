package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the UI thread whether a file is there and hands the answer to its callback.
 */
final class FileExistsTask extends AsyncTask<String, Void, Boolean> {
    private final CacheCheckCallback callback;

    FileExistsTask(CacheCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).exists();
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        callback.fileChecked(exists);
    }
}
