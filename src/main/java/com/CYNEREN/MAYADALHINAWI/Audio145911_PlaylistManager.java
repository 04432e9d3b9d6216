/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for a playlist, one at a time on the IntentService
 * worker thread, and reports each outcome through broadcasts under the Audio145911 action prefix.
 * LOAD reads a stored playlist and keeps it only if its timestamp is within a maximum age. EXPAND
 * combines the held playlist with four string-array resources, and SAVE writes the held playlist
 * to a file. A successful LOAD or EXPAND replaces a static playlist that later EXPAND and SAVE
 * intents read, so a playlist must be loaded or set before expanding or saving. Each step's status
 * is kept in a field and committed to private SharedPreferences, which the static query methods
 * read, while CANCEL is acted on in onStartCommand through volatile fields.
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

public class Audio145911_PlaylistManager extends IntentService
  	{
	/* 
	 *  ASYNCHRONOUS INTERNAL HELPER SERVICE:
	 * 					 
	 * 	- Loads a playlist from an internal file in the background.
	 * 	- Creates a new playlist by expanding an existing raw playlist in the background.
	 *  - Saves an existing playlist to an internal file in the background.
	 *  
	 * */
  	private           volatile PlaylistStore          playlistFile;
  	/**
  	 * Builder for the current EXPAND, kept in a field so onStartCommand and onDestroy can cancel
  	 * it; it stays set after the expand ends, so a later LOAD also checks whether it was
  	 * cancelled.
  	 */
  	private           volatile PlaylistExpander       expander;
  	/**
  	 * Set only by a CANCEL intent and never cleared here, so afterwards every LOAD on this
  	 * instance, and every EXPAND that finds a playlist, reports a cancelled outcome.
  	 */
  	private           volatile boolean                cancelled;
  	/**
  	 * Static, so it outlives one service instance; written by a successful LOAD or EXPAND and by
  	 * setCurrentPlaylist, read by EXPAND and SAVE.
  	 */
  	private    static          Playlist               currentPlaylist;
  	/**
  	 * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast send its name,
  	 * and onDestroy checks it.
  	 */
  	private           volatile PlaylistStatus         status = PlaylistStatus.UNKNOWN;
  	// ---------
    public Audio145911_PlaylistManager()
    	{
        super("Audio145911_PlaylistManager");
    	}
    // ---------
    static Playlist getCurrentPlaylist()
    	{
    	return currentPlaylist;
    	}
    // ---------
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    	{
    	// Returns a playlist only for a fresh file; otherwise null, with status STALE, NOT_FOUND
    	// or ERROR_LOADING, or unchanged when the store reports cancelled or failed.
    	Playlist playlist = null;
    	// Stored in the field so a cancel from onStartCommand or onDestroy can mark this store
    	// while load runs.
    	playlistFile = new PlaylistStore();
    	if (playlistFile != null)
    		{
    		try
    			{
        		long nowMillis = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if (playlistFile.isCancelled() || playlistFile.hasFailed())
					{}
				else
					{
	        		long timeFromCreationMillis = nowMillis - playlistFile.timestamp;
	        		// A maxAgeMillis of zero or less turns the age check off. With the default
	        		// 86,400,000 ms, a file stamped two hours ago has age 7,200,000 and is fresh;
	        		// a timestamp later than now gives a negative age and is stale.
	        		if ((maxAgeMillis <= 0) || ((timeFromCreationMillis >= 0) && (timeFromCreationMillis <= maxAgeMillis)))
	        			{
	            		playlist = playlistFile.read(this);
	        			setStatus(PlaylistStatus.FRESH);
	        			}
	        		else
	        			setStatus(PlaylistStatus.STALE);
					}
    			}
    		catch (FileNotFoundException e)
    			{
				// A missing file is reported as NOT_FOUND, separate from other IO errors, so the
				// NOT_LOADED broadcast can tell them apart.
				setStatus(PlaylistStatus.NOT_FOUND);
    			}
    		catch (IOException e)
    			{
    			e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    	return playlist;
    	}
    // ---------
    static PlaylistStatus getStatus(ContextWrapper context)
    	{
    	// Reads the status setStatus committed, so any context can query progress without the
    	// service; UNKNOWN if nothing is stored. A stored name matching no constant makes valueOf
    	// throw.
    	PlaylistStatus s = PlaylistStatus.UNKNOWN;
    	// This file name must match the one in setStatus, or queries read a different file.
    	SharedPreferences p = context.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager", Context.MODE_PRIVATE);
    	if ((p != null) && (p.contains("STATUS")))
    		s = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return s;
    	}
    // ---------
    static void setCurrentPlaylist(Playlist playlist)
    	{
    	Audio145911_PlaylistManager.currentPlaylist = playlist;
    	return;
    	}
    // ---------
    private void savePlaylist(Playlist playlist, String fileName)
    	{
    	// A null playlist or a null or empty name fails before any store is made.
    	if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
    		}
    	else
	    	{
			// While status is SAVING, onDestroy leaves the store's state alone.
			setStatus(PlaylistStatus.SAVING);
	    	playlistFile = new PlaylistStore(playlist);
	    	if (playlistFile == null)
				{
	    		}
	    	else
				try
					{
					// SAVED and PLAYLIST_SAVED follow only if save returns without an IOException.
					playlistFile.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					// ---------
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);
					}
				catch (IOException e)
					{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
					}
	    	}
    	return;
    	}
    // ---------
    private void setStatus(PlaylistStatus status)
    	{
    	// The field is set first, then the same name is committed; commit writes synchronously, so
    	// getStatus after this returns sees it.
    	this.status = status;
    	SharedPreferences p = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager", Context.MODE_PRIVATE);
    	if (p != null)
			{
	    	SharedPreferences.Editor editor = p.edit();
	    	if (editor != null)
	    		{
	    		editor.putString("STATUS", status.name());
	    		editor.commit();
	    		}
			}
        return;
    	}
    // ---------
    private void broadcastError(String fileName, String playlistId)
    	{
    	// Sends the current status field, so callers must call setStatus first to report the right
    	// reason.
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.ERROR");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
    	if (fileName != null)
    		broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
    	if (playlistId != null)
    		broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	sendBroadcast(broadcastIntent);
    	return;
    	}
    // ---------
    static boolean isExpanding(ContextWrapper context)
    	{
    	// These read the persisted status, so they reflect the last step recorded, even after the
    	// service has stopped.
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    	}
    // ---------
    static boolean isLoadingOrExpanding(ContextWrapper context)
    	{
    	PlaylistStatus s = getStatus(context);
    	return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    	}
    // ---------
    static boolean isSavingOrExpanding(ContextWrapper context)
  		{
    	PlaylistStatus s = getStatus(context);
    	return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    	}
    // ---------
    @Override
    public void onCreate()
    	{
        super.onCreate();
		return;
   		}
    // ---------
    @Override
    public void onDestroy()
    	{
        // A store still loading or saving is marked cancelled only when the status is not SAVING.
        if (status != PlaylistStatus.SAVING)
        	{
        	if (playlistFile != null)
	        	{
	            if ((playlistFile.isLoading()) || (playlistFile.isSaving()))
	    	        playlistFile.state = TaskState.CANCELLED;
	        	}
        	}
    	if (expander != null)
	    	{
	        // Only a pending or running expander is cancelled.
	        if ((expander.isPending()) || (expander.isRunning()))
	        	{
	            expander.cancel();
	        	}
	    	}
        super.onDestroy();
        return;
   		}
    // ---------
    @Override
    protected void onHandleIntent(Intent intent)
    	{
        if (intent == null)
        	{
        	}
    	else
        	{
    	    String action = intent.getAction();
    	    if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.LOAD".equals(action))
    	    	{
			    // LOADING is recorded before the name is checked.
			    setStatus(PlaylistStatus.LOADING);
			    String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
			    // The default maximum age is 86,400,000 ms, one day.
			    long maxAgeMillis = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); // 1 day
	    		if ((fileName == null) || ("".equals(fileName)))
	    			{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
	    			}
	    		else
	    			{
	    			Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
			        // Checked after loadPlaylist returns, so a cancel during the read discards its
			        // playlist; the expander check also picks up a cancel left from an earlier
			        // EXPAND.
			        if ((cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled())))
			        	{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						}
					else if (playlist != null)
						{
						if (playlist != null)
			    			{
			    			// ---------
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast, so receivers
							// can read it through getCurrentPlaylist.
							Audio145911_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
							}
						}
					else
						{
						// The status extra gives the reason, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
			    		}
			 		}
			    }
    	    else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.EXPAND".equals(action))
				{
				// With no shared playlist set, EXPAND reports ERROR_EXPANDING with no extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
		    	if (playlist == null)
					{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					}
				else
					{
					String playlistId = playlist.getId();
					// Each resource ID defaults to 0 when its extra is missing.
					int filesResId             = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",             0);
					int titlesResId            = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",            0);
					int descriptionsResId      = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",      0);
					int trackTypesResId        = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",       0);
					String fileName            = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					// An empty name turns saving off here; a null name keeps the flag as sent, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(fileName) ?
							false :
							intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		        	Playlist expandedPlaylist = null;
					// A CANCEL already seen ends the intent before any resources are read.
					if (cancelled)
						{
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, playlist.getId());
			        	return;
						}
					else if (playlist == null)
						{
					    }
					else
						{
				    	Resources resources = getResources();
				    	if (resources != null)
				    		{
							// A new expander replaces the field, so cancel calls reach the one now
							// running.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander == null)
								{
						        }
							else
				    			{
				    			String[] casts        = resources.getStringArray(filesResId);
				    			String[] titles       = resources.getStringArray(titlesResId);
				    			String[] descriptions = resources.getStringArray(descriptionsResId);
				    			String[] trackTypes   = resources.getStringArray(trackTypesResId);
				    			// Builds a new playlist from the current one's four lists and the
				    			// four resource arrays; the shared playlist changes only if this
				    			// succeeds.
				    			expandedPlaylist = expander
					    				.withId(playlist.getFiles())
					    				.withTitle(playlist.getTitles())
					    				.withDescription(playlist.getDescriptions())
					    				.withSource(playlist.getTrackTypes())
					    				.withTrackData(casts, titles, descriptions, trackTypes).build();
				    			}
				    		}
						}
			    	// If the expander was cancelled during build, any expanded playlist is
			    	// dropped.
			    	if ((expander != null) && (expander.isCancelled()))
			    		{
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, playlistId);
			    		}
			    	else if (expandedPlaylist != null)
			    		{
			        	// The PLAYLIST_EXPANDED broadcast goes out before the optional save, so
			        	// listeners get it before PLAYLIST_SAVED or ERROR.
			        	setStatus(PlaylistStatus.EXPANDED);
			        	// ---------
			        	if (expandedPlaylist != null)
			    			{
			    			// ---------
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio145911_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
			    			}
			    		// ---------
			    		if (saveAfterExpanding)
			    			savePlaylist(expandedPlaylist, fileName);
			    		}
			    	else
			    		{
			        	// Reached when no expander was built or build returned null.
			        	setStatus(PlaylistStatus.ERROR_EXPANDING);
			        	broadcastError(null, playlistId);
			    		}					
		        	}
				}
    	    else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.SAVE".equals(action))
    	    	{
			    // Saves the shared playlist; with none set, savePlaylist reports ERROR_SAVING.
			    setStatus(PlaylistStatus.SAVING);
			    savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
			    }
    	    else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.CANCEL".equals(action))
				{}
        	}
        return;
    	}
	// ---------
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
	    {
	    // Runs on the main thread as each intent arrives, before it is queued, so CANCEL acts
	    // while an earlier intent is still being handled.
	    if ((intent != null) && ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.CANCEL".equals(intent.getAction())))
	    	{
	    	// Volatile, so the worker thread sees the flag.
	    	cancelled = true;
	    	if (playlistFile != null)
	    		playlistFile.state = TaskState.CANCELLED;
	    	if (expander != null)
	    		expander.cancel();
	    	// The CANCEL intent is still passed to super and queued, and onHandleIntent does
	    	// nothing with it.
	    	stopSelf();
	    	}
	    return super.onStartCommand(intent, flags, startId);
   		}
	// ---------
  	}
