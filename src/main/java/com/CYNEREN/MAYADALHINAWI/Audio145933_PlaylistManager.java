package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE one intent at a time on IntentService's worker thread. CANCEL is
 * acted on in onStartCommand on the main thread. Status is kept in SharedPreferences so the static
 * is...() checks work without an instance.
 */
public class Audio145933_PlaylistManager extends IntentService {

  /**
   * Each manager class has its own preferences file, so one class's status never shows in the
   * other's readStatus.
   */
  public static final String MY_PREFS = "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager";
  public static final String MY_PREFS_STATUS = "STATUS";

  public static final String ACTION_LOAD =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.action.LOAD";

  public static final String ACTION_EXPAND =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.action.EXPAND";

  public static final String ACTION_SAVE =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.action.SAVE";

  public static final String ACTION_CANCEL =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.action.CANCEL";

  public static final String BROADCAST_PLAYLIST_LOADED =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.broadcast.PLAYLIST_LOADED";

  public static final String BROADCAST_PLAYLIST_EXPANDED =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String BROADCAST_PLAYLIST_SAVED =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.broadcast.PLAYLIST_SAVED";

  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  public static final String BROADCAST_ERROR =
    "com.CYNEREN.MAYADALHINAWI.Audio145933.PlaylistManager.broadcast.ERROR";

  public static final String EXTRA_FILENAME =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";

  public static final String EXTRA_MAX_AGE_MILLISECS =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";

  public static final String EXTRA_PLAYLIST_ID =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";

  public static final String EXTRA_FILES_RES_ID =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";

  public static final String EXTRA_TITLES_RES_ID =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";

  public static final String EXTRA_DESCRIPTIONS_RES_ID =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  public static final String EXTRA_TRACK_TYPES_RES_ID =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  public static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  public static final String EXTRA_STATUS =
    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";

  /**
   * Mirrors the last value given to setStatus. broadcastError and the NOT_LOADED broadcast read
   * it, so setStatus must run before them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Holds the store of the latest load or save. onDestroy and onStartCommand read it on the main
   * thread while the worker writes it, hence volatile.
   */
  private volatile PlaylistStore playlistFile;

  private volatile PlaylistExpander playlistExpander;

  /**
   * Set on the main thread and read on the worker thread. Once true it stays true, since CANCEL
   * also stops this instance.
   */
  private volatile boolean cancelRequested;

  // This field is static so that it can be shared among all instances of
  // this service, which then don't need to pass the playlist to one another.
  // Access to it is not synchronized.
  private static Playlist currentPlaylist;



  public Audio145933_PlaylistManager() {
    super("Audio145933_PlaylistManager");
  }

  /**
   * Returns the playlist that was most recently loaded or expanded.
   * <p/>
   * The returned playlist can be null if the playlist hasn't been already
   * loaded or expanded.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Loads a playlist file with the given name.
   *
   * @param maxAgeInMilliSecs Maximum accepted age of the file; zero or less
   *                          accepts a file of any age.
   */
  private Playlist loadPlaylist(String name, long maxAgeInMilliSecs) {

    // Stays null unless the file loads fresh and uncancelled. The status gives the reason (STALE,
    // NOT_FOUND, ERROR_LOADING), except after a cancel or interrupt, where nothing is set here.
    Playlist loadedPlaylist = null;

    playlistFile = new PlaylistStore();
    if (playlistFile != null) {
      try {
        // Age is measured from the start of the load, so a slow read does not push a file past the
        // limit.
        long startTime = System.currentTimeMillis();
        playlistFile.load(this, name);
        if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
          // If operation wasn't cancelled or interrupted
          long fileAge = startTime - playlistFile.timestamp;
          // Example: a limit of 86400000 ms (24 h) and a file modified 25 h before the start give
          // fileAge 90000000, so STALE. A modification time after startTime gives a negative age,
          // also STALE.
          if ((maxAgeInMilliSecs > 0) && (fileAge < 0 || fileAge > maxAgeInMilliSecs)) {
            // Age is negative, which signals an error, or exceeds max age
            setStatus(PlaylistStatus.STALE);
          } else {
            // Playlist file has been successfully loaded
            loadedPlaylist = playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is an IOException, so this catch must stay above the general one.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }

  /**
   * Reads the current status of this playlist's loading or expanding task
   * from {@link SharedPreferences}.
   */
  static PlaylistStatus readStatus(ContextWrapper info) {

    PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = info.getSharedPreferences(MY_PREFS, MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(MY_PREFS_STATUS)) {
        String name = prefs.getString(MY_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
        // valueOf throws IllegalArgumentException for a name that is no PlaylistStatus constant.
        // Renaming a constant breaks reading a status saved under the old name.
        curStatus = PlaylistStatus.valueOf(name);
      }
    }
    return curStatus;
  }

  /**
   * Sets the reference to the current playlist.
   */
  static void setCurrentPlaylist(Playlist newPlaylist) {
    currentPlaylist = newPlaylist;
  }

  /**
   * Saves a playlist to a file with the specified name.
   */
  private void savePlaylist(Playlist playlistToSave, String name) {

    Intent broadcastIntent;

    // For a null or empty name nothing is written. With a null name the error broadcast carries no
    // filename extra.
    if (playlistToSave == null || name == null || "".equals(name)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(name, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);

    // playlistFile now holds a save task; onDestroy checks for status SAVING so it does not cancel
    // it.
    playlistFile = new PlaylistStore(playlistToSave);
    if (playlistFile != null) {
      try {
        playlistFile.save(this, name);
        setStatus(PlaylistStatus.SAVED);
        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, name);
        sendBroadcast(broadcastIntent);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(name, null);
      }
    }
  }

  /**
   * Stores the current status of this playlist's loading or expanding task
   * to {@link SharedPreferences}.
   */
  private void setStatus(PlaylistStatus status) {

    // Set before persisting so that broadcastError, usually called next, reports this value.
    this.status = status;

    SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(MY_PREFS_STATUS, status.name());
        // commit() writes synchronously, so readStatus sees the new status as soon as this
        // returns.
        edit.commit();
      }
    }
  }

  /**
   * Broadcasts an action notifying that an error occurred while loading,
   * expanding or saving a playlist.
   */
  private void broadcastError(String playlistFile, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (playlistFile != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  /**
   * Reads the persisted status, so it needs only a context, not a running instance.
   */
  static boolean isExpanding(ContextWrapper info) {

    PlaylistStatus status = readStatus(info);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper info) {

    PlaylistStatus curStatus = readStatus(info);
    return curStatus == PlaylistStatus.LOADING ||
        curStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper info) {

    PlaylistStatus curStatus = readStatus(info);
    return curStatus == PlaylistStatus.SAVING ||
        curStatus == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Cancel a pending load, unless a save is in progress
    if (status != PlaylistStatus.SAVING &&
        playlistFile != null &&
        (playlistFile.isLoading() ||
         playlistFile.isSaving())) {
      playlistFile.state = TaskState.CANCELLED;
    }

    if (playlistExpander != null &&
        (playlistExpander.isRunning() ||
         playlistExpander.isPending())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Loads, expands or saves a playlist.
   *
   * @param intent Its action can be one of the following:
   *               <ul><li>{@link #ACTION_LOAD}: loads a playlist from the file
   *               given by {@link #EXTRA_FILENAME}, not older than
   *               {@link #EXTRA_MAX_AGE_MILLISECS};</li><li>{@link
   *               #ACTION_EXPAND}: expands the current playlist with the string
   *               arrays given by the {@code EXTRA_...RES_ID} extras, and saves
   *               it to {@link #EXTRA_FILENAME} if
   *               {@link #EXTRA_SAVE_AFTER_EXPANDING} is set;</li><li>{@link
   *               #ACTION_SAVE}: saves the current playlist to
   *               {@link #EXTRA_FILENAME};</li><li>{@link #ACTION_CANCEL}:
   *               handled in {@link #onStartCommand(Intent, int, int)}.</li></ul>
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent == null) {
      return;
    }

    Intent broadcastIntent;
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {

      setStatus(PlaylistStatus.LOADING);
      // Load or reload a playlist file.
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Defaults to 86400000 ms, 24 h, when the extra is absent. Zero or less accepts a file of
      // any age.
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                        86400000L);

      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

      // A cancelled expander left from an earlier intent on this instance also makes this load
      // count as cancelled.
      if (cancelRequested ||
          (playlistFile != null && playlistFile.isCancelled()) ||
          (playlistExpander != null && playlistExpander.isCancelled()) ) {

        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }

      if (loadedPlaylist != null) {
        if (loadedPlaylist != null) {
          broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The playlist is shared through the static field, not the intent.
          this.currentPlaylist = loadedPlaylist;
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(broadcastIntent);
        }

      } else {
        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
      }

    } else if (ACTION_EXPAND.equals(action)) {

      setStatus(PlaylistStatus.EXPANDING);
      // Expand the current playlist
      Playlist expandedPlaylist = null;
      // Reads the static field once, so the whole expansion works on one playlist. This local
      // shadows the static field.
      Playlist currentPlaylist = Audio145933_PlaylistManager.currentPlaylist;
      if (currentPlaylist != null) {
        // Taken before expanding, so every error broadcast names the source playlist.
        String currentPlaylistId = currentPlaylist.getId();
        // All four array ids must be supplied. The default 0 names no resource, and getStringArray
        // throws Resources.NotFoundException for it.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean save = false;
        // Only an empty name turns saving off here. A null name with the flag set reaches
        // savePlaylist and ends in ERROR_SAVING.
        if (!"".equals(filename)) {
          save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        }
        if (cancelRequested) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylist.getId());
          return;
        } else if (currentPlaylist != null) {
          Resources res = getResources();
          if (res != null) {
            playlistExpander = new PlaylistExpander(currentPlaylist.getId(),
                                                    currentPlaylist.getName());
            if (playlistExpander != null) {
              String[] files = res.getStringArray(filesResId);
              String[] titles = res.getStringArray(titlesResId);
              String[] descriptions = res.getStringArray(descriptionsResId);
              String[] trackTypes = res.getStringArray(trackTypesResId);
              expandedPlaylist = playlistExpander.withId(currentPlaylist.getFiles())
                  .withTitle(currentPlaylist.getTitles())
                  .withDescription(currentPlaylist.getDescriptions())
                  .withSource(currentPlaylist.getTrackTypes())
                  .withTrackData(files, titles, descriptions, trackTypes)
                  .build();
            }
          }
        }
        if (playlistExpander != null && playlistExpander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylistId);
        } else if (expandedPlaylist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          if (expandedPlaylist != null) {
            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // this.currentPlaylist names the static field, not the local of the same name, so
            // getCurrentPlaylist() now returns the expansion.
            this.currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            sendBroadcast(broadcastIntent);
          }
          // Saving comes after the EXPANDED broadcast, so receivers get EXPANDED before SAVED or
          // ERROR.
          if (save) {
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, currentPlaylistId);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }

    } else if (ACTION_SAVE.equals(action)) {

      // Save the currently loaded or expanded playlist to a file
      setStatus(PlaylistStatus.SAVING);
      Playlist currentPlaylist = Audio145933_PlaylistManager.currentPlaylist;
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);

    } else if (ACTION_CANCEL.equals(action)) {

      // Cancellation is handled in onStartCommand()
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Abort pending operations
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      // Must be handled here. onHandleIntent takes intents in order, so a CANCEL would reach it
      // only after the work it is meant to stop.
      cancelRequested = true;
      if (playlistFile != null) {
        playlistFile.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      // stopSelf() without an id ends the service even with intents still queued. The CANCEL
      // intent passed to super below does nothing in onHandleIntent.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
