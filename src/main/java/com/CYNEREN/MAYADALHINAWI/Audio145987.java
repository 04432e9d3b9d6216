/*
 * Drives a single playlist screen: it shows the list and forwards play, pause, stop, previous and
 * next to AudioService as startService intents. The shuffle and repeat modes are kept in a shared
 * preferences file, and setPlaylistMode and setRepeatMode apply them to this list and to the
 * service's list. onCreate either builds the list from resource arrays or asks the playlist
 * manager to load it, after which PlaylistManagerReceiver installs the result through
 * bindPlaylistList, syncServicePlaylist and updateModeIndicators. Track info runs from a
 * context-menu pick, through a progress dialog whose preparation starts a metadata task, to a
 * second dialog filled from the trackInfo fields.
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
 * List screen for one built-in playlist. It binds to AudioService and AudioCacheService between
 * onStart and onStop and registers its four receivers over the same span. The playlist is either
 * built directly from the Audio145987 resource arrays or loaded and expanded through
 * Audio145987_PlaylistManager, which answers by broadcast.
 */
public class Audio145987 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog:
	 * ID_TASK_RUNNING is the progress dialog shown while metadata loads, and ID_TRACK_INFO is the
	 * dialog that displays it.
	 */
	private static final int ID_ABOUT = 0;
	private static final int ID_TRACK_INFO = 2;
	private static final int ID_TASK_RUNNING = 3;

	// context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Each context menu item is added with one of these as its group and the clicked row's
	 * position as its item id. onContextItemSelected switches on the group and adds listOffset to
	 * the id to get the playlist index.
	 */
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_DOWNLOAD_STOP = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_ONCE = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_PURGE = 18;
	private static final int GROUP_DELETE = 19;

	private static boolean firstLaunch = true;
	/**
	 * Stays -1 until onCreate asks MenuHelper for the theme; the value is then reused for the
	 * action bar, the app title in share text and the about handling.
	 */
	int themeId = -1;
	/**
	 * The list this screen shows. It may be null until the manager answers, and it is replaced
	 * whenever the manager reports a loaded or expanded list.
	 */
	Playlist playlist;
	private PlayerType sourceType = PlayerType.STREAM;
	AudioService audioService;
	/**
	 * onStop unbinds the audio service if either this or serviceBindRequested is set, then clears
	 * both.
	 */
	boolean serviceConnected = false;
	/**
	 * Set as soon as a bind is asked for, so onStart and playTrack do not bind a second time while
	 * the connection is still pending.
	 */
	private boolean serviceBindRequested = false;
	String statusText;
	private TextView trackTitleView;
	SeekBar seekBar;
	boolean stopRequested = false;
	private TextView totalTimeView;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Feature switches, all true here, that gate the share, ringtone, notification and alarm
	 * entries, both when the menus are built and again when an entry is chosen.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	/**
	 * Created with the activity on the main thread, so runnables posted to it, such as the
	 * track-info results, run on the UI thread.
	 */
	private final Handler handler = new Handler();
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * One toast reused by showToast, so quick successive mode changes replace its text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Found in onCreateOptionsMenu only while needRefreshAction is set. During an expansion it
	 * holds the progress spinner as its action view.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Records a request to show the spinner that came before the options menu existed.
	 * onCreateOptionsMenu replays it, and it is kept across recreation.
	 */
	private boolean progressActionPending;
	private View trackInfoView;
	MetadataTask trackInfoTask;
	private CacheStateRefreshTask987 pendingTask;

	/**
	 * Track-info dialog state. onSaveInstanceState stores each of these fields and onCreate reads
	 * them back, so the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched. When a restored bundle holds one, onCreate passes a
	 * zero max age if it loads the list.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Compared with a live stream's uri before its page is fetched; a match skips the fetch and
	 * shows only basic info. Kept across recreation under the LastBad7Html key.
	 */
	volatile String lastRequestedHtml;
	PlaylistLoadTask playlistLoadTask;
	private boolean playlistExpandable;
	/**
	 * When set, bindPlaylistList starts track 0 if the service is stopped, or is paused on another
	 * list, and then clears the flag.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume, when the list view is ready.
	 */
	private Parcelable savedListState;

	/**
	 * Added to row positions to turn them into playlist indices; nothing in this class assigns it,
	 * so it stays 0.
	 */
	private int listOffset;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection987(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection987(this);
	private Audio145987$AudioServiceReceiver audioServiceReceiver;
	private Audio145987$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145987$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145987$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Makes the current-time view blink while the player is paused on this list; see
	 * startTimeBlink and stopTimeBlink.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable987(this));
	private ImageView backgroundImage;
	private int displayRotation = -1;
	/**
	 * Posted by refreshSeekBar one second ahead while the service is playing, to move the seek bar
	 * and the time on.
	 */
	Runnable positionUpdater = new ProgressRunnable987(this);

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds share text as the title, then a bracket with whichever of artist, album and year
	 * exist, then the uri for remote items. For example, title Song, artist Band, no album and
	 * year 1999 give Song (Band, 1999). With no title only the uri is used. The result is always
	 * wrapped in the listening_to string, even for a null item.
	 */
	private String describeTrack(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					description += " (";
					if (haveArtist) {
						description += artist;
						if (haveAlbum) description += ", " + album;
						if (haveYear) description += ", " + year;
					} else if (haveAlbum) {
						description += album;
						if (haveYear) description += ", " + year;
					} else if (haveYear) {
						description += year;
					}
					description += ")";
				}
				// The uri is added only for remote items that have a title; an untitled item
				// already shows just its uri.
				if (item.isRemote()) {
					if (description.length() > 0) description += " ";
					description += item.getUri();
				}
			} else {
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the track is not a live stream and, for a ringtone, that the device has
	 * telephony. Each failure shows its own toast. The work itself is handed to SetRingtoneService
	 * along with the item and the playlist folder.
	 */
	private void setTrackAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) item = playlist.getItem(position);
				else item = null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone; notification and alarm sounds go
						// ahead on a device without one.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						} else {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager with a LOAD action and the shared file name, passing
	 * maxAgeMillisecs through as an extra. Callers pass one day, or 0 when a track-info dialog was
	 * open. The result comes back as a broadcast to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.LOAD", null, this,
				Audio145987_PlaylistManager.class);
		// Same file name that expandPlaylist and savePlaylist use, so all three actions work on
		// one stored list.
		String m3uFileName = "Audio145987_playlist" + ".json";
		loadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", m3uFileName);
		loadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then scrolls
	 * to the row and pixel offset that saveListPosition stored. A null list view makes the whole
	 * call a no-op.
	 */
	private void bindPlaylistList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145987));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending refresh starts the first track only when the service is stopped, or is
			// paused on some other list. The flag is cleared either way once both a playlist and a
			// service exist.
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playingList)) {
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	static void bindList(Audio145987 activity, ListView list) {
		activity.bindPlaylistList(list);
	}

	/**
	 * Fills the track-info fields for a live stream. Metadata that is, by reference, the object
	 * TrackMetadata.empty() returns counts as none and leaves only the title and description.
	 * Otherwise the song title, if any, goes below the station title after two line breaks. A
	 * block of status, listener counts and bitrate fills the stream section, with a status of 0
	 * shown as offline.
	 */
	static void setStreamTrackInfo(Audio145987 activity, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so those fields are emptied and onPrepareDialog
		// hides their sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * True for a non-null html that differs from lastRequestedHtml; null gives false.
	 */
	private boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastRequestedHtml);
	}

	/**
	 * Clears the task and the pending item first, so a later onPrepareDialog does not see a fetch
	 * still running, then shows the result through the handler.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) handler.post(new PlayTrackRunnable987(this, item, metadata));
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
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
	 * Sets the order on this screen's list and on the list the service is playing, which may be a
	 * different one. It then updates the icon, stores the mode under PLAYLIST_MODE for
	 * getPlaylistMode, and shows the toast if one is given.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		Playlist playingList;
		if (audioService != null) playingList = audioService.getPlaylist();
		else playingList = null;
		if (playingList != null) {
			playingList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service's list is reshuffled only when its order differs from this
					// list's, so a shared list is not shuffled a second time.
					if (!playingList.hasSameOrder(playlist)) playingList.shuffle();
				} else {
					playingList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) showToast(toastText);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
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
	 * Applies the mode to the service and this list, updates the icon, and stores it under
	 * REPEAT_MODE, where getRepeatMode reads it.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) showToast(toastText);
	}

	/**
	 * The pause button shows only when the service is playing this screen's list; while another
	 * list is playing, play still shows.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean ours = playing && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setVisibility(ours ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setVisibility(ours ? View.VISIBLE : View.GONE);
		}
	}

	static boolean isRefreshOnPlayEnabled() {
		return true;
	}

	/**
	 * True when the cache service is bound and a file exists at the local path it gives for the
	 * uri; a null or empty uri gives false.
	 */
	static boolean isCached(Audio145987 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Moves the list's cursor, hands the list to the service, turns auto-play off, and sends the
	 * play action with the index as TRACK_INDEX. If the adapter has no item there or the service
	 * is not yet set, only the cursor moves.
	 */
	private void playTrack(int listIndex) {
		if (playlist != null) playlist.setCurrentIndex(listIndex);
		AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			audioServiceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", listIndex);
			startService(audioServiceIntent);
			// Cleared so that refreshSeekBar, which sets the title only while this view is null,
			// writes the new track's title.
			trackTitleView = null;
			// Binds here if the connection has not come up yet; otherwise it updates the seek bar
			// right away.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio145987 activity, AudioItem item, TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	// Points the service at the given playlist, keeping its current track where possible.
	static void syncServicePlaylist(Audio145987 activity, Playlist loadedPlaylist) {
		// If the service plays some other playlist, the method returns without touching the
		// service. If it plays an unequal copy of this one, the loaded list's cursor is moved to
		// the service's track. It uses the service's own index when that still points at the
		// current item, and otherwise searches the loaded list by item, then by uri. For example,
		// a service on index 3 playing X and a loaded list with X at 5 give index 5, while -1
		// leaves the cursor as it was.
		if (activity.audioService != null && loadedPlaylist != null) {
			Playlist playingList = activity.audioService.getPlaylist();
			if (playingList != null) {
				// Called before the isEqualTo comparison below.
				Playlist.prepareComparison();
				if (!playingList.isEqualTo(activity.playlist)) {
					if (!playingList.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int loadedIndex = playingList.getCurrentIndex();
					if (loadedIndex == -1 || !AudioItem.isSame(
							playingList.getItem(loadedIndex), activity.audioService.getCurrentItem())) {
						AudioItem playingItem = activity.audioService.getCurrentItem();
						if (playingItem != null) {
							loadedIndex = loadedPlaylist.indexOf(playingItem);
							if (loadedIndex == -1) {
								loadedIndex = loadedPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							loadedIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(loadedIndex)) {
						loadedPlaylist.setCurrentIndex(loadedIndex);
					}
				}
				// The service's play state is copied onto the loaded list whether or not its index
				// changed.
				loadedPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service has no list yet, so a service without a list is given
			// the loaded one.
			activity.audioService.setPlaylist(loadedPlaylist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio145987 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean isSeekBarWarningEnabled() {
		return false;
	}

	static boolean isNewHtml(Audio145987 activity, String html) {
		return activity.hasNewHtml(html);
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException; the callers here pass only the three types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(time);
	}

	static boolean isNowPlayingUpdateEnabled() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll and returns the value it stored, 0.
	 */
	static int resetTrackInfoScroll(Audio145987 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(time);
	}

	static boolean isCacheRefreshEnabled() {
		return false;
	}

	static AudioItem clearPendingTrackItem(Audio145987 activity) {
		activity.pendingTrackItem = null;
		return null;
	}

	/**
	 * Builds a named playlist with the current modes but without setting tracks, and stores it in
	 * the playlist manager. It then sends an EXPAND action carrying the four track resource
	 * arrays, the shared file name and a save-after-expanding flag, and shows the spinner until
	 * PlaylistManagerReceiver hides it. If the builder returns null, it shows a toast and rebinds
	 * the current list instead.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145987_PlaylistManager.class);
		Playlist newList = new PlaylistExpander(this).setName("Audio145987/playlist_608572_608504_145987")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newList != null) {
			Audio145987_PlaylistManager.setPlaylist(newList);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145987_track_files);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145987_track_titles);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145987_track_descriptions);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145987_track_types);
			String m3uFileName = "Audio145987_playlist" + ".json";
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", m3uFileName);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistList(getListView());
		}
	}

	/**
	 * Also keeps the text in statusText, which onSaveInstanceState stores so that onCreate can
	 * restore the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	static MetadataTask clearTrackInfoTask(Audio145987 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF. Because of that
	 * default, the list and service fallbacks below run only when no preferences object is
	 * returned. valueOf throws IllegalArgumentException for a stored name that matches no
	 * constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) mode = playlist.getRepeatMode();
			else if (audioService != null) mode = audioService.getRepeatMode();
			else mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) mode = playlist.getPlayOrder();
			else if (audioService != null) mode = audioService.getPlayOrder();
			else mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top edge in pixels, for example row 7 with top -20 when
	 * that row is scrolled 20 pixels off the top. setSelectionFromTop in bindPlaylistList then
	 * puts the list back at the same spot. The player state and current index are stored as well
	 * when a playlist exists.
	 */
	private void saveListPosition() {
		ListView list = getListView();
		int listIndex = list.getFirstVisiblePosition();
		View firstView = list.getChildAt(0);
		// With no child yet, as in an empty list, the offset counts as 0.
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The view is forced visible after the blinking stops, whatever phase the blink was in.
	 */
	static void stopTimeBlink(Audio145987 activity) {
		if (activity.progressIndicator != null && activity.currentTimeView != null) {
			activity.progressIndicator.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the bar and the current time, looking the bar up again if onStop cleared it.
	 */
	static void resetSeekBar(Audio145987 activity) {
		if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null) activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}

	static void startTimeBlink(Audio145987 activity) {
		if (activity.progressIndicator != null) {
			activity.progressIndicator.startBlinking();
		}
	}

	static void updateModeIndicators(Audio145987 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio145987 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsPlaylistRefresh(Audio145987 activity) {
		activity.needsPlaylistRefresh = false;
		return false;
	}

	static PlaylistLoadTask clearPlaylistLoadTask(Audio145987 activity) {
		activity.playlistLoadTask = null;
		return null;
	}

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
	 * True only when both exist and the service's playlist is the same one as this screen's.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony; only a manager that reports PHONE_TYPE_NONE
	 * gives false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Play hands this list to the service and starts at its current index, or at 0 without a list.
	 * Previous and next go to the service only when it is playing this list; otherwise they move
	 * this list's cursor and redraw the rows. The shuffle box toggles between sequential and
	 * shuffle, and the repeat box cycles off, one track, all tracks, and back to off.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					audioServiceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
					audioServiceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(audioServiceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent audioServiceIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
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
	 * The item id is the row position, so -1 means no row and goes straight to the superclass.
	 * Play and play-once both call playTrack. Pause, stop and purge act on the player only when
	 * the chosen row is the current track of the list the service is playing. Download and delete
	 * call the cache service directly when it is bound, and otherwise start it with an intent.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int listIndex = item.getItemId();
		boolean handled = true;
		if (listIndex != -1) {
			listIndex += listOffset;
			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (ringtoneEnabled) setTrackAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (notificationSoundEnabled) {
						setTrackAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM_SOUND:
					if (alarmSoundEnabled) setTrackAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					break;
				case GROUP_SHARE:
					Intent shareIntent = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(listIndex);
							if (selectedItem != null) {
								String description = describeTrack(selectedItem);
								// An empty description falls back to the app title.
								if (description.length() == 0) {
									description = getString(R.string.listening_to,
											MenuHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) startActivity(shareIntent);
					}
					break;
				// Only cacheable, non-live items are downloaded. The third startDownload argument
				// and the AUTOPLAY extra are true here and false for the plain download group
				// below.
				case GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem menuItem = playlist.getItem(listIndex);
						if (menuItem != null && menuItem.isCacheable()) {
							if (!menuItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(menuItem.getUri(), false, true);
								} else {
									Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											menuItem.getUri());
									serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}
					break;
				case GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem menuItem = playlist.getItem(listIndex);
						if (menuItem != null && menuItem.isCacheable()) {
							if (!menuItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(menuItem.getUri(), false, false);
								} else {
									Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											menuItem.getUri());
									serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}
					break;
				case GROUP_DOWNLOAD_STOP:
					if (playlist != null && audioCacheService != null) {
						AudioItem menuItem = playlist.getItem(listIndex);
						if (menuItem != null) {
							audioCacheService.cancelDownload(menuItem.getUri());
						}
					}
					break;
				case GROUP_DELETE:
					if (playlist != null) {
						AudioItem menuItem = playlist.getItem(listIndex);
						if (menuItem != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFile(menuItem.getUri());
							} else {
								Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", menuItem.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				case GROUP_PLAY:
					playTrack(listIndex);
					break;
				case GROUP_PLAY_ONCE:
					playTrack(listIndex);
					break;
				case GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						boolean selectingCurrentItem =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (selectingCurrentItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(audioServiceIntent);
						}
					}
					break;
				case GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean selectingCurrentItem =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (selectingCurrentItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(audioServiceIntent);
						}
					}
					break;
				// Purging rewinds the player to 0 when the row is the current track, and sets the
				// cache service's stored progress for the uri back to 0. The rows are redrawn only
				// if one of these happened.
				case GROUP_PURGE:
					boolean purged = false;
					if (audioService != null && playlist != null) {
						boolean selectingCurrentItem =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (selectingCurrentItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
							}
							purged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
							purged = true;
						}
					}
					if (purged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem menuItem = playlist.getItem(listIndex);
						if (menuItem != null) {
							menuItem.getTrackType().isLiveStream();
							// onPrepareDialog for ID_TASK_RUNNING reads pendingTrackItem to start
							// the metadata task, so it must be set before showDialog.
							pendingTrackItem = menuItem;
							showDialog(ID_TASK_RUNNING);
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls into their stub, wires the buttons, and applies the theme and
	 * background. It restores track-info and menu state from the bundle, then gets the playlist
	 * one of three ways: load it through the manager, build it straight from the resource arrays,
	 * or, when the manager is already busy, wait for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their layout and the
			// findViewById calls below still find them.
			viewStub.setInflatedId(-1);
			View tabControls = viewStub.inflate();
			if (tabControls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView musicTrackTitle = (TextView)tabControls.findViewById(R.id.track_title);
				if (musicTrackTitle != null) {
					try {
						musicTrackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore bad color
					}
				}
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (themeId == -1) themeId = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();

		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int drawableId = R.drawable.audio145987_background_image;
			ImageLoader.loadImage(backgroundImage, this.getResources(), drawableId);
		}

		View overlay = findViewById(R.id.background_frosting);
		if (overlay != null) {
			// ARGB colour: alpha 0x7F, about half, over a dark grey, laid on top of the background
			// image.
			overlay.setBackgroundColor(0x7F333333);
		}

		boolean waiting = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastRequestedHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastRequestedHtml;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch was in progress when the state was saved; onCreate then loads with a zero
			// max age.
			if (pendingTrackItem != null) waiting = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistRefresh = false;
		// With the manager idle, an expandable list is loaded from storage and any other list is
		// built right here.
		if (!Audio145987_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145987_track_types, R.array.Audio145987_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours, passed as the max age; a restore with the track-info
				// dialog open or pending passes 0 instead.
				long maxAge = 86400000L;
				if (showingTrackInfo || waiting) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Audio145987/playlist_608572_608504_145987")
						.setTracks(this,
								R.array.Audio145987_track_files,
								R.array.Audio145987_track_titles,
								R.array.Audio145987_track_descriptions,
								R.array.Audio145987_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				bindPlaylistList(list);
			}
		} else {
			// On a restore, the expandable and refresh-action flags come from the bundle; only a
			// fresh start recomputes them. A running expansion shows the spinner now, or as soon
			// as the menu exists.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145987_track_types, R.array.Audio145987_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145987_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		ThemeHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}

	/**
	 * Item ids are the row position without listOffset, matching onContextItemSelected, which adds
	 * it back. An index outside the list adds nothing. The ringtone entry also needs telephony,
	 * and the download pair needs a cacheable, non-live item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int listIndex = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(listIndex)) {
				AudioItem item = playlist.getItem(listIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// always show track info
					menu.add(GROUP_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
					// Groups 12 and 13 download a remote file into the cache and cancel that.
					if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
						menu.add(GROUP_DOWNLOAD, info.position, 0,
								R.string.audio_context_menu_download);
						menu.add(GROUP_DOWNLOAD_STOP, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (hasTelephony()) {
						menu.add(GROUP_RINGTONE, info.position, 0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationSoundEnabled) {
					menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(GROUP_ALARM_SOUND, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(GROUP_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * The track-info view is kept in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position. The progress dialog is indeterminate and
	 * gets a cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ID_ABOUT:
				dialog = AboutDialogHelper.createDialog(this);
				break;
			case ID_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogButtonListener987(this))
					.setOnCancelListener(new DialogDismissListener987(this))
					.create();
				break;
			case ID_TASK_RUNNING:
				ProgressDialog loading = new ProgressDialog(this);
				dialog = loading;
				loading.setMessage(getString(R.string.getting_track_info));
				loading.setIndeterminate(true);
				loading.setOnCancelListener(new CancelTaskListener987(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Share is wired to an action provider with the current share intent, or removed when it is
	 * disabled. The refresh item exists only while needRefreshAction is set; finding it lets an
	 * earlier spinner request be shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			// put share action in options menu
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider)shareItem.getActionProvider();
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
			if (progressActionPending) showProgressAction();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After the helper and the superclass run, it cancels a running metadata task and drops the
	 * service reference and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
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
	 * Plays the tapped row; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int listIndex = position + listOffset;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Items that leave handled false, such as the shuffle choices, are still offered to MenuHelper
	 * and then to the superclass after their own action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Saving the scroll position first lets bindPlaylistList restore it when the
				// expanded list is bound.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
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
					AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list state is only held here; onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Saves the scroll position every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfiguration = false;
	}

	/**
	 * For ID_TRACK_INFO, each section shows its heading, rule and text only when its field is
	 * non-empty, and hides all three otherwise; a missing title shows the no-title string. For
	 * ID_TASK_RUNNING, it starts the fetch for pendingTrackItem, or posts the unable-to-get-info
	 * runnable when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == ID_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog has
							// laid out its text.
							scrollView.post(new ScrollRunnable987(this, scrollView));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == ID_TASK_RUNNING) {
			// Three sources are used: a live stream's page through MetadataFetchTask, a packaged
			// asset through AssetMetadataTask on an opened file descriptor, or any other uri
			// through StreamInfoTask. Each task is kept in trackInfoTask so that onDestroy can
			// cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						pendingTrackItem = item;
						TrackLoadErrorListener987 loadCallback = new TrackLoadErrorListener987(this, item);
						MetadataFetchTask webPageTask = new MetadataFetchTask(loadCallback);
						trackInfoTask = webPageTask;
						webPageTask.execute(item.getUri());
					} else {
						// page already failed once; show basic info only
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoLoadCallback987 loadCallback = new TrackInfoLoadCallback987(this, item);
					if (item.isAsset()) {
						AssetMetadataTask mediaTask = new AssetMetadataTask(loadCallback);
						trackInfoTask = mediaTask;
						try {
							String filePath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder, so folder music and
							// uri a.mp3 open music/a.mp3. A null or empty folder leaves the uri as
							// it is.
							if (folder != null && !"".equals(folder)) {
								filePath = folder + "/" + filePath;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filePath);
							mediaTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the pending state is cleared and the
							// dialog is shown with the item's basic info instead.
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) handler.post(new ShowTrackInfoRunnable987(this, item));
						}
					} else {
						StreamInfoTask mediaTask = new StreamInfoTask(loadCallback);
						trackInfoTask = mediaTask;
						mediaTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) handler.post(new UnableToGetInfoRunnable987(this));
			}
		}
	}

	/**
	 * Ticks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int menuItemId = mode == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleModeMenuItem = subMenu.findItem(menuItemId);
				if (shuffleModeMenuItem != null) {
					shuffleModeMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int menuItemId;
				switch (mode) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatModeMenuItem = subMenu.findItem(menuItemId);
				if (repeatModeMenuItem != null) repeatModeMenuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable list, reapplies the manager's last state. An EXPANDED status runs the
	 * expansion again, a SAVED one reloads with a one-day max age, and any other status leaves
	 * things as they are.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145987_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog scroll is taken from the live view only
	 * while the dialog is showing; otherwise no scroll key is written and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		savedInstanceState.putString("LastBad7Html", lastRequestedHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Reads the player type, binds the audio service once, and registers the four receivers. Each
	 * receiver field is null only before the first start or after onStop, so a repeated onStart
	 * does not register twice. The seek bar is refreshed last, which disables it while the service
	 * is not yet set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		sourceType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent audioServiceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			audioServiceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145987$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145987$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145987$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145987$AudioCacheServiceReceiver();
			// The cache receiver gets its activity through a field rather than through a
			// constructor.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		refreshSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145987 activity) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		// Cancels any earlier run first, so at most one refresh task is alive.
		clearCacheState(this);
		pendingTask = new CacheStateRefreshTask987();
		pendingTask.activity = this;
		pendingTask.execute();
	}

	/**
	 * Asks the manager to save an expandable list unless it is already saving or expanding. It
	 * then cancels the cache task, unbinds both services, unregisters every receiver, and clears
	 * the cached views so they are looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio145987_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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
			unbindService(cacheServiceConnection);
		}
		trackTitleView = null;
		seekBar = null;
		// Also resets the pending flag, so a stopped screen does not replay the spinner.
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService musicService = audioService;
	}

	/**
	 * Prefers the service's now-playing text, ignoring the no_track placeholder, followed by the
	 * uri of a remote current item. With no track it describes this list's current item, and an
	 * empty result becomes the app title. For example, text Song on a remote item gives the
	 * listening_to text for Song, a space and the uri.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (description.length() > 0) description += " ";
				description += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeTrack(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * With the refresh item present, the spinner replaces its icon now; otherwise the request
	 * waits in progressActionPending until onCreateOptionsMenu runs.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}

	/**
	 * Works without a menu too: it then only clears the pending flag.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		progressActionPending = false;
	}

	/**
	 * The bar is looked up again on each call, since onStop clears it. When this list is playing,
	 * the max is the track duration, and a position or duration of -1 shows 0:00. Otherwise the
	 * bar is disabled and left as it is.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int seekPos = audioService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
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
					// Only while playing, so a paused track's time stays still.
					if (audioService.isPlaying()) {
						// Refresh the current time
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekListener987(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Stores this list in the manager before sending SAVE with the shared file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.SAVE", null, this,
				Audio145987_PlaylistManager.class);
		String m3uFileName = "Audio145987_playlist" + ".json";
		saveIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", m3uFileName);
		Audio145987_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}
}
