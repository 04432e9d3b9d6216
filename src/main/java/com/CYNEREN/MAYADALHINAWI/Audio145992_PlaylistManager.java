/*
 * Handles playlist requests on a single IntentService worker thread: a load reads a stored
 * playlist and checks its age, an expand appends tracks from string array resources to the current
 * playlist, and a save writes the current playlist to a file. Every outcome is broadcast, and
 * every state change goes through setStatus, which persists it so the static helpers can answer
 * from another component. Requests share the static currentPlaylist, replaced by successful loads
 * and expands. Cancel requests bypass the queue in onStartCommand and act on the fileStore and
 * expander fields.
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

@SuppressWarnings("unused")

public class Audio145992_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.CYNEREN.MAYADALHINAWI";
	
	private static final String ORG_NAME = "Audio145992";
	/**
	 * ORG_NAME is part of every action and broadcast name here, but not of the extra keys, which
	 * are built from PACKAGE_NAME alone.
	 */
	private static final String ORG_PACKAGE = PACKAGE_NAME + "." + ORG_NAME;
	private static final String ACTION_PACKAGE = ORG_PACKAGE +	".PlaylistManager";
	private static final String EXTRA_PACKAGE = PACKAGE_NAME + "." + "PlaylistManager";
	
	public static final String ACTION_LOAD = ACTION_PACKAGE +
			".action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PACKAGE +
			".action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PACKAGE +
			".action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PACKAGE +
			".action.CANCEL";
	
	public static final String EXTRA_FILENAME =	
			EXTRA_PACKAGE + ".extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =	
			EXTRA_PACKAGE + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =	
			EXTRA_PACKAGE + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =	
			EXTRA_PACKAGE + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =	
			EXTRA_PACKAGE + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =	
			EXTRA_PACKAGE + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =	
			EXTRA_PACKAGE + ".extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = EXTRA_PACKAGE + ".extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID =
			EXTRA_PACKAGE + ".extra.PLAYLIST_ID";
	
	public static final String BROADCAST_PACKAGE =
			ACTION_PACKAGE + ".broadcast";
	
	public static final String
		BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE + ".PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE + ".PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE + ".PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE + ".PLAYLIST_SAVED",
		BROADCAST_ERROR = BROADCAST_PACKAGE + ".ERROR";
	
	/**
	 * Volatile since onStartCommand sets them from the main thread while onHandleIntent uses them
	 * on the worker thread; each refers to the store or expander created most recently, which a
	 * cancel then flags.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Nothing in this class resets it, so after one cancel every later load or expand on this
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * One value for all instances: loads and expands that succeed overwrite it, expand and save
	 * take it as input, and setCurrentPlaylist sets it from outside.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Holds the last status passed to setStatus; broadcasts read this copy, and getStatus reads
	 * the persisted one.
	 */
	private volatile PlaylistStatus status =
			PlaylistStatus.UNKNOWN;
	
	public Audio145992_PlaylistManager() {
		super("Audio145992_PlaylistManager");
	}
	
	/**
	 * Gives back the stored playlist only if the store neither cancels nor fails and the playlist
	 * is fresh, else null with the reason in status. maxAge at or below zero skips the age test.
	 * Example with the default 86400000 ms: a playlist saved 30 hours earlier is 108000000 ms old,
	 * above the limit, so status turns STALE and nothing is read. A cancel or failure reported
	 * without an exception leaves status at LOADING as set by onHandleIntent.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				if (false == fileStore.isCancelled() && false == fileStore.hasFailed()) {
					// The clock is read before load, so the time spent loading is not counted in
					// the age; a timestamp later than now gives a negative age, which counts as
					// stale unless maxAge is zero or less.
					long createdOrSaved = now - fileStore.timestamp;
					
					// Se il parametro maxAge e' > 0, verifichiamo che
					// la playlist non sia "stale".
					if (maxAge <= 0L ||
							(createdOrSaved >= 0L &&
							createdOrSaved <= maxAge)) {
						playlist = fileStore.read(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Listed before the IOException handler because FileNotFoundException is its
				// subclass; a missing file thus gives NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Looks up the status that setStatus committed, using the same preferences name, so no bound
	 * service is needed; with nothing stored it returns UNKNOWN, and a stored string that matches
	 * no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pmPrefs = context.getSharedPreferences(
				ORG_PACKAGE + ".PlaylistManager",
				Context.MODE_PRIVATE);
		if (null != pmPrefs) {
			if (pmPrefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(
						pmPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * On success status becomes SAVED and PLAYLIST_SAVED carries the file name; on an IOException,
	 * or when the playlist is null or the name null or empty, status becomes ERROR_SAVING and an
	 * error is broadcast. The invalid-input check runs before any store exists. Assigning
	 * fileStore lets a cancel or onDestroy reach this save.
	 */
	private void savePlaylist(final Playlist playlist, String fileName) {
		Intent intent;
		
		// Se vi sono dei problemi con playlist o fileName, veniamo subito
		// ad una conclusione.
		if (null == playlist ||
				null == fileName || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		fileStore = new PlaylistStore(playlist);
		
		// Anche se questo metodo e' progettato in modo abbastanza robusto
		// non possiamo assumere che fileStore sia sempre non-null!
		if (null == fileStore) {
			return;
		}
		
		try {
			fileStore.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, fileName);
			sendBroadcast(intent);
			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * Setting the field first means any broadcast built right after carries this value; commit()
	 * blocks the worker thread until written, so other components calling getStatus see the change
	 * once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences pmPrefs =
				getSharedPreferences(ORG_PACKAGE + ".PlaylistManager", Context.MODE_PRIVATE);
		
		if (pmPrefs != null) {
			SharedPreferences.Editor pmEditor = pmPrefs.edit();
			
			if (null != pmEditor) {
				pmEditor.putString("STATUS", status.name());
				pmEditor.commit();
			}
		}
	}
	
	/**
	 * Takes its STATUS extra from the status field, so it must follow the setStatus naming the
	 * failure; null arguments simply add no extra.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) ==
				PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * While SAVING the store keeps running so the save can complete; otherwise a loading or saving
	 * store is flagged cancelled, and a pending or running expander is always cancelled.
	 */
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (null != fileStore &&
					(fileStore.isLoading() || fileStore.isSaving())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (null != expander &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String intentAction = intent.getAction();
			Intent intent1;
			
			if (ACTION_LOAD.equals(intentAction)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the freshness limit is 86400000 ms, one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName != null && !"".equals(fileName)) {
					final Playlist playlist = loadPlaylist(fileName, maxAge);
					
					// Any cancellation beats a read playlist: the instance flag, the new store, or
					// a cancelled expander still held from an earlier expand makes this report
					// CANCELLED_LOADING.
					if (cancelled || 
							((fileStore != null) && fileStore.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (null != playlist) {
						if (playlist != null) {
							intent1 = new Intent();
							intent1.setAction(BROADCAST_PLAYLIST_LOADED);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							// Later expand and save requests work on this playlist.
							currentPlaylist = playlist;
							intent1.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(intent1);
						}
					} else {
						intent1 = new Intent();
						intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING,
						// or LOADING if the store failed without throwing.
						intent1.putExtra(EXTRA_STATUS, status.name());
						intent1.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(intent1);
					}
				} else {
					// No file name or an empty one is reported as ERROR_LOADING without touching
					// any store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(intentAction)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local snapshot keeps the expansion on one playlist if setCurrentPlaylist runs
				// in the meantime.
				final Playlist currPlaylist = currentPlaylist;
				String playlistId = null;
				if (null != currPlaylist) {
					playlistId = currPlaylist.getId();
					// These ids must refer to string array resources; a missing extra yields 0,
					// which refers to none, so getStringArray throws Resources.NotFoundException.
					int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
							titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
							descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
							trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name disables the save: a null name with the extra true still
					// calls savePlaylist, which then reports ERROR_SAVING.
					boolean saveAfterExpanding =
							(("".equals(fileName) ? false :
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					
					// Checked before any resources are read, so a cancel received earlier costs no
					// work; a cancel during the build is caught by the expander check further
					// down.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currPlaylist.getId());
						return;
					} else if (null != currPlaylist) {
						Resources res = getResources();
						if (null != res) {
							// Stored in the field so onStartCommand and onDestroy can cancel this
							// build.
							expander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getName());
							if (null != expander) {
								String[] files = res.getStringArray(filesResId),
										titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies the files, titles, descriptions and track types of the
								// current playlist, then appends the tracks from the four arrays.
								playlist = expander.
										withId(currPlaylist.getFiles()).
										withTitle(currPlaylist.getTitles()).
										withDescription(currPlaylist.getDescriptions()).
										withSource(currPlaylist.getTrackTypes()).
										withTrackData(files, titles, descriptions, trackTypes).
										build();
							}
						}
					}
					
					// The expander's own cancel state overrides a playlist that build may still
					// have returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							intent1 = new Intent();
							intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so a receiver calling
							// getCurrentPlaylist gets the expanded playlist.
							currentPlaylist = playlist;
							intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(intent1);
						}
						
						// The save follows the EXPANDED broadcast and moves status on to SAVING,
						// then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					} else {
						// No playlist was built, because getResources returned null or build
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist the error broadcast has no file name and no
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(intentAction)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING if currentPlaylist or the file
				// name is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Called on the main thread for every intent before it joins the queue, which lets a cancel
	 * flag a running request immediately. The cancel intent still reaches super and is queued, but
	 * no branch of onHandleIntent handles its action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
