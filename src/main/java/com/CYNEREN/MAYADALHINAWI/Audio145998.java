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
 * A list activity for this collection's playlist. It owns the play controls, binds to the audio
 * service and uses the audio cache service when one is connected. It talks to the playlist manager
 * through intents and broadcasts. The four broadcast receivers are registered in onStart and
 * unregistered in onStop, so they only run while the activity is started.
 */
public class Audio145998 extends SherlockListActivity implements View.OnClickListener {

	/* Private data members. */
	private static boolean debugEnabled = true;
	/**
	 * Static, so every instance of this activity shares it. It is only asked whether home acts as
	 * up for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private CacheSyncTask2 trackInfoLoader;
	private Audio145998$AudioServiceReceiver audioServiceReceiver;
	private Audio145998$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145998$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145998$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Overwritten on every onStart from the stored player type. The shuffle setting is stored
	 * separately under PLAYLIST_MODE.
	 */
	private PlayerType playlistMode = PlayerType.STREAM;
	private MenuItem refreshMenuItem;
	/**
	 * Added to each list position to turn it into a playlist index, both for context menu items
	 * and for list clicks.
	 */
	private int listOffset;
	/**
	 * Reused by showToast, so a new message replaces the text of the toast on screen instead of
	 * queueing a second toast.
	 */
	private Toast toast = null;
	/**
	 * Set when bindService is called and cleared only when onStop unbinds.
	 * This keeps onStart from binding twice.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private View trackInfoView;
	private final Handler uiHandler = new Handler();
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	private ImageView backgroundImage;
	/**
	 * Decides whether the options menu keeps the refresh item. Saved across recreation as
	 * NeedRefreshAction.
	 */
	private boolean refreshNeeded;
	/**
	 * Set when progress was requested before the refresh item existed. onCreateOptionsMenu then
	 * shows the progress and clears it.
	 */
	private boolean progressShowing;
	private boolean playlistExpandable;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list, then cleared so it
	 * is applied only once.
	 */
	private Parcelable savedListState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private TextView trackTitleView;
	private TextView timeTotalView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/** The current time view. */
	TextView timeCurrentView;

	/** The seek bar view. */
	SeekBar seekBar;

	/** The connections to the audio service and the audio cache service. */
	private ServiceConnection serviceConnection = new AudioPlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

	/* Protected data members. */

	/** The tracks to play. */
	Playlist playlist;

	PlaylistLoadTask pendingAdapterTask;

	/** The status text. */
	String statusText;

	/** A reference to the audio service, if any. */
	AudioService audioService;
	/**
	 * Null while the cache service is not connected. Cache actions then fall back to sending an
	 * intent to the service.
	 */
	AudioCacheService audioCacheService;

	boolean serviceBound;

	/** Whether this activity is bound to the audio service. */
	boolean serviceStarted = false;

	/** The theme index. */
	int themeIndex = -1;

	/** Whether the track info dialog is showing. */
	boolean showingTrackInfo;

	boolean trackInfoShown = false;

	/** The title of the track to show track info for. */
	String trackInfoTitle;

	/** The album of the track to show track info for. */
	String trackInfoAlbum;

	/** The artist of the track to show track info for. */
	String trackInfoArtist;

	/** The year of the track to show track info for. */
	String trackInfoYear;

	/** The Shoutcast stream info of the track to show track info for. */
	String trackInfoShoutcast;

	/** The description of the track to show track info for. */
	String trackInfoDescription;

	/** The scroll position of the track info dialog. */
	int trackInfoScrollY;

	/** The AudioItem we are currently getting info for. */
	AudioItem gettingTrackItem;

	/** The MetadataTask currently in progress. */
	MetadataTask trackInfoTask;

	/** The HTML that didn't resolve to any track info. */
	volatile String lastBadHtml;

	/** Whether the playlist should be synced with the service once it's loaded. */
	boolean needsInitialSync;

	/** Updates the seek bar while a track is playing. */
	ProgressIndicator seekUpdater = new ProgressIndicator(new BlinkRunnable4(this));

	/** Posted to the seek bar to refresh its position. */
	Runnable seekRunnable = new ProgressUpdater2(this);

	/* Activity lifecycle callbacks. */

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The helper runs before super, because super's default behavior finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control bar buttons and the shuffle and repeat indicators. Play, pause and stop
	 * do nothing until the audio service is connected. Prev and next drive the service only while
	 * it holds this playlist; otherwise they only move the selection in the list.
	 */
	@Override
	public void onClick(final View view) {
		/* Handle the event depending on which item was tapped. */
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				/* Play button was tapped. */
				if (audioService != null) {
					/* Play the playlist. */
					audioService.setPlaylist(playlist);
					// The playlist is handed over and refreshed before the play intent is sent, so
					// the track index in the intent refers to this playlist.
					audioService.refresh();
					final Intent i = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Without a playlist the service is told to start at track 0.
					i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				/* Pause button was tapped. */
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				/* Stop button was tapped. */
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				/* Prev button was tapped. */
				if (isServicePlayingPlaylist()) {
					/* Go to the previous track. */
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					/* Select the previous playlist item. */
					playlist.previous();

					/* Update the list. */
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				/* Next button was tapped. */
				if (isServicePlayingPlaylist()) {
					/* Go to the next track. */
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					/* Select the next playlist item. */
					playlist.next(AdvanceReason.MANUAL);

					/* Update the list. */
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				/* The user tapped the shuffle indicator. */
				final PlayOrder oldMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffle, so one tap always switches
				// between the two.
				if (oldMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				/* The user tapped the repeat indicator. */
				final RepeatMode oldMode = getRepeatMode();
				// Each tap moves the repeat mode one step: OFF, ONE_TRACK, ALL_TRACKS, then back
				// to OFF.
				switch (oldMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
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
	 * The group id selects the action and the item id carries the list row, as set up in
	 * onCreateContextMenu. Item id -1 and unknown groups go to super. Every known group reports
	 * the event as handled, even when its guard lets it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		/* Handle the event depending on which item is selected. */
		boolean retval = false;
		final int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			// Example: with listOffset 0, a long press on the third row gives index 2.
			final int index = listOffset + itemIndex;
			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				/* The user chose to set the item to the ringtone. */
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				/* The user chose to set the item to the notification sound. */
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				/* The user chose to set the item to the alarm sound. */
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				/* The user chose to share the item. */
				Intent sendIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							/* Generate the "now playing" text. */
							String nowPlayingText = buildNowPlayingText(audioItem);
							if (nowPlayingText.length() == 0) {
								final String menuItemText = MenuHelper.getAppTitle(this, themeIndex);
								nowPlayingText = getString(R.string.listening_to, menuItemText);
							}

							/* Create a send intent. */
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				break;

			case 6:
				/* The user chose to display the track info. */
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						gettingTrackItem = audioItem;
						// Dialog 3 is the wait dialog, and its onPrepareDialog starts the fetch
						// for gettingTrackItem. The field must therefore be set before this call.
						showDialog(3);
					}
				}
				break;

			case 11:
				/* The user chose to download the track and play it. */
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					// Live streams are never downloaded, whatever isCacheable reports.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// A connected cache service is called directly. Otherwise the request goes
						// by intent, and startService creates the service if needed.
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false,
									true);
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());
							// Asks for playback after the download; group 12 sends false here and
							// only caches.
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				/* The user chose to cache the track for later. */
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false,
									false);
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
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
				/* The user chose to cancel the download of the track. */
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Groups 14 and 15 both simply play the track.
			case 14:
			case 15:
				/* The user chose to play the track. */
				playTrack(index);
				break;

			case 16:
				/* The user chose to pause the track. */
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					// Reached only when the service holds this playlist and the chosen row is its
					// current track, so another track is never paused.
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;

			case 17:
				/* The user chose to stop the track. */
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;

			case 18:
				/* The user chose to clean up the track. */
				if (audioService != null && playlist != null) {
					// The track is rewound only if it is the service's current one. The cache is
					// cleaned whenever the cache service is connected. The list is redrawn if
					// either of these happened.
					boolean somethingChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						/* Reset the current track. */
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						somethingChanged = true;
					}

					/* Clean up the cached data of the track as well. */
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						somethingChanged = true;
					}
					if (somethingChanged) {
						/* Update the list. */
						final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				/* The user chose to remove the track from the cache. */
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFile(audioItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Returns directly, so unknown groups skip the retval = true below.
				return super.onContextItemSelected(item);
			}
			retval = true;
		} else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	/**
	 * Builds the view and wires the buttons. Restores the saved track info, menu flags and status
	 * text. Then either asks the manager for an expandable playlist or builds a fixed one from the
	 * resource arrays.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		/* Call the superclass method first. */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		/* Inflate the music controls, if present in this layout. */
		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, and
			// the findViewById calls below still find the buttons.
			controlsStub.setInflatedId(-1);
			final View controlView = controlsStub.inflate();
			if (controlView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				/* We manually set the track title color. */
				TextView titleText = (TextView) controlView.findViewById(R.id.track_title);
				if (titleText != null) {
					// If ColorParser rejects the string, the title keeps its layout color.
					try {
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						/* It's OK if the color is wrong. */
					}
				}
			}
		}

		/* Add the clickable behavior to the music control buttons, if any. */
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		final View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		/* Initialize the theme and apply it to the action bar. */
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			MenuHelper.setupActionBar(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, ab, themeIndex);
		}

		/* Request context menus for each item. */
		final ListView lv = getListView();
		registerForContextMenu(lv);

		/* If there is a background image, then load it and display it. */
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio145998_background_image);
		}

		/*
		 * If background_frosting is present, then set it. This view is a
		 * semi-transparent view over the background image.
		 */
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		/* Get the saved instance state data, if any. */
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			final String message = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as showing track info, which makes the playlist load below
			// use a max age of 0.
			trackInfoPending = gettingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		/* Load the playlist, if necessary. */
		needsInitialSync = false;
		// While the manager is already loading, no new request is sent; its broadcast delivers the
		// playlist to the receiver.
		final boolean loading = Audio145998_PlaylistManager
				.isLoading(this);
		if (!loading) {
			/* Determine whether we expect the playlist to be expandable. */
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145998_track_types, R.array.Audio145998_track_files);
			if (playlistExpandable) {
				// The refresh item is kept. The max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, or
				// one day. It is 0 while track info is showing or pending.
				refreshNeeded = true;

				/* Try to load the playlist. */
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000
						: 0);
			} else {
				/* Make a new playlist based on the track resources. */
				playlist = new PlaylistExpander(this)
						.setName("Audio145998/playlist_608572_608504_145998")
						.setTracks(
								this,
								R.array.Audio145998_track_files,
								R.array.Audio145998_track_titles,
								R.array.Audio145998_track_descriptions,
								R.array.Audio145998_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				/* Reflect the new playlist in the display. */
				updateListView(lv);
			}
		} else {
			/* Playlist loading is in progress. */
			if (savedInstanceState == null) {
				// Restored state already holds these flags, so they are recomputed only on a fresh
				// start.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145998_track_types, R.array.Audio145998_track_files);
				refreshNeeded = playlistExpandable;
			}

			/*
			 * If the playlist is currently expanding, then we need to start the
			 * progress indicator.
			 */
			if (Audio145998_PlaylistManager.isExpanding(this)) {
				// If the refresh item does not exist yet, this only sets progressShowing.
				showProgress();
			}
		}

		/* Hardware rocker should adjust media volume by default. */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/* Apply the background to the content layout. */
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		/* Remember the current device orientation. */
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds one item per enabled action. Each item's id is the row position and its group id is the
	 * action; onContextItemSelected reads both back. Rows outside the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		/* Call the superclass method first. */
		super.onCreateContextMenu(menu, v, menuInfo);

		/* The order of menu items within their groups. */
		final int itemOrder = 0;

		/* Cast the menuInfo to AdapterView.AdapterContextMenuInfo. */
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the row in the list; adding listOffset gives the playlist index.
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				/* Add the playlist item's title to the menu header. */
				menu.setHeaderTitle(audioItem.getTitle());

				/* Show the track info dialog. */
				menu.add(6, info.position,
						itemOrder, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, info.position,
							itemOrder, R.string.audio_context_menu_download);
					menu.add(13, info.position,
							itemOrder, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			/* Allow setting the selected track as the phone's ringtone. */
			if (ringtoneEnabled && isGsmPhone()) {
				// The ringtone item also needs a phone radio. Notification and alarm sounds do
				// not.
				menu.add(1, info.position,
						itemOrder, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position,
						itemOrder,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position,
						itemOrder,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position,
						itemOrder, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 shows the track info, and 3 is the wait dialog shown while the
	 * info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(final int type) {
		/* Handle the event depending on which dialog is being shown. */
		switch (type) {
		case 0: {
			return AboutDialogHelper.createDialog(this);
		}

		case 2: {
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its text fields
			// and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this)).create();
		}

		case 3: {
			final ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelTaskListener(this));
			return dlg;
		}
		}

		/* If we get here, call the superclass method for default handling. */
		return super.onCreateDialog(type);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		/* Create the menu based on the XML definition. */
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		/* Set up the "share" action menu item and share history. */
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					final Intent intent = createShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		/* Load the default menu resources. */
		inflater.inflate(R.menu.default_options_menu, menu);

		/* If refreshNeeded is set, then keep track of the refresh item. */
		if (refreshNeeded) {
			// The refresh item is kept only while it is needed. A progress request made before it
			// existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		/* Call the superclass method first. */
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		final AudioService theService = audioService;

		/* Cancel any ongoing track info fetch. */
		if (trackInfoTask != null) {
			// The task and its item are cleared together, as showTrackInfoResult does.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;

		/* Set references to null to ensure they are garbage collected. */
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView lv, final View v, final int position,
			final long id) {
		/* Play the selected item. */
		final int absPosition = listOffset + position;
		// Negative indices are ignored.
		if (absPosition >= 0) {
			playTrack(absPosition);
		}

		/* Call the superclass method for default handling. */
		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * Items that leave retval false, the shuffle items among them, are then passed to MenuHelper
	 * and finally to super.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		/* Handle the event depending on which item is selected. */
		boolean retval = false;
		switch (item.getItemId()) {
		case R.id.stop:
			/* The stop button was selected. Stop the audio service. */
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			retval = true;
			break;

		case R.id.refresh:
			/* Expand the playlist again. */
			saveListPosition();
			expandPlaylist();
			retval = true;
			break;

		case R.id.share:
			/* The share button was selected. */
			final Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			retval = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			/* Switch to off repeat mode. */
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retval = true;
			}
			break;

		case R.id.repeat_mode_single:
			/* Repeat the current track only. */
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retval = true;
			}
			break;

		case R.id.repeat_mode_all:
			/* Repeat all tracks. */
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retval = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			retval = true;
			break;
		}
		if (!retval) {
			retval = MenuHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	protected void onPause() {
		/* Call the superclass method first. */
		LifecycleHelper.onPause(this);
		super.onPause();

		/* Save the list position so we can restore it on the return trip. */
		saveListPosition();

		/* We are no longer retaining the configuration. */
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each field is filled, or its heading, divider and text are hidden when the
	 * value is null or empty. For dialog 3, the fetch for gettingTrackItem starts: stream metadata
	 * for live streams, meta tags from the asset or file otherwise.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		/* Call the superclass method first. */
		super.onPrepareDialog(id, dialog);

		/* Handle the event depending on which dialog is being shown. */
		if (id == 2) {
			/* Initialize the details view. */
			if (showingTrackInfo) {
				/* Set the track info. */
				if (trackInfoView != null) {
					/* The title field. */
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}

					/* The artist field. */
					final View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						/* Show the artist field. */
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						/* Hide the artist field. */
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					/* The album field. */
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						/* Show the album field. */
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						/* Hide the album field. */
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					/* The year field. */
					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						/* Show the year field. */
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						/* Hide the year field. */
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					/* The Shoutcast stream info field. */
					final View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						/* Show the Shoutcast field. */
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						/* Hide the Shoutcast field. */
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					/* The description field. */
					final View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						/* Show the description field. */
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll position is restored after the dialog's
								// views have been laid out.
								scrollView.post(new ScrollToPositionRunnable4(this,
										scrollView));
							}
						}
					} else {
						/* Hide the description field. */
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			final AudioItem audioItem = gettingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A URI equal to lastBadHtml gave no info last time, so it is not fetched
					// again. A null URI is never fetched.
					if (hasNewHtml(audioItem.getUri())) {
						/* Request the stream info. */
						gettingTrackItem = audioItem;
						final ResolveListener rl = new ResolveListener(
								this, audioItem);
						final MetadataFetchTask fetchTask = new MetadataFetchTask(rl);
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { audioItem.getUri() });
					} else {
						/* This stream gave no track info before; show the blank info. */
						showTrackInfoResult(
								audioItem,
								TrackMetadata.empty());
					}
				} else {
					/* The track info is in the file's meta tags. */
					gettingTrackItem = audioItem;
					final TrackInfoCallback3 callback = new TrackInfoCallback3(
							this, audioItem);
					if (audioItem.isAsset()) {
						/* The track is an asset. */
						final AssetMetadataTask assetTask =
								new AssetMetadataTask(
										callback);
						trackInfoTask = assetTask;
						try {
							/* The asset may be in a subfolder of the assets. */
							final String filename = audioItem.getUri();
							final String subfolder = playlist != null ? playlist.getFolder() : null;
							final String path;
							if (subfolder != null && !"".equals(subfolder)) {
								// Example: folder "tracks" and file "a.mp3" open "tracks/a.mp3". A
								// null or empty folder opens the file name alone.
								path = new StringBuilder(subfolder).append("/").append(
										filename).toString();
							} else {
								path = filename;
							}

							/* Load the track info for the asset file. */
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (final IOException ioe) {
							// On failure the state is cleared the same way showTrackInfoResult
							// clears it, and the error is posted to the UI handler.
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable2(
										this, audioItem));
							}
						}
					} else {
						/* The track is not an asset. */
						final StreamInfoTask streamTask =
								new StreamInfoTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				/* There is no track, so don't fetch anything. */
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		/* Set the item checked based on the playlist mode. */
		final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			final SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
			if (subMenu != null) {
				final int resid = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				final MenuItem item = subMenu.findItem(resid);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		/* Set the item checked based on the repeat mode. */
		final MenuItem menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			final SubMenu sm = menuItem.getSubMenu();
			if (sm != null) {
				final RepeatMode mode = getRepeatMode();
				final int resid;
				switch (mode) {
				case OFF:
					resid = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					resid = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					resid = R.id.repeat_mode_all;
					break;

				default:
					resid = R.id.repeat_mode_off;
					break;

				}
				final MenuItem item = sm.findItem(resid);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		/* Call the superclass method for processing. */
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		/* Call the superclass method first. */
		super.onRestart();

		/* If the playlist is expandable, then reload or expand it. */
		if (playlistExpandable) {
			// EXPANDED triggers a new expansion and SAVED a reload with a one-day max age. Any
			// other status requests nothing.
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio145998_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		/* Call the superclass method first. */
		super.onRestoreInstanceState(state);

		/* Get the state of the list. */
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		/* Call the superclass method first. */
		super.onResume();

		/* Restore the list position, if it was saved earlier. */
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		/* Flag that the configuration is being retained. */
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys must match the ones read in onCreate, including the spelling "LastBad7Html".
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		/* Call the superclass method first. */
		super.onSaveInstanceState(outState);

		/* Save the state of the list so we can restore it later. */
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		/* Save details of the track info dialog if it is showing. */
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live view, since the field is updated only here.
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

		/* Save the progressShowing and refreshNeeded flags. */
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		/* Save the status text. */
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		/* Call the superclass method first. */
		super.onStart();
		LifecycleHelper.onStart(this);

		/* Make sure the theme is set. */
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Refreshed on every start, so a change made elsewhere applies when the activity returns.
		playlistMode = PodcastPreferences.getPlayerType(this);

		/* Bind to the audio service if not yet bound. */
		if (!serviceStarted && !bindRequested) {
			bindRequested = true;
			final Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this, AudioService.class);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service for the binding if it is not already running.
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		/* Create the message receiver used for audio service events. */
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver =
					new Audio145998$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		/* Create the message receiver used for ringtone set events. */
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver =
					new Audio145998$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		/* Create the receiver to handle playlist manager broadcasts. */
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145998$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145998$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class),
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		/* Make sure the seek bar is up to date. */
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(final Audio145998 activity) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		trackInfoLoader = new CacheSyncTask2();
		trackInfoLoader.activity = this;
		trackInfoLoader.execute();
	}

	/**
	 * Undoes onStart. It saves the playlist, cancels the loader, unbinds, unregisters all four
	 * receivers and drops the view references, so the next onStart rebuilds them.
	 */
	@Override
	protected void onStop() {
		/* Call the superclass method first. */
		super.onStop();

		/* Save the playlist if it is not already being saved. */
		if (playlistExpandable
				&& !Audio145998_PlaylistManager
				.isSaving(this)) {
			// Skipped while a save is already running, so two saves never overlap.
			savePlaylist();
		}

		/* Cancel the trackInfoLoader if it is running. */
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		/* Unbind from the audio service. */
		if (serviceStarted || bindRequested) {
			unbindService(serviceConnection);
			serviceStarted = false;
			bindRequested = false;
		}

		/* If we registered a receiver, then unregister it. */
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		/* If we registered a receiver, then unregister it. */
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		/* If we registered a receiver, then unregister it. */
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(cacheServiceConnection);
		}

		/* Release references to UI elements. */
		trackTitleView = null;
		// updateSeekBar looks the bar up again, and setTrackTitle finds the title view again.
		seekBar = null;

		/* Hide the progress indicator, if it is showing. */
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * Example: title "Song", artist "Band", year "1999" and no album give "Song (Band, 1999)". A
	 * shareable URI follows after a space, and the result is wrapped in the listening_to string.
	 * Without a title the URI alone is used; with neither, the wrapped text is empty.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String nowPlayingText = "";

		/* Get the track's title and details. */
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				/*
				 * If there is an album, artist or year, then append it to the
				 * track title using parentheses.
				 */
				final String album = audioItem.getAlbum();
				final String artist = audioItem
						.getArtist();
				final String year = audioItem.getYear();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				/* Append the URI to the track title if requested. */
				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}
				nowPlayingText = title;
			} else {
				final String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = audioItem.getUri();
				}
			}
		}
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Needs mounted external storage, a playlist item at the index and a track that is not a live
	 * stream. The ringtone type also needs a phone radio. Each failure shows its own toast.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
		/*
		 * If external storage is available, then proceed. Otherwise, provide a
		 * warning toast.
		 */
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			/* Make sure the playlist exists before continuing. */
			if (playlist != null) {
				final AudioItem audioItem;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				} else {
					audioItem = null;
				}

				/* Do not allow live streams to be set as the ringtone. */
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						/* This is a live stream. */
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					} else {
						/*
						 * Check whether the device is capable of setting the
						 * ringtone.
						 */
						if (isGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							/* Request that the sound be set. */
							final Intent intent = new Intent(
									this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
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
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is in milliseconds and is passed to the manager with the playlist file name. The
	 * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAge) {
		/* Try to load the playlist. */
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.LOAD",
				null, this,
				Audio145998_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145998_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Reuses the existing adapter when there is one. The scroll position comes from listIndex and
	 * listTop, written by saveListPosition.
	 */
	void updateListView(final ListView l) {
		if (l != null) {
			/* Rebuild the list view based on the new playlist. */
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145998));
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			/* Restore the stored list position. */
			final int index;
			final int top;
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				// Without saved values the list starts at row 0, offset 0.
				getListView().setSelectionFromTop(index, top);
			}
			// needsInitialSync is one-shot and is cleared once both the playlist and the service
			// are present.
			if (needsInitialSync && playlist != null && audioService != null) {
				final boolean serviceTaken = playlist.isSamePlaylist(audioService.getPlaylist());

				/* Do we need to play anything? */
				if (audioService.isStopped()) {
					// A stopped service, or one paused on a different playlist, makes this
					// playlist take over from track 0.
					playTrack(0);
				} else if (audioService.isPaused() && !serviceTaken) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the given track and its stream metadata.
	 */
	void applyTrackMetadata(final AudioItem audioItem, final TrackMetadata metadata) {
		// An identity check: only the shared empty instance counts as no data. Example: stream
		// title "Live" gives the track title, two line separators, then "Live".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked so values from an earlier track never show.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the in-progress state at once and posts the display to the UI handler. The display
	 * therefore runs on the thread that created the activity.
	 */
	void showTrackInfoResult(final AudioItem audioItem,
			final TrackMetadata h) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (uiHandler != null) {
			uiHandler
			.post(new RemotePlayAfterLoadRunnable(this, audioItem, h));
		}
	}

	void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist, then stores it under
	 * PLAYLIST_MODE. The service's playlist is reshuffled only when its order differs from the one
	 * just shuffled here, so a shared playlist is not shuffled twice.
	 */
	private void setPlaylistMode(final PlayOrder mode, final String message) {
		/* Save the mode to the playlists. */
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist pPlaylist = null;
		if (audioService != null) {
			pPlaylist = audioService.getPlaylist();
		}
		if (pPlaylist != null) {
			pPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null ? !pPlaylist.hasSameOrder(playlist) : true) {
					pPlaylist.shuffle();
				}
			}
		}

		/* Update the indicators. */
		updateShuffleIndicator(mode);

		/* Save the playlist mode in the preferences. */
		final SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		/* Display the message in a toast if requested. */
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Stored under REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		/* Save the repeat mode to the audio service and the playlist. */
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		/* Update the appearance of the repeat indicator and save the mode. */
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		/* Display the repeat mode in a toast if requested. */
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(final boolean isPlaying) {
		// Pause shows only while this playlist is the one held by the service. Playback of another
		// playlist leaves the play button visible.
		final boolean playlistIsPlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Determines whether the given URI has already been cached.
	 */
	boolean isCached(final String uri) {
		// Null or empty URIs never count as cached, and nothing counts as cached while the cache
		// service is disconnected.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Null never counts as new.
	 */
	boolean hasNewHtml(final String currentTitle) {
		return currentTitle != null && !currentTitle.equals(lastBadHtml);
	}

	/**
	 * index is a playlist index and is also used as the adapter position. The list adapter must
	 * already be set.
	 */
	void playTrack(final int index) {
		/* Move the current track index of the playlist. */
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		/* Get the currently selected item. */
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			/* Play the audio. */
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				final Intent i = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
				startService(i);

				/* Make sure the seek bar and track title are up to date. */
				trackTitleView = null;
				// If the connection is not up yet, the same intent is used to bind.
				if (!serviceStarted) {
					bindRequested = true;
					bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the two playlists match.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// A service holding a different playlist is left unchanged. Otherwise the selection is
		// carried over. The service's index is kept if it still points at the service's current
		// item; if not, the item is looked up in the new list, first by item and then by URI.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						final AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// -1 or an out-of-range index leaves the new playlist's selection as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows a toast message.
	 * 
	 * @param message
	 *            the message to be shown.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			/* Construct the toast if it does not yet exist. */
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			/* Display the toast message. */
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Gets the display name of the specified ringtone type.
	 * 
	 * @param ringtoneType
	 *            the ringtone type. Valid values are
	 *            RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, and
	 *            RingtoneManager.TYPE_ALARM.
	 * @return the display name of the specified ringtone type.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		final String ringtoneTypeName;
		// Any other type throws IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Sets the text of the total time.
	 * 
	 * @param text
	 *            the text to be set.
	 */
	private void setTotalTime(final String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Sets the text of the current time.
	 * 
	 * @param text
	 *            the text to be set.
	 */
	final void setCurrentTime(final String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * The new playlist object goes to the manager through its static slot, and the resource array
	 * ids go in the intent. The manager expands the playlist and saves it. The result arrives as
	 * PLAYLIST_EXPANDED or as an ERROR broadcast with ERROR_EXPANDING; both hide the progress.
	 */
	final void expandPlaylist() {
		/* Get the information needed to expand the playlist. */
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145998_PlaylistManager.class);
		final Playlist pPlaylist =
				new PlaylistExpander(this)
		.setName("Audio145998/playlist_608572_608504_145998")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		/* Expand the playlist. */
		if (pPlaylist != null) {
			/* Hand the playlist object to the playlist manager. */
			Audio145998_PlaylistManager.setCurrentPlaylist(pPlaylist);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145998_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145998_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145998_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145998_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145998_playlist.json");
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			/* Start the progress indicator. */
			showProgress();
		} else {
			/* The expansion failed. Show an error message. */
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			/* Reflect the playlist in the display. */
			updateListView(getListView());
		}
	}

	/**
	 * statusText is stored even when there is no title view, so it still reaches the saved state.
	 */
	final void setTrackTitle(final String s) {
		statusText = s;
		/* Set the track name in the control bar. */
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Preferences win: with a store present, the result is the stored name or OFF. valueOf throws
	 * if the stored name is not a RepeatMode constant. The playlist and service fallbacks apply
	 * only when there are no preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same rule as getRepeatMode, with PLAYLIST_MODE and a default of SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		final SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Example: first visible row 5, scrolled 30 px past its top, stores listIndex 5 and listTop
	 * -30, which setSelectionFromTop restores.
	 */
	private void saveListPosition() {
		final int i = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int t = (v == null) ? 0 : (v.getTop());
		SharedPreferences p = getPreferences(0);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				/* Set the preference for listIndex and listTop. */
				e.putInt("listIndex", i);
				e.putInt("listTop", t);

				/* Save the player state and current track of the playlist. */
				if (playlist != null) {
					final PlayerState playerState = playlist.getPlayerState();
					e.putString("playerState", playerState.name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * True whenever the service holds this playlist, whether it is playing, paused or stopped.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Determines whether the device has a phone radio.
	 * 
	 * @return false if the device reports no phone type; otherwise, true.
	 */
	private boolean isGsmPhone() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		/* Without a telephony manager, assume ringtones can be set. */
		final int phoneType;
		final boolean isGsm;
		if (tm != null) {
			phoneType = tm.getPhoneType();
			// Any phone type except NONE counts, CDMA included.
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
				isGsm = true;
			} else {
				isGsm = false;
			}
		} else {
			isGsm = true;
		}
		return isGsm;
	}

	/**
	 * Prefers the service's current track and drops the no_track placeholder. Next comes the
	 * selected playlist item. The app name is the last fallback.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";

		/* Generate a "now playing" text for the audio service's track. */
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, trackName);
			} else {
				trackName = "";
			}
			nowPlayingText = trackName;

			/* Append the URI if requested. */
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			/* Create a "now playing" text for the selected item. */
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}

		/* If there is no now playing text, then use the app name. */
		if (nowPlayingText.length() == 0) {
			final String menuItemText = MenuHelper.getAppTitle(this, themeIndex);
			nowPlayingText = getString(R.string.listening_to, menuItemText);
		}

		/* Create a send intent. */
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return sendIntent;
	}

	/**
	 * Shows the progress indicator in the refresh action, or remembers to show
	 * it once the action is available.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * Hides the progress indicator.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Updates the seek bar, the times and the track title.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			/* Enable the seek bar only if our playlist is being played. */
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					/* Get the total time of the current track. */
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);

						/* Update the current time. */
						final String s = TimeFormatter.format(pos);
						setCurrentTime(s);
					} else {
						/* The position is unknown. Set the position to 0. */
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int len = audioService.getDuration();
					if (len != -1) {
						/* The length is known. */
						final String s = TimeFormatter.format(len);
						setTotalTime(s);
					} else {
						setTotalTime("0:00");
					}

					/* If the track is playing, then post the seek updater. */
					if (audioService.isPlaying()) {
						// Schedules seekRunnable 1000 ms from now, but only while playback is
						// running.
						seekBar.postDelayed(seekRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new RemoteSeekBarListener(this));

				/* Show the play or pause buttons. */
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		// The playlist must be in the manager's static slot before startService; the intent
		// carries only the file name.
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.action.SAVE",
				null, this,
				Audio145998_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145998_playlist.json");

		/* Hand the playlist to the playlist manager. */
		Audio145998_PlaylistManager.setCurrentPlaylist(playlist);

		/* Start the service, which will save the playlist. */
		startService(intent);
	}
}
