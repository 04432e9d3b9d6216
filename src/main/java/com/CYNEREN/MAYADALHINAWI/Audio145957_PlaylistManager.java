/*
 * Runs as an IntentService that loads a playlist from a file, expands the shared playlist with
 * tracks from string-array resources, and saves it, in response to LOAD, EXPAND and SAVE intents.
 * Each step records a PlaylistStatus in the status field and in a private SharedPreferences file,
 * so the static helpers can report progress to any component. Results go back as broadcasts, with
 * ERROR carrying the failing status. The playlist lives in a static field that EXPAND and SAVE
 * read, so a successful LOAD or a setCurrentPlaylist call must come first. CANCEL is acted on in
 * onStartCommand, which flags the store and expander that the worker thread checks.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * onHandleIntent handles queued intents one at a time on a worker thread, while onStartCommand and
 * onDestroy run on the main thread; the volatile fields carry state between them.
 */
public class Audio145957_PlaylistManager extends IntentService {
// UNKNOWN status means that the last status has not yet been read from storage

    // Members
    private static Playlist currentPlaylist;
    /**
     * Replaced by each load or save, so onDestroy and CANCEL only reach the most recent store.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Written only by a CANCEL in onStartCommand and read by LOAD and EXPAND handling on the
     * worker thread.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; broadcastError, PLAYLIST_NOT_LOADED and onDestroy use it,
     * while the static helpers read the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    // Constructor
    public Audio145957_PlaylistManager() {
        super("Audio145957_PlaylistManager");
    }

    // ------------------------------------------
    // METHODS
    // ------------------------------------------

    static Playlist getCurrentPlaylist () {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the store loaded without being cancelled or failing and the
     * file is fresh; the STALE, NOT_FOUND and ERROR_LOADING paths return null and leave their
     * status in the status field for the caller to report.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {

        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if(playlistStore != null) {
            try {
                // The clock is read before load(), so time spent loading is not counted in the
                // file's age.
                long myCurrTime = System.currentTimeMillis();

                playlistStore.load(this, fileName);

                if(!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    // Check age of file; maxAgeMillisecs indicates when it is considered stale
                    long myFileAge = myCurrTime - playlistStore.timestamp;
                    // With the default limit of 86400000 ms, a file stamped 90000000 ms ago is
                    // STALE and not read, while one stamped 3600000 ms ago is read. A timestamp in
                    // the future gives a negative age and is also STALE; a limit of 0 or less
                    // turns the check off.
                    if ((maxAgeMillisecs > 0L) && ((myFileAge < 0) || (myFileAge > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnf) {
                // Java requires this catch before the IOException one because
                // FileNotFoundException extends IOException; that order is what lets a missing
                // file be reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;
    }

    /**
     * Works from any component because the value lives in SharedPreferences, not in the service
     * instance; returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preference file name must match the one in setStatus, or readers only ever see
        // UNKNOWN.
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.example.audioplayer.Audio145957.PlaylistManager", MODE_PRIVATE);
        if(settings != null && settings.contains("STATUS")) {
            // Enum.valueOf throws IllegalArgumentException if the stored text matches no
            // PlaylistStatus name.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }



    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reports only through status and broadcasts: SAVED and PLAYLIST_SAVED on success, or
     * ERROR_SAVING and ERROR for a null playlist, a null or empty file name, or an IOException.
     */
    private void savePlaylist (Playlist playlist, String fileName) {
        if((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if(playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast saving done
                Intent i = new Intent();
                i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(i);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                // Continue to broadcast error saving
            }
        }
        // Reached by failing the checks above or from the catch; success returns early. A null
        // fileName is left out of the error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }


    /**
     * commit() writes synchronously, so a readStatus call elsewhere sees the new value as soon as
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.example.audioplayer.Audio145957.PlaylistManager", MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra comes from the status field, so callers set the failure status before
        // calling this method.
        i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null) {
            i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
        }
        if(playlistId != null) {
            i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
        return;
    }


    // ---------------
    // Static Methods
    // ---------------

    static boolean isExpanding(ContextWrapper contextWrapper){
        // These helpers read the stored status, so they report the last state written, not whether
        // a task is actually alive.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper){
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    // ----------------------------
    // OVERRIDEN METHODS
    // ----------------------------

    @Override
    public void onCreate() {

        super.onCreate();

    }

    /**
     * Cancellation here only sets flags; the worker thread acts on them through the isCancelled
     * checks after load() and after the expander's build.
     */
    @Override
    public void onDestroy() {
        // Cancel running operations, except a save in progress
        if(status != PlaylistStatus.SAVING) {
            // Try to cancel loading operation
            if(playlistStore != null) {
                if(playlistStore.isLoading() || playlistStore.isSaving()){
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }

        // Try to cancel expanding operation
        if(expander != null) {
            if(expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();

    }

    /**
     * Each action sets its starting status first so the static helpers report progress while the
     * work runs; a null intent or unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        String action;
        boolean saveAfterExpanding = false;


        if (intent != null) {
            action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.LOAD".equals(action)) {

                // LOAD ACTION
                playlist = null;

                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 × 60 × 60 × 1000, one day.
                long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);


                if((fileName != null) && !"".equals(fileName)) {

                    playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Checked after the load because a CANCEL can arrive on the main thread while
                    // load() runs; a cancelled expander also turns this load into
                    // CANCELLED_LOADING.
                    if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if(playlist != null) {
                            // Broadcast loading completed (playlist_loaded)
                            if(playlist != null) {
                                Intent i = new Intent();
                                i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh playlist replaces the shared one; a stale, missing
                                // or failed load leaves the previous one in place.
                                currentPlaylist = playlist;
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(i);
                            }
                        }
                        else {
                            Intent i = new Intent();
                            i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as NOT_FOUND or STALE, so
                            // receivers can tell why nothing was loaded.
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(i);
                        }
                    }
                    else {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;

                    }
                }
                else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.EXPAND".equals(action)) {

                // EXPAND ACTION

                setStatus(PlaylistStatus.EXPANDING);

                playlist = null;
                // Taken once, so a setCurrentPlaylist call during expansion does not change which
                // playlist is expanded.
                Playlist shallowPlaylist = currentPlaylist;
                String shallowPlaylistId = null;

                if(shallowPlaylist != null) {
                    shallowPlaylistId = shallowPlaylist.getId();

                    // A missing id extra stays 0, and Resources.getStringArray then throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test; with the flag set, savePlaylist is still
                    // called and ends in ERROR_SAVING.
                    if(!"".equals(fileName) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {

                        saveAfterExpanding = true;

                    }


                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shallowPlaylist.getId());
                        return;
                    }
                    else if(shallowPlaylist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            expander = new PlaylistExpander(shallowPlaylist.getId(), shallowPlaylist.getName());

                            if(expander != null) {
                                String[] tracks = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The tracks already held come from the shallow playlist. The new
                                // tracks come from four resource arrays.
                                playlist = expander.withId(shallowPlaylist.getFiles())
                                        .withTitle(shallowPlaylist.getTitles())
                                        .withDescription(shallowPlaylist.getDescriptions())
                                        .withSource(shallowPlaylist.getTrackTypes())
                                        .withTrackData(tracks, titles, descriptions, trackTypes).build();
                            }

                        }


                    }

                    // Checked after build() because cancel() may be called from onStartCommand or
                    // onDestroy while building; a cancelled result is dropped even if a playlist
                    // was built.
                    if((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shallowPlaylistId);
                        return;
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast expanding completed (playlist_expanded)
                        if(playlist != null) {
                            Intent i = new Intent();
                            i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the expanded one.
                            currentPlaylist = playlist;
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(i);
                        }

                        // Runs after the EXPANDED broadcast, moving the status on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
                        }
                    }

                    else {

                        // Expanding error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, shallowPlaylistId);
                        return;
                    }
                }
                else {

                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE ACTION

                setStatus(PlaylistStatus.SAVING);

                // A null currentPlaylist makes savePlaylist report ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is handled in onStartCommand
            }

        }

    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued; a CANCEL handled only
     * in onHandleIntent would wait behind the work it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if((intent != null) && "com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // ONSTARTCOMMAND version of the CANCEL command
            cancelled = true;

            if(playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The intent still goes to super, which queues it like any other.
        return super.onStartCommand(intent, flags, startId);
    }

}
