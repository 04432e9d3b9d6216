/*
 * Shows one playlist in a list and drives a bound AudioService by sending it start-service
 * intents, while receivers follow its broadcasts to keep the title, seek bar and buttons current.
 * onCreate either builds the playlist directly from resource arrays or asks
 * Audio145980_PlaylistManager to load or expand it, and the results come back through
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers four
 * receivers; onStop releases them and saves an expandable playlist. Shuffle and repeat modes live
 * in the "AudioActivity" preferences and are copied onto both the activity's and the service's
 * playlist. The track info dialogs fetch metadata in background tasks, and their fields survive
 * recreation through the instance state.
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

public class Audio145980 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Inflated by onCreateDialog for dialog 2; onPrepareDialog and onSaveInstanceState find the
	 * info views and scroll view inside it, and it stays null until that dialog is first created.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing and restored from the bundle in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by setTrackInfo, shown by onPrepareDialog for dialog 2
	 * (each field hidden when empty), and round-tripped through the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True when the resource arrays allow the playlist to be expanded by the manager; it gates
	 * saving in onStop, reloading in onRestart and the refresh menu item.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListView that has both a playlist and a bound service may start
	 * track 0, then clears it so that happens once.
	 */
	boolean pendingPlaylistLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained = false;
	/**
	 * List view state saved in onSaveInstanceState, picked up by onRestoreInstanceState and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item; refreshInProgress remembers a spinner
	 * request made before then.
	 */
	private MenuItem refreshMenuItem = null;
	private boolean refreshInProgress = false;
	private boolean refreshAvailable;
	boolean trackInfoShowing;
	/**
	 * Added to adapter positions to get playlist indexes; it starts at 0 and this class never
	 * assigns it.
	 */
	private int listOffset = 0;
	/**
	 * The running track-info task; onDestroy cancels it and applyTrackInfo clears it when results
	 * arrive.
	 */
	MetadataTask infoTask;
	/**
	 * The item whose info is being fetched; saved as "GettingTrackInfo" so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * The last stream URI whose info was fetched; hasNewHtml compares against it, and it is saved
	 * under "LastBad7Html".
	 */
	volatile String lastHtml;
	TextView currentTimeView;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track text and it is saved as "StatusText".
	 */
	String statusText;
	private PlayerType playerType;
	private TextView totalTimeView;
	private TextView trackTitleView;
	AudioService audioService;
	SeekBar seekBar;
	Playlist playlist;
	private ImageView backgroundImage;
	private static HomeAsUpHelper adHelper = new HomeAsUpHelper();
	private static boolean sFlag = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means the theme is not loaded yet; onCreate then fills it from MenuHelper.getThemeId.
	 */
	int theme;
	/**
	 * One Toast reused by showToast, so each new status message replaces the text of the same
	 * toast.
	 */
	private Toast toast;
	/**
	 * bindRequested is set before each bindService call so onStart and playTrack do not bind
	 * twice; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound;
	private boolean bindRequested;
	private boolean ringtoneAllowed;
	private boolean alarmAllowed;
	private boolean notificationAllowed;
	private boolean shareAllowed;
	private boolean showShareMenu;
	private Audio145980$SetRingtoneReceiver ringtoneReceiver;
	private Audio145980$AudioServiceReceiver audioReceiver;
	private Audio145980$PlaylistManagerReceiver playlistReceiver;
	private Audio145980$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private MetadataTask metadataTask;
	PlaylistLoadTask loadTask;
	ProgressIndicator progressIndicator;
	Runnable progressRunnable;
	boolean isSeeking;
	// Handler to use when posting to the UI thread
	private final Handler uiHandler;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	private ServiceConnection audioConnection;
	boolean pendingSwitch;
	private ServiceConnection cacheConnection;
	AudioCacheService cacheService;

	/**
	 * Sets the defaults, then creates the service connections and the blink and progress
	 * runnables, each of which holds this activity.
	 */
	public Audio145980() {
		theme = -1;
		playerType = PlayerType.STREAM;
		toast = null;
		serviceBound = false;
		bindRequested = false;
		ringtoneAllowed = true;
		notificationAllowed = true;
		alarmAllowed = true;
		shareAllowed = true;
		showShareMenu = true;
		isSeeking = false;
		uiHandler = new Handler();
		audioConnection = new AudioServiceConnection9(this);
		cacheConnection = new CacheServiceConnection33(this);
		progressIndicator = new ProgressIndicator(new BlinkRunnable21(this));
		progressRunnable = new ProgressUpdater11(this);
	}

	/**
	 * Formats a position such as a seek value; used for POSITION_CHANGED broadcasts.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the share sentence for one item. With a title, brackets list whichever of artist,
	 * album and year are non-empty, and a remote item appends its URI. Example: title "Song",
	 * artist "A", no album, year "1999" gives "Song (A, 1999)". Without a title the URI alone is
	 * used, or "" when there is none.
	 */
	private String buildShareText(AudioItem audioItem) {
		String text;
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				StringBuilder sb = new StringBuilder();
				sb.append(title);
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					sb.append(" (");
					if (hasArtist) {
						sb.append(artist);
						if (hasAlbum) {
							sb.append(", ");
							sb.append(album);
						}
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else if (hasAlbum) {
						sb.append(album);
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else if (hasYear) {
						sb.append(year);
					}

					sb.append(")");
				}

				if (audioItem.isRemote()) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(audioItem.getUri());
				}
				text = sb.toString();
			} else {
				String uri = audioItem.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					text = audioItem.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// The text is always put into the listening_to format, so even an empty text yields that
		// resource's wording.
		String result = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to,
				new Object[] { text });
		return result;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, and
	 * the item is not a live stream. On success it hands the item, playlist folder and type to
	 * SetRingtoneService, whose outcome arrives as a RINGTONE_SET or ERROR broadcast; each failed
	 * check shows a long toast instead.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (!"mounted".equals(state)) {
			Toast.makeText(
					this,
					getString(
							com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_no_external_storage,
							new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG)
					.show();
			return;
		}
		String error;
		if (playlist != null) {
			AudioItem selectedItem = null;
			if (playlist.isValidIndex(position)) {
				selectedItem = playlist.getItem(position);
			}
			if (selectedItem != null) {
				if (selectedItem.getTrackType().isLiveStream()) {
					error = getString(
							com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_live_stream,
							(Object[]) new String[] { ringtoneTypeName(ringtoneType) });
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				} else {
					// Only a phone ringtone needs telephony; notification and alarm sounds are
					// still set on devices without a phone.
					if (hasTelephony()
							|| (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(
								this,
								com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(
						this,
						com.CYNEREN.MAYADALHINAWI.R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load Audio145980_playlist.json, passing the age limit through.
	 * The answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.LOAD", null,
				this, Audio145980_PlaylistManager.class);

		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145980_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and only swaps its playlist afterwards, so the same adapter
	 * object persists. Then it restores the scroll position savePosition stored and runs the
	 * pending auto-play check. A null listView skips all of this.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						com.CYNEREN.MAYADALHINAWI.R.layout.audio_list_row_audio145980));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Restores through getListView() rather than the listView argument; the index and
				// pixel offset come from the activity's own preferences.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Starts track 0 when the service is stopped, or is paused on a different playlist; a
			// service already playing is left alone. The flag is cleared only when this block
			// runs, that is when a playlist and a bound service both exist.
			if (pendingPlaylistLoad && (playlist != null) && (audioService != null)) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && (!isServicePlaylist))) {
					playTrack(0);
				}

				pendingPlaylistLoad = false;
			}
		}
	}

	static void showPlaylist(Audio145980 audio, ListView listView) {
		audio.updateListView(listView);
	}

	// Fills the track info fields from the item and, if present, its stream metadata
	static void setTrackInfo(Audio145980 audio, AudioItem audioItem,
			TrackMetadata metadata) {
		// Compared by identity with the TrackMetadata.empty() object, so only that exact object
		// counts as having no metadata.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// With a stream song title the dialog title becomes the item title, a blank line, then
			// the song. Example: "Radio" and "Tune" give "Radio", an empty line, "Tune".
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero status reads as online; the lines that follow give current and unique
			// listeners, peak, maximum and bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio
							.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_status_online)
							: audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(
							com.CYNEREN.MAYADALHINAWI.R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(
							com.CYNEREN.MAYADALHINAWI.R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(audio.getString(
							com.CYNEREN.MAYADALHINAWI.R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(audio.getString(
							com.CYNEREN.MAYADALHINAWI.R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = audioItem.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those rows for every
		// track.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the task and pending item first, then posts a PlaylistLoadRunnable carrying the item
	 * and metadata to uiHandler, so that runnable runs later on the handler's thread.
	 */
	private void applyTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlaylistLoadRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Every mode other than SHUFFLE shows the "off" drawable.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView iv = (ImageView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
								com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources()
						.getDrawable(
								com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity playlist, reshuffling it for SHUFFLE, then to the service's
	 * playlist. It stores the name under PLAYLIST_MODE, which getShuffleMode reads back. The toast
	 * appears only for non-empty text; the options menu passes null.
	 */
	private void setShuffleMode(PlayOrder mode, String statusText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				 playlist.shuffle();
		}
		Playlist avPlaylist = null;
		if (audioService != null) {
			avPlaylist = audioService.getPlaylist();
		}

		if (avPlaylist != null) {
			avPlaylist.setPlayOrder(mode);
			// The service's playlist is only reshuffled when hasSameOrder reports that its order
			// differs from the activity's playlist.
			if (mode == PlayOrder.SHUFFLE) {
				// With no activity playlist isSame is false, so the service's playlist is always
				// reshuffled in that case.
				boolean isSame = ((playlist != null) ? avPlaylist
						.hasSameOrder(playlist) : false);
				if (!isSame)
					avPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// Mode settings go to the "AudioActivity" preferences file, not getPreferences(0), which
		// holds the list position.
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((statusText != null) && (statusText.length() > 0))
			showToast(statusText);
	}

	/**
	 * OFF and any unlisted mode show the "off" drawable.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
								com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
								com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources()
						.getDrawable(
								com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service, then on the activity playlist, updates the indicator and
	 * stores it under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((statusText != null) && (statusText.length() > 0))
			showToast(statusText);
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service
	 * holds this playlist. Example: playing=true but another playlist is in the service, so play
	 * is shown. Each button is looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = playing && (isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist)
				playButton.setVisibility(View.GONE);
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.pause);
		}
		if (pauseButton != null)
			if (playingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else {
				pauseButton.setVisibility(View.GONE);
			}
	}

	static boolean isStateTraceEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * local path the cache service gives for it.
	 */
	static boolean isCached(Audio145980 audio, String uri) {
		return (audio.cacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(audio.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * False for null and for the URI fetched last, so repeating a request for the same stream
	 * skips the fetch.
	 */
	private boolean hasNewHtml(String html) {
		return (html != null) && (!html.equals(lastHtml));
	}

	/**
	 * The position is an adapter position and needs the list adapter to be set. The service gets
	 * this playlist, is refreshed with autoplay off, and is then started with the play action and
	 * TRACK_INDEX. Clearing trackTitleView makes the next updateSeekBar write the service's
	 * now-playing text. An unbound service is bound with the same intent; otherwise the seek bar
	 * is updated at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null)
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				serviceIntent.putExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);

				startService(serviceIntent);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
	}

	static void postTrackInfo(Audio145980 audio, AudioItem audioItem,
			TrackMetadata metadata) {
		audio.applyTrackInfo(audioItem, metadata);
	}

	// Hands the given playlist to the audio service, keeping its current track
	static void syncServicePlaylist(Audio145980 audio, Playlist newPlaylist) {
		if ((audio.audioService != null) && (newPlaylist != null)) {
			Playlist avPlaylist = audio.audioService.getPlaylist();
			if (avPlaylist != null) {
				// prepareComparison runs before isEqualTo is called.
				Playlist.prepareComparison();
				// A service playlist that differs from the activity's playlist is only replaced if
				// isSamePlaylist matches the new one; otherwise the service keeps what it is playing.
				if (!avPlaylist.isEqualTo(audio.playlist)) {
					if (!avPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int track = avPlaylist.getCurrentIndex();
					// -1 means the service playlist has no current index, which also forces the
					// search.
					if ((track == -1)
							|| !AudioItem.isSame(avPlaylist.getItem(track),
									audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							track = newPlaylist.indexOf(item);
							if (track == -1) {
								track = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							track = -1;
						}
					}
					// An index not found in the new playlist (-1) leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				// The player state is copied whenever the service already had a playlist, even
				// when the two were equal.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	static void showPlayPauseState(Audio145980 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	/**
	 * Ignores null or empty text; the toast is created once with empty text and then only has its
	 * text changed.
	 */
	private void showToast(String statusText) {
		if ((statusText != null) && (statusText.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(statusText);
				toast.show();
			}
		}
	}

	static boolean isPositionTraceEnabled() {
		return false;
	}

	static boolean isNewHtml(Audio145980 audio, String html) {
		return audio.hasNewHtml(html);
	}

	/**
	 * Only the three RingtoneManager types have a label; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(com.CYNEREN.MAYADALHINAWI.R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(com.CYNEREN.MAYADALHINAWI.R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(com.CYNEREN.MAYADALHINAWI.R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Looks up the total-time view once and caches it.
	 */
	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	static boolean isNowPlayingTraceEnabled() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll and returns the new value, 0.
	 */
	static int resetTrackInfoScrollY(Audio145980 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Looks up the elapsed-time view once; onStop does not clear this cache.
	 */
	final void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.time_current);
		}
		if (currentTimeView != null)
			currentTimeView.setText(value);
	}

	static boolean isCacheTraceEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Audio145980 audio) {
		audio.pendingItem = null;
		return null;
	}

	/**
	 * Builds an empty shell playlist with the current modes and makes it the manager's current
	 * playlist before asking the manager to EXPAND the four resource arrays and save the result to
	 * the JSON file. The result comes back as PLAYLIST_EXPANDED or an ERROR. If the builder
	 * returns null, a toast is shown and the list is redrawn with the playlist it already has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145980_PlaylistManager.class);

		String expanderName = "Audio145980/playlist_608572_608504_145980";
		Playlist expandedList = new PlaylistExpander(this)
				.setName(expanderName)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();
		if (expandedList != null) {

			Audio145980_PlaylistManager.setCurrentPlaylist(expandedList);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_types);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145980_playlist.json");

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					com.CYNEREN.MAYADALHINAWI.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();

			updateListView(getListView());
		}
	}

	/**
	 * Stores the text before touching the view, so statusText stays current even while the view is
	 * missing; trackTitleView is found again after playTrack or onStop clear it.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}

	static MetadataTask clearInfoTask(Audio145980 audio) {
		audio.infoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as default. Since valueOf never returns null, the fallbacks to
	 * the playlist, the service and OFF apply only when the preferences object is null; a stored
	 * name that is not a RepeatMode constant throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs
					.getString("REPEAT_MODE",
							RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode with PLAYLIST_MODE and SEQUENTIAL as default; the playlist and
	 * service fallbacks apply only when the preferences object is null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which updateListView passes to
	 * setSelectionFromTop. Example: row 7 at the top, scrolled 20 px above the edge, gives
	 * listIndex 7 and listTop -20. With a playlist it also stores the player state name and
	 * current index.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor listEditor = prefs.edit();
			if (listEditor != null) {
				listEditor.putInt("listIndex", listIndex);

				listEditor.putInt("listTop", listTop);

				if (playlist != null) {
					listEditor
							.putString("playerState", playlist
									.getPlayerState().name());

					listEditor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				listEditor.commit();
			}
		}
	}

	/**
	 * True only when both the service and a playlist exist and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Needs both the indicator and the elapsed-time view; after stopping it forces the view
	 * visible so it cannot stay hidden.
	 */
	static void stopTimeBlink(Audio145980 audio) {
		if ((audio.progressIndicator != null) && (audio.currentTimeView != null)) {
			audio.progressIndicator.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * No TelephonyManager counts as having telephony; phone type 0 is
	 * TelephonyManager.PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService("phone");
		if (manager == null)
			return true;
		int type = manager.getPhoneType();
		return type != 0;
	}

	/**
	 * Uses the service's now-playing text first, unless it is empty or the no_track text, putting
	 * it into the listening_to format and adding the URI for a remote item. With no service track
	 * it describes the playlist's current item. If the text is still empty it falls back to the
	 * app title.
	 */
	private Intent buildShareIntent() {
		String shareText;
		if ((audioService != null) && (audioService.hasTrack())
				&& ((shareText = audioService.getNowPlayingText()) != null)
				&& (shareText.length() > 0)
				&& (!shareText.equals(getString(com.CYNEREN.MAYADALHINAWI.R.string.no_track)))) {
			shareText = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to, new Object[] { shareText });
		} else
			shareText = "";

		if ((audioService != null) && (audioService.hasTrack())) {
			AudioItem audioItem;
			if ((audioItem = audioService.getCurrentItem()) != null)
				if (audioItem.isRemote()) {
					if (shareText.length() > 0) {
						shareText = shareText + " ";
					}
					shareText = shareText + audioItem.getUri();
				}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			shareText = buildShareText(playlist.getCurrentItem());

		if (shareText.length() == 0) {
			String activityName = MenuHelper.getAppTitle(this,
					theme);

			shareText = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to,
					new Object[] { activityName });
		}

		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra("android.intent.extra.TEXT", shareText);

		return sendIntent;
	}

	/**
	 * Before the menu exists there is no item to put the spinner in, so the request is stored in
	 * refreshInProgress and onCreateOptionsMenu calls this again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(com.CYNEREN.MAYADALHINAWI.R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Finds the seek bar if it is not cached, moves it to 0 and shows 0:00.
	 */
	static void resetSeekBar(Audio145980 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Finds the seek bar again on every call. It is enabled only while the service holds this
	 * playlist. With a track, the maximum is the duration and -1 positions or durations show 0:00.
	 * While playing, progressRunnable is posted to run 1000 ms later. A fresh SeekBarListener18 is
	 * set on each call, and the buttons follow the service's playing state.
	 */
	final void updateSeekBar() {
		seekBar = ((SeekBar) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.seekbar));
		if (seekBar != null)
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService
						.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int elapsed = audioService
							.getPosition();
					if (elapsed != -1) {
						seekBar.setProgress(elapsed);
						String elapsedTime = TimeFormatter
								.format(elapsed);
						setCurrentTime(elapsedTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService
							.getDuration();
					if (duration != -1) {
						String durationTime = TimeFormatter
								.format(duration);
						setTotalTime(durationTime);
					} else {
						setTotalTime("0:00");
					}

					boolean active = audioService
							.isPlaying();
					if (active)
						seekBar.postDelayed(progressRunnable, 1000L);
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener18(this));

				updatePlayPauseButtons(audioService
						.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
	}

	/**
	 * The manager's current playlist must be set before SAVE starts, because the intent carries
	 * only the file name; the result arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.action.SAVE", null,
				this, Audio145980_PlaylistManager.class);

		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145980_playlist.json");

		Audio145980_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	static void startTimeBlink(Audio145980 audio) {
		if (audio.progressIndicator != null) {
			audio.progressIndicator.startBlinking();
		}
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist object.
	 */
	static void updateModeIndicators(Audio145980 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio145980 audio) {
		audio.playTrack(0);
	}

	/**
	 * Clears the flag and returns its new value; clearLoadTask likewise returns the cleared null.
	 */
	static boolean clearPendingPlaylistLoad(Audio145980 audio) {
		audio.pendingPlaylistLoad = false;
		return false;
	}

	static PlaylistLoadTask clearLoadTask(Audio145980 audio) {
		audio.loadTask = null;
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
	 * Play re-sends this playlist and starts the current index, or 0 without a playlist. Pause and
	 * stop send the service's actions. Previous and next go through the service while it holds
	 * this playlist, otherwise they only move the activity playlist's index and redraw the rows.
	 * The indicator boxes toggle shuffle and cycle repeat.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == com.CYNEREN.MAYADALHINAWI.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);

					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else {
				if (id == com.CYNEREN.MAYADALHINAWI.R.id.pause) {
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				} else {
					if (id == com.CYNEREN.MAYADALHINAWI.R.id.stop) {
						if (audioService != null) {
							Intent intent = new Intent(
									audioService.getStopAction(),
									null, this, audioService.getClass());

							startService(intent);
						}
					} else {
						if (id == com.CYNEREN.MAYADALHINAWI.R.id.prev) {
							if (isPlayingPlaylist()) {
								Intent intent = new Intent(
										audioService.getPreviousAction(),
										null, this, audioService.getClass());

								startService(intent);
							} else if (playlist != null) {
								playlist.previous();

								BaseAdapter ba = (BaseAdapter) getListAdapter();
								if (ba != null)
									ba.notifyDataSetChanged();
							} else {
								Toast.makeText(
										this,
										com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
							}
						} else {
							if (id == com.CYNEREN.MAYADALHINAWI.R.id.next) {
								if (isPlayingPlaylist()) {
									Intent intent = new Intent(
											audioService.getNextAction(),
											null, this,
											audioService.getClass());

									startService(intent);
								} else if (playlist != null) {
									playlist.next(AdvanceReason.MANUAL);
									BaseAdapter ba = (BaseAdapter) getListAdapter();
									if (ba != null)
										ba.notifyDataSetChanged();
								} else {
									Toast.makeText(
											this,
											com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist,
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (id == com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle_box) {
									// Any mode other than SEQUENTIAL counts as shuffled, so the
									// click switches it to SEQUENTIAL.
									if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
										setShuffleMode(
												PlayOrder.SHUFFLE,
												getString(com.CYNEREN.MAYADALHINAWI.R.string.audio_shuffle_is_on));
									} else {
										setShuffleMode(
												PlayOrder.SEQUENTIAL,
												getString(com.CYNEREN.MAYADALHINAWI.R.string.audio_shuffle_is_off));
									}
								} else {
									if (id == com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat_box) {
										RepeatMode mode = getRepeatMode();
										// Each click cycles OFF to ONE_TRACK to ALL_TRACKS and
										// back to OFF.
										switch (mode) {
										case OFF:
											setRepeatMode(
													RepeatMode.ONE_TRACK,
													getString(com.CYNEREN.MAYADALHINAWI.R.string.repeating_current_song));
											break;
										case ONE_TRACK:
											setRepeatMode(
													RepeatMode.ALL_TRACKS,
													getString(com.CYNEREN.MAYADALHINAWI.R.string.repeating_all_songs));
											break;
										case ALL_TRACKS:
											setRepeatMode(
													RepeatMode.OFF,
													getString(com.CYNEREN.MAYADALHINAWI.R.string.repeat_is_off));
											break;
										default:
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each context item uses the adapter position as its item id and the group number to pick the
	 * action, so the playlist index is that id plus listOffset. Groups 5, 7 to 10 and unknown
	 * groups go to the superclass. Every other group returns true, even when its checks fail.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int selectedItemIndex = item.getItemId();
		if (selectedItemIndex != -1) {
			AudioItem audioItem = null;
			// An id of -1 never reaches this point; it goes straight to the superclass.
			int menuItemPosition = listOffset + selectedItemIndex;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed)
					setRingtone(menuItemPosition,
							RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setRingtone(menuItemPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setRingtone(menuItemPosition, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(menuItemPosition);
						if (selectedItem != null) {
							String shareText = buildShareText(selectedItem);
							if (shareText.length() == 0) {
								String activityName = MenuHelper.getAppTitle(
										this, theme);

								shareText = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to,
										new Object[] { activityName });
							}

							sendIntent = new Intent("android.intent.action.SEND");
							sendIntent.setType("text/plain");
							sendIntent.putExtra("android.intent.extra.TEXT",
									shareText);
						} else {
							Toast.makeText(
									this,
									com.CYNEREN.MAYADALHINAWI.R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			default:
				return super.onContextItemSelected(item);
			// Keeps the item in pendingItem and opens dialog 3, whose onPrepareDialog starts the
			// info fetch.
			case 6:
				if (playlist == null)
					break;
				audioItem = playlist.getItem(menuItemPosition);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					pendingItem = audioItem;
					showDialog(3);
				}

				break;
			// Downloads with autoplay true (group 11) or false (group 12); live streams and
			// non-cacheable items are skipped. Without a bound cache service the same request goes
			// to AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(menuItemPosition);
					if ((audioItem != null) && (audioItem.isCacheable())) {
						if (audioItem.getTrackType().isLiveStream())
							break;
						if (cacheService != null)
							cacheService.startDownload(audioItem
									.getUri(), false, true);
						else {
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
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(menuItemPosition);
					if ((audioItem != null) && (audioItem.isCacheable())) {
						if (audioItem.getTrackType().isLiveStream())
							break;
						if (cacheService != null)
							cacheService.startDownload(audioItem
									.getUri(), false, false);
						else {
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
			// Cancelling needs the bound cache service; there is no intent fallback here.
			case 13:
				if ((playlist != null) && (cacheService != null)) {
					audioItem = playlist.getItem(menuItemPosition);
					if (audioItem != null)
						cacheService
								.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
			case 15:
				playTrack(menuItemPosition);
				break;
			// Groups 16 and 17 act only on the row that is current in the service's own playlist;
			// other rows are ignored.
			case 16:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(menuItemPosition));

					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());

						startService(intent);
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(menuItemPosition));

					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());

						startService(intent);
					}
				}
				break;
			// For the current row the service seeks to 0, and the cached progress is also zeroed
			// when the cache is bound. For another row only the cached progress is reset. The rows
			// are redrawn only when something was reset.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrent = (playlist.isSamePlaylist(audioService
							.getPlaylist())) && (playlist.isCurrentIndex(menuItemPosition));

					boolean resetBookmark = false;
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						resetBookmark = true;

						if (cacheService != null)
							cacheService.setProgress(
									playlist.getItemUri(menuItemPosition), 0);
					} else if (cacheService != null) {
						cacheService.setProgress(
								playlist.getItemUri(menuItemPosition), 0);

						resetBookmark = true;
					}
					if (resetBookmark) {
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null)
							ba.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file through the bound service, or otherwise through a DELETE
			// intent.
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(menuItemPosition);
					if (audioItem != null) {
						if (cacheService != null)
							cacheService.removeFile(audioItem.getUri());
						else {
							Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());

							startService(intent);
						}
					}
				}
				break;
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Sets up the controls, listeners, theme, action bar and background, then restores saved
	 * state. Next it picks the playlist source: if the manager is already loading or expanding,
	 * the activity waits for its broadcast; if the playlist is expandable, it loads the saved
	 * JSON; otherwise it builds the playlist directly from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.CYNEREN.MAYADALHINAWI.R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(com.CYNEREN.MAYADALHINAWI.R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			musicControlsStub
					.setInflatedId(-1);
			View musicControls = musicControlsStub.inflate();
			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) musicControls
						.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.track_title);
				if (titleView != null) {
					// The colour parse sits in a try because an IllegalArgumentException from the
					// parser is caught and the default text colour stays.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignore) {
					}
				}

			}

		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.pause);
		}
		if (pauseButton != null) {

			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicator = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		if (theme == -1) {
			theme = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, 
					adHelper.shouldUseHomeAsUp(this,
							"list"));

			MenuHelper.applyTheme(this, actionBar, theme);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = ((ImageView) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.background_image));
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage,
					getResources(),
					com.CYNEREN.MAYADALHINAWI.R.drawable.audio145980_background_image);
		}
		View frosting = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);

		}

		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState
					.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending item counts as a fetch in progress; otherwise the saved dialog flag
			// decides.
			gettingTrackInfo = (pendingItem != null) ? true : trackInfoShowing;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}

		pendingPlaylistLoad = false;
		// The manager's own broadcast delivers the playlist later, so none is built here. On a
		// fresh start the expandability flags are computed; after recreation they come from the
		// bundle.
		if (Audio145980_PlaylistManager.isLoadingOrExpanding(this)) {
			boolean isPlaylistCreated = false;
			if (savedInstanceState == null) {
				isPlaylistCreated = (Playlist.isExpandable(this,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_types,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_files));

				refreshAvailable = playlistExpandable = isPlaylistCreated;
			}
			if (Audio145980_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_types,
					com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_files);

			if (playlistExpandable) {
				refreshAvailable = true;

				// 86400000 ms is 24 hours; when the info dialog is showing or a fetch is pending
				// the limit passed is 0.
				loadPlaylist((!trackInfoShowing) && (!gettingTrackInfo) ? 86400000L
						: 0L);
			} else {
				String expanderName = "Audio145980/playlist_608572_608504_145980";
				playlist = new PlaylistExpander(this)
						.setName(expanderName)
						.setTracks(this,
								com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_files,
								com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_titles,
								com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_descriptions,
								com.CYNEREN.MAYADALHINAWI.R.array.Audio145980_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
						.build();

				// A playlist built from resources is shown at once, without a round trip through
				// the manager.
				updateListView(listView);
			}
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
		setVolumeControlStream(3);
		LinearLayout menuLayout = (LinearLayout) findViewById(com.CYNEREN.MAYADALHINAWI.R.id.contentLayout);
		LifecycleHelper.onCreate(this, menuLayout);
		ThemeHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService("window");
		Display display = wm.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * Builds items only for a valid playlist index, each with the adapter position as item id and
	 * a group number that onContextItemSelected dispatches on. Ringtone requires telephony and the
	 * allowed flag; the download items appear only for cacheable, non-live tracks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuIndex = adapterMenuInfo.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(menuIndex))) {
			AudioItem audioItem = playlist.getItem(menuIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, adapterMenuInfo.position, 0,
							com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_download);
					menu.add(13, adapterMenuInfo.position, 0,
							com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_title);
			}
			if ((ringtoneAllowed) && (hasTelephony())) {
				menu.add(1, adapterMenuInfo.position, 0,
						com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, adapterMenuInfo.position, 0,
						com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, adapterMenuInfo.position, 0,
						com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, adapterMenuInfo.position, 0,
						com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is the indeterminate "getting info" progress with a cancel listener; dialog 2
	 * inflates trackInfoView and wraps it in an alert; dialog 0 is the about box; other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getString(com.CYNEREN.MAYADALHINAWI.R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackInfoCancellationListener(this));
			dialog = progressDialog;
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this)
					.inflate(com.CYNEREN.MAYADALHINAWI.R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			dialog = builder.setTitle(
					com.CYNEREN.MAYADALHINAWI.R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new TrackInfoOkListener980(this))
					.setOnCancelListener(new TrackInfoDialogCancelListener980(this)).create();
			break;
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 1:
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track at that moment.
	 * The refresh item is kept only when refreshAvailable, and a spinner requested earlier is
	 * shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(com.CYNEREN.MAYADALHINAWI.R.menu.audio_list_options_menu,
				menu);
		MenuItem shareItem;
		if (showShareMenu) {
			shareItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = buildShareIntent();

					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(com.CYNEREN.MAYADALHINAWI.R.id.share);
		}

		menuInflater.inflate(com.CYNEREN.MAYADALHINAWI.R.menu.default_options_menu,
				menu);
		if (refreshAvailable) {
			refreshMenuItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}

		} else {
			refreshMenuItem = null;
			menu.removeItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
		}
		 
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Cancels the info fetch, drops the service reference and clears the background image
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative positions are not played; the click is still passed to the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int localPosition = listOffset + position;
		if (localPosition >= 0) {
			playTrack(localPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave result false, so MenuHelper and the superclass also see them. The
	 * repeat items count as handled only with a playlist. goto_current_track always ends with the
	 * no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());

				startService(intent);
			}
			result = true;
		} else if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.refresh) {
			savePosition();
			expandPlaylist();
			result = true;
		} else {
			if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.share) {
				startActivity(buildShareIntent());

				result = true;
			} else if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_on) {
				setShuffleMode(PlayOrder.SHUFFLE, null);

			} else if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_off) {
				setShuffleMode(PlayOrder.SEQUENTIAL, null);

			} else if ((itemId == com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off)
					&& (playlist != null)) {
				setRepeatMode(RepeatMode.OFF, null);

				result = true;
			} else if ((itemId == com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_single)
					&& (playlist != null)) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				result = true;
			} else if ((itemId == com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_all)
					&& (playlist != null)) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				result = true;
			} else if (itemId == com.CYNEREN.MAYADALHINAWI.R.id.goto_current_track) {
				if (playlist != null) {
					AudioService service = this.audioService;
				}

				Toast.makeText(
						this,
						com.CYNEREN.MAYADALHINAWI.R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				result = true;
			}
		}
		if (!result) {
			result = MenuHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the list position and player state each time the activity leaves the foreground, and
	 * clears configRetained.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		configRetained = false;
	}

	/**
	 * For dialog 2, each field's heading, divider and text are shown only when the text is
	 * non-empty, otherwise all three are hidden. For dialog 3, a fetch is started for pendingItem,
	 * and with no item a NoTrackInfoRunnable980 is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if ((trackInfoShowing) && (trackInfoView != null)) {
				TextView titleTextView = (TextView) this.trackInfoView
						.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.title_text);
				if (titleTextView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0))
						titleTextView.setText(trackInfoTitle);
					else {
						titleTextView
								.setText(getString(com.CYNEREN.MAYADALHINAWI.R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_line);
				TextView artistTextView = (TextView) 
								trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the dialog has laid out
						// the text.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollRestorer(this,
											scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// Live streams are fetched only when their URI differs from the last one fetched;
				// otherwise empty metadata is applied at once.
				if (audioItem.getTrackType().isLiveStream()) {
					String html = audioItem.getUri();
					if (hasNewHtml(html)) {
						pendingItem = audioItem;
						StreamMetadataCallback callback = new StreamMetadataCallback(
								this, audioItem);

						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						infoTask = fetchTask;
						fetchTask.execute(new String[] { html });
					} else {
						applyTrackInfo(audioItem,
								TrackMetadata.empty());
					}
				} else {
					pendingItem = audioItem;
					FileMetadataCallback callback = new FileMetadataCallback(
							this, audioItem);

					if (audioItem.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						infoTask = assetTask;
						try {
							String path = audioItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// An empty folder is skipped. Example: folder "audio" and URI "a.mp3"
							// open "audio/a.mp3" from the assets.
							if ((folder != null) && (!"".equals(folder)))
								path = 
										folder + '/' + path;
							AssetFileDescriptor fd = getAssets().openFd(path);

							assetTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler
										.post(new PlaylistLoadRunnable(
												this, audioItem, null));
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoTask = streamTask;
						streamTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				if (uiHandler != null)
					uiHandler.post(new NoTrackInfoRunnable980(this));
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes; an unknown repeat
	 * mode marks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu
				.findItem(com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				int selectedItemId = getShuffleMode() == PlayOrder.SEQUENTIAL ? 
						com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_off
						: com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_on;

				MenuItem selectedItem = shuffleMenu
						.findItem(selectedItemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu
				.findItem(com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int selectedItemId = 0;
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					selectedItemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedItemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedItemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_all;
					break;
				default:
					selectedItemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off;
				}

				MenuItem selectedItem = repeatMenu
						.findItem(selectedItemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an expandable playlist is refreshed: an EXPANDED status re-runs the expansion, a SAVED
	 * status reloads with the one-day limit, and other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio145980_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);

			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the keys that onCreate reads back; the scroll offset is refreshed only while the info
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if ((trackInfoShowing) && (trackInfoView != null)) {
			View scrollView = trackInfoView
					.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once, then registers each receiver only if its field is null; onStop
	 * nulls them, so each start registers them once. The cache receiver is created with its
	 * binding. The seek bar is updated last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
 		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), theme);
		playerType = PodcastPreferences.getPlayerType(this);
		if ((!serviceBound) && (!bindRequested)) {
			bindRequested = true;
			// The START action carries PLAYER_TYPE 0, the same value as the play button's intent.
			Intent intent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);

			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter ifilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			ifilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Audio145980$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver,
						ifilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ifilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			ifilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio145980$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(
						ringtoneReceiver, ifilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter ifilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.ERROR");
			ifilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio145980$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver,
						ifilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter ifilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			ifilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			ifilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Audio145980$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, ifilter);
			bindService(new Intent(this, AudioCacheService.class),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is saving or expanding. It cancels the
	 * metadata task, unbinds the audio service, unregisters the receivers and unbinds the cache
	 * service with its receiver. The cached title view and seek bar are dropped so the next start
	 * finds them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ((playlistExpandable)
				&& (!Audio145980_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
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
			unbindService(cacheConnection);
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null)
			;
	}
}
