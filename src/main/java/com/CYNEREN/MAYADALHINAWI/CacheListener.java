package com.CYNEREN.MAYADALHINAWI;

/**
 * Told by an AudioCache each time the state of one of its entries is set.
 */
public interface CacheListener {
    void statusChanged(String path, CacheState status);
}
