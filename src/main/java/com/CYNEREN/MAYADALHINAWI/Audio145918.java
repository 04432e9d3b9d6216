/*
 * Hosts the list screen for one bundled audio playlist and ties it to three services: the playback
 * AudioService, bound for control and sent play, pause, stop, next and previous intents; the
 * AudioCacheService for downloads; and the playlist manager, which loads, expands and saves the
 * playlist as a JSON file. onStart binds the services and registers four broadcast receivers, and
 * onStop saves an expandable playlist, unbinds, unregisters and drops cached views. The receivers
 * call back into package-visible members here, so playlist, audioService, seekBar and statusText
 * are shared state. Repeat and shuffle choices live in shared preferences and are copied onto both
 * the local and the service's playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio145918 extends SherlockListActivity 
implements
		View.OnClickListener
{
	static
	{
		sFirstRun = true;
	}
	
    private static boolean sFirstRun;

	private final static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    private Audio145918$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145918$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio145918$AudioServiceReceiver audioServiceReceiver;
    private Audio145918$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private TextView timeTotalView;
	TextView timeCurrentView;
    private TextView trackTitleView;

    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
	
	/**
	 * Item whose info is being fetched; non-null means a metadata fetch is pending. postMetadata
	 * clears it, and it is saved across recreation as GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * Texts for the track-info dialog, filled by showMetadata and saved in onSaveInstanceState so
	 * a recreated dialog shows the same values.
	 */
	String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;
	
    /**
     * needRefreshAction keeps the refresh item in the options menu; refreshInProgress parks a
     * spinner request until that menu item exists.
     */
    private boolean needRefreshAction;
    private boolean refreshInProgress;
    
	/**
	 * Whether the resource arrays describe an expandable playlist; only then is the playlist
	 * loaded, saved on stop and re-read on restart through the manager.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, the next updateListAdapter starts track 0 if the service is stopped, or paused on
	 * another playlist, and then clears the flag.
	 */
	boolean needsPlaylistSync;
	
    private View trackInfoView;
	        
    private boolean retainingInstance;
    
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    
    private MenuItem refreshMenuItem;
    
    PlaylistLoadTask imageTask;
    
    /**
     * Running cache-state task; replaced by refreshCacheState and cancelled in onStop.
     */
    private CacheRefreshTask8 trackInfoTask;
    
	/**
	 * Set from MenuHelper.getThemeId on create while it is -1, then passed to the action bar theme
	 * calls and to MenuHelper.getAppTitle for share text.
	 */
	int lastTrackIndex = -1;

    private PlayerType playbackMode = PlayerType.STREAM;
    
    private Toast toast = null;
    
    boolean seekPending;

    /**
     * serviceBindRequested marks that bindService has been called, so onStart does not bind again;
     * onStop resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;  

    /**
     * Feature switches read when the context and options menus are built and when their items are
     * chosen; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    
	/**
	 * While true, onPrepareDialog fills dialog 2 and onSaveInstanceState records its scroll
	 * offset.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to adapter positions to get playlist indices in the click and context-menu handlers.
	 */
	private int listOffset = 0;
	Playlist playlist;
	
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    
    /**
     * Separate connections for the playback and cache services, so onStop can unbind each on its
     * own terms.
     */
    private ServiceConnection serviceConnection = new Audio145918PlayerConnection(this);
    
    private ServiceConnection listServiceConnection = new Audio145918CacheConnection(this);
    
    SeekBar seekBar;

    AudioService audioService;
    
    /**
     * startBlinking is called while paused; the other player states call stopBlinking.
     */
    ProgressIndicator controlsHolder = new ProgressIndicator(new Audio145918VisibilityTask(this));

	/**
	 * Posted on the seek bar 1000 ms ahead by updateSeekBar, and only while the service reports it
	 * is playing.
	 */
	Runnable progressUpdater = new Audio145918ProgressTask(this);

	/**
	 * Last text passed to setTrackTitle; compared with no_track by the receivers and saved as
	 * StatusText.
	 */
	String statusText;
	
	/**
	 * Scroll offset of the track-info text, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Running metadata fetch; cleared by postMetadata and cancelled in onDestroy.
	 */
	MetadataTask metadataTask;
	
	/**
	 * Declared volatile so a write on one thread is seen on others; isNewMetadata returns false
	 * for a uri equal to it, so dialog 3 shows empty metadata instead of fetching again.
	 */
	volatile String lastBadHtml;
	
	/**
	 * When null, download and delete go through startService intents instead of direct calls, and
	 * cancel does nothing.
	 */
	AudioCacheService cacheService;
	
    /** 
     * Builds the "listening to" text for an item from its title and descriptive info
     */
    private String buildTrackTitle(AudioItem item)
    {
    	// Stays empty for a null item, so the result is listening_to formatted with an empty
    	// argument.
    	String trackTitle = "";
    	
    	if (item != null)
    	{
	    	if ((trackTitle = item.getTitle()) != null && trackTitle.length() > 0)
	    	{
		    	final String artist = item.getArtist();
		        final String album = item.getAlbum();
		        final String year = item.getYear();
		        
		        final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
		        
		        // Example: title Song, artist A, no album and year 1999 gives "Song (A, 1999)";
		        // when all three are empty the title stays bare with no brackets.
		        if (hasArtist || hasAlbum || hasYear)
		        {
			        final StringBuilder sb = new StringBuilder(trackTitle);
			        sb.append(" (");
	        
					if (hasArtist)
					{
						sb.append(artist);
						
						if (hasAlbum)
						{
							sb.append(", ");
							sb.append(album);
						}

						if (hasYear)
						{
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (hasAlbum)
					{
						sb.append(album);

						if (hasYear)
						{
							sb.append(", ");
							sb.append(year);
						}
					}
					else if (hasYear)
					{
						sb.append(year);
					}
		            
		            sb.append(")");
		            trackTitle = sb.toString();
		        }

		        // Remote items get their uri after a space, so shared text also carries the stream
		        // address.
		        if (item.isRemote())
				{
		            if (trackTitle.length() > 0)
		            {
		            	trackTitle += " ";
		            }
		            
					trackTitle += item.getUri();
				}
	    	}
	    	else
	    	{
	    		// default to uri if no title
	    		trackTitle = item.getUri();
	    		
	    		// A null uri becomes empty rather than the text "null" in the formatted result.
	    		if (trackTitle == null || trackTitle.length() <= 0)
	    		{
	    			trackTitle = "";
	    		}
	    	}
    	}
    	
    	return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Checks in turn mounted external storage, a playlist, a valid index, not a live stream and,
     * for ringtones only, telephony, showing a toast for the first check that fails. Only when all
     * pass does it start SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type; the result comes back as a broadcast to the ring-tone receiver.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType)
    {
    	final String state = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(state))
    	{
	    	if (playlist != null)
			{
		    	AudioItem item = null;
		    	
		    	// The index is checked with playlist.isValidIndex before the item is fetched.
		    	if (playlist.isValidIndex(itemIndex))
		    	{
		    		item = playlist.getItem(itemIndex);
		    	}
		    	
		    	if (item != null)
		    	{
		    		if (item.getTrackType().isLiveStream())
		    		{
		    			// a live stream can't be set as a sound
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		    		}
		    		else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
		    		{
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
		    	    	final Intent ringIntent = new Intent(this,
		    	                    SetRingtoneService.class);
		    	    	
		    	    	ringIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
		    	    	ringIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	    	ringIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		    	    	
		    	    	startService(ringIntent);
		    		}
		    	}
		    	else
		    	{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
			}
	    	else
	    	{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	}
    	else
    	{
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
    }
    
	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAgeMillis through unchanged;
	 * onCreate passes 0 when track info is being restored. The answer arrives at the playlist
	 * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.LOAD",
				null,
				this,
				Audio145918_PlaylistManager.class);

		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				"Audio145918_playlist.json");
		
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		
		startService(intent);
	}
    
    /**
     * Creates the adapter on the first call and later swaps the current playlist into it, so the
     * list keeps one adapter. Then restores the scroll position saved by saveListPosition and
     * performs a pending playlist sync. A null listView skips everything, including that sync.
     */
    void updateListAdapter(ListView listView)
    {
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145918));
			}
			else
			{
				PlaylistAdapter plAdapter = (PlaylistAdapter)getListAdapter();
				
				if (plAdapter != null)
				{
					plAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(0);
			
			if (prefs != null)
			{
				// Defaults of 0 put the list at its top when nothing was saved yet.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistSync && playlist != null && audioService != null)
			{
				final boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());  
				
				// Example: a service paused on this same playlist keeps its track; one paused on
				// another playlist, or stopped, is restarted at track 0.
				if (audioService.isStopped() ||
					(audioService.isPaused() && !isPlaylist))
				{
					playTrack(0);
				}

				needsPlaylistSync = false;
			}
		}
    }
    
	/**
	 * Fills the track-info fields from the item and any stream metadata; artist, album and year
	 * are cleared whichever branch runs.
	 */
	void showMetadata(AudioItem item, TrackMetadata metadata)
	{
		// TrackMetadata.empty() is compared by reference. When metadata matches it or is null, only
		// the item's own fields are shown.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			final String lineSeparator = System.getProperty("line.separator");
			// Two line separators put the stream's song title one blank line under the item title.
			final String metaSeparator = lineSeparator + lineSeparator;
			
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + metaSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}

			// One line each for status, current and unique listeners, peak, maximum and bitrate; a
			// status of 0 reads as offline.
			trackInfoShoutcast = 
					(metadata.getStatus() != 0 ? 
							getString(R.string.metadata_status_online) : 
								getString(R.string.metadata_status_offline)) + lineSeparator +
					getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator +
					getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator +
					getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator +
					getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item first, then posts LoadTrackTask through the handler created
	 * with the activity, so results from background tasks reach the dialog on that handler's
	 * thread.
	 */
	void postMetadata(AudioItem item, TrackMetadata metadata)
	{
		metadataTask = null;
		trackInfoItem = null;
		
		if (handler != null)
		{
			handler.post(new LoadTrackTask(this, item, metadata));
		}
	}
   
    /**
     * Looks the indicator up each call; any mode other than SHUFFLE shows the off image.
     */
    void updateShuffleIndicator(PlayOrder playlistMode)
    {
    	ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	
    	if (shuffleIndicator != null)
    	{
	    	switch (playlistMode)
	    	{
	    		case SEQUENTIAL:
	    			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    			break;
	
	    		case SHUFFLE:
	    			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    			break;
	    			
	    		default:
	    			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    			break;
	    	}
    	}
    }
    
    /**
     * Applies the order to the local playlist and to the service's playlist, updates the
     * indicator, stores PLAYLIST_MODE in preferences and toasts message when it is non-empty.
     * getPlaylistMode reads the stored value back, so the preference is what later toggles see.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message)
    {
    	if (playlist != null)
    	{
    		playlist.setPlayOrder(playlistMode);
    		
    		// randomize tracks if necessary
    		if (playlistMode == PlayOrder.SHUFFLE)
    		{
    			playlist.shuffle();
    		}
    	}
		
		final Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		// Under SHUFFLE the service's playlist is shuffled unless it already has the local
		// playlist's order; with no local playlist it is always shuffled.
		if (servicePlaylist != null)
		{
			// set shuffle mode
			servicePlaylist.setPlayOrder(playlistMode);

			// randomize tracks if necessary
    		if (playlistMode == PlayOrder.SHUFFLE &&
    			(playlist != null ? 
        				!servicePlaylist.hasSameOrder(playlist) : 
        					true))
    		{
    			servicePlaylist.shuffle();
    		}
		}

		updateShuffleIndicator(playlistMode);

    	SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
	    	final SharedPreferences.Editor editor = prefs.edit();
        	
	    	if (editor != null)
	    	{
	    		// Stored as the enum name; getPlaylistMode converts it back with valueOf.
	    		editor.putString("PLAYLIST_MODE", playlistMode.name());
	            editor.commit();
	    	}
    	}

        if (message != null && message.length() > 0)
        {
        	showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode)
    {
    	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	
    	if (repeatIndicator != null)
    	{
	    	switch (repeatMode)
	    	{
	    		case OFF:
	    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			break;
	
	    		case ONE_TRACK:
	    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    			break;
	    			
	    		case ALL_TRACKS:
	    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    			break;
	    			
	    		default:
	    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			break;
	    	}
    	}
    }
    
    /**
     * Sets the mode on the service itself as well as on the local playlist, then updates the
     * indicator, stores REPEAT_MODE and toasts message when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
    	SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
	    	final SharedPreferences.Editor editor = prefs.edit();
        	
	    	if (editor != null)
	    	{
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	            editor.commit();
	    	}
    	}

        if (message != null && message.length() > 0)
        {
        	showToast(message);
        }
    }
    
    /**
     * Pause shows only when playing is true and the service holds this playlist; otherwise play
     * shows. Example: playing true on another playlist still shows play. Buttons are looked up
     * again whenever their fields are null.
     */
    void updatePlayPauseButtons(boolean playing)
    {
    	final boolean isPlayingList = playing &&
    								  	isPlayingPlaylist();
    	
    	if (playButton == null)
    	{
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
     	 	
    	if (playButton != null)
    	{
    		if (isPlayingList)
    		{
    			playButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (pauseButton == null)
    	{
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null)
    	{
    		if (isPlayingList)
    		{
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    // whether the track at this uri has been downloaded by the cache service
    boolean isTrackCached(String uri)
    {
    	// False whenever the cache service is not held, whatever is on disk; otherwise checks that
    	// the local path the service maps the uri to exists.
    	return cacheService != null &&
    			uri != null &&
    			uri.length() > 0 &&
    			new File(cacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * True for any non-null string that differs from lastBadHtml; dialog 3 passes the item's uri.
     */
    boolean isNewMetadata(String html)
    {
    	return html != null && !html.equals(lastBadHtml);
    }
    
    /**
     * Sets the local current index, hands the playlist to the service and starts its play action
     * with TRACK_INDEX. If the service is not yet bound it binds with the same intent, otherwise
     * it refreshes the seek bar at once. Without audioService nothing beyond the index change
     * happens.
     */
    void playTrack(int index)
    {
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
    	// The item is read from the adapter, so updateListAdapter must have set it first.
    	final AudioItem item = (AudioItem)(getListAdapter().getItem(index));
    	
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				
				audioService.setAutoPlay(false);

				final Intent playTrackIntent = new Intent(audioService.getPlayAction(),
	    				null,
	    				this,
	    				audioService.getClass());

				playTrackIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
				startService(playTrackIntent);
				
				// Cleared so updateSeekBar looks the title view up again and reloads the
				// now-playing text into it.
				trackTitleView = null;
				
				// bind so we can control it
		    	if (!serviceBound)
		    	{
		    		serviceBindRequested = true;
		    		bindService(playTrackIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		    	}
		    	else
		    	{
					updateSeekBar();
		    	}
			}
		}
    }

    // keeps the service's current track when it takes over a new playlist
    void syncServicePlaylist(Playlist newPlaylist)
    {
    	if (audioService != null && newPlaylist != null)
    	{
    		final Playlist servicePlaylist = audioService.getPlaylist();
    		
    		if (servicePlaylist != null)
    		{
    			Playlist.prepareComparison();
    			
    			// Returns early, leaving the service unchanged, when
    			// servicePlaylist.isSamePlaylist(newPlaylist) is false.
    			if (!servicePlaylist.isEqualTo(playlist))
    			{
    				if (!servicePlaylist.isSamePlaylist(newPlaylist))
    				{
    					return;
    				}
    				
    				// The service's index is kept only if it is not -1 and AudioItem.isSame
    				// matches its item to audioService.getCurrentItem(). Otherwise newPlaylist is
    				// searched by item, then by item.getUri().
    				int index = servicePlaylist.getCurrentIndex();
    				
    				if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
    				{
    					final AudioItem currentItem = audioService.getCurrentItem();
    					
    					if (currentItem != null)
    					{
    						index = newPlaylist.indexOf(currentItem);
    						
    						if (index == -1)
    						{
    							// Falls back to matching by uri when indexOf finds no equal item;
    							// -1 from both leaves newPlaylist's index untouched through the
    							// isValidIndex check below.
    							index = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					}
    					else
    					{
    						index = -1;
    					}
    				}
    				
    				if (newPlaylist.isValidIndex(index))
    				{
    					// update the current index to match the service
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			
    			// Whenever the service had a playlist, the new one takes over its player state, so
    			// rows draw the right play or pause status.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		
    		// Also reached when the service held no playlist, so a bound service ends up holding
    		// newPlaylist unless the early return above fired.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }
    
    /**
     * Reuses one Toast, so quick taps replace its text instead of queueing several toasts; empty
     * or null messages are ignored.
     */
    private void showToast(final String message)
    {
    	if (message != null && message.length() > 0)
    	{
	    	if (toast == null)
			{
		        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
    	}
    }
    
    /**
     * Maps the three RingtoneManager types to names; any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getRingtoneTypeName(int type)
    {
    	switch (type)
    	{
	    	case RingtoneManager.TYPE_RINGTONE:
	    		return getString(R.string.ringtone);

	    	case RingtoneManager.TYPE_NOTIFICATION:
	    		return getString(R.string.notification_sound);
	
	    	case RingtoneManager.TYPE_ALARM:
	    		return getString(R.string.alarm_sound);
    	}
    	
    	throw new IllegalArgumentException("Invalid type: " + type);
    }
    
	private void setTotalTimeText(String text)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}
	
	final void setCurrentTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Builds a named playlist with the current modes and no tracks set, publishes it through
	 * setCurrentPlaylist, and sends EXPAND with the four resource array ids, the file name and
	 * SAVE_AFTER_EXPANDING. The answer comes back as PLAYLIST_EXPANDED or ERROR, and the playlist
	 * receiver hides the spinner shown here in both cases. If build() returns null, a toast
	 * appears and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio145918_PlaylistManager.class);
		
		final Playlist expandedPlaylist = new PlaylistExpander(this)
			.setName("Audio145918/playlist_608572_608504_145918")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (expandedPlaylist != null)
		{
			Audio145918_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio145918_track_files);
			
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio145918_track_titles);

			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio145918_track_descriptions);
			
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio145918_track_types);

			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
					"Audio145918_playlist.json");
			
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateListAdapter(getListView());
		}
	}
	
    /**
     * Stores the text in statusText even when the view is missing, so it is still saved with the
     * instance state.
     */
    final void setTrackTitle(String trackTitle)
    {
    	statusText = trackTitle;
    	
    	if (trackTitleView == null)
    	{
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(trackTitle);
    	}
    }
    
    /**
     * Preferences take priority: with a non-null SharedPreferences, valueOf of the stored or
     * default name either yields a mode or throws for an unknown name, so the playlist, service
     * and OFF fallbacks run only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
        
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        
        if (repeatMode == null)
        {
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
	        else if (audioService != null)
	        {
	        	repeatMode = audioService.getRepeatMode();
	        }
	        else
	        {
	        	repeatMode = RepeatMode.OFF;
	        }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default and the last
     * fallback.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
        
        if (prefs != null)
        {
        	playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        
        if (playlistMode == null)
        {
			if (playlist != null)
			{
				playlistMode = playlist.getPlayOrder();
			}
	        else if (audioService != null)
	        {
	        	playlistMode = audioService.getPlayOrder();
	        }
	        else
	        {
	        	playlistMode = PlayOrder.SEQUENTIAL;
	        }
        }
        
        return playlistMode;
    }
    
    /**
     * Saves the first visible row and its pixel offset in the activity's private preferences,
     * which updateListAdapter restores, together with the playlist's player state and current
     * index.
     */
    private void saveListPosition()
    {
    	final int index = getListView().getFirstVisiblePosition();
    	final View firstChild = getListView().getChildAt(0);
    	// Example: row 5 first, scrolled 20 px under the top, stores listIndex 5 and listTop -20;
    	// an empty list stores 0 for both.
    	final int top = (firstChild == null) ? 0 : firstChild.getTop();
    	
    	final SharedPreferences prefs = getPreferences(0);
		
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null)
			{
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				
				if (playlist != null)
				{
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				ed.commit();
			}
		}
    }
        
    /**
     * Used throughout to tell whether service broadcasts and transport buttons concern the
     * playlist shown on this screen.
     */
    final boolean isPlayingPlaylist()
    {
    	return audioService != null && 
    			playlist != null && 
    			playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null TelephonyManager counts as telephony present; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        // if no telephony support (PhoneType.NONE) then false
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Text is chosen in this order: the service's now-playing title (skipped when it equals
     * no_track) plus item.getUri() when the item's isRemote() is true; then the local playlist's
     * current item; then the MenuHelper.getAppTitle fallback for lastTrackIndex.
     */
    private Intent createShareIntent()
    {
    	String statusMessage = "";
    	
        if (audioService != null &&
        	audioService.hasTrack() == true)
        {
	    	final String trackTitle = audioService.getNowPlayingText();
	    	
	    	if (trackTitle != null && 
	    		trackTitle.length() > 0 &&
	    		!trackTitle.equals(getString(R.string.no_track)))
	    	{
	    		// The no_track placeholder is never shared as a title.
	    		statusMessage = getString(R.string.listening_to, trackTitle);
	    	}
	    	
	    	AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.isRemote())
			{
	            if (statusMessage.length() > 0)
	            {
	            	statusMessage += " ";
	            }
	            
				statusMessage += item.getUri();
			}
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
			// Without a track in the service, the text comes from the local current item, remote
			// uri included.
			statusMessage = buildTrackTitle(playlist.getCurrentItem());
        }
        
    	// Reached when no source produced text, for example no service track and no current index
    	// in the playlist.
    	if (statusMessage.length() == 0)
    	{
    		statusMessage = getString(R.string.listening_to, 
    					MenuHelper.getAppTitle(this, lastTrackIndex));
    	}
    	
    	final Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, statusMessage);

    	return sendIntent;
    }

    /**
     * Before the options menu exists the request is parked in refreshInProgress, and
     * onCreateOptionsMenu calls this again once refreshMenuItem is set.
     */
    private void showRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
    	}
    	else
    	{
    		refreshInProgress = true;
    	}
    }
    
    /**
     * Also clears the parked flag, so a request made before the menu was built is not shown later.
     */
    final void hideRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	
        refreshInProgress = false;
    }
      
    /**
     * Looks the bar up fresh each call and enables it only when the bound service holds this
     * playlist. It then fills max, position and times from the service, installs the seek listener
     * and sets the play/pause buttons; otherwise the bar is disabled.
     */
    final void updateSeekBar()
    {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	
    	if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
		    	if (audioService.hasTrack())
		    	{
			    	seekBar.setMax(audioService.getDuration());
			    	
			        if (trackTitleView == null)
			        {
			        	setTrackTitle(
			        			audioService.getNowPlayingText());
			        }
						
			        final int position = audioService.getPosition();
			        
					// A position of -1 means the service has none, so the bar and text reset to 0
					// and 0:00.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}					
					
					final int duration = audioService.getDuration();
					
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}					
					
					// Schedules the next progress update 1000 ms out, and only while
					// audioService.isPlaying() is true.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
		    	}
		    	else
		    	{
		        	seekBar.setProgress(0);
		    	}
		    	
				seekBar.setOnSeekBarChangeListener(
						new Audio145918SeekListener(this));
				
				// Buttons follow the service's current isPlaying, not the last broadcast received.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		    else
		    {
				seekBar.setEnabled(false);
		    }
		}
    }
    
    /**
     * The playlist is handed to the manager through its static setCurrentPlaylist(playlist) before
     * SAVE starts. The intent itself carries only the filename.
     */
    final void savePlaylist()
    {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.action.SAVE",
				null,
				this,
				Audio145918_PlaylistManager.class);
		
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				"Audio145918_playlist.json");
		
		Audio145918_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }
    
	/**
	 * Dispatches the transport buttons and the two indicator boxes by view id; a null view is
	 * ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			final int viewId = v.getId();

			// Play hands the playlist to the service and resumes at its current index, or 0
			// without a playlist.
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					final Intent playIntent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
		
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
		
					startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
				
					startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// With the service on another playlist, prev and next only move the local current
				// index and redraw the rows, without starting playback.
				if (isPlayingPlaylist())
				{
					final Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					
					startService(prevIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next)
			{
	            if (isPlayingPlaylist())
	            {	            	
					final Intent nextIntent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					
					startService(nextIntent);
	            }
	            else
	            {
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
	            }
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// The mode read back from preferences decides the direction of this two-way
				// toggle.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
								
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode each
				// time.
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * The item id is the adapter position given in onCreateContextMenu and the group id picks the
	 * action; an id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean handled = false;
		final int index = item.getItemId();

		if (index != -1)
		{
			handled = true;
			// listOffset turns the adapter position back into a playlist index.
			final int realIndex = index + listOffset;
			
			switch (item.getGroupId())
			{
				case 1:
					// Each sound group also checks its switch, matching what onCreateContextMenu
					// offered.
					if (ringtoneEnabled) setAsRingtone(realIndex, RingtoneManager.TYPE_RINGTONE);
					break;
	
				case 2:
					if (notificationEnabled) setAsRingtone(realIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
	
				case 3:
					if (alarmEnabled) setAsRingtone(realIndex, RingtoneManager.TYPE_ALARM);
					break;
					
				case 4:
					if (shareEnabled)
					{
						Intent sendIntent = null;
						
				    	if (playlist != null)
				    	{
					    	AudioItem audioItem = null;
					    	
					    	if ((audioItem = playlist.getItem(realIndex)) != null)
					    	{
					        	String trackTitle = buildTrackTitle(audioItem);
					        	
					        	if (trackTitle.length() == 0)
					        	{
					        		trackTitle = getString(R.string.listening_to, 
					        				MenuHelper.getAppTitle(Audio145918.this, lastTrackIndex));
					        	}
					        	
						    	sendIntent = new Intent(Intent.ACTION_SEND);
						    	sendIntent.setType("text/plain");
						    	sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
					    	}
					    	else
					    	{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					    	}
							}
							else
							{
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				    	}
				    	
				    	if (sendIntent != null)
				    	{
				    		startActivity(sendIntent);
				    	}
					}
					break;
				
				case 6:
			    	if (playlist != null)
			    	{
			    		final AudioItem audioItem = playlist.getItem(realIndex);
			    		
			    		if (audioItem != null)
			    		{
			    			audioItem.getTrackType().isLiveStream();
			    			
			    			trackInfoItem = audioItem;
			    			// Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
			    			// fetch for trackInfoItem when it opens.
			    			showDialog(3);
			    		}
			    	}
					break;
	
				case 11:
			    	if (playlist != null)
			    	{
			    		final AudioItem audioItem = playlist.getItem(realIndex);
			    		
			    		// Download is offered only when the item's isCacheable() is true and it is
			    		// not a live stream.
			    		if (audioItem != null && 
			    			audioItem.isCacheable() &&
			    			!audioItem.getTrackType().isLiveStream())
			    		{
				    		// A bound cache service is called directly; otherwise a DOWNLOAD
				    		// intent starts it with FROM_URI and AUTOPLAY.
				    		if (cacheService != null)
				    		{
				    			cacheService.startDownload(audioItem.getUri(), false, true);
				    		}
				    		else
				    		{
				    			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
					    		
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", 
										audioItem.getUri());
								
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										true);
					    		
					    		startService(intent);
				    		}
			    		}
			    	}
			    	break;

				// Same as group 11 except that autoplay is false, both in startDownload and in the
				// AUTOPLAY extra.
				case 12:
			    	if (playlist != null)
			    	{
			    		final AudioItem audioItem = playlist.getItem(realIndex);
			    		
			    		if (audioItem != null && 
			    			audioItem.isCacheable() &&
			    			!audioItem.getTrackType().isLiveStream())
			    		{
				    		if (cacheService != null)
				    		{
				    			cacheService.startDownload(audioItem.getUri(), false, false);
				    		}
				    		else
				    		{
				    			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
					    		
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", 
										audioItem.getUri());
								
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										false);
					    		
					    		startService(intent);
				    		}
			    		}
			    	}
			    	break;

				case 13:
			    	// Cancelling needs a bound cache service; without one this group does nothing.
			    	if (playlist != null &&
			    		cacheService != null)
			    	{
			    		final AudioItem audioItem = playlist.getItem(realIndex);
			    		
			    		if (audioItem != null)
			    		{
			    			cacheService.cancelDownload(audioItem.getUri());
			    		}
			    	}
			    	break;
	
				// Groups 14 and 15 both play the chosen track through playTrack.
				case 14:
					playTrack(realIndex);
					break;
					
				case 15:
					playTrack(realIndex);
					break;
					
				case 16:
					if (audioService != null && playlist != null)
					{
						
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
						
						// Only acts when this playlist is the service's and
						// playlist.isCurrentIndex(realIndex) is true. It sends the same action as
						// the pause button.
						if (isCurrent && playlist.isCurrentIndex(realIndex))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);

							final Intent pauseIntent = new Intent(audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
				
							startService(pauseIntent);
						}
					}
					break;
					
				case 17:
					if (audioService != null && playlist != null)
					{
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
						
						if (isCurrent && playlist.isCurrentIndex(realIndex))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);

							// Group 17 repeats group 16's checks but sends the service's stop
							// action.
							final Intent pauseIntent = new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
				
							startService(pauseIntent);
						}
					}
					break;
	
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean needsRefresh = false;
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

						// For the playing item the service position is also set to 0. Either way
						// the cache service is passed 0 for that item's
						// playlist.getItemUri(realIndex), and rows redraw only if something was
						// sent.
						if (isCurrent && playlist.isCurrentIndex(realIndex))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							needsRefresh = true;
							
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(realIndex), 0);
							}
						}
						else if (cacheService != null)
						{
							needsRefresh = true;
							cacheService.setProgress(playlist.getItemUri(realIndex), 0);
						}
						
						if (needsRefresh)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
	
				case 19:
			    	if (playlist != null)
			    	{
			    		final AudioItem audioItem = playlist.getItem(realIndex);
			    		
			    		if (audioItem != null)
			    		{
				    		// Deleting works with or without a bound cache service, the latter
				    		// through a DELETE intent carrying FROM_URI.
				    		if (cacheService != null)
				    		{
				    			cacheService.removeFile(audioItem.getUri());
				    		}
				    		else
				    		{
				    			Intent deleteIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
				    					null,
				    					this.getApplicationContext(),
				    					AudioCacheService.class);

				    			deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", 
				    					audioItem.getUri());

				    			startService(deleteIntent);  			
				    		}
			    		}
			    	}
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Inflates the controls, wires buttons to onClick, applies theme and background, restores
	 * track-info and refresh state, then either asks the manager for the playlist or builds it
	 * from resources. The playback service is bound later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        final ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.music_controls);

            // -1 is View.NO_ID, so the inflated controls keep the id their own layout gives them.
            viewStub.setInflatedId(-1);
            
            final View controls = viewStub.inflate();
            
            if (controls == null)
            {             
                viewStub.setVisibility(View.GONE);
            }
            else
            {
	        	final TextView titleView = (TextView)controls.findViewById(R.id.track_title);
	        	
	        	if (titleView != null)
	        	{
	        		// If ColorParser.parseColor throws IllegalArgumentException, the title keeps
	        		// its layout colour.
	        		try
	        		{
	            		final int titleColor = ColorParser.parseColor("#bebebe");
		        		titleView.setTextColor(titleColor);
	        		}
	        		catch (IllegalArgumentException e) {}
	        	}
            }
        }
        
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        
        if (imageButton != null)
        {
        	imageButton.setOnClickListener(this);            
        }

        imageButton = (ImageButton)findViewById(R.id.next);
        
        if (imageButton != null)
        {
        	imageButton.setOnClickListener(this);
        }

		View shuffleView;

		if ((shuffleView = findViewById(R.id.indicator_shuffle_box)) != null)
        {
        	shuffleView.setOnClickListener(this);
        }

		if ((shuffleView = findViewById(R.id.indicator_repeat_box)) != null)
        {
        	shuffleView.setOnClickListener(this);
        }

		if (lastTrackIndex == -1)
		{
			lastTrackIndex = MenuHelper.getThemeId(this);
		}
        
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, 
					false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));

			MenuHelper.applyTheme(this, actionBar, lastTrackIndex);
		}
		
		final ListView listView = getListView();
		
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145918_background_image);
		}
		
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;

        if (savedInstanceState != null)
        {
        	// Keys match those written in onSaveInstanceState.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");

        	String lastBadMsg = "got mLastBad7Html: " + lastBadHtml;

        	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	
        	// A pending fetch item or an open dialog both count as restoring track info, which
        	// makes the load below ask for a max age of 0.
        	restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
    		
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	
        	if (statusText != null)
        	{
        		setTrackTitle(statusText);
        	}
        	
        	// The parked spinner request survives recreation, so the new menu shows progress for
        	// an expansion that is still running.
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
        	restoringTrackInfo = false;
        }
        
    	needsPlaylistSync = false;
    	
    	// When the manager is already loading or expanding, no new request is sent and the running
    	// one's broadcast is awaited.
    	if (!Audio145918_PlaylistManager.isLoadingOrExpanding(this))
    	{
    		playlistIsExpandable = Playlist.isExpandable(Audio145918.this, 
					R.array.Audio145918_track_types, 
					R.array.Audio145918_track_files);

    		if (playlistIsExpandable)
    		{
    			needRefreshAction = true;
    			// Example: a fresh start passes 86400000 ms (24 hours) as max age, while restoring
    			// track info passes 0.
    			loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 
   						86400000L : 0L);
	        }
	        else
	        {
	        	// initialize playlist from bundled resources
				playlist = new PlaylistExpander(this)
				.setName("Audio145918/playlist_608572_608504_145918")  
				.setTracks(
					this,
					R.array.Audio145918_track_files,
					R.array.Audio145918_track_titles,
					R.array.Audio145918_track_descriptions,
					R.array.Audio145918_track_types)	
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(getClass().getName())
				.build();
	        	
	    		// A non-expandable playlist is complete at once, so the list is bound here rather
	    		// than in the playlist receiver.
	    		updateListAdapter(listView);
	        }
    	}
    	else
    	{
    		if (savedInstanceState == null)
    		{
    			playlistIsExpandable = Playlist.isExpandable(Audio145918.this, 
    					R.array.Audio145918_track_types, 
    					R.array.Audio145918_track_files);

    			// Only a first create recomputes these; a recreated activity keeps the values
    			// restored from the bundle.
    			needRefreshAction = playlistIsExpandable;
    		}

    		// The menu is not built yet, so this only parks the spinner request for
    		// onCreateOptionsMenu.
    		if (Audio145918_PlaylistManager.isExpanding(this))
    		{
    	        // use indeterminate progress bar in place of refresh icon
    	        showRefreshProgress();
    		}
    	}
    	
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
       	ThemeHelper.apply(this);
       	
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null)
		{
        	displayRotation = display.getRotation();
		}
	}
    
    /**
     * Menu item ids carry the adapter position without listOffset, and onContextItemSelected adds
     * it back. This method adds groups 6, 12, 13, 1, 2, 3 and 4, and nothing for a position
     * outside the playlist.
     */
    @Override
	public void onCreateContextMenu(
    		ContextMenu menu,
    		View v,
    		ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
       
        final int listPosition = info.position + listOffset;
        
		if (playlist != null && playlist.isValidIndex(listPosition))
		{
		    AudioItem selectedItem = playlist.getItem(listPosition);
        	
        	if (selectedItem != null)
        	{
        		menu.setHeaderTitle(selectedItem.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	            
	            // Groups 12 and 13 download a remote file into the cache and cancel that.
	            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
	            {
	            	menu.add(12, info.position, 0, R.string.audio_context_menu_download);
	            	menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
	            }
        	}
        	else
        	{
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	// The ringtone entry also needs telephony.
        	if (ringtoneEnabled && hasTelephony())
        	{
	            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        	}

        	if (notificationEnabled)
        	{
        		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

        	if (alarmEnabled)
        	{
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}

        	if (shareEnabled)
        	{
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
    }

    /**
     * Dialog 0 is the about box, 2 the track-info view that onPrepareDialog fills, and 3 the
     * indeterminate progress shown while metadata loads; other ids go to the superclass.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
			case 0:
				dialog = AboutDialogHelper.createDialog(this);
				break;
				
			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
		        // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
		        // child views.
		        trackInfoView = inflater.inflate(R.layout.audio_track_info, null); 

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.track_info_dialog_title);
		        builder.setView(trackInfoView);
		        
		        builder.setPositiveButton(android.R.string.ok, new BusyResetOnClickListener(this));
		        builder.setOnCancelListener(new BusyResetOnCancelListener(this));
		        dialog = builder.create();
			}
			break;
			
			case 3:
	 	        ProgressDialog progressDialog = new ProgressDialog(this);
	 	        
	            progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
	            
	            progressDialog.setOnCancelListener(new CancelLoadingOnCancelListener(this));
	            
	            dialog = progressDialog;
			    break;
	
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

	    return dialog;
	}

    /**
     * Builds the share intent when the menu is created, then adds the default items and either
     * keeps the refresh item for spinner use or removes it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {	    
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareProviderEnabled)
        {
	        MenuItem menuItem = menu.findItem(R.id.share);
	        
	        if (menuItem != null)
	        {
	        	ShareActionProvider shareActionProvider = 
	        			(ShareActionProvider)menuItem.getActionProvider();
	        	
	        	if (shareActionProvider != null)
	        	{
		        	shareActionProvider.setShareHistoryFileName("share_history.xml");
		        	
		        	Intent intent = createShareIntent();
		        	shareActionProvider.setShareIntent(intent);
	        	}
	        }
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // Without needRefreshAction the refresh item is removed and refreshMenuItem stays null, so
        // show and hide only toggle the flag.
        if (needRefreshAction)
        {
	        // look for menu item to replace with progress indicator
	        refreshMenuItem = menu.findItem(R.id.refresh);
	                
	        if (refreshInProgress)
	        {
	        	showRefreshProgress();
	        }
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Cancels a pending metadata task, drops the pending item and the service reference, and
	 * clears the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		
  		if (metadataTask != null)
		{
			metadataTask.cancel(true /* mayInterruptIfRunning */);
			metadataTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap plays the row at once; positions that become negative after the offset are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int realPosition = position + listOffset;
		
		if (realPosition >= 0)
		{
			playTrack(realPosition);
		}

		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * result stays false for the shuffle items, and for repeat items without a playlist, so those
	 * also reach MenuHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
				
					startService(stopIntent);
				}
				result = true;
				break;
				
	        case R.id.refresh:
	        	// The scroll position is saved first so updateListAdapter can restore it when the
	        	// expanded playlist arrives.
	        	saveListPosition();
       			expandPlaylist();
	        	result = true;
	            break;
			
	        case R.id.share:
	        	{
	            	final Intent sendIntent = createShareIntent();
	            	startActivity(sendIntent);
	            }
	        	result = true;
	            break;
	            
	        case R.id.shuffle_mode_on:
	            setPlaylistMode(PlayOrder.SHUFFLE, null);
	            break;

	        case R.id.shuffle_mode_off:
	            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	            break;
	            
	        case R.id.repeat_mode_off:
	        	if (playlist != null)
	        	{
		            setRepeatMode(RepeatMode.OFF, null);
		            result = true;
	        	}
	            break;

	        case R.id.repeat_mode_single:
	        	if (playlist != null)
	        	{
		            setRepeatMode(RepeatMode.ONE_TRACK, null);
		            result = true;
	        	}
	            break;

	        case R.id.repeat_mode_all:
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
		            result = true;
	        	}
	            break;
	
	        case R.id.goto_current_track:
	        	if (playlist != null)
	        	{
	        		AudioService service = audioService;
	        	}
	        	
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		result = true;
	            break;
	        	
		}
		
		if (!result)
		{
			result = MenuHelper.handleOptionsItem(this, item);

			if (!result)
			{
				result = super.onOptionsItemSelected(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Saves scroll position and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
        LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * For dialog 2, each optional section's heading, divider and text are shown together when its
	 * text is non-empty and hidden together otherwise. For dialog 3, the fetch depends on the
	 * item: live streams fetch from the uri, assets read a file descriptor, and other items query
	 * the stream uri.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
			// Fields are written only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null)
		    {
		        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
		        
		        if (titleText != null)
        		{
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0)
		        	{
		        		titleText.setText(trackInfoTitle);
		        	}
		        	else
		        	{
		        		// A missing title shows track_has_no_title instead of an empty line.
		        		titleText.setText(getString(R.string.track_has_no_title));
		        	}
        		}
		    	
		        View view = trackInfoView.findViewById(R.id.artist_heading);
				View viewLine = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.VISIBLE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.VISIBLE);
	    			}
		        		    			
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoArtist);
		    			textView.setVisibility(View.VISIBLE);
		    		}
    			}
    			else
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.GONE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.GONE);
	    			}
	    			
		    		if (textView != null)
		    		{
			    		textView.setVisibility(View.GONE);
		    		}
    			}
		        	
		        view = trackInfoView.findViewById(R.id.album_heading);
				viewLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.VISIBLE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.VISIBLE);
	    			}
		        		    			
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoAlbum);
		    			textView.setVisibility(View.VISIBLE);
		    		}
    			}
    			else
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.GONE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.GONE);
	    			}
	    			
		    		if (textView != null)
		    		{
			    		textView.setVisibility(View.GONE);
		    		}
    			}
		        	
				view = trackInfoView.findViewById(R.id.year_heading);
				viewLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.VISIBLE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.VISIBLE);
	    			}
		        		    			
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoYear);
		    			textView.setVisibility(View.VISIBLE);
		    		}
    			}
    			else
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.GONE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.GONE);
	    			}
	    			
		    		if (textView != null)
		    		{
			    		textView.setVisibility(View.GONE);
		    		}
    			}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		        
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.VISIBLE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.VISIBLE);
	    			}
		        		    			
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoShoutcast);
		    			textView.setVisibility(View.VISIBLE);
		    		}
    			}
    			else
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.GONE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.GONE);
	    			}
	    			
		    		if (textView != null)
		    		{
			    		textView.setVisibility(View.GONE);
		    		}
    			}
		        
				view = trackInfoView.findViewById(R.id.description_heading);
				viewLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
		        
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
		        {
	    			if (view != null)
	    			{
	    				view.setVisibility(View.VISIBLE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.VISIBLE);
	    			}
		        		    			
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoDescription);
		    			textView.setVisibility(View.VISIBLE);
		    			
		    			final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    			
		    			if (scrollView != null)
		    			{
		    				scrollView.post(new ScrollToBottomRunnable(this, scrollView));
		    			}
		    		}
    			}
    			else
    			{
	    			if (view != null)
	    			{
	    				view.setVisibility(View.GONE);
	    			}
	    			
	    			if (viewLine != null)
	    			{
	    				viewLine.setVisibility(View.GONE);
	    			}
	    			
		    		if (textView != null)
		    		{
			    		textView.setVisibility(View.GONE);
		    		}
		        }
		    }
		}
		else if (id == 3)
		{
			final AudioItem item = trackInfoItem;
			
			if (item != null)
			{
    			if (item.getTrackType().isLiveStream())
    			{
    				// A uri equal to lastBadHtml is not fetched again.
    				if (isNewMetadata(item.getUri()))
    				{
		    			// start task to fetch html from live location
    					trackInfoItem = item;						
    					
    					Audio145918TrackLoadCallback callback = new Audio145918TrackLoadCallback(
			    				this, 
    							item);
    					
    					final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
    					metadataTask = fetchTask;
    					
						fetchTask.execute(new String[]{item.getUri()});
    				}
    				else
    				{
    					// show empty metadata
    					postMetadata(item, TrackMetadata.empty());
    				}
    			}
    			else
    			{
					trackInfoItem = item;						
					Audio145918InfoCallback callback = new Audio145918InfoCallback(this, item);

					if (item.isAsset())
					{
						// local URI from bundled resources
						final AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						metadataTask = assetTask;
						
						try
						{
							final String uri = item.getUri();
							final String ringtoneSubdir = playlist != null ? playlist.getFolder() : null;
							
							String topdir = null;
							
							// Assets are opened under the playlist folder when it is set; example:
							// folder sounds and uri a.mp3 open sounds/a.mp3.
							if (ringtoneSubdir != null &&
								!("".equals(ringtoneSubdir)))
							{
								topdir = ringtoneSubdir + "/" + uri;
							}
							else
							{
								topdir = uri;
							}
							
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(topdir)});
						}
						catch (IOException e)
						{
							e.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new Audio145918ImmediateLoadTask(this, item));
							}
						}
					}
					else
					{
		    			// start task to fetch info from stream URI
						final StreamInfoTask streamTask = new StreamInfoTask(callback);
						metadataTask = streamTask;
						streamTask.execute(new String[]{item.getUri()});
					}
    			}
			}
    		else
    		{
    			// With no item there is nothing to fetch, so the error runnable is posted instead.
    			if (handler != null)
    			{
    				handler.post(new TrackInfoErrorRunnable8(this));
    			}
    		}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        
        if (menuItem != null)
        {
        	SubMenu subMenu = menuItem.getSubMenu(); 
	        
	        if (subMenu != null)
	        {
	        	// this is a toggle
	        	menuItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? 
	        			R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	        	
	        	if (menuItem != null)
	        	{
	        		menuItem.setChecked(true); 
	        	}
	        }
        }

        menuItem = menu.findItem(R.id.repeat_mode);

        if (menuItem != null)
        {
        	SubMenu subMenu = menuItem.getSubMenu();
	        
	        if (subMenu != null)
	        {
	        	int repeatId = R.id.repeat_mode_off;
	        	
				switch (getRepeatMode())
				{
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
					default:
						repeatId = R.id.repeat_mode_off;
						break;
				}

				menuItem = subMenu.findItem(repeatId);
				
	        	if (menuItem != null)
	        	{
	        		menuItem.setChecked(true);
	        	}
	        }
        }

        return super.onPrepareOptionsMenu(menu); 
	}
	
	
	/**
	 * For an expandable playlist, re-reads it by the manager's status: EXPANDED expands again and
	 * SAVED reloads with a 24-hour max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
    	{
    		LifecycleHelper.onRestart();
    		
    		PlaylistStatus status = Audio145918_PlaylistManager.getStatus(this);

    		if (status == PlaylistStatus.EXPANDED)
    		{
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED)
    		{
    			loadPlaylist(86400000L);
    		}
    	}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it once the list is ready.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
        // Applied once and cleared, so a later resume does not jump back to old state.
        if (savedListState != null)
        {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
        }
	
        LifecycleHelper.onResume(this);
	}
	
    @Override
	public Object onRetainNonConfigurationInstance()
    {
    	// Marks a configuration change in progress; onPause resets it.
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
	/**
	 * Keys match those onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// save list view state
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
				// save scroll position
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
	
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);

    	outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	
    	outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    	
    	outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service once per start, registers the receivers not yet registered, binds
	 * the cache service with its receiver, then refreshes the seek bar from the service's current
	 * state.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
        LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), lastTrackIndex);
    	playbackMode = PodcastPreferences.getPlayerType(this);
    	
	    if (!serviceBound && !serviceBindRequested)
    	{
	    	serviceBindRequested = true;
	    	
			final Intent audioIntent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null,
					this,
					AudioService.class);

			audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 
					0);
			
	    	bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    	}
	    
	    if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio145918$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
    	
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio145918$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio145918$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The cache receiver gets the activity through its field instead of a constructor
			// argument.
			audioCacheServiceReceiver = new Audio145918$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.audio = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), listServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// If audioService is still null here, the bar is left disabled.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145918 audio)
	{
		if (audio.trackInfoTask != null)
		{
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState()
	{
		clearCacheState(this);
		trackInfoTask = new CacheRefreshTask8();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy, cancels the cache-state task,
	 * unbinds both services, unregisters every receiver and drops cached views so the next start
	 * looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// check whether to save the playlist
		if (playlistIsExpandable &&
		   !Audio145918_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
        if (trackInfoTask != null)
		{
        	trackInfoTask.cancel(true /* mayInterruptIfRunning */);
        	trackInfoTask = null;
		}
		
		// A request still pending is unbound too, and both flags reset so the next onStart binds
		// again.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(listServiceConnection);
		}
		
		// Cleared so setTrackTitle and updateSeekBar look the views up again after the next start.
		trackTitleView = null;

		seekBar = null;
		
		// Also clears a parked spinner request, since the menu item may not survive until the next
		// start.
		hideRefreshProgress();
		
        LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService service = audioService;
	}

}
