package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} to deal with general creation and handling of {@link 
 * Playlist} objects.
 * <br />
 * Presently, this class is used to deal with three basic activities:
 * <ul><li>loading an existing {@link Playlist} object from a file (by deserialising 
 * the object); cancelling the load operation, if possible</li>
 * <li>expanding a {@link Playlist} object based on external data (usually loaded 
 * into the application as static resources) to produce all necessary lists 
 * from which a new or updated object can be derived</li>
 * <li>saving an existing {@link Playlist} object to a file (by serialising the 
 * object)</li></ul>
 * <b>Please note</b>
 * <br />
 * In order to run, this service must declared in the <em>AndroidManifest.xml</em> file like 
 * this:
 * <pre>{@code
 * <service android:name=".Audio145904_PlaylistManager" />
 * }</pre>
 */

public class Audio145904_PlaylistManager extends IntentService {

	/**
	 * Also names the private SharedPreferences file that holds the persisted status. Renaming it
	 * makes getStatus() lose any status already stored.
	 */
	private static final String LOG_TAG = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager";
	private static final String STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Default maximum age of stored playlist data: one day in milliseconds. */
	private static final long RESOURCE_AGE_MAX = 86400000L;

	/**
	 * Static, so the playlist outlives this service instance. ACTION_EXPAND and ACTION_SAVE work
	 * on it, and load and expand replace it only on success.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand() writes these on the main thread while onHandleIntent()
	 * reads them on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore fileStore;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * A general constructor to give the service a name which can be used for debugging.
     */
    public Audio145904_PlaylistManager() {
		super("Audio145904_PlaylistManager");
    }


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Loads a serialised {@link Playlist} from a file.
	 * @param fileName the name of a serialised {@link Playlist} file.
	 * @param ageMax the maximum age in milliseconds of the stored data; zero or less 
	 * accepts data of any age.
	 * @return the Playlist object loaded from the file indicated by filename if 
	 * this exists, is valid and is not stale; or null otherwise.
	 */
	private Playlist loadPlaylist(String fileName, long ageMax) {
		
		Playlist playlist = null;

		fileStore = new PlaylistStore();
		if (fileStore != null) {
			long timestamp = 0;
			try {
    			// Taken before load(), so the time spent loading does not count toward the age.
    			timestamp = System.currentTimeMillis();
				fileStore.load(this, fileName);
				// This return leaves the status as LOADING. onHandleIntent() then reports a
				// cancelled store as a cancelled load.
				if (fileStore.isCancelled() || fileStore.hasFailed()) {
					// Loading did not complete, so there is nothing to read.
					return null;
				}
				
				/*
				 * If ageMax is greater than zero, stored data older than ageMax 
				 * (or dated in the future) is treated as stale and not read.
				 */
				
				long age = timestamp - fileStore.timestamp;
				// Example: with ageMax 86400000 and data stored 90000000 ms before the load
				// started, age exceeds ageMax and the data is stale.
				if (ageMax > 0 && (age < 0 || age > ageMax)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = fileStore.read(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this handler must stay
				// before the general one to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Saves the provided {@link Playlist} object to a file and broadcasts 
	 * the outcome.
	 * @param playlist a playlist to be serialised to a file.
	 * @param filename the name and path of the file to which the 
	 * playlist should be serialised.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// With no playlist, or a missing or empty filename, this fails without touching any file.
		if (playlist == null || filename == null || "".equals(filename)) {
			// The status is set before broadcasting because broadcastError() copies the current
			// status into the intent.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		fileStore = new PlaylistStore(playlist);
		if (fileStore != null) {
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}


	/**
	 * Reads the status persisted by setStatus(), so any context can query it without a running
	 * service. Returns UNKNOWN when none was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences(LOG_TAG, MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
			// Enum.valueOf throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPreferences = getSharedPreferences(LOG_TAG, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(STATUS, newStatus.name());
				// commit() writes synchronously, so the new status is stored before any broadcast
				// that follows, and receivers calling getStatus() see it.
				editor.commit();
			}
		}
	}

	
	/**
	 * Callers set the status first, because the intent reports whatever status is current.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	
	static boolean isExpanding(ContextWrapper context) {
		boolean result = getStatus(context) == PlaylistStatus.EXPANDING;
		return result; 
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		boolean result = 
				status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
		return result; 
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		boolean result = 
				status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
		return result; 
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		// A store is not cancelled while the status is SAVING, so a save in progress keeps running
		// as the service is destroyed.
		if (status != PlaylistStatus.SAVING && fileStore != null && 
				(fileStore.isLoading() || fileStore.isSaving())) 
		{
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			String action = workIntent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so isLoadingOrExpanding() is true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, data older than one day is rejected.
				long ageMax = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, RESOURCE_AGE_MAX);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, ageMax);
					
					// Once set, cancelled is never cleared in this instance. Every later load it
					// handles therefore reports cancellation, even when the file was read.
					if (cancelled || 
							(fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist(), such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist result = null;

				// Copied once so that a setCurrentPlaylist() call during expansion does not change
				// the playlist being worked on.
				Playlist current = currentPlaylist;
				if (current != null) {
					String playlistId = current.getId();

					// A missing id extra yields 0, which is not a valid resource id, and
					// getStringArray() then throws Resources.NotFoundException.
					int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = workIntent.getStringExtra(EXTRA_FILENAME);
					// When the flag is set but the filename is missing, this is still true.
					// savePlaylist() then rejects the save with ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) && workIntent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								result = expander.
										withId(current.getFiles()).
										withTitle(current.getTitles()).
										withDescription(current.getDescriptions()).
										withSource(current.getTrackTypes()).
										withTrackData(files, titles, descriptions, trackTypes).
										build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast and
							// before any save. Receivers calling getCurrentPlaylist() therefore
							// see it.
							setCurrentPlaylist(result);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, result.getId());
							sendBroadcast(broadcast);
						}
						// The save runs on the same worker thread after the expanded broadcast and
						// sends its own saved or error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread as soon as the intent arrives, so cancellation reaches
			// work already running instead of waiting in the queue.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id stops the service even if other intents are still
				// queued.
				stopSelf();
			}
		}
		// The superclass still queues the cancel intent, and it later reaches onHandleIntent(),
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
