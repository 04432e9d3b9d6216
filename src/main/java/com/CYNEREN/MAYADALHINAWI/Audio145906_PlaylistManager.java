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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio145906_PlaylistManager extends IntentService {
    // The currently active and managed Playlist.
    private static Playlist currentPlaylist;
    // Persistent storage for loading and saving of the Playlist.
    private volatile PlaylistStore store;
    // Expands incomplete playlists.
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL request in onStartCommand on the main thread and read on the worker
     * thread, hence volatile. Nothing in this class clears it, so it stays true for this instance.
     */
    private volatile boolean cancelled;
    // State.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The name given to super names the worker thread that runs onHandleIntent.
     */
    public Audio145906_PlaylistManager () {
        super("Audio145906_PlaylistManager");
    }

    /**
     * Returns the currently loaded Playlist (as managed by this service).
     */
    static Playlist getCurrentPlaylist() { return Audio145906_PlaylistManager.currentPlaylist; }

    /**
      Loads a Playlist from file, if it exists, and its "freshness" is not more than
      maxAgeMillis. If maxAgeMillis <= 0, then freshness is not assessed.
     * @return The loaded Playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null for a missing, stale or unreadable file, or an interrupted load. Status
        // records which, except that an interrupted load leaves it at LOADING.
        Playlist result = null;
        long now;

        // Stored in the field before loading so that onStartCommand and onDestroy can cancel this
        // load from the main thread.
        store = new PlaylistStore();

        if ( store != null ) {
            try {
                // Taking now first means a file written during the load has a later timestamp. The
                // negative diff that results is treated as stale.
                now = System.currentTimeMillis(); // get timestamp *before* loading
                store.load(this, filename);
                if ( ! store.isCancelled() && ! store.hasFailed() ) {
                    // assess freshness
                    long diff = now - store.timestamp;
                    // With the default maxAgeMillis of 86400000 (24 hours), a file saved 25 hours
                    // earlier gives diff 90000000, above the limit, so result stays null and
                    // status is STALE.
                    if ( maxAgeMillis > 0L && ( diff < 0L || diff > maxAgeMillis ) )  setStatus(PlaylistStatus.STALE);
                    else {
                        result = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch ( FileNotFoundException e ) {
                // A missing file prints no stack trace. As with other failures here, the caller
                // broadcasts PLAYLIST_NOT_LOADED with this status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns the current Audio145906_PlaylistManager status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the status persisted by setStatus so any component with a Context can poll it.
        // Returns UNKNOWN if the key was never written.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Must be the same preferences file name as in setStatus.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.example.audio.Audio145906.PlaylistManager", Context.MODE_PRIVATE);
        if ( sharedPreferences != null && sharedPreferences.contains("STATUS") ) {
            // valueOf throws IllegalArgumentException for a string that names no PlaylistStatus
            // constant. Only setStatus writes this key, always with name().
            result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Sets the currentPlaylist.
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
            // Held in a static field, so the playlist outlives this service instance and is shared
            // across the process.
            Audio145906_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist under the specified name.
     * Sends a broadcast message via sendBroadcast to activities/fragments that have registered a
     * BroadcastReceiver for the PLAYLIST_SAVED action.
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename ) {
        // A null playlist or a null or empty filename yields ERROR_SAVING and an error broadcast,
        // and nothing is written.
        if ( playlist != null && filename != null && ! "".equals(filename) ) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);

            if ( store != null ) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast to registered BroadcastReceivers that playlist has been saved.
                    Intent intentPlaylistSaved = new Intent();
                    intentPlaylistSaved.setAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentPlaylistSaved.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentPlaylistSaved);
                } catch ( IOException e ) {
                    e.printStackTrace();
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

    /**
     * The field is set first because broadcastError reads it. commit() is synchronous, so
     * readStatus sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.audio.Audio145906.PlaylistManager", Context.MODE_PRIVATE);
        if ( sharedPreferences != null ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ( editor != null ) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status most recently set, so callers set the failure status before calling
        // this.
        errorIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if ( filename != null ) errorIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        if ( playlistID != null ) errorIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(errorIntent);
    }

    /**
     * Returns true if the Audio145906_PlaylistManager is in the process of expanding
     * an incomplete Playlist.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reflects the last persisted status, which survives the service and the process.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // We don't set the cancellation flag on an ongoing _save_ operation,
        // so that it can run until completion.
        if ( status != PlaylistStatus.SAVING ) {
            // Cancel loading operation, if ongoing.
            if ( store != null && ( store.isLoading() || store.isSaving() ) ) store.state = TaskState.CANCELLED;
        }
        // Cancel expanding operation, if ongoing.
        if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) expander.cancel();

        super.onDestroy();
    }

    /**
     * Handles the queued load, expand and save requests.
     * @param intent Initialization parameters.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.LOAD".equals(action) ) {
                String filename;
                long maxAgeMillis;
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);

                // get parameters
                filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The default is 86400000 ms, i.e. 24 hours. Zero or a negative value turns the
                // freshness check off.
                maxAgeMillis = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ( filename != null && ! "".equals(filename)) {
                    // Load playlist from file
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // A store cancelled while loading means the load was interrupted, and that
                    // counts as a cancellation even without a CANCEL request.
                    if ( cancelled || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
                        // Bail if cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if ( playlist != null ) {
                            // Broadcast message to client that a playlist has been loaded.
                            if ( playlist != null ) {
                                Intent intentPlaylistLoaded = new Intent();
                                intentPlaylistLoaded.setAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so that receivers calling
                                // getCurrentPlaylist get the loaded playlist.
                                currentPlaylist = playlist;
                                intentPlaylistLoaded.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                                this.sendBroadcast(intentPlaylistLoaded);
                            }
                        }
                        else {
                            // Broadcast message to client that no playlist has been loaded.
                            Intent intentPlaylistNotLoaded = new Intent();
                            intentPlaylistNotLoaded.setAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS carries what loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intentPlaylistNotLoaded.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            intentPlaylistNotLoaded.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(intentPlaylistNotLoaded);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } // end if ... LOAD
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.EXPAND".equals(action) ) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion uses the static playlist, which a LOAD or setCurrentPlaylist must have
                // set first. Otherwise ERROR_EXPANDING is broadcast.
                Playlist playlist = Audio145906_PlaylistManager.currentPlaylist;
                Playlist expanded_playlist = null;
                String playlistID = null;
                if ( playlist != null ) {
                    playlistID = playlist.getId();
                    String filename = null;
                    boolean saveAfterExpanding = false;

                    // get passed-in resources, save indicator
                    int trackFileNames = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    // All four array resource IDs are required. An absent extra reads as 0, and
                    // every ID goes to getStringArray below.
                    int trackTitles = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int trackDescriptions = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeNames = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test. savePlaylist then reports ERROR_SAVING
                    // even though expansion succeeded.
                    if ( ! "".equals(filename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) )
                        saveAfterExpanding = true;

                    if ( cancelled ) {
                        // Bail, and broadcast an error.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else {
                        // Use the current playlist as the basis for PlaylistExpander operations.
                        if (playlist != null) {
                            Resources res = getResources();
                            if ( res != null ) {
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    // grab resources
                                    String[] fileNames = res.getStringArray(trackFileNames);
                                    String[] titles = res.getStringArray(trackTitles);
                                    String[] descriptions = res.getStringArray(trackDescriptions);
                                    String[] trackTypes = res.getStringArray(trackTypeNames);

                                    // Runs on the worker thread while a CANCEL may call
                                    // expander.cancel() from the main thread. The isCancelled
                                    // check below detects that.
                                    expanded_playlist = expander.withSource(playlist.getTrackTypes())
                                                                .withId(playlist.getFiles())
                                                                .withTitle(playlist.getTitles())
                                                                .withDescription(playlist.getDescriptions())
                                                                .withTrackData(fileNames, titles, descriptions, trackTypes)
                                                                .build();
                                }
                            }
                        }
                    }

                    if ( expander != null && expander.isCancelled() ) {
                        // Cancelled: set status and broadcast an error message.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else {
                        // Check that we have something to store.
                        if (expanded_playlist != null) {
                            // Update status, establish record of current playlist, and set up broadcast message.
                            setStatus(PlaylistStatus.EXPANDED);
                            if ( expanded_playlist != null) {
                                Intent intentPlaylistExpanded = new Intent();
                                intentPlaylistExpanded.setAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // As with LOAD, currentPlaylist changes before the broadcast is
                                // sent.
                                currentPlaylist = expanded_playlist;
                                intentPlaylistExpanded.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());
                                this.sendBroadcast(intentPlaylistExpanded);
                            }

                            // See if calling intent requests that the expanded playlist should be saved.
                            if ( saveAfterExpanding ) {
                                // Runs after PLAYLIST_EXPANDED is sent, so receivers see that
                                // before PLAYLIST_SAVED or an error.
                                savePlaylist(expanded_playlist, filename);
                            }
                        }
                        else {
                            // Returned Playlist instance is null => failure to expand
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                }
                else {
                    // No local playlist available for expansion
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }

            } // end if EXPAND
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.SAVE".equals(action) ) {
                // get filename
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The SAVING status set above stops onDestroy from cancelling the store during the
                // write.
                savePlaylist( Audio145906_PlaylistManager.currentPlaylist, filename);
            } // end if SAVE

            else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.CANCEL".equals(action) ) {
                // handled in onStartCommand
            } // end if CANCEL
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Cancellation requests are handled immediately instead of being queued.
        if ( intent != null && "com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
            // Cancel any loading and/or expansion of Playlist
            cancelled = true;
            // Runs on the main thread while the worker thread may be loading or expanding. These
            // fields are volatile for that reason.
            if ( store != null ) store.state = TaskState.CANCELLED;
            if ( expander != null ) expander.cancel();
            // stopSelf() leads to onDestroy, which again cancels any expander still running or
            // pending.
            stopSelf();
        }

        // The CANCEL intent is still queued by super and later reaches onHandleIntent, where it is
        // ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
