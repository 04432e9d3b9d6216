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
 * List activity for this screen's playlist. It binds to AudioService for playback and asks
 * Audio145904_PlaylistManager to load, expand and save the playlist. It is also the click handler
 * for the media control buttons and the shuffle and repeat boxes.
 */
public class Audio145904 extends SherlockListActivity implements View.OnClickListener {
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private static boolean featureEnabled = true;
	/**
	 * -1 means the theme index has not been looked up yet; onCreate reads it from MenuHelper only
	 * while it is still -1.
	 */
	int themeIndex = -1;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog. It is saved under "TrackInfoScrollY" and reads back
	 * as 0 when nothing was saved.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	private View trackInfoView;
	AudioItem pendingItem;
	MetadataTask loadTask;
	/**
	 * Live stream URLs are compared with this value before a metadata fetch starts. It survives
	 * recreation under the "LastBad7Html" key.
	 */
	volatile String lastMetadataHtml;
	/**
	 * When true, the next adapter update may start track 0 and then clears the flag, so the
	 * autoplay check runs at most once per setting.
	 */
	boolean needsListRefresh;
	/**
	 * True means the refresh spinner should start as soon as the refresh menu item exists. It is
	 * saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;
	private boolean configChanging;
	private MenuItem refreshMenuItem;
	/**
	 * Added to a list row position to get the playlist index. Every list-to-playlist mapping in
	 * this class goes through it.
	 */
	private int listOffset;
	/**
	 * Set in onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	String statusText;
	Playlist playlist;
	PlaylistLoadTask playlistRequest;
	private PlayerType streamType = PlayerType.STREAM;
	AudioService audioService;
	private Toast toast = null;
	/**
	 * The activity binds only when this is false. onStop unbinds and clears it.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a bind has been requested, so onStart does not request a second one before
	 * serviceBound becomes true.
	 */
	private boolean serviceStarted = false;
	boolean configurationChanged = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private Audio145904$AudioServiceReceiver audioServiceReceiver;
	private Audio145904$SetRingtoneReceiver ringtoneReceiver;
	private Audio145904$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145904$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private CacheRefreshTask5 trackInfoTask;
	boolean playerBound;
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	private ServiceConnection playerConnection = new AudioServiceConnection6(this);

	//
	// AUDIO CACHE
	//

	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(
			this);
	/**
	 * Null while the cache service is not connected. Cache actions then go through startService
	 * intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;

	//
	// UI ELEMENTS
	//

	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;

	/**
	 * Drives the blinking of the current time text while playback is paused.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(new BlinkTask(this));
	/**
	 * Whether the next blink shows the current time text; BlinkTask flips it on each run.
	 */
	boolean prepared;

	//
	// UI TASKS
	//

	Runnable seekBarUpdater = new ProgressUpdater7(this);

	/**
	 * Formats a time position for display.
	 * 
	 * @param time
	 *            the time position
	 * @return the formatted time
	 */
	static String formatTime(final int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Creates a "listening to" text from the specified audio item. The track
	 * title is followed by any attributes that are present, in this order:
	 * album, artist, year.
	 * 
	 * @param item
	 *            the {@link AudioItem} from which to construct the label
	 * @return the "listening to" text for the item
	 */
	private String buildTrackLabel(final AudioItem item) {
		// Example: title "Song", album "A", no artist, year "S" gives "Song (A, S)". If
		// isRemote() is true, a space and the URI follow. A null item gives an empty label.
		String label = "";

		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String speaker = item.getYear();
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasSpeaker = (speaker != null && speaker.length() > 0);

				// Parentheses are added only when at least one attribute is present, so a bare
				// title never ends in "()".
				if ((hasAlbum || hasArtist || hasSpeaker)) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist)
							label += ", " + artist;
						if (hasSpeaker)
							label += ", " + speaker;
					} else if (hasArtist) {
						label += artist;
						if (hasSpeaker)
							label += ", " + speaker;
					} else if (hasSpeaker)
						label += speaker;
					label += ")";
				}
				if (item.isRemote()) {
					if (label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			} else {
				// Without a title the URI alone is the label, and a null URI becomes "". Either
				// way the label still goes through the listening_to format below.
				label = item.getUri();
				if (label != null && label.length() > 0)
					label = item.getUri();
				else
					label = "";
			}
		}

		// The result is always the formatted listening_to string, even for an empty label.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Uses the {@link SetRingtoneService} to set one of the audio items in this
	 * activity's playlist as the ringtone, notification sound or alarm sound.
	 * 
	 * @param which
	 *            the position of the audio item within the playlist of this
	 *            activity
	 * @param type
	 *            the intended type of ringtone, one of
	 *            {@link RingtoneManager#TYPE_RINGTONE},
	 *            {@link RingtoneManager#TYPE_NOTIFICATION} or
	 *            {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setRingtoneFromItem(final int which, final int type) {

		// The checks run in this order: external storage mounted, playlist present, valid index,
		// not a live stream, phone capability for ringtones. Each failure shows its own long toast
		// and nothing is sent to the service.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(which))
					item = playlist.getItem(which);
				if (item != null) {
					// Live streams have no fixed file, so they are refused for every ringtone
					// type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs telephony. Notification and alarm sounds
						// are still allowed on devices without a phone.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the ringtone type travel as extras.
						// The result comes back as a broadcast to SetRingtoneReceiver.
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
								type);
						startService(intent);
					}
				} else
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Loads the playlist assigned to this activity in its most recently saved
	 * state. This runs in the {@link Audio145904_PlaylistManager} service.
	 * 
	 * @param maxAge
	 *            the maximum age, in milliseconds, of the saved playlist
	 */
	private void loadPlaylistFromFile(final long maxAge) {
		// The manager runs the load and answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
		// PlaylistManagerReceiver handles.
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.LOAD",
				null, this, Audio145904_PlaylistManager.class);

		// The same file name is used by savePlaylistToFile and expandPlaylist, so all three work
		// on one saved file.
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145904_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Updates the list adapter for the audio list with the current audio items
	 * in the playlist. This can be called from the main thread or from a
	 * broadcast receiver.
	 * 
	 * @param list
	 *            the current List View for this activity
	 */
	private void updatePlaylistAdapter(final ListView list) {
		// A null list view leaves everything unchanged, including needsListRefresh.
		if (list != null) {
			// The adapter is created once; later calls only swap in the current playlist so the
			// list view keeps its adapter.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145904));
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null) {
				// Restores the first visible row and its pixel offset written by
				// savePlaybackPreferences. Both default to 0, the top of the list.
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay of track 0 needs a playlist and a connected service. It happens when the
			// service is in auto-start mode, or when an auto-start is pending and the service is
			// not already playing this playlist.
			if (needsListRefresh && playlist != null && audioService != null) {
				final boolean playingService = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped())
						|| (audioService.isPaused() && !playingService))
					playTrackAt(0);
				// Cleared even when nothing was started, so a later refresh does not autoplay.
				needsListRefresh = false;
			}
		}
	}

	static void refreshListAdapter(final Audio145904 activity, final ListView list) {
		activity.updatePlaylistAdapter(list);
	}

	/**
	 * Stores audio track metadata for the "Track Info" dialog.
	 * 
	 * @param activity
	 *            the activity showing the dialog
	 * @param item
	 *            the audio item on which this is reporting metadata
	 * @param metadata
	 *            the {@link TrackMetadata} object to show
	 */
	static void showTrackMetadata(final Audio145904 activity, final AudioItem item,
			final TrackMetadata metadata) {
		// Compared by reference with TrackMetadata.empty(), so only that instance or null counts
		// as having no metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			// The platform line separator is used so the dialog text breaks lines the same way on
			// every device.
			final String text = System.getProperty("line.separator");

			// With a stream title the text reads "Title", a blank line, then the stream title.
			// Otherwise it is just the item title.
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + text + text
						+ metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();

			// A non-zero status shows as online. The listener, peak, max and bitrate lines follow,
			// one per line.
			activity.trackInfoShoutcast = ""
					+ (metadata.getStatus() != 0 ? 
							activity.getString(R.string.metadata_status_online) : 
							activity.getString(R.string.metadata_status_offline))
					+ text
					+ activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()) + text
					+ activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ text
					+ activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + text
					+ activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		// Artist, album and year are always emptied here, so those sections of dialog 2 stay
		// hidden after a metadata fetch.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the metadata to the UI
	 * thread.
	 * 
	 * @param item
	 *            the audio item on which this is reporting metadata
	 * @param metadata
	 *            the {@link TrackMetadata} object to show
	 */
	private void scheduleTrackMetadata(final AudioItem item, final TrackMetadata metadata) {
		// Cleared before posting, so a state save from this point on no longer records a fetch in
		// progress.
		loadTask = null;
		pendingItem = null;
		// The Handler was created with the activity, so the runnable runs on the main thread
		// whichever thread reports the metadata.
		if (uiHandler != null)
			uiHandler.post(new TrackMetadataRunnable(this, item, metadata));
	}

	static void postTrackMetadata(final Audio145904 activity, final AudioItem item,
			final TrackMetadata metadata) {
		activity.scheduleTrackMetadata(item, metadata);
	}

	// ++OPTION MENU HANDLERS / INDICATOR CLICK HANDLERS++

	/**
	 * Updates the shuffle indicator to reflect whether shuffle is on or off.
	 * 
	 * @param mode
	 *            the new {@link PlayOrder} mode
	 */
	private void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the playlist mode to random or sequential playback.
	 * 
	 * @param mode
	 *            the {@link PlayOrder} mode
	 * @param message
	 *            an optional message to display as a screen overlay, or null
	 *            for no message
	 */
	private void setPlaylistMode(final PlayOrder mode, final String message) {
		// The activity's playlist and the service's playlist each get the new mode, so both follow
		// it whether or not the service is playing this list.
		Playlist _playlist = null;

		// Set the mode on this activity's playlist instance.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			_playlist = audioService.getPlaylist();
		}
		
		if (_playlist != null) {
			_playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service playlist is shuffled only when there is no local playlist or its
				// order differs from the local one. A service list already in the same order is
				// left as it is.
				if (playlist == null || !_playlist.hasSameOrder(playlist)) {
					_playlist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);

		// The modes live in the shared "com.CYNEREN.MAYADALHINAWI.AudioActivity" file, not in this
		// activity's own preferences, and getPlaylistMode reads them back from there.
		final SharedPreferences prefs = 
			getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity",
				Context.MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				// Stored by enum name and read back with valueOf. Renaming a PlayOrder constant
				// makes stored values throw IllegalArgumentException on read.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Updates the repeat indicator on the screen to reflect whether repeat is
	 * off, one-track or all-tracks.
	 * 
	 * @param mode
	 *            the new {@link RepeatMode}
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode to one of off/one-track/all-tracks. This applies the
	 * new mode to the playlist in this activity and to the {@link AudioService},
	 * if there is one.
	 * 
	 * @param mode
	 *            the new {@link RepeatMode}
	 * @param message
	 *            an optional message to display as a screen overlay, or null
	 *            for no message
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		// The service is updated first, then the local playlist, then the indicator and the stored
		// preference.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
			
		}
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		
		final SharedPreferences prefs = 
			getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity",
				Context.MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				// Stored by enum name. getRepeatMode parses it with valueOf, so the constant names
				// must stay stable.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Shows either the play button or the pause button.
	 * 
	 * @param isPlaying
	 *            true to show the pause button when this activity's playlist
	 *            is playing, or false to show the play button
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		// Pause is shown only when playback is on and the service holds this activity's playlist.
		// Playback of another playlist leaves the play button visible.
		final boolean showPause					= isPlaying && isPlayingThisPlaylist();
		
		// The buttons are looked up lazily and cached, because this can run before or after the
		// content view exists.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean updatesSeekBar() {
		return true;
	}

	static boolean isCached(final Audio145904 activity, final String uri) {
		// True only when the cache service is connected, the URI is non-empty and the cached file
		// exists on disk.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Determines whether or not the specified string differs from the most
	 * recent bad metadata string that the activity has encountered.
	 * 
	 * @param metadata
	 *            the metadata string
	 * @return true if the string is not null and differs from the last one
	 */
	private boolean isNewMetadata(final String metadata) {
		// A null string is never new, so a missing URL never starts a fetch.
		return metadata != null && ! metadata.equals(this.lastMetadataHtml);
	}

	/**
	 * Plays the requested item in the playlist List View in this activity.
	 * 
	 * @param position
	 *            the clicked position in the list
	 */
	private void playTrackAt(final int position) {
		// The index is set before the service gets the playlist, so the service starts from the
		// chosen position.
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// Requires a list adapter. The position serves both as playlist index and as adapter
		// position.
		final AudioItem item = (AudioItem) getListAdapter().getItem(
				position);
		
		if (item != null) {
			// Without a connected service, only the local current index changes and nothing plays.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Continuous play is switched off for a track chosen by hand.
				audioService.setAutoPlay(false);

				// The play action is taken from the service, and the track index travels as an
				// extra.
				final Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
						position);
				startService(intent);

				// Dropping the cached view makes updateSeekBar look it up again and write the now
				// playing text.
				trackTitleView = null;
				
				// If not yet bound, the activity binds with the same intent. serviceStarted keeps
				// onStart from binding a second time.
				if (! serviceBound) {
					serviceStarted = true;
					bindService(intent, playerConnection,
							Context.BIND_AUTO_CREATE);
				} else
					updateSeekBar();
			}
		}
	}

	static void postTrackMetadata(final Audio145904 activity, final AudioItem item,
			final TrackMetadata metadata, final boolean unused) {
		activity.scheduleTrackMetadata(item, metadata);
	}

	/**
	 * Brings the audio service in line with the given playlist. If the service
	 * is playing an equivalent playlist, the current track position is carried
	 * over to the given playlist.
	 * 
	 * @param activity
	 *            the activity owning the playlist
	 * @param newPlaylist
	 *            the playlist to hand to the service
	 */
	static void syncServicePlaylist(final Audio145904 activity, final Playlist newPlaylist) {
		// Does nothing without a connected service or a new playlist.
		if (activity.audioService != null && newPlaylist != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();

			if (serviceList != null) {
				Playlist.prepareComparison();
				// When the service holds exactly the activity's playlist, no position is carried
				// over; only the state and the hand-over below apply.
				if (!serviceList.isEqualTo(activity.playlist)) {
					// A service playlist that is a different playlist altogether ends the call,
					// and the service keeps its own playlist.
					if (!serviceList.isSamePlaylist(newPlaylist))
						return;

					// If the service index is -1 or no longer matches the service's current item,
					// the item is searched for in the new playlist, first as an item and then by
					// URI.
					int currentPosition = serviceList.getCurrentIndex();

					if (currentPosition == -1
							|| !AudioItem.isSame(serviceList.getItem(currentPosition),
									activity.audioService.getCurrentItem())) {
						final AudioItem check = activity.audioService.getCurrentItem();

						if (check != null) {
							currentPosition = newPlaylist.indexOf(check);
							if (currentPosition == -1)
								currentPosition = newPlaylist.indexOfUri(check.getUri());
						} else
							currentPosition = -1;
					}

					// A position that is still -1 or out of range leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentPosition))
						newPlaylist.setCurrentIndex(currentPosition);
				}
				// The new playlist takes over the service's player state, so the list shows the
				// right playing or paused row.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Every call that gets past the early return hands the new playlist to the service and
			// syncs it.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(final Audio145904 activity, final boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Displays a brief message on the screen. This replaces any previous
	 * displayed message.
	 * 
	 * @param msg
	 *            the string to display
	 */
	private void showToast(final String msg) {
		// Null or empty messages are ignored.
		if (msg != null && msg.length() > 0) {
			// One Toast is reused, so a new message replaces the shown one instead of queueing
			// behind it.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	static boolean logsPositionChanges() {
		return false;
	}

	static boolean hasNewMetadata(final Audio145904 activity, final String metadata) {
		return activity.isNewMetadata(metadata);
	}

	/**
	 * Maps the {@link RingtoneManager}-supplied integer ringtone type setting
	 * to a readable string.
	 * 
	 * @param type
	 *            the ringtone type specified in the Ringtone Manager as one of
	 *            {@link RingtoneManager#TYPE_RINGTONE},
	 *            {@link RingtoneManager#TYPE_NOTIFICATION} or
	 *            {@link RingtoneManager#TYPE_ALARM}
	 * @return a localized, display-ready string for the specified ringtone type
	 */
	private String getRingtoneTypeName(final int type) {
		String name = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are valid; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Updates the total time TextView with a string indicating the length of
	 * the track currently loaded.
	 * 
	 * @param timeString
	 *            the String representing the length of the current track
	 */
	private void setTotalTimeText(final String timeString) {
		// The view is looked up lazily and cached. onStop does not clear this one.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeString);
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScroll(final Audio145904 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Updates the current time TextView with a string indicating the time
	 * position of the track currently loaded.
	 * 
	 * @param timeString
	 *            the String representing the current time position of the
	 *            current track
	 */
	final void setCurrentTimeText(final String timeString) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeString);
	}

	static boolean tracksCacheChanges() {
		return false;
	}

	static AudioItem clearPendingItem(final Audio145904 activity) {
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Submits the configuration information for this activity's current
	 * playlist to the playlist manager to be expanded into a complete
	 * playlist.
	 */
	final void expandPlaylist() {
		// The manager rebuilds the playlist from the four resource arrays and saves it afterwards
		// because SAVE_AFTER_EXPANDING is true.
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145904_PlaylistManager.class);

		final Playlist _playlist = 
			new PlaylistExpander(this)
				.setName("Audio145904/playlist_608572_608504_145904")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (_playlist != null) {
			// The playlist is handed over through a static field of the manager, not the intent,
			// so it must be set before startService.
			Audio145904_PlaylistManager.setCurrentPlaylist(_playlist);
			
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145904_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145904_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145904_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145904_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145904_playlist.json");
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is redrawn with the current playlist after
			// the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updatePlaylistAdapter(getListView());
		}
	}

	/**
	 * Updates the status line TextView with a text description of the player's
	 * current status.
	 * 
	 * @param text
	 *            the status text to show
	 */
	final void setStatusText(final String text) {
		// The text is kept even when the view is missing, so it can be saved under "StatusText"
		// and restored.
		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	static MetadataTask clearLoadTask(final Audio145904 activity) {
		activity.loadTask = null;
		return null;
	}

	/**
	 * Retrieves the repeat mode from the "com.CYNEREN.MAYADALHINAWI.AudioActivity"
	 * preferences, defaulting to {@link RepeatMode#OFF}. If the preferences are
	 * not available, it gets the repeat mode from the playlist or the audio
	 * service, or returns {@link RepeatMode#OFF}.
	 * 
	 * @return the repeat mode for this activity
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity",
				Context.MODE_PRIVATE);
		// The stored value defaults to OFF, so the fallback below runs only when
		// getSharedPreferences returns null. An unknown stored name makes valueOf throw.
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Retrieves the shuffle/sequential mode from the
	 * "com.CYNEREN.MAYADALHINAWI.AudioActivity" preferences, defaulting to
	 * {@link PlayOrder#SEQUENTIAL}. If the preferences are not available, it
	 * gets the play order from the playlist or the audio service, or returns
	 * {@link PlayOrder#SEQUENTIAL}.
	 * 
	 * @return the play order for this activity
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		
		final SharedPreferences prefs = getSharedPreferences(
			"com.CYNEREN.MAYADALHINAWI.AudioActivity",
			Context.MODE_PRIVATE);
		// Defaults to SEQUENTIAL. As with the repeat mode, a stored name that is not a PlayOrder
		// constant throws.
		if (prefs != null)
			order = PlayOrder.valueOf(
				prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));

		if (order == null) {
			if (playlist != null)
				order = playlist.getPlayOrder();
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else
				order = PlayOrder.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Saves the list scroll position and the playlist state of this activity
	 * to its preferences, for later restoration.
	 */
	private void savePlaybackPreferences() {
		// The first visible row and its top pixel offset are saved, so setSelectionFromTop can
		// restore the exact scroll.
		final int firstVisible				= getListView().getFirstVisiblePosition();
		final View first					= getListView().getChildAt(0);
		final int top						= first == null ? 0 : first.getTop();
		// This activity's private preferences, separate from the shared mode preferences above.
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					// Player state and current track are written only when a playlist exists.
					// Older values stay otherwise.
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns whether or not the player service is currently playing the same
	 * playlist assigned to this activity.
	 * 
	 * @return true if the service is playing the activity's playlist; false if
	 *         not
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	static void stopTimeBlinking(final Audio145904 activity) {
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tests whether or not this device is capable of placing and receiving
	 * phone calls, by testing whether {@link TelephonyManager#getPhoneType()}
	 * returns {@link TelephonyManager#PHONE_TYPE_NONE}.
	 * 
	 * @return true if the device is capable of phone calls; false if not
	 */
	private boolean isPhoneCapable() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as capable. Only PHONE_TYPE_NONE turns phone features
		// off.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a send intent with a text naming the track currently loaded, or
	 * naming this activity if there is none.
	 * 
	 * @return the send intent
	 */
	private Intent buildShareIntent() {
		String title = "";
		
		// Order of preference: the service's now playing text (unless it is the no_track text)
		// plus an optional URI, then this playlist's current item, then the activity title.
		if (audioService != null && audioService.hasTrack()) {
			final String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
				title = getString(R.string.listening_to, name);

			final AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.isRemote()) {
				if (title.length() > 0)
					title += " ";
				title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = buildTrackLabel(playlist.getCurrentItem());
		}
		
		// An empty title falls back to "listening to" with the activity title, so the shared text
		// is never empty.
		if (title.length() == 0)
			title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Turns on the animated icon in the upper right of the action bar. If the
	 * refresh item is not available yet, the icon is started once it is.
	 */
	private void showRefreshProgress() {
		// Before the options menu exists, only the flag is set; onCreateOptionsMenu starts the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			// The pending flag is cleared once the spinner is actually shown.
			refreshSpinning = false;
		} else
			refreshSpinning = true;
	}

	static void resetSeekBar(final Audio145904 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		// The time text is reset even when no seek bar is found.
		activity.setCurrentTimeText("0:00");
	}

	/**
	 * Turns off the animated icon in the upper right of the action bar.
	 */
	final void hideRefreshProgress() {
		// The flag is cleared even without a menu item, so a later menu does not start the
		// spinner.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}

	/**
	 * Updates the seek bar and the time texts for the current track. While the
	 * track plays, the seek bar updater is posted to run again a second later.
	 */
	final void updateSeekBar() {
		// Looked up on every call, since onStop drops the cached seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar stays disabled unless the service is playing this activity's playlist.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The now playing text is written only when the title view was dropped, for
					// example after playTrackAt or onStop.
					if (trackTitleView == null)
						setStatusText(audioService.getNowPlayingText());

					final int position = audioService.getPosition();
					// -1 means the position is not known, and the text shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					final int duration = audioService.getDuration();
					// -1 means the duration is not known, and the text shows "0:00".
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");

					// Reposts the update every 1000 ms only while playing, so pausing or stopping
					// ends the loop.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekBarUpdater, 1000L);
				} else
					seekBar.setProgress(0);

				// A new listener is attached on every call that gets here.
				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * Saves the playlist assigned to this activity through the playlist
	 * manager service.
	 */
	final void savePlaylistToFile() {

		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.action.SAVE", null, this,
				Audio145904_PlaylistManager.class);

		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145904_playlist.json");
		// The playlist is passed through the manager's static field before the save request
		// starts.
		Audio145904_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlinking(final Audio145904 activity) {
		if (activity.progressTicker != null)
			activity.progressTicker.startBlinking();
	}

	static void updateIndicators(final Audio145904 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(final Audio145904 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearListRefresh(final Audio145904 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static PlaylistLoadTask clearPlaylistRequest(final Audio145904 activity) {
		activity.playlistRequest = null;
		return null;
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onActivityResult(int,
	 *      int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the user presses the hardware Back button.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when a View object, such as one of the Button objects in this
	 * activity's media control UI, is clicked. This tests the ID of the
	 * clicked-on view to decide what should happen:
	 * <ul>
	 * <li><b>R.id.play</b> Hands this activity's playlist to the service and
	 * starts playback at the playlist's current track.</li>
	 * <li><b>R.id.pause</b> Pauses playback.</li>
	 * <li><b>R.id.stop</b> Stops playback.</li>
	 * <li><b>R.id.prev</b> Steps to the previous track, in the service if it is
	 * playing this playlist, otherwise in this activity's playlist.</li>
	 * <li><b>R.id.next</b> Steps to the next track, in the service if it is
	 * playing this playlist, otherwise in this activity's playlist.</li>
	 * <li><b>R.id.indicator_shuffle_box</b> Toggles shuffle.</li>
	 * <li><b>R.id.indicator_repeat_box</b> Cycles through the repeat modes.</li>
	 * </ul>
	 * 
	 * @param view
	 *            the {@link View} that was clicked on
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int viewId = view.getId();

			// Play hands this activity's playlist to the service first, so it starts from this
			// playlist's current index, or 0 without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					final Intent intent = new Intent(
						audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());
					
					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()	: 0);
					intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays another playlist, prev only moves the local index and
				// redraws the rows.
				if (isPlayingThisPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two modes, and the toast reports the new one.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
	 * @see com.actionbarsherlock.app.SherlockListActivity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final boolean result = true;
		// The item id carries the list row position (see onCreateContextMenu), and the group id
		// selects the action.
		final int position = item.getItemId();

		if (position != -1) {
			// A row position plus listOffset gives the playlist index used by every action below.
			final int playlistPosition = listOffset + position;

			switch (item.getGroupId()) {
			// Groups 1 to 3 set a ringtone, notification or alarm sound, each only while its flag
			// is on.
			case 1:
				if (ringtoneEnabled)
					setRingtoneFromItem(playlistPosition,
							RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setRingtoneFromItem(playlistPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setRingtoneFromItem(playlistPosition,
							RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(playlistPosition);

						if (selectedItem != null) {
							// The label always goes through the listening_to format, so the title
							// fallback below applies only if that format yields an empty string.
							String message = buildTrackLabel(selectedItem);
							if (message.length() == 0)
								message = getString(R.string.listening_to, 
										MenuHelper.getAppTitle(this, themeIndex));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(playlistPosition);

					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// pendingItem must be set before dialog 3 opens, because onPrepareDialog
						// fetches the metadata for it.
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live item, with or without autoplay
			// afterwards.
			case 11:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(playlistPosition);

					if (selectedItem != null && selectedItem.isCacheable()) {
						if (!selectedItem.getTrackType().isLiveStream()) {
							// A connected cache service is called directly. Otherwise an intent
							// starts it with the same URI and autoplay flag.
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false,
										true);
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(playlistPosition);

					if (selectedItem != null && selectedItem.isCacheable()) {
						if (!selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false,
										false);
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs a connected cache service. Without one, nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedItem = playlist
							.getItem(playlistPosition);

					if (selectedItem != null)
						audioCacheService.cancelDownload(selectedItem.getUri());
				}
				break;
			case 14:
				playTrackAt(playlistPosition);
				break;
			case 15:
				playTrackAt(playlistPosition);
				break;
			// Pause and stop (groups 16 and 17) act only when the chosen row is the current track
			// of the playlist the service is playing.
			case 16:
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(playlistPosition)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null &&
						playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(playlistPosition)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
				}
				break;
			// Restarts the current track at 0 and resets its saved cache position. Any other row
			// only has its saved position reset, and only with a connected cache service.
			case 18:
				if (audioService != null && playlist != null) {
					boolean result18 = false;

					if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
								playlist.isCurrentIndex(playlistPosition)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(
										playlist.getItemUri(playlistPosition), 0);
							result18 = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(playlistPosition), 0);
							result18 = true;
						}

						// The rows are redrawn only when a position was actually reset.
						if (result18) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
	
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				break;
			// Deletes the cached file, directly or through an intent when the cache service is not
			// connected.
			case 19:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(playlistPosition);

					if (selectedItem != null) {
						if (audioCacheService != null)
							audioCacheService.removeFile(selectedItem.getUri());
						else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups and a -1 item id go to the superclass, and its result is returned.
			default:
				return super.onContextItemSelected(item);
			}
		} else
			return super.onContextItemSelected(item);

		return result;
	}

	/**
	 * Sets up the content view, the media controls and the action bar, restores
	 * the saved track info state and gets the playlist, either by loading it
	 * through the playlist manager or by building it from the resource arrays.
	 * 
	 * @param savedInstanceState
	 *            a Bundle object containing the activity state, including the
	 *            state of the playlist UI
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
			stub.setInflatedId(-1);
			View music = stub.inflate();
			if (music == null)
				stub.setVisibility(View.GONE);
			else {
				TextView tv = (TextView) music.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// An unparsable colour is ignored, and the layout's colour stays.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		
		ImageButton previous = (ImageButton) findViewById(R.id.prev);
		
		if (previous != null)
			previous.setOnClickListener(this);
		
		ImageButton next = (ImageButton) findViewById(R.id.next);
		
		if (next != null)
			next.setOnClickListener(this);
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// The theme index is read once and reused for the action bar and the share fallback title.
		if (this.themeIndex == -1)
			this.themeIndex = MenuHelper.getThemeId((Context) this);
		
		ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			MenuHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, bar, themeIndex);
		}
			
		ListView list = getListView();
		// Long-press on a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
			ImageLoader.loadImage(
					backgroundImage, 
					getResources(),
					R.drawable.audio145904_background_image);
		
		View frosting = findViewById(R.id.background_frosting);
		
		// ARGB 0x7F333333: alpha 0x7F (127 of 255, about half opaque) over grey #333333.
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		
		boolean trackInfoPending;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			String how = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a metadata fetch was in progress or the track info dialog was open when
			// the state was saved.
			trackInfoPending = pendingItem != null || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			refreshSpinning = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else
			trackInfoPending = false;
		// Autoplay is off for a fresh start. Only code outside this method sets the flag again.
		needsListRefresh = false;

		// While the manager is already running, no new load is started. Expandability is computed
		// only on a fresh start, because otherwise it was restored from the bundle.
		if (Audio145904_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio145904_track_types,
						R.array.Audio145904_track_files);
				needsRefreshAction = playlistExpandable;
			}
			
			if (Audio145904_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Audio145904_track_types,
					R.array.Audio145904_track_files);
			
			if (playlistExpandable) {
				needsRefreshAction = true;
				// A saved playlist younger than one day (86,400,000 ms = 24 × 60 × 60 × 1000) is
				// accepted on a plain start. When track info was open or pending, 0 is passed
				// instead.
				loadPlaylistFromFile(!showingTrackInfo && !trackInfoPending ? 86400000L
										: 0L);
			} else {
				// A playlist that cannot be expanded is built from the resource arrays right away
				// and shown without going through the manager.
				playlist = 
					new PlaylistExpander(this)
						.setName("Audio145904/playlist_608572_608504_145904")
						.setTracks(
							this, 
							R.array.Audio145904_track_files, 
							R.array.Audio145904_track_titles,
							R.array.Audio145904_track_descriptions, 
							R.array.Audio145904_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updatePlaylistAdapter(list);
			}
		}
		
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout linear = (LinearLayout) findViewById(R.id.contentLayout);
		
		LifecycleHelper.onCreate(this, linear);
		ThemeHelper.apply(this);

		// The rotation is read once at creation.
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * Creates a ContextMenu when the user presses in a list row.
	 * 
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;

		// No menu items are added for a position outside the playlist.
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item id is the row position, not the playlist index; onContextItemSelected
				// adds listOffset back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// The ringtone entry also needs a phone-capable device, the same rule
			// setRingtoneFromItem applies.
			if (ringtoneEnabled && isPhoneCapable())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		} 
	}

	//
	// OPTIONS MENU
	//

	/**
	 * Creates the about dialog (0), the track info dialog (2) and the progress
	 * dialog shown while track info is being fetched (3).
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		Dialog dialog = null;

		switch (dialogId) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2:
			// The view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
			// can read its scroll.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetLoadingOnClickListener(this))
					.setOnCancelListener(new ResetLoadingOnCancelListener(this))
					.create();
			break;
		case 3:
			// The progress dialog has no fixed progress. Cancelling it goes to
			// CancelLoadingListener.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadingListener(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}

		return dialog;
	}

	/**
	 * Creates the options menu, sets up the share action provider if sharing
	 * is enabled and adds the refresh item if the playlist needs it.
	 * 
	 * @param menu
	 *            the Options Menu
	 * @return true for the menu to be displayed, false if not
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// the Share item is backed by a ShareActionProvider only if sharing
		// is enabled; otherwise it is removed.
		if (shareMenuEnabled) {
			// The share provider gets the text for the current track at menu creation time.
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);

		// The default items are inflated after the share item is kept or removed.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needsRefreshAction is set, and a spinner postponed by
		// showRefreshProgress starts here.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the pending track info task and releases the references to the
	 * audio service and the background image.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		// A running metadata task is cancelled with interruption and the pending item dropped, so
		// no result arrives for a destroyed activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		// The drawables are detached from the background image before the view reference is
		// dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * When a list item is selected for play back, this method is invoked.
	 * 
	 * @param l
	 *            in a list view, the originating ListView
	 * @param v
	 *            the View of the item that was selected
	 * @param position
	 *            the position of the selected item in the ListView
	 * @param id
	 *            the ID associated with the selected item
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		final int playlistPosition = listOffset + position;

		// Negative playlist positions are ignored.
		if (playlistPosition >= 0)
			playTrackAt(playlistPosition);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles a Sherlock {@link MenuItem} that was selected by this activity's
	 * Options Menu. In this activity, this handles:
	 * <ul>
	 * <li><b>R.id.stop</b> - Stops playback.</li>
	 * <li><b>R.id.refresh</b> - Reloads the playlist by expanding it
	 * again.</li>
	 * <li><b>R.id.share</b> - Allows the user to share the name of the currently
	 * playing track, via an Android app that can process the plain text
	 * that is sent as the intent.</li>
	 * <li>The shuffle and repeat mode items.</li>
	 * </ul>
	 * 
	 * @param item
	 *            the item that was clicked onscreen
	 * @return true if the OptionItem click has been handled here
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// Reload the playlist (i.e., clear it and expand it again from the
			// playlist array resources).
			savePlaybackPreferences();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			// Normally, this is handled by the ShareActionProvider
			// plugin.
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items return false, so MenuHelper and the superclass also see them.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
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
				final AudioService service = audioService;
			}
			Toast
				.makeText(this,
							R.string.no_current_track,
							Toast.LENGTH_LONG)
				.show();
			result = true;
			break;
		}

		// MenuHelper gets the item before the superclass, and only when it was not handled above.
		if (result || MenuHelper.handleOptionsItem(this, item) || 
				super.onOptionsItemSelected(item))
			return true;
		return false;
	}

	//
	// LIFECYCLE
	//

	/**
	 * Saves the scroll information in this activity's preferences.
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Runs on every pause, so scroll and track state are current whenever the activity leaves
		// the screen.
		savePlaybackPreferences();
		// Cleared here and set again in onRetainNonConfigurationInstance.
		configChanging = false;
	}

	/**
	 * Fills the track info dialog (2) with the stored track metadata, or, for
	 * the progress dialog (3), starts the task that fetches the metadata of
	 * the pending item.
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		switch(dialogId) {
		case 2:
			// The dialog is filled only while showingTrackInfo is true. Each section below is
			// hidden when its text is null or empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = 
					(TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}
	
				final View artistHeading = 
					trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = 
					trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = 
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
	
				final View albumHeading					= trackInfoView.findViewById(R.id.album_heading);
				final View albumLine					= trackInfoView.findViewById(R.id.album_line);
				final TextView albumText				= (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
	
				final View yearHeading					= trackInfoView.findViewById(R.id.year_heading);
				final View yearLine						= trackInfoView.findViewById(R.id.year_line);
				final TextView yearText					= (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
	
				final View shoutcastHeading				= trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine				= trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText			= (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
	
				final View descriptionHeading			= trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine				= trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText			= (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = 
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// Posted so the scroll is applied after the dialog has been laid out.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			// Dialog 3 starts the metadata fetch for pendingItem, so it must be set before the
			// dialog is shown.
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
	
				if (item.getTrackType().isLiveStream()) {
					final String url		= item.getUri();
	
					// A live stream is fetched only when its URL differs from lastMetadataHtml.
					// Otherwise empty metadata is posted at once and the dialog closes.
					if (isNewMetadata(url)) {
						pendingItem			= item;
						AudioItemLoadListener 
								listener	= new AudioItemLoadListener(this, item);
						MetadataFetchTask task	= new MetadataFetchTask(listener);
						loadTask			= task;
						task.execute(new String[] { url });
					} else
						scheduleTrackMetadata(item, TrackMetadata.empty());					
				} else {
					pendingItem						= item;
					AudioInfoCallback callback		= new AudioInfoCallback(this, item);
					
					if (item.isAsset()) {
						final AssetMetadataTask task	= new AssetMetadataTask(callback);
						loadTask				= task;
						try {
							String what = item.getUri();
							final String where = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is put in front of the asset name, for
							// example "folder/track".
							if (where != null && ! "".equals(where)) {
								what = where + "/" + what;
							}
							AssetFileDescriptor fd = getAssets().openFd(what);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (final IOException e) {
							// If the asset cannot be opened, the pending state is cleared and an
							// error runnable is posted to the main thread.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new ShowAudioInfoTask(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read by URI.
						final StreamInfoTask task	= new StreamInfoTask(callback);
						loadTask				= task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending item, the missing-info runnable is posted instead.
				if (uiHandler != null)
					uiHandler.post(new UnableToGetInfoToast(this));
			}
			break;
		}
	}

	/**
	 * Checks the menu items matching the current shuffle and repeat modes.
	 * 
	 * @param menu
	 *            the menu to prepare
	 * @return true if the menu is to be displayed, false if not
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = null;
		
		if (item != null) {
			subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				// The checked submenu item follows the stored mode, not the state of either
				// playlist.
				item = subMenu.findItem(
						getPlaylistMode() == PlayOrder.SEQUENTIAL ? 
						R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
			
				if (item != null)
					item.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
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
					break;
				}
				item = subMenu.findItem(id);
			
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * If the activity is being restarted after having been stopped and it has a
	 * playlist that can be expanded, this uses the
	 * {@link Audio145904_PlaylistManager} to check the status of the playlist.
	 * If the status is EXPANDED, the activity re-expands the playlist. If the
	 * status is SAVED, it loads the saved file.
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded on restart. EXPANDED expands again, SAVED loads
		// the file if it is younger than one day.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus state = Audio145904_PlaylistManager.getStatus(this);
			if (state == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (state == PlaylistStatus.SAVED)
				loadPlaylistFromFile(86400000L);
		}
	}

	/**
	 * Restores saved scroll state before rotation.
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle saved) {
		super.onRestoreInstanceState(saved);
		// Kept until onResume applies it to the list view.
		listState = saved.getParcelable("listState");
	}

	/**
	 * Restores the saved list scroll state, if there is one.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restore scroll state.
		if (listState != null) {
			// Cleared after use, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Notes that the activity is being recreated for a configuration change.
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change. onPause clears
		// it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves scroll state information and the track info state.
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is stored in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The pending item is written only when present; onCreate reads null when it is absent.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll is captured only while the dialog is open. Otherwise nothing is written, and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = 
				trackInfoView
					.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the activity to the audio service and registers the broadcast
	 * receivers.
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// The player type is read from the preferences on every start.
		streamType = PodcastPreferences.getPlayerType(this);
		// One bind request per start. onStop resets both flags after unbinding.
		if (!serviceBound && !serviceStarted) {
			serviceStarted = true;

			final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if onStop has unregistered and cleared it before, so no
		// receiver is registered twice.
		if (audioServiceReceiver == null) {
			final IntentFilter broadcastFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			broadcastFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			// The DEFAULT category is added to each filter.
			broadcastFilter.addCategory("android.intent.category.DEFAULT");

			audioServiceReceiver = new Audio145904$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, broadcastFilter);
		}

		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");

			ringtoneReceiver = new Audio145904$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter managerFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory("android.intent.category.DEFAULT");

			playlistManagerReceiver = new Audio145904$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, managerFilter);
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			final IntentFilter cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			cacheFilter.addCategory("android.intent.category.DEFAULT");

			audioCacheServiceReceiver = new Audio145904$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, cacheFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Runs after the receivers are registered, so position broadcasts from here on also update
		// the bar.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(final Audio145904 activity) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	final void refreshCacheState() {
		clearCacheState(this);
		trackInfoTask = new CacheRefreshTask5();
		trackInfoTask.audio = this;
		trackInfoTask.execute();
	}

	/**
	 * Saves the playlist if needed, cancels the running task, unbinds from the
	 * audio service and unregisters the broadcast receivers.
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist only when it can be expanded and the manager is not busy with another
		// request.
		if (playlistExpandable && 
				!Audio145904_PlaylistManager.isSavingOrExpanding(this))
			savePlaylistToFile();

		// A running task is cancelled, so it cannot report into a stopped activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinding clears both flags, so the next onStart binds again.
		if (serviceBound || serviceStarted) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceStarted = false;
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

		// The cached views are dropped, so the next updateSeekBar and setStatusText look them up
		// again.
		trackTitleView = null;
		seekBar = null;

		// A spinner still running is stopped. onSaveInstanceState has already stored
		// refreshSpinning.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
