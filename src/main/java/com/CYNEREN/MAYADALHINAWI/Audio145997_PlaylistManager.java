/*
 * Runs playlist load, expand and save requests one after another on a background service thread
 * and tells listeners the result through broadcast intents. The current playlist lives in a static
 * field that LOAD and EXPAND fill and that EXPAND and SAVE consume; broadcasts carry only a
 * filename or id, and receivers call getPlaylist() to get the object. Each step writes its status
 * both to a volatile field and to shared preferences, and the static status queries read the
 * latter from any context. Cancellation arrives through onStartCommand on the main thread, which
 * flags the service, cancels the store and expander while they work, and stops the service.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145997_PlaylistManager extends IntentService 
{
	/**
	 * Holds the playlist shared across instances and callers; it changes only on a successful LOAD
	 * or EXPAND or through setPlaylist.
	 */
	private static Playlist playlist;
	
	/**
	 * Volatile because it is assigned on the worker thread and cancelled from the main thread in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by a CANCEL in onStartCommand and not reset in this class, so every later LOAD
	 * or EXPAND on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus; error broadcasts copy it as their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	/**
	 * IntentService uses this name for its worker thread, which handles queued intents one at a
	 * time.
	 */
	public Audio145997_PlaylistManager() 
	{
		super("Audio145997_PlaylistManager");
	}
	
	/**
	 * Used by broadcast receivers to fetch the playlist the broadcast refers to; null until a load
	 * succeeds or setPlaylist is called.
	 */
	static Playlist getPlaylist()
	{
		return playlist;
	}
	
	
	/**
	 * Yields the stored playlist only when the load completes and the saved timestamp is within
	 * the lifespan; otherwise it returns null and, unless the store was cancelled or failed,
	 * records why.
	 */
	private Playlist loadPlaylist(String filename, long lifespan_millisecs)
	{
		Playlist playlist = null;
		
		store = new PlaylistStore();
		if (store == null)
			return playlist;
		
		try {
			// Captured before load so the file read time is not counted in the age.
			long now = System.currentTimeMillis();
			
			// deserialize Playlist object
			store.load(this, filename);
			
			// No status is written for a cancelled or failed store; the caller checks isCancelled
			// on the store to pick the outcome.
			if (store.isCancelled() || store.hasFailed())
				return playlist;
			
			// retrieve Playlist object unless it is too old
			long age = now - store.timestamp;
			// Non-positive lifespans skip the check. Example: lifespan 3,600,000 ms and a
			// timestamp 5,000,000 ms old give age > lifespan, so STALE and null; a timestamp in
			// the future gives a negative age and is also STALE.
			if (lifespan_millisecs > 0 && (age < 0 || age > lifespan_millisecs))
				setStatus(PlaylistStatus.STALE);
			else {
				playlist = store.read(this);
				setStatus(PlaylistStatus.FRESH);
			}
			
		} catch (FileNotFoundException e)
		{
			// This catch precedes the IOException one because Java rejects a subclass catch placed
			// after its superclass; a missing file becomes NOT_FOUND, other read errors
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
			
		} catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	
	/**
	 * Reads the status persisted by setStatus so any component can check progress; the result is
	 * UNKNOWN if no status was ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// open shared preferences
		SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager", MODE_PRIVATE);
		// valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
		// constant name; setStatus writes only name() values.
		if (prefs != null && prefs.contains("STATUS"))
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
	 	return result;
	}
	
	
	/**
	 * Lets a caller provide the playlist that later EXPAND or SAVE intents operate on.
	 */
	static void setPlaylist(Playlist playlist)
	{
		Audio145997_PlaylistManager.playlist = playlist;
	}
	
	
	/**
	 * if playlist and filename are valid, save it to disk
	 * @param playlist
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// if we have the playlist to save
		if (playlist != null)
			// if we have the filename of destination file
			if (filename != null && !"".equals(filename))
			{
				// Repeated here so a save after expansion moves the status from EXPANDED to SAVING
				// for the duration of the write.
				setStatus(PlaylistStatus.SAVING);
				
				// create a new object to serialize it
				store = new PlaylistStore(playlist);
				if (store == null)
					return;
				
				try
				{
					// serialize it
					store.save(this, filename);
					// Recorded before the broadcast, so receivers that query the status see SAVED.
					setStatus(PlaylistStatus.SAVED);
					
					// notify caller that the file was saved
					Intent intent = new Intent();
					intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					
					// Leaving here avoids the error path, which all other outcomes fall through
					// to.
					return;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
	
		// Covers a null playlist, a null or empty filename, and an IOException from save; the
		// error broadcast includes the filename when non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * Stores the status in memory and under key STATUS in shared preferences; commit() is
	 * synchronous, so the value is readable through readStatus once this returns.
	 */
	private void setStatus(PlaylistStatus new_status)
	{
		status = new_status;
		
		// open shared preferences
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", new_status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Builds the ERROR broadcast from the current status field, so setStatus must come first;
	 * filename and playlist id are attached only when present.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent intent = new Intent();
		intent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
		
		if (playlist_id != null)
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		
		sendBroadcast(intent);
	}
	
	
	/**
	 * Answers from the persisted status, which survives after the service instance is gone.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		boolean result = (status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	
	/**
	 * True when the last recorded status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		boolean result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	
	/**
	 * Both the SAVE action and savePlaylist record SAVING, so a save following an expansion also
	 * counts.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		boolean result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	/**
	 * Keeps an ongoing save running but cancels a store still loading or saving under another
	 * status, and cancels a pending or running expander, before teardown.
	 */
	@Override
	public void onDestroy() 
	{
		// if we are saving, keep doing it
		if (status != PlaylistStatus.SAVING)
			// if the store is still working
			if (store != null && (store.isLoading() || store.isSaving()))
				// cancel the operation
				store.state = TaskState.CANCELLED;
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	
	/**
	 * Handles the LOAD, EXPAND, SAVE and CANCEL actions queued for this service
	 * and reports the results through broadcasts.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
        // Runs on the worker thread for each queued intent in turn; CANCEL is handled earlier in
        // onStartCommand, since it must reach a job that is already running.
        if (intent != null) 
        {
            String action = intent.getAction();
            
            // get the parameters, if any, for the intent
            if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.LOAD".equals(action))
            {
        		// Set before the filename check, so isLoadingOrExpanding reports true throughout
        		// the load.
        		setStatus(PlaylistStatus.LOADING);
        		
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, one day; passing 0 or less disables the age check in
                // loadPlaylist.
                long max_age_millisecs = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	
            	// if we have a filename to load
            	if (filename != null && !"".equals(filename))
            	{
            		// load the playlist file
            		Playlist playlist = loadPlaylist(filename, max_age_millisecs);
            		
	            	// notify the consumer about the result of loading
                    // if cancellation or potential cancellation has not been called
	            	if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
	            	{
	            		// if the playlist was loaded
	            		if (playlist != null)
	            		{
	                    	if (playlist != null)
	                    	{
			                	// notify it to the consumer
			        			Intent gentry = new Intent();
			        			gentry.setAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_LOADED");
			        			gentry.addCategory(Intent.CATEGORY_DEFAULT);
			        			
			        			// Assigning the static field before sendBroadcast ensures
			        			// getPlaylist() in the receiver returns the newly loaded playlist.
			        			Audio145997_PlaylistManager.playlist = playlist;
			        			
			        			// send only the file name as an extra
			        			// the consumer will call getPlaylist() to get it.
			        			gentry.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
			        			
			        			sendBroadcast(gentry);
	                    	}
	            		}
	            		// notify it to the consumer
	            		else
	            		{
	            			Intent gentry = new Intent();
	            			gentry.setAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	            			
	            			gentry.addCategory(Intent.CATEGORY_DEFAULT);
	            			
	        				// Passes on the status loadPlaylist recorded, for example STALE,
	        				// NOT_FOUND or ERROR_LOADING.
	        				gentry.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
	            			gentry.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
	            			
	            			sendBroadcast(gentry);
	            		}
	            	}
	            	else 
	                {
	    				// Taken when a CANCEL flagged the service or cancelled the store or an
	    				// expander during loading; the static field is not replaced.
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                }
            	}
            	else 
            	{
            		// Without a non-empty FILENAME extra the load is not attempted.
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	}
            } 
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.EXPAND".equals(action)) 
            {
        		// Recorded at the start so isExpanding and isSavingOrExpanding hold during
        		// expansion.
        		setStatus(PlaylistStatus.EXPANDING);
            	
        		//
        		// get parameters for the operation
        		//
            	Playlist playlist = Audio145997_PlaylistManager.playlist;
            	// Captured before expansion so later cancel and error broadcasts still carry the
            	// original id.
            	String playlist_id = null;
            	int files_id = 0;
            	int titles_id = 0;
            	int descriptions_id = 0;
            	int track_types_id = 0;
            	String filename = null;
            	boolean save_after_expanding = false;
            	
            	if (playlist != null)
            	{
            		playlist_id = playlist.getId();
                	// Each id must refer to a string-array resource; getStringArray throws
                	// NotFoundException for an id without one, including the default 0.
                	files_id = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
                	titles_id = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
                	descriptions_id = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	track_types_id = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
                	// An empty FILENAME disables saving; a null one does not, and savePlaylist
                	// then reports ERROR_SAVING.
                	save_after_expanding = !("".equals(filename)) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	
	                // if the user signaled to cancel
	                if (cancelled)
	                {
	    				// A CANCEL that arrived before this EXPAND began ends it here, before any
	    				// expansion or save.
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlist.getId());
	                	playlist = null;
	                	return;
	                }
	                else
		            {
		                // if a valid playlist has been loaded
		                if (playlist != null)
		                {
		                	// A new expander is keyed by the playlist's id and name, fed the
		                	// playlist's files, titles, descriptions and track types plus the four
		                	// resource arrays, and build() returns the playlist that takes the
		                	// local variable's place.
		                	Resources resources = getResources();
		                	if (resources != null)
		                	{
		        	        	// create a PlaylistExpander instance to expand it
		        	            expander = new PlaylistExpander(playlist.getId(), 
		        	            						        playlist.getName());
		                	            
		                	
			                	// if we have a PlaylistExpander instance
			                	if (expander != null)
			                	{
					                // retrieve the array resources with the necessary constants
				                    String[] files = resources.getStringArray(files_id);
				                    String[] titles = resources.getStringArray(titles_id);
				                    String[] descriptions = resources.getStringArray(descriptions_id);
				                    String[] track_types = resources.getStringArray(track_types_id);
				                    
				                    // expand the playlist
				                    playlist = expander
				                    			.withId(playlist.getFiles())
				                    			.withTitle(playlist.getTitles())
				                    			.withDescription(playlist.getDescriptions())
				                    			.withSource(playlist.getTrackTypes())
				                    			.withTrackData(files, titles, 
				                    				descriptions, track_types).build();
			                	}
			                	else
			                		playlist = null;
		                	}
		                	else
		                		playlist = null;
		                }
		                else
		                	playlist = null;
		            }
	
                    
            		// if cancellation has been called
                    if (expander != null && expander.isCancelled())
                    {
        				// If the expander was cancelled while building, the result is discarded
        				// and nothing is published or saved.
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, playlist_id);
                    }
                    else if (playlist != null) 
                            {
        						// EXPANDED is written before the broadcast; an optional save then
        						// changes it to SAVING and SAVED or ERROR_SAVING.
        						setStatus(PlaylistStatus.EXPANDED);
            					
                            	if (playlist != null)
                            	{
    				                // notify it to the consumer
    			        			Intent gentry = new Intent();
    			        			gentry.setAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    			        			gentry.addCategory(Intent.CATEGORY_DEFAULT);
    			        			
    			        			// Updated before the broadcast so getPlaylist() in the
    			        			// receiver returns the expanded playlist.
    			        			Audio145997_PlaylistManager.playlist = playlist;
    			        			
    			        			// send only the play list ID as an extra
    			        			// the consumer will call getPlaylist() to get it.
    			        			gentry.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
    			        			// When saving is requested, it runs only after this broadcast
    			        			// is sent.
    			        			sendBroadcast(gentry);
                            	}
                            	
                            	
                            	// if we are supposed to save the file after expanding
                        		if (save_after_expanding)
                        			savePlaylist(playlist, filename);
                            } 
                    	 	  else 
                    	 	  	  {
                    				// Reached when build() returned null or getResources() gave no
                    				// object.
                    				setStatus(PlaylistStatus.ERROR_EXPANDING);
                                	broadcastError(null, playlist_id);
                    	 	  	  }
            	}
            	// no playlist has been loaded to expand
            	else
            	{
            		// The static field was empty, so there is no playlist to expand and the error
            		// names neither file nor id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } 
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.SAVE".equals(action)) 
            {
        		// Written even when savePlaylist then rejects its input and records ERROR_SAVING.
        		setStatus(PlaylistStatus.SAVING);
            	
            	// The saved playlist is whatever the latest successful LOAD, EXPAND or setPlaylist
            	// left in the static field.
            	Playlist playlist = Audio145997_PlaylistManager.playlist;
                String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
            	
                savePlaylist(playlist, filename);
                
            } 
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.CANCEL".equals(action)) 
            {
            	// no actions here, cancellation is handled in onStartCommand
            }
        }//of if (intent)
    }  
     
     
	// This is called before onHandleIntent
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Executes on the main thread for every incoming intent before the superclass queues it,
    	// letting CANCEL reach work already running in onHandleIntent.
    	if (intent != null)
            {
                String action = intent.getAction();
                
                if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.CANCEL".equals(action)) 
                {
                    // onHandleIntent reads this before reporting a load result and before
                    // expanding.
                    cancelled = true;
                    
                    // signal to the store that it should stop
                    if (store != null)
                    	store.state = TaskState.CANCELLED;
                    
                    
                    // signal to the expander to stop loading and expanding
                    if (expander != null)
                    	expander.cancel();
                    
                    // Asks the service to stop, which leads to onDestroy and its cancellation
                    // checks.
                    stopSelf();
                }
            }

        // The superclass queues the intent for onHandleIntent, where CANCEL is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }     
}
