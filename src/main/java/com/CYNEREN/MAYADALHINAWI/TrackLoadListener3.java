package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info. On failure onError comes first with the stream url and a
 * MetadataFetchTask error code, then onLoaded with null.
 */
interface TrackLoadListener3 {
    void onLoaded(TrackMetadata metadata);

    void onError(String url, int errorCode);
}
