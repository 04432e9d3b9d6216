package com.CYNEREN.MAYADALHINAWI;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's station info from the status page (7.html) of the stream's server and
 * hands it to the listener. A failure reports an error code first, then null.
 */
final class MetadataFetchTask extends MetadataTask<String, TrackMetadata> {
    /** The page is not a station status list. */
    static final int ERROR_BAD_PAGE = -1;
    /** The server could not be reached or read. */
    static final int ERROR_IO = -2;
    /** The server answered with something other than 200 OK. */
    static final int ERROR_HTTP = -3;

    private final TrackLoadListener3 listener;
    private String url;
    private int errorCode;

    MetadataFetchTask(TrackLoadListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... urls) {
        url = urls[0];
        Uri stream = Uri.parse(url);
        HttpURLConnection connection = null;
        try {
            URL page = new URL(stream.getScheme(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Such servers only send the page to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_HTTP;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            TrackMetadata metadata = TrackMetadata.parse(body.toString("UTF-8"));
            if (metadata == null) {
                errorCode = ERROR_BAD_PAGE;
            }
            return metadata;
        } catch (IOException e) {
            errorCode = ERROR_IO;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if (errorCode != 0) {
            listener.onError(url, errorCode);
        }
        listener.onLoaded(metadata);
    }
}
