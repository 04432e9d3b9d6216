/*
 * Handles playlist load, expand and save requests queued to an IntentService, one at a time on its
 * worker thread, and announces each result through broadcasts under this class's action prefix.
 * Its preferences file, action strings and static currentPlaylist belong to this class alone, so
 * its status and playlist are separate from Audio145972_PlaylistManager's. Loading goes through
 * PlaylistStore with an age limit, and a successful load sets currentPlaylist. Expanding feeds
 * that playlist and four string-array resources to PlaylistExpander and can chain a save. Saving
 * writes currentPlaylist back. Status is kept in a volatile field and persisted for the static
 * queries, and a CANCEL in onStartCommand marks the shared volatile fields that the worker checks
 * between steps.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing a playlist in a background thread.
 */
public class Audio145980_PlaylistManager extends IntentService {

	/**
	 * Store for the latest load or save; each loadPlaylist or savePlaylist call replaces it, and
	 * the main thread may mark it cancelled while the worker holds it.
	 */
	private volatile PlaylistStore cache;

	/**
	 * Expander from the most recent EXPAND; it is not cleared afterwards, so its cancelled state
	 * also affects later LOAD outcomes.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Becomes true only on a CANCEL and is never reset, so every later LOAD or EXPAND in this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Read by broadcastError and the not-loaded broadcast, so each failure path sets the status
	 * before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, shared across instances of this class: set by a successful LOAD, replaced by a
	 * successful EXPAND, written out by SAVE.
	 */
	private static Playlist currentPlaylist = null;

	public Audio145980_PlaylistManager() {
		// Names the worker thread for onHandleIntent.
		super("Audio145980_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/*
	 * Given a filename, loads it as a playlist and, if it is valid and recent enough,
	 * returns it. Records the status in each case.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		// Assigned before loading begins, so a CANCEL can flag the store mid-read.
		this.cache = new PlaylistStore();
		if (this.cache != null) {
			try {
				// Taken before the read, so read time is not counted in the age.
				long now = System.currentTimeMillis();
				this.cache.load(this, filename);
				// This branch sets no status; a store that failed without throwing leaves LOADING
				// in place.
				if (this.cache.isCancelled() || this.cache.hasFailed()) {
					// playlist will be null here
				} else {
					// So that we can compare ages.
					long age = now - this.cache.timestamp;
					// Age limits: maxAge of 0 or below accepts any age. With the one-day default
					// of 86,400,000 ms, an age of 3,600,000 (one hour) is FRESH, 90,000,000 is
					// STALE, and a future timestamp gives a negative age, which is STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// Loaded it successfully and it's within the max age.
						// Set the result.
						result = this.cache.read(this);
						// Set the status
						setStatus(PlaylistStatus.FRESH);
					} else {
						// Stale data--not loaded.
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Absence of the file is reported apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/*
	 * Returns the stored status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Reads what setStatus writes, through any context.
		SharedPreferences settings = context.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// Only name() strings are ever stored, so valueOf maps them back; an unknown string
			// would make valueOf throw IllegalArgumentException.
			return PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		// Without a saved value the answer is UNKNOWN.
		return PlaylistStatus.UNKNOWN;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio145980_PlaylistManager.currentPlaylist = playlist;
	}

	/*
	 * Saves the playlist to a file with the given name.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Rejected input (null playlist, null or empty filename) jumps to the ERROR_SAVING
		// broadcast below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field for cancellation; onDestroy does not flag it while the status is
			// SAVING.
			this.cache = new PlaylistStore(playlist);
			if (this.cache == null) {
				return;
			}
			try {
				// Only IOException is caught; the failure path below then runs.
				this.cache.save(this, filename);
				// On success
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
				// Success exits here, leaving the lines below for failures only.
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// On failure
		setStatus(PlaylistStatus.ERROR_SAVING);
		// ERROR_SAVING is set just before, because broadcastError reads the status field.
		broadcastError(filename, null);
	}

	/*
	 * Sets the status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field changes first so this instance's broadcasts pick up the new value immediately.
		this.status = status;
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// commit blocks until written, so getStatus called afterwards returns this value.
				editor.putString("STATUS", status.name());
				// Commit synchronously
				editor.commit();
			}
		}
	}

	/*
	 * Broadcasts an error
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status always travels with the error; filename and ID are optional extras.
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}

	/*
	 * Returns whether the current playlist is being expanded
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Answers from the persisted status, not an instance field.
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/*
	 * Returns whether the current playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// True for LOADING or EXPANDING, false for SAVING.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/*
	 * Returns whether the current playlist is being saved or expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is flagged on destroy only when the status is not SAVING, so a save under way is
		// not flagged here but a load is.
		if (this.status != PlaylistStatus.SAVING && this.cache != null) {
			if (this.cache.isLoading() || this.cache.isSaving()) {
				this.cache.state = TaskState.CANCELLED;
			}
		}
		if (this.expander != null) {
			// A finished expander is left unchanged.
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	/*
	 * Loads, expands or saves a playlist and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A null action equals none of the literals and is ignored.
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.LOAD".equals(action)) {
				// Set before validation, so rejected loads still pass through LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// Maximum age in milliseconds for a saved playlist to count as fresh.
				final long maxAgeMs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
				// An invalid filename reports ERROR_LOADING without touching the store.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMs);
					// Cancellation checks come first, so a successfully read playlist is discarded
					// and FRESH is replaced by CANCELLED_LOADING.
					if (this.cancelled) {
						// If cancelled while loading, return
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ((this.cache != null && this.cache.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						// A cancel was requested while loading.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// If the playlist could not be loaded, broadcast this event.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent
								.setAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
						// or LOADING after a store failure without an exception.
						notLoadedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",
								this.status.name());
						notLoadedIntent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					} else if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent
								.setAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before broadcasting, so receivers can fetch it right away.
						Audio145980_PlaylistManager.currentPlaylist = playlist;
						loadedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(loadedIntent);
					}
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
			   	Playlist expandingPlaylist = getCurrentPlaylist();
		    	Playlist expandedPlaylist = null;
		    	String expandingPlaylistID = null;
			
				// If there is no current playlist, the final else reports ERROR_EXPANDING with no
				// filename or ID.
				if (expandingPlaylist != null) {
					expandingPlaylistID = expandingPlaylist.getId();
                	// Each extra should hold a string-array resource ID; when absent it reads as
                	// 0.
                	int filesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	// Shares the FILENAME extra with LOAD and SAVE and names where the expanded
                	// playlist is saved.
                	String SQLiteDBFilename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                	// Requires the save flag and a non-empty filename; a null filename still
                	// passes, and savePlaylist then reports ERROR_SAVING.
                	boolean save = !"".equals(SQLiteDBFilename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			        // A cancel received before expansion starts ends the request with no build.
			        if (this.cancelled) {
			            // If cancelled while expanding, return
			            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, expandingPlaylist.getId());
			            return;
			        } else if (expandingPlaylist != null) {
			        	Resources resources = getResources();
			        	if (resources != null) {
			        		// Stored in the field before build runs, so cancel() can reach it
			        		// mid-build.
			        		this.expander = new PlaylistExpander(expandingPlaylist.getId(),
			        				expandingPlaylist.getName());
			        		if (this.expander != null) {
			        			String res_files[] = resources.getStringArray(filesResID);
			        			String res_titles[] = resources.getStringArray(titlesResID);
	                			String res_descriptions[] = resources.getStringArray(descriptionsResID);
	                			String res_track_types[] = resources.getStringArray(trackTypesResID);
	                			// Merges the current playlist's lists with the four resource
	                			// arrays; a null from build counts as failure below.
	                			expandedPlaylist = expander.withId(expandingPlaylist.getFiles())
			        				.withTitle(expandingPlaylist.getTitles())
			        				.withDescription(expandingPlaylist.getDescriptions())
			        				.withSource(expandingPlaylist.getTrackTypes())
			        				.withTrackData(res_files, res_titles, res_descriptions, res_track_types)
			        				.build();
			        		}
			        	}
			        }
			        // A cancelled expander takes precedence over any built result, leaving
			        // currentPlaylist unchanged.
			        if (this.expander != null && this.expander.isCancelled()) {
			        	// A cancel was requested while expanding.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, expandingPlaylistID);
					} else {
			            if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
			            } else {
			                // Ends the request with no expanded broadcast and no save.
			                setStatus(PlaylistStatus.ERROR_EXPANDING);
			                broadcastError(null, expandingPlaylistID);
			                return;
			            }
			            if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent
									.setAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Updated before the broadcast, so receivers see the expanded
							// playlist.
							Audio145980_PlaylistManager.currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						// Now, if requested, save it, too.
						if (save) {
							// Chained save: the status goes SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, SQLiteDBFilename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.SAVE".equals(action)) {
				// Recorded even if savePlaylist then rejects the input.
				setStatus(PlaylistStatus.SAVING);
				// Writes the static current playlist, which stays null until a load or expand
				// succeeds.
				savePlaylist(Audio145980_PlaylistManager.currentPlaylist, 
						intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/*
	 * In addition to handling the default Intents, cancels an in-progress load
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so a CANCEL reaches work that is
		// already running on the worker.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.CANCEL".equals(action)) {
				// Also makes later queued LOAD and EXPAND requests in this instance report
				// cancellation.
				this.cancelled = true;
				if (this.cache != null) {
					// Cancel any load or save in progress
					this.cache.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					// Cancel any expansion in progress
					this.expander.cancel();
				}
				// Requests a stop; onDestroy then cancels whatever store or expander is still
				// active.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
