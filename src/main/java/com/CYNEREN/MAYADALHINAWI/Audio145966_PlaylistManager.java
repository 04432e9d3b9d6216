/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. onHandleIntent dispatches on the action: LOAD
 * reads a file through loadPlaylist, EXPAND merges string-array resources into the current
 * playlist, and SAVE writes it through savePlaylist. The result is held in a static field, so
 * later EXPAND or SAVE intents, even on a new instance, act on it. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, which the static helpers read back.
 * CANCEL is handled in onStartCommand on the main thread, setting flags that the worker checks.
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

public class Audio145966_PlaylistManager extends IntentService {

    /**
     * Name of the private SharedPreferences file where setStatus persists the status, so that
     * readStatus can report it to other components without a reference to this service.
     */
    static final String PREFS = "com.example.player.Audio145966.PlaylistManager";
    /**
     * Key inside PREFS whose value is the name() of a PlaylistStatus constant.
     */
    static final String STATUS_PREF = "STATUS";

    /**
     * Actions routed by onHandleIntent; these and the broadcast names carry this class's tag,
     * while the EXTRA_ keys below do not.
     */
    public static final String ACTION_LOAD =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.EXPAND";
    /**
     * CANCEL takes effect in onStartCommand; when it later reaches onHandleIntent through the
     * queue, nothing more is done with it.
     */
    public static final String ACTION_CANCEL =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.CANCEL";

    /**
     * FILENAME is read from LOAD, SAVE and EXPAND intents and is also copied into the loaded,
     * not-loaded, saved and error broadcasts.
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
     * Every outgoing broadcast gets one of these actions plus CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            "com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.ERROR";

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, and the 1000L makes the last multiplication
     * long. Used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    /**
     * volatile because onStartCommand and onDestroy run on the main thread and touch these while
     * onHandleIntent runs on the worker. Each load, save or expand replaces the object, so the
     * field refers to the most recent task.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared by every instance of this
     * class in the process; replaced by a successful LOAD or EXPAND and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
     * so setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL in onStartCommand sets this; nothing in the class clears it, so it stays true
     * for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio145966_PlaylistManager() {
        super("Audio145966_PlaylistManager");
    }

    /**
     * Lets other classes in the package read or replace the playlist that EXPAND and SAVE work on.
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
                // Taken before load so the time spent loading does not add to the computed age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // If the store reports cancelled or failed without throwing, no status is set
                // here, so the caller's LOADING remains and null is returned.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;
                    // A timestamp in the future gives a negative age and also counts as stale; a
                    // limit of zero or less skips the check. Example: a limit of 86,400,000 and a
                    // file stamped 90,000,000 ms ago give age 90,000,000 > limit, so STALE is set
                    // and the file is never read.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // If read throws an IOException, FRESH is not recorded and the matching
                        // catch sets its status instead.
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
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored text is not a constant name, though setStatus only ever writes name().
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
     * commit() writes synchronously, so a readStatus made right after this returns sees the new
     * value.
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
     * These helpers reflect only the last persisted status, not whether a task is actually running
     * on this instance.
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
        // Saving needs both a playlist and a non-empty filename; any other input drops to
        // ERROR_SAVING and the error broadcast below, for example a SAVE while no playlist is
        // current.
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
                // the error lines.
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(Audio145966_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(Audio145966_PlaylistManager.EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
                return;
            } catch (IOException ioException) {
                // After a logged IOException control leaves the if block and reaches ERROR_SAVING.
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The broadcast takes its status from the field, so callers set the failure status first;
     * filename and id are added only when non-null, so receivers have to treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Audio145966_PlaylistManager.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(Audio145966_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(Audio145966_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(Audio145966_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is left alone so a save in progress can finish;
        // otherwise a loading or saving store is marked cancelled by setting its state field
        // directly.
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
                // LOADING is persisted first so isLoadingOrExpanding reports it while the file is
                // being read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename ends with ERROR_LOADING, and the error broadcast then
                // has no filename when it was null.
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // The load counts as cancelled if the CANCEL flag is set, the store was
                    // cancelled, or the expander, which may remain from an earlier EXPAND on this
                    // instance, was cancelled.
                    if (! cancelled &&
                            (playlistStore == null || ! playlistStore.isCancelled()) &&
                            (expander == null || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced only on success, so a failed
                                // load leaves the previous one current.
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
                        // A cancelled load reports CANCELLED_LOADING even if a playlist was read;
                        // it is dropped and the static one is unchanged.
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
                // Without a current playlist, ERROR_EXPANDING is set and the error broadcast
                // carries neither filename nor id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Captured before expansion so the failure broadcasts below name the playlist
                    // that was being expanded.
                    String playlistId = playlist.getId();
                    // An absent resource id extra reads as 0, which names no resource, so
                    // getStringArray then throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save; a null filename still reads the flag, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL that came in before this intent ran stops it here, before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander replaces the previous one in the field, so
                            // onStartCommand and onDestroy can reach it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Seeds the expander with the current playlist's four lists, then
                                // adds the four resource arrays; build() returns the playlist that
                                // replaces the current one.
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
                    // Checked after build, so a CANCEL during expansion is reported as
                    // CANCELLED_EXPANDING and the built playlist is not kept.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (playlist != null) {
                            // EXPANDED is set and broadcast before the optional save, which then
                            // moves the status to SAVING and on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(Audio145966_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                playlistExpandedIntent.putExtra(Audio145966_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(playlistExpandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            // Reached when resources were unavailable or build returned null; the
                            // error names the original playlist id.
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
                // Saves the static playlist; if none is current or the filename is missing,
                // savePlaylist records ERROR_SAVING.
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
        // Runs on the main thread before the intent is queued, so a CANCEL reaches a load or
        // expansion still running on the worker; super then queues the intent as usual.
        if (intent != null) {
         if (ACTION_CANCEL.equals(intent.getAction())) {
             // The flag is set first so the worker sees it even when no store or expander exists
             // yet.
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
