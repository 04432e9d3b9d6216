package com.CYNEREN.MAYADALHINAWI;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track played from a url and hands them to the listener (null when they
 * cannot be read).
 */
final class StreamInfoTask extends MetadataTask<String, TrackInfo> {
    private final TrackInfoListener2 listener;

    StreamInfoTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
