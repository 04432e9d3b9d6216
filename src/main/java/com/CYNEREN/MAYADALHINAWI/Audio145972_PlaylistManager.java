/*
 * Runs playlist load, expand and save requests one queued intent at a time on the IntentService
 * worker thread, and reports each outcome as a broadcast whose action carries this class's prefix.
 * A load reads a stored playlist through PlaylistStore, keeps it only if it is recent enough, and
 * publishes it in the static currentPlaylist. An expand builds a new playlist from that current
 * one plus string-array resources through PlaylistExpander, and can then save it; a save writes
 * the current playlist through PlaylistStore. Each step records a PlaylistStatus both in a
 * volatile field and in a private preferences file, which the static query methods read. A CANCEL
 * intent is acted on in onStartCommand on the main thread, marking the shared volatile fields that
 * the worker checks after each step.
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
public class Audio145972_PlaylistManager extends IntentService {

	/**
	 * Store for the most recent load or save, replaced by each loadPlaylist and savePlaylist call;
	 * volatile because onStartCommand and onDestroy on the main thread mark it cancelled while the
	 * worker is using it.
	 */
	private volatile PlaylistStore cache;

	/**
	 * Builder from the latest EXPAND; it stays set after that request ends, so later LOAD requests
	 * also consult its cancelled state.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so once true every later LOAD or
	 * EXPAND handled by this instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status set; broadcastError and the not-loaded broadcast read this field, so setStatus
	 * must be called before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives service instances: LOAD sets it only when a read succeeds, EXPAND
	 * replaces it with the expanded playlist, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist = null;

	public Audio145972_PlaylistManager() {
		// The name labels the worker thread that runs onHandleIntent.
		super("Audio145972_PlaylistManager");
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

		// A new store for each load, placed in the field before load starts so that a CANCEL
		// arriving during the read can mark it.
		this.cache = new PlaylistStore();
		if (this.cache != null) {
			try {
				// The clock is read before loading, so the time spent reading does not add to the
				// measured age.
				long now = System.currentTimeMillis();
				this.cache.load(this, filename);
				// Cancelled or failed without an exception: no status is set here, so a failed
				// store leaves the status at LOADING from onHandleIntent.
				if (this.cache.isCancelled() || this.cache.hasFailed()) {
					// playlist will be null here
				} else {
					// So that we can compare ages.
					long age = now - this.cache.timestamp;
					// A maxAge of zero or less turns the age check off. With the default of
					// 86,400,000 ms, a timestamp two hours old gives an age of 7,200,000 and is
					// FRESH, one from 25 hours ago is STALE, and a timestamp later than now gives
					// a negative age and is also STALE.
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
				// A missing file gets its own status, separate from other I/O failures.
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
		// Same preferences file and key that setStatus writes, so any context can read the
		// service's progress without a service instance.
		SharedPreferences settings = context.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// setStatus stores only name() values, which valueOf maps back; a string that names no
			// constant makes valueOf throw IllegalArgumentException.
			return PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		// No status saved yet yields UNKNOWN.
		return PlaylistStatus.UNKNOWN;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio145972_PlaylistManager.currentPlaylist = playlist;
	}

	/*
	 * Saves the playlist to a file with the given name.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips to the ERROR_SAVING broadcast at the
		// end, which carries the filename only if it is non-null.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so that a CANCEL can mark it; onDestroy does not mark a store
			// while the status is SAVING.
			this.cache = new PlaylistStore(playlist);
			if (this.cache == null) {
				return;
			}
			try {
				// An IOException from save falls through to the failure path below; any other
				// exception propagates out of the worker.
				this.cache.save(this, filename);
				// On success
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
				// Success returns here, so the failure lines below run only for rejected input or
				// an IOException.
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// On failure
		setStatus(PlaylistStatus.ERROR_SAVING);
		// broadcastError reads the status field, so ERROR_SAVING is set first.
		broadcastError(filename, null);
	}

	/*
	 * Sets the status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first so this instance's broadcasts see the new value at once.
		this.status = status;
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Because commit blocks until the value is written, a getStatus call made after
				// this returns sees the new value.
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
		intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included; filename and playlist ID are added only when
		// non-null, so receivers must treat both as optional.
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
		// Uses the persisted status rather than the instance field, so it answers for whichever
		// request wrote last.
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/*
	 * Returns whether the current playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// SAVING counts as neither.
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
		// While the status is SAVING a running store is left unmarked, so destroying the service
		// does not flag an in-progress save, while loads are flagged.
		if (this.status != PlaylistStatus.SAVING && this.cache != null) {
			if (this.cache.isLoading() || this.cache.isSaving()) {
				this.cache.state = TaskState.CANCELLED;
			}
		}
		if (this.expander != null) {
			// Only a pending or running expander is cancelled; a finished one keeps its state.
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
			// The action is compared by calling equals on the literal, so a null action matches
			// nothing and the intent is ignored.
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the filename is checked, so even a rejected request
				// passes through LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// Maximum age in milliseconds for a saved playlist to count as fresh.
				final long maxAgeMs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
				// A null or empty filename never reaches loadPlaylist; it reports ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMs);
					// Cancellation is checked before the result, so a playlist already read is
					// dropped and FRESH is overwritten by CANCELLED_LOADING.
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
								.setAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store reported failure without
						// throwing.
						notLoadedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",
								this.status.name());
						notLoadedIntent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					} else if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent
								.setAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is published before the broadcast, so receivers calling
						// getCurrentPlaylist see the new one.
						Audio145972_PlaylistManager.currentPlaylist = playlist;
						loadedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(loadedIntent);
					}
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
			   	Playlist expandingPlaylist = getCurrentPlaylist();
		    	Playlist expandedPlaylist = null;
		    	String expandingPlaylistID = null;
			
				// With no current playlist, control goes to the final else and reports
				// ERROR_EXPANDING with neither filename nor ID.
				if (expandingPlaylist != null) {
					expandingPlaylistID = expandingPlaylist.getId();
                	// Each of the four extras must name a string-array resource; a missing extra
                	// reads as 0.
                	int filesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	// The same FILENAME extra used by LOAD and SAVE; here it is the target of the
                	// optional save.
                	String SQLiteDBFilename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                	// Saving needs the flag and a filename that is not empty; a null filename
                	// passes this test, and savePlaylist then reports ERROR_SAVING.
                	boolean save = !"".equals(SQLiteDBFilename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			        // A cancel received before expansion starts ends the request without building
			        // anything.
			        if (this.cancelled) {
			            // If cancelled while expanding, return
			            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, expandingPlaylist.getId());
			            return;
			        } else if (expandingPlaylist != null) {
			        	Resources resources = getResources();
			        	if (resources != null) {
			        		// Placed in the field before building, so a CANCEL can call cancel()
			        		// on it during the build.
			        		this.expander = new PlaylistExpander(expandingPlaylist.getId(),
			        				expandingPlaylist.getName());
			        		if (this.expander != null) {
			        			String res_files[] = resources.getStringArray(filesResID);
			        			String res_titles[] = resources.getStringArray(titlesResID);
	                			String res_descriptions[] = resources.getStringArray(descriptionsResID);
	                			String res_track_types[] = resources.getStringArray(trackTypesResID);
	                			// Combines the current playlist's files, titles, descriptions and
	                			// track types with the four resource arrays; a null result from
	                			// build is treated as failure below.
	                			expandedPlaylist = expander.withId(expandingPlaylist.getFiles())
			        				.withTitle(expandingPlaylist.getTitles())
			        				.withDescription(expandingPlaylist.getDescriptions())
			        				.withSource(expandingPlaylist.getTrackTypes())
			        				.withTrackData(res_files, res_titles, res_descriptions, res_track_types)
			        				.build();
			        		}
			        	}
			        }
			        // Cancellation wins over the result: a cancelled build reports
			        // CANCELLED_EXPANDING even if build returned a playlist, and currentPlaylist
			        // is not replaced.
			        if (this.expander != null && this.expander.isCancelled()) {
			        	// A cancel was requested while expanding.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, expandingPlaylistID);
					} else {
			            if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
			            } else {
			                // Returning here means no expanded broadcast and no save.
			                setStatus(PlaylistStatus.ERROR_EXPANDING);
			                broadcastError(null, expandingPlaylistID);
			                return;
			            }
			            if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent
									.setAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers see the expanded
							// playlist.
							Audio145972_PlaylistManager.currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						// Now, if requested, save it, too.
						if (save) {
							// Runs after the EXPANDED broadcast; the status then moves to SAVING
							// and ends at SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, SQLiteDBFilename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.SAVE".equals(action)) {
				// Persisted even when savePlaylist then rejects its input.
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist, which is null until a load or expand has
				// succeeded.
				savePlaylist(Audio145972_PlaylistManager.currentPlaylist, 
						intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/*
	 * In addition to handling the default Intents, cancels an in-progress load
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before super queues the intent for the worker, so a CANCEL
		// takes effect while an earlier intent is still being handled.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.cache != null) {
					// Cancel any load or save in progress
					this.cache.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					// Cancel any expansion in progress
					this.expander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels any store or expander still
				// active.
				stopSelf();
			}
		}
		// super still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
