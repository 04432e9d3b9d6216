/*
 * Runs playlist work for the app on a background queue. It loads a playlist from a named file,
 * expands the shared current playlist with track data from string-array resources, and saves a
 * playlist to a file. Each request arrives as an Intent carrying one of four actions.
 * IntentService passes them to onHandleIntent one at a time on a single worker thread, while
 * onStartCommand runs on the main thread and reacts to cancel requests before they are queued.
 * Progress is kept as a PlaylistStatus in a private SharedPreferences file so the static readers
 * can query it from other components, and each outcome is announced by a broadcast.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145952_PlaylistManager extends IntentService {

    /**
     * Name of the private preferences file that holds the single "STATUS" entry written by
     * setStatus and read by readStatus.
     */
    private static final String PREFERENCES_NAME = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager";

    /**
     * Request actions: LOAD, EXPAND and SAVE do their work on the worker thread, while CANCEL acts
     * only in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions. Each is sent with CATEGORY_DEFAULT, so a receiver's intent
     * filter must list that category to match.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio145952.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used in both requests and broadcasts; unlike the action names, they carry no
     * per-class prefix.
     */
    private static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Last status set by setStatus. It is volatile because onDestroy reads it on the main thread
     * while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander expander;
    /**
     * Store for the load or save in progress, kept in a field so onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistStore file;
    /**
     * Set by a CANCEL request and never cleared, so every later LOAD or EXPAND handled by this
     * service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Playlist from the last successful load or expansion, or from setCurrentPlaylist. It is
     * static, so it outlives this service instance and is the input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audio145952_PlaylistManager() {
        super("Audio145952_PlaylistManager");
    }

    /**
     * Lets other components supply the playlist that a later EXPAND or SAVE request works on.
     */
    static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN when none has been stored yet.
     * The stored text goes through PlaylistStatus.valueOf, which throws IllegalArgumentException
     * if it names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if(sharedPreferences != null) {
            if(sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Counts EXPANDING as saving as well as SAVING itself.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Counts EXPANDING as loading as well as LOADING itself.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Dispatches on the action. Each branch first sets a working status, then sets a result status
     * and broadcasts the outcome. A null intent or an unknown action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no max-age extra, the limit is one day, DateUtils.DAY_IN_MILLIS =
                // 86,400,000 ms.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty name fails at once with ERROR_LOADING; broadcastError then
                // leaves out the file name when it is null.
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    Playlist p = loadPlaylist(fileName, maxAge);
                    // Cancellation wins over the result: even a playlist read in full is dropped,
                    // and currentPlaylist is left unchanged.
                    if (cancelled || (file != null && file.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else if (p != null) {
                        if (p != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful, uncancelled load replaces the shared playlist.
                            currentPlaylist = p;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // With no playlist and no cancel, the broadcast carries the status
                        // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, so
                        // receivers can tell why.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes isLoading, isSaving and isExpanding all report true until a
                // result status replaces it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = null;
                // The shared playlist is read once into a local, so a later setCurrentPlaylist
                // call does not change the source mid-expansion.
                Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else {
                    String playlistID = source.getId();
                    // Each of the four extras must name a string-array resource. A missing extra
                    // defaults to 0, and getStringArray throws Resources.NotFoundException for an
                    // id with no resource.
                    int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag extra is true and the name is not empty. A
                    // null name passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before this point stops the request before any
                    // expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander is stored in the field so a CANCEL handled on the
                            // main thread can call expander.cancel() while build runs.
                            expander = new PlaylistExpander(source.getId(), source.getName());
                            if (expander != null) {
                                String[] filesArray = resources.getStringArray(filesResourceID);
                                String[] titlesArray = resources.getStringArray(titlesResourceID);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResourceID);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResourceID);
                                // Seeds the builder with the source playlist's four lists through
                                // withId, withTitle, withDescription and withSource, adds the four
                                // resource arrays, and builds the expanded playlist.
                                p = expander.withId(source.getFiles()).withTitle(source.getTitles()).withDescription(source.getDescriptions()).withSource(source.getTrackTypes())
                                        .withTrackData(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // This check comes before the null test, so a cancel during build is reported
                    // as CANCELLED_EXPANDING rather than ERROR_EXPANDING. Both error broadcasts
                    // carry the source playlist's ID.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistID);
                    } else if (p == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistID);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (p != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent.
                            currentPlaylist = p;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, p.getId());
                            sendBroadcast(broadcast);
                        }
                        // Runs the save on the same worker thread, so status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(p, fileName);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none has been loaded, expanded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel takes effect at once instead of
     * waiting behind queued work on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (file != null) {
                // Marks the current store cancelled; the LOAD branch checks file.isCancelled()
                // once loading returns.
                file.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the system to stop the service once the cancel has been flagged.
            this.stopSelf();
        }
        // The CANCEL intent is still passed to super and queued, so it reaches onHandleIntent,
        // where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On shutdown, cancels unfinished work. The store is left alone while status is SAVING, so a
     * save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if ((this.status != PlaylistStatus.SAVING) &&
            (file != null)) {
            if (file.isLoading() || file.isSaving()) {
                file.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) &&
            (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads fileName into a new store and reads a playlist from it only when the store is fresh;
     * otherwise returns null. Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays
     * LOADING when the store reports cancelled or failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist p = null;
        file = new PlaylistStore();
        if (file != null) {
            try {
                // The time is taken before the load, so the age is measured from when this request
                // started loading.
                long currentTime = System.currentTimeMillis();
                file.load(this, fileName);
                if (!file.isCancelled() && !file.hasFailed()) {
                    long age = (currentTime - file.timestamp);
                    // A maxAge of 0 or less turns the check off. With the one-day default, a store
                    // stamped 90,000,000 ms ago has an age above 86,400,000 and is STALE. A
                    // timestamp later than now gives a negative age and is also STALE. A stale
                    // file is never read, so p stays null.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = file.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // The FileNotFoundException catch must precede the IOException one, because it is
                // a subclass and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Writes p to fileName through a new store, then sets SAVED and broadcasts PLAYLIST_SAVED. An
     * IOException gives ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist p, String fileName) {
        // A null playlist, or a null or empty name, fails before any store is created.
        if ((p == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces any previous store in the field, so a cancel or onDestroy now targets this
        // save.
        file = new PlaylistStore(p);
        if (file == null) {
            return;
        }
        try {
            file.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);

            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FILENAME, fileName);
            sendBroadcast(broadcast);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }
    }

    /**
     * Updates the in-memory status and persists its name under "STATUS" for readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously and blocks until done. Every caller of setStatus
                // runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends PLAYLIST_ERROR with the current status name, which tells the receiver which step
     * failed or was cancelled. The file name and playlist ID are added only when they are not
     * null.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) { broadcast.putExtra(EXTRA_FILENAME, fileName); }
        if (playlistID != null) { broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID); }
        sendBroadcast(broadcast);
    }
}
