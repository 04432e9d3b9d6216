/*
 * Runs playlist jobs on an IntentService worker thread. LOAD reads a saved playlist through
 * PlaylistStore and rejects it once it is past a maximum age. EXPAND builds a new playlist from
 * the current one plus string-array resources through PlaylistExpander, and may then save it; SAVE
 * writes the current playlist. Results go out as broadcast intents, and each playlist produced
 * lands in a static field shared by all instances. Every status change is also stored in
 * SharedPreferences, and CANCEL is acted on in onStartCommand, ahead of the queue.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145998_PlaylistManager extends IntentService {
	/**
	 * Set by CANCEL in onStartCommand on the main thread and read by LOAD and EXPAND on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by every load and save, so CANCEL and onDestroy only reach the latest store task.
	 */
	private volatile PlaylistStore loader;
	/**
	 * Created by each EXPAND job and kept afterwards, so LOAD's cancel check also consults the
	 * last expander.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Static, so it outlives one service instance; successful LOAD and EXPAND jobs set it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio145998_PlaylistManager() {
		super("Audio145998_PlaylistManager");
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the store loaded without cancel or failure and its timestamp
	 * lies within maxAge. Otherwise it returns null, with status STALE, NOT_FOUND or
	 * ERROR_LOADING, or still LOADING after a cancelled or failed load. A maxAge of zero or less
	 * disables the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;

		loader = new PlaylistStore();
		
		if (loader != null) {
			try {
				// Taken before load, so the time spent loading does not count toward the age.
				long current = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAge 86400000 and data saved 172800000 ms ago, diff exceeds
					// maxAge, giving STALE and null; a timestamp later than now gives a negative
					// diff and is rejected too.
					long diff = (current - loader.timestamp);
					if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
						// The saved data is older than maxAge (or it has a
						// timestamp in the future)
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before its superclass IOException, or this
				// clause would be unreachable.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads what setStatus stored, so callers need no service instance; returns UNKNOWN when
	 * nothing is stored yet, and valueOf throws IllegalArgumentException for a stored name
	 * matching no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences pref = context.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager", MODE_PRIVATE);
	    if (pref != null) {
	    	if (pref.contains("STATUS")) {
	    		status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	    	}
	    }

	    return status;
	    
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * Success ends in SAVED and a PLAYLIST_SAVED broadcast with the file name. A null playlist, a
	 * null or empty name, or an IOException ends in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist pl, String fileName) {
		Boolean ok = true;
		if (pl != null && fileName != null && !"".equals(fileName)) {
		
			// Set again here because EXPAND calls this method with the status already at EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistStore(pl);
			
			if (loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(i);			
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		} else {
			ok = false;
		}
		if (!ok) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		
	    SharedPreferences pref = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager", MODE_PRIVATE);
	    if (pref != null) {
	    	SharedPreferences.Editor e = pref.edit();
	    	if (e != null) {
	    		e.putString("STATUS", newStatus.name());
	    		e.commit();
	    	}
	    }
	}
	
	/**
	 * STATUS comes from the field, so callers set the failure status first; the file name and
	 * playlist ID extras are added only when non-null.
	 */
	private void broadcastError(String givenFilename, String givenPlaylistID) {
	    Intent i = new Intent();
	    i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.ERROR");
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", this.status.name());
	    if (givenFilename != null)
	    	i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", givenFilename);
	    if (givenPlaylistID != null)
	    	i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", givenPlaylistID);
		sendBroadcast(i);			
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading as well.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as saving, whether or not the expand job will save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
  	@Override
	public void onCreate() {
		super.onCreate();
	}

 	@Override
	public void onDestroy() {
 		// The loader is marked cancelled only while it reports loading or saving and the status is
 		// not SAVING, so a save under way is not flagged.
 		if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
 			loader.state = TaskState.CANCELLED;
 		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles one intent at a time on the worker thread, in arrival order; CANCEL needs nothing
	 * here because onStartCommand has already acted on it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.LOAD".equals(action)) {
				// Set before the name is checked, so a missing name still goes from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
		        final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		        // defaults to one day
		        long maxAgeMilliSecs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// A cancel seen through any of the three checks yields CANCELLED_LOADING, even
					// when a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// broadcast the playlist
							if (playlist != null) {
						        Intent i = new Intent();
						        i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_LOADED");
						        i.addCategory(Intent.CATEGORY_DEFAULT);
						        // Stored before the broadcast so receivers can fetch it through
						        // getCurrentPlaylist; the intent carries only the file name.
						        currentPlaylist = playlist;
						        i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						} else {
							// broadcast failure to load playlist
						    Intent i = new Intent();
						    i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						    i.addCategory(Intent.CATEGORY_DEFAULT);
						    // Tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING,
						    // or LOADING when the store reported failure.
						    i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", this.status.name());
						    i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);			
							// end of broadcast failure to load playlist
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
		    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.EXPAND".equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = currentPlaylist;
				// Needs a current playlist from an earlier LOAD, EXPAND or setCurrentPlaylist;
				// without one the job ends in ERROR_EXPANDING with neither extra.
				if (oldPlaylist != null) {
					String newPlaylistID = oldPlaylist.getId();
				    // All four array IDs must be supplied; they default to 0, and getStringArray
				    // throws Resources.NotFoundException for an ID with no resource.
				    int fileNamesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
				    int titlesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
				    int descriptionsResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				    int trackTypesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				    Playlist p = null;
					
					String saveFilename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					// A missing FILENAME still passes this test, so with the flag set,
					// savePlaylist receives null and reports ERROR_SAVING.
					Boolean saveAfterExpanding = !"".equals(saveFilename);
					saveAfterExpanding = saveAfterExpanding && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	
					// A cancel that arrived before the job started ends it here, before anything
					// is built.
					if (cancelled) {
						p = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null) {
					    Resources res = getResources();
					    if (res != null) {
							expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
	
							if (expander != null) {
								String[] fileNames = res.getStringArray(fileNamesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								
								p = expander
										.withId(oldPlaylist.getFiles())
							               .withTitle(oldPlaylist.getTitles())
										.withDescription(oldPlaylist.getDescriptions())
										.withSource(oldPlaylist.getTrackTypes())
										.withTrackData(fileNames, titles, descriptions, trackTypes)
										.build();
							}
	
						}
					}
					
					// A cancel during building outranks a built result; both failure paths report
					// the old playlist's ID.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, newPlaylistID);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// broadcast the playlist
						if (p != null) {
					        Intent i = new Intent();
					        i.setAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					        i.addCategory(Intent.CATEGORY_DEFAULT);
					        // Replaces the shared playlist before the broadcast, which carries
					        // only the new ID.
					        currentPlaylist = p;
					        i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							sendBroadcast(i);
						}

						// Runs after the EXPANDED broadcast, so receivers hear of the expansion
						// even if saving then fails.
						if (saveAfterExpanding) {
							savePlaylist(p, saveFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, newPlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
		    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.SAVE".equals(action)) {
		    	// Saves whatever playlist is current; with none, savePlaylist reports
		    	// ERROR_SAVING.
		    	setStatus(PlaylistStatus.SAVING);
		        final String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		        savePlaylist(currentPlaylist, filename);
	        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.CANCEL".equals(action)) {
	        	// cancellation is handled in onStartCommand
	        }
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
	 * job already running; the intent still goes to super and is queued like any other.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		
		if (intent != null) {
			if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (null != this.loader) {
					loader.state = TaskState.CANCELLED;
				}
				if (null != this.expander) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId); 
	}
}
