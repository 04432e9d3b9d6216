/*
 * Loads, expands and saves a playlist in response to intent actions, each handled on the service's
 * worker thread. onHandleIntent dispatches on the action. Loading and saving go through a
 * PlaylistStore held in cache, while expanding builds a new playlist from the static
 * currentPlaylist and string-array resources using a PlaylistExpander. Every step records its
 * progress through setStatus, which keeps the status in a field and in private SharedPreferences
 * so the static getStatus and is... helpers can read it from any context. Outcomes are announced
 * by broadcasts, and CANCEL acts in onStartCommand by setting the cancelled flag and cancelling
 * the current store and expander.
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

/**
 * IntentService queues intents and handles them one at a time, so LOAD, EXPAND and SAVE do not
 * overlap within one instance; only onStartCommand sees a CANCEL while another intent is still
 * being handled.
 */
public class Audio145917_PlaylistManager extends IntentService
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
	
	public Audio145917_PlaylistManager() 
	{
		// The name passed to super is used to name the worker thread that runs onHandleIntent.
		super("Audio145917_PlaylistManager");
	}
	
	/**
	 * The playlist is static, so it is shared by every caller. It stays null until a load or
	 * expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or stale, or when the store ends cancelled
	 * or failed; only the last case sets no status of its own and leaves it at LOADING. A new
	 * store replaces cache first, so a CANCEL arriving now reaches this load.
	 */
	private Playlist loadPlaylist(String fileName, 
			long maxAgeMilliSecs)
	{
		Playlist playlist = null;
    	// Load an existing playlist.
        cache = new PlaylistStore();
        if (cache != null)
        {
        	// FileNotFoundException is a subclass of IOException, so its catch has to come first
        	// for a missing file to give NOT_FOUND rather than ERROR_LOADING.
        	try
        	{
        		// Mark the current time.
        		long currTime = System.currentTimeMillis();
        		// Load.
        		cache.load(this, fileName);
        		// The age is measured from the time taken before load, so the time spent loading
        		// is not counted.
        		if (!cache.isCancelled() && !cache.hasFailed())
        		{
        			// Check that the playlist wasn't saved too long ago.
        			long playlistAge = currTime - cache.timestamp;
        			// A max age of zero or less turns the check off. With the default 86,400,000
        			// ms and a timestamp 90,000,000 ms before currTime, the age 90,000,000 exceeds
        			// the limit and gives STALE. A timestamp later than currTime gives a negative
        			// age and is also STALE.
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
	 * Reads back what setStatus stored under the same preferences name and key, and returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				contextWrapper.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager", 
				Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(
					settings.getString("STATUS",
							PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Seeds the static playlist that the EXPAND and SAVE actions read.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}	
	
	/**
	 * Success sets SAVED and broadcasts PLAYLIST_SAVED with the file name. A null playlist, a null
	 * or empty name, or an IOException all end in ERROR_SAVING and an error broadcast. The new
	 * store replaces cache, so a later CANCEL targets this save.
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
        			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_SAVED");
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			broadcastIntent.putExtra(
    	        			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
    	        			fileName);
        			sendBroadcast(broadcastIntent);
        		}
        		// Returning here skips the error path below, which would otherwise overwrite
        		// SAVED.
        		return;
			}
			catch (IOException ioex)
			{
				ioex.printStackTrace();
			}
		}
		// Reached both for rejected arguments and after an IOException during the write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The field is set before the write. commit() writes synchronously, so static readers see the
	 * new value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = 
			getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The extras are taken from the status field, so callers set the failing status before
	 * calling. The file name and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		// Broadcast an intent to pick up this event.
		Intent broadcastIntent = new Intent();
		if (broadcastIntent != null)
		{
			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.ERROR");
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
	 * These helpers read the persisted status, so any component with a ContextWrapper can query
	 * progress without a reference to the service.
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
	 * While the status is SAVING the store is left alone so a write under way is not cancelled;
	 * otherwise a store still loading or saving is marked CANCELLED. A running or pending expander
	 * is cancelled whatever the status.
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
		    // LOADING is set before the file name is checked, so status readers see the request at
		    // once. The default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
		    if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.LOAD".equals(action))
		    {
		    	// Set the current status
				setStatus(PlaylistStatus.LOADING);		    	
		    	// Load an existing playlist file.
		        final String fileName = 
		        		intent.getStringExtra(
		        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		    	// Is the playlist too old to use?
		        final long maxAgeDefault = 24 * 60 * 60 * 1000; // 24 hours.
		        // A value in the intent overrides the default, and zero or a negative value turns
		        // off the staleness check in loadPlaylist.
		        final long maxAgeMilliSecs = 
		        		intent.getLongExtra(
		        				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 
		        				maxAgeDefault);
		        if ((fileName != null) && !"".equals(fileName))
		        {
			    	// Load an existing playlist.
		        	Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
			        // Cancellation takes precedence over the result, so even a playlist that
			        // loaded is dropped and currentPlaylist stays as it was.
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
			            			broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_LOADED");
			            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            			// The static playlist is replaced before the broadcast, so
			            			// receivers that call getCurrentPlaylist get the new one.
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
			        					"com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        			// The reason sent is STALE, NOT_FOUND or ERROR_LOADING, or LOADING
			        			// when the store ended cancelled or failed.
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
	        		// A null or empty file name ends here; a null name leaves the error broadcast
	        		// without a file name extra.
	        		setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(fileName, null);
		        }
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.EXPAND".equals(action)) 
		    {
		    	// Set the current status
				setStatus(PlaylistStatus.EXPANDING);
		    	// Use the current playlist to expand it.
		    	Playlist playlist = null;
		    	// A local copy of the static field is read once, so this branch works on one
		    	// playlist even if setCurrentPlaylist runs on another thread meanwhile.
		    	final Playlist currentPlaylist = 
		    			Audio145917_PlaylistManager.currentPlaylist;
		    	if (currentPlaylist != null)
		    	{
		    		final String group = currentPlaylist.getId();
			        // Each id must name a string-array resource, because getStringArray throws
			        // Resources.NotFoundException for an id that names none, such as the default
			        // 0.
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
			        // An empty file name turns saving off. A null name still reads the flag, and
			        // savePlaylist then rejects the name with ERROR_SAVING.
			        final boolean saveAfterExpanding =
			        		("".equals(fileName)) ? false :
		            intent.getBooleanExtra(
		            		"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
		            		false);
					// A cancel received before expansion ends the branch before any expander is
					// created.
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
							// The new expander replaces the field, so onStartCommand and onDestroy
							// can cancel this expansion.
							expander = new PlaylistExpander(
									currentPlaylist.getId(),
									currentPlaylist.getName());
							if (expander != null)
							{
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// The current playlist's files, titles, descriptions and track
								// types go to withId, withTitle, withDescription and withSource.
								// The four resource arrays then go to withTrackData, and build
								// returns the result.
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
	        		// A cancel during the build is checked first, so a built playlist is dropped
	        		// and not published.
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
	            				broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            		// The static playlist is replaced before the broadcast, for the
			            		// same reason as on load.
			            		Audio145917_PlaylistManager.currentPlaylist = playlist;
			            		broadcastIntent.putExtra(
		            					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", 
		            					playlist.getId());
	                    		sendBroadcast(broadcastIntent);
		            		}
		        		}
		        		// savePlaylist moves the status on to SAVING and then to SAVED or
		        		// ERROR_SAVING, so EXPANDED is visible only briefly when a save follows.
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
		    		// There was no current playlist to expand, so the error broadcast carries no
		    		// playlist id.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.SAVE".equals(action))
		    {
				// If currentPlaylist is null or the name is null or empty, savePlaylist replaces
				// this SAVING with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	            final String fileName = 
	            		intent.getStringExtra(
	            				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
		    	// Save the current playlist to a file.
				savePlaylist(currentPlaylist, fileName);
		    }
		    else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.CANCEL".equals(action))
		    {
		    	// Cancellation is handled in onStartCommand.
		    }
		}
	}
	
	/**
	 * Runs when each intent arrives, before it is queued, so a CANCEL takes effect while an
	 * earlier intent is still being handled on the worker thread. The intent is still passed to
	 * super, which queues it, and onHandleIntent does nothing for CANCEL.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null))
		{
			if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				cancelled = true;
				if (cache != null)
				{
					// Writing the state directly marks whichever store is current as cancelled,
					// and loadPlaylist checks this after load returns.
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
