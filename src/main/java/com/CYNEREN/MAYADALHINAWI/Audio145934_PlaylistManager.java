/*
 * Loads, expands and saves a playlist on the IntentService worker thread, choosing the work by
 * each intent's action and reporting each outcome by a broadcast. The loaded or expanded playlist
 * lives in a static field shared by all instances and is read back through getCurrentPlaylist.
 * Every status change goes both to a volatile field and to private SharedPreferences, so other
 * components can poll it with readStatus and the is... helpers without an instance. Cancellation
 * arrives through onStartCommand, which runs on the main thread as each intent arrives, flags the
 * current store and expander, and onHandleIntent checks those flags after each long step.
 * Expanding needs a playlist already loaded or set.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145934_PlaylistManager extends IntentService {
  /**
   * Name of the private preferences file that persists the status, so any ContextWrapper can read
   * it back through readStatus.
   */
  public static final String MY_PREFS = "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager";
  public static final String MY_PREFS_STATUS = "STATUS";
  public static final String ACTION_LOAD =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.CANCEL";
  public static final String BROADCAST_PLAYLIST_LOADED =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_ERROR =
      "com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.ERROR";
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
   * Shared by every instance and not synchronized; holds the playlist last loaded, expanded or
   * set, and stays null until one of those happens.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast read
   * it to report why an operation ended.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Store of the latest load or save, replaced on each; onStartCommand and onDestroy flag it
   * cancelled from the main thread, hence volatile.
   */
  private volatile PlaylistStore playlistFile;
  private volatile PlaylistExpander playlistExpander;
  /**
   * Set by an ACTION_CANCEL and never cleared in this class, so any later load or expand handled
   * by the same instance reports cancellation.
   */
  private volatile boolean cancelRequested;

  public Audio145934_PlaylistManager() {
    super("Audio145934_PlaylistManager");
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns the read playlist only when the load was neither cancelled nor failed and the file is
   * young enough, else null. With maxAge 1000, a start at 5000 and a timestamp of 3500 give age
   * 1500, so STALE; a timestamp of 6000 gives age -1000, also STALE.
   */
  private Playlist loadPlaylist(String name, long maxAgeInMilliSecs) {
    Playlist loadedPlaylist = null;
    playlistFile = new PlaylistStore();
    if (playlistFile != null) {
      try {
        // Taken before load so the age is measured from the moment loading began, not after the
        // read.
        long startTime = System.currentTimeMillis();
        playlistFile.load(this, name);
        // A cancelled or silently failed load leaves the status as the caller set it and returns
        // null.
        if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
          long fileAge = startTime - playlistFile.timestamp;
          if ((maxAgeInMilliSecs > 0) && (fileAge < 0 || fileAge > maxAgeInMilliSecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            loadedPlaylist = playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }

  /**
   * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored enum name back to
   * its constant.
   */
  static PlaylistStatus readStatus(ContextWrapper info) {
    PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = info.getSharedPreferences(MY_PREFS, MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(MY_PREFS_STATUS)) {
        String name = prefs.getString(MY_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
        curStatus = PlaylistStatus.valueOf(name);
      }
    }
    return curStatus;
  }

  static void setCurrentPlaylist(Playlist newPlaylist) {
    currentPlaylist = newPlaylist;
  }

  /**
   * A null playlist or a null or empty name ends at once with ERROR_SAVING and an error broadcast,
   * before any store is created.
   */
  private void savePlaylist(Playlist playlistToSave, String name) {
    Intent broadcastIntent;
    if (playlistToSave == null || name == null || "".equals(name)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(name, null);
      return;
    }
    // Set before the store exists so that onDestroy, seeing SAVING, leaves a running save alone.
    setStatus(PlaylistStatus.SAVING);
    playlistFile = new PlaylistStore(playlistToSave);
    if (playlistFile != null) {
      try {
        playlistFile.save(this, name);
        // SAVED is stored before the broadcast, so a receiver calling readStatus already sees it.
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
   * The field is set first because broadcastError reads it; commit writes synchronously, so
   * readStatus sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(MY_PREFS_STATUS, status.name());
        edit.commit();
      }
    }
  }

  /**
   * The status extra is always present; the file name and playlist id are added only when
   * non-null.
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
   * Reads the persisted status, not the field, so it works from any component without an instance
   * of this service.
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
    // Marks a loading store cancelled unless the status says a save is under way.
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

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    Intent broadcastIntent;
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // The default maximum age of 86400000 ms applies when the extra is absent; a value of zero
      // or less accepts any age.
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      // Cancellation is checked only after the load returns, whether it came from a cancel intent,
      // the store's own flag or an expander left by an earlier expand on this instance.
      Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
      if (cancelRequested ||
          (playlistFile != null && playlistFile.isCancelled()) ||
          (playlistExpander != null && playlistExpander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // The static field is set before the broadcast, so receivers calling getCurrentPlaylist get
      // the new playlist.
      if (loadedPlaylist != null) {
        if (loadedPlaylist != null) {
          broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          this.currentPlaylist = loadedPlaylist;
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(broadcastIntent);
        }
      } else {
        // The status extra carries what loadPlaylist left, such as STALE, NOT_FOUND or
        // ERROR_LOADING, or LOADING after a silent failure.
        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
      }
    } else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist expandedPlaylist = null;
      Playlist currentPlaylist = Audio145934_PlaylistManager.currentPlaylist;
      // With no current playlist there is nothing to expand, so the else branch reports
      // ERROR_EXPANDING without an id.
      if (currentPlaylist != null) {
        String currentPlaylistId = currentPlaylist.getId();
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean save = false;
        // Only the empty string blocks saving; a null filename passes here and is then rejected by
        // savePlaylist with ERROR_SAVING.
        if (!"".equals(filename)) {
          save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        }
        // A cancel already requested stops before any resources are read or an expander is built.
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
              // The current playlist's own arrays are passed first, then the four arrays read from
              // the resource ids given in the intent.
              expandedPlaylist = playlistExpander.withId(currentPlaylist.getFiles())
                  .withTitle(currentPlaylist.getTitles())
                  .withDescription(currentPlaylist.getDescriptions())
                  .withSource(currentPlaylist.getTrackTypes())
                  .withTrackData(files, titles, descriptions, trackTypes)
                  .build();
            }
          }
        }
        // A cancel that arrived during the build wins over any result it produced.
        if (playlistExpander != null && playlistExpander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylistId);
        } else if (expandedPlaylist != null) {
          // EXPANDED and its broadcast come before the optional save, so receivers see the
          // expansion before SAVING or SAVED.
          setStatus(PlaylistStatus.EXPANDED);
          if (expandedPlaylist != null) {
            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            this.currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            sendBroadcast(broadcastIntent);
          }
          if (save) {
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          // Reached when the build returned null or the resources or expander were missing.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, currentPlaylistId);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    } else if (ACTION_SAVE.equals(action)) {
      // Set here as well so isSavingOrExpanding turns true before savePlaylist checks its
      // arguments.
      setStatus(PlaylistStatus.SAVING);
      Playlist currentPlaylist = Audio145934_PlaylistManager.currentPlaylist;
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand()
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread as each intent arrives, so a cancel can flag work still running on
    // the worker thread; the cancel intent is still passed on and later ignored by onHandleIntent.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelRequested = true;
      if (playlistFile != null) {
        playlistFile.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      // Stopping the service leads to onDestroy, which checks the store and expander again.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
