package com.CYNEREN.MAYADALHINAWI;

/**
 * The listener AudioCacheService gives its map: each state change goes out as the service's
 * STATUS_CHANGE broadcast.
 */
class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void statusChanged(String path, CacheState status) {
        service.broadcastStatus(path, status);
    }
}
