package com.CYNEREN.MAYADALHINAWI;

/**
 * The app's fixed playback settings: remote tracks are cached, and downloads queued in the cache
 * start by themselves.
 */
final class PlaybackSettings {
    private PlaybackSettings() {
    }

    static boolean isCachingEnabled() {
        return true;
    }

    static boolean isAutoQueueEnabled() {
        return true;
    }
}
