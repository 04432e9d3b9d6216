/*
 * Runs playlist load, expand, save and cancel requests one at a time on the IntentService worker
 * thread, chosen by each Intent's action, and reports every outcome by broadcast. onHandleIntent
 * dispatches to loadPlaylist or savePlaylist, or builds an expanded playlist through a
 * PlaylistExpander. Each path records progress with setStatus before broadcasting, because the
 * error and not-loaded broadcasts read the status field. The status is also committed to private
 * SharedPreferences, so the static helpers can query it from any ContextWrapper without a service
 * instance. A successful load or expansion replaces the static currentPlaylist; an expansion
 * starts from it and a save writes it out, while cancel requests are handled in onStartCommand on
 * the main thread.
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

public class Audio146014_PlaylistManager extends IntentService {

  // Actions the IntentService can perform
  private static final String ACTION_LOAD = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.action.LOAD";

  private static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.action.EXPAND";

  private static final String ACTION_SAVE = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.action.SAVE";

  private static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.action.CANCEL";

  // Broadcast actions Activities can listen for
  public static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_LOADED";

  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_SAVED";

  public static final String BROADCAST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.ERROR";

  // Defines intent keys for outgoing broadcast Intents:
  public static final String PLAYLIST_MANAGER_EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";

  public static final String EXTRA_FILESET_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";

  public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";

  // Defines intent keys for incoming Intents:
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";

  private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";

  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // Default maximum age for a saved playlist
  private final static long MAX_PLAYLIST_AGEMS = 86400000; // 24 hrs

  // Preference file name
  private final static String PLAYLIST_MANAGER_PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager";

  // Preference Names:
  private final static String PREF_PLAYLISTMANAGER_STATUS = "STATUS";

  /**
   * Static, so it is shared by every instance in the process and outlives the service between
   * requests; only successful loads and expansions, or setCurrentPlaylist, replace it.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Holds whichever store last loaded or saved, so onDestroy and a cancel request can mark it
   * CANCELLED; volatile because the main thread writes its state while the worker uses it.
   */
  private volatile PlaylistStore loader;

  private volatile PlaylistExpander expander;

  /**
   * Set by a cancel request on the main thread and never cleared, so it stays set for every later
   * request this instance handles.
   */
  private volatile boolean cancelled = false;

  /**
   * In-memory copy of the last value passed to setStatus; broadcasts read this field, not the
   * preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // Constructor
  public Audio146014_PlaylistManager() {
    super("Audio146014_PlaylistManager");
  }

  // Return reference to current playlist
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns the stored playlist only when the load succeeds and is young enough; otherwise it
   * returns null and leaves the reason in status. The clock is read before load, so time spent
   * reading does not count toward the age.
   */
  private Playlist loadPlaylist(String filename, long maxAgems) {
    Playlist results = null;
    loader = new PlaylistStore();
    if (loader != null) {
      try {
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        // A cancelled or failed load skips both branches, so status stays LOADING and null is
        // returned.
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long age = now - loader.timestamp;
          // A maxAgems of zero or less disables the check; otherwise a future timestamp or an age
          // over the limit is stale, e.g. with 86400000 a playlist saved 25 hours earlier has age
          // 90000000 and is rejected.
          if ((maxAgems > 0) && (age < 0 || age > maxAgems)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            results = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }

      }
      catch (FileNotFoundException e) {
        // Caught before IOException because it is a subclass; a missing file is reported as
        // NOT_FOUND rather than as a loading error.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return results;
  }

  /**
   * Reads the committed preference rather than an instance field, so callers outside the service
   * see the last stored value, or UNKNOWN if none was stored.
   */
  static PlaylistStatus readStatus(ContextWrapper cw) {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = cw.getSharedPreferences(
      PLAYLIST_MANAGER_PREFS_NAME,
      Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREF_PLAYLISTMANAGER_STATUS)) {
      String savedStatusName = prefs.getString(PREF_PLAYLISTMANAGER_STATUS,
        PlaylistStatus.UNKNOWN.name());
      // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
      // constant.
      savedStatus = PlaylistStatus.valueOf(savedStatusName);
    }
    return savedStatus;
  }

  // NB if set to null, setCurrentPlaylist(null) completely removes the
  // current Playlist object
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException from save all end at ERROR_SAVING
   * with an error broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null)
        && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistStore(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        // broadcast playlist saved
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio146014_PlaylistManager.EXTRA_FILESET_FILENAME, filename);
        sendBroadcast(broadcastIntent);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Failed to save;
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Updates the field and the preference together; commit writes synchronously, so the value is
   * stored before the caller's next broadcast goes out.
   */
  private void setStatus(PlaylistStatus newStatus) {
    this.status = newStatus;
    SharedPreferences prefs = this.getSharedPreferences(
      PLAYLIST_MANAGER_PREFS_NAME,
      Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLISTMANAGER_STATUS, newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * Carries the current status name, so callers must call setStatus first; a filename marks a load
   * or save error, a playlist id an expansion error.
   */
  private void broadcastError(String filename, String playlistId) {

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(Audio146014_PlaylistManager.PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(Audio146014_PlaylistManager.EXTRA_FILESET_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(Audio146014_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  // Static helper methods that can check the status when required.
  static boolean isExpanding(ContextWrapper cw) {
    return (readStatus(cw) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A loader is left alone while status is SAVING, so destroying the service does not interrupt
    // a save; a load in progress is marked cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null)
        && (loader.isLoading() || loader.isSaving())) {
      loader.state = TaskState.CANCELLED;
    }
    if ((expander != null)
        && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist;
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILESET_FILENAME);
        final long maxAgems = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
          MAX_PLAYLIST_AGEMS);
        playlist = null;
        if ((filename != null) && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAgems);
          // Checked after loadPlaylist returns, so a cancel that arrived during the load wins over
          // any playlist that was read.
          if (cancelled || ((loader != null) && loader.isCancelled())
              || ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {

            if (playlist != null) {
              // broadcast playlist has loaded
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The playlist becomes the shared current playlist before the broadcast, so a
              // receiver calling getCurrentPlaylist sees it.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(
                Audio146014_PlaylistManager.EXTRA_FILESET_FILENAME,
                filename);
              sendBroadcast(broadcastIntent);
            }

          }
          else {
            // broadcast playlist not loaded
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
            // the store reported failure without an exception.
            broadcastIntent.putExtra(
              Audio146014_PlaylistManager.PLAYLIST_MANAGER_EXTRA_STATUS,
              status
                .name());
            broadcastIntent.putExtra(
              Audio146014_PlaylistManager.EXTRA_FILESET_FILENAME,
              filename);
            sendBroadcast(broadcastIntent);
          }
        }
        else {
          // Failed to load
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        playlist = null;
        // Copied to a local so the whole expansion works from one snapshot of the static field.
        final Playlist startingPlaylist = currentPlaylist;
        if (startingPlaylist != null) {
          final String currentPlaylistId = startingPlaylist.getId();

          // A missing id extra defaults to 0, which names no resource, so getStringArray below
          // would throw Resources.NotFoundException; all four ids must be supplied.
          final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
            0);
          final int descriptionsArrayResId = intent.getIntExtra(
            EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesArrayResId = intent.getIntExtra(
            EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent
            .getStringExtra(EXTRA_FILESET_FILENAME);
          // A missing filename is null and passes this test; with the save flag set, savePlaylist
          // then reports ERROR_SAVING.
          final boolean saveAfterExpansion = (!"".equals(filename) && intent
            .getBooleanExtra(
              EXTRA_SAVE_AFTER_EXPANDING, false));
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, startingPlaylist.getId());
            return;

          }
          else if (startingPlaylist != null) {
            Resources rsrcs = this.getResources();
            if (rsrcs != null) {
              expander = new PlaylistExpander(startingPlaylist.getId(),
                startingPlaylist.getName());
              if (expander != null) {
                String[] baseFileNames = rsrcs
                  .getStringArray(filesArrayResId);
                String[] trackNames = rsrcs
                  .getStringArray(titlesArrayResId);
                String[] trackDescriptions = rsrcs
                  .getStringArray(descriptionsArrayResId);
                String[] trackTypesArray = rsrcs
                  .getStringArray(trackTypesArrayResId);
                // The expander gets the starting playlist's files, titles, descriptions and track
                // types plus the four resource arrays; build yields the expanded playlist or null.
                playlist = expander.withId(startingPlaylist.getFiles())
                  .withTitle(startingPlaylist.getTitles())
                  .withDescription(startingPlaylist.getDescriptions()).withSource(startingPlaylist.getTrackTypes())
                  .withTrackData(baseFileNames, trackNames, trackDescriptions,
                    trackTypesArray).build();

              }
            }
          }
          // Checked after build so a cancel delivered to the expander while it ran outranks its
          // result.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
          else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcastIntent.putExtra(
                Audio146014_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlist.getId());
              sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpansion) {
              // Runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED before
              // PLAYLIST_SAVED or an error.
              savePlaylist(playlist, filename);
            }
          }
          else {
            // broadcast expansion failed
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
        }
        else {
          // No playlist - broadcast expansion failed
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        playlist = currentPlaylist;
        final String filename = intent
          .getStringExtra(EXTRA_FILESET_FILENAME);
        savePlaylist(playlist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // no action. The requisite action happens in the onStartCommand
        // intent handler
      }
    }

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread before the intent is queued, so a cancel takes effect at once
    // instead of waiting behind the work it stops.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // Every intent, cancel included, is still queued for onHandleIntent, where the cancel branch
    // does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

}
