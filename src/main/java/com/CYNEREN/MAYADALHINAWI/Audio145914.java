/*
 * Shows one fixed playlist and drives playback by sending action intents to the bound
 * AudioService. The playlist is either built directly from resource arrays or loaded and expanded
 * through Audio145914_PlaylistManager, and the manager's broadcasts hand the result back. The
 * receivers call package-visible members such as setTrackTitle, updateSeekBar, refreshList and
 * syncServicePlaylist. Shuffle and repeat modes live in shared preferences and are copied onto
 * both the local playlist and the service. Context-menu group ids select ringtone, share,
 * track-info, download and bookmark actions, and background metadata tasks fill the track-info
 * dialog.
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
import android.graphics.drawable.Drawable;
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
 * List screen for one fixed playlist. Playback goes through the bound AudioService and downloads
 * go through AudioCacheService. Four broadcast receivers are registered in onStart and
 * unregistered in onStop, so UI updates only arrive while the activity is started.
 */
public class Audio145914 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean flagEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button acts as up
	 * for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	// Dialog ids
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids for showDialog: onCreateDialog builds each dialog, and onPrepareDialog either fills
	 * DIALOG_TRACK_INFO or starts the fetch behind DIALOG_GETTING_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// UI
	int themeId = -1;
	/**
	 * Added to list positions to get playlist indices in item clicks and the context menu. It is
	 * private and never assigned, so it stays 0 and positions map one to one.
	 */
	private int indexOffset;
	private TextView titleView;
	TextView currentTimeView; 
	private TextView totalTimeView;
	SeekBar seekBar;
	
	// Playlist
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
	 * shows the spinner. It is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;
	/**
	 * When set, the next refreshList plays track 0 if the service is stopped, or paused on another
	 * playlist; onCreate starts it as false.
	 */
	boolean restoreSelection;
	/**
	 * ListView scroll state carried from onRestoreInstanceState to onResume and then dropped.
	 */
	private Parcelable listState;
	PlaylistLoadTask metadataLoader;
	private CacheRefreshTask6 infoTask;
	Playlist playlist;
	/**
	 * True when the resource track types call for remote expansion. It chooses between the load
	 * and expand path and the direct build in onCreate, and it gates the reloads in onRestart and
	 * the save in onStop.
	 */
	private boolean playlistExpandable;
	private Audio145914$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the options menu keeps the refresh item; on a fresh start it follows
	 * playlistExpandable, and it is saved across recreation.
	 */
	private boolean needRefreshAction;
	
	// Message display
	private View trackInfoView;
	/**
	 * Reused by showToast, so quick mode changes replace one toast's text rather than queue
	 * several toasts.
	 */
	private Toast toast = null;

    // Player	
	AudioService audioService;
	boolean bound = false;
	/**
	 * Marks a bindService call made by onStart or playTrack, so onStart does not bind twice;
	 * onStop unbinds when either this or bound is set, and clears both.
	 */
	private boolean bindRequested = false;
	private ServiceConnection audioServiceConnection = new AltPlaybackServiceConnection2(this);
    private PlayerType playerType = PlayerType.STREAM;
    private Audio145914$AudioServiceReceiver audioServiceReceiver;

    // Caching
	boolean cacheBound;
	/**
	 * Connection for AudioCacheService, bound in onStart together with cacheReceiver and unbound
	 * in onStop only when that receiver was registered.
	 */
	private ServiceConnection playlistConnection = new AltCacheServiceConnection2(this);
	AudioCacheService cacheService;
	private Audio145914$AudioCacheServiceReceiver cacheReceiver;

	// Ringtones
	private boolean enableRingtone = true;
	private boolean enableNotification = true;
	private boolean enableAlarm = true;
	
	/**
	 * enableShare gates the share item in the context menu; enableShareMenu keeps the action-bar
	 * share provider, and without it the share item is removed from the menu.
	 */
	private boolean enableShare = true;
	private boolean enableShareMenu = true;
	private Audio145914$SetRingtoneReceiver ringtoneReceiver;
	
	// Track info
	boolean showingTrackInfo;
    /**
     * Text shown by DIALOG_TRACK_INFO, filled by setTrackInfo and saved in the instance state; a
     * null or empty field hides its heading, rule and text.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched. It is saved as a Parcelable, so the progress dialog
     * can restart the fetch after recreation, and while it is set onCreate drops the 24-hour
     * playlist age limit.
     */
    AudioItem pendingItem;
	/**
	 * Running metadata task; showTrackInfo clears it and onDestroy cancels it.
	 */
	MetadataTask infoLoader;
	/**
	 * URI of the last live-stream metadata source. When a stream's URI equals it, the dialog shows
	 * empty metadata at once rather than fetching again; volatile makes a write from another
	 * thread visible here.
	 */
	volatile String lastMetadataHtml;
	int trackInfoScrollY;

	// Screen orientation
	private int lastRotation = -1;

	// Debugging
	boolean debugEnabled = false;
	
	// Progress indicator
	ProgressIndicator loadingIndicator = new ProgressIndicator(new AltBlinkRunnable2(this));
	/**
	 * Whether the next blink shows the current-time label; AltBlinkRunnable2 flips it.
	 */
	boolean pendingAction;
	
	// Current time updates
	private final Handler handler = new Handler();
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable positionUpdater = new AltProgressUpdateRunnable(this);

	/**
	 * Released in onDestroy by clearing both its image and background drawables.
	 */
	private ImageView backgroundImage;
	private ImageButton playButton;
    /**
     * Last title passed to setTrackTitle. It is saved across recreation, and the service receiver
     * compares it with the no-track string.
     */
    String statusText;
    private ImageButton pauseButton;


	// /////////////////////////////////////////////////////////////////////////
    // Protected methods
	// /////////////////////////////////////////////////////////////////////////

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper sees the back press before the default handling runs.
	 */
	public void onBackPressed() {

        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop go straight to the service as intents. Prev and next use the service
     * only when it holds this playlist; otherwise they just move the local cursor and redraw the
     * rows. The two indicator boxes cycle the modes.
     */
    public void onClick(View view)
    {
    	if (view != null)
    	{
    		switch (view.getId())
    		{
	    		case R.id.play:
	    		{
			         // Directly play the track
	    			if (audioService != null)
	    	    	{
	    				// The service is given this playlist before the play intent, so the index
	    				// in TRACK_INDEX refers to it; with no playlist the index is 0.
	    				audioService.setPlaylist(playlist);
	    				audioService.refresh();
	                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
	                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
	                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
	                    startService(intent);
	    		    }
	                break;
	    		}
	    		case R.id.pause:
	    		{
	    			// Pause play back
	    			if (audioService != null)
	    			{
			    		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    		startService(intent);
	    			}
	    			break;
	            }
	            case R.id.stop:
	    		{
	    			// Stop playback
	    			if (audioService != null)
	    			{
			    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    		startService(intent);
	    			}
	                break;
	    		}
	            // When the service is on another playlist, stepping back only moves this list's
	            // current index; nothing starts playing.
	            case R.id.prev:
	    		{
	    			// Move to previous track
	    			if (isPlayingThisPlaylist())
	    			{
	    		    	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	    		    	startService(intent);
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
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	                break;
	    		}
	            case R.id.next:
	    		{
	    			// Go to next track
	    			if (isPlayingThisPlaylist())
	    			{
	    				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    		    	startService(intent);
	    			}
	    			else if (playlist != null)
	    			{
	    				playlist.next(AdvanceReason.MANUAL);
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null)
	    				{
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			else
	    			{
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	                break;
	    		}
	    		case R.id.indicator_shuffle_box:
	    		{
	    			// Toggles between SEQUENTIAL and SHUFFLE only, with a toast naming the new
	    			// state.
	    			if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
	    			{
	    				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    			}
	    			else
	    			{
	    				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    			}
	    			break;
	    		}
	    		case R.id.indicator_repeat_box:
	    		{
	    			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
	    			// step.
	    			RepeatMode repeatMode = getRepeatMode();
	    			switch (repeatMode)
	    			{
		    			case OFF:
		    			{
		    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    				break;
		    			}
		    			case ONE_TRACK:
		    			{
		    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    				break;
		    			}
		    			case ALL_TRACKS:
		    			{
		    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    				break;
		    			}
	    			}
	    		}
    		}
    	}
    }

	/**
	 * The item id is the list position stored by onCreateContextMenu, and the group id picks the
	 * action. Every listed group marks the item handled even when its guard fails, so only unknown
	 * groups and a -1 id reach the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		int index = item.getItemId();
		// -1 skips the whole switch, so such an item goes to the superclass.
		if (index != -1)
		{
			index += indexOffset;
			switch (item.getGroupId())
			{
				case 1:
				{
					// Set as ringtone
					if (enableRingtone)
					{
						// setAsRingtone checks external storage, the item and the phone radio
						// itself, and explains any refusal in a toast.
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				}
				case 2:
				{
					// Set as notification sound
					if (enableNotification)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				}
				case 3:
				{
					// Set as alarm sound
					if (enableAlarm)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				}
				case 4:
				{
					// Share
					if (enableShare)
					{
						Intent sendIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null)
							{
								String nowPlayingText = getNowPlayingText(selectedItem);
								if (nowPlayingText.length() == 0)
								{
									nowPlayingText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
					handled = true;
					break;
				}
				case 6:
				{
					// Get track info
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							// The item is only remembered here; showing the progress dialog runs
							// onPrepareDialog, which starts the actual fetch.
							pendingItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					handled = true;
					break;
				}
				// Groups 11 and 12 both queue a download of a cacheable, non-live item, through
				// the bound cache service when there is one, otherwise with a DOWNLOAD intent to
				// AudioCacheService. They differ only in the autoplay flag: 11 plays when the
				// download finishes, 12 only downloads.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
							{
							    // Download, and play when finished
								if (cacheService != null)
								{
							    	cacheService.startDownload(selectedItem.getUri(), false, true);
								}
								else
								{
						        	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							        startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
							{
							    // Download only, without auto-play
								if (cacheService != null)
								{
							    	cacheService.startDownload(selectedItem.getUri(), false, false);
								}
								else
								{
						        	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							        startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				}
				case 13:
				{
				    // Cancel download
					if (playlist != null && cacheService != null)
					{
						// Cancelling goes only through the bound cache service; unlike the
						// download groups, there is no intent path when it is unbound.
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
						    cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					handled = true;
					break;
				}
				// Both groups start the chosen track through playTrack.
				case 14:
				case 15:
				{
					// Play next or play now
					playTrack(index);
					handled = true;
					break;
				}
				case 16:
				{
					// Pause
					if (audioService != null && playlist != null)
					{
						// Pause and stop act only when the service holds this playlist and the
						// chosen row is its current track; autoplay is turned off before the
						// intent is sent.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    		startService(intent);
						}
					}
					handled = true;
					break;
				}
				case 17:
				{
					// Stop
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    		startService(intent);
						}
					}
					handled = true;
					break;
				}
				case 18:
				{
					// Clear bookmark
					boolean handledClearBookmark = false;
					// For the current track of the playing list, the service seeks to 0 and the
					// cache service's saved progress for the row's URI is reset; any other row
					// just has its saved progress reset. Rows are redrawn only if something was
					// reset.
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							handledClearBookmark = true;
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(index), 0);
								handledClearBookmark = true;
							}
						}
					}
					if (handledClearBookmark)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					handled = true;
					break;
				}
				case 19:
				{
					// Clear cache copy
					if (playlist != null)
					{
						// Deletes the cached copy, through the bound service or with a DELETE
						// intent when unbound.
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							if (cacheService != null)
							{
						        cacheService.removeFile(selectedItem.getUri());
							}
							else
							{
						        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
						        startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
			}
		}

		// Only unknown groups or a -1 id get here unhandled.
		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Lay out "music controls"
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The music controls come from a ViewStub; if inflation yields no view, the stub is hidden
		// instead.
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID); // -1
			final View inflatedMusicControls = stub.inflate();
			if (inflatedMusicControls != null)
			{
				// Set the title color
				final TextView trackTitleView = (TextView) inflatedMusicControls.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					// If parsing the color fails, the layout's own color stays.
					try
					{
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}

			}
			else
			{
				stub.setVisibility(View.GONE);
			}

		}

		// Buttons are looked up once and cached; updatePlayPauseButtons toggles their visibility
		// later.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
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
		
		// Lay out "playlist indicators"
		final View shuffleIndicatorView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorView != null)
		{
			shuffleIndicatorView.setOnClickListener(this);
		}
		final View repeatIndicatorView = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorView != null)
		{
			repeatIndicatorView.setOnClickListener(this);
		}
		
		// Set theme
		if (themeId == -1)
		{
			// -1 means no theme has been chosen yet, so the helper's id is fetched once per
			// instance.
			themeId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Set context menu for list
	    ListView listView = getListView();
	    if (listView != null)
		{
	        registerForContextMenu(listView);
		}
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145914_background_image);
		}
		// ARGB value: alpha 0x7f is 127 of 255, so the dark gray over the background image is
		// about half transparent.
		final int frostColor = 0x7f333333;
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(frostColor); 
		}
		
		// Restores the track-info dialog state, the pending fetch, the title and the menu flags
		// under the same keys onSaveInstanceState writes.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
	        String dbg;
			dbg = "got mLastBad7Html: " + lastMetadataHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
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
	        
	        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		restoreSelection = false;
		// When the manager is idle, this activity picks the source: an expandable list is loaded
		// from its saved JSON file, and any other list is built directly from resource arrays.
		// When the manager is already busy, its broadcast delivers the list instead.
		if (!Audio145914_PlaylistManager.isLoadingOrExpanding(this))
		{
		    // Playlist has not been loaded yet
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio145914_track_types, R.array.Audio145914_track_files);
			if (playlistExpandable)
			{
			    // Need to update from the remote site
			    needRefreshAction = true;
				
			    // The age limit passed as MAX_AGE_MILLISECS is 0 while the info dialog or a
			    // pending fetch is being restored, and 1000 * 60 * 60 * 24 = 86,400,000 ms
			    // otherwise.
			    long maxAgeMillis = 0;
			    if (!showingTrackInfo)
			    {
			    	if (pendingItem == null)
			    	{
			    		maxAgeMillis = 1000 * 60 * 60 * 24; // 24 hours
			    	}
			    }
				loadPlaylist(maxAgeMillis);
			}
			else
			{
			    // Using just a non-expandable playlist
	            playlist = new PlaylistExpander(this).setName("Audio145914/playlist_608572_608504_145914").setTracks(this, R.array.Audio145914_track_files, R.array.Audio145914_track_titles, R.array.Audio145914_track_descriptions, R.array.Audio145914_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	            // The directly built list already carries the stored play order and repeat mode
	            // and is shown at once, with no round trip through the manager.
	            refreshList(listView);
			}
	    }
		else
		{
	        // On a fresh start the refresh action follows expandability; after recreation the
	        // restored flags stand.
	        if (savedInstanceState == null)
	        {
		        // Determine whether playlist is expandable
	            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145914_track_types, R.array.Audio145914_track_files);
	            needRefreshAction = playlistExpandable;
	    	}
	        // refreshMenuItem is still null in a new instance, so this only sets progressPending
	        // for onCreateOptionsMenu to act on.
	        if (Audio145914_PlaylistManager.isExpanding(this))
	        {
	        	// Playlist is in the middle of expanding
	        	showRefreshProgress();
	        }
		}
		
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
		    lastRotation = display.getRotation();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each menu item's id is the raw list position, and onContextItemSelected adds indexOffset
		// back. The groups are 1 ringtone, 2 notification, 3 alarm, 4 share and 6 track info, plus
		// 12 and 13 for cacheable items.
		int index = info.position + indexOffset;

		// Nothing is added for an index outside the playlist, so such a row gets no header and no
		// items from here.
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem selectedItem = playlist.getItem(index);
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

			// The ringtone item is offered only on devices with a phone radio, as hasPhoneService
			// reports.
			if (enableRingtone && hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (enableNotification)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (enableAlarm)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (enableShare)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
    		case DIALOG_GETTING_TRACK_INFO:
    		{
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new CancelLoadListener2(this));
    			dialog = progressDialog;
    			break;
    		}
    		case DIALOG_TRACK_INFO:
    		{
    			LayoutInflater i = LayoutInflater.from(this);
    			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
    			// child views later.
    			trackInfoView = i.inflate(R.layout.audio_track_info, null);
    			dialog = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
    				.setOnCancelListener(new DismissCancelListener2(this))
    				.create();
    			break;
    		}
    		case DIALOG_ABOUT:
    		{
    			dialog = AboutDialogHelper.createDialog(this);
    			break;
    		}
    		default:
    			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (enableShareMenu)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					// The share text is fixed when the menu is built, from whatever track is
					// current at that moment; the share menu item builds it again when chosen.
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set. A spinner that was
		// requested before the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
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

	protected void onDestroy()
	{

		LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService audioServiceRef = audioService;
        
		// A running metadata fetch is cancelled and its item dropped when the activity is
		// destroyed.
		if (infoLoader != null)
		{
			infoLoader.cancel(true);
			infoLoader = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		// Both the image and the background drawable are cleared, so the view keeps no drawable
		// after destruction.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int playlistIndex = position + indexOffset;
		// With indexOffset 0, row 3 plays playlist index 3; a negative sum is ignored.
		if (playlistIndex >= 0)
		{
			playTrack(playlistIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handledByUs = false;

		switch (item.getItemId())
		{
			// The shuffle items do not set handledByUs, so after the mode changes they also go
			// through MenuHelper and the superclass.
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to MenuHelper and the superclass.
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
			        setRepeatMode(RepeatMode.OFF, null);
					handledByUs = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handledByUs = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handledByUs = true;
				}
				break;
			}
			case R.id.stop:
			{
				// Stop playback
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
				}
				handledByUs = true;
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				// This item always ends in the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handledByUs = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved first, so refreshList can restore it when the
				// EXPANDED broadcast arrives.
				saveListPosition();
				expandPlaylist();
				handledByUs = true;
				break;
			}
			case R.id.share:
			{
				Intent sendIntent = createShareIntent();
				startActivity(sendIntent);
				handledByUs = true;
				break;
			}
		}

		boolean handled = handledByUs;
		
		// Unhandled items go to MenuHelper first, then to the superclass.
		if (!handled)
		{
			handled = MenuHelper.handleOptionsItem(this, item);
		}
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();

		// On every pause the scroll position and the playlist's player state and index are written
		// to the per-activity preferences.
		saveListPosition();
		
		configRetained = false;
	}

	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Each section shows its heading, rule and text when its field is non-empty and hides all
		// three otherwise; an empty title shows the no-title string instead of hiding.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					// Title
					final TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackInfoTitleView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							trackInfoTitleView.setText(trackInfoTitle);
						}
						else
						{
							trackInfoTitleView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					// Artist
					final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					final TextView trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoArtistView != null)
						{
							trackInfoArtistView.setText(trackInfoArtist);
							trackInfoArtistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (trackInfoArtistView != null)
						{
							trackInfoArtistView.setVisibility(View.GONE);
						}
					}
					
					// Album
					final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					final View albumLineView = trackInfoView.findViewById(R.id.album_line);
					final TextView trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoAlbumView != null)
						{
							trackInfoAlbumView.setText(trackInfoAlbum);
							trackInfoAlbumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (trackInfoAlbumView != null)
						{
							trackInfoAlbumView.setVisibility(View.GONE);
						}
					}
					
					// Year
					final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					final View yearLineView = trackInfoView.findViewById(R.id.year_line);
					final TextView trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoYearView != null)
						{
							trackInfoYearView.setText(trackInfoYear);
							trackInfoYearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (trackInfoYearView != null)
						{
							trackInfoYearView.setVisibility(View.GONE);
						}
					}

					// Shoutcast
					final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoShoutcastView != null)
						{
							trackInfoShoutcastView.setText(trackInfoShoutcast);
							trackInfoShoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (trackInfoShoutcastView != null)
						{
							trackInfoShoutcastView.setVisibility(View.GONE);
						}
					}

					// Description
					final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					final TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoDescriptionView != null)
						{
							trackInfoDescriptionView.setText(trackInfoDescription);
							trackInfoDescriptionView.setVisibility(View.VISIBLE);

							// The saved scroll offset is applied in a task posted to the scroll
							// view, so it runs after this method returns.
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null)
							{
							    sv.post(new ScrollToPositionTask3(this, sv));
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (trackInfoDescriptionView != null)
						{
							trackInfoDescriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Display the progress indicator
			AudioItem selectedItem = pendingItem;
			// Starts the fetch that later fills the info dialog, choosing the source by the item's
			// kind.
			if (selectedItem != null)
			{
				if (selectedItem.getTrackType().isLiveStream())
				{
					// A live stream with a null URI, or the same URI as lastMetadataHtml, gets
					// empty metadata at once; any other URI starts a fetch from it.
					String metadataLocation = selectedItem.getUri();
				
					// See if we have an HTML page to get the metadata from and whether we previously had one
					if (metadataLocation == null || metadataLocation.equals(lastMetadataHtml))
					{
						// We don't have a new HTML source to obtain shoutcast metadata from
						showTrackInfo(selectedItem, TrackMetadata.empty());
					}
					else
					{
						pendingItem = selectedItem;
						AltTrackLoadCallbacks callbacks = new AltTrackLoadCallbacks(this, selectedItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callbacks);
						infoLoader = fetchTask;
					    fetchTask.execute(metadataLocation);
					}
					
				}
				else
				{
					pendingItem = selectedItem;
					TrackInfoCallback8 callbacks = new TrackInfoCallback8(this, selectedItem);

					if (selectedItem.isAsset())
					{
						AssetMetadataTask assetMetadataTask = new AssetMetadataTask(callbacks);
						infoLoader = assetMetadataTask;
						try
						{
							String fileName = selectedItem.getUri();
							String directoryName = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus the file name: folder
							// "audio" and file "a.mp3" give "audio/a.mp3", and a null or empty
							// folder leaves only the file name.
							final String assetName = ((directoryName != null && !"".equals(directoryName)) ? directoryName + "/" : "") + fileName;
			            	AssetFileDescriptor fd = getAssets().openFd(assetName);
			            	assetMetadataTask.execute(fd);
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the fetch state is cleared and the
							// display step is posted through ShowTrackInfoTask.
							e.printStackTrace();
						    infoLoader = null;
					        pendingItem = null;
					        if (handler != null)
					        {
					        	handler.post(new ShowTrackInfoTask(this, selectedItem));
					        }
						}
					}
					else
					{
						// Tracks that are neither live nor assets have their URI read by
						// StreamInfoTask.
						String metadataLocation = selectedItem.getUri();
						StreamInfoTask streamInfoTask = new StreamInfoTask(callbacks);
						infoLoader = streamInfoTask;
				        streamInfoTask.execute(metadataLocation);
					}
				}
			}
			else
			{
				// With no pending item, a task that shows an error toast is posted.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToast5(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Shuffle on/off
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null)
			{
				final PlayOrder playlistMode = getPlaylistMode();
				// Checks the submenu entry that matches the stored play order; any order other
				// than SEQUENTIAL checks the shuffle-on entry.
				final MenuItem playListModeMenuItem = shuffleModeSubMenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (playListModeMenuItem != null)
				{
				    playListModeMenuItem.setChecked(true);
				}
			}
		}
		
		// Repeat on/off
		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null)
		{
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null)
			{
				final RepeatMode repeatMode = getRepeatMode();
				int menuItemId;
				switch (repeatMode)
				{
					case OFF:
					{
						menuItemId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK:
					{
						menuItemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS:
					{
						menuItemId = R.id.repeat_mode_all;
						break;
					}
					// Any other repeat mode checks the off entry.
					default:
					{
						menuItemId = R.id.repeat_mode_off;
					}
				}
				final MenuItem repeatModeItemToCheck = repeatModeSubMenu.findItem(menuItemId);
				if (repeatModeItemToCheck != null)
				{
				    repeatModeItemToCheck.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestart()
	{
		super.onRestart();

	    // For an expandable playlist the manager's status picks the reload: EXPANDED expands
	    // again, and SAVED reloads the file with a 24-hour age limit. Any other status keeps the
	    // current list.
	    if (playlistExpandable)
	    {
	        LifecycleHelper.onRestart();
	
	        PlaylistStatus status = Audio145914_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED)
	        {
	            // Remotely expanded list available
	
	            expandPlaylist();
	        }
	        else
	        if (status == PlaylistStatus.SAVED)
	        {
	            // Locally saved list available, with a maximum age of 24 hours
	            loadPlaylist(1000 * 60 * 60 * 24);
	        }
	    }
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, which applies it to the ListView and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
        	ListView listView = getListView();
        	listView.onRestoreInstanceState(listState);
			listState = null;
		}
		
        LifecycleHelper.onResume(this);
	}
	

	public Object onRetainNonConfigurationInstance()
	{
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);


		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The key is written only while a fetch is pending; onCreate reads a missing key back as
		// null.
		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastMetadataHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing and its scroll view exists;
		// otherwise the key is absent and onCreate reads 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null)
				{
					trackInfoScrollY = sv.getScrollY();
			        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);

        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}

	protected void onStart()
	{
		super.onStart();

        LifecycleHelper.onStart(this);
		
		// Set theme
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Bind to music playback service
		playerType = PodcastPreferences.getPlayerType(this);
		
		// bindRequested stops a second bind while the first is still pending; onStop clears both
		// flags.
		if (!bound && !bindRequested)
		{
			bindRequested = true;
		    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
		    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Register for playback status change notifications
		if (audioServiceReceiver == null)
		{
			// Each receiver is registered only while its field is null; onStop unregisters it and
			// nulls the field, so each start registers a fresh receiver.
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			final Audio145914$AudioServiceReceiver receiver = new Audio145914$AudioServiceReceiver(this);
			if (receiver != null)
			{
				audioServiceReceiver = receiver;
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register for ringtone set notifications
		if (ringtoneReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			final Audio145914$SetRingtoneReceiver receiver = new Audio145914$SetRingtoneReceiver(this);
			if (receiver != null)
			{
				ringtoneReceiver = receiver;
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register for playlist manager notifications
		if (playlistManagerReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			final Audio145914$PlaylistManagerReceiver receiver = new Audio145914$PlaylistManagerReceiver(this);
			if (receiver != null)
			{
				playlistManagerReceiver = receiver;
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor argument, so its activity field is set before
			// registration, ahead of any broadcast.
			cacheReceiver = new Audio145914$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		}

        // onStop cleared the cached seek bar, and updateSeekBar looks it up again.
        updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	void clearCacheState()
	{
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState()
	{
		clearCacheState();
		infoTask = new CacheRefreshTask6();
		// The task reaches this activity through its audio field, which must be set before
		// execute.
		infoTask.audio = this;
		infoTask.execute();
	}

	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio145914_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
        
		// Cancel any pending info task
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinding also happens when only a request is pending, matching the bindService call
		// made by onStart or playTrack.
		if (bound || bindRequested)
		{
            unbindService(audioServiceConnection);
            bound = false;
            bindRequested = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cache connection is unbound only when its receiver was registered, keeping the pair
		// that onStart set up together.
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(playlistConnection);
		}
		
		// Cached view references are dropped; setTrackTitle and updateSeekBar look them up again
		// on their next call.
		titleView = null;
		seekBar = null;
	    // This also clears progressPending, so a spinner requested before the stop is not shown
	    // later.
	    hideRefreshProgress();
	    
		LifecycleHelper.onStop(this);
	}

	protected void onUserLeaveHint()
	{
        AudioService service = audioService;
	}

	// /////////////////////////////////////////////////////////////////////////
    // Private methods
	// /////////////////////////////////////////////////////////////////////////

    private String getNowPlayingText(AudioItem item)
    {
    	// Builds "Title (Artist, Album, Year)" from whichever of the three fields are non-empty,
    	// and falls back to the bare URI, or empty text, when there is no title. The result is
    	// wrapped in the listening_to string. Example: title "Song", no artist, album "LP" and
    	// year "1999" give "Song (LP, 1999)".
    	String nowPlayingText;
    	if (item != null)
    	{
            String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				// Fetch rest of fields from item
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				// Determine which fields are available
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);

				// Build now playing text
				nowPlayingText = title;
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlayingText += " (";
					if (hasArtist)
					{
						nowPlayingText += artist;
						if (hasAlbum)
						{
							nowPlayingText += ", " + album;
						}
						if (hasYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						nowPlayingText += album;
						if (hasYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (hasYear)
					{
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// Remote items also get their URI after a space.
				if (item.isRemote())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
			else
			{
				// No title, so just use the location
				String location = item.getUri();
				if (location != null && location.length() > 0)
				{
					nowPlayingText = item.getUri();
				}
				else
				{
					nowPlayingText = "";
				}
			}
    	}
    	else
    	{
    		nowPlayingText = "";
    	}
    	return getString(R.string.listening_to, nowPlayingText);
    }

	private void loadPlaylist(long maxAgeMilliseconds)
	{
        // Asks the manager service to load the saved JSON file if it is no older than the given
        // age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.LOAD", null, this, Audio145914_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145914_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Sets the adapter on the first call and hands it the current playlist on later calls, then
	 * scrolls to the position saved by saveListPosition. When restoreSelection is set and the
	 * service is stopped, or paused on another playlist, it plays track 0 once and clears the
	 * flag.
	 */
	void refreshList(ListView l)
	{
		if (l != null)
		{
			if (getListAdapter() == null)
			{
				// Create and set the list adapter first time
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145914));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
	                adapter.setPlaylist(playlist);
				}
			}
			
			// getPreferences is the per-activity store that saveListPosition writes.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null)
			{
		        int lastIndex = pref.getInt("listIndex", 0);
		        int lastTop = pref.getInt("listTop", 0);
		        getListView().setSelectionFromTop(lastIndex, lastTop);
			}

			if (restoreSelection && playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
				{
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	// Hands the new playlist to the playback service, keeping the current track where possible
	void syncServicePlaylist(Playlist newList)
	{
		// Hands a new playlist to the service while keeping the current track where possible. When
		// the service has no list, it just receives the new one.
		if (audioService != null && newList != null)
		{
			final Playlist oldList = audioService.getPlaylist();
			if (oldList != null)
			{
				// prepareComparison is called before every isEqualTo check.
				Playlist.prepareComparison();
				// When the service's list differs from this.playlist but is the same playlist, the
				// current track is carried over. It stays at the old index if that index still
				// points at the service's current item, and is otherwise found in the new list by
				// item and then by URI.
				if (!oldList.isEqualTo(playlist))
				{
					// A service playing some other playlist is left alone; the method returns
					// before setPlaylist.
					if (!oldList.isSamePlaylist(newList))
					{
						return;
					}
					int index = oldList.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(oldList.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							// Example: the service's item sat at index 4 and is at index 6 in the
							// new list, so indexOf gives 6; if no equal item is found, indexOfUri
							// matches by URI.
							index = newList.indexOf(currentItem);
							if (index == -1)
							{
								index = newList.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new list's current index as
					// it was.
					if (newList.isValidIndex(index))
					{
						newList.setCurrentIndex(index);
					}
				}
				// The service's player state is copied onto the new list whenever the service had
				// a list, whether or not the index moved.
				newList.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}
	
	private void setPlaylistMode(PlayOrder playOrder, String text)
	{
		// Applies the order to this playlist and to the service's, stores it under PLAYLIST_MODE
		// for getPlaylistMode, and shows the toast only when text is non-empty.
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null)
		{
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// The service's list is reshuffled only when there is no local list or its order
				// differs from the freshly shuffled local one, so a shared list is not shuffled
				// twice.
				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))
				{
					audioServicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playOrder);
		
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", playOrder.name());
				edit.commit();
			}
		}

		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
	}
	
	void updateShuffleIndicator(PlayOrder shuffleMode)
	{
		// The drawable depends only on whether the order is SHUFFLE.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			int index = shuffleMode == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off;
			Drawable drawable = getResources().getDrawable(index);
			shuffleIndicator.setImageDrawable(drawable);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			// Any mode without its own drawable shows the off icon.
			int index = 0;
			switch (repeatMode)
			{
				case OFF:
				{
					index = R.drawable.ic_indicator_repeat_off;
					break;
				}
				case ONE_TRACK:
				{
					index = R.drawable.ic_indicator_repeat_one;
					break;
				}
				case ALL_TRACKS:
				{
					index = R.drawable.ic_indicator_repeat_all;
					break;
				}
				default:
				    index = R.drawable.ic_indicator_repeat_off;
			}
			Drawable drawable = getResources().getDrawable(index);
			repeatIndicator.setImageDrawable(drawable);
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String text)
	{
	    // Unlike play order, repeat mode is set on the service itself rather than on its playlist,
	    // and it is stored under REPEAT_MODE.
	    if (audioService != null)
	    {
	    	audioService.setRepeatMode(repeatMode);
	    }

	    if (playlist != null)
	    {
			playlist.setRepeatMode(repeatMode);
	    }

	    updateRepeatIndicator(repeatMode);

		SharedPreferences pref = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (text != null && text.length() > 0)
		{
		    showToast(text);
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playing is true and the service holds this playlist; in every
		// other case play shows and pause is hidden.
		final boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
	    	playButton.setVisibility(playingThisPlaylist ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
	    	pauseButton.setVisibility(playingThisPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	boolean isCachedLocally(String location)
	{
		// True only with a bound cache service, a non-empty location and an existing file at the
		// service's local path for it.
		return cacheService != null && location != null && location.length() > 0 && new File(cacheService.getLocalPath(location)).exists();
	}
	
	boolean hasNewHtml(String metadataLocation)
	{
		// Only a non-null location that differs from lastMetadataHtml counts as new; null never
		// does.
		boolean hasNewHtml = false;

		if (metadataLocation != null)
		{
			String lastMetadataLocation = lastMetadataHtml;
			if (!metadataLocation.equals(lastMetadataLocation))
			{
				hasNewHtml = true;
			}
		}

		return hasNewHtml;
	}
	
	void playTrack(int index)
	{
		// Moves this playlist to the index and hands it to the service with autoplay off, then
		// sends a play intent carrying the index. The item is read from the list adapter, so the
		// adapter must be set.
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem != null && audioService != null)
    	{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes updateSeekBar fill in the title from the service again.
            titleView = null;
            // When not yet bound, the same play intent is used to bind; otherwise the seek bar is
            // refreshed now.
            if (!bound)
            {
    			bindRequested = true;
    			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    		}
            else 
            {
                updateSeekBar();
            }
    	}
	}

	void showTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// The fetch state is cleared here, and the display step is posted through the handler
		// created with the activity, so it runs on that thread.
		infoLoader = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new AltTrackPlayRunnable(this, item, metadata));
		}
	}

	void setTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// TrackMetadata.empty() is compared by identity, so only that instance counts as no
		// metadata.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// The song title follows the item title after a blank line, for example "Station", an
			// empty line, then "Now Playing".
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; listener counts, peak,
			// maximum and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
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

	private void showToast(String text)
	{
		// Empty or null text shows nothing; otherwise the one reused toast gets the new text.
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type)
	{
		// Maps the three RingtoneManager types to names; any other type throws
		// IllegalArgumentException.
		String name;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				name = getString(R.string.alarm_sound);
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setAsRingtone(int index, int ringtoneManagerType)
	{
		// Requires mounted external storage, a valid non-live item and, for TYPE_RINGTONE, a phone
		// radio, with a toast for each refusal. It then sends the item, folder and type to
		// SetRingtoneService.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneManagerType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Notification and alarm sounds are still allowed on a device with no
						// phone radio.
						if (!hasPhoneService() && ringtoneManagerType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneManagerType);
							startService(serviceIntent);
						}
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneManagerType)), Toast.LENGTH_LONG).show();
		}
	}
	
	private void setTotalTime(String text)
	{
		// The label is looked up lazily and cached; with no such view the text is dropped.
		if (totalTimeView == null)
		{
	        totalTimeView = (TextView) findViewById(R.id.time_total);
	    }
		if (totalTimeView != null)
		{
        	totalTimeView.setText(text);
		}
	}

    final void setCurrentTime(String text)
    {
    	if (currentTimeView == null)
    	{
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
    	if (currentTimeView != null)
    	{
    		currentTimeView.setText(text);
    	}
    }
    
    final void expandPlaylist()
    {
		// Publishes a new playlist shell, with name, source, order, repeat mode and owner but no
		// tracks, as the manager's current playlist. The manager then fills it from the resource
		// arrays, expands it and saves it to the JSON file, and PLAYLIST_EXPANDED or ERROR
		// follows.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145914_PlaylistManager.class);
		
		Playlist expandedPlaylist = new PlaylistExpander(this).setName("Audio145914/playlist_608572_608504_145914").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expandedPlaylist != null)
		{
		    Audio145914_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145914_track_files);
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145914_track_titles);
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145914_track_descriptions);
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145914_track_types);
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145914_playlist.json");
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);

	        showRefreshProgress();
		}
		else
		{
			// If the shell cannot be built, the existing list is simply shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
	        refreshList(getListView());
		}
    }

    final void setTrackTitle(String title)
    {
    	// statusText is updated even when no title view exists, so the text is still saved and
    	// restored.
    	statusText = title;
    	if (titleView == null)
    	{
    		titleView = (TextView) findViewById(R.id.track_title);
        }
    	if (titleView != null)
    	{
            titleView.setText(title);
    	}
    }

    final RepeatMode getRepeatMode()
    {
		RepeatMode repeatMode = null;
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
 			// Reads the stored name, defaulting to OFF; valueOf throws on a stored name that
 			// matches no constant.
 			repeatMode = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    
    final PlayOrder getPlaylistMode()
    {
		PlayOrder playlistMode = null;
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			// Reads the stored name, defaulting to SEQUENTIAL; valueOf throws on a stored name
			// that matches no constant.
			playlistMode = PlayOrder.valueOf(pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    private void saveListPosition()
    {
		ListView list = getListView();
		int lastIndex = list.getFirstVisiblePosition();
		View firstView = list.getChildAt(0);
		// Example: row 12 first visible and scrolled 40 px up stores listIndex 12 and listTop -40,
		// which refreshList passes to setSelectionFromTop.
		int lastTop = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", lastIndex);
				edit.putInt("listTop", lastTop);
				// Save player state even when not playing
				if (playlist != null)
				{
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
    }

    final boolean isPlayingThisPlaylist()
    {
    	// Gates the service receiver, the prev and next buttons, the seek bar and the pause
    	// button.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
	private boolean hasPhoneService()
	{
		// A phone is assumed when the telephony service is unavailable; only PHONE_TYPE_NONE
		// counts as none.
		boolean hasPhoneService = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				hasPhoneService = false;
			}
		}
		return hasPhoneService;
	}
	
	private Intent createShareIntent()
	{
		String nowPlayingText = "";

		// Uses the service's now-playing text unless it is the no-track string, adding the URI for
		// remote items. Without a service track it uses the local current item, and as a last
		// resort the app title.
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				if (!trackTitle.equals(getString(R.string.no_track)))
				{
					nowPlayingText = getString(R.string.listening_to, trackTitle);
				}
			}
			AudioItem selectedItem = audioService.getCurrentItem();
			if (selectedItem != null)
			{
				if (selectedItem.isRemote())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += selectedItem.getUri();
				}
			}
		}
		else if (playlist != null)
		{
			if (playlist.getCurrentIndex() != -1)
			{
				nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return sendIntent;
	}


	private void showRefreshProgress()
	{
		// Without a menu item, it only records the request in progressPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// progressPending is cleared even without a menu item, cancelling any spinner still
		// waiting for the menu.
		progressPending = false;
	}
	
    final void updateSeekBar()
    {
		// The seek bar is looked up on every call rather than cached, since onStop clears the
		// field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
		    // The bar is enabled only when the service holds this playlist; with another playlist,
		    // or no service, it is disabled and left as it is.
		    if (audioService != null && isPlayingThisPlaylist())
		    {
			    seekBar.setEnabled(true);
			    if (audioService.hasTrack())
			    {
				    seekBar.setMax(audioService.getDuration());
					// A cleared titleView, after playTrack or onStop, triggers a title refresh
					// from the service.
					if (titleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position or duration of -1 shows 0:00 instead of a formatted time.
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1)
					{
					    seekBar.setProgress(currentPosition);
					    setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
					    seekBar.setProgress(0);
					    setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1)
					{
					    setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
					    setTotalTime("0:00");
					}
					
					if (audioService.isPlaying())
					{
						// While playing, positionUpdater is posted one second later to keep the
						// bar moving.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
			    else
			    {
					// No current track
				    seekBar.setProgress(0);
			    }
			    // The seek listener and the button state are reset on every call while this
			    // playlist is playing, even with no current track.
			    seekBar.setOnSeekBarChangeListener(new AltSeekBarListener(this));
			    updatePlayPauseButtons(audioService.isPlaying());
		    }
			else
			{
			    seekBar.setEnabled(false);
		    }
		}
    }
    
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.action.SAVE", null, this, Audio145914_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145914_playlist.json");
        // The playlist is published as the manager's current one before the SAVE intent goes out,
        // because the intent carries only the file name.
        Audio145914_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
    }

}
