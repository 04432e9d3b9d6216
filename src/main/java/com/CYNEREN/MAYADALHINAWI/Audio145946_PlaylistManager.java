/*
 * Queues playlist work as background requests and reports the outcome of each LOAD, EXPAND and
 * SAVE by broadcast. onHandleIntent dispatches on the action. LOAD reads a stored playlist through
 * loadPlaylist and a PlaylistStore. EXPAND combines the current playlist with four string-array
 * resources through a PlaylistExpander and may chain into savePlaylist, and SAVE writes the
 * current playlist. Each step records its stage through setStatus, which keeps the status field
 * and a STATUS preference in step so other components can poll it through readStatus and the is*
 * helpers; the loaded or expanded playlist lives in a static field, so EXPAND and SAVE need an
 * earlier LOAD, EXPAND or setCurrentPlaylist to have set it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. CANCEL
 * also arrives on the main thread through onStartCommand. Actions and the preferences file use
 * this class's own prefix, while extra keys use the shared
 * "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra." prefix.
 */
public class Audio145946_PlaylistManager extends IntentService
{

    /**
     * Static so the playlist outlives each service instance, which IntentService stops once its
     * queue is empty; a successful LOAD or EXPAND and setCurrentPlaylist are the only writers in
     * this class.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the last value passed to setStatus; broadcasts copy its name into the STATUS extra,
     * and onDestroy reads it before deciding whether to cancel the store.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread replaces this while onStartCommand and onDestroy read it
     * on the main thread.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Same threading as playlistStore; it stays set after an EXPAND, so the cancellation check of
     * a later LOAD also looks at it.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set by CANCEL on the main thread and cleared nowhere in this class, so every later LOAD with
     * a filename and every later EXPAND with a current playlist on the same instance ends as
     * cancelled.
     */
    private volatile boolean cancelled;

    public Audio145946_PlaylistManager()
    {
        // The name labels the worker thread that IntentService creates for onHandleIntent.
        super("Audio145946_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent joins the queue, so CANCEL
            // takes effect while the worker is still busy with an earlier request instead of
            // waiting behind it.
            if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistStore != null)
                {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels whatever store or
                // expander is still active.
                stopSelf();
            }
        }
        // The superclass still queues every intent, including CANCEL, which onHandleIntent then
        // ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.LOAD".equals(action))
            {
                // Written before anything else so pollers of readStatus see LOADING for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // The default age limit is 86,400,000 ms, which is 24 hours; a caller passing 0 or
                // a negative value turns the staleness check in loadPlaylist off.
                final long maxAge = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loadedPlaylist = null;
                // A null or empty filename skips the store entirely and ends as ERROR_LOADING.
                if ((filename != null) && !"".equals(filename))
                {
                    loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation can show up in the flag or in either worker object, so all
                    // three are checked after loading; a cancelled load is reported as an error
                    // even when a playlist was read, and the shared playlist keeps its old value.
                    if ((!cancelled) && ((playlistStore == null) || !playlistStore.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled()))
                    {
                        if (loadedPlaylist != null)
                        {
                            if (loadedPlaylist != null)
                            {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast is sent, so
                                // receivers calling getCurrentPlaylist get the newly loaded one.
                                Audio145946_PlaylistManager.currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // A null result without cancellation sends NOT_LOADED with whatever
                            // status loadPlaylist left, for example STALE, NOT_FOUND or
                            // ERROR_LOADING, FRESH if read returned null, or still LOADING if the
                            // store failed without throwing.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Copies the static field into a local so the whole branch works on one playlist
                // even if setCurrentPlaylist runs meanwhile on another thread.
                Playlist currentPlaylist = Audio145946_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null)
                {
                    final String playlistId = currentPlaylist.getId();
                    // Each resource-id extra must name a string-array resource; an absent extra
                    // yields 0, which is not a valid resource id.
                    final int filesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs the SAVE_AFTER_EXPANDING flag; an empty
                    // filename turns it off here, while a null filename passes this test and is
                    // then rejected by savePlaylist with ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that landed before expansion starts ends the request here without
                    // creating an expander.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else
                    {
                        if (currentPlaylist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // A new expander per request replaces the earlier one, so CANCEL
                                // and onDestroy reach the run in progress.
                                playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (playlistExpander != null)
                                {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The builder takes the current playlist's four lists first
                                    // and the four resource arrays last, each group ordered as
                                    // files, titles, descriptions and track types; build returns
                                    // the result tested below.
                                    expandedPlaylist = playlistExpander.withId(currentPlaylist.getFiles()).withTitle(currentPlaylist.getTitles()).withDescription(currentPlaylist.getDescriptions()).withSource(currentPlaylist.getTrackTypes()).withTrackData(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a playlist built while a cancel
                    // landed is dropped and the shared playlist stays unchanged.
                    if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers of PLAYLIST_EXPANDED read
                            // the expanded playlist.
                            Audio145946_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR, while the
                        // status moves from EXPANDED to SAVING and on.
                        if (save)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Without a current playlist nothing can be expanded; the ERROR broadcast
                    // carries neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // Saves the static playlist; a null playlist or a null or empty filename makes
                // savePlaylist report ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // A store is left alone while the status is SAVING so a write under way is not marked
        // cancelled; a store that is loading, or saving under another status, is cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isLoading() || playlistStore.isSaving()))
        {
            playlistStore.state = TaskState.CANCELLED;
        }
        // An expander still pending or running is cancelled on shutdown; a finished one is left as
        // it is.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist loadedPlaylist = null;
        // The new store goes into the field before load() so a CANCEL arriving during the read can
        // mark it.
        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                // The clock is read before load() so the age is measured from when the request
                // started.
                long ts = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load returns null and leaves the status at LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    // A stored playlist older than maxAge (or dated in the future) counts as stale
                    long age = ts - playlistStore.timestamp;
                    // For example, with maxAge 86,400,000 and a store timestamp 90,000,000 ms
                    // before ts, age is 90,000,000 and the result is STALE with no playlist read;
                    // with maxAge 0 any timestamp is accepted.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        loadedPlaylist = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlistToSave, final String filename)
    {
        // Both a playlist and a non-empty filename are required; otherwise control falls through
        // to the error report at the end.
        if ((playlistToSave != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // A fresh store wraps the playlist and is published in the field so a CANCEL can mark
            // it during the write.
            playlistStore = new PlaylistStore(playlistToSave);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the shared error path below, which covers both rejected
                    // input and a write that threw.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        // Every change is stored under STATUS in a private preferences file named with this
        // class's prefix, and commit writes synchronously, so readStatus elsewhere in the process
        // sees the new stage before this method returns.
        SharedPreferences prefs = getSharedPreferences("com.example.playlists.Audio145946.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra comes from the field, so each caller sets the status first, as every
        // call here does.
        broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        Audio145946_PlaylistManager.currentPlaylist = playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper context)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.example.playlists.Audio145946.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                // Returns UNKNOWN when STATUS was never written; the stored string must be a
                // PlaylistStatus name, as setStatus writes, since valueOf throws
                // IllegalArgumentException for anything else.
                playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    static boolean isLoading(final ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // Reads the stored status on each call, so the answer reflects the last status the service
        // committed.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

}
