/*
 * Android service that owns an audio cache map and coordinates downloading, deleting, saving and
 * loading it through other services. Requests arrive either as start intents in onStartCommand or
 * as direct calls through the binder. The work is handed to FileDownloader, AudioCacheSaver and
 * AudioCacheLoader via startService, and their results come back as broadcasts to the three
 * receivers registered in onCreate, which write the package-private fields here. The saving and
 * loading fields track the save and load in flight, and pendingFileName queues a load behind a
 * save.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the file the present map was loaded from. The loader receiver sets it, and
     * switchCache and onDestroy use it as the save target. It stays "" until a load completes.
     */
    String currentFileName = "";
    /**
     * Load queued by switchCache while the current map is saved. The saver receiver starts it
     * after any save outcome.
     */
    String pendingFileName = "";
    /**
     * savingFileName and loadingFileName hold the file of the operation in flight, or "". They
     * stay null until onCreate sets them, and the receivers ignore broadcasts naming any other
     * file.
     */
    String savingFileName;
    String loadingFileName;
    private final Handler handler = new Handler();
    /**
     * The loader receiver replaces this map wholesale and onDestroy sets it to null, which is why
     * every delegating method checks for null.
     */
    AudioCache cache = new AudioCacheMap();
    CacheListener listener;
    boolean saving;
    boolean loading;

    public AudioCacheService() {
    }

    /**
     * Each AudioCache method forwards to the current map. With no map, getters return NONE, "",
     * CacheItem.empty() or false, and setters do nothing.
     */
    @Override
    public final void setProgress(String path, int progress) {
        if(this.cache != null) {
            this.cache.setProgress(path, progress);
        }

    }

    @Override
    public final void setProgressAndStatus(String path, int progress, CacheState status) {
        if(this.cache != null) {
            this.cache.setProgressAndStatus(path, progress, status);
        }
    }

    @Override
    public final CacheState getStatus(String path) {
        return this.cache != null?this.cache.getStatus(path):CacheState.NONE;
    }

    @Override
    public final void setStatus(String path, CacheState status) {
        if(this.cache != null) {
            this.cache.setStatus(path, status);
        }
    }

    @Override
    public final void setAvailable(String path, boolean available) {
        if(this.cache != null) {
            this.cache.setAvailable(path, available);
        }

    }

    @Override
    public final String getCacheFolder() {
        return this.cache != null?this.cache.getCacheFolder():"";
    }

    @Override
    public final String createTempPath(String url) {
        return this.cache != null?this.cache.createTempPath(url):"";
    }

    @Override
    public final void setPath(String url, String path) {
        if(this.cache != null) {
            this.cache.setPath(url, path);
        }
    }

    @Override
    public final CacheItem getItem(String url) {
        return this.cache != null?this.cache.getItem(url):CacheItem.empty();
    }

    @Override
    public final String getLocalPath(String url) {
        return this.cache != null?this.cache.getLocalPath(url):"";
    }

    @Override
    public final String getFileName(String url) {
        return this.cache != null?this.cache.getFileName(url):"";
    }

    @Override
    public final boolean isCached(String url) {
        return this.cache != null?this.cache.isCached(url):false;
    }

    @Override
    public final boolean hasItem(String url) {
        return this.cache != null?this.cache.hasItem(url):false;
    }

    /**
     * The listener is stored only in this service and is not passed to the map, whose listener is
     * set in onCreate.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START needs only the service to exist, so it falls through to the return with no work.
        if(!action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.START")) {
            if(action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.SET_ITEM")) {
                // SET_ITEM is accepted but not handled here
            }
            else if(action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD")) {
                String acceptHeader = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.extra.OVERWRITE", false);
                boolean autoPlay = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                this.startDownload(acceptHeader, overwrite, autoPlay);
            }
            else if(action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE")) {
                String acceptHeader = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
                this.removeFile(acceptHeader);
            }
            else if(action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.SAVE_CACHE")) {
                String compare = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
                if(compare == null || compare.length() == 0) {
                    // A missing or empty FILENAME falls back to the default cache file name.
                    // LOAD_CACHE below uses the same default.
                    compare = "com.CYNEREN.MAYADALHINAWI_cache.dat";
                }

                this.saveCache(compare);
            }
            else if(action.equals("com.CYNEREN.MAYADALHINAWI.AudioCache.action.LOAD_CACHE")) {
                String compare = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
                if(compare == null || compare.length() == 0) {
                    compare = "com.CYNEREN.MAYADALHINAWI_cache.dat";
                }

                this.loadCache(compare);
            }
        }

        // 2 is START_NOT_STICKY, so the system does not recreate the service with a null intent
        // after killing it.
        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks for onRebind when clients bind again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // The shared EMPTY instance is treated like null, so the service works on a fresh map of
        // its own.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }

        this.cache.setListener(new ServiceCacheListener(this));
        IntentFilter filter;
        // Each receiver is created and registered only while its field is null. onDestroy
        // unregisters the receivers and nulls these fields again.
        if(this.downloaderReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.ERROR");
            // Listing DEFAULT in the filter lets broadcasts that carry that category still match.
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, filter);
            }
        }

        if(this.saverReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, filter);
                // Registration also turns the null file names into "" and clears the flags, so no
                // stale operation blocks the first save or load.
                this.saving = false;
                this.savingFileName = "";
            }
        }

        if(this.loaderReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering
        // these actions to the receivers. Older versions use the two-argument overload.
        if(Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if(this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }

        if(this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }

        // The map is saved under currentFileName before it is dropped, and nothing is saved if no
        // file was ever loaded. Because savingFileName was just cleared, a save already running
        // for the same name does not suppress this one. The saver's result can no longer reach
        // this service once the receivers are unregistered.
        this.saveCache(this.currentFileName);
        if(this.cache != null) {
            // Detaching the listener and nulling the map leaves the delegating methods inert from
            // here on.
            this.cache.setListener((CacheListener)null);
        }

        this.cache = null;
    }

    /**
     * Returns true when a cached copy is reused or a download is requested. It returns false for a
     * null map, a null or empty uri, or caching disabled with no usable copy. For example, with
     * overwrite false, a cached uri and the file on disk, the item becomes READY and
     * ALREADY_IN_CACHE is sent. If that file has vanished, the method falls through to a fresh
     * download.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoPlay) {
        if(this.cache != null && uri != null && uri.length() > 0) {
            String localPath;
            if(!overwrite && this.cache.isCached(uri)) {
                localPath = this.cache.getLocalPath(uri);
                File file = new File(localPath);
                if(file.exists()) {
                    this.cache.setStatus(uri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // setPackage limits delivery of this implicit broadcast to receivers in this
                    // app.
                    intent.setPackage(this.getPackageName());
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", uri);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", localPath);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", autoPlay);
                    this.sendBroadcast(intent);
                    return true;
                }
            }

            // A cached copy is reused above even when caching is disabled; only new downloads
            // depend on this setting.
            if(PlaybackSettings.isCachingEnabled()) {
                this.cache.setStatus(uri, CacheState.QUEUED);
                File localFolder = new File(this.cache.getCacheFolder());
                localFolder.mkdirs();
                // The temp path is stored in the map first, and TO_PATH is then read back from the
                // map rather than taken from localPath.
                localPath = this.cache.createTempPath(uri);
                this.cache.setPath(uri, localPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", uri);
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", this.cache.getLocalPath(uri));
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", autoPlay);
                // The downloader always receives OVERWRITE false. The overwrite argument only
                // decides whether an existing cached copy is reused.
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<String>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.CYNEREN.MAYADALHINAWI.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                this.startService(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever caching is enabled and the url is cached, even though an existing file
     * is handled later by FileExistsTask with a CacheCheckCallback. If the recorded file is
     * already gone, the item is just marked unavailable and READY. An empty local path changes
     * nothing but still returns true.
     */
    public final boolean removeFile(String url) {
        if(this.cache != null && url != null && url.length() > 0 && PlaybackSettings.isCachingEnabled() && this.cache.isCached(url)) {
            String localPath = this.cache.getLocalPath(url);
            if(localPath != null && localPath.length() > 0) {
                File checkFile = new File(localPath);
                if(checkFile.exists()) {
                    new FileExistsTask(new CacheCheckCallback(this, url, localPath)).execute(new String[]{localPath});
                }
                else {
                    this.cache.setAvailable(url, false);
                    this.cache.setStatus(url, CacheState.READY);
                }
            }

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Null or empty names are ignored. A different name while a file is loaded saves the current
     * map and parks the new name in pendingFileName. The same name cancels any pending switch, and
     * with nothing loaded yet the file is loaded directly. If a save of the current file is
     * already running, saveCache skips, and that save's outcome still releases the pending load.
     */
    public final void switchCache(String newFileName) {
        if(newFileName != null && newFileName.length() > 0) {
            if(this.currentFileName != null && this.currentFileName.length() != 0) {
                if(!newFileName.equals(this.currentFileName)) {
                    // the new cache is loaded once the current one has been saved
                    this.pendingFileName = newFileName;
                    this.saveCache(this.currentFileName);
                }
                else {
                    this.pendingFileName = "";
                }
            }
            else {
                this.loadCache(newFileName);
            }

        }
    }

    /**
     * Only a DOWNLOADING item gets a CANCEL request to FileDownloader. No cancel is sent for
     * QUEUED or any other state.
     */
    public final void cancelDownload(String url) {
        if(this.cache != null && url != null && url.length() > 0) {
            CacheState status = this.cache.getStatus(url);
            if(status != CacheState.QUEUED) {
                if(status == CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", url);
                    this.startService(intent);
                }
            }
        }
    }

    /**
     * The whole map is parceled into the AudioCacheSaver request, so the cast requires cache to be
     * an AudioCacheMap. A request for the name already being saved is dropped. A different name
     * starts another save and overwrites savingFileName, so only the newer save's result is
     * acknowledged.
     */
    private void saveCache(String filename) {
        if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
            this.saving = true;
            this.savingFileName = filename;
            this.startService(intent);
        }

    }

    /**
     * A repeat of the load in flight is dropped. Clearing pendingFileName when it matches keeps a
     * later save outcome from loading the same file a second time.
     */
    final void loadCache(String filename) {
        if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
            this.loading = true;
            this.loadingFileName = filename;
            this.startService(intent);
            if(filename.equals(this.pendingFileName)) {
                this.pendingFileName = "";
            }
        }

    }

    /**
     * Each broadcast helper sends an in-package broadcast with the DEFAULT category under an
     * AudioCache action name. These are the outward-facing counterparts of the loader, saver and
     * downloader broadcasts.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String sourceURI, String destinationPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", sourceURI);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", destinationPath);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(intent);
    }

    /**
     * Both load and save cancellations use this helper, and the FILENAME extra alone does not tell
     * them apart.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastDeleted(String sourceURI, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", sourceURI);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", destinationPath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String sourceURI, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", sourceURI);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", destinationPath);
        this.sendBroadcast(intent);
    }

    /**
     * All three error helpers share the ERROR action. A generic error carries an empty FILE extra,
     * broadcastFileError carries its argument in FILE, and broadcastErrorMessage adds
     * ERROR_MESSAGE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastStatus(String file, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        // The status travels as the enum constant's name, which CacheState.valueOf turns back into
        // the constant.
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS", status.name());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILE", file);
        this.sendBroadcast(intent);
    }
}
