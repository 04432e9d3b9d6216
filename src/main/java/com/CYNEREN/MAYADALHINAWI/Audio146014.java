/*
 * Shows one playlist as a scrolling list with playback controls and a per-row context menu,
 * forwarding play, pause, stop, step and seek requests to a bound audio service and cache requests
 * to a bound cache service. Playlist data enters either directly in onCreate or through
 * PlaylistManagerReceiver, which replaces the playlist field and calls bindListAdapter. Player
 * events come back through AudioServiceReceiver, which calls updateSeekBar, updatePlayPauseButtons
 * and setTrackTitle. Shuffle and repeat modes live in a shared preferences file used by both
 * setters and getters, while list scroll and player state go to the activity's own preferences.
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
 * List screen for one fixed playlist. It binds to AudioService and AudioCacheService and registers
 * four receivers in onStart, and releases all of them in onStop. An expandable playlist is loaded
 * or expanded through Audio146014_PlaylistManager; any other playlist is built directly from the
 * resource arrays.
 */
public class Audio146014 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Holds -1 until onCreate asks MenuHelper for the theme; the same id is then used for the
	 * action bar and for the app title in share text.
	 */
	int themeId = -1;
	boolean playbackActive;
	/**
	 * Shared by every instance of this screen; onCreate asks it whether the action bar's home
	 * button should act as up, passing the "list" key.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Volatile so a value written from another thread is seen here. isDifferentFromLastHtml
	 * compares it against a live stream's URI to decide whether metadata needs fetching, and it is
	 * carried across recreation in the saved instance state.
	 */
	volatile String lastFetchedHtml;

	private static boolean autoPlayEnabled = true;
	/**
	 * Decided in onCreate from the track-type and file arrays, or restored from saved state. When
	 * true the playlist goes through the playlist manager, is saved in onStop and is reloaded or
	 * re-expanded in onRestart.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When set, the next bindListAdapter call may start playback at track 0 and then clears it;
	 * onCreate always starts it as false.
	 */
	boolean needsPlaylistReload;

	/** Offset added to a list position to get the playlist index. */
	private int listOffset;

	/**
	 * Makes the current-time text blink while paused: stopProgressIndicator starts the blinking
	 * and startProgressIndicator stops it.
	 */
	ProgressIndicator progressController = new ProgressIndicator(
			new BlinkRunnable7(this));
	/**
	 * serviceBound records a live audio-service connection and bindingStarted records a
	 * bindService call that may not have connected yet. onStart binds only when both are false,
	 * and onStop unbinds when either is true and then clears both, so bind and unbind stay paired.
	 */
	boolean serviceBound = false;
	private boolean bindingStarted = false;

	/**
	 * Null until the audio connection delivers the service and again after onDestroy, so every use
	 * here checks it first.
	 */
	AudioService audioService;
	/**
	 * When null, the download and delete context actions send intents to AudioCacheService instead
	 * of calling it, and cancel-download and restart skip the cache step.
	 */
	AudioCacheService cacheService;
	/**
	 * The screen's own playlist. It is replaced whenever the playlist manager reports a load or
	 * expansion, and it may differ from the one the audio service holds.
	 */
	Playlist playlist;
	/**
	 * These five switches start true and are only read: the first four gate both the context-menu
	 * entries and their actions, and the last decides whether the share action provider stays in
	 * the options menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	boolean unusedFlag = false;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the track-info path run
	 * there.
	 */
	private final Handler mainHandler = new Handler();
	PlaylistLoadTask pendingJob;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater6(this);
	/**
	 * Non-null only while the options menu holds the refresh item, which happens only when
	 * needRefreshAction is true.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * The single running cache-state task; refreshCacheState cancels any earlier one before
	 * starting the next, and onStop cancels it.
	 */
	private CacheSyncTask4 loadTask;
	/**
	 * Remembers that refresh progress was requested before the menu item existed, so
	 * onCreateOptionsMenu can show it later; it survives recreation through the saved state.
	 */
	private boolean refreshPending;
	/**
	 * Whether the refresh item is kept in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Filled in onCreate from the default display's rotation; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * Bound in onStart together with the cache receiver and unbound with it in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);


	/**
	 * Called with a null view it does nothing. The first call creates the adapter and later calls
	 * only hand it the new playlist, so the list view keeps one adapter across playlist reloads.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146014));
			} else {
				PlaylistAdapter theAdapter = (PlaylistAdapter) getListAdapter();
				if (theAdapter != null) {
					theAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll saved by saveListPosition; with nothing saved both values
			// default to 0, so the list starts at its first row with no offset.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Worked cases: a service paused on a different playlist restarts here, while one
			// paused on this playlist or one that is playing keeps going. The flag is cleared
			// either way, so the check runs once per request.
			if (needsPlaylistReload && playlist != null
					&& audioService != null) {
				boolean samePlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads isStopped() || (isPaused() &&
				// !samePlaylist): a stopped service restarts at track 0.
				if (audioService.isStopped()
						|| audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				needsPlaylistReload = false;
			}
		}
	}

	/**
	 * Wraps the title in the listening_to string, adding non-empty album, artist and year in
	 * parentheses and then a remote item's URI. For title "Song", empty album, artist "X" and year
	 * "1999" the inner text is "Song (X, 1999)". An item with no title uses its URI alone with
	 * nothing added, and a null item formats an empty title.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album == null || album.length() <= 0) ? false
						: true;
				boolean hasArtist = (artist == null || artist.length() <= 0) ? false
						: true;
				boolean hasYear = (year == null || year.length() <= 0) ? false
						: true;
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
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Needs mounted external storage and a valid index. Live streams are refused, and so is the
	 * phone ringtone on a device without telephony; otherwise SetRingtoneService is started with
	 * the item, the playlist folder and the ringtone type. Each refusal shows a long toast naming
	 * the reason.
	 */
	private void setRingtoneForPosition(int index, int which) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist
						.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(which)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& which == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
								which);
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
							getTypeLabel(which)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's load action for the saved playlist file, passing the given
	 * maximum age in milliseconds; PlaylistManagerReceiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED broadcasts it listens for.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI."
						+ "Audio146014.PlaylistManager.action.LOAD",
				null, Audio146014.this,
				Audio146014_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio146014_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Fills the track-info fields that onPrepareDialog shows. Metadata counts as absent when null
	 * or the very instance TrackMetadata.empty() returns, since the test is by reference. With a
	 * song title, the dialog title becomes the item title, a blank line, then the song; the second
	 * block lists online or offline (any nonzero status is online), listener counts and bitrate,
	 * one per line.
	 */
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so those dialog sections stay hidden;
		// only the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first so a later onSaveInstanceState no longer records a
	 * fetch in progress, then posts the display step to the UI thread through mainHandler.
	 */
	void fetchTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackLoadRunnable4(this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to both the screen's playlist and the service's. The service copy is
	 * reshuffled only when its order differs from the screen's freshly shuffled one, or when the
	 * screen has no playlist, so one shared list is not shuffled twice. The mode name goes to the
	 * preferences read by getPlaylistMode, and commit writes synchronously. A null or empty toast
	 * text, as the options menu passes, shows nothing.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null) ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist)
							: true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences state = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeat) {
			case OFF:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the playlist, updates the icon and stores the name under
	 * REPEAT_MODE for getRepeatMode; the toast rule matches setPlaylistMode.
	 */
	private void setRepeatMode(RepeatMode repeat, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		updateRepeatIndicator(repeat);
		SharedPreferences state = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The argument is ANDed with isOurPlaylistPlaying, so while the service holds another playlist
	 * the play button shows. Once both buttons are found exactly one of them is visible; each is
	 * looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean playingOurPlaylist) {
		boolean isPlaying = playingOurPlaylist && isOurPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	AudioItem pendingTrackItem;
	MetadataTask trackInfoTask;

	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * cache service's local path for it.
	 */
	boolean isCached(String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getLocalPath(url)).exists();
	}

	/**
	 * A null string never counts as different; while nothing has been stored yet, any non-null
	 * string does.
	 */
	boolean isDifferentFromLastHtml(String html) {
		return html != null && !html.equals(lastFetchedHtml);
	}

	/**
	 * The index serves both the playlist cursor and the adapter lookup. The screen's playlist goes
	 * to the service with auto-play off, and the play action carries the index. trackTitleView is
	 * cleared so the next updateSeekBar fetches the now-playing text again. Without a bound
	 * service the same intent is used to bind; otherwise the seek bar refreshes at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Audio146014.this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindingStarted = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current
	 * track where the service is already playing a matching playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds a playlist equal to ours, the index carry-over is
				// skipped. A service holding an unrelated playlist keeps it untouched.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while it still points at the item being
					// played; otherwise the item is looked up in the new playlist by item, then by
					// URI. If the service's index 3 now holds another track and the playing item
					// sits at 5 in the new list, index becomes 5; found nowhere, it stays -1 and
					// the new playlist's cursor is left as is.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem
										.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's current player state before it replaces the
				// service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private Toast toast = null;

	/**
	 * One Toast object is kept and its text replaced, so repeated toggles reuse it instead of
	 * creating a new toast each time.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio146014.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int which) {
		String result = null;
		switch (which) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + which);
		}
		return result;
	}

	/**
	 * Looks the view up once and caches it; nothing is shown if the layout lacks it.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Builds a playlist carrying the current modes but no tracks, parks it in the manager's static
	 * slot, and asks the manager to fill it from the four resource arrays and save it as the
	 * playlist file. Refresh progress stays until hideRefreshProgress runs. If no playlist can be
	 * built, the existing one is rebound after a toast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI."
						+ "Audio146014.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio146014_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
				.setName("Audio146014/playlist_608572_608504_146014")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio146014_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146014_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146014_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146014_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146014_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio146014_playlist.json");
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	String statusText;

	/**
	 * The text is kept in statusText so it survives recreation and so AudioServiceReceiver can
	 * compare it with the no_track string.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The stored name defaults to OFF, and valueOf throws on a name that is not a constant. The
	 * fallbacks to playlist, service and OFF apply only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences state = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			mode = RepeatMode.valueOf(state.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup for the play order, stored under PLAYLIST_MODE and defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences state = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			mode = PlayOrder.valueOf(state.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view, which bindListAdapter passes
	 * back to setSelectionFromTop; a list scrolled so row 12 sits 30 pixels above the edge saves
	 * 12 and -30. Player state and current index are written too when a playlist exists.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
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
	 * Checks only that the service holds a playlist matching ours by isSamePlaylist, whatever its
	 * player state.
	 */
	final boolean isOurPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking and makes the time visible again; does nothing until the time view has
	 * been looked up.
	 */
	void startProgressIndicator() {
		if (progressController != null && timeCurrentView != null) {
			progressController.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the bar and the time text, looking the bar up again if onStop cleared it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Starts the blinking, which AudioServiceReceiver uses for a paused track.
	 */
	void stopProgressIndicator() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}

	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so ringtone entries and actions are
	 * still offered.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text unless it equals no_track, adding a remote item's
	 * URI. Without a service track it describes the screen's current item, and if all that yields
	 * nothing it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, MenuHelper.getAppTitle(
					this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * If the menu item does not exist yet, the request is kept in refreshPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears a pending request so a later menu build shows no stale progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * The bar is always looked up again, since onStop drops it. It is enabled only while the
	 * service holds our playlist; a position or duration of -1 shows 0:00. While playing,
	 * positionUpdater is posted a second ahead, and the seek listener and play/pause buttons are
	 * refreshed on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isOurPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater,
								1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener014(this
						));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is parked in the manager's static
	 * slot before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN."
						+ "MAYADALHINAWI.Audio146014.PlaylistManager.action.SAVE",
				null, this, Audio146014_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio146014_playlist.json");
		Audio146014_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist, with player type 0.
	 * Previous and next go to the service when it holds our playlist; otherwise only the screen's
	 * cursor moves and the rows redraw. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF
	 * again.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, Audio146014.this, audioService.getClass());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, Audio146014.this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, Audio146014.this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
				if (isOurPlaylistPlaying()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null,
							Audio146014.this, audioService.getClass());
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
				break;

			case R.id.next:
				if (isOurPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, Audio146014.this, audioService.getClass());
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
				break;
			case R.id.indicator_shuffle_box:
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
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
				break;
			}
		}
	}

	/**
	 * The item id is the row position set in onCreateContextMenu and the group id picks the
	 * action; an id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int position = item.getItemId();
		if (position != -1) {
			result = true;
			// Turns the row position into a playlist index.
			position += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE_GROUP:
				if (ringtoneMenuEnabled) {
					setRingtoneForPosition(position,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_GROUP:
				if (notificationMenuEnabled) {
					setRingtoneForPosition(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM_GROUP:
				if (alarmMenuEnabled) {
					setRingtoneForPosition(position,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE_GROUP:
				if (shareMenuEnabled) {
					AudioItem audioItem;
					Intent shareIntent = null;
					String text = null;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										MenuHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									text);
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
			case CONTEXT_MENU_TRACK_INFO_GROUP:
				if (playlist != null) {
					AudioItem audioItem2 = playlist.getItem(position);
					if (audioItem2 != null) {
						audioItem2.getTrackType().isLiveStream();
						pendingTrackItem = audioItem2;
						// Showing the load dialog triggers onPrepareDialog, which starts the
						// metadata fetch for pendingTrackItem.
						showDialog(TRACK_INFO_LOAD_DIALOG);
					}
				}
				break;
			// When the row is the current track of the playlist the service holds, playback seeks
			// back to 0 and the cached progress is cleared; otherwise only the cached progress is
			// cleared. Rows redraw only when something changed.
			case CONTEXT_MENU_RESTART_GROUP:
				boolean isPlaying = false;
				boolean resetCacheProgress = false;
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (samePlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						isPlaying = true;
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(position), 0);
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						resetCacheProgress = true;
					}
				}
				if (isPlaying || resetCacheProgress) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Download and cache differ only in the third startDownload argument and the AUTOPLAY
			// extra, true here and false for the cache group; live streams and items that are not
			// cacheable are skipped.
			case CONTEXT_MENU_DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem audioItem3 = playlist.getItem(position);
					if (audioItem3 != null && audioItem3.isCacheable()) {
						if (!audioItem3.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem3.getUri(),
										false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.CYNEREN.MAYADALHINAWI."
												+ "AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										audioItem3.getUri());
								downloadIntent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_CACHE_GROUP:
				if (playlist != null) {
					AudioItem audioItem4 = playlist.getItem(position);
					if (audioItem4 != null && audioItem4.isCacheable()) {
						if (!audioItem4.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem4.getUri(),
										false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.CYNEREN.MAYADALHINAWI."
												+ "AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										audioItem4.getUri());
								downloadIntent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			// Removes the cached file through the bound service, or through a DELETE intent when
			// it is not bound.
			case CONTEXT_MENU_DELETE_GROUP:
				if (playlist != null) {
					AudioItem audioItem5 = playlist.getItem(position);
					if (audioItem5 != null) {
						if (cacheService != null) {
							cacheService.removeFile(audioItem5.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI."
											+ "AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem5.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound service; without it nothing happens.
			case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem6 = playlist.getItem(position);
					if (audioItem6 != null) {
						cacheService.cancelDownload(audioItem6.getUri());
					}
				}
				break;
			case CONTEXT_MENU_PLAY_GROUP:
				playTrack(position);
				break;
			// Pause and stop act only on the row that is the current track of the playlist the
			// service holds.
			case CONTEXT_MENU_PAUSE_GROUP:
				boolean ourPlaylist = audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
				if (ourPlaylist) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null,
							Audio146014.this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_STOP_GROUP:
				ourPlaylist = audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
				if (ourPlaylist) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
							Audio146014.this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_LIST_GROUP:
				playTrack(position);
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With no inflated id set, the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A color the parser rejects is ignored and the title keeps its default color.
					try {
						trackTitleView.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(
					actionBar,
					false,
					Audio146014.homeAsUpHelper.shouldUseHomeAsUp(
							this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio146014_background_image);
		}
		View frostedView = findViewById(R.id.background_frosting);
		if (frostedView != null) {
			frostedView.setBackgroundColor(0x7F333333);
		}
		// True when a track-info fetch was in flight or its dialog was showing, which makes the
		// first playlist load pass a maximum age of 0.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean(SAVED_STATE_SHOWING_TRACK_INFO);
			lastFetchedHtml = savedInstanceState
					.getString(SAVED_STATE_LAST_BAD7_HTML);
			String savedHtml = "got mLastBad7Html: " + lastFetchedHtml;
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(SAVED_STATE_GETTING_TRACK_INFO);
			restoringTrackInfo = pendingTrackItem != null ? true
					: wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					SAVED_STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(SAVED_STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState
					.getBoolean(SAVED_STATE_REFRESH_PENDING);
			needRefreshAction = savedInstanceState
					.getBoolean(SAVED_STATE_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(SAVED_STATE_PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}
		needsPlaylistReload = false;

		// While the manager is already loading or expanding, no second request is made. Only a
		// fresh start computes expandability here, since recreation restored it from the saved
		// state.
		if (Audio146014_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio146014_track_types,
						R.array.Audio146014_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio146014_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// Otherwise an expandable playlist is loaded from its saved file with a maximum age of
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, and a fixed playlist is built at once
			// from the four arrays and bound.
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio146014_track_types,
					R.array.Audio146014_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? (24 * 60 * 60 * 1000)
						: 0;
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setName("Audio146014/playlist_608572_608504_146014")
						.setTracks(this, R.array.Audio146014_track_files,
								R.array.Audio146014_track_titles,
								R.array.Audio146014_track_descriptions,
								R.array.Audio146014_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the raw row position, which onContextItemSelected shifts by
	 * listOffset. An invalid index adds nothing; a row without an item still gets the ringtone,
	 * sound and share entries under a generic header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem audioItem = playlist.getItem(listPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(CONTEXT_MENU_CACHE_GROUP, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE_GROUP, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_GROUP, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(CONTEXT_MENU_ALARM_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(CONTEXT_MENU_SHARE_GROUP, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_LOAD_DIALOG = 3;

	/**
	 * Bound in onStart and playTrack, unbound in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection3(
			this);

	/**
	 * The track-info view is kept in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog;
		switch (which) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder d = new AlertDialog.Builder(Audio146014.this);
			d.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener4(this));
			dialog = d.create();
			break;
		case TRACK_INFO_LOAD_DIALOG:
			ProgressDialog loadDialog = new ProgressDialog(Audio146014.this);
			loadDialog.setMessage(getString(R.string.getting_track_info));
			loadDialog.setIndeterminate(true);
			loadDialog
					.setOnCancelListener(new LoadCancelListener3(this));
			dialog = loadDialog;
			break;
		default:
			dialog = super.onCreateDialog(which);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at menu
	 * creation. The refresh item is kept only when needRefreshAction is set, and a pending refresh
	 * is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task with interruption, drops the service reference and
	 * releases the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative playlist index is ignored; the superclass still sees the click.
	 */
	@Override
	protected void onListItemClick(ListView parent, View view, int position,
			long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(parent, view, position, id);
	}

	/**
	 * Shuffle choices leave eatIt false, so MenuHelper and then the superclass also get the item;
	 * repeat choices are consumed only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eatIt = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						Audio146014.this, audioService.getClass()));
			}
			eatIt = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			eatIt = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			eatIt = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				eatIt = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				eatIt = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				eatIt = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			eatIt = true;
			break;
		}

		if (!eatIt) {
			eatIt = MenuHelper.handleOptionsItem(this, item);
		}
		if (!eatIt) {
			eatIt = super.onOptionsItemSelected(item);
		}
		return eatIt;
	}

	/**
	 * retainingConfig is reset here and set again by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Each dialog section appears only when its text is non-empty; an empty title shows
	 * track_has_no_title instead.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {
		super.onPrepareDialog(which, dialog);
		if (which == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView;
				View headingView, lineView;
				TextView textView;

				titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog lays out.
							scrollView.post(new ScrollToRunnable(this,
									scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (which == TRACK_INFO_LOAD_DIALOG) {
			// A live stream is fetched only when its URI differs from lastFetchedHtml; otherwise
			// it goes straight to fetchTrackInfo with empty metadata. Other tracks read an asset
			// descriptor or the URI in a background task.
			AudioItem theItem = pendingTrackItem;
			if (theItem != null) {
				if (theItem.getTrackType().isLiveStream()) {
					if (isDifferentFromLastHtml(theItem.getUri())) {
						pendingTrackItem = theItem;
						TrackLoadListener2 listener = new TrackLoadListener2(
								this, theItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(theItem.getUri());
					} else {
						fetchTrackInfo(theItem, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = theItem;
					InfoLoadListener listener = new InfoLoadListener(
							this, theItem);
					if (theItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						trackInfoTask = task;
						try {
							String url = theItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// With folder "audio" and URI "a.mp3" the asset path is "audio/a.mp3";
							// a null or empty folder uses the URI alone.
							String path = folder != null && !"".equals(folder) ? folder
									+ "/" + url
									: url;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowInfoRunnable(this,
										theItem));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(theItem.getUri());
					}
				}
			} else if (mainHandler != null) {
				mainHandler.post(new TrackInfoErrorRunnable6(this));
			}
		}
	}

	/**
	 * Checks the radio entries that match the stored modes; shuffleMenu is reused for the repeat
	 * submenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu shuffleMenu;
		MenuItem item;
		if (shuffleMenuItem != null) {
			shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				item = shuffleMenu
						.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			shuffleMenu = repeatMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				int itemId = 0;
				switch (getRepeatMode()) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				item = shuffleMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED reloads the
	 * file with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio146014_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000L * 60L * 60L * 24L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(LIST_INSTANCE_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state saved by onRestoreInstanceState is applied once and then dropped.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that configuration objects are being retained, until the next onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The track-info scroll is saved only while that dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_INSTANCE_STATE, savedListState);
		if (pendingTrackItem != null) {
			outState.putParcelable(SAVED_STATE_GETTING_TRACK_INFO,
					pendingTrackItem);
		}
		outState.putString(SAVED_STATE_LAST_BAD7_HTML, lastFetchedHtml);
		outState.putBoolean(SAVED_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(SAVED_STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(SAVED_STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_STATE_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		outState.putBoolean(SAVED_STATE_REFRESH_PENDING, refreshPending);
		outState.putBoolean(SAVED_STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_STATE_PLAYLIST_IS_EXPANDABLE,
				playlistIsExpandable);
		outState.putString(SAVED_STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Skips binding when a connection exists or a bind is pending, so repeated starts do not
		// bind twice.
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;
			Intent intent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START", null,
					Audio146014.this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// it, keeping registrations paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI."
							+ "Audio146014.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN."
					+ "MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN."
					+ "MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN."
					+ "MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN."
					+ "MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.screen = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// With no service yet, this leaves the bar disabled.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio146014 screen) {
		if (screen.loadTask != null) {
			screen.loadTask.cancel(true);
			screen.loadTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		loadTask = new CacheSyncTask4();
		loadTask.screen = this;
		loadTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved only when the manager is not already saving or expanding, so writes do not
		// overlap.
		if (playlistIsExpandable) {
			if (!Audio146014_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds even if the connection never completed, since bindService was already called.
		if (serviceBound || bindingStarted) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingStarted = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(cacheConnection);
		}
		// Cleared views are looked up again on their next use.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	private boolean retainingConfig;
	private Parcelable savedListState;

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the screen.
	}
	/**
	 * Keys for the saved instance state; each put in onSaveInstanceState has a matching get in
	 * onCreate or onRestoreInstanceState.
	 */
	private static final String LIST_INSTANCE_STATE = "listState";
	private static final String SAVED_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVED_STATE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String SAVED_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_STATE_REFRESH_PENDING = "StartProgressWhenActionReady";
	private static final String SAVED_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVED_STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVED_STATE_STATUS_TEXT = "StatusText";
	private static final String SAVED_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Context-menu group ids; onContextItemSelected dispatches on them, so each must be unique.
	 */
	private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_MENU_ALARM_GROUP = 3;
	private static final int CONTEXT_MENU_SHARE_GROUP = 4;
	private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_GROUP = 11;
	private static final int CONTEXT_MENU_CACHE_GROUP = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP = 13;
	private static final int CONTEXT_MENU_PLAY_GROUP = 14;
	private static final int CONTEXT_MENU_LIST_GROUP = 15;
	private static final int CONTEXT_MENU_PAUSE_GROUP = 16;
	private static final int CONTEXT_MENU_STOP_GROUP = 17;
	private static final int CONTEXT_MENU_RESTART_GROUP = 18;
	private static final int CONTEXT_MENU_DELETE_GROUP = 19;
	/**
	 * Filled by applyTrackMetadata or from saved state and shown by onPrepareDialog.
	 */
	String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Saved and restored with the instance state; onPrepareDialog fills the track-info view only
	 * while it is true.
	 */
	boolean showingTrackInfo;
}
