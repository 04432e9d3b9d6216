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
 * <p>An {@link IntentService} subclass for handling asynchronous retrieval of
 * and saving playlists from and to storage. Playlist loading occurs when
 * intents with action
 * {@link Audio145990_PlaylistManager#ACTION_LOAD} are received.
 *
 *  <p>Playlist saving occurs when intents with action {@link
 * Audio145990_PlaylistManager#ACTION_SAVE} are received.
 *
 *  <p>Broadcasts to report successful playlist loading and saving are
 * sent when processing is successfully completed.
 *
 *  <p>Clients can also request cancellation of expansion by sending
 * intents with action
 * {@link Audio145990_PlaylistManager#ACTION_CANCEL}.
 * @see PlaylistStore
 * @see PlaylistExpander
 */
public class Audio145990_PlaylistManager extends IntentService {
    /*
     * Action constants for processing.
     */
    private static final String ACTION_LOAD =
                        "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
                        "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.SAVE";
    /**
     * EXPAND works on the playlist already in memory, primed through setCurrentPlaylist or left by
     * an earlier LOAD, not on a file.
     */
    private static final String ACTION_EXPAND =
                        "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.EXPAND";
    /**
     * CANCEL is acted on in onStartCommand on the main thread, ahead of queued work, not in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL =
                        "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.CANCEL";
    /*
     * Constants for loading processing
     */
    private static final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance and is shared by every caller in the
     * process; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist = null;
    /**
     * 24 h x 60 min x 60 s x 1000 ms = 86,400,000 ms; used when a LOAD intent has no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long DEFAULT_STALENESS = 86400000;  // one day

    /*
     * Extras.
     */
    private static final String EXTRA_FILENAME =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the action names, these extra keys carry no class-specific part.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of string arrays read by EXPAND; an absent id reads as 0, which names no
     * resource, so getStringArray throws Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Carries status.name(), so a receiver can turn it back with PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile PlaylistStatus status;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Never reset once set, so every LOAD or EXPAND this instance handles afterwards reports
     * cancellation.
     */
    private volatile boolean cancelled;


    /**
     * Broadcast messages and their associated extras
     *
     */
    public static final String ACTION_PLAYLIST_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_PLAYLIST_SAVED =
            "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ACTION_ERROR =
            "com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.ERROR";

    /*
     * Returns the playlist stored in the service. May be null if
     * no playlist is in memory.
     * @return the current Playlist object in memory.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads saved playlist from storage.
     *
     * If the maximum age is exceeded then Playlist is stale and
     * is not returned.
     * @param filename the filename for the playlist file
     * @param maxAge maximum tolerated age in milliseconds
     * @return the Playlist that is loaded from storage
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        long currentTime;
        long age;
        Playlist pl;

        pl = null;
        playlistStore = new PlaylistStore();

        if (null != playlistStore) {
            try {
                // Time is read before the load, so time spent loading does not count toward the
                // age.
                currentTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // On cancel or failure without an exception, pl stays null and the status is left
                // as the caller set it.
                if ((false == playlistStore.isCancelled())
                        && (false == playlistStore.hasFailed())) {
                    age = currentTime - playlistStore.timestamp;
                    // A maxAge of 0 or less turns the check off. A timestamp later than now gives
                    // a negative age and counts as stale. Example: maxAge 86,400,000 and a file
                    // saved 90,000,000 ms ago gives STALE.
                    if ((0 < maxAge)
                            && ((0 > age) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        pl = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                // FileNotFoundException extends IOException, so it must be caught first to report
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

      /**
      * Direct access to current status stored in a SharedPreferences file.
      */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status;
        SharedPreferences prefs;

        status = DEFAULT_STATUS;
        // This file name must match the one setStatus writes, or readers fall back to UNKNOWN.
        prefs = context.getSharedPreferences(
                "com.example.player.Audio145990.PlaylistManager",
                Context.MODE_PRIVATE);

        if ((null != prefs) && (prefs.contains("STATUS"))) {
            // valueOf throws IllegalArgumentException if the stored text is not a constant name.
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", DEFAULT_STATUS.name()));
        }

        return status;
    }

    /**
     * Primes the service with a Playlist that's already in memory.
     * <p>Can set a full Playlist just before sending ACTION_EXPAND, in
     * order to avoid reloading and reparsing an existing Playlist a second
     * time.
     * @param playlist the playlist to keep in memory
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio145990_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Stores the provided Playlist in a file.
     * <p>Broadcasts ACTION_ERROR if the arguments are bad or an IO exception occurs.
     * @param playlist the playlist to store
     * @param filename the file to store it in
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an
        // ACTION_ERROR broadcast.
        if ((playlist != null) && (filename != null) && (false == "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistStore makes CANCEL and onDestroy act on this save's store;
            // onDestroy leaves it alone while status is SAVING.
            playlistStore = new PlaylistStore(playlist);

            if (null == playlistStore) {
                return;
            }
            try {
                playlistStore.save(this, filename);

                // Status is committed before the broadcast, so a receiver calling getStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction(ACTION_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Keeps the success path out of the error report below.
                return;

            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Provided arguments are bad, or IO exception occurred.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and persists it, so static getStatus callers without this instance read the
     * same value. commit writes synchronously, so the value is stored before any broadcast that
     * follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.example.player.Audio145990.PlaylistManager",Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcast a message indicating that an error occurred.
     *
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers set the status before calling this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (null != filename) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (null != playlistId) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * These read the persisted status, so any component can ask without holding the service; a
     * stored error or finished status reads as false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    public Audio145990_PlaylistManager() {
        super("Audio145990_PlaylistManager");
        status = DEFAULT_STATUS;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Ensures that all processing is set to stop if the service is stopped.
     */
    @Override
     public void onDestroy() {
        // A store is not cancelled while status is SAVING, so a save runs to completion.
        if ((status != PlaylistStatus.SAVING)
                && (playlistStore != null)) {
            if ((playlistStore.isLoading()) || (playlistStore.isSaving())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            if ((expander.isRunning()) || (expander.isPending())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Processes ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE.
     *
     * ACTION_CANCEL is handled in onStartCommand().
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent at a time, in arrival order.
        Playlist expandedPlaylist;
        Playlist pl;
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        DEFAULT_STALENESS);

                if ((null == filename) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    pl = loadPlaylist(filename, maxAge);

                    // Report cancellation instead of a result if cancelled meanwhile
                    if ((false == cancelled)
                            && ((null == playlistStore) 
                            || (false == playlistStore.isCancelled()))
                            && ((null == expander) || (false == expander.isCancelled()))) {
                        if (null != pl) {
                            if (null != pl) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers calling
                                // getCurrentPlaylist get the new playlist.
                                currentPlaylist = pl;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            // EXTRA_STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING if the store stopped without an exception.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                    else {
                        // A cancel reported here leaves currentPlaylist unchanged even if the load
                        // succeeded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;

                // With no playlist in memory this gives ERROR_EXPANDING and an error broadcast
                // with no playlist id.
                pl = currentPlaylist;
                expandedPlaylist = null;

                if (pl != null) {
                    String playlistId = pl.getId();
                    int filesArrayId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesArrayId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if ((false == "".equals(filename))
                            && (intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false))) {
                        saveAfterExpanding = true;
                    }

                    // Bypass if cancelled before execution
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    }
                    else {
                        if (pl != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                // Stored in the field before building so a CANCEL arriving during
                                // the build can reach it.
                                expander = new PlaylistExpander(pl.getId(), pl.getName());
                                if (expander != null) {
                                    files =
                                        resources.getStringArray(filesArrayId);
                                    titles = 
                                        resources.getStringArray(titlesArrayId);
                                    descriptions =
                                     resources.getStringArray(descriptionsArrayId);
                                    trackTypes = resources.getStringArray(
                                            trackTypesArrayId);

                                    expandedPlaylist = expander.withId(pl.getFiles())
                                                .withTitle(pl.getTitles())
                                                .withDescription(pl.getDescriptions())
                                                .withSource(pl.getTrackTypes())
                                                .withTrackData(files, titles, descriptions, trackTypes)
                                                .build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built after a
                    // cancel is dropped.
                    if ((null != expander) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is stored before the broadcast, so isExpanding already reads
                        // false for receivers.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (null != expandedPlaylist) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so status then moves to SAVING
                            // and on to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again only when its arguments pass; otherwise it goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is in memory; with no playlist loaded or primed this reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel is handled in onStartCommand().
            }
        }
    }

    /**
     * This method is necessary because onHandleIntent() handling doesn't
     * process Cancel intents sent to startService(). startService() calls
     * onStartCommand(), and this subclass deals with Cancels when that
     * method is called. Cancel is not processed in onHandleIntent().
     * @param intent
     * @param flags
     * @param startId
     * @return an int representing a start request processor command
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start arrives, before the intent is queued, so a CANCEL
        // can reach work already running in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistStore != null) {
                    // Marks the store cancelled; loadPlaylist and the LOAD branch test isCancelled
                    // afterwards.
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf without a start id stops the service even with intents still queued,
                // and onDestroy then cancels any running expander.
                stopSelf();
            }
        }

        // CANCEL is still handed to super, which queues it; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
