/*
 * Runs playlist loading, expansion and saving as queued background jobs, each chosen by the action
 * of an incoming intent, and reports every outcome as a broadcast. LOAD reads a stored playlist
 * through PlaylistStore, drops it when it is older than a maximum age, and makes it the shared
 * current playlist. EXPAND rebuilds that current playlist through PlaylistExpander from
 * string-array resources and can save it afterwards. SAVE writes the current playlist to a file,
 * so EXPAND and SAVE work on whatever LOAD or setCurrentPlaylist stored last. Each step records a
 * PlaylistStatus in a field and in private shared preferences, where the static getters can poll
 * it, while a CANCEL intent is acted on as soon as it arrives rather than in queue order.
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

public class Audio146011_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; each load or save replaces store, each expansion replaces expander.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * broadcastError and the PLAYLIST_NOT_LOADED broadcast send this field as the cause, so it
     * must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand on a CANCEL intent and not cleared on this instance; LOAD checks
     * it after loading, EXPAND before building.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any one service instance; LOAD and a successful EXPAND replace it,
     * while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives UNKNOWN until setStatus has stored a value; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so a getStatus poll made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Gives a playlist only when the store loaded without being cancelled or failing and its age
     * is within the threshold; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or
     * left unchanged when the store reports itself cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long stalenessThresholdMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before load, so time spent loading does not count toward the
                // file's age.
                long currentTimeMillis = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long storeAge = currentTimeMillis - store.timestamp;
                    // A threshold of zero or less accepts any age; otherwise the age must lie
                    // within 0 and the threshold inclusive. With the 86400000 ms default, a file
                    // saved 90000000 ms ago is STALE, and a timestamp in the future gives a
                    // negative age and is STALE too.
                    if ((stalenessThresholdMillisecs <= 0L) || ((storeAge >= 0L) && (storeAge <= stalenessThresholdMillisecs))) {
                        playlist = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // No playlist, or a null or empty filename, fails at once; the error broadcast carries the
        // filename only when it is non-null.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // While this store writes, status is SAVING, so onDestroy leaves it uncancelled.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The cause comes from the status field, so every caller sets the specific error or cancel
     * status first; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    public Audio146011_PlaylistManager() {
        super("Audio146011_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save under way is left to finish; a load in progress is marked CANCELLED directly on
        // the store's state.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isLoading() || store.isSaving())) {
            store.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the flag, the store
     * and the expander while an earlier job is still running. The CANCEL intent is still passed on
     * and later reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && "com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = workIntent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is 86400000 ms, that is 24 hours.
                long maxStorageAge = workIntent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxStorageAge);
                    // A cancel seen through the flag, the store or the expander turns the result
                    // into CANCELLED_LOADING, even when a playlist was read.
                    if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intent = new Intent();
                                intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so receivers of PLAYLIST_LOADED can
                                // fetch it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                            // FRESH if read gave null, or still LOADING when the store failed
                            // without throwing.
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Captured once, so the whole expansion uses one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist playlistnode = currentPlaylist;
                String playlistId = null;
                Playlist playlist = null;
                if (playlistnode != null) {
                    playlistId = playlistnode.getId();
                    int filesResId = workIntent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = workIntent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = workIntent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = workIntent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // Needs the flag and a filename that is not empty; a null filename still
                    // passes here, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before expansion began ends the job here, before any
                    // expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistnode.getId());
                        return;
                    } else if (playlistnode != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlistnode.getId(), playlistnode.getName());
                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);
                                // The builder joins the current playlist's per-track lists with
                                // the four resource arrays; a null result falls through to
                                // ERROR_EXPANDING below.
                                playlist = expander.withId(playlistnode.getFiles()).
                                        withTitle(playlistnode.getTitles()).
                                        withDescription(playlistnode.getDescriptions()).
                                        withSource(playlistnode.getTrackTypes()).
                                        withTrackData(filenames, titles, descriptions, types).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built while a
                    // cancel came in is discarded.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so PLAYLIST_EXPANDED receivers read
                            // the new playlist through getCurrentPlaylist; the extra carries only
                            // its id.
                            currentPlaylist = playlist;
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static current playlist, so a LOAD, EXPAND or setCurrentPlaylist must
                // come first; with none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

}
