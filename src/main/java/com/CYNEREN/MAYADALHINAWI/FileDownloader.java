package com.CYNEREN.MAYADALHINAWI;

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
 * Downloads FROM_URI to the file TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE), each with FROM_URI, TO_PATH and
 * AUTOPLAY. A response other than 200, or of a type in UNACCEPTABLE_MIME_TYPES, is an error, and
 * so is an existing file at TO_PATH unless OVERWRITE is set. The CANCEL action stops the running
 * download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.FileDownloader.action.CANCEL";
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is noted here, on the main thread, as the worker thread is busy with the download it
     * cancels. A new request for the URI clears a mark that no running download took.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI"));
        }
        else if (intent != null) {
            cancelled.remove(intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
        String path = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.CYNEREN.MAYADALHINAWI.extra.UNACCEPTABLE_MIME_TYPES");
        File file = new File(path);
        if (!intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.extra.OVERWRITE", false) && file.exists()) {
            broadcast("ERROR", uri, path, autoPlay, "File exists: " + path);
            return;
        }
        HttpURLConnection connection = null;
        boolean writing = false;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            String type = connection.getContentType() != null ? connection.getContentType().split(";")[0].trim() : "";
            if (code != HttpURLConnection.HTTP_OK) {
                broadcast("ERROR", uri, path, autoPlay, "HTTP " + code + ": " + uri);
            }
            else if (unacceptable != null && unacceptable.contains(type)) {
                broadcast("ERROR", uri, path, autoPlay, "Unacceptable type " + type + ": " + uri);
            }
            else {
                broadcast("DOWNLOADING", uri, path, autoPlay, null);
                InputStream in = connection.getInputStream();
                writing = true;
                broadcast(copy(in, file, uri) ? "DOWNLOADED" : "CANCELLED", uri, path, autoPlay, null);
            }
        }
        catch (IOException e) {
            if (writing) {
                file.delete();
            }
            broadcast("ERROR", uri, path, autoPlay, e.toString());
        }
        finally {
            cancelled.remove(uri);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Returns false, with the file deleted, when the download was cancelled on the way. */
    private boolean copy(InputStream in, File file, String uri) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                if (cancelled.contains(uri)) {
                    out.close();
                    file.delete();
                    return false;
                }
                out.write(buffer, 0, count);
            }
            return true;
        }
        finally {
            out.close();
            in.close();
        }
    }

    private void broadcast(String what, String uri, String path, boolean autoPlay, String message) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast." + what);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", uri);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", path);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", autoPlay);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE", message);
        this.sendBroadcast(intent);
    }
}
