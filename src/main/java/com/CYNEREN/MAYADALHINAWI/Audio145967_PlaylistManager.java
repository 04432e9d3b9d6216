/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, in arrival
 * order, and reports each outcome as a broadcast. onHandleIntent dispatches on the action: LOAD
 * goes through loadPlaylist, EXPAND merges string-array resources into the current playlist, and
 * SAVE goes through savePlaylist. The resulting playlist sits in a static field shared by all
 * instances of this class. Every step records a PlaylistStatus in a field and in a
 * SharedPreferences file of its own, apart from Audio145966_PlaylistManager's, and the static
 * helpers read it back. CANCEL is handled on the main thread in onStartCommand through volatile
 * flags.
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

public class Audio145967_PlaylistManager extends IntentService {

    /**
     * Private SharedPreferences file where setStatus persists the status, so that readStatus can
     * report it to code that holds no reference to this service.
     */
    static final String PREFS = "com.example.player.Audio145967.PlaylistManager";
    /**
     * Key inside PREFS whose value is the name() of a PlaylistStatus constant.
     */
    static final String STATUS_PREF = "STATUS";

    /**
     * Actions routed by onHandleIntent; these and the broadcast names carry this class's tag,
     * while the EXTRA_ keys below are the same strings Audio145966_PlaylistManager uses.
     */
    public static final String ACTION_LOAD =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.EXPAND";
    /**
     * CANCEL takes effect in onStartCommand; when it later comes out of the queue, onHandleIntent
     * does nothing with it.
     */
    public static final String ACTION_CANCEL =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.CANCEL";

    /**
     * FILENAME is read from LOAD, SAVE and EXPAND intents and copied into loaded, not-loaded,
     * saved and error broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * STATUS carries status.name() in error and not-loaded broadcasts; PLAYLIST_ID appears in
     * expanded and some error broadcasts.
     */
    public static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";

    /**
     * Each outgoing broadcast uses one of these actions and adds CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.ERROR";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the 1000L makes the final product long.
     * Applied when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    /**
     * volatile since onStartCommand and onDestroy read these on the main thread while the worker
     * replaces them on each load, save or expand.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Static: kept across service instances and shared by every instance of this class in the
     * process; replaced by a successful LOAD or EXPAND and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status set; broadcastError and the NOT_LOADED broadcast copy it, so setStatus has to
     * come first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class, so once true it
     * stays true for this instance.
     */
    private volatile boolean cancelled;

    public Audio145967_PlaylistManager() {
        super("Audio145967_PlaylistManager");
    }

    /**
     * Let other package classes read or replace the playlist that EXPAND and SAVE use.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /*
       Loads the playlist stored in the file filename.
       Returns null if it could not be loaded or is older than maxAgeMillisecs (when positive).
     */

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Read before load so loading time does not count toward the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A store that reports cancelled or failed without throwing leaves the caller's
                // LOADING status and a null result.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;
                    // Negative age, from a timestamp in the future, also counts as stale; a limit
                    // of zero or less disables the check. Example: limit 86,400,000, file stamped
                    // 100,000,000 ms ago, age 100,000,000 > limit, so STALE and null without
                    // reading.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // If read throws an IOException, FRESH is skipped and the matching catch
                        // records its status instead.
                        playlist = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * UNKNOWN is returned when no status has been stored. valueOf throws IllegalArgumentException
     * for text that is not a constant name; setStatus only writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREF)) {
            status = PlaylistStatus.valueOf(sharedPreferences
                    .getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * commit() is synchronous, so a readStatus straight after sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * These report only the last persisted status, not whether this instance is actually busy.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /*
        Playlist with name filename may not get saved, but error broadcast will still follow
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Needs a playlist and a non-empty filename; otherwise control goes to ERROR_SAVING and
        // the error broadcast, as for a SAVE with no current playlist.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                // keeps the IOException handler valid when save does not declare it
                if (false) {
                    throw (IOException) null;
                }
                playlistStore.save(this, filename);
                // On success SAVED is recorded, the filename is broadcast, and the return skips
                // the error path.
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(Audio145967_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(Audio145967_PlaylistManager.EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
                return;
            } catch (IOException ioException) {
                // After a logged IOException execution continues to ERROR_SAVING below.
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Uses the status field, so the failure status has to be set beforehand; filename and id are
     * added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Audio145967_PlaylistManager.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(Audio145967_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(Audio145967_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(Audio145967_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // No cancel while status is SAVING, so a running save can finish; otherwise a loading or
        // saving store is marked cancelled through its state field.
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        // Only pending or running expansions are cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoadingOrExpanding reports LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename gives ERROR_LOADING, and the error broadcast omits the
                // filename when it was null.
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // The load counts as cancelled if the flag is set, the store was cancelled, or
                    // an expander left from an earlier EXPAND on this instance was cancelled.
                    if (! cancelled &&
                            (playlistStore == null || ! playlistStore.isCancelled()) &&
                            (expander == null || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced only on success, so a failed load keeps the previous
                                // playlist current.
                                currentPlaylist = playlist;
                                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(playlistLoadedIntent);
                            }
                        }
                        else {
                            // Carries the status left by loadPlaylist: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the store failed without throwing.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistNotLoadedIntent);

                        }
                    }
                    else {
                        // Any playlist read during a cancelled load is discarded and the static
                        // one stays as it was.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, ERROR_EXPANDING is set and the error broadcast has
                // neither filename nor id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Kept before expansion so failure broadcasts name the playlist that was being
                    // expanded.
                    String playlistId = playlist.getId();
                    // A missing resource id extra reads as 0, which names no resource, and
                    // getStringArray then throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a null one still reads the flag, and
                    // savePlaylist then fails with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL received before this intent ran ends it here, before an expander
                    // exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel this
                            // expansion.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The current playlist's four lists seed the expander, the four
                                // resource arrays are added, and build() yields the replacement
                                // playlist.
                                playlist = expander
                                        .withId(playlist.getFiles())
                                        .withTitle(playlist.getTitles())
                                        .withDescription(playlist.getDescriptions())
                                        .withSource(playlist.getTrackTypes())
                                        .withTrackData(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    // Checked after build, so a CANCEL during expansion yields CANCELLED_EXPANDING
                    // and the built playlist is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (playlist != null) {
                            // EXPANDED is recorded and broadcast before the optional save, which
                            // then sets SAVING followed by SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(Audio145967_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                playlistExpandedIntent.putExtra(Audio145967_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(playlistExpandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            // Reached when resources were unavailable or build returned null; the
                            // broadcast names the original id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist; a missing playlist or filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancel only in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super queues the intent, so a CANCEL reaches work still
        // running on the worker.
        if (intent != null) {
         if (ACTION_CANCEL.equals(intent.getAction())) {
             // Set first so the worker sees it even if no store or expander has been created yet.
             cancelled = true;
             if (playlistStore != null) {
                 playlistStore.state = TaskState.CANCELLED;
             }
             if (expander != null) {
                 expander.cancel();
             }
             // stopSelf asks the system to stop this service, which leads to onDestroy.
             stopSelf();
         }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
