package com.CYNEREN.MAYADALHINAWI;

/**
 * State of one cache entry: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR) and, once the
 * screen has matched it with the player, its playback (PLAYING, STREAMING, PAUSED, STOPPED).
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
