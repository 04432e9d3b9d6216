package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class defines an IntentService whose purposes are:
 * (1) to REACT to the following action:
 * AUDIO
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.LOAD
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.EXPAND
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.SAVE
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.CANCEL
 * (2) to DO things asynchronously, keeping the GUI responsive at all times; and
 * (3) to COMMUNICATE back by broadcasting the following action:
 * -->  com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_LOADED
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_EXPANDED
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_SAVED
 * --> com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.ERROR
 */
public class Audio145929_PlaylistManager extends IntentService {
	
	// Declare some static Strings:
	static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.ERROR";
	/**
	 * Extra keys lack the Audio145929 segment, so they are identical across the PlaylistManager
	 * classes; only actions, broadcasts and the preferences name tell the managers apart.
	 */
	static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Action names carry the Audio145929 segment, so an intent built with another manager's action
	 * matches no branch in onHandleIntent and is ignored.
	 */
	static final String ACTION_LOAD = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.CANCEL";
	/**
	 * Also names the SharedPreferences file, so each manager persists its own STATUS entry;
	 * readStatus and setStatus must use the same name.
	 */
	static final String PLAYLIST_PREF_NAME = "com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager";
	static final String STATUS_PREF_NAME = "STATUS";

	// Declare the only static field:
	private static Playlist current;
	
	// Declare the volatile fields:
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN, the same value readStatus returns when nothing has been stored yet.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * cache and expander are assigned on the worker thread in onHandleIntent and read on the main
	 * thread in onStartCommand and onDestroy; volatile makes the latest reference visible to the
	 * cancelling side.
	 */
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;

	/**
	 * Constructor.
	 */
	public Audio145929_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio145929_PlaylistManager");
	}
	
	/**
	 * @return      the current playlist
	 */
	static Playlist getCurrent() {
		// current is static, so it outlives each service instance and is shared by every caller in
		// the process; it stays null until a load or expand succeeds or setCurrent is called.
		return current;
	}
	
	/**
	 * @param context       explicit Context
	 * @return              PlaylistStatus
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Initialize:
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Get and check reference to SharedPreferences:
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
		// Status is read from shared preferences, not from the instance field, so it reflects the
		// last setStatus of any instance. A stored name that is no PlaylistStatus constant
		// makes valueOf throw IllegalArgumentException.
		if (prefs != null) {
			// Check if STATUS preference exists:
			if (prefs.contains(STATUS_PREF_NAME)) {
				// Get STATUS preference that is stored as a string:
				String statusName = prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name());
				// Use the valueOf() utility method of the PlaylistStatus enum type that takes in
				// a variable of type String and transforms it into an enum value of type PlaylistStatus:
				playlistStatus = PlaylistStatus.valueOf(statusName);
			}
		}
		// Return result:
		return playlistStatus;
	}
	
	/**
	 * @param playlist      the playlist to set the current playlist to
	 */
	static void setCurrent(Playlist playlist) {
		Audio145929_PlaylistManager.current = playlist;
	}
	
	/**
	 * @param context       explicit Context
	 * @return              <b>true</b> if the PlaylistManager status is LOADING or EXPANDING and <b>false</b> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Check if the PlaylistManager status is LOADING or EXPANDING:
		PlaylistStatus playlistStatus = Audio145929_PlaylistManager.readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * @param context       explicit Context
	 * @return              <b>true</b> if the PlaylistManager status is EXPANDING and <b>false</b> otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Check if the PlaylistManager status is EXPANDING:
		PlaylistStatus playlistStatus = Audio145929_PlaylistManager.readStatus(context);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * @param context       explicit Context
	 * @return              <b>true</b> if the PlaylistManager status is SAVING or EXPANDING and <b>false</b> otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		// Check if the PlaylistManager status is SAVING or EXPANDING:
		PlaylistStatus playlistStatus = Audio145929_PlaylistManager.readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		// Call onCreate() of the superclass:
		super.onCreate();
	}
	
	/**
	 * Runs both after the queue drains and after stopSelf on CANCEL; only a cache or expander
	 * still pending or running is cancelled.
	 */
	@Override
	public void onDestroy() {
		// Make sure to change the status to CANCELLED if canceling in midstream of a long operation:
		if (this.status != PlaylistStatus.SAVING) {
			// A cache in use while SAVING is left alone, so a save in progress is never marked
			// CANCELLED here.
			if (this.cache != null) {
				if (this.cache.isLoading() || this.cache.isSaving()) {
					this.cache.state = TaskState.CANCELLED;
				}
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		// Call onDestroy() of the superclass:
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order; a CANCEL arrives here only
	 * after onStartCommand has already acted on it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Check that intent (if present) is valid:
		if (intent != null) {
			// Get the type of the requested action:
			String action = intent.getAction();
			// Compare the requested action to each known action to see which one is being requested:
			if (ACTION_LOAD.equals(action)) {
				// Set the status to LOADING:
				this.setStatus(PlaylistStatus.LOADING);
				// Extract Extras packaged with the ACTION_LOAD Intent:
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is 24 * 3600 * 1000 = 86,400,000 ms, one day; the product fits
				// in an int before widening to long.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				// A null or empty filename skips loading and reports ERROR_LOADING, with no
				// filename extra when it was null.
				if (filename != null && !"".equals(filename)) {
					// Load in a previously saved Playlist file:
					Playlist newPlaylist = this.loadPlaylist(filename, maxAgeMilliSecs);
					// If no cancellation request has occurred while the Playlist was being loaded
					// and neither the cache nor the expander was cancelled,
					// then broadcast the appropriate Intent depending on whether or not a valid Playlist was loaded:
					if (!this.cancelled && (this.cache == null || !this.cache.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						// Reached only when no cancellation was seen; a cancellation sends
						// CANCELLED_LOADING even after a successful load and leaves current
						// unchanged. NOT_LOADED carries the status loadPlaylist left, such as
						// NOT_FOUND or STALE.
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								// Create an Intent to report that the Playlist has been successfully loaded:
								Intent response = new Intent();
								// Set the action:
								response.setAction(BROADCAST_PLAYLIST_LOADED);
								// Set the category to DEFAULT:
								response.addCategory(Intent.CATEGORY_DEFAULT);
								// Update the current Playlist:
								Audio145929_PlaylistManager.setCurrent(newPlaylist);
								// Add in the filename as an Extra:
								response.putExtra(EXTRA_FILENAME, filename);
								// Broadcast the Intent:
								this.sendBroadcast(response);
							}
						}
						else {
							// Create an Intent to report that a Playlist could not be loaded:
							Intent response = new Intent();
							// Set the action:
							response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							// Set the category to DEFAULT:
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// Add in the status information as an extra:
							response.putExtra(EXTRA_STATUS, this.status.name());
							// Add in the filename as an Extra:
							response.putExtra(EXTRA_FILENAME, filename);
							// Broadcast the Intent:
							this.sendBroadcast(response);
						}
					}
					else {
						// Set the status to CANCELLED:
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Broadcast an Intent that the attempted load was cancelled:
						this.broadcastError(filename, null);
					}
				}
				else {
					// Set the status to reflect the problem (a Playlist can only be loaded with a valid filename):
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					// Broadcast the error:
					this.broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Set the status to EXPANDING:
				this.setStatus(PlaylistStatus.EXPANDING);
				// Extract Extras packaged with the ACTION_EXPAND Intent:
				Playlist newPlaylist = Audio145929_PlaylistManager.current;
				// Kept outside newPlaylist so the error broadcasts below still name the playlist
				// after newPlaylist is reset to null.
				String playlistId = null;
				// EXPAND works on the playlist already in current; with none, ERROR_EXPANDING is
				// broadcast without an id.
				if (newPlaylist != null) {
					// Get Id of Playlist to be expanded:
					playlistId = newPlaylist.getId();
					// Get the particular resources id's corresponding to the key given in the Extra:
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// All four resource ids must be supplied: an absent extra gives 0, which is no
					// valid resource id, and getStringArray then throws
					// Resources.NotFoundException.
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Get the filename:
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Get boolean to indicate if user wishes to save the expanded Playlist:
					boolean saveAfterExpanding = false;
					// Only an empty filename suppresses saving; a null filename still reads the
					// flag, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// Before attempting to expand the Playlist,
					// check for a cancellation request having occurred:
					if (this.cancelled) {
						// Set the status to CANCELLED:
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast that an attempt to expand the Playlist was cancelled:
						this.broadcastError(null, newPlaylist.getId());
						// Reset the reference:
						newPlaylist = null;
						return;
					}
					else {
						// Check that there is a Playlist to expand:
						if (newPlaylist != null) {
							// Retrieve the Resources:
							Resources res = this.getResources();
							if (res != null) {
								// Create a new PlaylistExpander:
								this.expander = new PlaylistExpander(newPlaylist.getId(), newPlaylist.getName());
								// A fresh expander replaces any earlier one, so the cancellation
								// test after expansion looks at this request's expander, which
								// onStartCommand can cancel from the main thread.
								if (this.expander != null) {
									// Retrieve the String array for the particular resources id:
									String[] mp3FileNames = res.getStringArray(filesResId);
									String[] mp3Titles = res.getStringArray(titlesResId);
									String[] mp3Descriptions = res.getStringArray(descriptionsResId);
									String[] mp3TrackTypes = res.getStringArray(trackTypesResId);
									// Expand the Playlist with the arrays and assign reference:
									newPlaylist =	this.expander.withTitle(newPlaylist.getTitles())
											.withDescription(newPlaylist.getDescriptions())
											.withId(newPlaylist.getFiles())
											.withSource(newPlaylist.getTrackTypes())
											.withTrackData(mp3FileNames, mp3Titles, mp3Descriptions, mp3TrackTypes).build();
								}
								else {
									newPlaylist = null;
								}
							}
							else {
								newPlaylist = null;
							}
						}
					}
					// Whether cancelled, errored or expanded, broadcast the appropriate Intent:
					if (this.expander != null && this.expander.isCancelled()) {
						// Set the status to CANCELLED:
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast that an attempt to expand the Playlist was cancelled:
						this.broadcastError(null, playlistId);
					}
					else if (newPlaylist != null) {
						// Set the status to EXPANDED:
						this.setStatus(PlaylistStatus.EXPANDED);
						// Broadcast that the Playlist has been successfully expanded:
						if (newPlaylist != null) {
							// (1) Create an Intent to report that the Playlist was successfully expanded:
							Intent response = new Intent();
							// (2) Set the action:
							response.setAction(BROADCAST_PLAYLIST_EXPANDED);
							// (3) Set the category to DEFAULT:
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// (4) Update the current Playlist:
							Audio145929_PlaylistManager.current = newPlaylist;
							// (5) Add in the playlistId as an Extra:
							response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							// (6) Broadcast the Intent:
							this.sendBroadcast(response);
						}
						// Check if the user asked to save the expanded Playlist:
						if (saveAfterExpanding) {
							// Save the expanded Playlist:
							this.savePlaylist(newPlaylist, filename);
						}
					}
					else {
						// Set the status to ERROR_EXPANDING:
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Broadcast the error:
						this.broadcastError(null, playlistId);
					}
				}
				else {
					// Set the status to ERROR_EXPANDING:
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Broadcast the error:
					this.broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set the status to SAVING:
				this.setStatus(PlaylistStatus.SAVING);
				// Extract Extras packaged with the ACTION_SAVE Intent:
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Save in a Playlist file:
				this.savePlaylist(Audio145929_PlaylistManager.current, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// The processing of this action has already taken place in onStartCommand()
			}
		}
	}
	
	/**
	 * @param filename       name of the file from which to load a Playlist
	 * @param maxAgeMillis   the maximum tolerable age of the saved Playlist
	 * @return               newly loaded Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Declare new reference to newly loaded Playlist:
		Playlist newPlaylist = null;
		// Use PlaylistStore for the loading:
		this.cache = new PlaylistStore();
		// If not null, load Playlist file and handle any exceptions that may ensue:
		if (this.cache != null) {
			// now is read before load(), so the time spent loading does not count toward the age.
			try {
				// Get current time:
				long now = System.currentTimeMillis();
				// Load Playlist:
				this.cache.load(this, filename);
				// Check that loading was neither cancelled nor failed:
				if (!this.cache.isCancelled() && !this.cache.hasFailed()) {
					// Calculate the age of the saved Playlist:
					long lastModified = cache.timestamp;
					// Example: now 10,000 and lastModified 4,000 give age 6,000, FRESH for a max
					// of 6,000 or more, STALE below. A negative age is STALE; maxAgeMillis <= 0
					// disables the check.
					long age = now - lastModified;
					// Check that age of saved Playlist is acceptable:
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						// Extract the Playlist from the cache:
						newPlaylist = this.cache.read(this);
						// Update the status:
						this.setStatus(PlaylistStatus.FRESH);
					}
					else {
						// Update the status:
						this.setStatus(PlaylistStatus.STALE);
						// Reset reference:
						newPlaylist = null;
					}
				}
			}
			catch (FileNotFoundException e) {
				// Update the status:
				this.setStatus(PlaylistStatus.NOT_FOUND);
				// Reset reference:
				newPlaylist = null;
			}
			catch (IOException e) {
				// Print the stack trace onto System.err (a PrintStream object):
				e.printStackTrace();
				// Update the status:
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				// Reset reference:
				newPlaylist = null;
			}
		}
		// Return Playlist:
		return newPlaylist;
	}
	
	/**
	 * @param current          Playlist to save
	 * @param filename         name of the file where the Playlist should be saved
	 */
	private void savePlaylist(Playlist current, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if (current != null && filename != null && !"".equals(filename)) {
			// Save the Playlist to the private storage area of the application:
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces the cache used for loading, so a later CANCEL or onDestroy acts on this
			// save cache.
			this.cache = new PlaylistStore(current);
			if (this.cache == null) {
				return;
			}
			try {
				this.cache.save(this, filename);
				// Update the status:
				this.setStatus(PlaylistStatus.SAVED);
				// Create an Intent to report that the Playlist was successfully saved:
				Intent response = new Intent();
				// Set the action:
				response.setAction(BROADCAST_PLAYLIST_SAVED);
				// Set the category to DEFAULT:
				response.addCategory(Intent.CATEGORY_DEFAULT);
				// Add in the filename as an Extra:
				response.putExtra(EXTRA_FILENAME, filename);
				// Broadcast the Intent:
				this.sendBroadcast(response);
				// This return keeps a successful save from also broadcasting ERROR_SAVING; an
				// IOException falls through to it.
				return;
			}
			catch (IOException e) {
			    // Print the stack trace onto System.err (a PrintStream object):
			    e.printStackTrace();
			}
		}
		// Send error status:
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		// Broadcast the error:
		this.broadcastError(filename, null);
	}
	
	/**
	 * Sets the status to the specified value
	 * and stores it in a SharedPreferences object.
	 * @param newStatus    new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Store new status:
		this.status = newStatus;
		// Get reference to SharedPreferences object:
		SharedPreferences prefs = this.getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			// Add data to prefs:
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Store STATUS data into prefs:
				editor.putString(STATUS_PREF_NAME, newStatus.name()); // STATUS data stored as a string
				// commit() writes synchronously on the worker thread, so the stored status is
				// current before the matching broadcast is sent.
				editor.commit();
			}
		}
	}
	
	/**
	 * @param filename          filename of Playlist being loaded or saved
	 * @param playlistId        Playlist id of Playlist being expanded
	 */
	private void broadcastError(String filename, String playlistId) {
		// Create an Intent to report the error:
		Intent response = new Intent();
		// Set the action:
		response.setAction(BROADCAST_ERROR);
		// Set the category to DEFAULT:
		response.addCategory(Intent.CATEGORY_DEFAULT);
		// Add in the status information as an extra:
		response.putExtra(EXTRA_STATUS, this.status.name());
		// Add in the filename as an Extra if not null
		if (filename != null) {
			// Filename and playlist id are added only when non-null, so receivers must handle
			// either being absent; the status extra is always present.
			response.putExtra(EXTRA_FILENAME, filename);
		}
		// Add in the playlistId if not null
		if (playlistId != null) {
			response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// Broadcast the Intent:
		this.sendBroadcast(response);		
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches an operation
	 * onHandleIntent is still executing. cancelled is never reset; stopSelf ends this instance,
	 * and later requests start a fresh one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check that intent (if present) is valid and contains the CANCEL action:
		if (intent != null && Audio145929_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			// Set the cancellation request:
			this.cancelled = true;
			// Cancel loading of Playlist (if any:)
			if (this.cache != null) {
				// The LOAD branch tests cache.isCancelled() after loading, besides the cancelled
				// flag.
				this.cache.state = TaskState.CANCELLED;
			}
			// Cancel expansion of Playlist (if any:)
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Stop the service:
			this.stopSelf();
		}
		// super still queues the CANCEL intent; onHandleIntent then does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
