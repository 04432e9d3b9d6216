/*
 * Shows a playlist built from this activity's resource arrays as a list with play, pause,
 * previous, next, seek, shuffle and repeat controls, and drives a separate audio service and audio
 * cache service from it. onStart binds both services and registers four broadcast receivers that
 * call back into the package-visible fields and methods here; onStop unbinds and unregisters them
 * and nulls cached views. The playlist is either built at once or, when expandable, loaded,
 * expanded and saved through Audio145991_PlaylistManager, which answers through
 * PlaylistManagerReceiver. Shuffle and repeat choices live in the AudioActivity shared preferences
 * and are reapplied to each playlist the activity takes on.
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
import android.text.format.DateUtils;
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

public class Audio145991 extends SherlockListActivity implements View.OnClickListener {
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	MetadataTask trackInfoTask;
	/**
	 * Compared with a live stream's URI in isDifferentFromLastHtml; when equal, no metadata fetch
	 * starts and empty metadata is posted instead. It is saved and restored under LastBad7Html,
	 * and volatile makes a write from any thread visible to the main thread.
	 */
	volatile String lastBadHtml;
	private PlaylistLoadTask loadTask;
	PlaylistLoadTask saveTask;
	/**
	 * Read from the default display in onCreate; -1 until then or when no display is returned.
	 */
	private int displayRotation = -1;
	private boolean playlistExpandable;
	/**
	 * One-shot flag consumed by bindListAdapter: when set and a service is bound, that call may
	 * autoplay track 0 and then clears it. onCreate resets it to false.
	 */
	boolean needsListRefresh;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig = false;
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is requested before onCreateOptionsMenu has found
	 * refreshMenuItem; that method then shows it. It is saved across recreation under
	 * StartProgressWhenActionReady.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices. It is 0 here, so list position 3 is
	 * playlist index 3.
	 */
	private int listOffset = 0;
	Playlist playlist;
	AudioService audioService;
	private Audio145991$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioServiceConnection = new SecondaryAudioServiceConnection(this);
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new SecondaryCacheServiceConnection(this);
	private Audio145991$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145991$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145991$AudioCacheServiceReceiver audioCacheServiceReceiver;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means not yet read; onCreate fills it from MenuHelper.getThemeId.
	 */
	int themeIndex = -1;
	/**
	 * Mirrors the last text given to setTrackTitle, even when no title view exists; the receiver
	 * compares it with no_track, and it is saved as StatusText.
	 */
	String statusText;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;
	boolean pendingStart;
	/**
	 * onStart binds only when both serviceBound and bindRequested are false, and onStop unbinds
	 * when either is true and then clears both, so one bind is matched by one unbind.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches that gate both the context menu entries and the commands they run; all
	 * start true here.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	boolean handlerEnabled = false;
	private final Handler mainHandler = new Handler();
	/**
	 * Blinks the elapsed time while playback is paused and stops blinking for the other states.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new SecondaryBlinkRunnable(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekBarUpdater = new SeekBarUpdateRunnable(this);

	private static boolean autoRefreshEnabled = true;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop act only with a bound service. Previous and next drive the service when
	 * it holds this playlist, otherwise they move only the activity's own playlist cursor and
	 * redraw the rows, and with no playlist they show a toast.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before the play intent so TRACK_INDEX refers
					// to it; with no playlist the index falls back to 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int startIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", startIndex);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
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
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF to ONE_TRACK
				// to ALL_TRACKS and back to OFF; each step persists the mode and shows a toast.
				PlayOrder shuffle = getShuffleMode();
				if (shuffle == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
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
				}
			}
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Get the context menu item and execute the command it represents.
		boolean result = false;
		// The item id is the list position set in onCreateContextMenu and the group id picks the
		// command, so both methods must agree on group numbers. An id of -1 goes straight to
		// super.
		int index = item.getItemId();
		if (index != -1) {
			result = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// A disabled feature makes its command do nothing while the item still counts as
				// handled.
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// The share text is sent as plain text with ACTION_SEND; the activity
							// starts only when an item was found.
							String statusText = buildListeningText(selectedItem);
							if (statusText.length() == 0) {
								statusText = getString(R.string.listening_to,
										MenuHelper.getAppTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// The item is stored for onPrepareDialog, which starts the metadata fetch
						// when dialog 3 is shown.
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Downloads into the cache with autoplay. The bound cache service is used directly
			// when present; otherwise the service is started with a DOWNLOAD intent carrying the
			// URI and AUTOPLAY true. Live streams and items that are not cacheable are skipped.
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if ((selectedItem != null) && (selectedItem.isCacheable()) 
							&& (!selectedItem.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), 
									false, true);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", 
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Same as group 11, but with AUTOPLAY false on both paths.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if ((selectedItem != null) && (selectedItem.isCacheable()) 
							&& (!selectedItem.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", 
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; without one the command does nothing.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen row, the same as tapping it.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pauses only when the chosen row is the current track of the playlist the service
				// holds; the service is refreshed and autoplay is turned off before the pause
				// action starts. Group 17 does the same with the stop action.
				if ((audioService != null) && (playlist != null)) {
					boolean playing = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(index));
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean playing = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(index));
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// Rewinds a track. When the row is the service's current track the service seeks
				// to 0 and the cache progress for its URI is reset; otherwise only the cache
				// progress is reset, which needs the cache service. Rows are redrawn only when
				// something changed.
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()))
							&& (playlist.isCurrentIndex(index));
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							String fromUri = playlist.getItemUri(index);
							audioCacheService.setProgress(fromUri, 
									0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							String fromUri = playlist.getItemUri(index);
							audioCacheService.setProgress(fromUri, 
									0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) 
								getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Deletes the cached file, through the bound cache service or else by
						// starting it with a DELETE intent for the item's URI.
						if (audioCacheService != null) {
							audioCacheService.removeFile(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the ids from music_controls, which the
			// findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView header = (TextView) 
						inflated.findViewById(R.id.track_title);
				if (header != null) {
					// A colour string that fails to parse leaves the default text colour.
					try {
						int color = ColorParser.parseColor("#bebebe");
						header.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons are looked up once and cached; updatePlayPauseButtons repeats the lookup if they
		// are still null.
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

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);

		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// The helper decides home-as-up for the key "list"; the theme is then applied to the
			// bar.
			MenuHelper.setupActionBar(ab, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, ab, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(
				R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.audio145991_background_image);
		}
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7f333333);
		}

		// Restores the dialog and title state that onSaveInstanceState wrote under the same keys;
		// absent keys read as null, false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String DEBUG_TAG = ("got mLastBad7Html: " + lastBadHtml);
			trackInfoItem = savedInstanceState.getParcelable(
					"GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;
		// When the manager is idle, an expandable playlist is requested asynchronously and arrives
		// through PLAYLIST_LOADED; otherwise the playlist is built at once from the resource
		// arrays and shown.
		if (!Audio145991_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio145991_track_types, R.array.Audio145991_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The conditional applies to the whole OR: with track info showing or an item
				// restored from state the age is 0L, otherwise one day.
				long maxAge = (showingTrackInfo || 
						(trackInfoItem != null) ? 0L 
								: DateUtils.DAY_IN_MILLIS);
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this).setName(
						"Audio145991/playlist_608572_608504_145991")
						.setTracks(this, R.array.Audio145991_track_files, 
								R.array.Audio145991_track_titles, 
								R.array.Audio145991_track_descriptions, 
								R.array.Audio145991_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start works out expandability itself and a
			// recreated activity keeps the restored flags. An expansion in progress shows the
			// spinner, which is deferred until the menu exists.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, 
						R.array.Audio145991_track_types, R.array.Audio145991_track_files);
				playlistExpandable = needRefreshAction;
			}
			if (Audio145991_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) 
				findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// The rotation is recorded for displayRotation; a null display leaves it at -1.
		Display display = 
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items carry the list position as their id and the command as their group id,
		// matching onContextItemSelected. Nothing is added unless position plus listOffset is a
		// valid playlist index.
		int index = itemInfo.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(index))) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, itemInfo.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, itemInfo.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, itemInfo.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, the same test setAsSound repeats before
			// acting.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, itemInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, itemInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, itemInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, itemInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 from AboutDialogHelper, 2 the track info view, 3 a spinner shown while metadata
	 * loads.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = AboutDialogHelper.createDialog(this);
			break;
		case 2:
			LayoutInflater trackInfoInflater = LayoutInflater
					.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = trackInfoInflater.inflate(
					R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, 
					new TrackInfoOkListener991(this))
			.setOnCancelListener(new TrackInfoCancelListener991(this)).create();
			break;
		case 3:
			// An indeterminate spinner; its cancel listener receives the activity so it can act on
			// the pending fetch.
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new ProgressCancelListener991(this));
			result = pdialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, so its text reflects the track at the time
        // the menu is created.
        if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();

					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set; a spinner requested earlier
		// is shown as soon as the item is found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;

		// Cancels a running track info fetch and drops the references to the pending item, the
		// service and the background image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Clearing both drawables releases the loaded background image with the activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView listView, View view, int position,
			long id) {

		int index = position + listOffset;
		// Negative indices are ignored; all others go to playTrack.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is stored before expanding so bindListAdapter can restore it
			// when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		// Shuffle cases leave result false, so the item is also offered to MenuHelper and
		// super.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; without one result stays false and the item falls
			// through to MenuHelper and super.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		// Items not handled here are offered to MenuHelper and then to super, in that order.
		return result || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and player state are stored on every pause so bindListAdapter can
		// restore the position later.
		saveListPosition();
		retainingConfig = false;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each field's heading, line and text are shown when the stored value is
		// non-empty and hidden otherwise; an empty title instead shows track_has_no_title. Nothing
		// changes unless showingTrackInfo is set and the view exists.
		if (id == 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText
						.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null)
						&& (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting queues the runnable on the scroll view, so it runs on a
							// later main-loop pass rather than inside this call.
							scrollView.post(new ScrollRunnable991(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3 the fetch for trackInfoItem starts: live streams use MetadataFetchTask
			// unless the URI equals lastBadHtml, in which case empty metadata is posted at once;
			// other items use AssetMetadataTask for assets and StreamInfoTask otherwise. Each
			// callback is given the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				String url = item.getUri();
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentFromLastHtml(url)) {
						trackInfoItem = item;
						MetadataCallback991 metadataCallback = new MetadataCallback991(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(
								metadataCallback);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					InfoCallback991 infoCallback = new InfoCallback991(this, item);
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(infoCallback);
						trackInfoTask = assetTask;
						AssetFileDescriptor afd = null;
						try {
							url = item.getUri();
							// Asset paths are prefixed by the playlist folder, so folder "music"
							// and URI "a.mp3" open "music/a.mp3"; a missing or empty folder leaves
							// the URI alone.
							String path = playlist != null ? playlist.getFolder() : null;
							if ((path != null) && (!"".equals(path))) {
								url = path + "/" + url;
							}
							afd = getAssets().openFd(url);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler
								.post(new SecondaryTrackLoadRunnable(this, item, null));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { url });
					}
				}
			} else {
				if (mainHandler != null) {
					// With no pending item a runnable is posted instead of a fetch.
					mainHandler.post(new NoItemRunnable991(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the modes stored in preferences, so the menu
		// reflects the last persisted choice.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				int id = (getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				MenuItem item = shuffleMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int id;
				switch (repeat) {
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				default:
					id = R.id.repeat_mode_off;
				}
				MenuItem item = repeatMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: status EXPANDED expands again and SAVED reloads
		// with a one-day age; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145991_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		// The saved scroll state is applied once and cleared, so later resumes keep the user's own
		// scrolling.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is also kept in the field; onResume applies it if the activity carries on
		// without being recreated.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is showing; otherwise the last
		// stored value is written.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState
		.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		// The player type is re-read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		if ((!serviceBound) && (!bindRequested)) {
			bindRequested = true;
			// The START intent binds with BIND_AUTO_CREATE, which creates the service if it is not
			// running.
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls it, so every start registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter
			.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
			.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter
			.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145991$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145991$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
			.addAction("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145991$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145991$AudioCacheServiceReceiver();
			// This receiver has no constructor taking the activity, so the field is set before
			// registration; onReceive uses it at once.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class),
					cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Brings the seek bar, times and buttons in line with the service, if it is already bound.
		updateSeekBar();
	}

	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			// Expandable playlists are saved on stop unless the manager is already saving or
			// expanding.
			if (!Audio145991_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds when a bind was requested even if the connection never arrived, then clears both
		// flags.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			// The cache service is unbound in the same step as its receiver, which is the only
			// place onStart binds it.
			unbindService(cacheServiceConnection);
		}

		// Cached views are dropped so they are looked up again; until updateSeekBar runs, the
		// receiver skips position updates.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	
	/**
	 * Builds the share line, e.g. title "Song", no artist, album "LP", year "2001" gives
	 * "Song (LP, 2001)", then " " and the URI when the item shows it. With no title the URI alone
	 * is used, or "" if it is empty. The result is always formatted through listening_to.
	 */
	private String buildListeningText(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			listeningText = item.getTitle();
			if ((listeningText != null) && (listeningText.length() > 0)) {
				String albumArtist = item.getArtist();
				String albumName = item.getAlbum();
				String trackArtist = item.getYear();
				boolean includeAlbumArtist = ((albumArtist != null) && (albumArtist
						.length() > 0));
				boolean includeAlbumName = ((albumName != null) && (albumName
						.length() > 0));
				boolean includeTrackArtist = ((trackArtist != null) && (trackArtist
						.length() > 0));
				// Parts join with ", " in the order artist, album, year, and the parentheses
				// appear only when at least one of them is non-empty.
				if ((includeAlbumArtist) || (includeAlbumName)
						|| (includeTrackArtist)) {
					listeningText += " (";
					if (includeAlbumArtist) {
						listeningText += albumArtist;
						if (includeAlbumName) {
							listeningText += ", " + albumName;
						}
						if (includeTrackArtist) {
							listeningText += ", " + trackArtist;
						}
					} else if (includeAlbumName) {
						listeningText += albumName;
						if (includeTrackArtist) {
							listeningText += ", " + trackArtist;
						}
					} else if (includeTrackArtist) {
						listeningText += trackArtist;
					}
					listeningText += ")";
				}
				if (item.isRemote()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			} else {
				listeningText = item.getUri();
				if ((listeningText == null) || (listeningText.length() <= 0)) {
					listeningText = "";
				} else {
					listeningText = item.getUri();
				}
			}
		}
		listeningText = getString(R.string.listening_to, listeningText);
		return listeningText;
	}
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and telephony for ringtones; each failure shows its own toast. On success the item,
	 * the playlist folder and the sound type go to SetRingtoneService.
	 */
	private void setAsSound(int index, int soundType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist
						.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
										Toast.LENGTH_LONG).show();
					} else if ((!hasTelephony())
							&& (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", 
								soundType);
						startService(intent);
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
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
							.show();
		}
	}

	// Fills the track info fields from a stream's metadata, or from the item alone when there is none.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Identity comparison, so only the shared empty instance counts as no metadata.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// The stream's current song goes under the item title after a blank line, for example
			// "Radio", blank line, "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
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
		// Artist, album and year are always cleared; the description always comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isCached(String uri) {
		// Needs the bound cache service and a non-empty URI; true only when the file at the
		// service's local path exists.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	boolean isDifferentFromLastHtml(String html) {
		// A null value gives false. Any other value differs unless it equals lastBadHtml, so while
		// lastBadHtml is null every non-null value differs.
		boolean result = ((html != null) && (!html.equals(lastBadHtml)));
		return result;
	}
	/**
	 * Moves the playlist cursor and starts the service's play action for that index. The item is
	 * read from the list adapter, so the adapter must already be set and the index must be a valid
	 * position in it. Without a bound service only the cursor moves.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar write the new
				// track's title.
				trackTitleView = null;
				// If the service is not bound yet it is bound with the same play intent; otherwise
				// the seek bar is refreshed now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection,
							BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void saveListPosition() {

		// Stores the first visible row and its top offset, 0 when the list has no children, in the
		// activity's private preferences along with the player state and current track. commit
		// writes synchronously, and bindListAdapter reads listIndex and listTop back.
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState",
							playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls point the same adapter at the
			// current playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio145991);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the scroll position saved by saveListPosition, defaulting to the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			// One-shot check: autoplay track 0 when the service is stopped, or when it is paused
			// on a different playlist.
			if ((needsListRefresh) && (playlist != null) && (audioService != null)) {
				// For example, a paused service holding another playlist makes newPlaylist true
				// and starts track 0, while a paused service on this same playlist leaves playback
				// alone.
				boolean newPlaylist = !(playlist.isSamePlaylist(audioService
						.getPlaylist()));
				boolean playTrack = ((audioService.isStopped()) || ((audioService
						.isPaused()) && (newPlaylist)));
				if (playTrack) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping its current track where possible.
	void transferPlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// Nothing is remapped when the service's list equals the activity's. If the
				// service holds an unrelated playlist the method returns without handing anything
				// over. Otherwise the service's current index is carried over; when it is -1 or no
				// longer points at the service's current item, that item is looked up in the new
				// list, first as an item and then by URI.
				Playlist.prepareComparison();
				if (!current.isEqualTo(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if ((index == -1)
							|| (!AudioItem.isSame(current.getItem(index),
									audioService.getCurrentItem()))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new list leaves its cursor where it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state before the handover.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	final boolean isPlayingThisPlaylist() {
		// False whenever the service or the playlist is missing.
		return ((audioService != null) && (playlist != null) ? (playlist
				.isSamePlaylist(audioService.getPlaylist())) : false);
	}

	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// Telephony is assumed unless the manager reports PHONE_TYPE_NONE; a missing manager
		// counts as present.
		if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			result = false;
		}
		return result;
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to load Audio145991_playlist.json, passing the maximum age in
		// milliseconds; PlaylistManagerReceiver handles the LOADED or NOT_LOADED answer.
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.action.LOAD", 
				null, this, Audio145991_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				"Audio145991_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.action.SAVE", 
				null, this, Audio145991_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				"Audio145991_playlist.json");
		// The list reaches the manager through its static current playlist rather than through the
		// intent, so it is set before startService.
		Audio145991_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private Intent createShareIntent() {
		Intent shareIntent;
		String listeningText = "";
		// Prefers the service's now-playing text, unless it is empty or equals no_track, followed
		// by the URI for remote items; then the playlist's current item; then the app title. For
		// example "Song" on a remote item gives the listening_to text for "Song", a space, and the
		// URI.
		if ((audioService != null) && (audioService.hasTrack())) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& (!title.equals(getString(
							R.string.no_track)))) {
				listeningText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.isRemote())) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listeningText = buildListeningText(playlist.getCurrentItem());
		}
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to,
					MenuHelper.getAppTitle(this, themeIndex));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return shareIntent;
	}

	private void setRepeatMode(RepeatMode repeat, String message) {
		// Applies the mode to the service and the playlist, updates the icon and persists
		// REPEAT_MODE so getRepeatMode returns it; a null or empty message shows no toast.
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		updateRepeatIndicator(repeat);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("REPEAT_MODE",
						repeat.name());
				prefsEdit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			// Preferences always win here. valueOf throws IllegalArgumentException when
			// REPEAT_MODE holds a name that is not a RepeatMode, and the playlist, service and OFF
			// fallbacks apply only when no preferences object is returned.
			repeat = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder shuffle = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			// Same rule as getRepeatMode: the stored value must be a PlayOrder name.
			shuffle = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffle = audioService.getPlayOrder();
			} else {
				shuffle = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		int resId;
		// A missing indicator view is skipped; the icon follows the given mode, with OFF used for
		// any other value.
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeat) {
			case ALL_TRACKS:
				resId = R.drawable.ic_indicator_repeat_all;
				break;
			case ONE_TRACK:
				resId = R.drawable.ic_indicator_repeat_one;
				break;
			case OFF:
				resId = R.drawable.ic_indicator_repeat_off;
				break;
			default:
				resId = R.drawable.ic_indicator_repeat_off;
			}
			view.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	void updateModeIndicators() {
		// Both indicators are drawn from the persisted modes, not from the playlist's own fields.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One toast is created lazily and reused, so each new message replaces the text of the
			// same toast.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private String getSoundTypeName(int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			// Only alarm, notification and ringtone types are accepted; any other type throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	private void setShuffleMode(PlayOrder shuffle, String message) {
		// Switching to SHUFFLE shuffles the activity's list. The service's list is reshuffled only
		// when there is no activity list or its order differs from the activity's, so a shared
		// list or one already in the same order is not shuffled twice. PLAYLIST_MODE is then
		// persisted.
		if (playlist != null) {
			playlist.setPlayOrder(shuffle);
			if (shuffle == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = (audioService != null ? audioService.getPlaylist()
				: null);
		if (p != null) {
			p.setPlayOrder(shuffle);
			if (shuffle == PlayOrder.SHUFFLE) {
				if ((playlist == null) || (!p.hasSameOrder(playlist))) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffle);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("PLAYLIST_MODE", shuffle.name());
				prefsEdit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	
	private void updateShuffleIndicator(PlayOrder shuffle) {
		int resId;
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (shuffle) {
			case SEQUENTIAL:
				resId = R.drawable.ic_indicator_shuffle_off;
				break;
			case SHUFFLE:
				resId = R.drawable.ic_indicator_shuffle_on;
				break;
			default:
				resId = R.drawable.ic_indicator_shuffle_off;
			}
			view.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	private void showRefreshProgress() {
		// Without the menu item the spinner is deferred: startProgressWhenReady makes
		// onCreateOptionsMenu show it later.
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a deferred spinner so it does not appear once the menu is created.
		startProgressWhenReady = false;
	}

	final void updateSeekBar() {
		// Looked up on every call because onStop nulls it. The bar is enabled only while the
		// service holds this playlist; with a prepared track its maximum is the duration and a
		// position of -1 shows as 0:00.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingThisPlaylist())) {
				seekBar.setEnabled(true);
				boolean isPrepared = audioService.hasTrack();
				if (isPrepared) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTimeTotal(TimeFormatter.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						// The updater runs again one second later only while playing; a paused
						// track keeps its position.
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new 
						SecondarySeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio145991_PlaylistManager.class);
		// Builds the named playlist without tracks, using the current modes, and hands it over
		// through the manager's static current playlist. The intent carries the resource array ids
		// to expand from and asks for a save afterwards; the answer returns as PLAYLIST_EXPANDED.
		Playlist p = new PlaylistExpander(this)
		.setName("Audio145991/playlist_608572_608504_145991")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName()).build();
		if (p != null) {
			Audio145991_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio145991_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio145991_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio145991_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145991_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
					"Audio145991_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When no playlist could be built a toast is shown and the adapter is rebound to the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			bindListAdapter(listView);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play and pause is shown: pause only when playing is true and the service
		// holds this playlist, so playing=true for another playlist still shows play.
		boolean showAsPlaying = (playing) && (isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showAsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showAsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the title view is missing, so it can still be saved and
		// compared.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTimeTotal(String time) {
		// The total time view is looked up lazily and cached once found.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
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
	
	/**
	 * Package-visible so the service receiver can show or hide the elapsed time.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clears the pending task and item, then posts the load runnable to the main handler so it
		// runs on the main thread whatever thread calls this.
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new SecondaryTrackLoadRunnable(this,
					item, metadata));
		}
	}
}
