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
 * Runs LOAD, EXPAND and SAVE requests one at a time on a worker thread, while CANCEL acts at once
 * in onStartCommand. Status is kept in a field and in this class's own preference file, and
 * results go out as broadcasts with the default category.
 */
public class Audio145918_PlaylistManager extends IntentService
{
	// Playlist cache
	private volatile PlaylistStore cache;
	
	// Current playlist
	private static Playlist currentPlaylist;
	
	// Playlist expander
	private volatile PlaylistExpander expander;
	
	// Cancellation flag
	private volatile boolean cancelled;	
	
	// Current status. A "volatile" variable is one that is likely to be modified
	// by more than one thread. Making it volatile means that the compiler
	// will not cache it, and will look up the actual location of the variable
	// whenever it needs it.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio145918_PlaylistManager() 
	{
		// This name is given to the worker thread.
		super("Audio145918_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or stale, or when the store ends cancelled
	 * or failed. Only the last case sets no status of its own.
	 */
	private Playlist loadPlaylist(String fileName, 
			long maxAgeMilliSecs)
	{
		Playlist playlist = null;
    	// Load an existing playlist.
        cache = new PlaylistStore();
        if (cache != null)
        {
        	try
        	{
        		// Mark the current time.
        		long currTime = System.currentTimeMillis();
        		// Load.
        		cache.load(this, fileName);
        		// Time is taken before the load, so load duration is not counted in the age. A
        		// cancelled or failed store leaves the status at LOADING.
        		if (!cache.isCancelled() && !cache.hasFailed())
        		{
        			// Check that the playlist wasn't saved too long ago.
        			long playlistAge = currTime - cache.timestamp;
        			// A max age of zero or less disables the check. A negative age, meaning a save
        			// time in the future, counts as stale. Example: 25 hours against the default
        			// gives 90,000,000 > 86,400,000, so STALE.
        			if ((maxAgeMilliSecs > 0) && 
        					((playlistAge < 0) || (playlistAge > maxAgeMilliSecs)))
        			{
        				// Playlist is stale.
        				setStatus(PlaylistStatus.STALE);
        			}
        			else
        			{
        				// The playlist's contents can be read.
        				playlist = cache.read(this);
        				setStatus(PlaylistStatus.FRESH);
        			}
        		}
        	}
        	catch (FileNotFoundException fnfe)
        	{
        		// Playlist doesn't exist.
        		setStatus(PlaylistStatus.NOT_FOUND);
        	}
        	catch (IOException ioex)
    		{
    			ioex.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
    		}
        }
        return playlist;
	}
	
	/**
	 * Reads the persisted status, so callers need no instance. The preference file name must match
	 * setStatus, and is separate from the other manager class. With no value stored the result is
	 * UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				contextWrapper.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager", 
				Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException for stored text that names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(
					settings.getString("STATUS",
							PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}	
	
	/**
	 * A null playlist, a null or empty file name, or an IOException from the write all end in
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
        if ((playlist != null) && 
           (fileName != null) && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Save the playlist to a file.
    		cache = new PlaylistStore(playlist);
    		if (cache == null)
    		{
    			return;
    		}
			try
			{
				cache.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
        		// Broadcast an intent to pick up this event.
        		Intent broadcastIntent = new Intent();
        		if (broadcastIntent != null)
        		{
        			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_SAVED");
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			broadcastIntent.putExtra(
    	        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
    	        			fileName);
        			sendBroadcast(broadcastIntent);
        		}
        		// The early return keeps success from reaching the error status below.
        		return;
			}
			catch (IOException ioex)
			{
				ioex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The field is set before persisting, so broadcasts built next carry the new status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = 
			getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit is synchronous, so getStatus sees the value as soon as this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra is always present. The file name and playlist id appear only when not null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		// Broadcast an intent to pick up this event.
		Intent broadcastIntent = new Intent();
		if (broadcastIntent != null)
		{
			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.ERROR");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(
        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
			if (fileName != null)
			{
				broadcastIntent.putExtra(
	        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
	        			fileName);
			}
			if (playlistId != null)
			{
				broadcastIntent.putExtra(
	        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", 
	        			playlistId);
			}
			sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * These checks use the persisted status, not the field.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * While SAVING, the store is not cancelled. Otherwise a running load or save is marked
	 * CANCELLED.
	 */
	@Override
	public void onDestroy()
	{
		// NOTE: Make sure resources are released here.
		if (status != PlaylistStatus.SAVING)
		{
			// Cancel any load or save in progress.
		    if (cache != null)
		    {
		    	if (cache.isLoading() || cache.isSaving())
		    	{
		    		cache.state = TaskState.CANCELLED;
		    	}
		    }
		}
	    if (expander != null)
	    {
	    	if (expander.isRunning() || expander.isPending())
	    	{
	    		expander.cancel();
	    	}
	    }
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
		    final String action = intent.getAction();
		    // LOADING is stored before reading, so isLoadingOrExpanding is true throughout the
		    // load.
		    if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.LOAD".equals(action))
		    {
		    	// Set the current status
				setStatus(PlaylistStatus.LOADING);		    	
		    	// Load an existing playlist file.
		        final String fileName = 
		        		intent.getStringExtra(
		        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		    	// Is the playlist too old to use?
		        final long maxAgeDefault = 24 * 60 * 60 * 1000; // 24 hours.
		        // The default is 24 h = 86,400,000 ms. Zero or a negative value turns the age
		        // check off.
		        final long maxAgeMilliSecs = 
		        		intent.getLongExtra(
		        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 
		        				maxAgeDefault);
		        if ((fileName != null) && !"".equals(fileName))
		        {
			    	// Load an existing playlist.
		        	Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
			        // The flag set by CANCEL, a cancelled store, or a cancelled expander each
			        // mark the load as cancelled.
			        if (cancelled || 
			        	((cache != null) && cache.isCancelled()) ||
			        	((expander != null) && expander.isCancelled()))
			        {
			        	// Cancelled.
			        	setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(fileName, null);
			        }
			        else
			        {
			        	if (playlist != null)
			        	{
				        	// Playlist was loaded.
			        		if (playlist != null)
			        		{
			            		// Broadcast an intent to pick up this event.
			            		Intent broadcastIntent = new Intent();
			            		if (broadcastIntent != null)
			            		{
			            			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_LOADED");
			            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            			// Assigned before the broadcast, so receivers find the loaded
			            			// playlist through getCurrentPlaylist.
			            			currentPlaylist = playlist;
			            			broadcastIntent.putExtra(
				            			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				            			fileName);
			                		sendBroadcast(broadcastIntent);
			            		}
			        		}
			        	}
			        	else
			        	{
			        		// Playlist was not loaded.
			        		// Broadcast an intent to pick up this event.
			        		Intent broadcastIntent = new Intent();
			        		if (broadcastIntent != null)
			        		{
			        			broadcastIntent.setAction(
			        					"com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        			// The reason is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
			        			// the store failed.
			        			broadcastIntent.putExtra(
			        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", 
			        				status.name());
			        			broadcastIntent.putExtra(
				        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				        			fileName);
			                	sendBroadcast(broadcastIntent);
			        		}
			        	}
			        }
		        }
		        else
		        {
	        		// Reached when the file name is null or empty.
	        		setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(fileName, null);
		        }
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.EXPAND".equals(action)) 
		    {
		    	// Set the current status
				setStatus(PlaylistStatus.EXPANDING);
		    	// Use the current playlist to expand it.
		    	Playlist playlist = null;
		    	// This local copy shadows the static field, so the source stays fixed even if
		    	// setCurrentPlaylist runs meanwhile.
		    	final Playlist currentPlaylist = 
		    			Audio145918_PlaylistManager.currentPlaylist;
		    	if (currentPlaylist != null)
		    	{
		    		// Kept so failure broadcasts can still carry the source id.
		    		final String group = currentPlaylist.getId();
			        // An absent id extra stays 0, for which getStringArray throws
			        // Resources.NotFoundException, so all four ids are required.
			        final int filesResId = 
			        		intent.getIntExtra(
			        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
			        				0);
			        final int titlesResId = 
			        		intent.getIntExtra(
			        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 
			        				0);
			        final int descriptionsResId = 
			        		intent.getIntExtra(
			        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
			        				0);
			        final int trackTypesResId = 
			        		intent.getIntExtra(
			        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
			        				0);
		            final String fileName = 
		            		intent.getStringExtra(
		            				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
			        // An empty file name disables saving. A null one keeps the sent flag, and
			        // savePlaylist then fails with ERROR_SAVING.
			        final boolean saveAfterExpanding =
			        		("".equals(fileName)) ? false :
		            intent.getBooleanExtra(
		            		"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
		            		false);
					// A CANCEL that arrived earlier skips building the playlist.
					if(cancelled)
					{ 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (currentPlaylist != null)
					{
						// Expand the playlist.
						final Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(
									currentPlaylist.getId(),
									currentPlaylist.getName());
							if (expander != null)
							{
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								playlist = expander.
										withId(currentPlaylist.getFiles()).
										withTitle(currentPlaylist.getTitles()).
										withDescription(currentPlaylist.getDescriptions()).
										withSource(currentPlaylist.getTrackTypes()).
										withTrackData(
											files,
											titles,
											descriptions,
											trackTypes).
										build();
									
							}
						}
					}           
	        		// Cancellation wins over a finished build, and the result is dropped.
	        		if ((expander != null) && expander.isCancelled())
		        	{
	        			// Cancelled.
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				    	broadcastError(null, group);
		        	}
		        	else if (playlist != null)
		        	{
			        	// Playlist expanded.
		        		setStatus(PlaylistStatus.EXPANDED);
		        		if (playlist != null)
		        		{
		            		// Broadcast that the playlist has been expanded.
		            		Intent broadcastIntent = new Intent();
		            		if (broadcastIntent != null)
		            		{
	            				broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            		// Set before sending, so receivers get the expanded playlist.
			            		Audio145918_PlaylistManager.currentPlaylist = playlist;
			            		broadcastIntent.putExtra(
		            					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", 
		            					playlist.getId());
	                    		sendBroadcast(broadcastIntent);
		            		}
		        		}
		        		// Runs after the EXPANDED broadcast, moving the status on to SAVING and
		        		// then SAVED or ERROR_SAVING.
		        		if (saveAfterExpanding)
		        		{
		        			// Save the expanded playlist to a file.
		        			savePlaylist(playlist, fileName);
		        		}
		        	}
		        	else
		        	{
		        		// Playlist was not expanded.
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
			        	broadcastError(null, group);
		        	}
				}
		    	else
		    	{
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.SAVE".equals(action))
		    {
				// Saves the shared current playlist. Without one, this ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	            final String fileName = 
	            		intent.getStringExtra(
	            				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		    	// Save the current playlist to a file.
				savePlaylist(currentPlaylist, fileName);
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.CANCEL".equals(action))
		    {
		    	// Cancellation is handled in onStartCommand.
		    }
		}
	}
	
	/**
	 * Runs on the main thread before the request is queued, so CANCEL can reach a load or
	 * expansion already in progress.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null))
		{
			if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				cancelled = true;
				if (cache != null)
				{
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// stopSelf without an id ends the service whatever other requests are pending,
				// which leads to onDestroy.
				stopSelf();
			}
		}
		// The super call still queues the intent, so onHandleIntent also receives CANCEL and
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
