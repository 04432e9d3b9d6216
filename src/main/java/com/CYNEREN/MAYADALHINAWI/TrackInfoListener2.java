package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives the tags a MetadataTask read, or null when they could not be read.
 */
interface TrackInfoListener2 {
    void onTrackInfo(TrackInfo trackInfo);
}
