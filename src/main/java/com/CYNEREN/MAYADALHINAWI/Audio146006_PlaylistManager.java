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
 * Loads, saves or expands a playlist of audio tracks, and broadcasts the
 * results. Holds a reference to the currently loaded playlist, which other
 * components can get via getCurrentPlaylist().
 */
public class Audio146006_PlaylistManager extends IntentService {

    

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread; volatile makes the write visible there. Nothing in this class sets it back to false,
     * so after a CANCEL every later LOAD or EXPAND handled by the same instance reports
     * cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Store and expander are kept in fields so the main thread can cancel whatever task the worker
     * is running; each new request replaces them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last setStatus call; broadcasts read this field rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance and is shared with components calling
     * getCurrentPlaylist() or setCurrentPlaylist().
     */
    private static Playlist currentPlaylist;

    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public Audio146006_PlaylistManager() {
        super("Audio146006_PlaylistManager");
    }

    /**
     * Returns the currently loaded playlist.
     */
    static Playlist getCurrentPlaylist() {

        return currentPlaylist;

    } // getCurrentPlaylist()

    /**
     * Loads a saved playlist from a binary file and converts it into a Playlist instance.
     * @param filename
     *      The name of the binary file in the app's private storage.
     * @param secsValid
     *      The maximum number of milliseconds for which the saved playlist is valid.
     *      A value of 0 or less means that the playlist doesn't expire.
     * @return
     *      Null if an error occurs, loading was cancelled or the saved playlist is
     *      older than secsValid milliseconds.
     */
    private Playlist loadPlaylist(String filename, long secsValid) {

        Playlist playlist = null;

        // Assigned to the field before reading, so onStartCommand or onDestroy can mark it
        // cancelled from the main thread while read() is running.
        store = new PlaylistStore();
        if (store == null) return playlist;

        // timeNow is sampled before the read, so time spent reading doesn't count toward the
        // playlist's age.
        try {

            // Get current time
            long timeNow = System.currentTimeMillis();

            // Read the saved playlist data from the file
            store.load(this, filename);

            // Upon cancellation or error, return now
            if (store.isCancelled() || store.hasFailed()) {
                // Status is left as the caller set it; onHandleIntent decides how a cancelled or
                // failed read is reported.
                return playlist;
            }

            // Compute the age of the saved playlist in milliseconds
            long writeTime = timeNow - store.timestamp;

            // If the saved playlist is too old
            if ((secsValid > 0) && ((writeTime < 0) || (writeTime > secsValid))) {

                // Example: a savedTime 90,000,000 ms before now with secsValid 86,400,000 gives an
                // age above the limit, so STALE. A negative age, meaning a saved time later than
                // now, also counts as stale. With secsValid of 0 or less neither test applies.
                setStatus(PlaylistStatus.STALE);

            } else { // The saved playlist may still be in use

                // Build a Playlist object from the loaded data
                playlist = store.read(this);

                // Update status to record the freshness of the playlist
                setStatus(PlaylistStatus.FRESH);

            }

        } catch (FileNotFoundException e) {

            // FileNotFoundException must be caught before its superclass IOException. It is
            // reported as NOT_FOUND so receivers can tell a missing file from a failed read.
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException e) {

            e.printStackTrace();

            // Update status
            setStatus(PlaylistStatus.ERROR_LOADING);

        }

        // Null for stale, missing, unreadable or cancelled; the status set above tells the first
        // three apart, while cancellation leaves it unchanged.
        return playlist;

    } // loadPlaylist()

    /**
     * Reads the status from the persistently stored playlist manager's status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // Declare return variable
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

        // Get a reference to the private shared preferences of the playlist manager
        SharedPreferences prefs =
                context.getSharedPreferences("com.example.audioapp.Audio146006.PlaylistManager", Context.MODE_PRIVATE);

        // If the key STATUS exists in the preferences
        if ((prefs != null) && prefs.contains("STATUS")) {

            // Extract it to retVal
            retVal = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));

        }

        // valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
        // constant. The preferences name must match the one in setStatus; each manager class uses
        // its own, so their statuses stay separate.
        return retVal;

    } // readStatus(ContextWrapper)

    /**
     * Assigns the current playlist to another.
     * @param playlist
     *      The playlist to be assigned to the current one.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        // EXPAND and SAVE both work on this reference, so a playlist set here is what the next
        // such request uses.
        currentPlaylist = playlist;

    } // setCurrentPlaylist(Playlist)

    /**
     * Saves the current playlist to a binary file in the app's private storage,
     * converting it first to an instance of PlaylistStore.
     * @param playlist
     *      The currently loaded playlist to be saved.
     * @param filename
     *      The name of the file to be written.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // If a playlist and a file name are given, convert the playlist to a saveable instance
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {

            // Set here too because the EXPAND path calls savePlaylist directly;
            // isSavingOrExpanding then reports SAVING during the write.
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets cancellation reach the write, but onDestroy skips
            // cancelling it while status is SAVING.
            store = new PlaylistStore(playlist);

            if (store == null) return;

            try {

                // Write it to the app's private file storage
                store.save(this, filename);
                // Status is SAVED before the broadcast, so a receiver calling readStatus sees the
                // final state.
                setStatus(PlaylistStatus.SAVED);
                // Broadcast notification that the playlist has been saved
                Intent notifyPlaylistSaved = new Intent();
                notifyPlaylistSaved.setAction(
                        "com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_SAVED");
                notifyPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                notifyPlaylistSaved.putExtra(
                        "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(notifyPlaylistSaved);
                return;

            } catch (IOException e) {

                // Falls through to the same ERROR_SAVING path as a null playlist or an empty file
                // name.
                e.printStackTrace();

            }
        }

        // Update status
        setStatus(PlaylistStatus.ERROR_SAVING);

        // Broadcast the error
        broadcastError(filename, null);

    } // savePlaylist(Playlist, String)


    /**
     * Saves the current playlist manager's status to a persistent place.
     * @param   status
     *          The status to be saved.
     */
    private void setStatus(PlaylistStatus status) {

        // Store the status to the local member, for quick access by concurrent threads.
        this.status = status;

        // Get a reference to the private shared preferences of the playlist manager
        SharedPreferences prefs = getSharedPreferences(
                "com.example.audioapp.Audio146006.PlaylistManager", Context.MODE_PRIVATE);

        // The field is already updated, so broadcasts carry the new status even when the
        // preferences can't be written.
        if (prefs == null) return;

        // Helps with reading, removing or changing the settings via a key-value pair.
        SharedPreferences.Editor editor = prefs.edit();

        // commit() blocks until the value is written; every caller of setStatus runs inside
        // onHandleIntent, on the worker thread.
        if (editor == null) return;

        // Save the status as a string to persistent settings
        editor.putString("STATUS", status.name());

        // Commit the changes to the shared preferences file
        editor.commit();

    } // setStatus(PlaylistStatus)

    /**
     * Broadcasts an error when a playlist fails to load, expand or save.
     *
     * @param filename
     *      The playlist file's name, or null if there is none.
     * @param playlistId
     *      The playlist ID, or null if there is none.
     */
    private void broadcastError(String filename, String playlistId) {

        // Broadcast the error
        Intent tell = new Intent();
        tell. setAction("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.ERROR");
        tell.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS comes from the field, so callers set the status before calling this; the receiver
        // learns the cause from it.
        tell.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());

        // Absent values are left out, so receivers get null from getStringExtra for them.
        if (filename != null) {

            tell.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);

        }

        if (playlistId != null) {

            tell.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        }

        sendBroadcast(tell);

    } // broadcastError(String, String)

    /**
     * True if the playlist manager is expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context) {

        // Reads the persisted status, so it works without a reference to the service and still
        // answers after the service has stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);

    } // isExpanding(ContextWrapper)

    /**
     * True if the playlist manager is either loading a saved playlist or expanding
     * a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

    } // isLoadingOrExpanding(ContextWrapper)

    /**
     * True if the playlist manager is either expanding a playlist or saving it to
     * a binary file.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

    } // isSavingOrExpanding(ContextWrapper)

    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {

        // Nothing beyond the IntentService setup, which starts the worker thread.
        super.onCreate();

    } // onCreate()

    /**
     * Called by the system when the service is shut down.
     */
    @Override
    public void onDestroy() {

        // If the manager isn't saving, but the store is still loading or saving
        if ((status != PlaylistStatus.SAVING) && (store != null) &&
                (store.isLoading() || store.isSaving())) {

            // Cancel it
            store.state = TaskState.CANCELLED;

        }

        // If playlist expansion is either running or waiting to start
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {

            // Cancel it
            expander.cancel();

        }

        // Store cancellation is skipped while status is SAVING, so an active save goes on; loading
        // and expansion are cancelled.
        super.onDestroy();

    } // onDestroy()

    /**
     * Performs the operations of loading a saved playlist from a file in the app's
     * private file storage, expanding the playlist with track data, or saving
     * the playlist to a file.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // If the intent is null, return
        if (intent == null) return;

        // Get the service's action from the intent, to decide which operation to perform
        String action = intent.getAction();

        // Handle the request to load a saved playlist from the app's private file storage
        if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.LOAD".equals(action)) { // Load playlist

            // Set before the file name is checked, so isLoadingOrExpanding is true for the whole
            // request. The default age of 86,400,000 ms is 24 × 60 × 60 × 1000; a value of 0 or
            // less disables expiry.
            setStatus(PlaylistStatus.LOADING);

            // Get the name of the saved playlist file
            String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");

            // Get the validity of the saved playlist in milliseconds (one day by default)
            long maxAgeInMillisecs = intent.getLongExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);

            // If the playlist file name wasn't specified, return
            if ((filename == null) || "".equals(filename)) {
                // A missing or empty name is reported as ERROR_LOADING, not NOT_FOUND, and no read
                // is attempted.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename,  null);
                return;
            }

            // Read a saved playlist from the app's private file storage
            Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

            // If the request was not cancelled
            if (!cancelled && ((store == null) || !store.isCancelled())
                    && ((expander == null) || !expander.isCancelled())) {

                // If the playlist was read successfully, broadcast notification
                if (playlist != null) {

                    Intent notifyPlaylistLoaded = new Intent();
                    notifyPlaylistLoaded.setAction(
                            "com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    notifyPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                    // Save the playlist, which may be accessed later
                    currentPlaylist = playlist;

                    notifyPlaylistLoaded.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                            filename);
                    // Sent after currentPlaylist is replaced, so a receiver calling
                    // getCurrentPlaylist() gets the loaded playlist.
                    sendBroadcast(notifyPlaylistLoaded);

                    // Else, if the saved playlist couldn't be loaded or has expired
                } else {

                    Intent notifyPlaylistMissingOrExpired = new Intent();
                    notifyPlaylistMissingOrExpired.setAction(
                            "com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notifyPlaylistMissingOrExpired.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS gives the reason, such as STALE, NOT_FOUND or ERROR_LOADING, as left
                    // by loadPlaylist.
                    notifyPlaylistMissingOrExpired.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",
                            status.name());
                    notifyPlaylistMissingOrExpired.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(notifyPlaylistMissingOrExpired);

                }

            } else { // The request to load was cancelled

                // Update status
                setStatus(PlaylistStatus.CANCELLED_LOADING);

                // Broadcast the error
                broadcastError(filename, null);
            }

            // Handle the request to assign files, titles and descriptions to the playlist
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.EXPAND".equals(action)) { // Expand playlist

            // The static is copied once, so a setCurrentPlaylist call during expansion doesn't
            // change which playlist is expanded.
            setStatus(PlaylistStatus.EXPANDING);

            // Get the current playlist.
            // If it's not set, return.
            Playlist playlist = currentPlaylist;

            String playlistId = "";
            Playlist expandedPlaylist = null;
            boolean saveExpanded = false;

            if (playlist != null) {

                // Get the playlist's ID
                playlistId = playlist.getId();

            } else { // The current playlist is not loaded

                // There is no playlist to expand, so the error carries neither a file name nor an
                // ID.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;

            }

            // Get the resource ID of the array of track file names (0 if not provided)
            int filesArrayId = intent.getIntExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);

            // Get the resource ID of the array of track titles (0 if not provided)
            int titlesArrayId = intent.getIntExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);

            // Get the resource ID of the array of track descriptions (0 if not provided)
            int descriptionsArrayId = intent.getIntExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

            // Get the resource ID of the array of track types (0 if not provided)
            int trackTypesArrayId = intent.getIntExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            // Get the name of the playlist file.
            // If it isn't empty and the intent asks to save the expanded
            // playlist, save it after expanding.
            String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
            // "".equals(null) is false, so a missing FILENAME extra with SAVE_AFTER_EXPANDING set
            // still sets saveExpanded; savePlaylist then rejects the null name with ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                saveExpanded = true;
            }

            // If the request was cancelled before starting the service
            if (cancelled) {

                // Update status
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                // Broadcast the error
                broadcastError(null, playlist.getId());
                return;

                // If the current playlist is set
            } else if (playlist != null) {

                Resources resources = getResources();

                // If the app's resources are available
                if (resources != null) {

                    // Create an expander for the current playlist
                    expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                    // If the expander was instantiated successfully
                    if (expander != null) {

                        // Get the track file names
                        String[] namesInStorage = resources.getStringArray(filesArrayId);

                        // Get the track titles
                        String[] titles = resources.getStringArray(titlesArrayId);

                        // Get the track descriptions
                        String[] descriptions = resources.getStringArray(descriptionsArrayId);

                        // Get the type of each track
                        String[] types = resources.getStringArray(trackTypesArrayId);

                        // Build the expanded playlist with the track data
                        expandedPlaylist = expander.withId(playlist.getFiles())
                                .withTitle(playlist.getTitles())
                                .withDescription(playlist.getDescriptions())
                                .withSource(playlist.getTrackTypes())
                                .withTrackData(namesInStorage, titles, descriptions, types)
                                .build();

                    }

                }

            }

            // Checked after build, so a cancel that arrives during expansion wins even when a
            // playlist was produced, and currentPlaylist stays unchanged.
            if ((expander != null) && expander.isCancelled()) { // Request cancelled

                // Update status to record the cancellation of expanding
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                // Broadcast the error
                broadcastError(null, playlistId);

                // Else, if the expander generated the playlist with its tracks' extra data
            } else if (expandedPlaylist != null) {

                // Update status to record the success of expanding
                setStatus(PlaylistStatus.EXPANDED);

                // Broadcast notification that the playlist has been expanded
                if (expandedPlaylist != null) {
                    Intent notifyPlaylistExpanded = new Intent();
                    notifyPlaylistExpanded.setAction(
                            "com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    notifyPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

                    // Replace the unexpanded playlist by the new one
                    currentPlaylist = expandedPlaylist;

                    notifyPlaylistExpanded.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",
                            expandedPlaylist.getId());
                    // Sent after currentPlaylist is replaced, so receivers reading
                    // getCurrentPlaylist() see the expanded playlist.
                    sendBroadcast(notifyPlaylistExpanded);
                }

                // If the intent asks you to save the expanded playlist, do so now
                if (saveExpanded) {

                    // Runs after the expanded broadcast, so receivers get PLAYLIST_EXPANDED before
                    // PLAYLIST_SAVED or the save error; status moves from EXPANDED to SAVING, then
                    // to SAVED or ERROR_SAVING.
                    savePlaylist(expandedPlaylist, filename);

                }

                // Else, there was an error when expanding
            } else {

                // Update status
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                // Broadcast the error
                broadcastError(null, playlistId);

            }

            // Handle the request to save the current playlist to a binary file
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.SAVE".equals(action)) { // Save playlist

            // Saves whatever currentPlaylist holds now; a null playlist or a missing name ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            // Save the current playlist to the app's file storage,
            // and broadcast notification
            savePlaylist(currentPlaylist, intent.getStringExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));

            // Handle the request to cancel a previous request to either load or
            // expand a playlist
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.CANCEL".equals(action)) { // Cancel request

            // Cancellation is handled in onStartCommand()

        }

    } // onHandleIntent(Intent)

    /**
     * Called by the system to notify a service that it is now running.
     *
     * @param   intent
     *          The intent that was used to start the service.
     * @param   flags
     *          Additional data about this start request.
     * @param   startId
     *          An identifier unique to each start request.
     * @return  An integer describing how the service should behave if it's killed or
     *          restarted by the system.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so CANCEL takes effect while the
        // worker is still busy; if it were handled in onHandleIntent it would wait until the
        // running request finished. stopSelf() leads to onDestroy, which cancels what is still
        // running.
        if ((intent != null)
                && "com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // Store the cancellation request
            cancelled = true;

            // If either the store or the expander exist, cancel their tasks
            if (store != null) store.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();

            // Remember to stop the service
            stopSelf();

        }

        // The CANCEL intent is still passed on and queued, reaching the empty CANCEL branch in
        // onHandleIntent; the return value comes from IntentService and sets the restart
        // behaviour.
        return super.onStartCommand(intent, flags, startId);

    } // onStartCommand(Intent, int, int)

}
