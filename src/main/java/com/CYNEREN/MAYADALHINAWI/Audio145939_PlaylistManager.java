/*
 * Handles playlist load, expand and save requests as an IntentService. onHandleIntent takes one
 * action intent at a time on a worker thread, records progress with setStatus, and reports each
 * outcome with a broadcast whose action starts with SHARED_PREFS_NAME. Status lives both in the
 * volatile status field and in private SharedPreferences, so the static helpers can read it from
 * any ContextWrapper. The loaded or expanded playlist is kept in static currentPlaylist, which
 * EXPAND and SAVE read, so a LOAD or setCurrentPlaylist must come first. CANCEL is caught in
 * onStartCommand on the main thread.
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

public class Audio145939_PlaylistManager extends IntentService {

	/**
	 * Names the SharedPreferences file that holds the status, and is the prefix of every action
	 * and broadcast string, so each manager class has its own status store and intent actions.
	 */
	private static final String SHARED_PREFS_NAME =
			"com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	private static final String ACTION_LOAD = SHARED_PREFS_NAME + ".action.LOAD";
	private static final String ACTION_EXPAND = SHARED_PREFS_NAME + ".action.EXPAND";
	private static final String ACTION_SAVE = SHARED_PREFS_NAME + ".action.SAVE";
	private static final String ACTION_CANCEL = SHARED_PREFS_NAME + ".action.CANCEL";

	/**
	 * Extra keys leave out the Audio145939 segment, so they are the same strings in both manager
	 * classes and a receiver can read either one's broadcasts with the same keys.
	 */
	private static final String EXTRA_FILENAME =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 24 hours (24 × 60 × 60 × 1000 ms), used when a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Shared by every instance and by callers through the static accessors. It is replaced on a
	 * successful load or expand, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	

	/**
	 * broadcastError and onDestroy read this field rather than SharedPreferences. It is volatile
	 * because onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the
	 * worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced each time loadPlaylist or savePlaylist runs. The main thread reaches it to mark the
	 * current load as cancelled.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only in onStartCommand. The worker checks it after a load and before an expansion.
	 */
	private volatile boolean cancelled;
	
	public Audio145939_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio145939_PlaylistManager");
	}
	

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted value, not the instance field, so it works without a running service and
	 * returns UNKNOWN when nothing is stored. The stored string must be a PlaylistStatus name;
	 * this holds because setStatus writes newStatus.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus currentPlsStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences
				(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS))
			currentPlsStatus = PlaylistStatus.valueOf(sharedPrefs
						.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return currentPlsStatus;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentPlsStatus = getStatus(contextWrapper);
		return currentPlsStatus == PlaylistStatus.LOADING
				|| currentPlsStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentPlsStatus = getStatus(contextWrapper);
		return currentPlsStatus == PlaylistStatus.SAVING
				|| currentPlsStatus == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
		currentPlaylist = newCurrentPlaylist;
	}
	
    /**
     * commit() writes synchronously, so a getStatus call made after this returns already sees
     * newStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences
				(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString(KEY_STATUS, newStatus.name());
				sharedPrefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file loads and is not too old. Otherwise it returns null
	 * and leaves STALE, NOT_FOUND or ERROR_LOADING in status, or leaves the status untouched if
	 * the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {

			try {
				
				// Taken before the read, so time spent loading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, playlistFilename);
				// A cancelled or failed read leaves the status unchanged.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long elapsed = now - playlistFile.timestamp;
					// A max age of zero or less turns the age check off. Example: with maxAge
					// 86400000 and elapsed 90000000 the status is STALE. A timestamp later than
					// now (elapsed < 0) is also STALE.
					if (maxAgeMilliSecs > 0
							&& (elapsed < 0 || elapsed > maxAgeMilliSecs))
						setStatus(PlaylistStatus.STALE);
					else {
						loadedPlaylist = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file is reported as
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * On success it broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException sets ERROR_SAVING and sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
		if (playlistToSave != null && playlistFilename != null &&
				!"".equals(playlistFilename)) {

			// Set here as well because EXPAND calls this method while the status is EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistStore(playlistToSave);
			if (playlistFile == null) {
				return;
			} else {
			
				try {
					playlistFile.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcast = new Intent();
					broadcast.setAction(SHARED_PREFS_NAME +
							".broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra
						(EXTRA_FILENAME, playlistFilename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFilename, null);
				}
			}

		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}
	
	/**
	 * Carries the current status name, so callers set the failure status first and receivers tell
	 * failures apart by EXTRA_STATUS. The filename and ID are added only when non-null.
	 */
	private void broadcastError(
			String playlistFilename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(SHARED_PREFS_NAME +
				".broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra
			(EXTRA_STATUS, status.name());
		if (playlistFilename != null)
			broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy with an earlier intent. Every intent, CANCEL included, is still passed on to
	 * IntentService and reaches onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// A running load sees the CANCELLED state through isCancelled(); an expansion is
				// stopped through expander.cancel().
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service leads to onDestroy, which cancels any store or expander
				// still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Cancel a running load; a save is left alone while the status is SAVING.
		if (status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isLoading() || playlistFile.isSaving()))
			playlistFile.state = TaskState.CANCELLED;
		// Only a pending or running expansion is cancelled; a finished one is left alone.
		if (expander != null && (expander.isPending() ||
				expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * IntentService runs this on its worker thread, one intent at a time, so LOAD, EXPAND and SAVE
	 * never overlap in one instance. Each branch sets an in-progress status first so getStatus
	 * callers can see it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename =
						intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				// An empty name is treated like a missing one and ends in ERROR_LOADING.
				if (playlistFilename != null
						&& !"".equals(playlistFilename)) {
					Playlist loadedPlaylist =
						loadPlaylist(playlistFilename, maxAgeMilliSecs);
					// Cancellation takes priority over the result: a playlist that did load is
					// dropped and CANCELLED_LOADING is broadcast.
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(SHARED_PREFS_NAME +
									".broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on success, so a failed load keeps the
							// previous playlist.
							currentPlaylist = loadedPlaylist;
							broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
							sendBroadcast(broadcast);
						}
					} else {
						// loadPlaylist handles NOT_FOUND, STALE and
						// ERROR_LOADING statuses.
						Intent broadcast = new Intent();
						broadcast.setAction(SHARED_PREFS_NAME +
								".broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Besides the statuses loadPlaylist sets, this can be LOADING when the
						// store reported failure without throwing.
						broadcast.putExtra
							(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
						sendBroadcast(broadcast);
					}
				} else {
					// Missing or invalid filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Works on currentPlaylist, so a playlist must already be loaded or set.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					// Kept for the error broadcasts if expansion fails or
					// is cancelled.
					String playlistId = unexpandedPlaylist.getId();
					// Each resource ID is 0 when its extra is absent.
					int resIdFiles =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int resIdTitles =
							intent.getIntExtra
						(EXTRA_TITLES_RES_ID, 0);
					int resIdDescriptions =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resIdTrackTypes =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFilename =
						intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !("".equals(playlistFilename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked once before building. A CANCEL that arrives during build() is caught
					// afterwards through expander.isCancelled().
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else {
						if (unexpandedPlaylist != null) {
							Resources resources =
									getResources();
							if (resources != null) {
								// Kept in the field so onStartCommand and onDestroy can cancel it
								// while build() runs.
								expander = new PlaylistExpander
									(unexpandedPlaylist.getId(),
											unexpandedPlaylist.getName());
								if (expander != null) {
									String[] files =
										resources.getStringArray
											(resIdFiles);
									String[] titles =
										resources.getStringArray
											(resIdTitles);
									String[] descriptions =
										resources.getStringArray
											(resIdDescriptions);
									String[] trackTypes =
										resources.getStringArray
											(resIdTrackTypes);
									// Combines the current playlist's four lists with the four
									// resource arrays through the builder chain. A null result
									// from build() is handled below as a failed expansion.
									expandedPlaylist = expander
										.withId(unexpandedPlaylist.getFiles())
										.withTitle(unexpandedPlaylist.getTitles())
										.withDescription(unexpandedPlaylist.getDescriptions())
										.withSource(unexpandedPlaylist.getTrackTypes())
										.withTrackData(files, titles, descriptions,
												trackTypes)
										.build();
								}
							}
						}
					}
					// Cancellation is checked before the result, so an expansion cancelled
					// mid-build is reported as CANCELLED_EXPANDING even if build() returned a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(SHARED_PREFS_NAME +
									".broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast is sent, so receivers that call
							// getCurrentPlaylist get the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						// Saving happens after the EXPANDED broadcast, so receivers get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					} else {
						// Expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No ID or filename is known, so the error broadcast carries only the status.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String playlistFilename =
					intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds. With no playlist, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, playlistFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// dummy "else if" to catch this action (which is handled
				// above in onStartCommand())
			}
		}
	}
}
