/*
 * Processes load, expand and save requests sequentially on the IntentService worker thread, and
 * announces each outcome through broadcasts that carry a filename, a playlist id or a status name.
 * A successful load or expansion replaces a static playlist, which is the one later EXPAND and
 * SAVE requests operate on. setStatus persists every state change in a private preferences file
 * named for this class. The static getStatus and isXxx helpers poll that file from any context.
 * Cancellation is taken in onStartCommand on the main thread through volatile flags, and the
 * worker checks them between steps.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Only actions spelled with this class's own prefix are acted on; onHandleIntent has no branch for
 * other actions, so it does nothing with them.
 */
public class Audio146001_PlaylistManager extends IntentService {

    /**
     * One value for the whole process, shared by all instances and kept after the service stops;
     * it changes only on a successful load or expansion or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread; each load or save replaces it, so only the latest store can be cancelled.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets it, nothing in this class clears it, so every later intent this instance
     * handles takes the cancelled path.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last status passed to setStatus; read by broadcastError, by the NOT_LOADED
     * broadcast and by onDestroy to avoid cancelling a save under way.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio146001_PlaylistManager() {
        super("Audio146001_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only when the store neither cancels nor fails and the data is
     * within the age limit; otherwise it returns null with the status explaining the outcome. The
     * clock is read before load, so the load's own duration does not add to the age. With a limit
     * of 86,400,000 ms, data stamped 1,000,000 ms earlier is FRESH and returned, and data stamped
     * 100,000,000 ms earlier is STALE and null.
     */
    private Playlist loadPlaylist(String filename, long expiration) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                long timestamp = System.currentTimeMillis();
                store.load(this, filename);
                // When the store reports a cancel or a failure, no status is set here: LOADING
                // from the caller stays and null comes back.
                if (!store.isCancelled()) {
                    if (!store.hasFailed()) {
                        // A store timestamp ahead of the time read earlier makes the age negative,
                        // which counts as stale unless expiration is zero or less.
                        long age = timestamp - store.timestamp;
                        // an expiration of zero or less disables the staleness check
                        if (expiration <= 0 || (age >= 0 && age <= expiration)) {
                            playlist = store.read(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch comes before the IOException one because FileNotFoundException is its
                // subclass; that order is what lets a missing file get NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Polls the status that setStatus wrote, from any context and without the service running. It
     * gives UNKNOWN before the first write. A stored name that matches no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.example.player.Audio146001.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The playlist set here is the one a following EXPAND or SAVE uses, as if it had been loaded.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. A successful save sends
     * PLAYLIST_SAVED with the filename and returns at once. A rejected argument or an IOException
     * from save falls through to ERROR_SAVING and an error broadcast, whose filename may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent saveBroadcast = new Intent();
                    saveBroadcast.setAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    saveBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveBroadcast);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The name is written with commit(), which finishes before returning, so a poller calling
     * getStatus afterwards reads the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.example.player.Audio146001.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the status held in the field, so every caller stores the failure status first.
     * Filename and playlist id are added only when non-null, so receivers must handle either being
     * absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorBroadcast);
    }

    /**
     * Like the two helpers after it, this reads the persisted status, not an instance field, so
     * the answer reflects the last state stored by any instance of this class.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean loadingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            loadingOrExpanding = true;
        }
        return loadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean savingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            savingOrExpanding = true;
        }
        return savingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A loading or saving store is marked cancelled unless the status is SAVING, which lets a save
     * finish while the service stops; any expander still pending or running is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isLoading() || store.isSaving()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn. LOAD, EXPAND and SAVE store a
     * working status before their work, so pollers can see it in progress. They store the final
     * status before broadcasting the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (intent != null ) {
            action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // When the sender omits the extra, the limit is 24 * 60 * 60 * 1000 = 86,400,000
                // ms; a value of zero or less skips the age check.
                long expiration = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                Playlist playlist;
                // A null or empty filename skips loading entirely and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, expiration);
                    // Checked once loading returns, since a CANCEL can arrive from the main thread
                    // during the load. A set flag, a cancelled store or a cancelled expander each
                    // lead to CANCELLED_LOADING, even when a playlist was read.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadBroadcast = new Intent();
                                loadBroadcast.setAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast is sent, so receivers reading
                                // getCurrentPlaylist get the new playlist; the stored status
                                // remains FRESH.
                                Audio146001_PlaylistManager.currentPlaylist = playlist;
                                loadBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadBroadcast);
                            }

                        } else {
                            // Its status extra carries the reason nothing loaded. That is STALE or
                            // NOT_FOUND, ERROR_LOADING after a read error, or LOADING when the
                            // store reported failure.
                            Intent loadBroadcast = new Intent();
                            loadBroadcast.setAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            loadBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            loadBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Without a current playlist there is nothing to expand, and the request ends as
                // ERROR_EXPANDING with no filename or id in the error broadcast.
                if (currentPlaylist != null) {
                    // Taken before expansion starts, so the later error broadcasts identify the
                    // playlist that expansion began from.
                    String currentPlaylistId = currentPlaylist.getId();
                    // All four ids must refer to string-array resources; 0 is the value when the
                    // sender leaves an extra out.
                    int filesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // The test excludes only the empty string. A missing filename arrives as null,
                    // still enables the save flag, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel seen here ends the request before any array is read or any save is
                    // attempted.
                    if (!cancelled) {
                        if (currentPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while the arrays are read and build runs.
                                expander = new PlaylistExpander(
                                        currentPlaylist.getId(),
                                        currentPlaylist.getName()
                                );
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The result keeps the current files, titles, descriptions
                                    // and track types, then appends the tracks built from the four
                                    // arrays.
                                    playlist = expander
                                            .withId(currentPlaylist.getFiles())
                                            .withTitle(currentPlaylist.getTitles())
                                            .withDescription(currentPlaylist.getDescriptions())
                                            .withSource(currentPlaylist.getTrackTypes())
                                            .withTrackData(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }

                    // No expander counts as not cancelled. If a cancel lands during building, the
                    // result is CANCELLED_EXPANDING even when build produced a playlist.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            // Stored before broadcasting, so receivers polling isExpanding or
                            // isSavingOrExpanding get false.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent expandedBroadcast = new Intent();
                                expandedBroadcast.setAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                Audio146001_PlaylistManager.currentPlaylist = playlist;
                                expandedBroadcast.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(expandedBroadcast);
                            }
                            // Runs after the EXPANDED broadcast; SAVING, then SAVED or
                            // ERROR_SAVING, replace EXPANDED as the stored status.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist stores SAVING once more, and finishes with ERROR_SAVING when there
                // is no current playlist or the filename is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start request, ahead of super queuing the intent, so a
     * CANCEL acts while the worker is still busy with an earlier intent. The cancel intent is
     * still handed to super and later reaches onHandleIntent, where nothing happens for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.CANCEL".equals(action)) {
                // Volatile, so the worker thread reads the new value at its next cancellation
                // check.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests that the system stop the service; onDestroy then cancels any store or
                // expander that is still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
