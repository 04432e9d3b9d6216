/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, choosing the job by intent action and reporting each outcome as a broadcast whose extras
 * carry the filename, playlist id or status. A LOAD reads the file through PlaylistStore and
 * treats it as stale when it is older than the requested maximum age; on success it becomes the
 * static current playlist. EXPAND and SAVE operate on that shared playlist, so a load or a
 * setCurrentPlaylist call has to come first. Each status change goes through setStatus, which also
 * commits it to a private preferences file that other components poll through the static getStatus
 * helpers. A CANCEL intent is handled in onStartCommand, off the worker thread, by flagging the
 * running store and expander, and the worker checks those flags after each step.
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

public class Audio145921_PlaylistManager extends IntentService {

    //region Fields
    private static Playlist currentPlaylist;            // Playlist loaded in memory
    /**
     * Replaced by each load and save. It is volatile because onStartCommand and onDestroy run on
     * the main thread and change its state while the worker thread may still hold it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Created for each EXPAND on the worker thread, and cancelled from the main thread through
     * onStartCommand or onDestroy.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this instance. From then on, a
     * LOAD with a filename, or an EXPAND with a current playlist, that this instance handles ends
     * as cancelled.
     */
    private volatile boolean cancelled;                 // Task has been cancelled

    // Status of the latest operation
    // This information is returned in the PLAYLIST_NOT_LOADED and ERROR broadcasts
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    //endregion

    //region Constructors
    public Audio145921_PlaylistManager() {
        // The name is handed to IntentService, which uses it to name its worker thread.
        super("Audio145921_PlaylistManager");
    }
    //endregion

    //region Accessors
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    //endregion

    //region Loading & Synchronizing Operations
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns the playlist only when the file loads, is neither cancelled nor failed, and is
        // within the age limit. Otherwise it returns null, with the reason left in status (STALE,
        // NOT_FOUND or ERROR_LOADING) or, for a cancelled or failed store, the LOADING status the
        // caller set.
        Playlist playlist = null;
        // A new store is made for each load and kept in the field, so that a CANCEL or onDestroy
        // on the main thread can mark it cancelled.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before load, so the age is measured from when loading
                // began.
                long timestamp = System.currentTimeMillis();
                // FileNotFoundException is caught ahead of IOException below because it is a
                // subclass of it, which gives a missing file its own status.
                playlistStore.load(this, filename);
                // A store that is cancelled or failed returns null without setting a status,
                // so the status stays LOADING. The caller then reports CANCELLED_LOADING when
                // isFinished is true.
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    return null;
                }

                // Calculate elapsed time

                long elapsedTime = timestamp - playlistStore.timestamp;
                // With the default limit of 86400000 ms, a stored timestamp of 1000 and a start
                // time of 86401001 give 86400001 ms elapsed, so the file is stale. A limit of 0 or
                // less skips the check entirely.
                if (maxAgeMillisecs > 0 && (elapsedTime < 0 || elapsedTime > maxAgeMillisecs)) {

                    // A maximum age has been set and the elapsed time is negative or greater than it
                    // The stored playlist is stale

                    setStatus(PlaylistStatus.STALE);
                    return null;                        // playlist is null because it hasn't been loaded yet
                } else {
                    // The file is read in full only after it passes the age check. FRESH is set
                    // after read returns, so an IOException from read leaves ERROR_LOADING.
                    playlist = playlistStore.read(this);
                    setStatus(PlaylistStatus.FRESH);
                }

            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND instead of a load error, and the method
                // returns null.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    //endregion

    //region Status
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the status that setStatus committed to the shared preferences file, so other
        // components see the state of the latest job. UNKNOWN comes back when nothing has been
        // written yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf needs a stored name that matches a PlaylistStatus constant; setStatus only
            // writes status.name().
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    //endregion

    //region Set Current Playlist Operation
    static void setCurrentPlaylist(Playlist playlist) {
        // Writes the static playlist that all instances share; the next EXPAND or SAVE uses
        // whatever was set here.
        Audio145921_PlaylistManager.currentPlaylist = playlist;
    }
    //endregion

    //region Save Playlist
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set again because EXPAND also calls this method, after it has set
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                // On success the method returns right after the PLAYLIST_SAVED broadcast. An
                // IOException leaves the try and goes to the shared error path below.
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast PLAYLIST_SAVED message

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    //endregion

    //region Set Status
    private void setStatus(PlaylistStatus status) {
        // The field is updated before the preferences, so broadcastError, which reads the field,
        // sees the new value. commit writes synchronously, so getStatus elsewhere sees the value
        // once this returns.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    //endregion

    //region Broadcast Errors
    private void broadcastError(String filename, String playlistId) {
        // Callers must call setStatus first, since the STATUS extra comes from the current status
        // field. FILENAME and PLAYLIST_ID are included only when they are not null, so receivers
        // must treat both as optional.
        Intent intent = new Intent();

        // Common information

        intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", Audio145921_PlaylistManager.this.status.name());
        if (filename != null) {
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // Broadcast information

        sendBroadcast(intent);
    }
    //endregion

    //region Validation Operations
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status, so they reflect the latest value written by any
        // instance rather than asking a running thread.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    //endregion

    //region Event Handlers
    //region onCreate
    @Override
    public void onCreate() {
        super.onCreate();
    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {

        // Cancel the playlist store's running task unless the playlist is being saved

        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
            // The store is cancelled by writing its state field directly; the LOAD path checks
            // isCancelled after load returns.
            playlistStore.state = TaskState.CANCELLED;
        }

        // Cancel expanding the playlist if it is still in progress

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            // cancel is called only on an expander that is running or pending. EXPAND checks
            // isCancelled after build and then reports CANCELLED_EXPANDING.
            playlistExpander.cancel();
        }

        // IntentService's onDestroy quits the worker looper, so intents still waiting in the queue
        // are dropped.
        super.onDestroy();
    }
    //endregion

    //region onHandleIntent
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Each action is compared with its full action string and each branch returns, so at
            // most one branch runs per intent; an unrecognised action does nothing.
            if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the inputs are checked, so isLoadingOrExpanding
                // reports true for the whole job.
                setStatus(PlaylistStatus.LOADING);

                // Inputs

                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours. A caller can pass 0
                // or a negative value to accept a file of any age.
                long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Validate filename

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Load playlist from playlist store

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after loading and overrides the result of loadPlaylist,
                // so even a loaded playlist is dropped and not made current. The expander check
                // also covers an expander left from an earlier EXPAND on this instance.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {

                    // Playlist was loaded and unexpired

                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current only on this path, and before the
                        // broadcast, so a PLAYLIST_LOADED receiver can fetch it through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);  // Tell the receiver where the broadcaster found the playlist
                        sendBroadcast(broadcastIntent);
                    }
                } else {

                    // Playlist was either not loaded (because there was a problem) or expired

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The STATUS extra tells receivers why nothing was loaded, for example STALE
                    // for an expired file or NOT_FOUND for a missing one.
                    broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);               // Tell the receiver where the broadcaster found the playlist
                    sendBroadcast(broadcastIntent);
                }
                return;
            }

            if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is persisted first, so isExpanding and the other checks report true
                // while resources are read and the expander builds.
                setStatus(PlaylistStatus.EXPANDING);

                // Inputs

                Playlist playlist = currentPlaylist;
                // With no current playlist, the job ends with ERROR_EXPANDING and an error
                // broadcast that carries neither filename nor id.
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each id must name a string-array resource, because getStringArray is called
                    // with it below; the default 0 names no resource.
                    final int fileResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // The save happens only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not empty. savePlaylist checks the filename again and reports ERROR_SAVING
                    // for a null one.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Expand current playlist

                    if (cancelled) {
                        // A CANCEL that arrived before this point ends the job before any
                        // resources are read.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before it builds, so
                            // onStartCommand can cancel it from the main thread.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(fileResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder takes the current playlist's files, titles,
                                // descriptions and track types, then the four resource arrays.
                                // build returns the resulting playlist, which replaces the local
                                // one.
                                playlist = playlistExpander.withId(playlist.getFiles())
                                                        .withTitle(playlist.getTitles())
                                                        .withDescription(playlist.getDescriptions())
                                                        .withSource(playlist.getTrackTypes())
                                                        .withTrackData(files, titles, descriptions, trackTypes)
                                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancel during build wins over its result: the built playlist is dropped
                    // and never becomes current.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared current playlist before
                            // PLAYLIST_EXPANDED is sent, so receivers and a later SAVE see the
                            // expanded version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());  // Tell the receiver what the broadcaster loaded
                            sendBroadcast(broadcastIntent);
                        }

                        // Save expanded playlist

                        if (saveAfterExpanding) {
                            // Saving comes after the expanded broadcast, so receivers get
                            // PLAYLIST_EXPANDED first, then either PLAYLIST_SAVED or an ERROR with
                            // ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when resources or the expander were null or build returned null.
                        // The broadcast carries the id taken before expansion.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                return;
            }

            if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the shared current playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Inputs

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");

                // Save playlist

                savePlaylist(playlist, filename);
                return;
            }

            // CANCEL was already acted on in onStartCommand; the queued copy arrives here and does
            // nothing.
            if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            }
        }
    }
    //endregion

    //region onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a CANCEL takes effect here at once, even
        // while a job is still running on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf asks the system to stop the service, which later runs onDestroy. The
                // intent is still passed to super.onStartCommand below, which queues it for
                // onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    //endregion
    //endregion
}
