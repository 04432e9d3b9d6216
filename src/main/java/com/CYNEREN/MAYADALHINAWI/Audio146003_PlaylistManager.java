/*
 * Runs playlist load, expand and save jobs as an IntentService. Callers send LOAD, EXPAND, SAVE or
 * CANCEL intents: onStartCommand acts on CANCEL at once on the main thread, while onHandleIntent
 * runs the other three one at a time on a worker thread. The working playlist lives in a static
 * field that a successful load or expand replaces and that SAVE and EXPAND read, so receivers
 * fetch it with getCurrentPlaylist after the matching broadcast. Progress and outcome are recorded
 * in a status field and in private SharedPreferences, which the static helpers read from any
 * ContextWrapper. Outcomes are announced by broadcast intents.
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

public class Audio146003_PlaylistManager extends IntentService
    {
    /**
     * Shared by all instances in the process and outlives the service. It is set by a successful
     * load, by a successful expand or by setCurrentPlaylist, and it is read by the SAVE and EXPAND
     * jobs.
     */
    private static Playlist currentPlaylist;

    /**
     * Task object for the current load or save, replaced on each loadPlaylist and savePlaylist
     * call. It is volatile because onStartCommand and onDestroy on the main thread set its state
     * to CANCELLED while the worker thread is using it.
     */
    private volatile PlaylistStore store;

    /**
     * Builder created for each EXPAND job and kept in a field so that a CANCEL or onDestroy can
     * call cancel() on it while build() is still running on the worker thread.
     */
    private volatile PlaylistExpander expander;

    /**
     * Only onStartCommand writes it, and only to true; the worker checks it after a load and
     * before an expand starts.
     */
    private volatile boolean cancelled; // set when a cancel action is received

    /**
     * In-memory copy of the last value given to setStatus. broadcastError and the NOT_LOADED
     * broadcast put its name into the STATUS extra, and onDestroy reads it to spare a running
     * save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio146003_PlaylistManager()
        {
        super("Audio146003_PlaylistManager"); // set the name used to label the worker thread
        }

    /**
     * Lets receivers pick up the playlist after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast,
     * since those intents carry only a file name or an id. It is null until something sets it.
     */
    static Playlist getCurrentPlaylist()
        {
        return currentPlaylist;
        }

    /**
     * Reads the named file through a new PlaylistStore and returns its playlist only if loading
     * was neither cancelled nor failed and the file is young enough; otherwise it returns null and
     * the reason is left in status. Example with the 24-hour default: a file saved 30 hours ago
     * has an age of 108000000 ms, which is over 86400000, so status becomes STALE and read is
     * never called. A maxAgeMillisecs of 0 or less turns the age check off.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
        {
        Playlist playlistLoaded = null;
        // Assigned to the field rather than to a local so that a CANCEL arriving on the main
        // thread can mark this load as cancelled.
        store = new PlaylistStore(); // create the object to handle the playlist files
        if (store != null)
            {
            try // read playlist file from internal storage
                {
                // Sampled before load, so the age is measured from when loading began.
                long nowTimestamp = System.currentTimeMillis(); // when starting to load the playlist
                store.load(this, fileName); // read in the disk file
                // In either case status is not changed here and stays LOADING, as set by
                // onHandleIntent before the call.
                if (store.isCancelled() || store.hasFailed()) // if loading was cancelled or has stopped...
                    {
                    // nothing is loaded
                    }
                else
                    {
                    long fileTimestamp = store.timestamp;
                    long lifeTimeMillisecs = nowTimestamp - fileTimestamp; // age of the saved file
                    // Example: a saved time later than now, such as after the device clock was set
                    // back, gives a negative age, and that file is refused like an old one.
                    if (maxAgeMillisecs > 0 && (lifeTimeMillisecs < 0 || lifeTimeMillisecs > maxAgeMillisecs)) // a max age is set (0 = unlimited) and the file's age is negative or over it
                        {
                        setStatus(PlaylistStatus.STALE);
                        }
                    else // file is of an acceptable age
                        {
                        // read runs only after load succeeded and the age check passed. FRESH is
                        // committed after read returns, so an IOException from read ends in
                        // ERROR_LOADING instead.
                        playlistLoaded = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        }
                    }
                }
            catch (FileNotFoundException fnfe)
                {
                // This catch must stay above the IOException one because FileNotFoundException is
                // its subclass; in the other order this branch would be unreachable and would not
                // compile.
                setStatus(PlaylistStatus.NOT_FOUND); // couldn't find the file on disk
                }
            catch (IOException ioe)
                {
                ioe.printStackTrace();
                // Any other I/O failure during load or read is logged and recorded as
                // ERROR_LOADING, and the method then returns null.
                setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        return playlistLoaded; // null if nothing was loaded
        }

    /**
     * Reads the status that setStatus last committed to the same preferences file and key, so any
     * component can query it without binding to the service. It returns UNKNOWN when no status was
     * ever stored. A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(ContextWrapper receiverContext) // static so can be called from outside of the service
        {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        // This name and the STATUS key must match those in setStatus, or every query sees UNKNOWN.
        SharedPreferences prefs = receiverContext.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            s = PlaylistStatus.valueOf(statusStr); // convert from the stored name to the enum value
            }
        return s;
        }

    /**
     * Replaces the shared playlist that SAVE and EXPAND both work on.
     */
    static void setCurrentPlaylist(Playlist p)
        {
        Audio146003_PlaylistManager.currentPlaylist = p;
        }

    /**
     * Writes plist to fileName and announces PLAYLIST_SAVED with the file name. A null playlist, a
     * null or empty name, or an IOException from save all end in ERROR_SAVING and an error
     * broadcast. The success path returns early, so it never reaches those two lines.
     */
    private void savePlaylist(Playlist plist, String fileName)
        {
        if (plist != null && fileName != null && !"".equals(fileName))
            {
            // Set here as well because EXPAND calls this directly after EXPANDED without passing
            // through the SAVE branch. onDestroy reads SAVING to let the write finish.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(plist); // create the file save object
            if (store == null)
                return;
            try
                {
                store.save(this, fileName);
                // SAVED is committed before the broadcast, so a receiver that calls loadStatus
                // already sees it.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
                }
            catch (IOException ioe)
                {
                // Falls out of the if to the shared error path below.
                ioe.printStackTrace();
                }
            }
        // With a null file name, the error broadcast carries no FILENAME extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
        }

    /**
     * Updates the field and commits the name to SharedPreferences. commit writes synchronously on
     * the calling thread, so the stored status is in place before any broadcast sent afterwards.
     * Call it before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus s)
        {
        status = s;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
            {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
                {
                editor.putString("STATUS", s.name()); // persistent between app sessions
                editor.commit();
                }
            }
        }

    /**
     * Sends the ERROR broadcast with the current status name, which tells receivers which
     * operation failed or was cancelled. The file name and playlist id are added only when
     * non-null, so an EXPAND with no current playlist sends the status alone.
     */
    private void broadcastError(String reqFileName, String expdPlistId)
        {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if (reqFileName != null) // load or save
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", reqFileName);
        if (expdPlistId != null) // expanding
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expdPlistId);
        sendBroadcast(broadcastIntent);
        }

    /**
     * Goes through the persisted status, so the answer reflects the last value committed, even one
     * left by an earlier run of the app.
     */
    static boolean isExpanding(ContextWrapper receiverContext)
        {
        return loadStatus(receiverContext) == PlaylistStatus.EXPANDING;
        }

    /**
     * True only for LOADING or EXPANDING; finished states such as FRESH or EXPANDED give false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper receiverContext)
        {
        PlaylistStatus status = loadStatus(receiverContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
        }

    /**
     * True while a save or an expand is under way. An expand may be followed by a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper receiverContext)
        {
        PlaylistStatus status = loadStatus(receiverContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
        }

    @Override
    public void onCreate()
        {
        super.onCreate();
        }

    @Override
    public void onDestroy() // shut down any in-process tasks
        {
        if (status != PlaylistStatus.SAVING) // a save is left to finish
            {
            // Flags the store only while it is still loading or saving, using the same CANCELLED
            // state that a CANCEL action sets.
            if ((store != null) && (store.isLoading() || store.isSaving()))
                store.state = TaskState.CANCELLED; // set the cancelled flag so the task will stop
            }
        // An expander that has finished is left alone; one that is pending or running is cancelled
        // before super.onDestroy shuts down the worker thread.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
        }

    /* Runs on the worker thread, one intent at a time. */
    @Override
    protected void onHandleIntent(Intent intent)
        {
        if (intent != null)
            {
            final String action = intent.getAction();
            // LOAD reads the named file, replaces the shared playlist on success, and broadcasts
            // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
            if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.LOAD".equals(action))
                {
                setStatus(PlaylistStatus.LOADING); // says LOADING until the load method has finished
                String planFileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // Without the extra, the file may be at most 86400000 ms (24 hours) old; pass 0 to
                // accept any age.
                long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name skips loading and goes straight to ERROR_LOADING.
                if (planFileName != null && !"".equals(planFileName))
                    {
                    Playlist plist = loadPlaylist(planFileName, maxAgeMillisecs);
                    // A cancel can land while the store is loading, so the worker checks the
                    // service flag, the store's own state and the expander's state. Any one of
                    // them being cancelled gives CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
                        {
                        if (plist != null)
                            {
                            if (plist != null)
                                {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audio146003_PlaylistManager.currentPlaylist = plist; // receivers get it statically after the broadcast
                                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", planFileName);
                                sendBroadcast(broadcastIntent);
                                }
                            }
                        else // didn't load and wasn't cancelled
                            {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Example values: STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
                            // or LOADING if the store stopped without throwing.
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", planFileName);
                            sendBroadcast(broadcastIntent);
                            }
                        }
                    else // cancelled while loading
                        {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(planFileName, null);
                        }
                    }
                else // no file name to load
                    {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(planFileName, null);
                    }
                }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.EXPAND".equals(action))
                {
                // EXPAND builds a new playlist from the shared one plus four string-array
                // resources named by id in the extras, replaces the shared playlist with it, and
                // may then save it.
                setStatus(PlaylistStatus.EXPANDING); // says EXPANDING until the expand has finished
                Playlist plist = Audio146003_PlaylistManager.currentPlaylist;
                if (plist != null)
                    {
                    Playlist expd = null; // the expanded playlist being built
                    String expdPlistId = plist.getId(); // id of the playlist being expanded
                    // Each id must name a string-array resource. getStringArray throws
                    // Resources.NotFoundException for an id that names none, and the 0 default
                    // names none.
                    int filesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    boolean afterSavePlaylist = false;
                    // The save flag is read only when the name is not empty. A missing (null) name
                    // still passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(saveFileName))
                        afterSavePlaylist = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) // flag set by a cancel action in onStartCommand()
                        {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plist.getId());
                        // Nothing is built, and the shared playlist is left unchanged.
                        return;
                        }
                    else if (plist != null)
                        {
                        Resources res = getResources();
                        if (res != null)
                            {
                            // Stored in the field before build runs, so that a CANCEL or onDestroy
                            // on the main thread can reach it.
                            expander = new PlaylistExpander(plist.getId(), plist.getName());

                            if (expander != null)
                                {
                                // All four arrays are read before the builder chain, so a bad
                                // resource id throws before build starts.
                                String[] pathArray = res.getStringArray(filesResId);
                                String[] titlesArray = res.getStringArray(titlesResId);
                                String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                String[] typesArray = res.getStringArray(trackTypesResId);

                                // set the builder's fields, then expand into a new playlist
                                expd = expander.withId(plist.getFiles()).withTitle(plist.getTitles()).withDescription(plist.getDescriptions()).withSource(plist.getTrackTypes()).withTrackData(pathArray, titlesArray, descriptionsArray, typesArray).build();
                                }
                            }
                        }
                    // build() can return after a cancel from onStartCommand(), so the cancelled
                    // state is checked before the result is used.
                    if (expander != null && expander.isCancelled())
                        {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expdPlistId);
                        }
                    else if (expd != null)
                        {
                        // EXPANDED is committed before the broadcast, and the shared playlist
                        // becomes the expanded one, so a later SAVE writes the expanded version.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expd != null)
                            {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio146003_PlaylistManager.currentPlaylist = expd; // receivers get it statically after the broadcast
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expd.getId());
                            sendBroadcast(broadcastIntent);
                            }
                        // The optional save runs on this same worker thread before the next queued
                        // intent, moving status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (afterSavePlaylist)
                            savePlaylist(expd, saveFileName);
                        }
                    else
                        {
                        // Reached when no expanded playlist came back and the expander was not
                        // cancelled.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expdPlistId);
                        }
                    }
                else // no current playlist to expand
                    {
                    // With no playlist loaded or set, there is nothing to expand, and the error
                    // carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    }
                }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.SAVE".equals(action))
                {
                // savePlaylist sets SAVING again only for valid arguments; with a null playlist or
                // file name, it moves straight on to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared field holds, which may come from a load, an expand or
                // setCurrentPlaylist.
                Playlist plist = Audio146003_PlaylistManager.currentPlaylist;
                String toCacheFilePlistName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                savePlaylist(plist, toCacheFilePlistName);
                }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.CANCEL".equals(action))
                {
                // handled in onStartCommand()
                }
            }
        }

    /**
     * Called on the main thread for each start request; a cancel is acted on here at once, while the worker thread may still be busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
        {
        if (intent != null)
            {
            String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.CANCEL".equals(action))
                {
                // Set first; then the store and expander are flagged directly, because the worker
                // thread may be inside load or build and will not reach this queued intent until
                // they return.
                cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    {
                    expander.cancel();
                    }
                // Asks the system to stop the service, which leads to onDestroy cancelling
                // whatever is still running.
                stopSelf();
                }
            }
        // The superclass queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
        }
    }
