/*
 * Processes playlist load, expand and save requests one at a time on the IntentService worker
 * thread and announces every result with a broadcast. Each step's status name is saved in this
 * class's private SharedPreferences, which the static getStatus helpers read so any component can
 * query progress. Loading goes through a PlaylistStore with an age limit and, on success, sets the
 * static current playlist; expanding combines that playlist with four string-array resources and
 * may save the result; saving writes the current playlist to a file. Expand and save need a
 * playlist loaded earlier or passed to setCurrentPlaylist. A CANCEL intent is intercepted on the
 * main thread in onStartCommand, which marks the active store or expander so the worker's checks
 * report cancellation.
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

// IntentService can perform, e.g. ACTION_LOAD
public class Audio145969_PlaylistManager extends IntentService {

    // Private
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, reads and cancels these
     * while the worker thread may be using them.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore store;
    /**
     * Only a CANCEL intent sets this and nothing clears it, so for the rest of this instance's
     * life loads report CANCELLED_LOADING and expands stop early.
     */
    private volatile boolean cancelled;
    // NB: This is saved in SharedPreferences; provide initial default value
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Package
    static Playlist getCurrentPlaylist() {
        // Static storage lets the playlist survive the service instance and be shared with every
        // caller in the process.
        return currentPlaylist;
    }

    /**
     * Uses the persisted status, not the instance field, so it can be called from any component,
     * even after the service is gone.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus rc = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(Audio145969_PlaylistManager.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (pref != null) {
            String statusName = pref.contains(Audio145969_PlaylistManager.PREF_STATUS) ? pref.getString(Audio145969_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()) : PlaylistStatus.UNKNOWN.name();
            // The stored text must equal a PlaylistStatus constant name; setStatus stores name(),
            // keeping them consistent.
            rc = PlaylistStatus.valueOf(statusName);
        }
        return rc;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Provides the playlist that later EXPAND and SAVE requests operate on.
        currentPlaylist = playlist;
    }

    public Audio145969_PlaylistManager() {
        // This name is given to the IntentService worker thread.
        super(Audio145969_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The worker handles intents one at a time, so a CANCEL must be caught here on arrival
            // rather than after the current request finishes.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping triggers onDestroy, which cancels whatever store or expander work
                // remains.
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save under way is allowed to finish so the file is not left half written; other loads
        // or saves are marked cancelled.
        if (status == PlaylistStatus.SAVING) {
            // a save in progress is not interrupted
        }
        else {
            if ((store != null) && (store.isLoading() || store.isSaving())) {
                store.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled regardless of status, as expansion writes nothing to storage.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written at the start, so isLoadingOrExpanding is true for the full load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default 86400000 ms, 24 hours; 0 or a negative value disables the age check in
                // loadPlaylist.
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, EXPIRES_IN_MILLISECS_DEFAULT);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Evaluated after loading, so a cancel received mid-load overrides any
                    // playlist that was read.
                    if (cancelled
                            || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        // The static field is updated before the broadcast, so receivers calling
                        // getCurrentPlaylist get this playlist.
                        if (playlist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(ACTION_PLAYLIST_LOADED);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentLoaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intentLoaded);
                        }
                    }
                    else {
                        // Covers a null result such as STALE or NOT_FOUND; receivers tell them
                        // apart through the status extra.
                        Intent intentError = new Intent();
                        intentError.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        intentError.addCategory(Intent.CATEGORY_DEFAULT);
                        intentError.putExtra(EXTRA_STATUS, status.name());
                        intentError.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intentError);
                    }
                }
                else {
                    // A null or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                // Set first, so isExpanding and isSavingOrExpanding are true for the whole
                // expansion.
                setStatus(PlaylistStatus.EXPANDING);
                // Held in a local so a concurrent setCurrentPlaylist cannot change this
                // expansion's input.
                final Playlist original = currentPlaylist;
                if (original != null) {
                    Playlist playlist = null;
                    final String playlistId = original.getId();
                    int fileResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // With no filename this is still true; savePlaylist then fails the request
                    // with ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Only the instance flag is checked here, and the method returns before any
                    // expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    }
                    else if (original != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(original.getId(),
                                    original.getName());

                            if (expander != null) {
                                // The four arrays are passed to withTrackData in this order:
                                // files, titles, descriptions, track types.
                                String[] fileNames = res.getStringArray(fileResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The current playlist's files, titles, descriptions and track
                                // types are applied first, then the four resource arrays.
                                playlist = expander.withId(original.getFiles())
                                        .withTitle(original.getTitles())
                                        .withDescription(original.getDescriptions())
                                        .withSource(original.getTrackTypes())
                                        .withTrackData(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation during build outranks whatever build returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before the broadcast, so PLAYLIST_EXPANDED receivers find
                            // the new playlist.
                            currentPlaylist = playlist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(intentExpanded);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers learn of expansion
                        // before the save outcome.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // no filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }

            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist validates its inputs and either repeats SAVING or records
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    private Playlist loadPlaylist(final String filename, long ageMax) {
        Playlist rc = null;
        // Assigned to the field, so a CANCEL arriving during load can mark it.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before reading, so time spent loading does not inflate the document's
                // age.
                long currentTime = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Apply age threshold
                    long ageOfDocument = currentTime - store.timestamp;
                    // With the 24-hour default, a 25-hour-old document is 90000000 ms old, more
                    // than 86400000, so it is STALE; a future timestamp yields a negative age and
                    // is stale as well.
                    if (ageMax > 0 && (ageOfDocument < 0 || ageOfDocument > ageMax)) {
                        // Inappropriate to return as Playlist - set status instead
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // When the store ends cancelled or failed without an exception, no status
                        // is set here and onHandleIntent decides the outcome.
                        rc = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // Suppress error if file not found
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                // FileNotFoundException, a subclass of IOException, is handled first; only
                // remaining I/O errors are logged.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return rc;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // A null playlist, null filename or empty filename all lead to ERROR_SAVING.
        final boolean success =
                (playlist != null)
                        && filename != null
                        && !"".equals(filename);
        if (success) {
            setStatus(PlaylistStatus.SAVING);
            // The field now holds this save's store, which onDestroy and onStartCommand inspect.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // Stored before broadcasting, so a receiver checking the status sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intentSaved = new Intent();
                    intentSaved.setAction(ACTION_PLAYLIST_SAVED);
                    intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentSaved.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intentSaved);
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                    // ERROR_SAVING stays in preferences, and the error broadcast reports it.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // onDestroy and broadcast extras use this field; getStatus uses the preferences copy.
        this.status = status;
        // Write status to SharedPreferences
        SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit is synchronous, so a getStatus call right after this sees the new status.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction(ACTION_ERROR);
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // Taken from the instance field, so setStatus has to precede broadcastError.
        intentError.putExtra(EXTRA_STATUS, status.name());
        // Extras are added only when known, so receivers must handle either being missing.
        if (fileName != null)
            intentError.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intentError);
    }


    /**
     * 24 × 60 × 60 × 1000 milliseconds, that is one day.
     */
    private static final long EXPIRES_IN_MILLISECS_DEFAULT = 86400000L;

    /**
     * A preferences file specific to this class, so its status is independent of other
     * PlaylistManager classes.
     */
    private static final String SHARED_PREFERENCES =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * The class segment in action names gives each manager class its own requests and broadcasts.
     */
    private static final String ACTION_CANCEL =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.SAVE";

    public static final String ACTION_PLAYLIST_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED=
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_ERROR =
            "com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys have no class segment, so both manager classes share these key strings.
     */
    private static final String EXTRA_FILENAME =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
