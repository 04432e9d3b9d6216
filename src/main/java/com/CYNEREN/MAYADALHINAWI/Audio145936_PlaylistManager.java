/*
 * Handles playlist jobs as an IntentService. LOAD, EXPAND and SAVE intents are processed one after
 * another on the worker thread in onHandleIntent, and CANCEL is intercepted first in
 * onStartCommand. The playlist produced by a load or expansion is kept in the static
 * currentPlaylist, which EXPAND and SAVE read, so EXPAND relies on a prior LOAD or
 * setCurrentPlaylist. All status changes pass through setStatus, which persists the status name in
 * a private SharedPreferences file for the static queries to read through any ContextWrapper.
 * Results are reported by broadcasts whose extras carry the filename, status name or playlist id.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145936_PlaylistManager extends IntentService {

    /**
     * The name is given to the IntentService worker thread.
     */
    public Audio145936_PlaylistManager() {
        super("Audio145936_PlaylistManager");
    }

    /**
     * Static, so the playlist survives across service instances and is reachable through
     * getCurrentPlaylist; only a successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile since onStartCommand and onDestroy touch store and expander on the main thread
     * while onHandleIntent uses them on the worker thread; each job creates a new one.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set only when a CANCEL intent arrives and never reset here, so afterwards later LOAD jobs
     * and EXPAND jobs that find a playlist in this instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last status passed to setStatus; broadcasts copy it into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only if the file loads, the store is not cancelled or failed, and
     * the age check passes; otherwise null. The status becomes FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING, or remains LOADING from the caller when the store is cancelled or failed
     * without an exception. The store is placed in the field so CANCEL can reach it during the
     * load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        store = new PlaylistStore();
        if(store != null) {
            try {
                // The clock is read before load, so the age is taken from the start of the load
                // and excludes the reading time.
                long now = System.currentTimeMillis();
                long age;
                store.load(this, filename);
                if(!store.isCancelled() && !store.hasFailed()) {
                    age = (now - store.timestamp);
                    // maxAgeMillis of 0 or less disables the age check. A negative age, with
                    // timestamp in the future, is treated as stale. With the default of 86400000 ms
                    // (24 h), a file saved 25 h earlier has age 90000000 and becomes STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // read runs only once the age check has passed, so a stale file's data is
                        // never handed back.
                        pl = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ffe) {
                // Because FileNotFoundException extends IOException, this catch has to come first
                // for a missing file to give NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the persisted status so callers can query it without a service instance; the
     * preferences name has to match setStatus. Returns UNKNOWN if no STATUS key is stored, and
     * valueOf throws IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(
                "com.example.audioapp.Audio145936.PlaylistManager", MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                return PlaylistStatus.valueOf(statusName);
            }
        }
        return result;
    }

    /**
     * Allows other code to set the playlist that later EXPAND and SAVE jobs use.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Saves only when the playlist is non-null and the filename non-empty; on success it sets
     * SAVED, broadcasts PLAYLIST_SAVED with the filename and returns early. Bad arguments or an
     * IOException fall through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if(pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store goes into the field so onDestroy and CANCEL can see the save in
            // progress.
            store = new PlaylistStore(pl);
            if(store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSaved = new Intent();
                playlistSaved.setAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSaved.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(playlistSaved);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit is synchronous, so the status is stored before the caller continues and
     * getStoredStatus reflects it immediately. Callers set the status before broadcastError since
     * that method reads this field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
                "com.example.audioapp.Audio145936.PlaylistManager", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * STATUS is always present; filename and playlist id are added only when non-null, so
     * receivers cannot count on them.
     */
    private void broadcastError(String filename, String pl_id) {
        Intent error = new Intent();
        error.setAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            error.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        }
        if(pl_id != null) {
            error.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", pl_id);
        }
        sendBroadcast(error);
    }

    /**
     * These check the persisted value rather than the field, so they show the last status any
     * instance wrote until setStatus replaces it.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (getStoredStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = getStoredStatus(cw);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = getStoredStatus(cw);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While status is SAVING a save is allowed to finish; otherwise a store that is loading or
     * saving is marked CANCELLED, and a running or pending expander is cancelled before shutdown.
     */
    @Override
    public void onDestroy() {
        //Cancel the loading / saving of the serialized playlist
        if(status != PlaylistStatus.SAVING && store != null && (store.isSaving() || store.isLoading())) {
            store.state = TaskState.CANCELLED;
        }
        //Stop any further playlist expansion
        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Picks the job from the action; each branch sets an initial status, does its work, then sets
     * a final status and broadcasts the outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // When the extra is absent the maximum age is 86400000 ms, 24 hours; a value of 0
                // or less disables the age check.
                final long maxAgeMillis = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is detected through any of three signals: the CANCEL flag, the
                    // store's state, or an expander from an earlier EXPAND job that was cancelled.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            if (pl != null) {
                                Intent complete = new Intent();
                                complete.setAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                complete.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so a receiver calling getCurrentPlaylist
                                // sees the loaded playlist.
                                currentPlaylist = pl;
                                complete.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(complete);
                            }
                        } else {
                            // pl is null here and the STATUS extra gives the reason: STALE for,
                            // say, a file saved 25 h ago under the 24 h default, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the store failed without throwing.
                            Intent error = new Intent();
                            error.setAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            error.addCategory(Intent.CATEGORY_DEFAULT);
                            error.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            error.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(error);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is rejected without calling loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND uses the current static playlist; if none is set it goes directly to
                // ERROR_EXPANDING without a playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = getCurrentPlaylist();
                Playlist expanded = null;
                String playlistId = null;
                if (pl != null) {
                    playlistId = pl.getId();
                    // Missing extras leave a resource id at 0, which is not a valid resource id,
                    // so getStringArray would throw Resources.NotFoundException; all four ids need
                    // to be sent.
                    final int filesResource = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0),
                            titlesResource = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0),
                            descriptionsResource = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
                            trackTypesResource = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // Saving requires the flag and a filename that is not the empty string; a null
                    // filename passes here and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Tested before reading resources, so a job cancelled while queued returns
                    // without building.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    } else if (pl != null) {
                        String[] files, titles, descriptions, trackTypes;
                        Resources r = getResources();
                        if (r != null) {
                            // The expander is stored in the field so CANCEL and onDestroy can stop
                            // it. The builder receives the playlist's files, titles, descriptions
                            // and track types plus the four resource arrays, and build yields the
                            // expanded playlist.
                            expander = new PlaylistExpander(pl.getId(), pl.getName());
                            if (expander != null) {
                                files = r.getStringArray(filesResource);
                                titles = r.getStringArray(titlesResource);
                                descriptions = r.getStringArray(descriptionsResource);
                                trackTypes = r.getStringArray(trackTypesResource);
                                expanded = expander.withId(pl.getFiles())
                                        .withTitle(pl.getTitles()).withDescription(pl.getDescriptions())
                                        .withSource(pl.getTrackTypes())
                                        .withTrackData(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancel during build takes
                    // precedence even when build returned a playlist, and currentPlaylist stays as
                    // it was.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before the broadcast, as for LOAD, so receivers see the
                            // expanded playlist.
                            currentPlaylist = expanded;
                            playlistExpanded.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(playlistExpanded);
                        }
                        // Saving follows the EXPANDED broadcast, so the stored status goes
                        // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again for valid inputs; with no current playlist or
                // filename it ends at ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
            } else if("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.CANCEL".equals(action)) {
                //Handled in onStartCommand()
            }
        } // end-if (intent != null)
    }

    /**
     * Runs on the main thread for every incoming intent before it is queued, which is how CANCEL
     * reaches a job running in onHandleIntent. stopSelf then requests the service to stop, leading
     * to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if(store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // super queues every intent, CANCEL included, for onHandleIntent, where CANCEL reaches the
        // empty branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
