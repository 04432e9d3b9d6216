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
 * Runs LOAD, EXPAND and SAVE one at a time on the worker thread, while CANCEL acts in
 * onStartCommand as soon as it arrives. The status is kept in preferences so the static helpers
 * need no instance.
 */
public class Audio145910_PlaylistManager extends IntentService {

	
	public Audio145910_PlaylistManager() {
		super("Audio145910_PlaylistManager");
	}

	/**
	 * Static so it outlives each service instance; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;	
	/**
	 * Set only by CANCEL and never cleared, so later LOAD or EXPAND work in this instance reports
	 * cancellation.
	 */
	private volatile boolean cancelled;
	
	/** The instance of PlaylistStore managed by the service*/
	private volatile PlaylistStore storage;
	/** The expander used to create a new instance of Playlist*/
	private volatile PlaylistExpander expander;
	/** The current status of the service*/
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	
	/**
	 * Safe access to the current playlist.
	 * @return the current playlist (may be null)
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/** Safe set access to the current playlist.
	 * @param playlist a Playlist (or null)
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist=playlist;
	}

	/**
	 * Safe access to the stored status of this service.
	 * @param context the context to read the preferences from
	 * @return the status (or unknown)
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		// valueOf throws IllegalArgumentException for a name that is no PlaylistStatus constant.
		PlaylistStatus storedStatus=PlaylistStatus.UNKNOWN;
		SharedPreferences prefs=context.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager",Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(
				"STATUS"))
			storedStatus=PlaylistStatus.valueOf(prefs.getString(
					"STATUS",PlaylistStatus.UNKNOWN.name()));
		return storedStatus;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving keeps running, so destroying the service does not cut a save
		// short.
		if (status!=PlaylistStatus.SAVING)
			if (storage!=null && (storage.isLoading() || storage.isSaving()))
				storage.state=TaskState.CANCELLED;
		if (expander!=null && ( expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Sets the current status and stores it in the application preferences.
	 * @param currentStatus the new status
	 */
	private void setStatus(PlaylistStatus currentStatus) {
		// Set before the write because broadcastError reads the field; commit is synchronous, so
		// readers see the new status once this returns.
		status=currentStatus;
		SharedPreferences prefs=getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager",Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS",currentStatus.name());	
				editor.commit();
			}
		}
	}
	
	/**
	 * Loads a file into a new storage.
	 * @param localFilename the file to be loaded
	 * @param requiredMaxAge maximum accepted age in milliseconds (0 or less accepts any age)
	 * @return the contents of the file as a Playlist (or null if unsuccessful)
	 */
	private Playlist loadPlaylist(String localFilename,long requiredMaxAge) {
		Playlist result=null;
		
		// A fresh store per load, held in the field so a CANCEL during the load can mark it.
		storage= new PlaylistStore();
		if (storage!=null) {
			try {
				long now=System.currentTimeMillis();
				storage.load(this,localFilename);
				// On cancel or failure the result stays null and the status stays LOADING.
				if (! (storage.isCancelled() || storage.hasFailed())) {
					// With the one-day default of 86400000, a file stamped two hours before now
					// has age 7200000 and is FRESH; a future timestamp gives a negative age and is
					// STALE.
					long ageInMillisecs=(now-storage.timestamp);
					if ( requiredMaxAge<=0 ||
						 requiredMaxAge>0 && ageInMillisecs>=0 && ageInMillisecs<=requiredMaxAge) {
						result=storage.read(this);
						setStatus(PlaylistStatus.FRESH);
					} else setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// report the file was not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Saves a given playlist to local storage.
	 * @param playlist the playlist to be saved
	 * @param localFilename an arbitrary local filename
	 */
	private void savePlaylist(Playlist playlist,String localFilename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING below.
		if (playlist!=null && localFilename!=null && !"".equals(localFilename)) {
		
			// Set before the store exists so onDestroy leaves the save running.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist); 
			if (storage==null)
				return;
			try {
				storage.save(this,localFilename);
				setStatus(PlaylistStatus.SAVED);	
				// broadcast success storing the file
				Intent intent=new Intent();
				intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",localFilename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// if we get here something went wrong
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(localFilename, null);
	}

	/**
	 * Broadcasts an error as described by the current status,
	 * plus a filename and/or a playlist identifier if any.
	 * @param localFilename the file concerned (or null)
	 * @param playlistId the playlist concerned (or null)
	 */
	private void broadcastError(String localFilename, String playlistId) {
			Intent intent= new Intent();
			intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Callers set the status first, since it is the only description of the error sent.
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",status.name());
			if (localFilename!=null)
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",localFilename);
			if (playlistId!=null)
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",playlistId);
			sendBroadcast(intent);
	}

	/**
	 * Safely determines whether the service is currently expanding a playlist.
	 * @param context the context to read the preferences from
	 * @return true if the service is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These read the last status written, which can outlast the service.
		return getStoredStatus(context)==PlaylistStatus.EXPANDING;
	}
	/**
	 * Safely determines whether the service is currently busy loading or expanding.
	 * @param context the context to read the preferences from
	 * @return true if the service is busy
	 */	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus=getStoredStatus(context);
		return currentStatus==PlaylistStatus.LOADING ||
				currentStatus==PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Safely determines whether the service is currently busy saving or
	 * expanding.
	 * @param context the context to read the preferences from
	 * @return true if the service is busy
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus=getStoredStatus(context);
		return currentStatus==PlaylistStatus.SAVING ||
				currentStatus==PlaylistStatus.EXPANDING;
	}
	
	/** Executes the incoming commands to LOAD, EXPAND or SAVE a playlist
	 * as long as these are not CANCELLED beforehand */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent!=null) {
			final String action=intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.LOAD".equals(action)) {
				// LOAD a playlist file
				setStatus(PlaylistStatus.LOADING);
				String localFilename=intent.getStringExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				long requiredMaxAge=intent.getLongExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (localFilename!=null && !"".equals(localFilename)) {
					Playlist newPlaylist=loadPlaylist(localFilename,requiredMaxAge);					
					// Checked after the load because CANCEL can arrive while it runs, and it wins
					// over a loaded result. The expander may be left from an earlier EXPAND; its
					// cancelled state counts too.
					if (cancelled || (storage!=null && storage.isCancelled()) ||
							( expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);	
						// broadcast error loading the file
						broadcastError(localFilename, null);	
					} else if (newPlaylist!=null) {
						// set the static playlist to be returned and broadcast success loading from file
						if (newPlaylist!=null) {			
							Intent newIntent=new Intent();
							newIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_LOADED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling
							// getCurrentPlaylist see the new playlist; EXPAND does the same.
							currentPlaylist=newPlaylist;
							newIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",localFilename);
							sendBroadcast(newIntent);
						}
					} else {
						// broadcast no playlist loaded
						Intent newIntent=new Intent();
						// The status sent is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// when the store failed.
						newIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",status.name());
						newIntent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",localFilename);
						sendBroadcast(newIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(localFilename, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND the current playlist based on string array resources included with the app
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so the expansion works from one playlist even if setCurrentPlaylist
				// runs meanwhile.
				Playlist previousPlaylist=currentPlaylist;
				if (previousPlaylist!=null) {
					String previousPlaylistId=previousPlaylist.getId();
					Playlist expandedPlaylist=null;
					// Each id defaults to 0, for which getStringArray throws
					// Resources.NotFoundException, so all four must be supplied.
					int filesResId=intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",0);
					int titlesResId=intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",0);
					int descriptionsResId=intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
					int trackTypesResId=intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
					String expandedPlaylistFilename=intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off whatever the flag says; a missing one
					// leaves it on, and savePlaylist then reports ERROR_SAVING.
					boolean mustSaveResult="".equals(expandedPlaylistFilename)?false:
						intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
						// broadcast cancelled playlist expansion
						broadcastError(null, previousPlaylist.getId());			
						return;
					} else if (previousPlaylist!=null) {
						Resources resources=getResources();
						if (resources!=null) {
							// Kept in the field before building so a CANCEL during the build can
							// reach it.
							expander=new PlaylistExpander(
									previousPlaylist.getId(),previousPlaylist.getName());
							if (expander!=null) {
								String[] files=resources.getStringArray(filesResId);
								String[] titles=resources.getStringArray(titlesResId);
								String[] descriptions=resources.getStringArray(descriptionsResId);
								String[] trackTypes=resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander
									.withDescription( previousPlaylist.getDescriptions())
									.withId(previousPlaylist.getFiles())
									.withTitle(previousPlaylist.getTitles())
									.withSource( previousPlaylist.getTrackTypes())
									.withTrackData(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					if (expander!=null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// broadcast cancelled playlist expansion
						broadcastError(null, previousPlaylistId);	
					} else if (expandedPlaylist!=null) {
						setStatus(PlaylistStatus.EXPANDED);
						// broadcast success expanding the playlist
						if (expandedPlaylist!=null) {
							Intent newIntent=new Intent();
							newIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist=expandedPlaylist;
							newIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());
							sendBroadcast(newIntent);
						}
						// now save the playlist to the file specified by the intent request
						if (mustSaveResult==true)
							savePlaylist(expandedPlaylist, expandedPlaylistFilename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// broadcast error expanding playlist
						broadcastError(null, previousPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// broadcast error expanding playlist
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE the current playlist to a file
				setStatus(PlaylistStatus.SAVING);
				Playlist finalPlaylist=Audio145910_PlaylistManager.getCurrentPlaylist();
				String finalPlaylistFilename=intent.getStringExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				savePlaylist(finalPlaylist, finalPlaylistFilename);
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.CANCEL".equals(action)) {
				/* nothing to do here, since CANCEL is handled in onStartCommand */
			}
		}
		
	}
	
	/** Handles CANCEL requests as soon as they arrive, cancelling
	 * any running loading or expanding task and stopping the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			final String action=intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread ahead of the queue, so it can flag work still running;
				// the intent is also queued, where onHandleIntent ignores it.
				cancelled=true;
				if (storage!=null)
					storage.state=TaskState.CANCELLED;
				if (expander!=null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
