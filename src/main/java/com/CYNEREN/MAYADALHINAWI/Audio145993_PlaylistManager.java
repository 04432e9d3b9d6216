/*
 * Runs a background worker that loads, expands and saves one playlist kept in a static field,
 * driven by intents whose actions are LOAD, EXPAND, SAVE and CANCEL. Work intents are handled one
 * at a time on the IntentService worker thread. LOAD reads a PlaylistStore from a file and keeps
 * the result only if it is young enough. EXPAND merges the current playlist with four string-array
 * resources through a PlaylistExpander, and SAVE writes the current playlist through a new
 * PlaylistStore. Every status change goes through setStatus, which commits the name to a private
 * SharedPreferences file so the static inquirers can read it from any context. Outcomes leave as
 * broadcasts, and CANCEL is caught on the main thread in onStartCommand so it can stop work
 * already running.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages the Audio145993's current playlist. The PlaylistManager loads the Audio145993's current playlist
 * from a file, expands this data to a full playlist on demand, and saves the results.
 */
public class Audio145993_PlaylistManager extends IntentService {
    /**
     * Set by a CANCEL intent in onStartCommand on the main thread and read on the worker thread,
     * hence volatile. Nothing in this class sets it back to false, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Expander from the most recent EXPAND. It is kept in a field so onStartCommand and onDestroy
     * can cancel it from outside the worker thread, and LOAD also checks its cancelled state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Store from the most recent load or save, replaced each time; onStartCommand and onDestroy
     * mark it CANCELLED to stop work in progress.
     */
    private volatile PlaylistStore cache;
    /**
     * Static, so the playlist outlives each service instance and is reachable through getPlaylist
     * and setPlaylist; successful LOAD and EXPAND replace it, while EXPAND and SAVE read it as
     * input.
     */
    private static Playlist currentPlaylist;
    /**
     * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * its name, and onDestroy reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses the name passed here to name its worker thread.
     */
    public Audio145993_PlaylistManager() {
        super("Audio145993_PlaylistManager");
    }

    ///////////////////////////////////////
    // static setters/getters/inquirers
    ///////////////////////////////////////

    static Playlist getPlaylist() { return currentPlaylist; }

    /**
     * Returns the stored playlist only when its timestamp lies within maxAgeMillis of the time
     * sampled just before loading; otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist p = null;
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // Sampling the time before load means the time spent reading the file does not add
                // to the measured age.
                long now = System.currentTimeMillis();
                cache.load(this, filename);
                // A cancelled or failed load sets no status here and returns null. onHandleIntent
                // then reports CANCELLED_LOADING for a cancel, or PLAYLIST_NOT_LOADED with status
                // still LOADING for a failure.
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    long ageMillis = now - cache.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off; otherwise the age
                    // must lie in 0..maxAgeMillis, so a timestamp in the future counts as stale.
                    // With the default 86400000, data saved 3600000 ms earlier is FRESH, and data
                    // saved 90000000 ms earlier is STALE and not read.
                    if ((maxAgeMillis <= 0) ||
                            ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        p = cache.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException f) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setPlaylist(Playlist p) { currentPlaylist = p; }

    ///////////////////////////////////////
    // static helpers
    ///////////////////////////////////////

    static PlaylistStatus getStatus (ContextWrapper ctx) {
        // Reads the status last committed by setStatus from the same private preferences file, so
        // any context can poll progress without a reference to the service; before the first
        // commit it returns UNKNOWN.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                ctx.getSharedPreferences("com.example.audioapp.Audio145993.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String sStatus = preferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a string that is not a
                // PlaylistStatus name; setStatus stores only name() values.
                result = PlaylistStatus.valueOf(sStatus);
            }
        }
        return result;
    }

    /**
     * These inquirers see only the persisted value, which keeps its last state after work ends
     * until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper ctx) { return getStatus(ctx) == PlaylistStatus.EXPANDING; }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return  status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return  status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    ///////////////////////////////////////
    // non-static helpers
    ///////////////////////////////////////

    private void savePlaylist(Playlist playlist, String filename) {
        // Saving needs a playlist and a non-empty filename. A missing argument or an IOException
        // from the write falls through to ERROR_SAVING and an error broadcast carrying the
        // filename, which may be null.
        if (playlist != null && filename != null &&
                (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Each save wraps the playlist in a new store and puts it in the cache field, so a
            // cancel acts on this write.
            cache = new PlaylistStore(playlist);
            if (cache == null) {
                return;
            }
            try {
                cache.save(this, filename);
                // SAVED is committed before the broadcast, so a receiver that calls getStatus
                // already sees it.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Returning here skips the error path below, which is shared by bad arguments and
                // a failed write.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field, then commits the name to the preferences file; commit writes before it
     * returns, so the static inquirers see the new value at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences =
                getSharedPreferences("com.example.audioapp.Audio145993.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name, so callers set the failure status first. Filename
     * and playlistID are added only when non-null: LOAD and SAVE errors carry a filename, EXPAND
     * errors carry a playlist id.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(broadcastIntent);
    }

    ///////////////////////////////////////////
    // overridden IntentService life-cycle
    ///////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On teardown, a store still loading or saving is marked CANCELLED unless status is SAVING,
     * which lets a save in progress finish. A running or pending expander is cancelled.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (cache != null)) {
            if (cache.isLoading() || cache.isSaving())
                cache.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one intent at a time, in arrival order, and dispatches on the
     * action; an intent with no known action does nothing. Each branch commits a busy status first
     * and ends by sending a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The age limit defaults to 86400000 ms, one day; a caller passes 0 or less to
                // accept data of any age.
                long maxAgeMillis =
                        intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load because CANCEL can arrive mid-load. The flag, a
                    // cancelled store or a cancelled expander, including one left from an earlier
                    // EXPAND, each lead to CANCELLED_LOADING.
                    if (!cancelled && (cache != null ? !cache.isCancelled() : true) &&
                            (expander != null ? !expander.isCancelled() : true))
                    {
                        if (p != null) {
                            if (p != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the input for later EXPAND and SAVE
                                // intents before receivers are told.
                                currentPlaylist = p;
                                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A null playlist means STALE, NOT_FOUND, ERROR_LOADING or a failed
                            // load that left LOADING; the STATUS extra tells receivers which.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails at once without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.EXPAND".equals(action)) {
                // Works on whatever currentPlaylist holds, whether from an earlier LOAD or from
                // setPlaylist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;
                if (p != null) {
                    // The original id is kept because p is replaced by the expanded playlist,
                    // while cancel and error broadcasts name the requested one.
                    final String playlistNotExpanded = p.getId();
                    // Each of the four resource ids defaults to 0 when its extra is absent.
                    final int filesResID =
                            intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResID =
                            intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResID =
                            intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResID =
                            intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING
                    // set, savePlaylist gets null and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(
                            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL already received ends the expansion before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        p = null;
                        return;
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander goes into the field before building, so onStartCommand
                            // can cancel it while build runs.
                            expander = new PlaylistExpander(p.getId(), p.getName());
                            if (expander != null) {
                                // The four resource arrays and the playlist's own files, titles,
                                // descriptions and track types are fed to the builder, and build()
                                // returns the expanded playlist.
                                final String[] files = res.getStringArray(filesResID);
                                final String[] titles = res.getStringArray(titlesResID);
                                final String[] descriptions = res.getStringArray(descriptionsResID);
                                final String[] trackTypes = res.getStringArray(trackTypesResID);
                                p = expander.
                                        withId(p.getFiles()).
                                        withTitle(p.getTitles()).
                                        withDescription(p.getDescriptions()).
                                        withSource(p.getTrackTypes()).
                                        withTrackData(files, titles, descriptions, trackTypes).
                                        build();
                            } else
                                p = null;
                        } else
                            p = null;
                    } else
                        p = null;
                    // Checked after build, so a cancel during expansion discards the result and
                    // leaves currentPlaylist unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistNotExpanded);
                    } else {
                        if (p != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (p != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on success, and the broadcast
                                // carries the expanded playlist's id.
                                currentPlaylist = p;
                                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",
                                        p.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save runs after the EXPANDED broadcast, so status moves on to
                            // SAVING and then SAVED or ERROR_SAVING, each with a broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(p, filename);
                            }
                        } else {
                            // Reached when build() returns null or no Resources were available.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistNotExpanded);
                        }
                    }
                } else {
                    // With no current playlist there is no id to report, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is committed before savePlaylist checks its arguments, so a missing
                // playlist or filename still passes through SAVING on the way to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                savePlaylist(p, filename);
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives, before it is queued for onHandleIntent, so
     * CANCEL can reach work the worker is already doing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag stops later steps; marking the store and cancelling the expander stop
                // the ones in progress.
                cancelled = true;
                if (cache != null)
                    cache.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still queued by IntentService; the queued CANCEL then
        // does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
