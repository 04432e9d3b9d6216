/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome as a broadcast with the default category. A successful load or expand
 * stores its playlist in the static currentPlaylist, and expand and save requests then work on
 * whatever was left there. Each status change is also written to a private SharedPreferences file
 * under the key STATUS, so the static helpers can read the state from any context without a
 * service instance. Cancellation arrives through onStartCommand on the main thread, and the worker
 * sees it through volatile fields.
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

public class Audio145914_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Evaluates to 86,400,000 milliseconds and is used when a load intent carries no max-age
	 * extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000; // 24 hours
	
	public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives a single service instance for as long as the process lives. A
	 * successful load or expand sets it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
    /**
     * These four fields are volatile because onStartCommand and onDestroy write them on the main
     * thread while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStore playlistCache;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a cancel request sets this, it stays true for this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Loads the file into a new store and returns its playlist only if the store's timestamp is
	 * within maxAgeMillisecs. Otherwise it returns null after recording STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled or failed store returns null without a new status, which leaves
	 * LOADING in place.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistCache = new PlaylistStore();
		if (playlistCache != null) {
			try {
				// Taken before the load, so the age counts from the start of the request. Example:
				// with the default limit and a timestamp 90,000,000 ms before now, the age exceeds
				// 86,400,000 and the result is STALE.
				long now = System.currentTimeMillis();
				playlistCache.load(this, filename);
				if (playlistCache.isCancelled() || playlistCache.hasFailed()) return null;
				long ageMillisecs = now - playlistCache.timestamp;
				// A limit of zero or less turns the age check off. A negative age, meaning a
				// timestamp later than now, is treated as stale.
				if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
					updateStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = playlistCache.read(this);
					updateStatus(PlaylistStatus.FRESH);
				}
			} 
			catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when the preference file has no STATUS entry. Otherwise it returns the enum
	 * constant whose name updateStatus last stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This file name must stay identical to the one in updateStatus, or the status the worker
		// writes will not be found here.
		SharedPreferences sharedPref = context.getSharedPreferences("com.example.player.Audio145914.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				String statusStr = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()); 
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a new store, writes it and broadcasts
	 * PLAYLIST_SAVED with the filename. Because playlistCache is replaced, a cancel request marks
	 * this save's store.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		playlistCache = new PlaylistStore(playlist);
		if (playlistCache == null) {
			return;
		}
		try {
			playlistCache.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			Intent savedIntent = new Intent();
			savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(savedIntent);
		} 
		catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the status in the field, which broadcastError and onDestroy read, and in
	 * SharedPreferences for readStatus. commit writes synchronously, so the value is stored before
	 * this method returns.
	 */
	private void updateStatus(PlaylistStatus status) { 
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences("com.example.player.Audio145914.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Adds the current status name so receivers can tell which failure happened. The filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper appContext) {
		PlaylistStatus status = readStatus(appContext);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Like the other two helpers, this reads the persisted status, so it reflects the last state
	 * written even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus status = readStatus(appContext);
		return ((status == PlaylistStatus.LOADING) || 
				(status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus status = readStatus(appContext);
		return ((status == PlaylistStatus.SAVING) || 
				(status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The name given here labels the worker thread that IntentService creates.
	 */
	public Audio145914_PlaylistManager() { super("Audio145914_PlaylistManager"); }

    @Override
    public void onCreate() { 
    	super.onCreate();
    }

    @Override
    public void onDestroy() { 
    	// While a save is in progress the store is left alone. Otherwise a store that is still
    	// loading or saving is marked CANCELLED. A pending or running expander is cancelled
    	// whatever the status is.
    	if (status != PlaylistStatus.SAVING) {
	    	if (playlistCache != null &&
	    		(playlistCache.isLoading() || playlistCache.isSaving())) {
	       		playlistCache.state= TaskState.CANCELLED;
	    	}
    	}
		if (expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	// LOADING is recorded before the filename is checked, so readers see the request as
        	// started even if it fails at once.
        	updateStatus(PlaylistStatus.LOADING);
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // Load the Playlist
            if (filename == null || "".equals(filename)) {
            	updateStatus(PlaylistStatus.ERROR_LOADING);				
				broadcastError(filename, null);
            }
            else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked before the result, so a playlist loaded after a cancel
				// request is thrown away. The expander check also catches a cancel that hit an
				// earlier expand in this instance.
				if (cancelled ||
			    	(playlistCache != null &&
			        playlistCache.isCancelled()) ||
			        (expander != null &&
			        expander.isCancelled())) {
			        updateStatus(PlaylistStatus.CANCELLED_LOADING);				
			        broadcastError(filename, null);
			    }
	            else if (playlist != null) {
	            	if (playlist != null) {
						// Broadcast PLAYLIST_LOADED
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Published before the broadcast, so receivers that call
						// getCurrentPlaylist get the new playlist.
						currentPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loadedIntent);
	            	}
	            }
	            else {
					// Broadcast PLAYLIST_NOT_LOADED
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status sent is whichever of STALE, NOT_FOUND or ERROR_LOADING
					// loadPlaylist recorded, or still LOADING when the store reported failure.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notLoadedIntent);
	            }
            }
        } else if (ACTION_EXPAND.equals(action)) {
        	updateStatus(PlaylistStatus.EXPANDING);
        	// Expansion starts from the playlist left by the last load or expand. If there is
        	// none, ERROR_EXPANDING is broadcast without a filename or playlist id.
        	final Playlist playlist = currentPlaylist;
        	if (playlist != null)  {
        		final String playlistId = playlist.getId();
	        	// Each resource id defaults to 0 when its extra is absent.
	        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// An empty filename turns off saving even if it was requested. A null filename
	        	// does not, and savePlaylist later rejects it with ERROR_SAVING.
	        	final boolean saveAfterExpanding = ("".equals(filename) ? 
	        										false : 
	        										intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	        	Playlist expandedPlaylist = null;
	            // Expand the Playlist
				if (cancelled) {
		            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				}
				else {
					if (playlist != null) {
			        	Resources res = getResources();
			        	if (res != null) {
							// A new expander replaces any earlier one, so onStartCommand and
							// onDestroy act on this expansion. It merges the current playlist's
							// own track lists with the four string arrays read from resources and
							// then builds the result.
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander.withId(playlist.getFiles())
														   .withTitle(playlist.getTitles())
														   .withDescription(playlist.getDescriptions())
														   .withSource(playlist.getTrackTypes())
														   .withTrackData(files, titles, descriptions, trackTypes)
														   .build();
							}
			        	}
					}
				}
				// Cancellation takes priority over any result. Without a cancel, a null result
				// means the build produced nothing.
				if (expander != null && 
					expander.isCancelled()) {
		            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);				
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist == null) {
	                updateStatus(PlaylistStatus.ERROR_EXPANDING);				
					broadcastError(null, playlistId);
				}
				else {
	                updateStatus(PlaylistStatus.EXPANDED);				
	                if (expandedPlaylist != null) {
						// Broadcast PLAYLIST_EXPANDED
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Published before the broadcast, so receivers see the expanded playlist
						// through getCurrentPlaylist.
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(expandedIntent);
	                }
					// Saving runs after the expanded broadcast, so receivers get PLAYLIST_EXPANDED
					// before PLAYLIST_SAVED or a save error.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
        	}
        	else {
	            updateStatus(PlaylistStatus.ERROR_EXPANDING);				
				broadcastError(null, null);
        	}
        } else if (ACTION_SAVE.equals(action)) {
        	// savePlaylist sets SAVING again. If there is no current playlist or no filename, the
        	// request ends in ERROR_SAVING.
        	updateStatus(PlaylistStatus.SAVING);
        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
        	// cancellation is handled in onStartCommand
        }

    }	
    
	/**
	 * Runs on the main thread when an intent arrives, before it is queued for the worker, so a
	 * cancel can reach a request already in progress. It sets the flag, marks the store and
	 * expander as cancelled and asks the service to stop. The cancel intent is still queued, and
	 * onHandleIntent does nothing with it.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistCache != null) playlistCache.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
    	}
    	return super.onStartCommand(intent, flags, startId);
	}

}
