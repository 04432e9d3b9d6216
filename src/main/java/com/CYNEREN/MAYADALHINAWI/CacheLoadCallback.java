package com.CYNEREN.MAYADALHINAWI;

/**
 * The listener a map loaded by AudioCacheLoader gets: the same as the service's own.
 */
final class CacheLoadCallback extends ServiceCacheListener {
    CacheLoadCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
