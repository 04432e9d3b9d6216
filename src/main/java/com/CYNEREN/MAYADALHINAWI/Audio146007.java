/*
 * Lists one playlist of tracks and drives the bound AudioService from it. List taps, control
 * buttons and context-menu items become service intents, and the service's broadcasts come back
 * through the receivers, which call the package-level static helpers here to redraw buttons, seek
 * bar and title. The playlist is either built at once from resource arrays or, when expandable,
 * obtained from Audio146007_PlaylistManager through LOAD, EXPAND and SAVE intents whose results
 * arrive by broadcast. Shuffle and repeat modes live in shared preferences and are read back
 * through getPlaylistMode and getRepeatMode. List scroll, current track and player state are saved
 * on each pause, and dialog and track-info state goes through the instance Bundle.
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
 * Shows one playlist and controls the shared AudioService. The service bindings and all four
 * receivers are set up in onStart and torn down in onStop, so they exist only while the activity
 * is visible.
 */
public class Audio146007 extends SherlockListActivity implements View.OnClickListener {
	private static boolean loggingEnabled = true;
	/**
	 * The one file name used by load, save and expand requests, so all three refer to the same
	 * stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Audio146007_playlist.json";

	/**
	 * This preferences file holds only PLAYLIST_MODE and REPEAT_MODE. LIST_INDEX, LIST_TOP,
	 * PLAYER_STATE and CURRENT_TRACK go to the activity's own getPreferences file instead.
	 */
	private static final String SETTINGS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means the theme has not been read yet, and onCreate then asks MenuHelper for it; any
	 * other value is kept.
	 */
	int themeIndex = -1;
	private ImageView backgroundImage;

	private PlayerType playerType = PlayerType.STREAM;

	private Audio146007$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The single cache-state task in flight. refreshCacheState cancels the old one before starting
	 * a new one, and onStop cancels it.
	 */
	private CacheRefreshTask3 trackInfoTask;

	/**
	 * One toast is reused by showToast, so a quick second message replaces the text on screen
	 * instead of queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * True when showRefreshProgress ran before the refresh menu item existed. onCreateOptionsMenu
	 * shows the spinner once the item is inflated. The flag is saved in the Bundle.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * The result of Playlist.isExpandable on the track arrays. It chooses between the manager path
	 * and the resource-built playlist, and gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean configChanging;

	private MenuItem refreshItem;

	/**
	 * True while the track-info dialog is meant to show. onPrepareDialog fills the fields only
	 * then, and a restored true value makes onCreate request the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Filled by applyTrackMetadata. An empty or null value hides that section's heading, line and
	 * text in the dialog.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
			trackInfoDescription;

	/**
	 * Null until the service connection supplies it, and nulled again in onDestroy; almost every
	 * use checks for null first.
	 */
	AudioService audioService;
	boolean cacheServiceConnected;
	/** Set by CacheServiceConnection007 while the cache service is bound. */
	boolean audioServiceAttached;
	/**
	 * While this is non-null, download, cancel, delete and progress calls go straight to the cache
	 * service. Without it, downloads and deletes fall back to startService intents, and cancel and
	 * progress resets are skipped.
	 */
	AudioCacheService cacheService;

	/**
	 * Looked up again by updateSeekBar and resetSeekBar, and nulled in onStop.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	boolean serviceConnected = false;
	/**
	 * Together with serviceConnected, this keeps onStart from binding twice. onStop unbinds when
	 * either flag is set and clears both.
	 */
	private boolean bindRequested = false;
	/**
	 * Each connection object is created once, so unbindService later receives the same object that
	 * bindService did.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection007(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection007(this);
	private Audio146007$AudioServiceReceiver audioServiceReceiver;
	private Audio146007$SetRingtoneReceiver ringtoneReceiver;
	private Audio146007$AudioCacheServiceReceiver cacheServiceReceiver;
	private TextView trackTitleView;
	private TextView timeTotalView;

	/**
	 * The playlist shown in the list. The playlist manager receiver may replace it, and
	 * isPlayingPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;

	/**
	 * The list's scroll state, carried from onRestoreInstanceState to onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Each of these flags gates both the context-menu entry and the action it triggers.
	 * shareActionEnabled controls only the options-menu share provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * The last text passed to setTrackTitle. It is saved in the Bundle and reapplied in onCreate,
	 * and the receivers compare it with no_track.
	 */
	String statusText;

	/**
	 * Added to every adapter position to turn it into a playlist index.
	 */
	private int listOffset;
	/**
	 * When true, updateListAdapter may start track 0 once and then clears it.
	 */
	boolean needsSync;

	boolean resultPending = false;

	/**
	 * Built with the activity on its thread, so runnables posted to it from metadata results run
	 * on that thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * The item whose track info is being fetched. It is saved as GettingTrackInfo, so a recreated
	 * activity knows a fetch was under way.
	 */
	AudioItem pendingItem;

	private int displayRotation = -1;

	/**
	 * The one metadata fetch in flight. It is cleared when results are posted and cancelled in
	 * onDestroy.
	 */
	MetadataTask metadataTask;

	/**
	 * isNewErrorHtml compares against this. A live-stream URI equal to it skips the fetch and
	 * posts empty metadata instead.
	 */
	volatile String lastErrorHtml;

	/**
	 * pauseProgressDisplay starts its blink and resumeProgressDisplay stops it.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new BlinkRunnable007(this));
	/**
	 * Posted one second later by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater007(this);
	PlaylistLoadTask playlistTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches on the view id. Play hands this playlist to the service before sending the play
	 * intent, so the service plays this list. Previous and next go through the service only when
	 * it already holds this playlist; otherwise they just move the playlist's own cursor and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// setPlaylist and refresh come before startService, so the TRACK_INDEX extra
					// indexes this playlist and not the one the service held before.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService
							.getClass());
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// isPlayingPlaylist is true only when audioService is non-null, so this branch
				// needs no separate null check.
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any play order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Each click moves the repeat mode one step round the cycle OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	 * The item id is the adapter position stored by onCreateContextMenu, so listOffset is added to
	 * get the playlist index, and the group id picks the action. For example, position 2 with
	 * listOffset 0 acts on playlist index 2. An id of -1 and any unlisted group go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// The sound groups recheck their flag, so a menu item can do nothing once its flag
				// is off.
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0)
								text = getString(R.string.listening_to, MenuHelper.getAppTitle(this,
										themeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// pendingItem is set before showDialog(3) because onPrepareDialog for id 3
						// reads it to decide which fetch to start.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. Groups 11 and
					// 12 differ only in the last startDownload argument and the AUTOPLAY extra,
					// which are true for 11 and false for 12.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						String fromUriString = audioItem.getUri();
						// With the bound service the download starts directly. Otherwise a
						// DOWNLOAD intent starts the cache service with the same URI and autoplay
						// flag.
						if (cacheService != null)
							cacheService.startDownload(fromUriString, false, true);
						else {
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									fromUriString);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						String fromUriString = audioItem.getUri();
						if (cacheService != null)
							cacheService.startDownload(fromUriString, false, false);
						else {
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									fromUriString);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service and has no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						cacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause acts only when the service holds this playlist and this index is its
					// current track. Autoplay is turned off before the pause intent is sent.
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					// Stop uses the same current-track test as pause, so a row that is not playing
					// is left alone.
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// For the current track the player seeks to 0 and the cached progress is
					// reset. For other tracks only the cached progress is reset, and only when the
					// cache service is bound. The rows redraw only when one of these ran.
					boolean mustUpdate = false;
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(index), 0);
						mustUpdate = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						mustUpdate = true;
					}
					if (mustUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						String fromUriString = audioItem.getUri();
						// The cached file is removed through the bound service, or otherwise
						// through a DELETE intent carrying the same URI.
						if (cacheService != null)
							cacheService.removeFile(fromUriString);
						else {
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									fromUriString);
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every matched group reports the item as handled, even when its preconditions failed
			// and nothing ran.
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Inflates the controls stub, wires the click listeners and theme, then obtains the playlist.
	 * If the manager is not already loading, an expandable playlist is requested from it and
	 * arrives later by broadcast; otherwise the playlist is built from the resource arrays and
	 * shown at once. If the manager is loading, only the refresh state is set up and the receiver
	 * delivers the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 equals View.NO_ID, so the inflated root keeps the id from its own layout.
			controlsStub.setInflatedId(-1);
			View controls = controlsStub.inflate();
			if (controls == null)
				controlsStub.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// don't care
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null)
			indicator.setOnClickListener(this);
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null)
			indicator.setOnClickListener(this);

		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146007_background_image);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);

		// True when the saved state shows a track-info fetch was in progress.
		boolean gettingInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Going through setTrackTitle also restores statusText itself.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		if (!Audio146007_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146007_track_types,
					R.array.Audio146007_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A restart during track info passes 0. Otherwise a stored playlist up to 24 *
				// 3600 * 1000 = 86,400,000 ms, one day, old is accepted.
				loadPlaylist(showingTrackInfo || gettingInfo ? 0 : 24 * 3600 * 1000);
			} else {
				// The playlist is built straight from the resource arrays with the stored play
				// order and repeat mode, and the list is shown immediately.
				playlist = new PlaylistExpander(this)
						.setName("Audio146007/playlist_608572_608504_146007")
						.setTracks(this, R.array.Audio146007_track_files, R.array.Audio146007_track_titles,
								R.array.Audio146007_track_descriptions, R.array.Audio146007_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// Only a fresh launch recomputes expandability; a recreated activity keeps the values
			// restored from the Bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146007_track_types,
						R.array.Audio146007_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the manager is already expanding, the spinner is shown, or marked pending until
			// the menu exists.
			if (Audio146007_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The same offset is applied in onContextItemSelected, where each item's id, the adapter
		// position, is turned back into this index.
		int index = adapterMenuInfo.position + listOffset;
		AudioItem audioItem = null;
		// Nothing is added when there is no playlist or the index is out of range, so the menu
		// stays empty.
		if (playlist != null && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, adapterMenuInfo.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, adapterMenuInfo.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also needs phone service; setAsSound checks this again.
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Id 0 is the about dialog, 2 is track info and 3 is the progress shown while info is fetched.
	 * Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2:
			{ 
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener007(this))
					.setOnCancelListener(new DialogCancelListener007(this))
					.create();
			}
			break;

		// Cancelling this dialog goes to CancelTaskListener007.
		case 3:
			{
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskListener007(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built once here from the current playing state. The refresh
	 * item is kept only when needRefreshAction is true, and a spinner requested before the menu
	 * existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) lets the metadata task's thread be interrupted, and the references are
		// dropped so the dead activity holds nothing further.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both drawables are cleared so the image view no longer refers to the loaded
			// background.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// A negative index after the offset is ignored.
		if (index >= 0)
			playTrackAt(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The list position is saved before the expand, because the new playlist is shown
			// through updateListAdapter, which restores it.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			handled = true;
			break;
		// The shuffle items leave handled false, so MenuHelper and the superclass still receive
		// them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// A handled item stops here; otherwise MenuHelper is tried, then the superclass.
		return handled || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Each pause stores the list scroll position, the current track and the player state.
		savePlaybackPosition();
		configChanging = false;
	}

	/**
	 * For id 2 this fills the info dialog section by section: the title falls back to
	 * track_has_no_title, and artist, album, year, shoutcast and description each show their
	 * heading, line and text only when non-empty, and hide all three otherwise. For id 3 it starts
	 * the fetch that fits pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (t != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						t.setText(trackInfoTitle);
					else
						t.setText(getString(R.string.track_has_no_title));
				}
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				t = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (t != null) {
						t.setText(trackInfoArtist);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (t != null)
						t.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				t = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (t != null) {
						t.setText(trackInfoAlbum);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (t != null)
						t.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				t = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (t != null) {
						t.setText(trackInfoYear);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (t != null)
						t.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (t != null) {
						t.setText(trackInfoShoutcast);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (t != null)
						t.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				t = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (t != null) {
						t.setText(trackInfoDescription);
						t.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// Posted rather than run now, so the scroll happens later on the view's
						// thread after this prepare step.
						if (scrollView != null)
							scrollView.post(new ScrollToPositionRunnable007(this, scrollView));
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (t != null)
						t.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams fetch through MetadataFetchTask only when the URI differs from
			// lastErrorHtml; otherwise empty metadata is posted at once. Assets open a file
			// descriptor and other items go through StreamInfoTask. With no pending item an error
			// runnable is posted.
			final AudioItem itemToGet = pendingItem;
			if (itemToGet != null)
				if (itemToGet.getTrackType().isLiveStream()) {
					if (isNewErrorHtml(itemToGet.getUri())) {
						pendingItem = itemToGet;
						TrackErrorListener007 listener = new TrackErrorListener007(this, itemToGet);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(itemToGet.getUri());
					} else
						postTrackLoad(itemToGet, TrackMetadata.empty());
				} else {
					pendingItem = itemToGet;
					TrackInfoListener007 listener = new TrackInfoListener007(this, itemToGet);
					if (itemToGet.isAsset())
						try {
							AssetMetadataTask task = new AssetMetadataTask(listener);
							metadataTask = task;
							String fileName = itemToGet.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset name, so folder
							// "audio" and URI "a.mp3" open "audio/a.mp3".
							if (audioFolder != null && !"".equals(audioFolder))
								fileName = audioFolder + "/" + fileName;
							AssetFileDescriptor descriptor = getAssets().openFd(fileName);
							task.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(new TrackInfoRunnable007(this, itemToGet));
						}
					else {
						StreamInfoTask task = new StreamInfoTask(listener);
						metadataTask = task;
						task.execute(itemToGet.getUri());
					}
				}
			else if (uiHandler != null)
				uiHandler.post(new TrackInfoErrorRunnable007(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Any play order other than SEQUENTIAL checks the shuffle-on item.
				MenuItem selectedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// repeat_mode_off is the default check for a mode that no case matches.
				int selectedItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					selectedItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedItemId = R.id.repeat_mode_all;
					break;
				}
				MenuItem selectedItem = subMenu.findItem(selectedItemId);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's status decides the next step: EXPANDED expands
		// again and SAVED reloads with a one-day max age. Any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio146007_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist((long) 24 * 3600 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so a later resume does not reapply old scroll state.
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys here must match the ones onCreate reads. GettingTrackInfo is written only when
		// a fetch is pending, so gettingInfo stays false otherwise.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows. Otherwise no
		// TrackInfoScrollY is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// The bind uses a START intent and is skipped while a binding exists or is still pending.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, so a second onStart without an
		// onStop registers nothing twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146007$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146007$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146007$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// The no-argument constructor leaves activity unset, and onReceive dereferences it, so
			// the field must be set before registerReceiver.
			cacheServiceReceiver = new Audio146007$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// The seek bar is synced on every start, because onStop nulled the view reference.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio146007 activity) {
		// cancel(true) allows interruption, and the field is nulled so the next refresh starts a
		// new task.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		trackInfoTask = new CacheRefreshTask3();
		// The activity is assigned before execute so that the task can reach it once it runs.
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving.
		if (playlistExpandable && !Audio146007_PlaylistManager.isSaving(this))
			savePlaylist();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Both the connected and pending cases unbind, because bindService was called in either
		// case.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
			unbindService(cacheConnection);
		}
		// Nulling trackTitleView makes the next setTrackTitle look the view up again and lets
		// updateSeekBar set the title afresh.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService mps = audioService;
	}

	/**
	 * Builds "title (album, artist, year) [uri]" from the non-empty parts, wrapped in
	 * R.string.listening_to. For example, title "T", album "A" and artist "B" give "T (A, B)".
	 * With no title the URI is used instead. The result is always formatted through listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				// This third part holds getYear(); it is added after the album and artist.
				String sortArtist = audioItem.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveSortArtist = sortArtist != null && sortArtist.length() > 0;
				// For example, title "T" with no album, artist "B" and year "Y" gives "T (B, Y)".
				// A remote item then has a space and its URI appended.
				if (haveAlbum || haveArtist || haveSortArtist) {
					nowPlaying += " (";
					if (haveAlbum) {
						nowPlaying += album;
						if (haveArtist)
							nowPlaying += ", " + artist;
						if (haveSortArtist)
							nowPlaying += ", " + sortArtist;
					} else if (haveArtist) {
						nowPlaying += artist;
						if (haveSortArtist)
							nowPlaying += ", " + sortArtist;
					} else if (haveSortArtist)
						nowPlaying += sortArtist;
					nowPlaying += ")";
				}
				if (audioItem.isRemote())
					nowPlaying += " " + audioItem.getUri();
			} else {
				// Without a title the URI is used, and a null URI becomes the empty string.
				nowPlaying = audioItem.getUri();
				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = "";
				else
					nowPlaying = audioItem.getUri();
			}
		}
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Requires mounted external storage, a playlist, a valid index and an item that is not a live
	 * stream. The ringtone type also needs phone service. The item, the playlist folder and the
	 * sound type go to SetRingtoneService, and each failed check shows its own toast.
	 */
	private void setAsSound(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
					audioItem = playlist.getItem(index);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream())
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
								.show();
					else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	private boolean isNewErrorHtml(String html) {
		// A null URI never counts as new, so it never starts a live-stream fetch.
		return html != null && !html.equals(lastErrorHtml);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Only the file name and max age travel in the intent. The result is handled by the
		// playlist manager receiver's LOADED and NOT_LOADED branches.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.LOAD", null, this,
				Audio146007_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service, turns autoplay off and sends a
	 * play intent for the index. If the service is not bound yet, the same intent is also used to
	 * bind; otherwise the seek bar resyncs at once.
	 */
	private void playTrackAt(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The adapter must already be set, and its item at this index is what the service is told
		// to play.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService
					.getClass());
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Nulling the title view makes updateSeekBar write the new track's title.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}

	/**
	 * The in-flight markers are cleared before posting, so a new fetch can start while
	 * TrackLoadRunnable007 shows this result.
	 */
	private void postTrackLoad(AudioItem audioItem, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (uiHandler != null)
			uiHandler.post(new TrackLoadRunnable007(this, audioItem, metadata));
	}

	private void savePlaybackPosition() {
		// The first visible row and its pixel top are stored so that setSelectionFromTop can
		// restore the exact scroll. For example, row 5 scrolled up 12 px stores index 5 and top
		// -12.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Applies the order to this playlist, reshuffling it for SHUFFLE, and to the service's
	 * playlist. The service's list is reshuffled only when its order differs from this playlist's,
	 * or always when this activity has no playlist. The mode is then persisted, so getPlaylistMode
	 * reads it back, and the toast is shown if given.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) 
				playlist.shuffle();
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) 
				if (!(playlist != null ? audioPlaylist.hasSameOrder(playlist)
						: false))
					audioPlaylist.shuffle();
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * The service, the playlist and the indicator are updated, then the mode is persisted, since
	 * getRepeatMode reads preferences first.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The adapter is created the first time and afterwards only given the new playlist, then the
	 * saved scroll position is restored. When needsSync is set, track 0 starts if the service is
	 * stopped, or paused on a different playlist; then needsSync is cleared.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146007));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsSync && playlist != null && audioService != null) {
				boolean usingNewPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as stopped, or else paused on another
				// playlist.
				if (audioService.isStopped() || audioService.isPaused() && !usingNewPlaylist)
					playTrackAt(0);
				needsSync = false;
			}
		}
	}

	private void updatePlayPauseButtons(boolean synchronizing) {
		// Pause shows only when the argument is true and the service holds this playlist;
		// otherwise play shows. Exactly one of the two buttons is visible.
		boolean playing = synchronizing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
	}

	/**
	 * Only the alarm, notification and ringtone constants are accepted. Any other value throws
	 * IllegalArgumentException; setAsSound passes only these three.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
		// false.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text comes from the service's now-playing text when it is not no_track, with a
	 * remote item's URI appended. Otherwise it comes from the playlist's current item, and if
	 * still empty it falls back to the app title. For example, text "X" with remote URI "u" gives
	 * listening_to("X") + " u".
	 */
	private Intent createShareIntent() {
		String text = "";
		AudioService service = audioService;
		if (service != null && service.hasTrack()) {
			String currentTitle = service.getNowPlayingText();
			if (currentTitle != null && currentTitle.length() > 0
					&& !currentTitle.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, currentTitle);
			AudioItem audioItem = service.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (text.length() > 0)
					text += " ";
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			text = buildNowPlayingText(playlist.getCurrentItem());
		if (text.length() == 0)
			text = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Without a refresh item yet, the request is remembered in progressPending for
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.SAVE", null, this,
				Audio146007_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The playlist goes through the manager's static setter, not the intent, so it is set
		// before startService.
		Audio146007_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The seek bar is enabled only when the service plays this playlist. The maximum is the
	 * duration, and a position or duration of -1 shows "0:00". While the service is playing,
	 * progressUpdater is posted one second later, and a new seek listener is attached on every
	 * call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				boolean activePlayback = audioService.hasTrack();
				if (activePlayback) {
					int maxSeekPosition = audioService.getDuration();
					seekBar.setMax(maxSeekPosition);
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTimeTotal(TimeFormatter.format(duration));
					else
						setTimeTotal("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener007(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio146007_PlaylistManager.class);
		// The template carries only the name, order, repeat mode and owner. The tracks come from
		// the resource ids put in the intent, and the manager is asked to save after expanding.
		Playlist p = new PlaylistExpander(this)
				.setName("Audio146007/playlist_608572_608504_146007")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (p != null) {
			Audio146007_PlaylistManager.setPlaylist(p);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146007_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146007_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146007_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146007_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	private void setTimeTotal(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so the Bundle still keeps the text.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		// The stored name must match a RepeatMode constant. Because getString returns the OFF
		// default, the fallback chain below runs only when getSharedPreferences returns null.
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		// Same scheme as getRepeatMode, with SEQUENTIAL as the stored default.
		if (prefs != null)
			mode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}

	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Helpers for the receivers and callback classes that work on this activity.

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshListAdapter(Audio146007 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}

	static void applyTrackMetadata(Audio146007 activity, AudioItem audioItem, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by identity. With real metadata, a non-empty song
		// title is added under the item title after two line separators. The shoutcast text lists
		// online or offline status, current and unique listeners, peak, maximum and bitrate, one
		// per line. Artist, album and year are always cleared.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
			else
				activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(separator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}

	static boolean isKeptByOthers(Audio146007 activity, String uri) {
		// True only when the cache service is bound and a local file exists for a non-empty URI.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getLocalPath(uri)).exists();
	}

	static void deliverTrackMetadata(Audio146007 activity, AudioItem audioItem, TrackMetadata metadata) {
		activity.postTrackLoad(audioItem, metadata);
	}

	// Hands the given playlist to the audio service, keeping the track the service is on.
	static void updatePlaylist(Audio146007 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(activity.playlist)) {
					// If the service holds a different playlist, nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(playlist))
						return;
					// If the service's current index does not point at the item it is playing,
					// that item is found in the new playlist by item, then by URI. For example, a
					// service playing "b.mp3", which is index 3 in the new list, gives index 3.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1)
								index = playlist.indexOfUri(currentItem.getUri());
						} else
							index = -1;
					}
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				// The new playlist takes on the service's player state, and it is still handed
				// over when the service had no playlist at all.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlaybackButtons(Audio146007 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean checkNewErrorHtml(Audio146007 activity, String html) {
		return activity.isNewErrorHtml(html);
	}

	static int resetTrackInfoScrollY(Audio146007 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Audio146007 activity) {
		activity.pendingItem = null;
		return null;
	}

	static MetadataTask clearMetadataTask(Audio146007 activity) {
		activity.metadataTask = null;
		return null;
	}

	static void resumeProgressDisplay(Audio146007 activity) {
		// Nothing happens until the time view has been looked up. When it has, the blink stops and
		// the time view is forced visible, so it cannot stay hidden mid-blink.
		if (activity.progressController != null && activity.timeCurrentView != null) {
			activity.progressController.stopBlinking();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio146007 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		// The time resets even when no seek bar is found.
		activity.setTimeCurrent("0:00");
	}

	static void pauseProgressDisplay(Audio146007 activity) {
		if (activity.progressController != null)
			activity.progressController.startBlinking();
	}

	static void updateIndicators(Audio146007 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio146007 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearNeedsSync(Audio146007 activity) {
		activity.needsSync = false;
		return false;
	}

	static PlaylistLoadTask clearPlaylistTask(Audio146007 activity) {
		activity.playlistTask = null;
		return null;
	}
}
