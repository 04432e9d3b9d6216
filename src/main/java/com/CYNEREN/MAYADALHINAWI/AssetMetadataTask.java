package com.CYNEREN.MAYADALHINAWI;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track shipped in the assets and hands them to the listener (null when the
 * file cannot be read).
 */
final class AssetMetadataTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener2 listener;

    AssetMetadataTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... files) {
        AssetFileDescriptor afd = files[0];
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
            try {
                afd.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
