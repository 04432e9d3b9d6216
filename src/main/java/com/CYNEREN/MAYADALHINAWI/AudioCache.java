package com.CYNEREN.MAYADALHINAWI;

/**
 * The audio cache: for each source URL, the local file it is downloaded to, whether that file is
 * there (available), and the entry's state and download progress.
 */
public interface AudioCache {
    void setProgress(String path, int progress);

    void setProgressAndStatus(String path, int progress, CacheState status);

    CacheState getStatus(String path);

    void setStatus(String path, CacheState status);

    void setAvailable(String path, boolean available);

    String getCacheFolder();

    String createTempPath(String url);

    void setPath(String url, String path);

    CacheItem getItem(String url);

    /** The cached file's path for url, or "" when it has none. AudioService plays this file. */
    String getLocalPath(String url);

    String getFileName(String url);

    boolean isCached(String url);

    boolean hasItem(String url);

    void setListener(CacheListener listener);
}
