/*
 * Shows a playlist built from array resources as a list with play, pause, stop, previous, next,
 * shuffle and repeat controls, and drives an AudioService by sending it intents while reading its
 * state through a binding. Expandable playlists are loaded, expanded and saved through
 * Audio145995_PlaylistManager, whose static playlist slot is filled before each request and read
 * back by the playlist receiver; otherwise onCreate builds the playlist directly. onStart binds
 * the audio and cache services and registers four receivers that feed broadcasts back through
 * package-level fields and static helpers, and onStop releases all of them. Shuffle and repeat
 * modes live in shared preferences and are reapplied to each playlist the activity builds or
 * receives.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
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

public class Audio145995 extends SherlockListActivity implements View.OnClickListener
{
	private Audio145995$PlaylistManagerReceiver playlistManagerReceiver;
	PlaylistLoadTask trackLoader;
	/**
	 * Null until onCreate builds it or the playlist receiver installs the manager's result.
	 * Handlers that need it show error_no_playlist or do nothing while it is null.
	 */
	Playlist playlist = null;
	boolean hasPendingAction = false;
	
	private PlayerType streamMode = PlayerType.STREAM;
	
	/**
	 * The item whose track info is being fetched. It is set before showDialog(GETTING_TRACK_INFO)
	 * and kept in the instance state so onCreate knows a fetch was under way. It is cleared when a
	 * result is posted or the asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	private android.os.AsyncTask metadataTask;
	/**
	 * Makes the current-time text blink while paused. The service and playlist receivers start and
	 * stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressIndicatorCallback995(this));
	SeekBar seekBar;
	/**
	 * Contents of the track info dialog. onPrepareDialog shows each line only when its text is
	 * non-empty, and every value is carried across recreation in the instance state.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	
	/**
	 * Puts metadata results and asset errors on the main thread's queue, so they run after
	 * onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	private ImageView backgroundImage = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Callback for the audio service bindings made in onStart and playTrackAt. Until audioService
	 * is set, the play, pause and stop controls do nothing.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection995(this);
	AudioService audioService;
	private Audio145995$AudioServiceReceiver audioServiceReceiver;
	private Audio145995$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Registered with the cache service binding in onStart; both are let go in onStop.
	 */
	private Audio145995$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * bindRequested marks a bind call that has been made but not confirmed. onStart then does not
	 * bind twice, and onStop unbinds even before the connection completes.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * The same file name is passed to every load, expand and save request, so all three operate on
	 * one saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio145995_playlist.json";
	private static final String THEME_COLOR = "#bebebe";
	
	/**
	 * -1 means not yet read, and onCreate fetches it from MenuHelper once per instance.
	 */
	int themeId = -1;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in both context menu
	 * creation and handling. They all start true and nothing in this class changes them.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	/**
	 * Added to list row positions to get playlist indices. It stays 0 here, so a row position
	 * equals its track index.
	 */
	private int listOffset = 0;
	
	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu ran with needRefreshAction set.
	 * progressPending records a spinner request made before that, and onCreateOptionsMenu replays
	 * it.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	
	/**
	 * True when the track arrays must be expanded through the playlist manager rather than built
	 * in place. onCreate computes it or restores it from the instance state.
	 */
	private boolean playlistExpandable;
	
	private static boolean playbackEnabled = true;
	
	/**
	 * The last title passed to setTrackTitle. The service receiver compares it with no_track, and
	 * onCreate restores it from the instance state.
	 */
	String statusText;
	
	private static final int SHOW_ABOUT_DIALOG = 0;
	private static final int SHOW_TRACK_INFO = 2;
	private static final int GETTING_TRACK_INFO = 3;
	
	/**
	 * When set, bindListAdapter starts track 0 once, if the service is stopped or is paused on
	 * another playlist. onCreate sets it false, and the check clears it after running.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * onPrepareDialog compares this with a live stream's URI. When they are equal, empty metadata
	 * is posted instead of starting a fetch.
	 */
	volatile String lastInfoHtml;
	
	/**
	 * The running metadata task. onDestroy cancels it, and it is cleared when its result is posted
	 * or the asset fails to open.
	 */
	MetadataTask infoTask;
	
	private View trackInfoView;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	boolean cacheActive;
	
    /**
     * Play first hands this activity's playlist to the service and refreshes it, so pressing play
     * takes the service over from whatever it held. Previous and next go to the service only while
     * it holds this playlist. Otherwise they only move the local current index and redraw the
     * rows.
     */
    @Override
	public void onClick(View view)
	{
    	if (view != null)
    	{
    		final int id = view.getId();
    		
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					final Intent pauseIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play starts at the playlist's current index, or at track 0 when there is no
					// playlist.
					final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					pauseIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
					pauseIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(pauseIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					// isPlayingPlaylist is true only with a bound service, so audioService is
					// non-null here.
					final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
			else if (id == R.id.indicator_shuffle_box)
			{
				// The button toggles between the two orders. setShuffleMode also reshuffles on
				// SHUFFLE, stores the choice and shows the toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				final RepeatMode repeatMode = getRepeatMode();
				
				// Each press steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Each step is
				// stored in preferences and announced in a toast.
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
				}
			}
    	}
	}

	/**
	 * The item id carries the list row position and the group id selects the action. Groups 1 to 4,
	 * 6, 12 and 13 match the entries added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		final int adapterId = item.getItemId();
		boolean consumed = false;
		
		// An item whose id is -1 skips the switch and goes to the superclass.
		if (adapterId != -1)
		{
			// The item id is the row position that onCreateContextMenu stored, so with listOffset
			// 0, row 3 acts on playlist index 3.
			final int menuId = listOffset + adapterId;
			
			switch (item.getGroupId())
			{
				// Every handled group reports consumed even when its flag is off, so a disabled
				// entry does nothing and never reaches the superclass.
				case 1:
					if (ringtoneEnabled)
					{
						setAsSound(menuId, RingtoneManager.TYPE_RINGTONE);
					}
					consumed = true;
					break;

				case 2:
					if (notificationEnabled)
					{
						setAsSound(menuId, RingtoneManager.TYPE_NOTIFICATION);
					}
					consumed = true;
					break;

				case 3:
					if (alarmEnabled)
					{
						setAsSound(menuId, RingtoneManager.TYPE_ALARM);
					}
					consumed = true;
					break;

				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						
						if (playlist != null)
						{
							final AudioItem audioItem = playlist.getItem(menuId);
							if (audioItem != null)
							{
								// The track's label is shared as plain text in a SEND intent. An
								// empty label is replaced by listening_to with the app title.
								String toSend = buildTrackLabel(audioItem);
								if (toSend.length() == 0)
								{
									toSend = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
								}
								
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", toSend);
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
						
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					consumed = true;
					break;
					
				case 6:
					if (playlist != null)
					{		
						final AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							// The item is remembered for onPrepareDialog, which starts the fetch
							// when the progress dialog is prepared.
							pendingTrackItem = audioItem;
							showDialog(GETTING_TRACK_INFO);
						}
					}
					
					consumed = true;
					break;
			
				// Groups 11 and 12 differ only in the autoplay flag, true for 11 and false for 12.
				// Each uses the bound cache service when connected, and otherwise starts it with a
				// DOWNLOAD intent carrying the URI and that flag.
				case 11:
					if (playlist != null)
					{		
						final AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.startDownload(audioItem.getUri(), false, true);
							}
							else
							{				
								final Intent startCacheIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startCacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startCacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(startCacheIntent);
							}
						}
					}
					
					consumed = true;
					break;
				
				case 12:
					if (playlist != null)
					{		
						final AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.startDownload(audioItem.getUri(), false, false);
							}
							else
							{				
								final Intent startCacheIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startCacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startCacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(startCacheIntent);
							}
						}
					}
					
					consumed = true;
					break;
			
				case 13:
					// Cancelling needs the bound cache service, so without a connection the
					// request is dropped.
					if (playlist != null && cacheService != null)
					{		
						final AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					
					consumed = true;
					break;
				
				case 14:
					// Groups 14 and 15 both play the chosen row through playTrackAt.
					playTrackAt(menuId);
					consumed = true;
					break;
					
				case 15:
					playTrackAt(menuId);
					consumed = true;
					break;
					
				case 16:
				{
					if (audioService != null && playlist != null)
					{
						// Groups 16 to 18 act on playback only when the chosen row is the current
						// track of the playlist the service holds. The service is refreshed and
						// autoplay is turned off before the pause or stop intent is sent.
						final boolean isSelectedTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(menuId);
								
						if (isSelectedTrackPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					
					consumed = true;
					break;
				}
				
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						final boolean isSelectedTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(menuId);
								
						if (isSelectedTrackPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					
					consumed = true;
					break;
				}

				case 18:
				{
					if (audioService != null && playlist != null)
					{
						boolean needsRefresh = false;
						// Rewinding seeks the service to 0 for the playing track and resets the
						// cached progress of that row's URI. Any other row only has its cached
						// progress reset, and rows are redrawn only if something was reset.
						final boolean isSelectedTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(menuId);
								
						if (isSelectedTrackPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(menuId), 0);
							}
							
							needsRefresh = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(playlist.getItemUri(menuId), 0);
							needsRefresh = true;
						}
						
						if (needsRefresh)
						{
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					consumed = true;
					break;
				}
				
				case 19:
					if (playlist != null)
					{
						final AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null)
						{
							// Deleting the cached file goes through the bound service, or through
							// a DELETE intent to AudioCacheService when not connected.
							if (cacheService != null)
							{
								cacheService.removeFile(audioItem.getUri());
							}
							else
							{
								final Intent cacheIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					
					consumed = true;
					break;
			}
		}
		
		if (!consumed)
		{
			// Only groups not handled above reach the superclass.
			consumed = super.onContextItemSelected(item) ? true : consumed;
		}
		
		return consumed;
	}
	
    @Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	   	setContentView(R.layout.audio_list);
    	
    	// The stub is replaced by the music_controls layout. If inflation returns nothing, the
    	// stub is hidden.
    	final ViewStub layoutStub = (ViewStub)findViewById(R.id.music_controls);
    	if (layoutStub != null)
    	{
    		layoutStub.setLayoutResource(R.layout.music_controls);
    		// View.NO_ID keeps the inflated root's own id, not the stub's.
    		layoutStub.setInflatedId(View.NO_ID);
    		final View inflatedLayout = layoutStub.inflate();
    		if (inflatedLayout != null)
    		{
    			final TextView textView = (TextView)inflatedLayout.findViewById(R.id.track_title);
    			if (textView != null)
    			{
    				try
    				{
    					// A color string the parser rejects leaves the layout's default text
    					// color.
    					textView.setTextColor(ColorParser.parseColor(THEME_COLOR));
    				}
    				catch (final IllegalArgumentException e)
    				{
    					// Nothing to do here
    				}
    			}
    		}
    		else
    		{
    			layoutStub.setVisibility(View.GONE);
    		}
    	}
        
    	// The buttons are kept in fields because updatePlayPauseButtons toggles their visibility
    	// later.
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
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}
        
		if (themeId == -1)
		{
			themeId = MenuHelper.getThemeId((Context)this);
		}
		
		// Set up the action bar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145995_background_image);
		}
		
		view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			view.setBackgroundColor(0x7f333333);
		}
   
		boolean gettingInfo = false;
		// The dialog state, title and refresh flags are restored. A saved pending item means a
		// track info fetch was under way.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastInfoHtml = savedInstanceState.getString("LastBad7Html");
			final String restoredHtmlMessage = "got mLastBad7Html: " + lastInfoHtml;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
			{
				gettingInfo = true;
			}
			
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
		
		needsPlaylistSync = false;
		// A load or expand already under way is left to finish, and only the refresh flag and
		// spinner are restored. Otherwise the playlist is either requested from the manager or
		// built here.
		if (!Audio145995_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145995_track_types, R.array.Audio145995_track_files);
			if (playlistExpandable)
			{
				// Expandable playlists get a refresh action in the options menu.
				needRefreshAction = true;
				
				// If any track info dialog state was restored, the max age is 0. Otherwise it is
				// 24 hours, that is 24*60*60*1000 = 86,400,000 ms.
				final long maxAge = showingTrackInfo || gettingInfo ? 0 : 24*60*60*1000;
				requestPlaylistLoad(maxAge);
			}
			else
			{
				// A non-expandable playlist is built straight from the four arrays with the stored
				// modes and bound at once, with no manager round trip.
				playlist = new PlaylistExpander(this)
					.setName("Audio145995/playlist_608572_608504_145995")
					.setTracks(this, R.array.Audio145995_track_files, R.array.Audio145995_track_titles, R.array.Audio145995_track_descriptions, R.array.Audio145995_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				
				bindListAdapter(listView);
			}
		}
		else
		{
			// After a recreation the restored flags are kept, and on a first start they are
			// recomputed from the resources.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145995_track_types, R.array.Audio145995_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio145995_PlaylistManager.isExpanding(this))
			{
				// The manager is still expanding, so the spinner is requested. It is only stored
				// in progressPending until the options menu exists.
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The item id stored in each entry is the raw row position, and onContextItemSelected adds
		// listOffset to it again.
		final int itemIndex = itemInfo.position + listOffset;
		
		// An index the playlist rejects gets no entries and no header at all.
		if (playlist != null && playlist.isValidIndex(itemIndex))
		{
			final AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, itemInfo.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
				{
					menu.add(12, itemInfo.position, 0, R.string.audio_context_menu_download);
					menu.add(13, itemInfo.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry needs isNonGsmPhone to be true, which holds when there is no
			// TelephonyManager or the phone type is anything but NONE.
			if (ringtoneEnabled && isNonGsmPhone())
			{
				menu.add(1, itemInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(2, itemInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(3, itemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled)
			{
				menu.add(4, itemInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
    @Override
    protected Dialog onCreateDialog(final int id)
    {
    	Dialog dialog = null;
    	
    	switch (id)
    	{
    		case SHOW_TRACK_INFO:
    			final LayoutInflater layoutInflater = LayoutInflater.from(this);
    			// trackInfoView is kept in a field so onPrepareDialog and onSaveInstanceState can
    			// find its children.
    			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
    			dialog = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener995(this))
    				.setOnCancelListener(new TrackInfoDismissListener995(this))
    				.create();
    			break;
    			
    		case GETTING_TRACK_INFO:
    			final ProgressDialog progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new MetadataCancelListener(this));
    			dialog = progressDialog;
    			break;
    			
    		case SHOW_ABOUT_DIALOG:
    			dialog = AboutDialogHelper.createDialog(this);
    			break;
    			
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
    	
		return dialog;
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareActionEnabled)
		{
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null)
				{
					// The share provider keeps its history in share_history.xml and gets the
					// intent that buildShareIntent produces at menu creation time.
					provider.setShareHistoryFileName("share_history.xml");
					
					final Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// the menu existed is applied now.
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
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
    @Override
    protected void onDestroy()
    {
    	LifecycleHelper.onDestroy(this);
    	super.onDestroy();
    	
		final AudioService serviceToDestroy = audioService;
		
		if (infoTask != null)
		{
			// cancel(true) asks the running metadata task to stop, allowing its thread to be
			// interrupted.
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingTrackItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			// The background image's drawable references are dropped along with the field.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Negative indexes are ignored. With listOffset 0, the row position is the track index.
		final int index = listOffset + position;
		if (index >= 0)
		{
			playTrackAt(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean consumed = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
				
			case R.id.refresh:
				// The list position is saved before the rebuild, so bindListAdapter can scroll
				// back to it afterwards.
				savePlaybackPosition();
				expandPlaylist();
				consumed = true;
				break;
				
			case R.id.share:

				final Intent intent = buildShareIntent();
				startActivity(intent);
				consumed = true;
				break;
				
			// The shuffle items leave consumed false, so after the mode changes they also pass on
			// to MenuHelper and the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				// The repeat items are handled only when a playlist exists. Otherwise they fall
				// through to MenuHelper.
				if (playlist != null)
				{
					consumed = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					consumed = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					consumed = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			
			case R.id.goto_current_track:
				if (playlist != null)
				{
					final AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}
		
		if (!consumed)
		{
			// MenuHelper gets the item first, and the superclass gets it only if MenuHelper
			// returns false.
			consumed = MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}
	
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
	private int lastRotation = -1;
	
	@Override
    protected void onPause()
    {
    	LifecycleHelper.onPause(this);
    	super.onPause();
    	// The list scroll position, player state and current track are saved on every pause.
    	savePlaybackPosition();
    	retainingConfig = false;
    }
    
	@Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
    	
    	switch (id)
    	{
    		case SHOW_TRACK_INFO:
    			
    			// Artist, album, year, stream status and description each show their heading, line
    			// and text only when the text is non-empty. Otherwise all three are hidden.
    			if (showingTrackInfo)
    			{
    				if (trackInfoView != null)
    				{
    					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    					if (titleText != null)
    					{
    						// An empty or missing title shows track_has_no_title instead.
    						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    						{
    							titleText.setText(trackInfoTitle);
    						}
    						else
    						{
        						titleText.setText(getString(R.string.track_has_no_title));
    						}
    					}
    					
   						final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
  						final View artistLine = trackInfoView.findViewById(R.id.artist_line);
   						final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
   						if (trackInfoArtist != null && trackInfoArtist.length() > 0)
   						{
 						  	if (artistHeading != null)
   							{
   								artistHeading.setVisibility(View.VISIBLE);
   							}
 						  	if (artistLine != null)
   							{
   								artistLine.setVisibility(View.VISIBLE);
   							}
   							if (artistText != null)
   							{
   								artistText.setText(trackInfoArtist);
   								artistText.setVisibility(View.VISIBLE);
   							}
   						}
   						else
   						{
   							if (artistHeading != null)
   							{
   								artistHeading.setVisibility(View.GONE);
   							}
   						  	if (artistLine != null)
   							{
   								artistLine.setVisibility(View.GONE);
   							}
   							if (artistText != null)
   							{
   								artistText.setVisibility(View.GONE);
   							}
   						}
   						
    					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
   						final View albumLine = trackInfoView.findViewById(R.id.album_line);
   						final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
   						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
   						{
 						  	if (albumHeading != null)
   							{
   								albumHeading.setVisibility(View.VISIBLE);
   							}
 						  	if (albumLine != null)
   							{
   								albumLine.setVisibility(View.VISIBLE);
   							}
   							if (albumText != null)
   							{
  								albumText.setText(trackInfoAlbum);
  								albumText.setVisibility(View.VISIBLE);
   							}
   						}
   						else
   						{
   							if (albumHeading != null)
   							{
   								albumHeading.setVisibility(View.GONE);
   							}
   						  	if (albumLine != null)
   							{
   								albumLine.setVisibility(View.GONE);
   							}
   							if (albumText != null)
   							{
   								albumText.setVisibility(View.GONE);
   							}
   						}
   						
    					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
   						final View yearLine = trackInfoView.findViewById(R.id.year_line);
   						final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
   						if (trackInfoYear != null && trackInfoYear.length() > 0)
   						{
 						  	if (yearHeading != null)
   							{
   								yearHeading.setVisibility(View.VISIBLE);
   							}
 						  	if (yearLine != null)
   							{
   								yearLine.setVisibility(View.VISIBLE);
   							}
   							if (yearText != null)
   							{
   								yearText.setText(trackInfoYear);
   								yearText.setVisibility(View.VISIBLE);
   							}
   						}
   						else
   						{
   							if (yearHeading != null)
   							{
   								yearHeading.setVisibility(View.GONE);
   							}
   						  	if (yearLine != null)
   							{
   								yearLine.setVisibility(View.GONE);
   							}
   							if (yearText != null)
   							{
   								yearText.setVisibility(View.GONE);
   							}
   						}
   						
    					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
   						final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
   						final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
   						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
   						{
  						  	if (shoutcastHeading != null)
    						{
       						shoutcastHeading.setVisibility(View.VISIBLE);
    						}
  						  	if (shoutcastLine != null)
    						{
    							shoutcastLine.setVisibility(View.VISIBLE);
    						}
    						if (shoutcastText != null)
    						{
   							shoutcastText.setText(trackInfoShoutcast);
   							shoutcastText.setVisibility(View.VISIBLE);
    						}
    					}
    					else
    					{
    						if (shoutcastHeading != null)
    						{
   							shoutcastHeading.setVisibility(View.GONE);
    						}
  						  	if (shoutcastLine != null)
    						{
    							shoutcastLine.setVisibility(View.GONE);
    						}
    						if (shoutcastText != null)
    						{
   							shoutcastText.setVisibility(View.GONE);
    						}
    					}
   						
   						final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
   						final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
   						final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
   						if (trackInfoDescription != null && trackInfoDescription.length() > 0)
   						{
 						  	if (descriptionHeading != null)
   							{
   								descriptionHeading.setVisibility(View.VISIBLE);
   							}
 						  	if (descriptionLine != null)
   							{
   								descriptionLine.setVisibility(View.VISIBLE);
   							}
   							if (descriptionText != null)
   							{
   								descriptionText.setText(trackInfoDescription);
   								descriptionText.setVisibility(View.VISIBLE);
   								final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
   								if (scrollView != null)
   								{
   									// The runnable is posted to the scroll view's queue, so it
   									// runs after the dialog has been laid out.
   									scrollView.post(new ScrollToBottomRunnable995(this, scrollView));
   								}
   							}
   						}
   						else
   						{
   							if (descriptionHeading != null)
   							{
   								descriptionHeading.setVisibility(View.GONE);
   							}
   						  	if (descriptionLine != null)
   							{
   								descriptionLine.setVisibility(View.GONE);
   							}
   							if (descriptionText != null)
   							{
   								descriptionText.setVisibility(View.GONE);
   							}
   						}
    				}
    			}
    			break;
    			
    		case GETTING_TRACK_INFO:
    			final AudioItem trackItem = pendingTrackItem;
    			if (trackItem != null)
    			{
    				// Live streams fetch stream metadata from their URI. Other items read tag info
    				// from an asset file descriptor or from their stream URL.
    				if (trackItem.getTrackType().isLiveStream())
    				{
    					final String html = trackItem.getUri();
    					// A URI equal to lastInfoHtml gets empty metadata posted at once, and a
    					// null URI takes that branch too.
    					if (isDifferentHtml(html))
    					{
    						pendingTrackItem = trackItem;
    						
    						final MetadataTaskCallback callback = new MetadataTaskCallback(this, trackItem);
    						final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
    						infoTask = fetchTask;
    						fetchTask.execute(new String[] { trackItem.getUri() });
    					}
    					else
    					{
        					final TrackMetadata info = TrackMetadata.empty();
        					postTrackMetadata(trackItem, info);
    					}
    				}
    				else
    				{
    					pendingTrackItem = trackItem;
    					
    					final StreamInfoCallback streamInfoCallback = new StreamInfoCallback(this, trackItem);
    					
    					if (trackItem.isAsset())
    					{
    						final AssetMetadataTask metadataTask = new AssetMetadataTask(streamInfoCallback);
    						infoTask = metadataTask;
    						
    						try
    						{
    							final String url = trackItem.getUri();
    							
    							String assetUrl = url;
        						final String folder = playlist != null ? playlist.getFolder() : null;
        						// Assets inside a playlist folder are opened as folder/file, so
        						// folder "tracks" and file "a.mp3" give "tracks/a.mp3". A null or
        						// empty folder leaves the bare file name.
        						if (folder != null && !"".equals(folder))
        						{
        							assetUrl = folder + "/" + url;
        						}
    							
    							// openFd throws IOException when the asset cannot be opened as a
    							// descriptor. The catch then clears the pending state and posts an
    							// error.
    							final AssetFileDescriptor fileDescriptor = getAssets().openFd(assetUrl);
    							metadataTask.execute(fileDescriptor);
    						}
    						catch (final IOException e)
    						{
    							e.printStackTrace();
    							
    							infoTask = null;
    							pendingTrackItem = null;
    							
    							if (handler != null)
    							{
    								handler.post(new AssetErrorRunnable995(this, trackItem));
    							}
    						}
    					}
    					else
    					{
    						final StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
        					infoTask = streamInfoTask;
        					
        					final String url = trackItem.getUri();
        					streamInfoTask.execute(url);
    					}
    				}
    			}
    			else
    			{
    				// With no pending item, an error runnable is posted instead of starting a
    				// fetch.
    				if (handler != null)
    				{
						handler.post(new ShowTrackErrorRunnable(this));
    				}
    			}
    			break;
    	}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			final SubMenu menuSub = menuItem.getSubMenu();
			if (menuSub != null)
			{
				// The item matching the stored shuffle mode is checked; SEQUENTIAL checks the off
				// item.
				menuItem = menuSub.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			final SubMenu menuSub = menuItem.getSubMenu();
			if (menuSub != null)
			{
				final RepeatMode repeatMode = getRepeatMode();
				
				// The off item is the default, so OFF and any unmatched mode check it.
				int repeatModeId = R.id.repeat_mode_off;
				switch (repeatMode)
				{
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
						
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
				}
				
				menuItem = menuSub.findItem(repeatModeId);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onRestart()
    {
    	super.onRestart();
    	
		if (playlistExpandable)
    	{
			LifecycleHelper.onRestart();
	    	// An already expanded playlist is expanded again, and a saved one is reloaded with a
	    	// 24-hour max age. Any other status leaves the playlist as it is.
	    	final PlaylistStatus status = Audio145995_PlaylistManager.getStatus(this);
	    	if (status == PlaylistStatus.EXPANDED)
	    	{
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED)
	    	{
	    		final long stale24hrsMillisecs = 24*60*60*1000;
	    		requestPlaylistLoad(stale24hrsMillisecs);
	    	}
    	}
    }
	
	@Override
    protected void onRestoreInstanceState(final Bundle savedState)
    {
    	super.onRestoreInstanceState(savedState);
    	// The list state is applied in onResume rather than here.
    	listState = savedState.getParcelable("listState");
    }
    
	private Parcelable listState;
	
	@Override
    protected void onResume()
    {
    	super.onResume();
    	
    	if (listState != null)
    	{
    		// The state is applied once, then cleared so later resumes do not jump the list back.
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
    	LifecycleHelper.onResume(this);
    }

	private boolean retainingConfig = false;
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
    public void onSaveInstanceState(final Bundle saveInstanceState)
    {
    	super.onSaveInstanceState(saveInstanceState);
    	
    	listState = getListView().onSaveInstanceState();
    	saveInstanceState.putParcelable("listState", listState);
    	
    	// Only a fetch still under way is saved, and onCreate takes its presence as a sign that
    	// track info is still being fetched.
    	if (pendingTrackItem != null)
    	{
    		saveInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
    	}
    	
    	saveInstanceState.putString("LastBad7Html", lastInfoHtml);
    	saveInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	
    	// Save scroll position in case we're showing track info
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		final View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			saveInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	
    	saveInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    	saveInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    	saveInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    	saveInstanceState.putString("TrackInfoYear", trackInfoYear);
    	saveInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	saveInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    	
    	saveInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
    	saveInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    	saveInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	saveInstanceState.putString("StatusText", statusText);
   }
	
	@Override
    protected void onStart()
    {
    	super.onStart();
    	LifecycleHelper.onStart(this);
    	
		final ActionBar actionBar = getSupportActionBar();
		MenuHelper.updateActionBar(actionBar, themeId);
		
		streamMode = PodcastPreferences.getPlayerType(this);
		
		// At most one bind is made per start, and onStop clears both flags.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			
			final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			// The filter has the default category, so a broadcast matches only if every category
			// it carries is in the filter; one with no categories still matches.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio145995$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio145995$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio145995$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheServiceReceiver = new Audio145995$AudioCacheServiceReceiver();
			// The activity is set before registering, so onReceive never sees a null activity
			// field.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The seek bar is synced with whatever service state is already known; with no service, or
		// a service on another playlist, the bar is disabled.
		updateSeekBar();
	}
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	if (playlistExpandable)
    	{
    		// No save is queued while the manager is still saving or expanding.
    		if (!Audio145995_PlaylistManager.isSavingOrExpanding(this))
    		{
    			savePlaylist();
    		}
    	}
    	
    	if (metadataTask != null)
    	{
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
    	
		// The service is unbound even when only a bind was requested, then both flags are cleared
		// so the next onStart binds again.
		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
			// The cache binding is released together with its receiver, the same pair onStart set
			// up.
			unbindService(cacheConnection);
		}
		
		// These views are looked up again when next needed, because setTrackTitle refetches a null
		// title view and updateSeekBar always refetches the seek bar.
		trackTitleView = null;
		seekBar = null;
		
		// The spinner and any stored request are cleared, so a restart does not show a stale
		// spinner.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    	final AudioService currentService = audioService;
    }
    
    /**
     * The in-flight state is cleared before the runnable is posted, so a new request can start
     * while the result is being shown.
     */
    private void postTrackMetadata(final AudioItem audioItem, final TrackMetadata metadata)
    {
		infoTask = null;
		pendingTrackItem = null;

		if (handler != null)
		{
			handler.post(new PlayTrackRunnableV4(this, audioItem, metadata));
		}
    }
    
    private boolean isDifferentHtml(final String html)
    {
    	// A null URI never counts as different, so it always leads to the empty-metadata branch.
    	return html != null && !html.equals(lastInfoHtml);
    }
    
    /**
     * Builds the share text for an item. A title plus any of year, album and artist gives e.g.
     * "Intro (2001, Album, Band)". A title alone gives "Intro"; no title gives the URI. Items that
     * show their URI get it appended after a space. The result is always wrapped in listening_to.
     */
    private String buildTrackLabel(final AudioItem audioItem)
    {
    	String labelText = "";
    	if (audioItem != null)
    	{
    		final String fileName = audioItem.getTitle();
    		// An item without a title falls back to its URI. The remote-URI suffix below is then
    		// skipped, so the URI is not added twice.
    		if (fileName == null || fileName.length() < 1)
    		{
    			final String url = audioItem.getUri();
    			
    			if (url != null && url.length() > 0)
    			{
         			labelText = audioItem.getUri();
    			}
    		}
    		else
    		{
    			final String title = audioItem.getYear();
    			final String album = audioItem.getAlbum();
    			final String artist = audioItem.getArtist();
    			
    			final boolean hasTitle = title != null && title.length() > 0;
    			final boolean hasAlbum = album != null && album.length() > 0;
    			final boolean hasArtist = artist != null && artist.length() > 0;
    			
    			if (hasTitle || hasAlbum || hasArtist)
    			{
        			labelText = fileName + " (";
    				// Only the first field present has no leading comma. For example, album and
    				// artist alone give "Intro (Album, Band)", and artist alone gives "Intro
    				// (Band)".
    				if (hasTitle)
    				{
    					labelText += title;
    					
    					if (hasAlbum)
    					{
    						labelText += ", " + album;
    					}
    						
    					if (hasArtist)
    					{
    						labelText += ", " + artist;
    					}
    				}
    				else if (hasAlbum)
    				{
    					labelText += album;
    					if (hasArtist)
    					{
    						labelText += ", " + artist;
    					}
    				}
    				else if (hasArtist)
    				{
    					labelText += artist;
    				}
    				
    				labelText += ")";
    			}
    			else
    			{
    				labelText = fileName;
    			}
    			
    			if (audioItem.isRemote())
    			{
    				if (labelText.length() > 0)
    				{
    					labelText += " ";
    				}
    				
       				labelText += audioItem.getUri();
    			}
    		}
    	}
    	
    	return getString(R.string.listening_to, labelText);
    }
	
	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid item, not a
	 * live stream, and for ringtones isNonGsmPhone. Each failure shows its own toast. Only after
	 * all of them pass is SetRingtoneService started with the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setAsSound(final int position, final int ringer)
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						// Only the three RingtoneManager types reach here, and ringtoneTypeName
						// throws IllegalArgumentException for anything else.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringer)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!isNonGsmPhone() && ringer == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringer);
							startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringer)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A single Toast is reused, with its text replaced for each message. Null or empty messages
	 * are ignored.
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
	
	private Toast toast = null;
	
	private ServiceConnection cacheConnection = new AudioCacheConnection(this);
	AudioCacheService cacheService;
	
	/**
	 * Moves the playlist to the index and hands the playlist to the service with autoplay off,
	 * then sends a play intent carrying that index. Nothing is sent without a service or without
	 * an adapter item at the index. If the service is not bound yet, the same intent is used to
	 * bind it; otherwise the seek bar is synced at once.
	 */
	private void playTrackAt(final int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem indexItem = (AudioItem)getListAdapter().getItem(index);
		if (indexItem != null && audioService != null)
		{
        	audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio145995.this, audioService.getClass());
			playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			startService(playIntent);
			
			// Clearing the view makes updateSeekBar set the title from the service's now-playing
			// text.
			trackTitleView = null;
			
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);	
			}
			else
			{
				updateSeekBar();
			}
		}
	}
	
	private void updatePlayPauseButtons(final boolean isPlaying)
	{
		// Pause shows instead of play only when playing and the service holds this playlist. A
		// service playing another playlist still leaves the play button visible.
		final boolean playingPlaylist = isPlaying && isPlayingPlaylist();
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playingPlaylist)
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
			if (playingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateRepeatIndicator(final RepeatMode repeatMode)
	{
		final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist and updates the icon. It stores the name
	 * under REPEAT_MODE, which getRepeatMode reads back, and shows a toast only for non-empty
	 * text.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String displayText)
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
		
		SharedPreferences prefs = getSharedPreferences(PREFS_ACTIVITY, Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREFS_KEY_REPEAT_MODE, repeatMode.name());
				// commit writes the preference synchronously, so a getRepeatMode call right after
				// sees the new value.
				editor.commit();
			}
		}
		
		if (displayText != null && displayText.length() > 0)
		{
			showToast(displayText);
		}
	}
	
	private void updateShuffleIndicator(final PlayOrder shuffleMode)
	{
		final ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private static final String PREFS_ACTIVITY = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
	private static final String PREFS_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	/**
	 * The local playlist is reshuffled whenever SHUFFLE is chosen. The service's playlist is
	 * reshuffled only when it does not already have the same order as the local one, so a service
	 * holding this playlist keeps the order just made.
	 */
	private void setShuffleMode(final PlayOrder shuffleMode, final String displayText)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		Playlist serviceList = null;
		if (audioService != null)
		{
			serviceList = audioService.getPlaylist();
		}
		
		if (serviceList != null)
		{
			serviceList.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				if (playlist == null || !serviceList.hasSameOrder(playlist))
				{
					serviceList.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		final SharedPreferences prefs = getSharedPreferences(PREFS_ACTIVITY, Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREFS_KEY_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		
		if (displayText != null && displayText.length() > 0)
		{
			showToast(displayText);
		}
	}
	
	private static final String PREFS_KEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Preferences normally decide, and a missing key gives SEQUENTIAL. The playlist, service and
	 * SEQUENTIAL fallbacks apply only when getSharedPreferences returns null. A stored name that
	 * is not a PlayOrder constant makes valueOf throw.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder shuffleMode = null;
		
		final SharedPreferences prefs = getSharedPreferences(PREFS_ACTIVITY, Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			final String shuffleModeName = prefs.getString(PREFS_KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			shuffleMode = PlayOrder.valueOf(shuffleModeName);
		}
		
		// Without preferences, fall back to the playlist or the service
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getPlayOrder();
			}
			else
			{
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}
	
	/**
	 * This works the same way as getShuffleMode: a missing key gives OFF, and a stored name that
	 * is not a RepeatMode constant throws.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		
		final SharedPreferences prefs = getSharedPreferences(PREFS_ACTIVITY, Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			final String repeatModeName = prefs.getString(PREFS_KEY_REPEAT_MODE, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		
		// Without preferences, fall back to the playlist or the service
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
	 * Stores the first visible row and its top offset in pixels. For example, row 5 scrolled 12 px
	 * up stores listIndex 5 and listTop -12, which bindListAdapter replays with
	 * setSelectionFromTop. The player state name and current index are added only when a playlist
	 * exists.
	 */
	private void savePlaybackPosition()
	{
    	final int index = getListView().getFirstVisiblePosition();
    	final View topView = getListView().getChildAt(0);
    	final int top = topView == null ? 0 : topView.getTop();
    	
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
        		editor.putInt("listIndex", index);
        		editor.putInt("listTop", top);
        		
        		if (playlist != null)
        		{
        			editor.putString("playerState", playlist.getPlayerState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		editor.commit();
    		}
    	}
	}
	
	final void setTrackTitle(final String title)
	{
		// statusText is updated even when no title view is found, so the title still reaches the
		// instance state.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
	final void setCurrentTimeText(final String timeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Returns true when there is no TelephonyManager or the device reports any phone type other
	 * than PHONE_TYPE_NONE. Only a device without a phone radio gives false.
	 */
	private boolean isNonGsmPhone()
	{
		final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private String ringtoneTypeName(final int ringtoneType)
	{
		String name = "";
		
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_RINGTONE:
				name =	getString(R.string.ringtone);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}
	
	private void setTotalTimeText(final String timeText)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(timeText);
		}
	}
	
	/**
	 * Prefers the service's now-playing text when the service has a track, adding the URI for
	 * remote items. Without a service track it uses the label of the playlist's current item, and
	 * failing both it uses the app title. A now-playing text equal to no_track is left out, so a
	 * remote item then shares only its URI.
	 */
	private Intent buildShareIntent()
	{
		String capitalChiefName = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
			{
				capitalChiefName = getString(R.string.listening_to, nowPlaying);
			}
			
			final AudioItem current = audioService.getCurrentItem();
			if (current != null && current.isRemote())
			{
				if (capitalChiefName.length() > 0)
				{
					capitalChiefName += " ";
				}
				
				capitalChiefName += current.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			capitalChiefName = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (capitalChiefName.length() == 0)
		{
			capitalChiefName = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", capitalChiefName);
		return intent;
	}
	
	/**
	 * The playlist travels through the manager's static slot, filled before the service starts,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.action.SAVE", null, this, Audio145995_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		
		Audio145995_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * This is the gate for forwarding controls to the service and for the service receiver. It is
	 * false whenever the service, the playlist, or a match between them is missing.
	 */
	final boolean isPlayingPlaylist()
	{
		return     audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Creates the adapter on first use, and otherwise swaps its playlist. It then restores the
	 * scroll saved by savePlaybackPosition, with row 0 and offset 0 when nothing was saved. If
	 * needsPlaylistSync is set, it runs the one-time start check.
	 */
	private void bindListAdapter(final ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145995));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (needsPlaylistSync && playlist != null && audioService != null)
			{
				boolean playlistsLinked = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// && binds tighter than ||. Start from track 0 when the service is stopped, or
				// when it is paused and holds another playlist.
				if (audioService.isStopped() || audioService.isPaused() && !playlistsLinked)
				{
					// Start from the first track of this playlist
					playTrackAt(0);
				}
				
				// The flag is cleared after one check, so later rebinds, such as after a reload,
				// do not restart playback.
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Asks the playlist manager to expand the track resources into a playlist and save it.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145995_PlaylistManager.class);
		
		// Unlike onCreate, no tracks are set here. The four track arrays travel as resource ids in
		// the intent.
		final Playlist expandedPlaylist = new PlaylistExpander(this)
			.setName("Audio145995/playlist_608572_608504_145995")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (expandedPlaylist != null)
		{
			Audio145995_PlaylistManager.setPlaylist(expandedPlaylist);
			
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145995_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145995_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145995_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145995_track_types);
			
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If the builder returns null, the list is bound to whatever playlist is held now.
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * The age is passed through unchanged as MAX_AGE_MILLISECS; the callers here pass 0 or 24
	 * hours.
	 */
	private void requestPlaylistLoad(final long maxAgeMillisecs)
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.action.LOAD", null, this, Audio145995_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Before the options menu exists there is no item to animate. The request is then stored in
	 * progressPending and applied by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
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
		// Any stored request is also cancelled, so a later menu creation does not start the
		// spinner.
		progressPending = false;
	}
	
	Runnable progressUpdater = new ProgressUpdateRunnable995(this);
	
	/**
	 * Looks up the seek bar on every call. With a bound service on this playlist and a track, it
	 * sets the max to the duration and fills in the progress and both times, showing -1 as 0:00.
	 * While playing it posts progressUpdater, and it installs the seek listener and updates play
	 * and pause. Otherwise the bar is disabled.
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
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int duration = audioService.getDuration();
					
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying())
					{
						// progressUpdater is posted once, to run 1000 ms later.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	// Accessors used by the receivers and helper classes of this package
	
	static String formatTime(final int millisecs)
	{
		return TimeFormatter.format(millisecs);
	}
	
	static void refreshList(final Audio145995 activity, final ListView listView)
	{
		activity.bindListAdapter(listView);
	}
	
	/**
	 * Fills the info dialog fields from stream metadata. With metadata other than the
	 * TrackMetadata.empty() instance, a non-empty song title is added after a blank line. The
	 * stream text then lists status, current and unique listeners, peak, max and bitrate on
	 * separate lines. Otherwise only the item title is used and the stream text is empty. Artist,
	 * album and year are always cleared, and the description comes from the item.
	 */
	static void applyTrackMetadata(final Audio145995 activity, final AudioItem item, final TrackMetadata metadata)
	{
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
						? activity.getString(R.string.metadata_status_online)
						: activity.getString(R.string.metadata_status_offline))
				.append(separator)
				.append(activity.getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(separator)
				.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(separator)
				.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(separator)
				.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	static boolean isSeekBarSyncEnabled()
	{
		return true;
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for it.
	 */
	static boolean isCached(final Audio145995 activity, final String uri)
	{
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getLocalPath(uri)).exists();
	}
	
	static void deliverTrackMetadata(final Audio145995 activity, final AudioItem item, final TrackMetadata metadata)
	{
		activity.postTrackMetadata(item, metadata);
	}
	
	/**
	 * Makes playlist the service's playlist while keeping the track the service is on. If the
	 * service's list differs from the activity's but is the same playlist, the current index is
	 * taken from it. A different playlist returns early and leaves the service's playlist
	 * untouched. The service's player state is then copied in, and the playlist is handed to the
	 * service.
	 */
	static void syncServicePlaylist(final Audio145995 activity, final Playlist playlist)
	{
		if (activity.audioService != null && playlist != null)
		{
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepareComparison();
				
				if (!servicePlaylist.isEqualTo(activity.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(playlist))
					{
						return;
					}
					
					int trackIndex = servicePlaylist.getCurrentIndex();
					
					// If the service's index no longer points at its playing item, the item is
					// looked up in the new list, first as an item and then by URI. For example, a
					// service on index 4 whose item sits at 6 in the new list makes 6 current. An
					// index that isValidIndex rejects leaves the current index as it was.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem()))
					{
						// Switch to index of current track copy
						final AudioItem currentItem = activity.audioService.getCurrentItem();
						
						if (currentItem != null)
						{
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1)
							{
								trackIndex = playlist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					
					if (playlist.isValidIndex(trackIndex))
					{
						playlist.setCurrentIndex(trackIndex);
					}
				}
				
				playlist.setPlayerState(activity.audioService.getState());
			}
			
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}
	
	static void setPlayingControls(final Audio145995 activity, final boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}
	
	static boolean isPositionLoggingEnabled()
	{
		return false;
	}
	
	static boolean isNewHtml(final Audio145995 activity, final String html)
	{
		return activity.isDifferentHtml(html);
	}
	
	static boolean isNowPlayingEnabled()
	{
		return true;
	}
	
	static int resetTrackInfoScroll(final Audio145995 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean isCacheUiEnabled()
	{
		return false;
	}
	
	static AudioItem clearPendingTrackItem(final Audio145995 activity)
	{
		activity.pendingTrackItem = null;
		return null;
	}
	
	static MetadataTask clearInfoTask(final Audio145995 activity)
	{
		activity.infoTask = null;
		return null;
	}
	
	static void stopTimeBlinking(final Audio145995 activity)
	{
		if (activity.progressIndicator != null && activity.currentTimeView != null)
		{
			activity.progressIndicator.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	static void resetSeekBar(final Audio145995 activity)
	{
		// The seek bar is looked up again, because onStop clears the field.
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}
	
	static void startTimeBlinking(final Audio145995 activity)
	{
		if (activity.progressIndicator != null)
		{
			activity.progressIndicator.startBlinking();
		}
	}
	
	static void refreshModeIndicators(final Audio145995 activity)
	{
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	static void playFirstTrack(final Audio145995 activity)
	{
		activity.playTrackAt(0);
	}
	
	static boolean clearPlaylistSync(final Audio145995 activity)
	{
		activity.needsPlaylistSync = false;
		return false;
	}
	
	static PlaylistLoadTask clearTrackLoader(final Audio145995 activity)
	{
		activity.trackLoader = null;
		return null;
	}
}
