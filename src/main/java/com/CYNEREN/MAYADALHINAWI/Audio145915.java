/*
 * Runs the playlist screen: it builds or loads the playlist, shows it in a list, and drives the
 * bound AudioService and AudioCacheService through intents and direct calls. onCreate either asks
 * Audio145915_PlaylistManager to load a saved playlist, when the track resources are expandable,
 * or builds one from resources at once. Results come back through the broadcast receivers that
 * onStart registers and onStop removes. The playlist field, the audioService reference and the
 * shuffle and repeat modes stored in the AudioActivity preferences are the state that receivers,
 * menu handlers and controls all share. Context-menu items carry the list position as their item
 * id and an action code as their group id.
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
 * The main audio activity.
 * 
 * @see AudioService
 * @see AudioItem
 */
public class Audio145915 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Maximum age passed to the playlist manager when a saved playlist is loaded: 24 × 3600 × 1000
	 * = 86,400,000 ms, which still fits in int arithmetic before it is widened to long.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 3600 * 1000;

	private static boolean debugEnabled = true;

	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

	// Added to list positions to get the playlist index.
	private int listOffset;

	// The display rotation when the activity was created.
	private int rotation = -1;

	/**
	 * Content of the track info dialog (id 2). onCreateDialog inflates it, and onPrepareDialog and
	 * onSaveInstanceState read it. It is null until that dialog is first created.
	 */
	private View trackInfoView;

	/**
	 * Track info values that setTrackInfo fills and onPrepareDialog shows. onSaveInstanceState
	 * saves them and onCreate restores them, so the dialog keeps its text across recreation. The
	 * scroll offset is refreshed from the dialog's scroll view only while the dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * -1 means the theme is not known yet; onCreate fetches it from MenuHelper once.
	 */
	int themeId = -1;

	/**
	 * Null until the audio service connection supplies it and again after onDestroy, so code here
	 * tests it before use.
	 */
	AudioService audioService;

	/**
	 * serviceBound marks a live binding, and bindRequested marks a bindService call already made.
	 * Either flag keeps onStart from binding again. onStop unbinds when either is set and then
	 * clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * showingTrackInfo tells whether dialog 2 is open, and pendingItem is the track whose info
	 * dialog 3 is fetching. Both are saved and restored with the instance state.
	 */
	boolean showingTrackInfo;
	AudioItem pendingItem;

	/**
	 * Declared volatile, so a write from any thread is seen by readers. isNewHtml compares a live
	 * stream's URI with it before fetching metadata, and it is saved under LastBad7Html.
	 */
	volatile String lastHtml;

	Playlist playlist;
	/**
	 * playlistExpandable means the playlist manager expands the track resources instead of
	 * onCreate building them. needRefreshAction keeps the refresh menu item. refreshInProgress
	 * records a spinner requested before refreshMenuItem existed.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;

	/**
	 * Switches for the context-menu entries and the share action; all start true and this class
	 * does not change them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	boolean initialized = false;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configChanging;
	/**
	 * List view state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * When true, the next bindListAdapter with a bound service and a playlist may start track 0
	 * and then clears it. onCreate resets it to false.
	 */
	boolean needsSelectionRestore;

	// Reused by showToast().
	private Toast toast = null;

	PlaylistLoadTask pendingLoader;

	/**
	 * The running track info task (metadata, asset or stream). postTrackInfo and a failed asset
	 * open clear it, and onDestroy cancels it.
	 */
	MetadataTask asyncTask;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up lazily from the layout. onStop nulls the seek bar so that it is found again after
	 * a restart.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;

	/**
	 * Found lazily by setTrackTitle. playTrackAt and onStop set it to null, and updateSeekBar
	 * takes a null value as the cue to set the title from the service.
	 */
	private TextView trackTitle;

	private ImageView backgroundImage;

	/**
	 * The last text passed to setTrackTitle, saved as StatusText. The receivers compare it with
	 * the no-track string before blanking the title.
	 */
	String statusText;

	boolean playbackInitiated;

	/**
	 * Cache service reference, null until its connection binds. While it is null, the download and
	 * delete menu actions send intents to AudioCacheService instead.
	 */
	AudioCacheService cacheService;
	boolean cacheBound;

	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is
	 * unregistered and nulled in onStop. This keeps each one registered at most once between a
	 * start and a stop.
	 */
	private Audio145915$AudioServiceReceiver audioServiceReceiver;
	private Audio145915$SetRingtoneReceiver ringtoneReceiver;
	private Audio145915$PlaylistManagerReceiver playlistReceiver;
	private Audio145915$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Created with the activity, so it posts to the thread that built it; track info results are
	 * handed back to the UI through it.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioServiceConnection = new PlayerServiceConnection4(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection15(
			this);
	/**
	 * The running cache-state task. refreshCacheState replaces it, and clearCacheState and onStop
	 * cancel it.
	 */
	private CacheRefreshTaskV2 loadTask;

	/**
	 * Called when a metadata task is complete to display the track's metadata.
	 * 
	 * @param item
	 *            The AudioItem that we are getting the metadata for.
	 * @param metadata
	 *            The metadata that was retrieved.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing these first means a finished fetch is no longer saved as pending in
		// onSaveInstanceState; the dialog work then runs later, through the handler.
		this.asyncTask = null;
		this.pendingItem = null;

		if (this.handler != null) {
			this.handler.post(new ShowLoadedTrackTask(this, item, metadata));
		}
	}

	/**
	 * Fills the track info fields from the item and the retrieved metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Compared by identity, so only the shared empty() instance counts as no metadata. With a
		// song title the dialog title becomes item title, a blank line, then the song title, for
		// example "Station\n\nSong" where the line separator is "\n".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status selects the online string. The listener counts and bitrate follow
			// on their own lines.
			this.trackInfoShoutcast = new StringBuilder()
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
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// These three are blanked for every track that goes through here, so onPrepareDialog hides
		// the artist, album and year sections.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if the given URI has a cached file.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI. Otherwise it checks
		// only that a file exists at the local path the service gives for the URI.
		return this.cacheService != null && uri != null && uri.length() > 0
				&& new File(this.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Updates the audio shuffle mode indicator icon.
	 * 
	 * @param playOrder
	 *            The new play order, either PlayOrder.SEQUENTIAL or
	 *            PlayOrder.SHUFFLE.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			// Any value other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle mode and displays a toast message.
	 * 
	 * @param playOrder
	 *            PlayOrder.SEQUENTIAL (normal or in-order) or
	 *            PlayOrder.SHUFFLE.
	 * @param message
	 *            The message to display in the Toast, or null if no notice
	 *            should be displayed.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		// The activity's playlist is reordered first. The service's playlist is shuffled again
		// only when there is no activity playlist or hasSameOrder reports that the two orders
		// differ.
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = (this.audioService != null) ? this.audioService
				.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (this.playlist == null
						|| !audioServicePlaylist.hasSameOrder(this.playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playOrder);

		// Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode reads back; commit
		// writes it before returning.
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// The menu handlers pass null, so they change the mode without a toast; the shuffle and
		// repeat boxes pass a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the repeat mode indicator icon.
	 * 
	 * @param repeatMode
	 *            The repeat mode to display
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			switch (repeatMode) {
			case OFF:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode in both the playlist and the audio service and
	 * displays a toast message.
	 * 
	 * @param repeatMode
	 *            RepeatMode.OFF => do not repeat,
	 *            RepeatMode.ALL_TRACKS => repeat the playlist,
	 *            RepeatMode.ONE_TRACK => repeat current song
	 * @param message
	 *            The message to display in the Toast, or null if no notice
	 *            should be displayed.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// The service and the playlist each get the mode when present, and the choice is persisted
		// under REPEAT_MODE so that getRepeatMode and later playlists pick it up.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the Play or Pause button.
	 */
	void updatePlayPauseButtons(boolean playerIsPlaying) {
		// Show Pause instead of Play while this playlist is playing.
		boolean shouldHidePlayButton = playerIsPlaying && isPlayingPlaylist();

		// Hide or show the Play button.
		if (this.playButton == null) {
			// Found lazily, because this can run from a receiver before onCreate has cached the
			// button.
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (shouldHidePlayButton) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (shouldHidePlayButton) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Determines if the given URI differs from the last one stored as bad HTML.
	 * 
	 * @param html
	 *            The URI to check.
	 * @return true if the URI is not null and differs from the stored one.
	 */
	boolean isNewHtml(String html) {
		// A live stream whose URI equals lastHtml is given empty metadata at once instead of a new
		// fetch; a null URI is also treated as not new.
		return html != null && !html.equals(this.lastHtml);
	}

	/**
	 * Starts playing the selected track.
	 * 
	 * @param trackNumber
	 *            The track to play.
	 */
	private void playTrackAt(int trackNumber) {
		// The selection moves even when the service is unbound. Starting playback then needs both
		// an adapter item at that position and a bound service.
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackNumber);
		}

		if ((AudioItem) getListAdapter().getItem(trackNumber) != null
				&& this.audioService != null) {
			// The service gets this playlist and plays TRACK_INDEX with autoplay off, through a
			// started service. The same intent is used for binding if no binding exists yet.
			this.audioService.setPlaylist(this.playlist);

			this.audioService.refresh();

			this.audioService.setAutoPlay(false);

			Intent i = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackNumber);

			startService(i);

			// A null title view makes the next updateSeekBar take the title from the service.
			this.trackTitle = null;
			// Before the connection exists the seek bar cannot be filled, so it is left for later.
			// Once bound, it is updated straight away.
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(i, this.audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Displays a toast message.
	 * 
	 * @param message
	 *            The message to display.
	 */
	private void showToast(String message) {
		// A single Toast is reused, so a new message replaces the text of the one on screen
		// instead of queuing another.
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Gets the type of ringtone: ringtone, notification sound, or alarm sound.
	 * 
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, or
	 *            RingtoneManager.TYPE_ALARM
	 * @return the corresponding localized string, such as "notification sound".
	 * @see RingtoneManager
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Throws for any other type; every caller in this class passes one of the three
		// RingtoneManager constants.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Sets the selected track as ringtone, notification sound, or alarm sound.
	 * 
	 * @param position
	 *            The playlist index of the track.
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, or
	 *            RingtoneManager.TYPE_ALARM
	 */
	private void setRingtoneOrSound(int position, int ringtoneType) {
		// Checks run in this order: external storage mounted, playlist present, valid index, not a
		// live stream, and a phone radio when a ringtone is wanted. Each failure shows its own
		// toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item;
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work with the item, the playlist folder and
						// the type; its result comes back to SetRingtoneReceiver.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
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
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillisecs
	 *            The maximum age of the saved playlist.
	 */
	private void loadPlaylistFromFile(long maxAgeMillisecs) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
		// PlaylistManagerReceiver starts an expansion on the latter.
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.action.LOAD",
				null, this, Audio145915_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145915_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Sets or updates the list adapter and restores the list position.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once and afterwards only given the new playlist, so the list
			// keeps the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_audio145915));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(this.playlist);
				}
			}

			// Restores the position saved by saveListPosition: listIndex is the first visible row
			// and listTop its pixel offset, both 0 when nothing was saved.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Track 0 starts only when the service is stopped, or is paused on another playlist.
			// The flag is then cleared so this runs once.
			if (this.needsSelectionRestore && this.playlist != null
					&& this.audioService != null) {
				// For example, when the service is paused on another playlist, isServicePlaylist
				// is false and track 0 of this playlist starts; when it plays this playlist
				// nothing starts.
				boolean isServicePlaylist = this.playlist
						.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| this.audioService.isPaused() && !isServicePlaylist) {
					playTrackAt(0);
				}
				this.needsSelectionRestore = false;
			}
		}
	}

	/**
	 * Hands the new playlist to the audio service, keeping the current track.
	 */
	void migrateCurrentTrack(Playlist newPlaylist) {
		// Does nothing unless the service is bound and a new playlist is given.
		if (this.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = this.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				if (!oldPlaylist.isEqualTo(this.playlist)) {
					// The service holds an unrelated playlist, so it keeps that playlist and is
					// not refreshed.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrackIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it points at the item the service reports
					// as current. Otherwise that item is looked up in the new list, first as an
					// item and then by URI, so a track rebuilt as a new object with the same URI
					// is still found.
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(
									oldPlaylist.getItem(currentTrackIndex),
									this.audioService.getCurrentItem())) {
						// Look up the track the service is playing.
						AudioItem currentTrackItem = this.audioService
								.getCurrentItem();
						if (currentTrackItem != null) {
							currentTrackIndex = newPlaylist
									.indexOf(currentTrackItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist
										.indexOfUri(currentTrackItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, including when
				// it already equalled the activity's playlist and no index was moved.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// Also reached when the service had no playlist; the new list is then handed over
			// without a copied state.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * Sets the total time.
	 * 
	 * @param totalPosition
	 *            The string (example "3:02") specifying the min:sec.
	 */
	private void setTimeTotal(String totalPosition) {
		// Found lazily, because updateSeekBar may run before the view has been cached.
		if (this.timeTotal == null) {
			this.timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotal != null) {
			this.timeTotal.setText(totalPosition);
		}
	}

	/**
	 * Sets the time elapsed.
	 * 
	 * @param curPosition
	 *            The string (example "0:02") specifying the min:sec, starting
	 *            at 0:00.
	 */
	final void setTimeCurrent(String curPosition) {
		if (this.timeCurrent == null) {
			this.timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrent != null) {
			this.timeCurrent.setText(curPosition);
		}

	}

	/**
	 * Blinks the elapsed time while playback is paused, through BlinkRunnable11.
	 * startProgressBlink starts it and stopProgressBlink stops it.
	 */
	ProgressIndicator progressHelper = new ProgressIndicator(
			new BlinkRunnable11(this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask(this);

	/**
	 * Builds a named playlist with no tracks set and the saved modes, and makes it the manager's
	 * current playlist. It then asks the manager to fill it from the four track resource arrays
	 * and save it to Audio145915_playlist.json. The PLAYLIST_EXPANDED broadcast adopts the result
	 * and hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145915_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Audio145915/playlist_608572_608504_145915")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		// When the builder gives null, the list is rebound to the existing playlist and no spinner
		// starts.
		if (newPlaylist != null) {
			Audio145915_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145915_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145915_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145915_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145915_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145915_playlist.json");
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			bindListAdapter(getListView());
		}

	}

	/**
	 * Sets the status text shown as the track title.
	 * 
	 * @param path
	 *            The text to show.
	 */
	final void setTrackTitle(String path) {
		// statusText is updated even when the title view cannot be found, so later comparisons and
		// the saved state still see the text.
		this.statusText = path;
		if (this.trackTitle == null) {
			this.trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitle != null) {
			this.trackTitle.setText(path);
		}
	}

	/**
	 * Gets the repeat mode.
	 * 
	 * @return The saved repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// Preferences decide: the stored name, or OFF when the key is absent. The playlist and
		// service fallbacks run only if getSharedPreferences returns null. valueOf throws if the
		// stored string is not a RepeatMode name.
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Load the existing setting for the repeat mode.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Gets the shuffle mode.
	 * 
	 * @return One of the constants defined in the PlayOrder class.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// As with the repeat mode, SEQUENTIAL is the default when nothing is stored, and a
			// stored string that is not a PlayOrder name makes valueOf throw.
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the position of the list view and the playlist state.
	 */
	private void saveListPosition() {
		// The first visible row and the pixel top of the first child, which is 0 when the list has
		// no children; bindListAdapter restores both through setSelectionFromTop.
		int currentIndex = getListView().getFirstVisiblePosition();
		View currentView = getListView().getChildAt(0);
		int top = (currentView == null) ? 0 : currentView.getTop();

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Write the last position of the list to the shared preferences
				// data store.
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", top);

				// With a playlist, its player state name and current index are stored too, under
				// playerState and currentTrack.
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist
							.getPlayerState().name());
					editor.putInt("currentTrack",
							this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True if we are playing from the application playlist.
	 * 
	 * @return true if the current playback is being played from the application
	 *         playlist, false otherwise.
	 */
	final boolean isPlayingPlaylist() {
		// False while the service is unbound or there is no playlist; otherwise it depends on
		// isSamePlaylist with the service's playlist.
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Stops the progress indicator and shows the current time.
	 */
	void stopProgressBlink() {
		// Needs timeCurrent already found; while it is still null nothing is stopped.
		if (this.progressHelper != null && this.timeCurrent != null) {
			this.progressHelper.stopBlinking();
			this.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	void resetSeekBar() {
		// Shows 0:00 whether or not the seek bar exists.
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Starts the progress indicator.
	 */
	void startProgressBlink() {
		if (this.progressHelper != null) {
			this.progressHelper.startBlinking();
		}
	}

	/**
	 * Updates the shuffle and repeat icons from the saved modes.
	 */
	void updateModeIcons() {
		// Both icons follow the saved preferences, not the playlist's own fields.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	void playFirstTrack() {
		playTrackAt(0);
	}

	/**
	 * Returns true if the device has GSM or CDMA radio.
	 * 
	 * @return true if the device has GSM or CDMA radio, false if it is a WiFi
	 *         tablet.
	 */
	private boolean hasTelephony() {
		// A device is treated as a phone when no TelephonyManager is returned; only
		// PHONE_TYPE_NONE counts as having no radio.
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Creates an Intent to share or send the current track's info.
	 * 
	 * @return Intent to share, send, email, or otherwise distribute the current
	 *         audio info.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";

		// With a track in the service, the text is listening_to with the now-playing title,
		// followed by a space and the URI for a remote item. For example, "Song" from a remote
		// stream becomes the listening_to text for "Song", then a space and the stream URI.
		if (this.audioService != null && this.audioService.hasTrack()) {
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}

			AudioItem currentAudioItem = this.audioService.getCurrentItem();
			if (currentAudioItem != null && currentAudioItem.isRemote()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += currentAudioItem.getUri();
			}
		} else if (this.playlist != null
				&& this.playlist.getCurrentIndex() != -1) {
			nowPlayingText = this.buildNowPlayingText(this.playlist
					.getCurrentItem());
		}

		// With nothing found, the text names the app through listening_to.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					MenuHelper.getAppTitle(this, this.themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}

	/**
	 * The title is followed by album, artist and year in parentheses, joined by ", " and with
	 * empty parts skipped. For example, title "A", artist "B", year "1999" and no album give "A
	 * (B, 1999)". A remote item gets a space and its URI appended. Without a title only the URI is
	 * used. The result is wrapped in listening_to in every case.
	 */
	private String buildNowPlayingText(AudioItem currentAudioItem) {
		String nowPlayingText = "";

		if (currentAudioItem != null) {
			String title = currentAudioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = currentAudioItem.getAlbum();
				String artist = currentAudioItem.getArtist();
				String year = currentAudioItem.getYear();

				// Add album, artist, year.
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				nowPlayingText = title;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (currentAudioItem.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += currentAudioItem.getUri();
				}
			} else {
				String path = currentAudioItem.getUri();
				if (path != null && path.length() > 0) {
					nowPlayingText = currentAudioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Shows an indeterminate progress indicator in the refresh menu item, or
	 * remembers to do so once the menu item exists.
	 */
	private void showRefreshSpinner() {
		// With the menu item present, the spinner replaces its icon at once and the pending flag
		// is cleared. Otherwise refreshInProgress is set, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}
	}

	/**
	 * Removes the progress indicator from the refresh menu item.
	 */
	final void hideRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a spinner still pending is not shown later.
		this.refreshInProgress = false;
	}

	/**
	 * Updates the Seekbar.
	 */
	final void updateSeekBar() {
		// Looked up on every call, since onStop nulls the field. The bar is disabled unless this
		// playlist is the service's.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService == null || !isPlayingPlaylist()) {
				this.seekBar.setEnabled(false);
			} else {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					// With a track, max is the duration and progress comes from getPosition, where
					// -1 is shown as 0:00. For example, a position of 65000 with a duration of
					// 180000 puts the thumb at about 36% of the bar.
					this.seekBar.setMax(this.audioService.getDuration());

					// The title is set from the service only when the view was dropped, as after
					// playTrackAt or onStop.
					if (this.trackTitle == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}

					int progress = this.audioService.getPosition();
					if (progress != -1) {
						this.seekBar.setProgress(progress);
						this.setTimeCurrent(TimeFormatter.format(progress));
					} else {
						this.seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
					}

					int duration = this.audioService.getDuration();
					if (duration != -1) {
						this.setTimeTotal(TimeFormatter.format(duration));
					} else {
						this.setTimeTotal("0:00");
					}

					// While playing, seekUpdater runs again one second later to keep the bar
					// moving.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				// A new listener is attached on each call that reaches here, and the Play and
				// Pause buttons then follow isPlaying.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener13(
						this));

				this.updatePlayPauseButtons(this.audioService.isPlaying());

			}
		}
	}

	/**
	 * Asks the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.action.SAVE",
				null, this, Audio145915_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145915_playlist.json");
		// The manager's current playlist is set to this playlist before the SAVE intent is sent;
		// the PLAYLIST_SAVED reply is ignored by the receiver.
		Audio145915_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is told first, then the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Plays, pauses, stops, or advances to the previous or next track, and
	 * toggles the shuffle and repeat modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play the current selected track in the playlist.
				if (this.audioService != null) {
					// Play hands the service this playlist and starts its play action at the
					// playlist's current index, or 0 without a playlist. PLAYER_TYPE is sent as 0.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();

					Intent i = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					i.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							(this.playlist != null) ? this.playlist
									.getCurrentIndex() : 0);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

					startService(i);
				}
			} else if (id == R.id.pause) {
				// Pause.
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				// Stop
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// Go to previous track
				if (isPlayingPlaylist()) {
					Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					// Select the previous track in the playlist.
					this.playlist
							.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Go to next track
				if (isPlayingPlaylist()) {
					Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					// Select the next track in the playlist.
					this.playlist
							.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle the shuffle mode.
				PlayOrder playOrder = getPlaylistMode();
				// Flips between SEQUENTIAL and SHUFFLE based on the saved mode, not on the
				// playlist's field.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle the repeat mode.
				RepeatMode currentRepeatMode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast at
				// each step.
				switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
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
	 * Handles the items in the context menu when the user long-presses the list
	 * view.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the raw list position, and listOffset turns it into a playlist index. The
		// group id selects the action, as set in onCreateContextMenu. An item id of -1, or an
		// unknown group, goes to the superclass.
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			position += this.listOffset;
			int id = item.getGroupId();

			switch (id) {
			// Groups 1 to 3 report the item as handled even when their switch is off and nothing
			// runs.
			case 1:
				// Set as the ringtone.
				if (this.ringtoneEnabled) {
					setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;

			case 2:
				// Set as the notification sound.
				if (this.notificationEnabled) {
					setRingtoneOrSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;

			case 3:
				// Set as the alarm sound.
				if (this.alarmEnabled) {
					setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;

			case 4:
				// Start an intent to send (share) the track info.
				if (this.shareEnabled) {
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem currentAudioItem = this.playlist
								.getItem(position);
						if (currentAudioItem != null) {
							String nowPlayingText = this
									.buildNowPlayingText(currentAudioItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										MenuHelper.getAppTitle(this,
												this.themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									nowPlayingText);
						} else {
							Toast.makeText(this,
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
				result = true;
				break;

			// Stores the item and shows dialog 3; onPrepareDialog then starts the fetch for
			// pendingItem.
			case 6:
				// Show the Track Info dialog box.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType()
								.isLiveStream();
						this.pendingItem = audioItem;
						// Show the dialog, which will be prepared when it is
						// shown.
						showDialog(3);
					}
				}
				result = true;
				break;

			// Only remote items that are not live streams are downloaded. A bound cache service is
			// called directly; otherwise an intent starts AudioCacheService with FROM_URI and
			// AUTOPLAY true. Group 12 below does the same with autoplay false.
			case 11:
				// Download the track and play it.
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					if (audioItem != null
							&& audioItem.isRemote()
							&& !audioItem.getTrackType()
									.isLiveStream()) {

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
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;

			case 12:
				// Download the track.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote()
							&& !audioItem.getTrackType()
									.isLiveStream()) {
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
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;

			// Cancelling needs a bound cache service; there is no intent fallback.
			case 13:
				// Cancel the download of this track.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;

			// Groups 14 and 15 both play the chosen row through playTrackAt.
			case 14:
				playTrackAt(position);
				result = true;
				break;

			case 15:
				playTrackAt(position);
				result = true;
				break;

			// Pauses only when the chosen row is the current track of the playlist the service
			// holds; any other row does nothing. Group 17 stops under the same rule.
			case 16:
				// Pause whatever is playing.
				if (this.audioService != null && this.playlist != null) {
					boolean isPlayingSelection = this.playlist
							.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(position);

					if (isPlayingSelection) {
						this.audioService.refresh();
						this.audioService
								.setAutoPlay(false);
						Intent i = new Intent(
								this.audioService.getPauseAction(),
								null, this, this.audioService.getClass());
						startService(i);
					}
				}
				result = true;
				break;

			case 17:
				// Stop whatever is playing.
				if (this.audioService != null && this.playlist != null) {
					boolean isPlayingSelection = this.playlist
							.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(position);

					if (isPlayingSelection) {
						this.audioService.refresh();
						this.audioService
								.setAutoPlay(false);
						Intent i = new Intent(
								this.audioService.getStopAction(),
								null, this, this.audioService.getClass());
						startService(i);
					}
				}
				result = true;
				break;

			// Rewinds the row. If it is playing, the service seeks to 0. When the cache service is
			// bound, the stored progress for the row's URI is also reset to 0 and the rows redraw.
			case 18:
				if (this.audioService != null && this.playlist != null) {
					boolean isPlayingSelection = this.playlist
							.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(position);

					if (isPlayingSelection) {
						this.audioService.refresh();
						this.audioService
								.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(this.playlist.getItemUri(position), 0);
						}
						BaseAdapter currentAdapter = (BaseAdapter) getListAdapter();
						if (currentAdapter != null) {
							currentAdapter.notifyDataSetChanged();
						}
					} else if (cacheService != null) {
						cacheService.setProgress(this.playlist.getItemUri(position), 0);
						BaseAdapter currentAdapter = (BaseAdapter) getListAdapter();
						if (currentAdapter != null) {
							currentAdapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;

			// Deletes through the bound cache service, or by a DELETE intent to AudioCacheService
			// while unbound.
			case 19:
				// Delete the cached file of this track.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.removeFile(audioItem.getUri());
						} else {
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
				result = true;
				break;

			// Returns at once, so result is not used for unknown groups.
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is populated later, once the playlist exists.
		setContentView(R.layout.audio_list);

		// The controls come from a stub. If inflation yields no view, the stub is hidden.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(-1);

			// Inflate the music controls.
			View view = musicControls.inflate();
			if (view != null) {
				TextView trackTitle = (TextView) view
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// parseColor rejects a malformed string with IllegalArgumentException, which
					// keeps the default color.
					try {
						trackTitle
								.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default color.
					}
				}
			} else {
				musicControls.setVisibility(View.GONE);
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Set up the event handler that allows the user to toggle shuffle
		// mode.
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		// Set up the event handler that allows the user to toggle repeat
		// mode.
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = MenuHelper.getThemeId(this);
		}

		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					actionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = getListView();
		// A long press on a row calls onCreateContextMenu.
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader
					.loadImage(this.backgroundImage,
							getResources(),
							R.drawable.audio145915_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting
					.setBackgroundColor(0x7F333333);
		}

		boolean isShowingTrackInfo = false;

		// Restores what onSaveInstanceState wrote: track info fields, status text (shown again
		// through setTrackTitle) and the refresh flags.
		if (savedInstanceState != null) {
			// Display the track info dialog if the user has requested it.
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState
					.getString("LastBad7Html");

			String message = "got mLastBad7Html: " + this.lastHtml;

			this.pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was open.
			isShowingTrackInfo = this.pendingItem != null
					|| this.showingTrackInfo;

			this.trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			this.statusText = savedInstanceState
					.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		this.needsSelectionRestore = false;
		// With the manager idle, expandable tracks load the saved playlist and wait for the
		// receiver, while other tracks build the playlist here and bind now. With the manager
		// busy, a fresh start only recomputes the flags and shows the spinner when expanding, and
		// the outcome arrives later through the receiver that onStart registers.
		if (!Audio145915_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145915_track_types,
					R.array.Audio145915_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;

				// Load the saved playlist; accept any age while track info
				// is being shown.
				long maxAgeMillisecs = (!this.showingTrackInfo && !isShowingTrackInfo) ? ONE_DAY_MILLISECS
						: 0L;
				loadPlaylistFromFile(maxAgeMillisecs);
			}

			else {
				// Build the playlist from the embedded track resources.
				this.playlist = new PlaylistExpander(
						this)
						.setName("Audio145915/playlist_608572_608504_145915")
						.setTracks(this, R.array.Audio145915_track_files,
								R.array.Audio145915_track_titles,
								R.array.Audio145915_track_descriptions,
								R.array.Audio145915_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				// Bound at once, since this playlist needs no manager round trip.
				bindListAdapter(listView);
			}
		} else {
			// On recreation the flags restored from the bundle are kept.
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio145915_track_types,
						R.array.Audio145915_track_files);
			}

			if (Audio145915_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}

		}

		// Volume control will change the media stream level.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Remember the device's original rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Sets up the context menu when the user long-presses the list view.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Assumes the menu comes from the list view registered in onCreate, whose menu info is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the raw list position, and onContextItemSelected adds listOffset
		// again.
		int position = info.position + this.listOffset;

		// A position outside the playlist gets no items at all.
		if (playlist != null && playlist.isValidIndex(position)) {
			// Set a caption for the menu.
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
					// Download and cancel are offered only for remote items that are not live
					// streams, matching the checks in onContextItemSelected.
					menu.add(12, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item appears only when the switch is on and hasTelephony reports a
			// phone.
			if (this.ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position,
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about, track info, and progress dialogs.
	 * 
	 * @param id
	 *            the id of the dialog to create
	 * @return the dialog to create
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 0 is the about box, 2 the track info dialog and 3 the progress dialog shown while the
		// info loads.
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;

		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll position.
			this.trackInfoView = factory.inflate(
					com.CYNEREN.MAYADALHINAWI.R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(com.CYNEREN.MAYADALHINAWI.R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListenerV22(this))
					.setOnCancelListener(new DismissCancelListenerV2(this))
					.create();
			break;
		case 3:
			// Shown while the track info is being retrieved.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling dialog 3 goes to CancelLoadListenerV2.
			progressDialog.setOnCancelListener(new CancelLoadListenerV2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareActionEnabled) {
			// Set up the share button in the top action bar.
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				// The share intent is built from the playback state at the time the menu is
				// created.
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider
							.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Create or remove a refresh icon in the top action bar.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// Keeps the refresh item and shows any spinner requested before the menu existed;
		// otherwise the item is removed and refreshMenuItem is nulled.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				showRefreshSpinner();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cleans up variables so that the system can reclaim memory.
	 */
	@Override
	protected void onDestroy() {
		// LifecycleHelper runs before the superclass.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService pendingAudioService = this.audioService;
		if (this.asyncTask != null) {
			// Cancelled with interruption allowed; the service reference and background drawables
			// are dropped after it.
			this.asyncTask.cancel(true);
			this.asyncTask = null;
		}
		this.pendingItem = null;

		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Add the offset to get the playlist index.
		int selectedTrackIndex = position + this.listOffset;
		// Negative indexes are ignored; the superclass is called either way.
		if (selectedTrackIndex >= 0) {
			playTrackAt(selectedTrackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true means handled here. false lets MenuHelper and then the superclass try. The shuffle
		// items set false after changing the mode, so they are still passed on.
		boolean result = true;

		int id = item.getItemId();
		if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(i);
			}
		} else if (id == R.id.refresh) {
			// The position is saved first, so bindListAdapter restores it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
		} else if (id == R.id.share) {
			Intent shareItent = createShareIntent();
			startActivity(shareItent);

		} else if (id == R.id.shuffle_mode_on) {
			// Play and list in shuffle mode.
			result = false;
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			// Play and list in sequential mode.
			result = false;
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			// Stop cycling through the list.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			// Repeats the current track.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			// Repeats the playlist as a whole.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (this.playlist != null) {
				AudioService currentService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
		} else {
			// This was not one of the commands so process it further.
			result = false;
		}

		return result || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saves the list position on every pause, so bindListAdapter can restore it later.
		LifecycleHelper.onPause(this);
		super.onPause();

		// Save the current position within the list.
		saveListPosition();

		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, stream status, description) shows its heading, line
		// and text only when its value is non-empty. An empty title shows the no-title string.
		if (id == 2) {
			// Fill in each section of the track info dialog that has a value.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView text = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						text.setText(this.trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist == null
						|| this.trackInfoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = this.trackInfoView
						.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum == null
						|| this.trackInfoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear == null
						|| this.trackInfoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast == null
						|| this.trackInfoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = this.trackInfoView
						.findViewById(R.id.description_heading);
				line = this.trackInfoView
						.findViewById(R.id.description_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null
						|| this.trackInfoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so the scroll runs after this method has returned.
							scrollView.post(new ScrollToPositionTaskV2(this, scrollView
									));
						}
					}
				}

			}
		}

		else if (id == 3) {
			// Get the info about the selected track.
			AudioItem item = this.pendingItem;
			// Three routes follow. A live stream gets MetadataFetchTask, unless its URI matches
			// lastHtml, which posts empty metadata at once. An asset gets AssetMetadataTask on a
			// descriptor opened from the assets. Anything else gets StreamInfoTask on its URI.
			// With no pending item an error toast is posted.
			if (item != null) {

				if (item.getTrackType()
						.isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						// Fetch the stream's metadata.
						this.pendingItem = item;

						TrackListenerAdapter listener = new TrackListenerAdapter(this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
						this.asyncTask = metadataFetchTask;
						metadataFetchTask.execute(item.getUri());

					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				}

				else {
					this.pendingItem = item;

					TrackInfoCallbackV2 infoCallback = new TrackInfoCallbackV2(this, item);
					if (item.isAsset()) {

						// Read the track info from the asset file.
						AssetMetadataTask task = new AssetMetadataTask(infoCallback
							);

						this.asyncTask = task;

						try {
							String url = item.getUri();

							String playlistFolder = this.playlist != null ? this.playlist.getFolder() : null;
							// A null or empty folder leaves the URI as it is; for example, folder
							// "music" and URI "a.mp3" give "music/a.mp3".
							if (!(playlistFolder == null || "".equals(playlistFolder))) {
								url = playlistFolder + "/" + url;
							}

							AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(url);

							task.execute(assetFileDescriptor);
						} catch (IOException ex) {
							// On an open failure the task and the pending item are cleared and the
							// dialog is shown from the item alone.
							ex.printStackTrace();
							this.asyncTask = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler
										.post(new ShowTrackInfoTaskV2(this,
												item));
							}
						}
					}

					else {

						// Read the track info from the stream.
						StreamInfoTask task = new StreamInfoTask(infoCallback
							);
						this.asyncTask = task;

						task.execute(item.getUri());

					}
				}
			}

			else {
				if (this.handler != null) {
					this.handler.post(new TrackInfoErrorToastV2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Make sure the correct radio button is checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = (item != null) ? item.getSubMenu() : null;
		if (subMenu != null) {
			// Checks the radio item that matches the saved shuffle mode, and below the one that
			// matches the repeat mode, where an unknown mode checks "off".
			MenuItem menuItem = subMenu
					.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
			if (menuItem != null) {
				menuItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		subMenu = (item != null) ? item.getSubMenu() : null;
		if (subMenu != null) {
			int id;
			RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case OFF:
				id = R.id.repeat_mode_off;
				break;

			case ONE_TRACK:
				id = R.id.repeat_mode_single;
				break;
			case ALL_TRACKS:
				id = R.id.repeat_mode_all;
				break;
			default:
				id = R.id.repeat_mode_off;
			}
			MenuItem menuItem = subMenu.findItem(id);
			if (menuItem != null) {
				menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is reloaded. An EXPANDED status expands again, SAVED loads
		// the file with a one-day limit, and any other status does nothing.
		if (this.playlistExpandable) {
			// Reload the playlist according to the playlist manager's status.
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145915_PlaylistManager
					.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(ONE_DAY_MILLISECS);
			}
		}
	}

	/**
	 * Restore the list scroll position, if it was previously saved in
	 * onSaveInstanceState().
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept in a field and applied in onResume, since the list may not be filled yet.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If a saved position in the list is specified, restore the list to
		// that position.
		if (this.listState != null) {
			// Applied once and then cleared, so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Called by the system when the activity is being destroyed due to a
	 * configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		// TrackInfoScrollY is written only while the dialog shows.
		this.listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);

		// The item whose track info is being retrieved.
		if (this.pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo",
					this.pendingItem);
		}

		bundle.putString("LastBad7Html", this.lastHtml);

		// Tell the system if the Track Info dialog was showing.
		bundle.putBoolean("ShowingTrackInfo",
				this.showingTrackInfo);

		// Save the scroll position of the track info dialog.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY",
						this.trackInfoScrollY);
			}

		}

		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist",
				this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast",
				this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription",
				this.trackInfoDescription);

		bundle.putBoolean("StartProgressWhenActionReady",
				this.refreshInProgress);
		bundle.putBoolean("NeedRefreshAction",
				this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable",
				this.playlistExpandable);

		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), this.themeId);

		this.playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the service which plays the audio.
		if (!this.serviceBound && !this.bindRequested) {
			// Set before bindService, so a second onStart before the connection arrives does not
			// bind again.
			this.bindRequested = true;

			// Binding with BIND_AUTO_CREATE creates the service if needed; PLAYER_TYPE is sent as
			// 0.
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
					0);

			bindService(intent, this.audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			// Receivers are registered in code, so they run only between onStart and onStop.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register the broadcast receiver.
			this.audioServiceReceiver = new Audio145915$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			// Register for the intent when a ringtone, alarm, or notification
			// sound is set.

			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register the broadcast receiver.
			this.ringtoneReceiver = new Audio145915$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register the broadcast receiver.
			this.playlistReceiver = new Audio145915$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, intentFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (this.cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// The activity is set before registration, since onReceive dereferences it straight
			// away.
			this.cacheReceiver = new Audio145915$AudioCacheServiceReceiver();
			this.cacheReceiver.activity = this;
			registerReceiver(this.cacheReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class),
					this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Before the service connects, this disables the seek bar.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145915 audio) {
		// Cancelled with interruption allowed and dropped, so a result from an old task cannot be
		// mistaken for the current one.
		if (audio.loadTask != null) {
			audio.loadTask.cancel(true);
			audio.loadTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		// A new task object is needed each time, because an AsyncTask can be executed only once;
		// cancelling first leaves at most one started from here running.
		clearCacheState(this);
		this.loadTask = new CacheRefreshTaskV2();
		this.loadTask.audio = this;
		this.loadTask.execute();
	}

	/**
	 * Saves the playlist, unbinds from the audio service, and unregisters the
	 * broadcast receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist.
		if (this.playlistExpandable && !Audio145915_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		// Unbind from the audio service if possible.
		if (this.serviceBound || this.bindRequested) {
			// Also unbinds a pending bind. Both flags are reset so the next onStart binds again.
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		if (this.cacheReceiver != null) {
			unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
			// cacheReceiver is non-null only when onStart also bound the cache service, so this
			// unbind is paired with that bind.
			unbindService(this.cacheServiceConnection);
		}

		// Dropped so that they are looked up again after a restart; a null title also makes
		// updateSeekBar take the text from the service.
		this.trackTitle = null;
		this.seekBar = null;
		hideRefreshSpinner();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = this.audioService;
	}

}
