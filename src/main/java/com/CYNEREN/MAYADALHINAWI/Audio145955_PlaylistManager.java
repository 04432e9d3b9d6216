/*
 * Processes LOAD, EXPAND and SAVE intents sequentially on the IntentService worker thread, sharing
 * one static playlist across the process and announcing each result as an implicit broadcast. LOAD
 * accepts a stored file only when its timestamp falls within the allowed age, EXPAND combines the
 * in-memory playlist with string-array resources through PlaylistExpander and may save the result,
 * and SAVE writes the in-memory playlist out through PlaylistStore. Each state change is kept in a
 * volatile field and mirrored into this class's SharedPreferences, which the static status helpers
 * read. A CANCEL intent is intercepted in onStartCommand on the main thread, where it flags the
 * current store and expander and stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio145955_PlaylistManager extends IntentService {
    /* Can return: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, ERROR */
    private static final String ACTION_LOAD =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.LOAD";
    /**
     * The Audio145955 segment in these actions keeps this manager's requests and broadcasts
     * separate from managers of the same shape.
     */
    private static final String ACTION_EXPAND =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.CANCEL";
    /* Broadcast on a loading, expanding or saving error */
    private static final String ACTION_ERROR =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extras use one key set without a class segment, so the same keys work with any of these
     * managers.
     */
    private static final String EXTRA_FILENAME =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A preferences file of its own means this manager's STATUS entry never mixes with another
     * manager's.
     */
    private static final String PREFS_NAME =
            "com.example.audioapp.Audio145955.PlaylistManager";

    /**
     * 86,400,000 ms equals 24 × 3,600 × 1,000, used when a LOAD intent gives no maximum age.
     */
    private static final long TWENTY_FOUR_HOURS_MILLISECS = 86400000L;


    /**
     * One playlist per process, shared by all instances: LOAD sets it, EXPAND reads and replaces
     * it, SAVE writes it to a file.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read on the main thread in onDestroy, so volatile; error
     * broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Each load or save puts a new store here, so only the most recent one can be cancelled from
     * the main thread.
     */
    private volatile PlaylistStore store;
    /**
     * Never cleared after a CANCEL, so this instance keeps reporting LOAD and EXPAND as cancelled
     * until it is destroyed.
     */
    private volatile boolean cancelled;

    /**
     * Returns the Playlist that is currently loaded in memory
     * @return The current Playlist object
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * A convenience static method to set the playlist
     * @param playlist the playlist
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Convenience method to read status from SharedPreferences
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        // Answers UNKNOWN when no STATUS entry has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // The stored text is an enum name written by setStatus, so valueOf maps it back to
                // the same constant.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Whether the stored status is LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        // Reads the persisted status, so it can be asked from any ContextWrapper even when no
        // instance is running.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a save is running or while the shared playlist may be replaced by an expansion.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }


    /**
     * One per expand request; volatile because onStartCommand and onDestroy read it from the main
     * thread.
     */
    private volatile PlaylistExpander expander;

    public Audio145955_PlaylistManager() {
        super("Audio145955_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancel unfinished loading and expanding
     */
    @Override
    public void onDestroy() {
        // A store saving a playlist is never cancelled here; a store still loading is marked
        // CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isLoading() || store.isSaving())) {
                /* cancel the unfinished load */
                store.state = TaskState.CANCELLED;
            }
        }
        // Cancelling a pending or running expander makes onHandleIntent discard its result.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled before queuing, so a cancel can reach work already running on the worker
            // thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                /* cancel the Load action if you've started Loading */
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                /* cancel the Expand action if you've started Expanding */
                if (expander != null)
                    expander.cancel();
                // Stops the service; the running request then sees the flags and reports a
                // cancelled status.
                stopSelf();
            }
        }
        // The CANCEL intent is queued as well, and onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String inputFile = intent.getStringExtra(EXTRA_FILENAME);
                // Without a MAX_AGE extra the limit is 24 hours; zero or a negative value accepts
                // a file of any age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE,
                        TWENTY_FOUR_HOURS_MILLISECS);
                if (inputFile != null && !"".equals(inputFile)) {
                    Playlist playlist = loadPlaylist(inputFile, maxAge);
                    // All three cancel paths must be clear; any of them set turns the result into
                    // CANCELLED_LOADING even if a playlist was read.
                    if (!cancelled &&
                            (store == null || !store.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        //save to memory
                        if (playlist != null) {
                            // Stored before broadcasting so receivers reading getPlaylist get the
                            // loaded data.
                            setPlaylist(playlist);
                            //broadcast
                            if (playlist != null) {
                                Intent intent1 = new Intent();
                                intent1.setAction(ACTION_PLAYLIST_LOADED);
                                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                                intent1.putExtra(EXTRA_FILENAME, inputFile);

                                sendBroadcast(intent1);
                            }
                        } else {
                            // Not cancelled but no playlist: the STATUS extra explains why, for
                            // example STALE, NOT_FOUND or ERROR_LOADING.
                            Intent intent1 = new Intent();
                            intent1.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            intent1.putExtra(EXTRA_STATUS, status.name());
                            intent1.putExtra(EXTRA_FILENAME, inputFile);

                            sendBroadcast(intent1);
                        }
                    } else {
                        // Status is set first because broadcastError sends the status field.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(inputFile, null);
                    }
                } else {
                    // Empty or missing file name; a null name is omitted from the broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(inputFile, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes the playlist last stored by LOAD or setPlaylist; a null one ends with
                // ERROR_EXPANDING and no ids.
                final Playlist slimmedPlaylist = getPlaylist();
                int filesRId = 0;
                int titlesRId = 0;
                int typesRId = 0;
                int descRId = 0;
                String inputFile = "";
                boolean saveafterexpansion = false;
                Playlist fatPlaylist = null;
                String playlistID = null;
                if (slimmedPlaylist != null) {
                    playlistID = slimmedPlaylist.getId();
                    // Resource ids default to 0 when their extras are missing.
                    filesRId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesRId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    typesRId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    descRId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    inputFile = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string blocks saving here; a null name lets the flag through
                    // and savePlaylist then reports ERROR_SAVING.
                    saveafterexpansion =
                            !"".equals(inputFile) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // An instance already cancelled stops before touching resources and reports
                    // the slim playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, slimmedPlaylist.getId());
                        return;
                    } else if (slimmedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(slimmedPlaylist.getId(),
                                    slimmedPlaylist.getName());
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesRId);
                                final String[] titles = res.getStringArray(titlesRId);
                                final String[] descriptions = res.getStringArray(descRId);
                                final String[] types = res.getStringArray(typesRId);

                                // Seeds the expander from the slim playlist's files, titles,
                                // descriptions and track types, adds the four resource arrays as
                                // track data, then builds the expanded playlist.
                                fatPlaylist = expander
                                        .withId(slimmedPlaylist.getFiles())
                                        .withTitle(slimmedPlaylist.getTitles())
                                        .withDescription(slimmedPlaylist.getDescriptions())
                                        .withSource(slimmedPlaylist.getTrackTypes())
                                        .withTrackData(files, titles, descriptions, types)
                                        .build();
                            }
                        }

                    }

                    // A cancelled expander wins over a built result, so a late result is dropped
                    // and reported as CANCELLED_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (fatPlaylist != null) {
                            // EXPANDED is stored before the shared playlist is swapped and
                            // announced.
                            setStatus(PlaylistStatus.EXPANDED);
                            setPlaylist(fatPlaylist);
                            if (fatPlaylist != null) {
                                Intent intent1 = new Intent();
                                intent1.setAction(ACTION_PLAYLIST_EXPANDED);
                                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                                intent1.putExtra(EXTRA_PLAYLIST_ID,
                                        fatPlaylist.getId());
                                sendBroadcast(intent1);
                            }
                            /* save in storage if requested */
                            if (saveafterexpansion) {
                                // The save runs after PLAYLIST_EXPANDED is sent and produces its
                                // own PLAYLIST_SAVED or ERROR broadcast.
                                savePlaylist(fatPlaylist, inputFile);
                            }
                        } else { //fatplaylist expansion failed
                            // No expanded playlist came back; the error names the slim playlist's
                            // id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    } else { //expander cancelled, expansion incomplete
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else { //slim playlist is null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Covers an immediate rejection inside savePlaylist, which otherwise sets SAVING
                // itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /* cancelling is handled in onStartCommand */
            }
        }
    }

    /**
     * Return null if playlist failed to load
     * @param inputFile
     * @param maxAge
     * @return the loaded playlist, or null if it failed to load or is stale
     */
    private Playlist loadPlaylist(final String inputFile, final long maxAge) {
        Playlist playlist = null;
        // Held in the field so a cancel from the main thread can mark this load CANCELLED.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before reading, so read time is not added to the file's age.
                final long now = System.currentTimeMillis();
                store.load(this, inputFile);
                // Cancelled or failed loads return null and keep the LOADING status.
                if (store.isCancelled() || store.hasFailed()) {
                    //nothing to read
                } else {
                    final long difference = now - store.timestamp;
                    // Example: a file stamped 10,000 read at 12,000 is 2,000 old; maxAge 1,500
                    // makes it STALE, maxAge 2,000 FRESH. A future timestamp gives a negative age
                    // and is stale unless the age check is off.
                    if (maxAge <= 0L || (difference >= 0 && difference <= maxAge)) {
                        playlist = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before IOException, its supertype, so a missing file reports NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save the playlist in the given file and broadcast the result
     */
    private void savePlaylist(final Playlist playlist, final String inputFile) {
        // Missing playlist or missing or empty file name skips saving and falls to the error
        // report.
        if (playlist != null && inputFile != null && !"".equals(inputFile)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces any load store; onDestroy leaves it alone while status is
            // SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, inputFile);
                setStatus(PlaylistStatus.SAVED);
                /* broadcast event */
                Intent intent = new Intent();
                intent.setAction(ACTION_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, inputFile);
                sendBroadcast(intent);
                // Skips the error report that follows for failed saves.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        /* if we reach here, something went wrong */
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Sent after bad arguments or an IOException, with the file name if there is one.
        broadcastError(inputFile, null);
    }




    /**
     * Update the status and store it in SharedPreferences
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set before persisting so broadcasts read the latest state.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit finishes before returning, so the stored status is current for later
                // getStatus calls.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast the current status as an error, with the file name and
     * playlist id if given
     */
    private void broadcastError(String filename, String playlistId) {
        /* broadcast error event */
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which step failed only from this status name.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Extras are added only when present, so receivers must test for them.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

}
