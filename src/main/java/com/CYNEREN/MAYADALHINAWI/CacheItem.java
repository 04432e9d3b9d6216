package com.CYNEREN.MAYADALHINAWI;

/**
 * One entry of an AudioCacheMap: local file path, state, download progress and whether the file
 * is available.
 */
public class CacheItem {
    String path = "";
    CacheState state = CacheState.NONE;
    int progress;
    boolean cached;

    /** A fresh entry that belongs to no map, for URLs the cache does not hold. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
