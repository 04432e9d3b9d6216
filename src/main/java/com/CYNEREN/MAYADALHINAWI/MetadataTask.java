package com.CYNEREN.MAYADALHINAWI;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A background lookup of a track's info, kept by a screen so it can cancel it.
 */
abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /** Reads the tags of the retriever's data source. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        return new TrackInfo(
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    /** Frees the retriever, whether or not its data source could be read. */
    static void release(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }
}
