/*
 * Runs the playlist screen. It builds or loads the track list, shows it through a PlaylistAdapter,
 * and turns taps, context-menu entries and options-menu entries into intents for the playback,
 * cache, ringtone and playlist-manager services. While started, it binds to AudioService and
 * AudioCacheService and registers four receivers that call back into the package-visible fields
 * and methods here; onStop releases all of them. Many playback actions go to the service only when
 * isSamePlaylist links the activity's playlist to the service's, and applyPlaylist keeps the two
 * in step when a new playlist arrives. Shuffle and repeat choices are written to shared
 * preferences and pushed to both playlists.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Playlist screen with playback controls. It binds to AudioService while started and listens for
 * broadcasts from the audio service, the ringtone service and the playlist manager. Shuffle and
 * repeat modes are kept in the "com.CYNEREN.MAYADALHINAWI.AudioActivity" preferences, which are read
 * again on every query.
 */
public class Audio145906 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debug = true;

	/**
	 * Shared by all instances. It decides whether the action bar shows the up affordance for the
	 * "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means not read yet; onCreate asks MenuHelper for the theme only while it is still -1.
	 */
	int themeIndex = -1;

	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Reused by showToast, so a new mode message replaces the text of the one already on screen.
	 */
	private Toast toast = null;
	/**
	 * Inflated when dialog 2 is created and filled by onPrepareDialog. It stays null until that
	 * dialog exists, and onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;

	/**
	 * Every use here is guarded by a null check or by isPlayingThisPlaylist(). onDestroy clears
	 * it.
	 */
	AudioService service;
	boolean bound = false;

	/**
	 * Set when bindService is called and cleared in onStop, so onStart does not bind a second time
	 * while a connection is pending.
	 */
	private boolean bindRequested = false;

	Playlist playlist;
	PlaylistLoadTask loadTask;

	/**
	 * True when the track list has to be expanded by the playlist manager. In that case the
	 * playlist is loaded, expanded and saved through the manager instead of being built directly.
	 */
	private boolean playlistExpandable;
	
	private Audio145906$PlaylistManagerReceiver playlistReceiver;

	// created at first use, released in onStop()
	private Audio145906$AudioServiceReceiver audioReceiver;

	/**
	 * Saved and restored across rotation. Together with pendingItem, it makes onCreate load with a
	 * max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog 3 is fetching. It is put into the saved state, so a fetch in
	 * progress is redone after rotation.
	 */
	AudioItem pendingItem;

	MetadataTask metadataTask;
	private MetadataTask trackInfoTask;

	/**
	 * URI of the stream whose metadata fetch failed last. hasNewHtml compares against it to skip a
	 * repeat fetch.
	 */
	volatile String lastBadHtml;

	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Scroll offset of the info dialog. It is saved only while the dialog is showing and defaults
	 * to 0 on restore.
	 */
	int infoScrollY;

	private ImageButton playButton, pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;

	/**
	 * When true, the next updateListAdapter call with a service may start track 0. onCreate sets
	 * it to false.
	 */
	boolean restoreScroll;

	/**
	 * Added to every list row and menu position to turn it into a playlist index.
	 */
	private int listOffset;
	private boolean configChanging;

	/**
	 * List scroll state from the saved instance. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	private ImageView backgroundImage;
	
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	boolean pendingLoad = false;

	private final Handler handler = new Handler();
	private TextView trackTitleView;
	/**
	 * The last title passed to setTrackTitle. It is saved across rotation and compared with the
	 * no-track message in the Stopped and NOW_PLAYING_TEXT handling.
	 */
	String statusText;

	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu turns it into
	 * the spinner once refreshItem is known.
	 */
	private boolean refreshing;
	/**
	 * Whether the refresh action stays in the options menu.
	 */
	private boolean refreshable;

	/**
	 * Bound in onStart and, if needed, in playTrack. Unbound in onStop.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection4(this);

	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
	/**
	 * Set from outside this class. Like cacheService, it is used only to pick between a direct
	 * call and an intent.
	 */
	boolean cacheBound;
	
	private Audio145906$SetRingtoneReceiver ringtoneReceiver;

	private Audio145906$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Each of these flags gates both the context-menu entry and its handler.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private int rotation = -1;

	/**
	 * Whether the next blink shows the elapsed time; BlinkRunnable8 flips it.
	 */
	boolean headerFlag;

	/**
	 * Blinks the elapsed time while playback is paused. pauseProgress starts it and resumeProgress
	 * stops it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(
			new BlinkRunnable8(this));

	/**
	 * Posted to the seek bar one second after updateSeekBar when the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable5(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Builds the share sentence for a track. It uses the title, then the non-empty parts of year,
	 * album and artist in brackets joined by commas, then the URI for a remote item. For example,
	 * title "Song" with no year, album "A" and artist "B" gives "Song (A, B)". A track without a
	 * title falls back to its URI, or to an empty string. A null item still goes through the
	 * listening_to format with an empty string.
	 */
	private String buildListeningText(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			listeningText = item.getTitle();
			if (listeningText != null && listeningText.length() > 0) {
				String year = item.getYear();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				if (hasYear || hasAlbum || hasArtist) {
					listeningText += " (";
					if (hasYear) {
						listeningText += year;
						if (hasAlbum) {
							listeningText += ", " + album;
						}
						if (hasArtist) {
							listeningText += ", " + artist;
						}
					} else if (hasAlbum) {
						listeningText += album;
						if (hasArtist) {
							listeningText += ", " + artist;
						}
					} else if (hasArtist) {
						listeningText += artist;
					}
					listeningText += ")";
				}
				// Remote items also get their URI appended, separated from the title by a space.
				if (item.isRemote()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			} else {
				// The item has no title, so the sentence uses its URI alone, or an empty string
				// when there is no URI.
				listeningText = item.getUri();
				if (listeningText != null && listeningText.length() > 0) {
					listeningText = item.getUri();
				} else {
					listeningText = "";
				}
			}
		}
		return getString(R.string.listening_to, listeningText);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the activity finishes in super.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play always gives the service this activity's playlist first. It then starts at the
			// playlist's current index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (service != null) {
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null,
							this, service.getClass());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (service != null) {
					startService(new Intent(service.getPauseAction(), null,
							this, service.getClass()));
				}
			} else if (id == R.id.stop) {
				if (service != null) {
					startService(new Intent(service.getStopAction(), null,
							this, service.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist.
				// Otherwise they only move this playlist's cursor and redraw the rows, without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(service.getPreviousAction(), null,
							this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(service.getNextAction(), null,
							this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and a toast names the new state.
				PlayOrder mode = getPlayOrder();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Redraws both mode icons from the stored preferences rather than from the playlist.
	 */
	void applyModes() {
		PlayOrder mode = getPlayOrder();
		updateShuffleIcon(mode);
		RepeatMode repeatMode = getRepeatMode();
		updateRepeatIcon(repeatMode);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;
		int menuPosition = menuItem.getItemId();
		// The item id is the row position given in onCreateContextMenu, and the group id names the
		// action. An item id of -1 goes straight to super.
		if (menuPosition != -1) {
			// With listOffset at 0, the row position is used unchanged as the playlist index.
			menuPosition += listOffset;
			int menuId = menuItem.getGroupId();
			switch (menuId) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(menuPosition);
						if (item != null) {
							item.getTrackType().isLiveStream();
							// The item is kept in pendingItem for onPrepareDialog, which starts
							// the metadata fetch when dialog 3 is shown.
							pendingItem = item;
							showDialog(3);
						}
					}
					break;
				}
				case 4: {
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item = playlist
									.getItem(menuPosition);
							if (item != null) {
								String listeningText = buildListeningText(item);
								// If the sentence is empty, the share falls back to the app title
								// for the current theme.
								if (listeningText.length() == 0) {
									listeningText = getString(
											R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT,
										listeningText);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				// Groups 14 and 15 both play the chosen track through playTrack.
				case 14: {
					playTrack(menuPosition);
					break;
				}
				case 15: {
					playTrack(menuPosition);
					break;
				}
				// Pause, stop and restart act only on the track the service is currently on in
				// this same playlist. Autoplay is turned off before the command is sent.
				case 16: {
					if ((service != null)
							&& (playlist != null)
							&& (playlist.isSamePlaylist(service.getPlaylist()))
							&& (playlist.isCurrentIndex(menuPosition))) {
						service.refresh();
						service.setAutoPlay(false);
						startService(new Intent(service
								.getPauseAction(), null, this,
								service.getClass()));
					}
					break;
				}
				case 17: {
					if ((service != null)
							&& (playlist != null)
							&& (playlist.isSamePlaylist(service.getPlaylist()))
							&& (playlist.isCurrentIndex(menuPosition))) {
						service.refresh();
						service.setAutoPlay(false);
						startService(new Intent(service
								.getStopAction(), null, this,
								service.getClass()));
					}
					break;
				}
				// Restart: for the current track, the service seeks to 0 and the cached progress
				// is cleared. For any other track, only the cached progress is cleared, and that
				// needs the cache service. The rows are redrawn only if one of these happened.
				case 18: {
					boolean done = false;
					if ((service != null) && (playlist != null)) {
						if ((playlist.isSamePlaylist(service.getPlaylist()))
								&& (playlist
										.isCurrentIndex(menuPosition))) {
							service.refresh();
							service.setAutoPlay(false);
							service.seekTo(0);

							if (cacheService != null) {
								cacheService
										.setProgress(playlist
												.getItemUri(menuPosition), 0);
							}
							done = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist
									.getItemUri(menuPosition), 0);
							done = true;
						}
						if (done) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deleting from the cache goes through the bound cache service when there is one.
				// Otherwise a DELETE intent starts the service with the item's URI.
				case 19: {
					if (playlist != null) {
						AudioItem item = playlist
								.getItem(menuPosition);
						if (item != null) {
							if (cacheService != null) {
								cacheService.removeFile(item
										.getUri());
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										item.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				// Groups 11 and 12 differ only in the autoplay flag sent with the download. Items
				// that cannot be cached and live streams are ignored.
				case 11: {
					if (playlist != null) {
						AudioItem item = playlist
								.getItem(menuPosition);
						if (item != null
								&& item.isCacheable()) {
							if (!item.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(
											item.getUri(), false,
											true);
								} else {
									Intent intent = new Intent(
											"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											item.getUri());
									intent.putExtra(
											"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem item = playlist
								.getItem(menuPosition);
						if (item != null
								&& item.isCacheable()) {
							if (!item.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService
											.startDownload(
													item.getUri(),
													false,
													false);
								} else {
									Intent intent = new Intent(
											"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											item.getUri());
									intent.putExtra(
											"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				// Cancelling needs a bound cache service. Without one, nothing happens.
				case 13: {
					if ((playlist != null) && (cacheService != null)) {
						AudioItem item = playlist
								.getItem(menuPosition);
						if (item != null) {
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;
				}
				default: {
					handled = super.onContextItemSelected(menuItem);
					break;
				}
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Called when the activity is first created. Sets up the views, the
	 * action bar and the playlist, and restores the previous state if one was
	 * saved.
	 * 
	 * @param savedInstanceState
	 *            : Contains the activity's previous state, if that state was
	 *            captured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated in place of the stub, and the stub is hidden if
		// inflation returns no view.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (text != null) {
					try {
						// A parse failure keeps the color set in the layout.
						int color = ColorParser.parseColor("#bebebe");
						text.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button;
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view;
		view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// themeIndex is -1 on a fresh instance, so the theme is read only once per instance.
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar,
					themeIndex);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader
					.loadImage(backgroundImage, getResources(),
							R.drawable.audio145906_background_image);
		}

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(2134061875);
		}

		boolean showingInfo = false;
		// These fields are restored before the playlist decision below, because showingTrackInfo
		// and pendingItem choose the max age used there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			showingInfo = showingTrackInfo;

			lastBadHtml = savedInstanceState
					.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showingInfo = true;
			}

			infoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			infoYear = savedInstanceState
					.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshable = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		restoreScroll = false;

		// While the manager is already loading or expanding, this method starts no new request; it
		// only sets the refresh flags and may show the spinner. The playlist manager's broadcasts
		// supply the playlist to the receiver.
		if (!Audio145906_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145906_track_types,
					R.array.Audio145906_track_files);
			if (playlistExpandable) {
				// 86400000 ms is 24 hours. It is passed as the max age of the stored playlist
				// file.
				refreshable = true;
				// A max age of 0 is used while track info is shown or being fetched.
				loadPlaylist(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
			} else {
				// A fixed playlist is built directly from the resource arrays and shown at once.
				// No load request is sent for it.
				playlist = new PlaylistExpander(this)
						.setName("Audio145906/playlist_608572_608504_145906")
						.setTracks(this, R.array.Audio145906_track_files,
								R.array.Audio145906_track_titles,
								R.array.Audio145906_track_descriptions,
								R.array.Audio145906_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			// On a fresh start the refresh flags are worked out here. After rotation they come
			// from the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145906_track_types,
						R.array.Audio145906_track_files);
				refreshable = playlistExpandable;
			}
			// The spinner is requested only for an expansion in progress, not for a load.
			if (Audio145906_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the context menu for a track in the list.
	 * 
	 * @param menu
	 * @param v
	 * @param menuInfo
	 * @see View.OnCreateContextMenuListener
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The raw row position is stored as the item id, and onContextItemSelected adds listOffset
		// to it again.
		int menuPosition = info.position;
		menuPosition += listOffset;
		// A row outside the playlist gets no entries at all.
		if (playlist != null && playlist.isValidIndex(menuPosition)) {
			AudioItem item = playlist.getItem(menuPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs a phone radio. hasPhoneRadio treats a missing
			// TelephonyManager as having one.
			if (ringtoneEnabled) {
				boolean hasPhoneRadio = hasPhoneRadio();
				if (hasPhoneRadio) {
					menu.add(1,
							info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: {
				dialog = AboutDialogHelper.createDialog(this);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = inflater.inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new PlaylistDismissListener(this))
						.setOnCancelListener(new PlaylistCancelListener(this))
						.create();
				break;
			}
			case 3: {
				// Cancelling this progress dialog goes to PlaylistCancelTaskListener.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new PlaylistCancelTaskListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent only here, so it reflects the track at the moment the
		// menu was created.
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
		} else {
			menu.removeItem(R.id.share);
		}
		// The shared default menu is appended after the audio items. Its refresh entry is kept or
		// removed below.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept for showRefreshProgress and hideRefreshProgress. A spinner request
		// made before the menu existed is honoured here.
		if (refreshable) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private Intent createShareIntent() {
		String listeningText = "";
		// The service's now-playing text comes first, plus the URI for a remote item. The
		// playlist's current item is used next, and the app title last. The no-track message is
		// never shared as a title.
		if (service != null && service.hasTrack()) {
			String title = service.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& !title.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, title);
			}
			AudioItem item = service.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = buildListeningText(playlist
					.getCurrentItem());
		}
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to,
					MenuHelper.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}

	/**
	 * Cancels a pending track info request and releases the background image
	 * before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// The running metadata fetch is cancelled, interrupting its thread if it is running, and
		// pendingItem and service are cleared.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService boundService = service;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		service = null;
		// Both drawables are removed before the view reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * onListItemClick() is called when the user taps an audio title in the
	 * list.
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index after adding the offset is ignored. super still gets the raw position.
		int offsetPosition = listOffset + position;
		
		// If the selected item is in range, play it.
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param menuItem
	 *            : The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The shuffle entries leave handled false, so MenuHelper and super still see the item after
		// the mode is set. The repeat entries count as handled only when a playlist exists.
		boolean handled;
		
		switch (menuItem.getItemId()) {
			case R.id.stop:
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this,
							service.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved first, so updateListAdapter can restore it when the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on: {
				setPlayOrder(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
					if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						handled = true;
					} else {
						handled = false;
					}
					break;
				}
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService boundService = service;
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default: {
				handled = false;
				break;
			}
		}
		// An item not handled above is offered to MenuHelper and then to super.
		return handled || MenuHelper.handleOptionsItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Called when the system is about to start resuming another activity.
	 * Saves the list position.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// saveListState also stores the player state and current index in the activity's
		// preferences.
		saveListState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled from the info fields each time it is shown. Artist, album, year,
		// shoutcast and description are each hidden together with their heading and divider when
		// empty, and a missing title shows the no-title text.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				View heading;
				View line;

				text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						text.setText(infoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView
						.findViewById(R.id.artist_heading);
				line = trackInfoView
						.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView
						.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoDescription);
						text.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new PlaylistScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem: stream metadata for live streams, asset
			// metadata for bundled files, and stream info for everything else.
			AudioItem item = pendingItem;
		
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// only fetch stream metadata that did not fail before
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						PlaylistTrackCallback callback = new PlaylistTrackCallback(this,
								item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						startTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					PlaylistInfoCallback callback = new PlaylistInfoCallback(this,
							item);
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						metadataTask = task;
						try {
							String url = item.getUri();
							// An asset inside a playlist folder is opened as folder/uri. For
							// example, folder "a" and uri "b.mp3" give "a/b.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}

							AssetFileDescriptor descriptor = getAssets()
									.openFd(url);
							task.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlaylistStartRunnable2(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						metadataTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// If there is no pending item, the error runnable is posted instead of a fetch.
				if (handler != null) {
					handler.post(new PlaylistTrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes. The repeat entry falls back to
		// off.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				MenuItem menuItem = shuffleModeSubMenu
						.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int textId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF: {
						textId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						textId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
							textId = R.id.repeat_mode_all;
							break;
						}
					default:
						break;
				}
				MenuItem menuItem = repeatModeSubMenu.findItem(textId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after your activity has been stopped, prior to it being started
	 * again. Always followed by onStart().
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist reacts. Status EXPANDED expands again, SAVED reloads with a
		// 24-hour max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145906_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called when the activity comes to the foreground. Restores the list
	 * position saved with the instance state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change. onPause sets the flag back to false.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position, the track info dialog state and the playlist
	 * flags.
	 * 
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo",
					pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog shows. Otherwise the key is
		// absent and restores as 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView
					.findViewById(R.id.scrollview);
			if (view != null) {
				infoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast",
				infoShoutcast);
		outState.putString("TrackInfoDescription",
				infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", refreshable);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Called when the activity is becoming visible to the user. Binds to the
	 * audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		// Read on every start, so a preference change made while stopped takes effect.
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested stops a second bind while the first is pending. onStop resets both flags.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null. onStop nulls the fields, so
		// every start registers them again exactly once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio145906$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145906$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145906$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes no constructor argument, so activity is assigned before
			// registerReceiver; its onReceive dereferences that field.
			cacheReceiver = new Audio145906$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					BIND_AUTO_CREATE);
		}
		// Refreshes the seek bar against whatever service is bound at this point. With none, the
		// bar is disabled.
		updateSeekBar();
	}

	/**
	 * Called when the activity is no longer visible to the user. Saves the
	 * playlist, unbinds from the audio service and unregisters the broadcast
	 * receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio145906_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// unbindService runs when a bind was only requested too, because bindService has already
		// registered the connection.
		if (bound || bindRequested) {
			unbindService(playbackConnection);
			bound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cache binding is released together with its receiver, matching onStart.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(cacheConnection);
		}
		// Cached views are dropped so the next start looks them up again. A null trackTitleView
		// also makes updateSeekBar rewrite the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService boundService = service;
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist. maxAge is in milliseconds, and
	 * onCreate passes 0 while track info is involved. The receiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED replies.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.LOAD", null,
				this, Audio145906_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145906_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * restores the position that saveListState stored, or row 0 at offset 0 if nothing was stored.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio145906));

			} else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences pref = getPreferences(0);
			if (pref != null) {
				int index = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// When restoreScroll is set, track 0 starts if the service is stopped, or paused on
			// another playlist. The flag is cleared after the check.
			if (restoreScroll && (playlist != null) && (service != null)) {
				boolean isSame = playlist.isSamePlaylist(service.getPlaylist());
				if (service.isStopped()
						|| (service.isPaused() && !isSame)) {
					playTrack(0);
				}
				restoreScroll = false;
			}
		}
	}

	/**
	 * Fills the info fields for a live stream. With metadata, the title gets the current song
	 * after a blank line, and the shoutcast section lists status, current and unique listeners,
	 * peak, max and bitrate on separate lines. Artist, album and year are always cleared, and the
	 * description comes from the item.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata sc) {
		// empty() is compared by reference, so only that shared instance or null counts as having
		// no metadata.
		if ((sc != null) && (sc != TrackMetadata.empty())) {
			String separator = System.getProperty("line.separator");
			if (sc.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + separator + separator
						+ sc.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			// A non-zero status shows as online and zero as offline.
			infoShoutcast = (sc.getStatus() != 0 ? getString(
					R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ separator
					+ getString(R.string.metadata_current_listeners,
							Integer.valueOf(sc.getCurrentListeners()),
							Integer.valueOf(sc.getUniqueListeners()))
					+ separator
					+ getString(R.string.metadata_peak_listeners,
							Integer.valueOf(sc.getPeakListeners()))
					+ separator
					+ getString(R.string.metadata_max_listeners,
							Integer.valueOf(sc.getMaxListeners()))
					+ separator
					+ getString(R.string.metadata_bitrate,
							Integer.valueOf(sc.getBitrate()));
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}

		infoArtist = "";
		infoAlbum = "";
		infoYear = "";

		infoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the local
	 * path the service gives for it.
	 */
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Clears the fetch state, then posts the dialog start with the metadata to the main thread.
	 */
	void startTrackInfo(AudioItem item, TrackMetadata track) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlaylistStartRunnable(this, item, track));
		}
	}

	/**
	 * Any mode not listed shows the off icon. The same rule applies to the shuffle icon.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			int drawableId = 0;
			switch (mode) {
				case OFF:
					drawableId = R.drawable.ic_indicator_repeat_off;
					break;
				case ONE_TRACK:
					drawableId = R.drawable.ic_indicator_repeat_one;
					break;
				case ALL_TRACKS:
					drawableId = R.drawable.ic_indicator_repeat_all;
					break;
				default:
					drawableId = R.drawable.ic_indicator_repeat_off;
					break;
			}
			imageView.setImageDrawable(getResources().getDrawable(drawableId));
		}
	}

	private void updateShuffleIcon(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			int drawableId = 0;
			switch (mode) {
				case SEQUENTIAL: {
					drawableId = R.drawable.ic_indicator_shuffle_off;
					break;
				}
				case SHUFFLE: {
					drawableId = R.drawable.ic_indicator_shuffle_on;
					break;
				}
				default: {
					drawableId = R.drawable.ic_indicator_shuffle_off;
					break;
				}
			}
			imageView.setImageDrawable(getResources().getDrawable(drawableId));
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist. The service's
	 * playlist is reshuffled only when it has no counterpart here or its order differs from the
	 * one just shuffled, so a playlist shared by both is not shuffled twice. The mode is then
	 * stored, and a toast is shown only when a message is given.
	 */
	private void setPlayOrder(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist boundPlaylist = null;
		if (service != null) {
			boundPlaylist = service.getPlaylist();
		}
		if (boundPlaylist != null) {
			boundPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE
					&& (playlist == null || !boundPlaylist.hasSameOrder(playlist))) {
				boundPlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences pref = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getPlayOrder reads the new mode right away.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service and on the activity's playlist, then stores it. Menu calls pass
	 * a null message to skip the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (service != null) {
			service.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences pref = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when started is true and the service plays this playlist; otherwise play
	 * shows. For example, when another playlist is playing, started is true but isSame is false,
	 * so play stays visible.
	 */
	void updatePlayPause(boolean started) {
		boolean isSame = started && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isSame) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isSame) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Callers pass an item URI here. The result is false for null or for the URI whose fetch
	 * failed last.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Moves this playlist to the position, then asks the service to play it there with autoplay
	 * off.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item comes from the adapter at the same position, so an adapter must already be set.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item != null && service != null) {
			service.setPlaylist(playlist);
			service.refresh();
			service.setAutoPlay(false);
			Intent intent = new Intent(service.getPlayAction(), null, this,
					service.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
			startService(intent);
			// Cleared so the next updateSeekBar writes the new track's title.
			trackTitleView = null;
			// If no service is bound yet, the play intent is also used to bind.
			if (!bound) {
				bindRequested = true;
				bindService(intent, playbackConnection,
						BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return service != null && playlist != null
				&& playlist.isSamePlaylist(service.getPlaylist());
	}

	/**
	 * Hands a new playlist to the service while keeping the service's current track. If the
	 * service holds another version of the same playlist, the index is found again by the
	 * service's current item, then by its URI, and is applied only if valid. If the service plays
	 * a different playlist, the method returns without changes. The player state is copied across
	 * before the service gets the playlist.
	 */
	void applyPlaylist(Playlist current) {
		if (service != null && current != null) {
			Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(current)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// An index of -1, or an item at the index that differs from the service's
					// current item, means the old index cannot be used.
					if (currentIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex), service.getCurrentItem())) {
						AudioItem item = service.getCurrentItem();
						if (item != null) {
							currentIndex = current.indexOf(item);
							if (currentIndex == -1) {
								// try to match by URL
								currentIndex = current.indexOfUri(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (current.isValidIndex(currentIndex)) {
						current.setCurrentIndex(currentIndex);
					}
				}
				current.setPlayerState(service.getState());
			}
			// Also reached when the service had no playlist, and then the service simply adopts
			// current.
			service.setPlaylist(current);
			service.refresh();
		}
	}

	/**
	 * Requires mounted external storage and a valid item, and refuses live streams. A ringtone,
	 * unlike a notification or alarm, also needs a phone radio. The item, folder and type go to
	 * SetRingtoneService.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean hasPhoneRadio = hasPhoneRadio();
						if (hasPhoneRadio || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * A null manager counts as having a radio.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Throws for any type other than ringtone, notification or alarm.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtoneTypeName = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeName;
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Stores the first visible row and its top offset for updateListAdapter, plus the player state
	 * and current index when there is a playlist.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		// An empty list has no first child, so the offset is 0.
		int top = first == null ? 0 : first.getTop();
		SharedPreferences pref = getPreferences(0);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Whenever pref is non-null, the result comes from it, with SEQUENTIAL as the default. The
	 * playlist and service fallbacks apply only when pref is null. A stored name that PlayOrder
	 * does not have makes valueOf throw.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder order = null;
		SharedPreferences pref = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			String modeName = pref.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(modeName);
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (service != null) {
				order = service.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Same rule as getPlayOrder, with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences pref = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			String modeName = pref.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (service != null) {
				mode = service.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Stops the blinking and forces the elapsed time to be visible.
	 */
	void resumeProgress() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void pauseProgress() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Looks up the seek bar on every call, since onStop clears it. The bar is enabled only for
	 * this playlist. With a track, the maximum is the duration and the position and times come
	 * from the service, with -1 shown as 0:00. The progress runnable is posted after 1000 ms while
	 * the service plays.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (service != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (service.hasTrack()) {
					int length = service.getDuration();
					seekBar.setMax(length);
					if (trackTitleView == null) {
						String displayName = service.getNowPlayingText();
						setTrackTitle(displayName);
					}
					int position = service.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = service.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (service.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
				updatePlayPause(service.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is passed through the manager's static setter, not the intent, so it is set
	 * before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.SAVE", null,
				this, Audio145906_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145906_playlist.json");
		Audio145906_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a playlist without tracks and hands it over statically. The manager receives the
	 * resource array ids and is asked to save after expanding. If the build returns null, a toast
	 * is shown and the current playlist is shown again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145906_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
				.setName("Audio145906/playlist_608572_608504_145906")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();
		if (expanded != null) {
			Audio145906_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145906_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145906_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145906_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145906_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145906_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Before the menu exists, the request is recorded in refreshing for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			// show the progress once the menu has been created
			refreshing = true;
		}
	}

	/**
	 * Also clears a request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * statusText is updated even when the view is missing, so the saved state and the Stopped
	 * checks see the latest title.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
}
