/*
 * Shows one fixed playlist as a list with music controls. Playback goes through a bound
 * AudioService and downloads go through a bound AudioCacheService. The playlist is built from
 * resource arrays or, when Playlist.isExpandable allows, loaded or expanded by
 * Audio145953_PlaylistManager, whose answers come back as broadcasts. Taps, buttons and menus
 * mostly hand the playlist to the service and send it start-service intents; the broadcasts that
 * follow update the controls through receiver classes that use this activity's package-private
 * members. Repeat mode and play order are kept in a shared preferences file and copied into both
 * the activity's playlist and the service.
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

/**
 * List activity for this playlist, with music controls. Between onStart and onStop it holds
 * bindings to AudioService and AudioCacheService and four broadcast receivers; onStop releases all
 * of them.
 */
public class Audio145953 extends SherlockListActivity 
	implements View.OnClickListener
{
	/**
	 * Used once in onCreate to decide whether the action bar shows home-as-up.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	
	// Preference keys
	private final static String listIndexKey = "listIndex";
	/**
	 * Together with listIndexKey these hold the first visible row and its pixel offset.
	 * saveListPosition writes them to the activity's own preferences and updateListView reads them
	 * back.
	 */
	private final static String listTopKey = "listTop";
	
	// Saved state keys
	private final static String showingTrackInfoKey = "ShowingTrackInfo";
	/**
	 * Each key below pairs a field written in onSaveInstanceState with its read in onCreate.
	 * Renaming only one side silently loses that state when the activity is recreated.
	 */
	private final static String gettingTrackInfoKey = "GettingTrackInfo";
	private final static String lastBad7HtmlKey = "LastBad7Html";
	private final static String trackInfoScrollYKey = "TrackInfoScrollY";
	private final static String trackInfoTitleKey = "TrackInfoTitle";
	private final static String trackInfoAlbumKey = "TrackInfoAlbum";
	private final static String trackInfoArtistKey = "TrackInfoArtist";
	private final static String trackInfoYearKey = "TrackInfoYear";
	private final static String trackInfoShoutcastKey = "TrackInfoShoutcast";
	private final static String trackInfoDescriptionKey = "TrackInfoDescription";
	private final static String startProgressWhenActionReadyKey = "StartProgressWhenActionReady";
	private final static String needRefreshActionKey = "NeedRefreshAction";
	private final static String playlistIsExpandableKey = "PlaylistIsExpandable";
	private final static String statusTextKey = "StatusText";

	/**
	 * isNewHtml compares a live stream's URI against this. Its value is carried across recreation
	 * through the saved-state bundle.
	 */
	volatile String lastHtml;
	
	// Maximum age of the cached playlist when loading it.
	private final static long CACHED_PLAYLIST_MILLISECS = 24 * 60 * 60 * 1000;
				
	// Theme id, or -1 until it has been read.
	int themeId = -1;
	
	/**
	 * Reread from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	boolean stopRequested;
	
	/**
	 * When true, the next updateListView with a bound service may start track 0 and then clears
	 * it. onCreate resets it to false.
	 */
	boolean pendingPlay;
	
	// Used for all toasts, so they don't accumulate.
	private Toast toast = null;
	
	// True if the playlist is one that we can expand.
	private boolean playlistExpandable;
	
	/**
	 * Mirrors the text last passed to setTrackTitle. The receivers compare it with the no-track
	 * string, and it is saved across recreation.
	 */
	String statusText;

	// True if we need to display a "Refresh" action.
	private boolean needRefreshAction;
	
	// True if a progress animation should be shown on the refresh action.
	private boolean progressPending;
	
	/**
	 * Nulled in onDestroy; code in this class checks it for null before using it.
	 */
	AudioService audioService;
	/**
	 * bindRequested marks a bindService call whose connection may not have arrived yet. onStart
	 * binds only when both flags are false, and onStop unbinds when either is set and then clears
	 * both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * All five feature flags below start from this static value.
	 */
	private static boolean sharedFlag = true;
	private boolean ringtoneEnabled = sharedFlag;
	private boolean notificationEnabled = sharedFlag;
	private boolean alarmEnabled = sharedFlag;
	private boolean shareEnabled = sharedFlag;
	private boolean shareMenuEnabled = sharedFlag;

	boolean ready = false;
	
	/**
	 * Replaced by the playlist manager receiver when a load or expansion finishes.
	 */
	Playlist playlist;
	PlaylistLoadTask playlistLoadTask;
	
	/**
	 * Null while the cache service is unbound. Several context actions then fall back to sending
	 * intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it only if it
	 * is null, and onStop unregisters it and nulls it.
	 */
	private Audio145953$AudioServiceReceiver audioServiceReceiver;			
	private Audio145953$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145953$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145953$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * Created with the activity's thread looper, so posted runnables such as TrackLoadedRunnable22
	 * run on that thread.
	 */
	final private Handler handler=new Handler();
	
	// Offset of the list view's first row within the playlist.
	private int listOffset;
	
	// The rotation of the display when the activity was created.
	private int rotationValue = -1;
	
	// Listen for long-pressed items.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		int menuItemId = item.getItemId();
		// Items from onCreateContextMenu carry the list row as item id and the action as group id.
		// An id of -1 is left to the superclass.
		if (menuItemId != -1)
		{
			// Get position of item in list.
			// We ignore the selected list item entirely, except we use its
			// position to determine the position of the same item in the
			// full playlist.
			int position = menuItemId + listOffset;

			// Example: a long press on row 3 with listOffset 0 and the alarm entry arrives as
			// group 3 and id 3, and sets playlist item 3 as the alarm sound. onCreateContextMenu
			// adds groups 1, 2, 3, 4, 6, 12 and 13.
			switch (item.getGroupId())
			{
				// Ringtone.
				case 1:
				{
					// Each feature flag is checked again here, not only when the menu is built.
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				
				// Notification sound.
				case 2:
				{
					if (notificationEnabled)
					{
						setAsRingtone(position,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				
				// Alarm sound.
				case 3:
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}

				// Share.
				case 4:
				{
					if (shareEnabled)
					{
						Intent intent = null;
						
						if (playlist != null)
						{
							// getItem may return null, which leads to the could-not-get-item
							// toast.
							AudioItem selectedItem = playlist.getItem(position);				
					        if (selectedItem != null)
					        {
					        	String description = describeTrack (selectedItem);
					        	// An empty description falls back to naming the app in the
					        	// listening_to text.
					        	if (description.length() == 0)
					        	{
					        		description = getString (R.string.listening_to,
					        				MenuHelper.getAppTitle (this, themeId)); 
					        	}
					        	
								// A plain-text send intent. startActivity below runs only when
								// this was built.
								intent = new Intent(Intent.ACTION_SEND);
				    			intent.setType("text/plain");
				    			intent.putExtra(Intent.EXTRA_TEXT, description);
							}
					        else
					        {
					            Toast toast = Toast.makeText (this,
					                    R.string.error_could_not_get_selected_item,
					                    Toast.LENGTH_LONG);
					            toast.show();					        	
					        }             
						}
									        
					    else
			            {
				            Toast toast = Toast.makeText (this,
				                    R.string.error_no_playlist,
				                    Toast.LENGTH_LONG);
				            toast.show();
			            }
						
					    if (intent != null)
					    {
							startActivity (intent);
						}						   
					}
					    
					break;
				}

				// Track info.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							// The item is remembered, then the loading dialog's onPrepareDialog
							// starts the metadata fetch for it.
							gettingTrackInfo = selectedItem;
							showDialog (TRACK_INFO_LOADING_DIALOG);
						}
					}
					break;
				}

				// Cache and play.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						// Live streams and non-cacheable items are skipped without a message;
						// onCreateContextMenu does not offer downloads for them.
						if (selectedItem != null &&
								selectedItem.isCacheable() &&
								!selectedItem.getTrackType().isLiveStream())
						{
							// A bound service is asked directly. Otherwise a DOWNLOAD intent
							// carries the URI with AUTOPLAY true, and startService starts the
							// service if needed.
							if (audioCacheService != null)
							{
								audioCacheService.startDownload (
										selectedItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra (
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra (
										"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService (intent);
							}
						}
					}
					break;
				}

				// Cache and play later.
				case 12:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null &&
								selectedItem.isCacheable() &&
								!selectedItem.getTrackType().isLiveStream())
						{
							// Same as group 11, except that the intent sends AUTOPLAY false.
							if (audioCacheService != null)
							{
								audioCacheService.startDownload (
									selectedItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra (
											"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											selectedItem.getUri());
									intent.putExtra (
											"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
											false);
									startService (intent);
							}
						}
					}
					break;
				}

				// Cancel download.
				case 13:
				{
					// There is no intent fallback here, so nothing is cancelled while the cache
					// service is unbound.
					if (playlist != null &&
							audioCacheService != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload (
								selectedItem.getUri());
						}
					}
					break;
				}

				// Play.
				case 14:
				{
					// Groups 14 and 15 both start the chosen track at once through playTrack.
					playTrack(position);
					break;
				}

				// Play next.
				case 15:
				{
					playTrack(position);
					break;
				}

				// Pause.
				case 16:
				{
					// Only pause if we are playing the selected item.
					if (audioService != null &&
							playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position))
					{
						// The pause applies only to the track the service is playing from this
						// playlist. The service is refreshed and autoplay is cleared before the
						// pause action is sent.
						audioService.refresh();
						audioService.setAutoPlay (false);				
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
					
					break;
				}

				// Stop.
				case 17:
				{
					// Only stop if we are playing the selected item.
					if (audioService != null &&
							playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position))
					{
						// Same guard as pause: only the current track of this playlist can be
						// stopped from its row.
						audioService.refresh();
						audioService.setAutoPlay (false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
					
					break;
				}

				// Start at the beginning.
				case 18:
				{
					// For the item now playing from this playlist, this seeks to 0 and clears its
					// cache progress. For any other item only its stored cache progress is reset,
					// which needs a bound cache service. The rows are redrawn only when one of
					// these happened.
					if (audioService != null && playlist != null)
					{
						boolean changed = false;

						// Only restart the selected item if we are playing the
						// activity's current playlist.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position))
						{						
							audioService.refresh();
							audioService.setAutoPlay (false);
							audioService.seekTo (0);	
							
							if (audioCacheService != null)
							{
								audioCacheService.setProgress (
									playlist.getItemUri(position), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress (playlist.getItemUri(position), 0);	
							changed = true;
						}
						
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					break;
				}

				// Remove from cache.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							// A bound cache service removes the file directly. Otherwise a DELETE
							// intent with the URI is sent.
							if (audioCacheService != null)
							{
								audioCacheService.removeFile (
										selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra (
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
								startService (intent);
							}
						}
					}
					break;
				}
				
				default:
				{
					// Unknown groups go to the superclass without being marked as handled here.
					return super.onContextItemSelected(item);
				}
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Checks in order that external storage is mounted, that there is a playlist, that the index
	 * is valid with an item, that the item is not a live stream, and that a phone ringtone is set
	 * only on a device with telephony. Each failed check shows its own toast. When all pass, the
	 * item, the playlist folder and the type go to SetRingtoneService, and its outcome arrives at
	 * the ringtone receiver.
	 */
	private void setAsRingtone (int position, int ringtoneType)
	{
		// Check whether the external storage is available to be read from.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals (state))
		{
			AudioItem selectedItem = null;
			if (playlist != null)
			{
				// An out-of-range position leaves selectedItem null and gives the
				// could-not-get-item toast instead of calling getItem.
				if (playlist.isValidIndex (position))
				{
					selectedItem = playlist.getItem(position);
				}
		        if (selectedItem != null)
		        {
		            // Check for live streaming. If it's live we can't save it as a
		            // ringtone.
		            
		            if (selectedItem.getTrackType().isLiveStream())
		            {
			            // getRingtoneTypeName throws for any type other than the three
			            // RingtoneManager ones, so only those may reach this method.
			            Toast toast = Toast.makeText (this,
			                    getString (R.string.unable_to_set_live_stream,
			                    		getRingtoneTypeName (ringtoneType)),
			                    Toast.LENGTH_LONG);
			            toast.show();		            	
		            }
		            else if (!hasTelephony() &&
			                	ringtoneType ==
			                		RingtoneManager.TYPE_RINGTONE)
		            {
			            Toast toast = Toast.makeText (this,
			                    R.string.unable_to_set_ringtone_on_wifi,
			                    Toast.LENGTH_LONG);
			            toast.show();		            	
		            }
		            else
		            {			            
			        	Intent intent = new Intent(this, SetRingtoneService.class);
			        	intent.putExtra ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", selectedItem);
			        	intent.putExtra ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
			        			playlist.getFolder());
			        	intent.putExtra ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
			        			ringtoneType);
			        	startService(intent);
		            }             
		        }
		        else
		        {
		            Toast toast = Toast.makeText (this,
		                    R.string.error_could_not_get_selected_item,
		                    Toast.LENGTH_LONG);
		            toast.show();
		        }             
 			}
			else
			{
	            Toast toast = Toast.makeText (this,
	                    R.string.error_no_playlist,
	                    Toast.LENGTH_LONG);
	            toast.show();
			}
		}
		else
		{
            Toast toast = Toast.makeText (this,
                    getString (R.string.unable_to_set_no_external_storage,
                    		getRingtoneTypeName (ringtoneType)),
                    Toast.LENGTH_LONG);
            toast.show();
		}
	}

	/**
	 * Asks the playlist manager to LOAD the named playlist file and passes maxAgeMillis as its
	 * maximum age. onCreate passes 0 when it restores track info, and otherwise
	 * CACHED_PLAYLIST_MILLISECS, which is 24*60*60*1000 = 86,400,000 ms; onRestart always passes
	 * the latter. The result arrives as one of the manager broadcasts registered in onStart.
	 */
	private void loadPlaylist (long maxAgeMillis)
	{
		Intent intent = new Intent (
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.action.LOAD", null, this,
				Audio145953_PlaylistManager.class);
    	intent.putExtra(
    			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
    			"Audio145953_playlist.json");
    	intent.putExtra (
    			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
    			maxAgeMillis);
    	startService(intent);
	}
	
	// Updates the list display based on the current contents of playlist.
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter and later calls swap the playlist into it, so one
			// adapter lasts for the life of the activity.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145953));
			}
			else
			{
				PlaylistAdapter adapter = 
					(PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist (playlist);
				}
			}

			// Restore the scroll position of the listView.
			SharedPreferences preferences = this.getPreferences (MODE_PRIVATE);
			if(preferences != null)
			{
				// Uses the position stored by saveListPosition. Both values default to 0, which
				// scrolls to the top the first time.
				int listIndex = preferences.getInt (listIndexKey, 0);
				int listTop = preferences.getInt (listTopKey, 0);
				getListView().setSelectionFromTop (listIndex, listTop);
			}
			
			// If user previously tried to play from this list, start playing now.
			if (pendingPlay && playlist != null &&
					audioService != null)
			{
				boolean playlistIsActive = playlist.isSamePlaylist (audioService.getPlaylist());
				// Track 0 starts only if the service is stopped, or paused on a different
				// playlist. A service playing, or paused on this playlist, is left alone, and
				// pendingPlay is cleared either way.
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								!playlistIsActive))
				{
					playTrack(0);
				}
				pendingPlay = false;
			}
		}
	}
	
	// Fills the track info fields from the item and its stream metadata.
	void setTrackInfo (AudioItem item, TrackMetadata metadata)
	{
		// empty() is compared by reference, so only the shared empty instance or null takes the
		// plain branch.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String lineSeparator = System.getProperty ("line.separator");
			// With a song title the dialog title is the item title, two line separators and then
			// the song, so the song sits under a blank line.
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
						metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline from status != 0, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append (metadata.getStatus() != 0
						? getString (R.string.metadata_status_online)
						: getString (R.string.metadata_status_offline))
				.append (lineSeparator)
				.append (getString (R.string.metadata_current_listeners,
						Integer.valueOf (metadata.getCurrentListeners()),
						Integer.valueOf (metadata.getUniqueListeners())))
				.append (lineSeparator)
				.append (getString (R.string.metadata_peak_listeners,
						Integer.valueOf (metadata.getPeakListeners())))
				.append (lineSeparator)
				.append (getString (R.string.metadata_max_listeners,
						Integer.valueOf (metadata.getMaxListeners())))
				.append (lineSeparator)
				.append (getString (R.string.metadata_bitrate,
						Integer.valueOf (metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	// The item whose track info is being fetched.
	AudioItem gettingTrackInfo;
	
	/**
	 * The running metadata task. applyMetadata clears it, and onDestroy cancels it.
	 */
	MetadataTask trackInfoLoader;
	
	/**
	 * Dialog ids for showDialog. Together with ABOUT_DIALOG (0) they are the three cases handled
	 * in onCreateDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_LOADING_DIALOG = 3;
	/**
	 * Saved across recreation. onPrepareDialog fills the info dialog only while this is true.
	 */
	boolean showingTrackInfo;	
	private View trackInfoView;	
	/**
	 * Holds the CacheRefreshTask11 started by refreshCacheState. A new one cancels the old, so at
	 * most one is referenced.
	 */
	private CacheRefreshTask11 trackInfoTask;
	/**
	 * These strings are filled by setTrackInfo and shown by onPrepareDialog. They are saved apart
	 * from the view so the dialog can be filled again after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, written in onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Clears the loader and the pending item first, so a later request can start and the saved
	 * state no longer holds the item. It then posts TrackLoadedRunnable22 with the result, so the
	 * result is applied on the handler's thread.
	 */
	void applyMetadata (AudioItem item, TrackMetadata metadata)
	{
		trackInfoLoader = null;
		gettingTrackInfo = null;
		
		if(handler != null)
		{
			handler.post(new TrackLoadedRunnable22(this, item, metadata));
		}
	}
	
	// Returns true if the item's file is in the audio cache.
	boolean isCached (String uri)
	{
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's local path. Any missing part returns false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File (audioCacheService.getLocalPath (uri)).exists();
	}
	
	private boolean isNewHtml (String html)
	{
		// A null string is never new. Otherwise it is new whenever it differs from lastHtml,
		// including when lastHtml is null.
		return html != null && !html.equals (lastHtml);
	}
	
	// Returns a string briefly describing the media item.  Includes
	// the following if available: title, artist, album, year.
	private String describeTrack (AudioItem track)
	{
		String title = "";
		
		if (track != null)
		{
			String trackTitle = track.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
		        String trackArtist = track.getArtist();
		        String trackAlbum = track.getAlbum();
		        String trackYear = track.getYear();
		        
		        boolean haveArtist = trackArtist != null && trackArtist.length() > 0;
		        boolean haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
		        boolean haveYear = trackYear != null && trackYear.length() > 0;
				
		        // Title (Artist, Album, year)
		        title = trackTitle;
		        // For example, title "Song" with artist "A", no album and year "1999" gives "Song
		        // (A, 1999)"; with only album "B" it gives "Song (B)".
		        if (haveArtist || haveYear || haveAlbum)
		        {
		        	title += " (";
		        	if(haveArtist)
		        	{
		        		title += trackArtist;
		        		if (haveAlbum)
		        		{
		        			title += ", " + trackAlbum;
		        		}
		        		if (haveYear)
		        		{
		        			title += ", " + trackYear;
		        		}		        		
		        	}
		        	else if (haveAlbum)
		        	{
		        		title += trackAlbum;
		        		if (haveYear)
		        		{
		        			title += ", " + trackYear;
		        		}		        		
		        	}
		        	else // have only year
		        	{
		        		title += trackYear;
		        	}
		        	title += ")";
		        }
		        
		        // For remote items the URI is appended after a space.
		        if (track.isRemote())
		        {
		        	if (title.length() > 0)
		        	{
		        		title += " ";
		        	}
		        	title += track.getUri();
		        }
			}
			else
			{
				// Without a title the URI stands in. With neither, the listening_to text gets an
				// empty title.
				String trackName = track.getUri();
				if (trackName != null && trackName.length() > 0)
				{
					title = track.getUri();
				}
			}	
		}

		String description = getString (R.string.listening_to, title);
		
		return description;
	}
				
	/**
	 * Blinks through BlinkRunnable18. showPausedIndicator starts it and showCurrentTime stops it.
	 */
	ProgressIndicator loadingIndicator = new ProgressIndicator (new BlinkRunnable18 (this));
	
	/**
	 * Maps the three RingtoneManager types to their display strings. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName (int type)
	{
		String typeName = null;
		switch (type)
    	{
	    	case RingtoneManager.TYPE_ALARM:
	    	{
	    		typeName = getString (R.string.alarm_sound);
	    		break;
	    	}
	    	
	    	case RingtoneManager.TYPE_NOTIFICATION:
	    	{
	    		typeName = getString (R.string.notification_sound);
	    		break;
	    	}	    	
	    	
	    	case RingtoneManager.TYPE_RINGTONE:
	    	{
	    		typeName = getString (R.string.ringtone);
	    		break;
	    	}
	    	
	    	default:
	    	{
	    		throw new IllegalArgumentException("Invalid type: " + type);
	    	}
    	}
		
		return typeName;
	}
	
	private TextView totalTimeView;
	
	/**
	 * Looks the view up once and caches it. When the layout has no time_total view it stays null
	 * and the call does nothing.
	 */
	private void setTotalTime (String totalTime)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}
	
	/**
	 * Package-private for showCurrentTime, which acts only after setCurrentTime has cached it.
	 */
	TextView currentTimeView;
	
	final void setCurrentTime (String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}
	
	private TextView trackTitleView;
	
	/**
	 * statusText is updated before the view, so it changes even when the title view is missing.
	 */
	final void setTrackTitle (String trackTitle)
	{
		statusText = trackTitle;
		
		// playTrack and onStop null the cached view to force a fresh lookup. refreshSeekBar uses
		// that null state to decide whether to reload the title.
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}
					
	private void saveListPosition()
	{
		// Stores the first visible row and its top offset. For example, row 12 scrolled 30 pixels
		// up is saved as 12 and -30, and setSelectionFromTop(12, -30) restores it.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences (MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putInt (listIndexKey, index);
				editor.putInt (listTopKey, top);
				// With a playlist, its player state and current index are stored too. commit
				// writes to disk synchronously.
				if (playlist != null)
				{
					editor.putString ("playerState",
							playlist.getPlayerState().name());
					editor.putInt ("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * The shared test for receivers and buttons: a service is bound and holds a playlist that
	 * isSamePlaylist matches to this one.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist (audioService.getPlaylist()));
	}
	
	// Make sure we are talking to the service.
	private ServiceConnection serviceConnection =
		new PlaybackServiceConnection11 (this);
	
	/**
	 * Binds AudioCacheService in onStart. serviceConnection binds AudioService in onStart and
	 * playTrack, and onStop unbinds both.
	 */
	private ServiceConnection secondConnection =
		new CacheServiceConnection27 (this);

	private boolean hasTelephony()
	{
		boolean hasTelephony = false;
		
	    TelephonyManager telephonyService =
	        	(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE gives false.
	    if (telephonyService == null ||
	    		telephonyService.getPhoneType()
	    			!= TelephonyManager.PHONE_TYPE_NONE)
	    {
	    	hasTelephony = true;
	    }	
	    
	    return hasTelephony;
	}
	
	private Intent createShareIntent()
	{
		String description = "";
		// A service with a track supplies the text: its now-playing text, plus the URI when the
		// item is remote. Otherwise the playlist's current item is described, and the app title is
		// the last fallback.
		if (audioService != null && audioService.hasTrack())
        {
			String trackName = audioService.getNowPlayingText();
    		// The no-track placeholder is never shared as a title.
    		if (trackName != null &&
    				trackName.length() > 0 &&
    				!trackName.equals (getString (R.string.no_track)))
    		{
    			description =
    				getString (R.string.listening_to, trackName);
    		}
			AudioItem item = audioService.getCurrentItem();			        					        							        			
			if (item != null && item.isRemote())
    		{
    			if (description.length() > 0)
    			{
    				description += " ";
    			}
        		description += item.getUri();
    		}
        }
    	else if (playlist != null &&
    			playlist.getCurrentIndex() != -1)
    	{
    		description =
    			describeTrack (playlist.getCurrentItem());
    	}        							        					        	
    	
    	if (description.length() == 0)
    	{
    		description = getString (R.string.listening_to,
    				MenuHelper.getAppTitle (this, themeId)); 
    	}
		
		Intent intent = new Intent (Intent.ACTION_SEND);
		intent.setType ("text/plain");
		intent.putExtra (Intent.EXTRA_TEXT, description);
	
		return intent;
	}
	
	/**
	 * Set in onCreateOptionsMenu only when the refresh action is shown, and null otherwise.
	 */
	private MenuItem refreshItem;
	
	private void showRefreshProgress()
	{
		// Before the menu exists the request is remembered in progressPending, and
		// onCreateOptionsMenu calls this again once refreshItem is set.
		if (refreshItem != null)
		{
			refreshItem.setActionView (R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView (null);
		}
		
		// Clearing progressPending stops a later menu build from restarting the spinner.
		progressPending = false;
	}
	
	/**
	 * Nulled in onStop and found again by refreshSeekBar or resetSeekBar. Receivers skip it while
	 * it is null.
	 */
	SeekBar seekBar;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Posted on the seek bar one second after refreshSeekBar sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdater9(this);
	
	// Resets the seek bar and the current time display.
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime ("0:00");
	}
	
	// Stops the progress indicator and makes the current time visible.
	void showCurrentTime()
	{
		// Acts only once setCurrentTime has cached currentTimeView.
		if (loadingIndicator != null && currentTimeView != null)
		{
			loadingIndicator.stopBlinking();
			currentTimeView.setVisibility (View.VISIBLE);
		}
	}
	
	// Starts the progress indicator for paused playback.
	void showPausedIndicator()
	{
		if (loadingIndicator != null)
		{
			loadingIndicator.startBlinking();
		}
	}
	
	// Updates the shuffle and repeat indicators from the saved modes.
	void updateIndicators()
	{
		updateShuffleIndicator (getPlaylistMode());
		updateRepeatIndicator (getRepeatMode());
	}
	
	// Gives the new playlist to the audio service, keeping the service's
	// current track selected in it.
	void syncServicePlaylist (Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			// Only a service that already has a playlist gets its track carried over. A service
			// without one simply receives newPlaylist below.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Called before each isEqualTo comparison.
				Playlist.prepareComparison();
				// This compares with the playlist field, not newPlaylist. The manager receiver
				// assigns the field before calling, so there both are the same object.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist (newPlaylist))
					{
						// A service holding some other playlist is left alone: this return also
						// skips the setPlaylist below.
						return;
					}
					// Starts from the service playlist's own index and keeps it while it still
					// points at the service's current item. Otherwise the item is looked up in
					// newPlaylist, first as an item and then by URI.
					int newActivityTrackIndex = servicePlaylist.getCurrentIndex();
					if (newActivityTrackIndex == -1 ||
							!AudioItem.isSame (
								servicePlaylist.getItem (newActivityTrackIndex),
								audioService.getCurrentItem()))
					{
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null)
						{
							newActivityTrackIndex = newPlaylist.indexOf (serviceTrack);
							if (newActivityTrackIndex == -1)
							{
								// This track is no longer in the playlist.
								newActivityTrackIndex =
									newPlaylist.indexOfUri (serviceTrack.getUri());
							}
						}
						else
						{
							newActivityTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index as it was.
					if (newPlaylist.isValidIndex (newActivityTrackIndex))
					{
						newPlaylist.setCurrentIndex (newActivityTrackIndex);
					}
				}
				// The service's player state is copied whenever the service had a playlist,
				// whether or not the two were equal.
				newPlaylist.setPlayerState (audioService.getState());
			}

			// Set the new playlist into the audio service.
			audioService.setPlaylist (newPlaylist);
			audioService.refresh();
		}
	}
	
	final void refreshSeekBar()
	{		
		// Found again on every call, since onStop nulls it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
        	// When the service plays this playlist the bar is enabled and filled from it: max from
        	// the duration, progress and current time from the position, and total time from the
        	// duration. A position or duration of -1 shows 0:00. Otherwise the bar is disabled.
        	if (audioService != null &&
        			isPlayingPlaylist())
	        {
				seekBar.setEnabled (true);
	        	if (audioService.hasTrack())
	        	{
	        		seekBar.setMax (audioService.getDuration());
					// The title is reloaded only when no title view is cached, that is after
					// playTrack or onStop cleared it.
					if (trackTitleView == null)
					{
						setTrackTitle (audioService.getNowPlayingText());
					}
					int currentTime = audioService.getPosition();
					if (currentTime != -1)
					{
						seekBar.setProgress (currentTime);
						setCurrentTime (
							TimeFormatter.format (currentTime));
					}
					else
					{
						seekBar.setProgress (0);
						setCurrentTime ("0:00");						
					}
		        	int totalTime = audioService.getDuration();
		        	if (totalTime != -1)
		        	{
		        		setTotalTime (TimeFormatter.format (totalTime));
		        	}
		        	else
		        	{
		        		setTotalTime ("0:00");
		        	}
		        	if(audioService.isPlaying())
		        	{
		        		// The updater is posted only while playing. It is not posted again here
		        		// when playback starts later, except through another refreshSeekBar.
		        		seekBar.postDelayed (progressUpdater, 1000L);
		        	}
	        	}
	        	else
	        	{
	        		seekBar.setProgress(0);
	        	}
				
	        	// Every refresh sets a new SeekProgressListener2, replacing the earlier one.
	        	seekBar.setOnSeekBarChangeListener (
	        			new SeekProgressListener2(this));
				
	        	updatePlayPauseButtons (audioService.isPlaying());
	           }
	           else
	           {
	        	   seekBar.setEnabled (false);
	           }
        }
	}
	
	final void savePlaylist()
	{
		// Publishes the playlist through the manager's static current playlist and then asks the
		// manager to SAVE it under the same file name that loadPlaylist reads.
		Intent intent = new Intent (
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.action.SAVE", null, this,
				Audio145953_PlaylistManager.class);
		intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145953_playlist.json");
		Audio145953_PlaylistManager.setCurrentPlaylist (playlist);
		startService(intent);

	}	
	
	// Expand the playlist.
	final void expandPlaylist()
	{
		// All we do here is start the playlist manager, which expands the
		// playlist.  We don't wait for the expand to finish.
		
		Intent intent = new Intent (
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.action.EXPAND", null,
					getApplicationContext(),
					Audio145953_PlaylistManager.class);

		// Unlike onCreate there is no setTracks call here. The track arrays go in the intent as
		// resource ids, and the manager expands the playlist and saves it after expanding.
		Playlist p = new PlaylistExpander (this)
			.setName ("Audio145953/playlist_608572_608504_145953")
			.setSource (PlaylistSource.AUTOMATIC)
			.setPlayOrder (getPlaylistMode())
			.setRepeatMode (getRepeatMode())
			.setOwner (getClass().getName())
			.build();
		
		// If build returns null the user is told and the list is redrawn with the existing
		// playlist, without starting the spinner.
		if (p != null)
		{
			// Make it global so that the playlist manager can read it.
			Audio145953_PlaylistManager.setCurrentPlaylist (p);
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145953_track_files);
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145953_track_titles);
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145953_track_descriptions);
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145953_track_types);
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145953_playlist.json");
			intent.putExtra (
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The manager receiver hides the spinner after PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		}
		else
		{
			Toast toast = Toast.makeText (this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG);
				toast.show();
			
			updateListView (getListView());
		}
	}
	
    final RepeatMode getRepeatMode()
    {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = this.getSharedPreferences (
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			// A missing key gives OFF, and valueOf never returns null, so the fallback below runs
			// only when preferences is null. A stored name that is not a RepeatMode makes valueOf
			// throw.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default and the PLAYLIST_MODE key.
     */
    final PlayOrder getPlaylistMode()
    {
		PlayOrder playOrder = null;
		SharedPreferences preferences = this.getSharedPreferences (
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);		
		if (preferences != null)
		{
			String playOrderString =
				preferences.getString ("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf (playOrderString);
		}

		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
    }

	@Override
    protected void onActivityResult (int requestCode,
    		int resultCode, Intent intent)
    {
		super.onActivityResult (requestCode, resultCode, intent);
    }
		
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed (this);
		super.onBackPressed();
	}

	@Override
	public void onClick (View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
				{
					if (audioService != null)
					{
						// Play hands this playlist to the service and starts at the playlist's
						// current index, or at 0 without a playlist. PLAYER_TYPE is always 0.
						audioService.setPlaylist (playlist);
						audioService.refresh();
						Intent intent = new Intent(audioService.getPlayAction(), null,
								this, audioService.getClass());
						int currentTrack = 0;
						if (playlist != null)
						{
							currentTrack = playlist.getCurrentIndex();
						}
						intent.putExtra ("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
								currentTrack);
						intent.putExtra ("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
								0);
 						startService(intent);
					}
					break;
				}
				
				case R.id.pause:
				{
					if (audioService != null)
					{
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
					break;
				}

				case R.id.stop:
				{
					if (audioService != null)
					{
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
					break;
				}

				case R.id.prev:
				{
					// Prev and next go to the service only when it plays this playlist. Otherwise
					// they only move the playlist's current index and redraw the rows, without
					// starting playback.
					if (isPlayingPlaylist())
					{
						startService(new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}	
					}
					else
					{
			            Toast toast = Toast.makeText (this,
			                    R.string.error_no_playlist,
			                    Toast.LENGTH_LONG);
			            toast.show();
					}

					break;
				}
				
				case R.id.next:
				{
					if (isPlayingPlaylist())
					{
						startService(new Intent(audioService.getNextAction(), null,
								this, audioService.getClass()));
					}
					else if(playlist != null)
					{
						playlist.next (AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}										
					}
					else
					{
			            Toast toast = Toast.makeText (this,
			                    R.string.error_no_playlist,
			                    Toast.LENGTH_LONG);
			            toast.show();
					}
					break;
				}
				case R.id.indicator_shuffle_box:
				{
					// Switches between SEQUENTIAL and SHUFFLE and shows the matching toast.
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					{
						setPlaylistMode (PlayOrder.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode (PlayOrder.SEQUENTIAL,
								getString (R.string.audio_shuffle_is_off));
					}
					break;
				}
				
				case R.id.indicator_repeat_box:
				{
					RepeatMode repeatMode = getRepeatMode();
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
					// step.
					switch (repeatMode)
					{
						case OFF:
						{
							setRepeatMode (RepeatMode.ONE_TRACK,
								getString (R.string.repeating_current_song));
							break;
						}
						
						case ONE_TRACK:
						{
							setRepeatMode (RepeatMode.ALL_TRACKS,
								getString (R.string.repeating_all_songs));
							break;
						}
						
						case ALL_TRACKS:
						{
							setRepeatMode (RepeatMode.OFF, getString (R.string.repeat_is_off));
							break;
						}
						
						default:
						{
							break;
						}
					}
					break;
				}
			}
		}
	}
	
	private void setPlaylistMode (PlayOrder playOrder, String toastText)
	{
		// The order is set on this playlist and on the service's playlist, and a new shuffle is
		// made when switching to SHUFFLE. Then the icon is updated, PLAYLIST_MODE is stored for
		// getPlaylistMode, and a toast is shown when text is given.
		if (playlist != null)
		{
			playlist.setPlayOrder (playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// Create a random shuffle order.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
	    if (audioService != null)
	    {
	    	servicePlaylist = audioService.getPlaylist();
	    }		
	    if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder (playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// Create a random shuffle order, unless the service's
				// playlist already shares the shuffle order of ours.
				if(playlist == null ||
						!servicePlaylist.hasSameOrder (playlist))
				{
					servicePlaylist.shuffle();
				}				
			}
		}
		updateShuffleIndicator (playOrder);
		SharedPreferences preferences =
			this.getSharedPreferences (
				"com.CYNEREN.MAYADALHINAWI.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString (
					"PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast (toastText);
		}
	}
    
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView (R.layout.audio_list);			                

		// The music controls stub is inflated with inflated id -1 (no id), so the inflated layout
		// keeps its own ids that later lookups use.
		ViewStub stub = (ViewStub) findViewById (R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource (R.layout.music_controls);
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null)
			{
				// Hide the music controls.
				stub.setVisibility (View.GONE);
			}
			else
			{
				TextView trackTitleView = (TextView) view.findViewById (R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						int color = ColorParser.parseColor ("#bebebe");
						trackTitleView.setTextColor (color);
					}
					catch (IllegalArgumentException e)
					{
						// The color spec was bad.  Leave the color as is.
					}				
				}
			}
		}						
		
		// The play, pause, prev, next, shuffle and repeat views all route clicks to onClick.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById (R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener (this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById (R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener (this);
		}		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{	
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
		{
			shuffleIndicatorBox.setOnClickListener (this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
		{
			repeatIndicatorBox.setOnClickListener (this);
		}
		
		// themeId is read once. The action bar setup, onStart and the share fallback text reuse
		// it.
		if (themeId == -1)
		{
			themeId = MenuHelper.getThemeId((Context) this);
		}		
		// Set the theme for the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false,
				actionBarHelper.shouldUseHomeAsUp(
					this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Register for context menus from list view items.
    	ListView listView = getListView();
    	registerForContextMenu (listView);
        
    	backgroundImage = (ImageView) findViewById (R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage (backgroundImage,
					this.getResources(),
					R.drawable.audio145953_background_image);
		}
		
		View backgroundFrosting = findViewById (R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// An ARGB color with alpha 0x7f, about half transparent, laid over the background
			// image.
			backgroundFrosting.setBackgroundColor (0x7f333333);
		}		
		
		// Becomes true when the saved state shows the info dialog or holds a pending info request.
		// That forces a load with max age 0.
		boolean haveTrackInfo = false;
		
        // Read saved state needed to restore the activity.
        if (savedInstanceState != null)
		{
        	showingTrackInfo = savedInstanceState.getBoolean (showingTrackInfoKey);
        	haveTrackInfo = showingTrackInfo;
        	lastHtml = savedInstanceState.getString (lastBad7HtmlKey);
        	String message = "got mLastBad7Html: " + lastHtml;
        	gettingTrackInfo = (AudioItem)
        			savedInstanceState.getParcelable (gettingTrackInfoKey);
        	if (gettingTrackInfo != null)
        	{
        		haveTrackInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString (trackInfoTitleKey);
        	trackInfoAlbum = savedInstanceState.getString (trackInfoAlbumKey);
        	trackInfoArtist = savedInstanceState.getString (trackInfoArtistKey);
        	trackInfoYear = savedInstanceState.getString (trackInfoYearKey);
        	trackInfoShoutcast = savedInstanceState.getString (trackInfoShoutcastKey);
        	trackInfoDescription = savedInstanceState.getString (trackInfoDescriptionKey);
        	trackInfoScrollY = savedInstanceState.getInt (trackInfoScrollYKey, 0);
        	statusText = savedInstanceState.getString (statusTextKey);
        	// Restoring the title through setTrackTitle also restores statusText.
        	if (statusText != null)
        	{
        		setTrackTitle (statusText);
        	}
        	progressPending = savedInstanceState.getBoolean (startProgressWhenActionReadyKey);
        	needRefreshAction = savedInstanceState.getBoolean (needRefreshActionKey);
    		playlistExpandable = savedInstanceState.getBoolean (playlistIsExpandableKey);
		}
        
		pendingPlay = false;
		
		// When the manager is idle, an expandable playlist is loaded and gets the refresh action,
		// while a fixed one is built from the resource arrays and shown at once. While the manager
		// is busy its result arrives later as a broadcast, so only the refresh flags and spinner
		// are set.
		if (!Audio145953_PlaylistManager.isLoading (this))
		{
			playlistExpandable =
				Playlist.isExpandable (this,
					R.array.Audio145953_track_types,
					R.array.Audio145953_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Max age is 0 while track info is being restored. Otherwise it is
				// CACHED_PLAYLIST_MILLISECS, 86,400,000 ms.
				long maxAge = 0;
				if (!showingTrackInfo &&
						!haveTrackInfo)
				{
					maxAge = CACHED_PLAYLIST_MILLISECS;
				}				
				loadPlaylist (maxAge);
			}
			else
			{
				playlist = new PlaylistExpander (this)
					.setName ("Audio145953/playlist_608572_608504_145953")
					.setTracks (
		    			this,
		    			R.array.Audio145953_track_files,
		    			R.array.Audio145953_track_titles,
		    			R.array.Audio145953_track_descriptions,
		    			R.array.Audio145953_track_types)
					.setSource (PlaylistSource.AUTOMATIC)
					.setPlayOrder (getPlaylistMode())
					.setRepeatMode (getRepeatMode())
					.setOwner (getClass().getName())
					.build();
		        	    
		        updateListView (listView);
			}
		}
		else
		{
			// After recreation the saved flags are kept rather than recomputed.
			if (savedInstanceState == null)
			{
				// Work out whether the playlist is expandable.
				playlistExpandable = Playlist.isExpandable (this,
							R.array.Audio145953_track_types,
							R.array.Audio145953_track_files);			
				needRefreshAction = playlistExpandable;
			}
			
			if(Audio145953_PlaylistManager.isExpanding (this))
			{
				showRefreshProgress();
			}
		}

		// Let the volume keys control the music stream volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout =
			(LinearLayout) findViewById (R.id.contentLayout);
		LifecycleHelper.onCreate (this, contentLayout);
		
		ThemeHelper.apply (this);
		
		WindowManager wm = (WindowManager) getSystemService (WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			rotationValue = display.getRotation();
		}
	}
 
	@Override
	public void onCreateContextMenu (ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu (menu, view, menuInfo);		
        AdapterView.AdapterContextMenuInfo info = 
        	(AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // Get position of item in list.
        // We ignore the selected list item entirely, except we use its
        // position to determine the position of the same item in the
        // full playlist.
        int position = info.position + listOffset;

        // Positions outside the playlist get no menu at all.
        if (playlist != null && playlist.isValidIndex (position))
        {
	        // Build context menu.
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle (item.getTitle());
		        // Item ids are list rows (info.position), not playlist indexes;
		        // onContextItemSelected adds listOffset back. The group ids must match its cases:
		        // 6 info, 12 and 13 download and cancel, 1 ringtone, 2 notification, 3 alarm, 4
		        // share.
		        menu.add (6, info.position, 0,
		        		R.string.audio_context_menu_track_info);
		        // Groups 12 and 13 download a remote file into the cache and cancel that.
		        if (item.isCacheable() && !item.getTrackType().isLiveStream())
		        {
		        	menu.add (12, info.position, 0,
		        			R.string.audio_context_menu_download);
		        	menu.add (13, info.position, 0,
		        			R.string.audio_context_menu_cancel_download);
		        }
			}
			else
			{
				menu.setHeaderTitle (R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only where hasTelephony is true, and setAsRingtone
			// checks again.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add (1, info.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add (2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add (3, info.position,
						0, R.string.audio_context_menu_alarm_sound);
			}			

			if (shareEnabled)
			{
				menu.add (4, info.position,
					0, R.string.audio_context_menu_share);
			}
        }
	}

	@Override
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case ABOUT_DIALOG:
			{
				dialog = AboutDialogHelper.createDialog(this);
				break;
			}
			
			case TRACK_INFO_DIALOG:
			{
				// The view is kept in trackInfoView so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				trackInfoView = 
    		    	LayoutInflater.from (this).inflate(
    		    		R.layout.audio_track_info, null);
    			ClickFlagListener trackInfoDialogListener =
    				new ClickFlagListener (this);
				dialog = new AlertDialog.Builder(this)
    		    	.setTitle(R.string.track_info_dialog_title)
    		    	.setView(trackInfoView)
    		    	.setPositiveButton(android.R.string.ok,
    		    		trackInfoDialogListener)
					.setOnCancelListener (
						new CancelFlagListener(this))
    		    	.create();

				break;
			}
			
			case TRACK_INFO_LOADING_DIALOG:
			{
	            // Cancelling the loading dialog goes to CancelTaskListener7.
	            ProgressDialog pd = new ProgressDialog (this);
	            dialog = pd;
	            pd.setMessage (
	            	this.getString (R.string.getting_track_info));
	            boolean indeterminate = true;
	            pd.setIndeterminate (indeterminate);
				pd.setOnCancelListener (
					new CancelTaskListener7 (this));
							
				break;
			}
			default:
			{
				// Other ids go to the superclass.
				dialog = super.onCreateDialog (id);
			}
		}
		return dialog;
	}    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = 
			getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem (R.id.share);
	        if (shareItem != null)
	        {
	        	// The share provider gets a fresh share intent each time the menu is built, so it
	        	// reflects the track playing at that moment.
	        	ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	        	if (shareProvider != null)
	        	{
	        		shareProvider.setShareHistoryFileName ("share_history.xml");        		
	                shareProvider.setShareIntent (createShareIntent());
	        	}
	        }
		}
		else
		{
			menu.removeItem (R.id.share);
		}
        
        menuInflater.inflate
        	(R.menu.default_options_menu, menu);        

        // refreshItem is kept only while the refresh action exists, and a spinner request made
        // earlier is applied now.
        if (needRefreshAction)
        {
        	refreshItem = menu.findItem(R.id.refresh);
    		if (progressPending)
    		{
    			showRefreshProgress();
    		}        		
        }
        else
        {
        	refreshItem = null;
        	menu.removeItem (R.id.refresh);
        }
        
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any metadata task and drops the service and background image references.
		// Unbinding and unregistering happen in onStop, not here.
		LifecycleHelper.onDestroy (this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		if(trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		gettingTrackInfo = null;
		
		audioService = null;
		
		// Release the background image.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable (null);
            backgroundImage.setBackgroundDrawable (null);
			backgroundImage = null;
		}
	}

	private ImageView backgroundImage;
	
	@Override
	protected void onListItemClick (ListView list, View view, int position,
			long id)
	{
		// listOffset maps the row to a playlist index; negative results are ignored.
		int playlistPosition = position + listOffset;
		
		// Play the selected file.
		if (playlistPosition >= 0)
		{
			playTrack(playlistPosition);
		}
		super.onListItemClick (list, view, position, id);
    }

	/**
	 * Selects the index in this playlist, hands the playlist to the service and sends PLAY with
	 * TRACK_INDEX. When not bound it also binds with the same intent. When bound it refreshes the
	 * seek bar now.
	 */
	private void playTrack (int index)
	{
		if (playlist != null)
		{
			// Make sure the current index is for the track that the user chose.
			playlist.setCurrentIndex (index);
		}
		
		// Looks up the adapter item at the playlist index. A null item or no bound service sends
		// nothing.
		if ((AudioItem) getListAdapter().getItem(index) != null &&
				audioService != null)
		{
			// Make sure the audio service has the activity playlist.
			audioService.setPlaylist (playlist);
			audioService.refresh();
			audioService.setAutoPlay (false);

	    	Intent intent = new Intent (audioService.getPlayAction(), null,
    			      			this, audioService.getClass());
    		intent.putExtra ("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes refreshSeekBar reload the title from the
			// service.
			trackTitleView = null;
			if(!serviceBound)
			{
				bindRequested = true;
				bindService (intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshSeekBar();
			}				
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean handled = false;
		
        switch (item.getItemId())
        {
	        case R.id.stop:
	        {
	            if (audioService != null)
	            {
	            	startService(new Intent(audioService.getStopAction(), null,
	            			this, audioService.getClass()));
	            }
	            handled = true;
	            break;
	        }	  

	        case R.id.refresh:
	        {
	        	// The scroll position is saved first, so updateListView can restore it when the
	        	// expanded playlist arrives.
	        	saveListPosition();
	            expandPlaylist();
	            handled = true;
	            break;
	        }

	        case R.id.share:
	        {
    	    	startActivity(createShareIntent());
	            handled = true;
	            break;
	        }

	        // The shuffle items leave handled false, so MenuHelper and the superclass also see
	        // them.
	        case R.id.shuffle_mode_on:
	        {
	        	// Set shuffle on.
	        	setPlaylistMode (PlayOrder.SHUFFLE, null);
	    		break;
	        }
	        	
	        case R.id.shuffle_mode_off:
	        {
	        	// Set shuffle off.
	        	setPlaylistMode (PlayOrder.SEQUENTIAL, null);
	    		break;
	        }
	        
	        case R.id.repeat_mode_off:
	        {
	        	// The repeat items need a playlist; without one they are passed on unhandled.
	        	if (playlist != null)
	        	{
		    		setRepeatMode (RepeatMode.OFF, null);
		            handled = true;
	        	}
	        	break;
	        }
	        
	        case R.id.repeat_mode_single:
	        {
	        	if (playlist != null)
	        	{
		    		setRepeatMode (RepeatMode.ONE_TRACK, null);
		            handled = true;
	        	}
	        	break;
	        }

	        case R.id.repeat_mode_all:
	        {
	        	if (playlist != null)
	        	{
	        		setRepeatMode (RepeatMode.ALL_TRACKS, null);
		            handled = true;
	        	}
	        	break;
	        }
	        
	        case R.id.goto_current_track:
	        {
	        	if (playlist != null)
	        	{
	        		AudioService service = audioService;
	        	}
	            // This item always shows the no-current-track toast.
	            Toast toast = Toast.makeText (this,
	                    R.string.no_current_track,
	                    Toast.LENGTH_LONG);
	            toast.show();
	            handled = true;
	        	break;
	        }	        	        	    	          
       }

   		// handled short-circuits. Otherwise MenuHelper is tried before the superclass.
   		return (handled ||
   			MenuHelper.handleOptionsItem (this, item) ||
   			super.onOptionsItemSelected (item));
	}
        
	@Override
	protected void onPause() 
	{
		LifecycleHelper.onPause (this);
		super.onPause();
		
		// The scroll position and the current track are saved each time the activity leaves the
		// foreground.
		saveListPosition();
		
		// We only keep the config while the activity is active.
		retainingConfig = false;
	}
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog (id, dialog);

		// Artist, album, year, shoutcast and description each show their heading, line and text
		// only for a non-empty string, and hide all three otherwise. An empty title shows
		// track_has_no_title.
		if (id == TRACK_INFO_DIALOG)
		{
			// Update track info in dialog if we have any.
			if (showingTrackInfo && trackInfoView != null)
			{
				// Set title into dialog.
				TextView titleView = (TextView) 
					trackInfoView.findViewById(R.id.title_text);
				if(titleView != null)
				{
					if(trackInfoTitle != null &&
							trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText (
							this.getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeadingView =
						trackInfoView.findViewById (R.id.artist_heading);
				View artistLineView =
					trackInfoView.findViewById (R.id.artist_line);
				TextView artistTextView = (TextView) 
						trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility (View.VISIBLE);
					}
		
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					
					if (artistTextView != null)
					{
						artistTextView.setText (trackInfoArtist);
						artistTextView.setVisibility (View.VISIBLE);
					}						
				}
				else
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility (View.GONE);
					}
		
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}
					
					if (artistTextView != null)
					{
						artistTextView.setVisibility (View.GONE);
					}
				}
				
				View albumHeadingView =
						trackInfoView.findViewById (R.id.album_heading);
				View albumLineView =
					trackInfoView.findViewById (R.id.album_line);
				TextView albumTextView = (TextView) 
						trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility (View.VISIBLE);
					}
		
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.VISIBLE);
					}
					
					if (albumTextView != null)
					{
						albumTextView.setText (trackInfoAlbum);
						albumTextView.setVisibility (View.VISIBLE);
					}						
				}
				else
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility (View.GONE);
					}
		
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.GONE);
					}
					
					if (albumTextView != null)
					{
						albumTextView.setVisibility (View.GONE);
					}
				}
				
				View yearHeadingView =
					trackInfoView.findViewById (R.id.year_heading);
				View yearLineView =
					trackInfoView.findViewById (R.id.year_line);
				TextView yearTextView = (TextView) 
						trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility (View.VISIBLE);
					}
		
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.VISIBLE);
					}
					
					if (yearTextView != null)
					{
						yearTextView.setText (trackInfoYear);
						yearTextView.setVisibility (View.VISIBLE);
					}						
				}
				else
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility (View.GONE);
					}
		
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.GONE);
					}
					
					if (yearTextView != null)
					{
						yearTextView.setVisibility (View.GONE);
					}
				}

				View shoutcastHeadingView =
					trackInfoView.findViewById (R.id.shoutcast_heading);
				View shoutcastLineView =
					trackInfoView.findViewById (R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) 
						trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility (View.VISIBLE);
					}
		
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText (trackInfoShoutcast);
						shoutcastTextView.setVisibility (View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility (View.GONE);
					}
		
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.GONE);
					}
					
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setVisibility (View.GONE);
					}
				}
				
				View descriptionHeadingView =
					trackInfoView.findViewById (R.id.description_heading);
				View descriptionLineView =
					trackInfoView.findViewById (R.id.description_line);
				TextView descriptionTextView = (TextView) 
						trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility (View.VISIBLE);
					}
		
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					
					if (descriptionTextView != null)
					{
						descriptionTextView.setText (trackInfoDescription);
						descriptionTextView.setVisibility (View.VISIBLE);

						ScrollView scrollView = 
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted, so the scroll is applied after the new text has been set and
							// laid out.
							scrollView.post(new ScrollToRunnable3(this, scrollView));
						}
					}												
				}
				else
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility (View.GONE);
					}
		
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.GONE);
					}
					
					if (descriptionTextView != null)
					{
						descriptionTextView.setVisibility (View.GONE);
					}
				}
			}
		}
		else if (id == TRACK_INFO_LOADING_DIALOG)
		{
			// The loading dialog starts the fetch. A live stream goes to MetadataFetchTask unless
			// isNewHtml rejects its URI, an asset is opened as a file descriptor, and any other
			// item uses StreamInfoTask. With no pending item an error runnable is posted.
			AudioItem item = gettingTrackInfo;
			if (item != null)
			{
			    if (item.getTrackType().isLiveStream())
	    		{
					String html = item.getUri();
					if (isNewHtml (html))
		    		{
						gettingTrackInfo = item;
					    ItemLoadListener2 listener =
			    			new ItemLoadListener2(this, item);
			    	    MetadataFetchTask newLoader = new MetadataFetchTask(
			    	    	listener);
					    trackInfoLoader = newLoader;
					    String track = item.getUri();
					    newLoader.execute (track);
		    		}
					else
					{
						// Same HTML as last time, so apply empty metadata.
						applyMetadata (item, TrackMetadata.empty());
					}
	    		}
	    		else
	    		{
				    gettingTrackInfo = item;
					ItemMetadataListener listener = new ItemMetadataListener(
		    	    	this, item);
					
					if (item.isAsset())
					{
					    AssetMetadataTask newLoader = new AssetMetadataTask(
					    	listener);
					    trackInfoLoader = newLoader;
					    try
					    {
				            String fileName = item.getUri();
				            String folderName = playlist != null ? playlist.getFolder() : null;
					        if (folderName != null &&
					        		!"".equals (folderName))
					        {
					        	// For example, folder "audio" and file "a.mp3" open "audio/a.mp3"
					        	// from the assets.
					        	fileName = folderName + "/" + fileName;
					        }
					        
							AssetFileDescriptor assetFileDescriptor =
									getAssets().openFd(fileName);
							newLoader.execute (assetFileDescriptor);
						}
					    catch (IOException e)
					    {
							e.printStackTrace();
							// When the asset cannot be opened the request is cleared and
							// ShowItemInfoRunnable is posted with the item instead.
							trackInfoLoader = null;
							gettingTrackInfo = null;
							if(handler != null)
							{
								handler.post(
									new ShowItemInfoRunnable(this, item));
							}						
					    }		    		
					}
					else
					{
					    StreamInfoTask newLoader = new StreamInfoTask(
					    	listener);
					    trackInfoLoader = newLoader;
					    String track = item.getUri();
					    newLoader.execute (track);
					}
	    		}
			}
			else
			{
				if(handler != null)
				{
					handler.post(new TrackInfoErrorRunnable13(this));
				}
			}
		}		
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		// Set the checked state of the playback options.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if(menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if(subMenu != null)
			{
				// Checks the shuffle item for the stored order; anything but SEQUENTIAL checks
				// shuffle-on.
				MenuItem shuffleItem = subMenu.findItem(
						getPlaylistMode() == PlayOrder.SEQUENTIAL
							? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
 				if(shuffleItem != null)
 				{
 					shuffleItem.setChecked(true);
 				}
			}
		}
        
        menuItem = menu.findItem (R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int resId;
				// An unknown mode checks the off item.
				switch (repeatMode)
				{
			 		case OFF:
			 		{
			 			resId = R.id.repeat_mode_off;
			 			break;
			 		}
			 		
			 		case ONE_TRACK:
			 		{
			 			resId = R.id.repeat_mode_single;
			 			break;
			 		}
			 		
			 		case ALL_TRACKS:
			 		{
			 			resId = R.id.repeat_mode_all;
			 			break;
			 		}
			 		
			 		default:
			 		{
			 			resId = R.id.repeat_mode_off;
			 			break;
			 		}
				}
				MenuItem repeatModeMenuItem =
					subMenu.findItem (resId);
				if (repeatModeMenuItem != null)
				{
					repeatModeMenuItem.setChecked (true);
				}
			}
		} 		
        
        return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// For an expandable playlist the manager's stored status decides: EXPANDED expands again
		// and SAVED reloads with a 24-hour maximum age. Any other status does nothing.
		if (playlistExpandable)
        {
	        LifecycleHelper.onRestart();

	        PlaylistStatus status = Audio145953_PlaylistManager.readStatus (this);
			
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();				
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist (CACHED_PLAYLIST_MILLISECS);
			}
        }
	}

	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

        // Applied in onResume and then dropped, so it is restored only once.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		
        if(listState != null) 
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
		LifecycleHelper.onResume (this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{	
		super.onSaveInstanceState(outState);

		// Also kept in the listState field.
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
		// Keep track of user's track info request so we can restore it.
		if (gettingTrackInfo != null)
		{
			// The item is Parcelable, so a pending info request is kept and onCreate can restore
			// it.
			outState.putParcelable (gettingTrackInfoKey, gettingTrackInfo);
		}
        outState.putString (lastBad7HtmlKey, lastHtml);				        

		// Keep track of whether the track info dialog is showing.
        outState.putBoolean (showingTrackInfoKey, showingTrackInfo);
        
        // Save current scroll state in scroll view in case the view
        // gets recreated.
        if (showingTrackInfo && trackInfoView != null)
        {
    		View scrollViewContainer = 
    			trackInfoView.findViewById (R.id.scrollview);
    		if(scrollViewContainer != null)
    		{
    			// The scroll offset is read from the live view at save time.
    			trackInfoScrollY = scrollViewContainer.getScrollY();
    			outState.putInt (trackInfoScrollYKey,
    					trackInfoScrollY);
    		}
        }
        
        // Save the track info strings separately from the track info view.
        outState.putString (trackInfoTitleKey, trackInfoTitle);
        outState.putString (trackInfoAlbumKey, trackInfoAlbum);
        outState.putString (trackInfoArtistKey, trackInfoArtist);
        outState.putString (trackInfoYearKey, trackInfoYear);
        outState.putString (trackInfoShoutcastKey, trackInfoShoutcast);
        outState.putString (trackInfoDescriptionKey, trackInfoDescription);
        
        outState.putBoolean (startProgressWhenActionReadyKey,
        		progressPending);
        outState.putBoolean (needRefreshActionKey, needRefreshAction);
        outState.putBoolean (playlistIsExpandableKey, playlistExpandable);
        
        // Track current status text.
        outState.putString (statusTextKey, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart (this);				
		
		MenuHelper.updateActionBar (getSupportActionBar(), themeId);
		
		// The player type is reread from preferences on every start.
		playerType = PodcastPreferences.getPlayerType (this);
		
		// Bind to the service.
		if (!serviceBound &&
				!bindRequested )
		{			
			// Setting this before binding lets onStop unbind even if the connection has not
			// arrived yet.
			bindRequested = true;
			
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null,
					                   this, AudioService.class);
			intent.putExtra ("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
					0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register AudioService notification receiver.
		if(audioServiceReceiver == null)
		{
		    IntentFilter intentFilter =
		    	new IntentFilter(
		    			"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
		    intentFilter.addAction(
		    		"com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction(
		    		"com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
		    intentFilter.addAction(
		    		"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
		    intentFilter.addAction(
		    		"com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
		    intentFilter.addCategory (Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Audio145953$AudioServiceReceiver(this);
		    if(audioServiceReceiver != null)
		    {
			    registerReceiver (audioServiceReceiver, intentFilter);
		    }		
		}
		
		// Register SetRingtoneService notification receiver.
		if(setRingtoneReceiver == null)
		{
		    IntentFilter intentFilter =
		    	new IntentFilter(
		    			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction(
		    		"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
		    intentFilter.addCategory (Intent.CATEGORY_DEFAULT);
		    setRingtoneReceiver = new Audio145953$SetRingtoneReceiver(this);
		    if(setRingtoneReceiver != null)
		    {
			    registerReceiver (setRingtoneReceiver, intentFilter);
		    }		
		}
		
		if (playlistManagerReceiver == null)
		{
			// Register PlaylistManager receiver.
			IntentFilter intentFilter =
		    	new IntentFilter(
			    	"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory (Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145953$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
			{
				registerReceiver (playlistManagerReceiver,intentFilter);
			}	
		}
		
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter intentFilter =
				new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction(
				"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory (Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity by field assignment rather than through a
			// constructor.
			audioCacheServiceReceiver = new Audio145953$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver (audioCacheServiceReceiver, intentFilter);
			bindService (new Intent(this, AudioCacheService.class), secondConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Refills the seek bar, which onStop nulled. It stays disabled until the service is bound
		// and holds this playlist.
		refreshSeekBar();
	}
	
	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState (Audio145953 activity)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
	}
	
	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState()
	{
		clearCacheState (this);
		trackInfoTask = new CacheRefreshTask11();
		// The activity is assigned before execute, so the task already has it when it runs.
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The playlist is saved unless the manager is already saving, before any service is
		// released.
		if (playlistExpandable &&
				!Audio145953_PlaylistManager.isSaving (this))
		{
			savePlaylist();
		}
						
		// The cache-state task is cancelled before the cache service is unbound.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
	    // Unbinds when a bind was at least requested, then clears both flags so that the next
	    // onStart binds again.
	    if (serviceBound || bindRequested)
	    {
	        this.unbindService(serviceConnection);
	        serviceBound = false;
	        bindRequested = false;
	    }

	    if (audioServiceReceiver != null)
	    {
	    	this.unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
	    }

	    if (setRingtoneReceiver != null)
	    {
	    	this.unregisterReceiver(setRingtoneReceiver);
	    	setRingtoneReceiver = null;
	    }

	    if (playlistManagerReceiver != null)
	    {
	    	this.unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }				    

	    if (audioCacheServiceReceiver != null)
	    {
	    	this.unregisterReceiver(audioCacheServiceReceiver);
	    	audioCacheServiceReceiver = null;
	    	// The cache service is unbound together with its receiver, matching onStart, which
	    	// binds it only when it creates that receiver.
	    	this.unbindService(secondConnection);
	    }

		// The cached views are nulled so that later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();	
		
		LifecycleHelper.onStop (this);
	}
	
	private static final int ABOUT_DIALOG = 0;
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	private void showToast (String text)
	{
		// A single Toast is reused with new text, so quick mode changes replace the message
		// instead of queueing several.
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{	
				toast = Toast.makeText (this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText (text);
				toast.show();
			}
		}
	}
	
	void updatePlayPauseButtons (boolean podcastOrStreamIsPlaying)
	{
    	// Pause shows only when the caller reports playing and the service holds this playlist;
    	// otherwise play shows. Exactly one of the two buttons is visible when both are found.
    	boolean audioServiceIsPlayingList =
    		podcastOrStreamIsPlaying && isPlayingPlaylist();
    	
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (audioServiceIsPlayingList)
			{
				playButton.setVisibility (View.GONE);
			}
			else
			{
				playButton.setVisibility (View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (audioServiceIsPlayingList)
			{
				pauseButton.setVisibility (View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility (View.GONE);
			}
		}
	}
	
	private void updateShuffleIndicator (PlayOrder playlistMode)
	{
		ImageView imageView =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
		{
			// Any order other than SHUFFLE shows the off icon.
			switch (playlistMode)
			{
				case SEQUENTIAL:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off));
					break;
				}
				
				case SHUFFLE:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_on));
					break;
				}
				
				default:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}
	
	private void updateRepeatIndicator (RepeatMode repeatMode)
	{
		ImageView imageView =
			(ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
		{
			// An unknown mode shows the off icon.
			switch (repeatMode)
			{
				case OFF:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off));
					break;
				}
				
				case ONE_TRACK:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_one));
					break;
				}
				
				case ALL_TRACKS:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_all));
					break;
				}
				
				default:
				{
					imageView.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the mode on the service itself and on this playlist, updates the icon, stores
	 * REPEAT_MODE for getRepeatMode, and shows a toast when text is given.
	 */
	private void setRepeatMode (RepeatMode repeatMode,
		String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode (repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode (repeatMode);
		}
		updateRepeatIndicator (repeatMode);
		SharedPreferences preferences =
			this.getSharedPreferences (
				"com.CYNEREN.MAYADALHINAWI.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString (
					"REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast (toastText);
		}
	}
}
