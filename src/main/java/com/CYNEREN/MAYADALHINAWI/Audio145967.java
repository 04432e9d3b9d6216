/*
 * Runs a list screen for one fixed set of tracks and connects it to a playback service, a download
 * cache service, a ringtone service and a playlist manager service, all driven by intents and
 * broadcasts. onStart binds the playback and cache services and registers four broadcast
 * receivers, and onStop undoes all of it, so every receiver and binding lives only between those
 * two calls. The `playlist` field is either built straight from resource arrays in onCreate or
 * replaced by the playlist manager's LOADED and EXPANDED broadcasts, which also hand it to the
 * playback service. Shuffle and repeat modes are kept in shared preferences and read back on each
 * use, and the trackInfo fields fill the track info dialog and are carried across recreation in
 * the saved state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Implements OnClickListener so the transport buttons and the shuffle and repeat indicator boxes
 * all route through onClick, which tells them apart by view id.
 */
public class Audio145967 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
	 * track info and get-track-info ids must stay distinct.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_DIALOG = 3;
	/**
	 * File name sent to the playlist manager with every LOAD, SAVE and EXPAND request, so all
	 * three work on the same stored playlist.
	 */
	static final String PLAYLIST_FILENAME = "Audio145967_playlist.json";
	/**
	 * Name given to every playlist this activity builds, both the direct build in onCreate and the
	 * one in expandPlaylist.
	 */
	private static final String PLAYLIST_URL = "Audio145967/playlist_608572_608504_145967";
	/**
	 * Context menu group ids: onContextItemSelected switches on the group id, while the item id
	 * carries the list row position.
	 */
	private static final int RINGTONE_CONTEXT_MENU_ITEM = 1;
	private static final int NOTIFICATION_CONTEXT_MENU_ITEM = 2;
	private static final int ALARM_CONTEXT_MENU_ITEM = 3;
	private static final int SHARE_CONTEXT_MENU_ITEM = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_ITEM = 6;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_ITEM = 11;
	private static final int DOWNLOAD_ONLY_CONTEXT_MENU_ITEM = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_ITEM = 13;
	private static final int PLAY_CONTEXT_MENU_ITEM = 14;
	private static final int PLAY_STREAM_CONTEXT_MENU_ITEM = 15;
	private static final int PAUSE_CONTEXT_MENU_ITEM = 16;
	private static final int STOP_CONTEXT_MENU_ITEM = 17;
	private static final int RESET_CONTEXT_MENU_ITEM = 18;
	private static final int DELETE_CONTEXT_MENU_ITEM = 19;
	private static boolean enabled = true;
	/**
	 * Decides, per screen key, whether the action bar shows home-as-up; onCreate asks it with the
	 * key "list".
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * -1 marks the theme as not yet read, so onCreate fetches it from MenuHelper only once per
	 * instance.
	 */
	int themeId = -1;

	private View trackInfoView;
	/**
	 * Saved as "ShowingTrackInfo"; when it comes back true, onCreate loads the playlist with a max
	 * age of 0, and onPrepareDialog fills the track info dialog only while it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched; it is saved as "GettingTrackInfo", and a non-null
	 * value after recreation tells onCreate that fetching had already begun.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by isNewHtml; volatile so a write from another thread is seen by the next read on
	 * the main thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Background task fetching track info; onDestroy cancels it and showTrackInfo clears it.
	 */
	MetadataTask pendingTask;
	/**
	 * Scroll offset of the track info dialog's scroll view, saved in onSaveInstanceState only
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Cache-state task; refreshCacheState replaces it and onStop cancels it.
	 */
	private CacheRefreshTask14 infoTask;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * True when the track arrays must be expanded by the playlist manager instead of built
	 * directly; it decides the path in onCreate, onRestart and onStop and is kept in the saved
	 * state.
	 */
	private boolean playlistExpandable;
	/**
	 * Cleared in onCreate; when set, restoreListState may start track 0 once and then clears it
	 * again.
	 */
	boolean needsSync;
	SeekBar seekBar;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	TextView indicatorView;
	private TextView trackTitleView;
	private TextView totalTimeView;
	/**
	 * Last text passed to setTrackTitle; it is saved and shown again by onCreate after recreation.
	 */
	String statusText;
	/**
	 * Keeps the refresh action in the options menu; onCreateOptionsMenu removes the item when this
	 * is false.
	 */
	private boolean needRefreshAction;
	/**
	 * Records that a progress spinner was asked for before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressShowing;
	private MenuItem refreshItem;
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to get the playlist index, in clicks and context menus alike.
	 */
	private int indexOffset;
	/**
	 * Single toast reused by showToast so a new message replaces the old one instead of queuing
	 * behind it.
	 */
	private Toast toast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * Set together with bindRequested; onStop unbinds when either is true and then clears both.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from binding a second time while a bind is still pending.
	 */
	private boolean bindRequested = false;
	boolean cacheBound;
	AudioCacheService cacheService;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; stays -1 when no display is returned.
	 */
	private int rotation = -1;
	PlaylistLoadTask pendingLoader;
	Playlist playlist;

	/**
	 * Connection for the playback service, bound in onStart or playTrack and released in onStop.
	 */
	private ServiceConnection serviceConnection = new PlaybackBinderConnection(this);

	/**
	 * Connection for the cache service, bound in onStart together with cacheReceiver and released
	 * in onStop.
	 */
	private ServiceConnection secondServiceConnection = new CacheBinderConnection(this);

	/**
	 * Drives the blinking of the current-time view while playback is paused; see
	 * startProgressBlink and stopProgressBlink.
	 */
	ProgressIndicator progressUpdater = new ProgressIndicator(
			new IndicatorBlinkRunnable(this));

	/**
	 * Looks up the current-time view on first use and keeps it; a layout without that view leaves
	 * the call without effect.
	 */
	final void setCurrentTime(String newTime) {
		if (indicatorView == null) {
			indicatorView = (TextView) findViewById(R.id.time_current);
		}

		if (indicatorView != null) {
			indicatorView.setText(newTime);
		}
	}

	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable seekUpdater = new ProgressUpdater10(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, wires the controls, restores saved state and then chooses how the
		// playlist is obtained: loaded from the manager, built directly from resource arrays, or
		// left to a manager run that is already busy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls are inflated from a stub; once inflated the stub is gone from the
		// layout, so this block does its work only on the first lookup.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep the id its own root declares instead of taking
			// one from the stub.
			stub.setInflatedId(View.NO_ID);
			View mainView = stub.inflate();

			// When inflation gives no view, the stub is hidden so it takes up no space.
			if (mainView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) mainView
						.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					// If the colour string cannot be parsed, the title keeps the colour from its
					// layout.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Play and pause buttons are cached in fields because updatePlayButtons toggles their
		// visibility later; prev and next are only wired here.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = this.findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = this.findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// The theme id is read only once; it also feeds the action bar, share text and the app
		// title.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		// The list must be registered so long presses reach onCreateContextMenu with adapter menu
		// info.
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio145967_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int color = 0x7f333333;
			frostingView.setBackgroundColor(color);
		}

		// Becomes true when the saved state holds an item whose track info was being fetched.
		boolean startedGettingTrackInfoAlready = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// These keys must match the ones written in onSaveInstanceState, or the values come
			// back null, false or 0.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			startedGettingTrackInfoAlready = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Shows the last title right away, before the service reports anything.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressShowing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		// Taken only when the playlist manager is neither loading nor expanding, so a run already
		// in progress is not started twice.
		if (!Audio145967_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio145967_track_types,
							R.array.Audio145967_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				long maxAge;

				// Showing or fetching track info forces a fresh load with max age 0; otherwise a
				// stored playlist up to 24 * 60 * 60 * 1000 = 86,400,000 ms old is accepted.
				if (showingTrackInfo || startedGettingTrackInfoAlready) {
					maxAge = 0;
				} else {
					maxAge = 24 * 60 * 60 * 1000;
				}

				loadPlaylist(maxAge);
			} else {
				// A playlist that needs no expansion is built straight from the resource arrays
				// with the saved play order and repeat mode, and the list is filled at once.
				playlist = new PlaylistExpander(this)
						.setName(PLAYLIST_URL)
						.setTracks(this, R.array.Audio145967_track_files,
								R.array.Audio145967_track_titles,
								R.array.Audio145967_track_descriptions,
								R.array.Audio145967_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				restoreListState(lv);
			}
		} else {
			// During a manager run only a fresh start recomputes expandability; after recreation
			// the saved values are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio145967_track_types,
								R.array.Audio145967_track_files);
			}

			// An expansion already under way shows the spinner, which PlaylistManagerReceiver
			// hides when EXPANDED or ERROR_EXPANDING arrives.
			if (Audio145967_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Records the rotation; with no default display it stays -1.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending track info task and drops the service reference and background image
		// drawables, so nothing keeps working against a destroyed activity.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Maps the row to a playlist index, for example row 3 with offset 0 plays track 3;
		// negative indexes are ignored.
		int index = position + indexOffset;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid non-null item, a non-stream
	 * track and, for the ringtone type, a phone radio; the first failure shows a long toast and
	 * returns. Only when all pass does it start SetRingtoneService with the item, the playlist
	 * folder and the ringtone type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = android.os.Environment.getExternalStorageState();

		if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;

		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		}

		if (item == null) {
			Toast.makeText(this,
					R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Live streams have no file to use, so they are refused for every type.
		if (item.getTrackType().isLiveStream()) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_live_stream,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Notification and alarm sounds are allowed without a phone radio; only the ringtone type
		// needs one.
		if (!hasVoiceRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this,
					R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
				item);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
				playlist.getFolder());
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
				ringtoneType);
		startService(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids get the raw row position; onContextItemSelected adds indexOffset back, so the
		// offset is applied once.
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the menu is only registered for the list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + indexOffset;

		// An invalid position or a missing playlist yields a menu with no items.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_track_info);

				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(DOWNLOAD_ONLY_CONTEXT_MENU_ITEM, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(CANCEL_DOWNLOAD_CONTEXT_MENU_ITEM, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only on devices with a phone radio, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasVoiceRadio()) {
				menu.add(RINGTONE_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(NOTIFICATION_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(ALARM_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position; -1 means the item did not come from a list row and
		// goes to the superclass.
		int position = item.getItemId();

		if (position != -1) {
			position += indexOffset;

			switch (item.getGroupId()) {
			case RINGTONE_CONTEXT_MENU_ITEM:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_ITEM:
				if (notificationEnabled) {
					setRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU_ITEM:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXT_MENU_ITEM:
				// Shares the item description, or a "listening to" line with the app title when
				// the description is empty.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						String descr = null;

						if (audioItem != null) {
							descr = describeItem(audioItem);
							String shareMessage;

							if (descr.length() != 0) {
								shareMessage = descr;
							} else {
								shareMessage = getString(
										R.string.listening_to,
										MenuHelper
												.getAppTitle(this,
														themeId));
							}

							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									shareMessage);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;
			case TRACK_INFO_CONTEXT_MENU_ITEM:
				AudioItem itemWithTrackInfo = null;

				if (playlist != null) {
					itemWithTrackInfo = playlist.getItem(position);
				}

				if (itemWithTrackInfo != null) {
					itemWithTrackInfo.getTrackType().isLiveStream();

					// Stores the item and opens the progress dialog; onPrepareDialog for that
					// dialog is what starts the fetch.
					pendingItem = itemWithTrackInfo;
					showDialog(GET_TRACK_INFO_DIALOG);
				}
				break;

			case DOWNLOAD_AND_PLAY_CONTEXT_MENU_ITEM:
				// Downloads directly through a bound cache service, or else through a DOWNLOAD
				// intent carrying the URI and an autoplay flag of true.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;

			case DOWNLOAD_ONLY_CONTEXT_MENU_ITEM:
				// Same as download-and-play, with autoplay false both in the direct call and in
				// the intent.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;

			case CANCEL_DOWNLOAD_CONTEXT_MENU_ITEM:
				// Cancelling needs the bound cache service; there is no intent path for it.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case PLAY_CONTEXT_MENU_ITEM: {
				playTrack(position);
				break;
			}

			case PLAY_STREAM_CONTEXT_MENU_ITEM: {
				playTrack(position);
				break;
			}

			case PAUSE_CONTEXT_MENU_ITEM: {
				// Pause and stop act only when the service holds this same playlist and the
				// position is its current track; otherwise nothing happens.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			}

			case STOP_CONTEXT_MENU_ITEM: {
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}

				break;
			case RESET_CONTEXT_MENU_ITEM: {
				// For the current track of this playlist it seeks to 0 and clears saved progress;
				// for any other track it only clears saved progress, which needs the cache
				// service. The rows are redrawn whenever something was reset.
				if (audioService != null && playlist != null) {
					boolean playlistChanged;

					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(position), 0);
						}

						playlistChanged = true;
					} else if (cacheService != null) {
						cacheService
								.setProgress(playlist.getItemUri(position), 0);
						playlistChanged = true;
					} else {
						playlistChanged = false;
					}

					if (playlistChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case DELETE_CONTEXT_MENU_ITEM: {
				// Removes the cached file directly when the cache service is bound, or sends a
				// DELETE intent with the URI otherwise.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						String uri = audioItem.getUri();

						if (cacheService != null) {
							cacheService.removeFile(uri);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									uri);
							startService(intent);
						}
					}
				}
			}

				break;
			default:
				return super.onContextItemSelected(item);
			}

			// Every handled group reports true, even when its checks let nothing happen.
			return true;
		}

		// Reached only for position -1.
		return super.onContextItemSelected(item);
	}

	/**
	 * Records the text in statusText before showing it, so it is saved and can be compared even
	 * when the title view is missing.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored play order name, defaulting to SEQUENTIAL; the stored value must be a
	 * PlayOrder name, as valueOf throws on anything else.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);

		if (sharedPrefs != null) {
			String nameString = sharedPrefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());

			result = PlayOrder.valueOf(nameString);
		}

		// This chain of playlist, service and SEQUENTIAL runs only when no preferences object is
		// returned.
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Same pattern as getPlaylistMode for the repeat mode, with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);

		if (sharedPrefs != null) {
			String nameString = sharedPrefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());

			result = RepeatMode.valueOf(nameString);
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its top pixel offset in the activity's private preferences,
	 * which restoreListState reads back, plus the player state name and current track when a
	 * playlist exists.
	 */
	private void savePosition() {
		int idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = 0;

		// With no child view shown, the top offset stays 0.
		if (v != null) {
			top = v.getTop();
		}

		SharedPreferences prefs = getPreferences(0);

		if (prefs != null) {
			SharedPreferences.Editor prefEd = prefs.edit();

			if (prefEd != null) {
				prefEd.putInt("listIndex", idx);
				prefEd.putInt("listTop", top);

				if (playlist != null) {
					String stateString = playlist.getPlayerState().name();

					prefEd.putString("playerState", stateString);

					int trackNumber = playlist.getCurrentIndex();

					prefEd.putInt("currentTrack", trackNumber);
				}

				prefEd.commit();
			}
		}
	}

	/**
	 * True only when both service and playlist exist and the service holds this same playlist;
	 * most playback UI checks go through it.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		int resID = -1;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resID = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resID = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resID = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		name = getString(resID);

		return name;
	}

	/**
	 * Builds the title, then any of album, artist and year in parentheses, then the URI for remote
	 * items, and wraps it in the "listening to" string. Example: title "A", no album, artist "B",
	 * year "C" gives "A (B, C)". With no title it uses the URI, and a null item gives the wrapper
	 * around an empty string.
	 */
	private String describeItem(AudioItem item) {
		String result;
		String f = "";

		if (item != null) {
			String itemTitle = item.getTitle();

			if (itemTitle != null && itemTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				// Holds the year despite the variable's name.
				String composer = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasComposer = composer != null && composer.length() > 0;

				if (hasAlbum || hasArtist || hasComposer) {
					f += itemTitle + " (";

					if (hasAlbum) {
						f += album;

						if (hasArtist) {
							f += ", " + artist;
						}

						if (hasComposer) {
							f += ", " + composer;
						}
					} else if (hasArtist) {
						f += artist;

						if (hasComposer) {
							f += ", " + composer;
						}
					} else if (hasComposer) {
						f += composer;
					}

					f += ")";
				} else {
					f = itemTitle;
				}

				// Remote items add their URI after a space, so the shared text points at the
				// stream.
				if (item.isRemote()) {
					if (f.length() > 0) {
						f += " ";
					}

					f += item.getUri();
				}
			} else {
				String assetName = item.getUri();

				if (assetName != null && assetName.length() > 0) {
					f = item.getUri();
				}
			}
		}

		result = getString(R.string.listening_to, f);
		return result;
	}

	/**
	 * A missing telephony manager counts as having a radio; otherwise any phone type other than
	 * NONE does.
	 */
	private boolean hasVoiceRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track text, plus the URI of a
	 * remote current item; without a service track it describes the playlist's current item; if
	 * still empty it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.isRemote()) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}

				shareMessage += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMessage = describeItem(playlist.getCurrentItem());
		}

		if (shareMessage.length() == 0) {
			String radioName = MenuHelper.getAppTitle(this, themeId);
			shareMessage = getString(R.string.listening_to, radioName);
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		return intent;
	}

	/**
	 * Creates the adapter on first use or points the existing one at the current playlist, then
	 * scrolls back to the saved row and pixel offset.
	 */
	void restoreListState(ListView lv) {
		if (lv == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio145967));
		} else {
			final PlaylistAdapter fAdapter = (PlaylistAdapter) getListAdapter();

			if (fAdapter != null) {
				fAdapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(0);

		if (prefs != null) {
			int lastListIndex = prefs.getInt("listIndex", 0);
			int lastListTop = prefs.getInt("listTop", 0);

			getListView().setSelectionFromTop(lastListIndex, lastListTop);
		}

		// needsSync starts track 0 only when the service is stopped, or paused on another list. It
		// is then cleared so this happens once.
		if (needsSync && playlist != null && audioService != null) {
			boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

			if (audioService.isStopped()
					|| (audioService.isPaused() && !playingThisPlaylist)) {
				playTrack(0);
			}

			needsSync = false;
		}
	}

	// Fills the track info fields from a live stream's server metadata.
	void applyStreamMetadata(AudioItem item, TrackMetadata metadata) {
		// Comparison is by identity with the empty sentinel, so only real metadata fills the
		// listener and bitrate text.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// Example: item "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Streams have no artist, album or year, so these are cleared so that values from an
		// earlier track do not show.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// Pending state is cleared before posting, so a save after this point does not restart the
		// fetch on recreation.
		pendingTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new TrackPreparedRunnable(this, audioItem, metadata));
		}
	}

	boolean isCached(String uri) {
		// Requires the bound cache service and a non-empty URI, then checks that the file exists
		// at the service's local path.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current
	// track selected when both lists hold the same tracks.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				// Must run before isEqualTo.
				Playlist.prepareComparison();

				if (!serviceList.isEqualTo(playlist)) {
					// A different playlist in the service is left alone and not replaced.
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}

					int position = serviceList.getCurrentIndex();

					// When the service's index is -1 or no longer points at its current item, the
					// item is looked up in the new list, first by item and then by URI; not found
					// leaves -1.
					if (position == -1
							|| !AudioItem.isSame(serviceList.getItem(position),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							position = newPlaylist.indexOf(current);

							if (position == -1) {
								position = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							position = -1;
						}
					}

					// An index of -1 or out of range keeps the new list's own current index.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}

				// The player state is copied even when the lists are equal, so the rows show the
				// right state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// Stops the blinking time display and shows it again.
	private void stopProgressBlink() {
		if (progressUpdater != null && indicatorView != null) {
			progressUpdater.stopBlinking();
			indicatorView.setVisibility(View.VISIBLE);
		}
	}

	private void startProgressBlink() {
		if (progressUpdater != null) {
			progressUpdater.startBlinking();
		}
	}

	/**
	 * Looks up the seek bar if needed, zeroes it and shows 0:00.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Both indicators are read from preferences, not from the playlist.
	 */
	private void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	final void savePlaylist() {
		// Publishes this playlist through the manager's static current-playlist slot, then sends
		// SAVE with the file name.
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.SAVE",
				null, this, Audio145967_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audio145967_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Static class whose activity field is set in onStart before it is registered; it must be set
	 * before any broadcast arrives.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio145967 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each cache report redraws the rows and runs the cache-state task again. A download
			// that ends in ERROR or CANCELLED is also told in a toast.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			activity.refreshCacheState();
			String status = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");

			// Other statuses only redraw and refresh.
			if (CacheState.ERROR.name().equals(status)
					|| CacheState.CANCELLED.name().equals(status)) {
				Toast.makeText(activity,
						CacheState.ERROR.name().equals(status) ? R.string.download_failed
								: R.string.download_cancelled, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles playback broadcasts using the outer activity's fields; it is registered in onStart
	 * and unregistered in onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Audio145967 activity;

		public AudioServiceReceiver(Audio145967 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored unless the service is playing this playlist, so another
			// list's playback cannot change this screen.
			if (!isPlaylistPlaying()) {
				return;
			}

			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// The state extra must be a PlayerState name, as valueOf throws otherwise.
				PlayerState state = PlayerState.valueOf(stateString);

				switch (state) {
				// Preparing shows the new title and the pause button and zeroes the position;
				// Stopped resets the bar and shows play; Playing restarts seek updates; Paused
				// shows play and starts the time blinking.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					updatePlayButtons(true);
					stopProgressBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					setCurrentTime("0:00");
					break;
				case Stopped:
					resetSeekBar();
					updatePlayButtons(false);
					stopProgressBlink();

					// Clears the title unless it already shows the no-track text.
					if (statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					updateSeekBar();
					updatePlayButtons(true);
					stopProgressBlink();
					break;
				case Paused:
					updatePlayButtons(false);
					startProgressBlink();
					break;
				default:
					break;
				}

				BaseAdapter adapter = (BaseAdapter) getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// The cache entries follow the player's new state too.
				refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {

				if (seekBar != null) {
					// The position extra defaults to 0 and sets both the bar and the time text.
					int position = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");

				// An empty text becomes the no-track text; while stopped, a new text is blanked
				// unless the title already shows no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null
						&& audioService.getState() == PlayerState.Stopped) {
					if (statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				setTrackTitle(nowPlayingText);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");

				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio145967 activity;

		public SetRingtoneReceiver(Audio145967 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Reacts to the playlist manager: LOADED and EXPANDED install the manager's current playlist,
	 * NOT_LOADED starts an expansion, and ERROR with ERROR_EXPANDING hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio145967 activity;

		public PlaylistManagerReceiver(Audio145967 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String statusString;

			if ("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, since it compares the service's list
				// with the old one; a service with no list also counts.
				boolean shouldPlay = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService
								.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				Playlist playlist = Audio145967_PlaylistManager
						.getCurrentPlaylist();

				if (playlist != null) {
					// The loaded list takes the modes saved in preferences, so a stored list never
					// overrides the user's current choice.
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
					activity.updateIndicators();
					// Saves after every load, unlike the EXPANDED branch, where the expand request
					// already asked for saving.
					activity.savePlaylist();

					if (shouldPlay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					activity.updateSeekBar();

					if (activity.audioService != null
							&& activity.isPlaylistPlaying()
							&& activity.audioService.getState() == PlayerState.Paused) {
						// A paused track of this playlist starts the time blinking again.
						activity.startProgressBlink();
					}
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				activity.expandPlaylist();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean shouldPlay = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService
								.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				Playlist playlist = Audio145967_PlaylistManager
						.getCurrentPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
					activity.updateIndicators();

					if (shouldPlay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden even when no playlist came back.
				activity.hideProgress();
			} else if (!"com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.ERROR"
							.equals(action)) {
				statusString = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);

					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows the spinner in the refresh item when it exists; otherwise it sets progressShowing so
	 * onCreateOptionsMenu shows it later.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressShowing = false;
	}

	/**
	 * Publishes a playlist built with no tracks as the manager's current one, then sends EXPAND
	 * with the four track resource array ids, the file name and save-after-expanding set. If the
	 * build fails it shows a toast and fills the list with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio145967_PlaylistManager.class);

		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setName(PLAYLIST_URL).setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (expandedPlaylist != null) {
			Audio145967_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145967_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145967_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145967_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145967_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Asks the manager to load the stored file; maxAge in milliseconds bounds how old the file may
	 * be, 0 for any age at all.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.action.LOAD",
				null, this, Audio145967_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	final void updateSeekBar() {
		// Always looks the bar up again, since onStop drops the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			boolean playingThisPlaylist = audioService != null
					&& isPlaylistPlaying();

			// The bar is enabled only while the service holds this playlist; otherwise it is
			// disabled and left as it is.
			if (playingThisPlaylist) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					// The title is set from the service only when the view was cleared by
					// playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();

					// A position or duration of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration2 = audioService.getDuration();

					if (duration2 != -1) {
						setTotalTime(TimeFormatter.format(duration2));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Starts the one-second updates only while playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekProgressListener3(this));

				boolean isPlaying = audioService.isPlaying();
				updatePlayButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Caches the total-time view on first use, like setCurrentTime.
	 */
	private void setTotalTime(String newTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(newTime);
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position on every pause, so restoreListState can return to it.
		savePosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each of the artist, album, year, stream and description sections shows its heading,
		// separator and text only when its string is non-empty; a missing title shows the no-title
		// text.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				String value;
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						value = trackInfoTitle;
					} else {
						value = getString(R.string.track_has_no_title);
					}

					textView.setText(value);
				}

				View separatorLine;
				View labelView = trackInfoView
						.findViewById(R.id.artist_heading);
				separatorLine = trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.album_heading);
				separatorLine = trackInfoView
						.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.year_heading);
				separatorLine = trackInfoView
						.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				separatorLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView
						.findViewById(R.id.description_heading);
				separatorLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {

					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (sv != null) {
							// The scroll is posted so it runs after the description text has been
							// laid out.
							sv.post(new ScrollToPositionRunnable12(this, sv));
						}
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}

					if (separatorLine != null) {
						separatorLine.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GET_TRACK_INFO_DIALOG) {
			AudioItem item = pendingItem;

			if (item != null) {
				// For a live stream it fetches server metadata only when isNewHtml accepts the
				// URI, and otherwise shows the info at once with empty metadata.
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						CacheLoadListener listener = new CacheLoadListener(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback15 callback = new TrackInfoCallback15(
							this, item);

					// Asset files are opened through the asset manager at folder/name, for example
					// folder "music" and name "a.mp3" give "music/a.mp3"; a null or empty folder
					// uses the name alone.
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						pendingTask = task;

						try {
							String name = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder
									+ "/" + name
									: name;

							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new TrackInfoRunnable8(this, item));
							}
						}
					} else {
						// Non-asset files are read by URI in a separate task.
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, a runnable reporting that no info could be got is posted.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable2(this));
				}
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder newShuffleMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);

		if (view != null) {
			switch (newShuffleMode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the order on the activity's list and shuffles it, then sets the service's list and
	 * shuffles that only if its order differs from the activity's. It persists the mode and shows
	 * the message when one is given.
	 */
	private void setShuffleMode(PlayOrder newMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);

			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist listToUse = null;

		if (audioService != null) {
			listToUse = audioService.getPlaylist();
		}

		if (listToUse != null) {
			listToUse.setPlayOrder(newMode);

			if (newMode == PlayOrder.SHUFFLE) {
				boolean equal;

				if (playlist != null) {
					equal = listToUse.hasSameOrder(playlist);
				} else {
					equal = false;
				}

				if (!equal) {
					listToUse.shuffle();
				}
			}
		}

		updateShuffleIndicator(newMode);

		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);

		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (editor != null) {
				String nameString = newMode.name();

				editor.putString("PLAYLIST_MODE", nameString);
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode not listed shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode newRepeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

		if (view != null) {
			switch (newRepeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the activity's list, updates the icon and persists the
	 * mode name.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);

		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);

		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (editor != null) {
				String nameString = newMode.name();

				editor.putString("REPEAT_MODE", nameString);
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * True for any non-null string other than lastBadHtml; while lastBadHtml is null, every
	 * non-null string counts as new.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and sends a play intent with
	 * the index. If the service is not bound, the same intent is used to bind it; otherwise the
	 * seek bar is refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Requires an adapter; nothing is played when the adapter returns no item for the position
		// or no service is connected.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is turned off before the explicit play request.
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Cleared so the next updateSeekBar looks the view up again and shows the new track's
			// title.
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Pause is shown only when playing this playlist, and exactly one of play and pause is visible
	 * whenever both buttons exist.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause = playing && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty or null messages are dropped.
	 */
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
	 * Resumes the manager's work after a restart: an EXPANDED status expands again, and SAVED
	 * loads the file, accepting one up to a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio145967_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it and clears it so it is used only once.
		listState = savedInstanceState.getParcelable("listState");
	}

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
		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the keys that onCreate and onRestoreInstanceState read back; a key renamed on one
		// side silently loses that value.
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the track info dialog is open.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);

			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the playback service once, then registers each receiver only when its field is
		// null, so a repeated onStart registers nothing twice, and ends by refreshing the seek
		// bar.
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// The bind sends the START action with player type 0.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
					0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145967.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
			// Not guarded by a bound flag; the cacheReceiver null check keeps it to one bind per
			// start.
			bindService(new Intent(this, AudioCacheService.class),
					secondServiceConnection, BIND_AUTO_CREATE);
		}

		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void onCacheDisconnected(Audio145967 activity) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		onCacheDisconnected(this);
		infoTask = new CacheRefreshTask14();
		infoTask.audio = this;
		infoTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Audio145967_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinds even a bind that has not connected yet, so both flags are cleared for the next
		// onStart.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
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

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(secondServiceConnection);
		}

		// Dropped so updateSeekBar and setTrackTitle look the views up again after a restart.
		trackTitleView = null;
		seekBar = null;
		// Any spinner is hidden, since the refresh item is rebuilt with the menu.
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	/**
	 * Handles stop, refresh, share, shuffle, repeat and current-track items here; anything not
	 * marked handled goes to MenuHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}

			handled = true;
			break;

		case R.id.refresh:
			// Saves the scroll position before asking the manager to expand again.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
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

			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = MenuHelper.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			// Shows a spinner requested before the menu existed, now that the refresh item is
			// known.
			if (progressShowing) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeBox = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeBox != null) {
			SubMenu shuffleSubmenu = shuffleModeBox.getSubMenu();

			if (shuffleSubmenu != null) {
				MenuItem itemToCheck;
				PlayOrder playOrder = getPlaylistMode();

				// Any order other than SEQUENTIAL checks shuffle-on.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					itemToCheck = shuffleSubmenu
							.findItem(R.id.shuffle_mode_off);
				} else {
					itemToCheck = shuffleSubmenu
							.findItem(R.id.shuffle_mode_on);
				}

				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}

		MenuItem repeatModeBox = menu.findItem(R.id.repeat_mode);

		if (repeatModeBox != null) {
			SubMenu repeatSubmenu = repeatModeBox.getSubMenu();

			if (repeatSubmenu != null) {
				MenuItem itemToCheck;
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					itemToCheck = repeatSubmenu
							.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					itemToCheck = repeatSubmenu
							.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					itemToCheck = repeatSubmenu
							.findItem(R.id.repeat_mode_all);
					break;
				default:
					itemToCheck = repeatSubmenu
							.findItem(R.id.repeat_mode_off);
					break;
				}

				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Plays the playlist's current index, or 0 when there is no playlist.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While this playlist plays, the service moves the track; otherwise only the local
				// cursor moves and the rows are redrawn, which starts no playback.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();

					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();

					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle, showing a toast for the new state.
				PlayOrder playOrder = getPlaylistMode();

				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode currentMode = getRepeatMode();

				switch (currentMode) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialogHelper.createDialog(this);
			break;
		}

		// The inflated layout is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll offset.
		case TRACK_INFO_DIALOG: {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.audio_track_info, null);
			trackInfoView = layout;

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(layout)
					.setPositiveButton(android.R.string.ok,
							new DismissFlagClickListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this))
					.create();
			break;
		}

		case GET_TRACK_INFO_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// The cancel listener is given the activity, so cancelling the dialog can act on the
			// fetch in progress.
			progressDialog.setOnCancelListener(new CancelTaskCancelListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
