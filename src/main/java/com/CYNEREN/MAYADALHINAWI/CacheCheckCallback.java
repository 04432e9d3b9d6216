package com.CYNEREN.MAYADALHINAWI;

import java.io.File;

/**
 * Ends AudioCacheService.removeFile once FileExistsTask has looked at the cached file: the file is
 * deleted, the entry marked unavailable and READY, and DELETED is broadcast. A file that cannot be
 * deleted is reported as an error.
 */
final class CacheCheckCallback {
    private final AudioCacheService service;
    private final String url;
    private final String localPath;

    CacheCheckCallback(AudioCacheService service, String url, String localPath) {
        this.service = service;
        this.url = url;
        this.localPath = localPath;
    }

    void fileChecked(boolean exists) {
        if (exists && !new File(localPath).delete()) {
            service.broadcastFileError(localPath);
            return;
        }
        service.setAvailable(url, false);
        service.setStatus(url, CacheState.READY);
        service.broadcastDeleted(url, localPath);
    }
}
