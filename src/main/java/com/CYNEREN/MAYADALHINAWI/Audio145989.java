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
 * List activity that shows the playlist above a bar of music controls. It binds to AudioService and
 * AudioCacheService in onStart and unbinds in onStop, and registers its four broadcast receivers
 * over the same span.
 * When no track needs expanding, the playlist is built directly from resource arrays. Otherwise it
 * is loaded or expanded by Audio145989_PlaylistManager and arrives later by broadcast.
 */
public class Audio145989 extends SherlockListActivity implements
		View.OnClickListener {
	// UI components.
	/** Seek bar that shows track progress in relation to the entire track and allows "seeking". */
	SeekBar seekBar = null;

	/** Displays the current position in the track. */
	TextView currentTimeView = null;

	/** The time label's blink phase, flipped by BlinkRunnable. */
	boolean blinkOn;

	/** Displays the total track time/duration. */
	private TextView totalTimeView = null;

	/** Displays the title of the current track. */
	private TextView trackTitleView = null;

	/** Background image. */
	private ImageView backgroundImage = null;

	/** Button that starts playback. */
	private ImageButton playButton = null;

	/** Button that pauses playback. */
	private ImageButton pauseButton = null;

	// The playlist.

	/** The playlist. */
	Playlist playlist = null;

	/** Current status text. */
	String statusText;

	/** Index handed to MenuHelper for the action bar and the share text. */
	int selectedIndex = -1;

	/** Service that handles media playback. This is the Service through which we interact with the media player. */
	AudioService audioService = null;

	/** Service that caches track files. */
	AudioCacheService cacheService = null;

	/** Is the cache service bound? Set by CacheServiceConnection. */
	boolean cacheBound;

	/** The kind of player to use. */
	private PlayerType playerType = PlayerType.STREAM;

	// Shared text message display.
	/** Shared toast for text messages. */
	private Toast toast = null;

	/** Has audioService been bound to? */
	boolean serviceBound = false;

	/** Has audioService been asked to bind? */
	private boolean bindRequested = false;

	/** Is this track allowed to be a ringtone? */
	private boolean ringtoneAllowed = true;

	/** Is this track allowed to be a notification sound? */
	private boolean notificationAllowed = true;

	/** Is this track allowed to be an alarm sound? */
	private boolean alarmAllowed = true;

	/** Is this track allowed to be shared? */
	private boolean shareAllowed = true;

	/** Is the menu item to share the audio track shown? */
	private boolean shareMenuEnabled = true;

	// Broadcast receivers for communicating with activity.
	/** Broadcast receiver for communications from the AudioService. */
	private Audio145989$AudioServiceReceiver audioServiceReceiver;

	/** Broadcast receiver for communications from the SetRingtone Service. */
	private Audio145989$SetRingtoneReceiver ringtoneReceiver;

	/** Receiver for playlist manager messages. */
	private Audio145989$PlaylistManagerReceiver playlistReceiver;

	/** Receiver for audio file cache messages. */
	private Audio145989$AudioCacheServiceReceiver cacheReceiver;

	// Communicating and synchronizing with AudioService receiver.
	boolean started;

	boolean handlerActive = false;

	/** Message handler for updates from AudioService. */
	private final Handler uiHandler = new Handler();

	// Handle AudioService connection and disconnection.
	/** Handle connection and disconnection of audio service. */
	private ServiceConnection serviceConnection = new AudioServiceConnection2(this);

	/** Handle connection and disconnection of audio file cache service. */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	/** Update the seek bar every 1 seconds. */
	private static final int MILLISECS_PER_SECOND = 1000;
	/**
	 * 1 × 1000 = 1000 ms. This is the delay before positionUpdater runs. updateSeekBar posts it
	 * only while the service reports it is playing.
	 */
	private static final int POSITION_UPDATE_INTERVAL = 1 * MILLISECS_PER_SECOND;

	/** Indicator shown while playback is paused. */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable(this));

	/** Runnable to periodically update the seek bar position. */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	// Track info.
	/** Task for asynchronously fetching and parsing track metadata. */
	MetadataTask infoTask;

	/** Item for which we're getting track information. */
	AudioItem pendingItem;

	/** View of the track info dialog. */
	private View trackInfoView;

	/** Scroll view Y position for track info dialog. */
	int trackInfoScrollY;

	// Data for re-showing the track info dialog when orientation changes
	String trackInfoTitle;
	/**
	 * These fields, with trackInfoTitle, are written to the saved state under the TrackInfo* keys
	 * and read back in onCreate. That lets onPrepareDialog refill dialog 2 after the activity is
	 * recreated.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/** Most recently-fetched metadata as HTML. */
	volatile String lastMetadataHtml;

	/** Is track info displayed in a dialog? */
	boolean showingTrackInfo;

	/** Task that is canceled when the activity stops. */
	private CacheSyncTask metadataTask;

	/** Should the list be synchronized with the audio service when it is next updated? */
	boolean pendingSync;

	/** Display rotation when the activity was created. */
	private int lastRotation = -1;

	/** Are we retaining object state across a configuration change? */
	private boolean retainingInstance;

	/** Track list state to restore. */
	private Parcelable listState;

	// In-progress items, in case of real-time orientation change
	/** Progress icon menu item. */
	private MenuItem refreshItem;

	/** Start progress indicator when menu item is ready. */
	private boolean progressWhenReady;

	/** Does the playlist contain tracks that need expanding? */
	private boolean playlistExpandable;

	/** Action bar refresh indicator state, for configuration change. */
	private boolean needRefreshAction;

	/** Index offset for reduced playlists. */
	private int listOffset;

	/* Task for playlist loading and expansion. */
	PlaylistLoadTask playlistLoadTask;

	/** Use "Home as up" for this class. */
	private static HomeAsUpHelper sStyler = new HomeAsUpHelper();

	private static boolean sTrackInfoEnabled = true;

	/**
	 * Builds the share text for one item. A null item gives the listening_to format with an empty
	 * title. A titled item gets up to three details in parentheses. For example, title "Song" with
	 * artist "Band" and year "2001" but no album gives "Song (Band, 2001)". Web links also get " "
	 * plus the URI appended.
	 */
	private String describeTrack(AudioItem audioItem) {
		String title = "";
		// Create a description of the track for sharing.
		if (audioItem != null) {
			// User provided title.
			title = audioItem.getTitle();
			// Album, artist, year and the web link are appended only to a non-empty title. An
			// untitled item falls back to its URI alone.
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// The parentheses are written only when at least one detail exists, so an empty
				// "()" never appears. ", " goes only between details that are present, so album
				// plus year gives "(Album, 1999)".
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", " + year; 
						}
					} else if (haveYear) {
						title += year; 
					}
					title += ")";
				}

				// Append the track's address.
				if (audioItem.isRemote()) {
					// Title is non-empty on this path and has only grown, so the separating space
					// is always added here.
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}
			} else {
				// No title. Use the track's address.
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					title = audioItem.getUri();
				} else
					title = "";
			}
		}

		// The result is always the formatted listening_to resource, even when the title is empty.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Set a track as the Ringtone, Notification Sound, or Alarm Sound.
	 * 
	 * @param position
	 *            The index of the track in the playlist.
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM.
	 */
	private void setRingtone(int position, int ringtoneType) {
		// See if we have external storage we can write to. If not, we can't set the
		// ringtone.
		final String state = Environment.getExternalStorageState();
		// Checks run in this order: storage mounted, playlist present, index valid, not a stream,
		// and phone capability for ringtones. Each failure shows one long toast and stops.
		// ringtoneType must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any other value
		// makes ringtoneTypeName throw on the storage and stream error paths.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We have external storage. Now let's look at the playlist.
			if (playlist != null) {
				AudioItem audioItem = null;
				// Out-of-range positions never reach getItem. They end in the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position)) {
					// Get the selected audio item from the playlist.
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// Streams are rejected before the phone check, so a stream on a device without
					// a phone gets the stream message. The phone check blocks only TYPE_RINGTONE;
					// notification and alarm sounds are still allowed without a phone.
					if (audioItem.getTrackType().isLiveStream()) {
						// This is a stream. It can't be set.
						Toast errToast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
						errToast.show();
					} else if (!isCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// This device is not a phone. Tell the user ringtones are not supported.
						Toast errToast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						errToast.show();
					} else {
						// Get this track from its asset file and save it in external
						// storage.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);

						// Add the audio item to the intent.
						serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);

						// Add the audio folder in case we have to get it from an
						// asset
						// folder.
						serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

						// Add the ringtone type.
						serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						// Send a message to start the service to save the audio item.
						startService(serviceIntent);
					}
				} else {
					// We couldn't get the selected audio item.
					Toast errToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					errToast.show();
				}
			} else {
				// No playlist.
				Toast errToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				errToast.show();
			}
		} else {
			// Not mounted.
			Toast errToast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
			errToast.show();
		}
	}

	/**
	 * Ask the playlist manager to load our playlist from its JSON file.
	 * 
	 * @param maxAgeMillisecs
	 *            Maximum existing playlist file age, in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// Start playlist manager.
		Intent plIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.action.LOAD", null, this,
				Audio145989_PlaylistManager.class);
		// savePlaylist and expandPlaylist use the same file name, so this reads what they write.
		plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145989_playlist.json");

		// We only want to load the playlist if it's not too old.
		plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

		// The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// PlaylistManagerReceiver. The not-loaded case starts expandPlaylist.
		startService(plIntent);
	}

	/**
	 * If list adapter not yet created, create one, else update the existing list.
	 * 
	 * @param listView
	 *            The playlist ListView. Nothing is done if it is null.
	 */
	void updateList(ListView listView) {
		// With a null list view nothing happens, not even the pending sync, so pendingSync stays
		// set for the next call.
		if (listView != null) {
			// The first call creates the adapter around the current playlist, which may be null.
			// Later calls swap the playlist into the existing adapter so the ListView keeps the
			// same adapter object.
			if (getListAdapter() == null) {
				// Create list adapter.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145989);
				setListAdapter(adapter);
			} else {
				// Update the existing playlist adapter.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore previous state (including selected item index and scroll position)
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// listIndex and listTop are written by savePlaybackState into the same activity
			// preferences. The 0, 0 defaults put the list at its top row.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Synchronize with the audio service if requested.
			if (pendingSync && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !playingPlaylist) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Fill the track info fields from an audio item and its metadata.
	 * 
	 * @param item
	 *            AudioItem object from which to get the title and description.
	 * @param md
	 *            TrackMetadata extracted from the stream, or null.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata md) {
		// md is compared by identity with the shared empty instance, so only that object counts as
		// "no metadata". Either case gives the item title alone and an empty server block.
		if (md != null && md != TrackMetadata.empty()) {
			// Two separators put a blank line between the item title and the song title. The
			// server block has five lines: online/offline (any non-zero status is online),
			// listeners, peak, max and bitrate.
			String newline = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + md.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(md.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(md.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(md.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(md.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Load track info.
	 * 
	 * @param item
	 *            AudioItem object from which to get metadata.
	 * @param md
	 *            TrackMetadata extracted from stream or local track.
	 */
	void loadTrackInfo(AudioItem item, TrackMetadata md) {
		// Clearing infoTask and pendingItem first means onSaveInstanceState no longer saves
		// GettingTrackInfo. A later recreation therefore shows the result instead of fetching
		// again.
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			// Show the track info on the UI thread.
			uiHandler.post(new TrackLoadRunnable(this, item, md));
		}
	}

	/**
	 * Update the shuffle mode indicator in the music bar.
	 * 
	 * @param mode
	 *            The current shuffle/play mode.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		// Any play order other than SHUFFLE shows the "off" icon.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Set the shuffle/sequential play mode.
	 * 
	 * @param mode
	 *            New shuffle / play mode
	 * @param toastMsg
	 *            Toast to display when function is selected.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMsg) {
		// Set playlist mode.
		if (playlist != null) {
			// The displayed list is shuffled first. If the service holds the same order, it is
			// then skipped below, so the two lists stay in step and are not shuffled twice.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// With the service unbound, only the displayed playlist, the indicator and the preference
		// change.
		Playlist servicePlaylist = null;
			if (audioService != null) {
				// Get the playlist that is currently active in the audio service.
				servicePlaylist = audioService.getPlaylist();
			}

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service's list is reshuffled only when its order differs from the displayed
			// list, or when nothing is displayed.
			if (mode == PlayOrder.SHUFFLE) {
				// Reshuffle the service's playlist unless it matches the one we're displaying.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		// Update indicator label.
		updateShuffleIndicator(mode);

		// Get a preferences editor.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// Save playlist mode preference.
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				// The mode is stored by enum name under PLAYLIST_MODE. getPlaylistMode reads it
				// back with valueOf, so renaming a PlayOrder constant makes old stored values
				// throw IllegalArgumentException.
				prefsEditor.commit();
			}
		}

		// Menu paths pass null and show no toast. Indicator taps pass a message.
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Update the repeat indicator in the music bar.
	 * 
	 * @param newRepeatMode
	 *            The current repeat playback mode.
	 */
	private void updateRepeatIndicator(RepeatMode newRepeatMode) {
		// An unexpected mode shows the "off" icon.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Show repeat indicator label.
			switch (newRepeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Set the audio service and playlist manager repeat mode.
	 * 
	 * @param newRepeatMode
	 *            RepeatMode.OFF, RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS.
	 * @param toastMsg
	 *            Toast to display when function is selected.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toastMsg) {
		// Set mode.
		if (audioService != null) {
			// Repeat mode goes to the service itself and to the displayed playlist. Either may be
			// absent, and each is skipped independently.
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}

		// Update indicator label.
		updateRepeatIndicator(newRepeatMode);

		// Get a preferences editor.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// Save repeat mode preference.
				prefsEditor.putString("REPEAT_MODE", newRepeatMode.name());
				// Stored by enum name under REPEAT_MODE. The same rename rule applies:
				// getRepeatMode uses valueOf on it.
				prefsEditor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Update the play/pause button based on state of the media player. The "pause" button is shown only while our
	 * playlist is playing.
	 * 
	 * @param playing
	 *            True if media is playing, otherwise false.
	 */
	void updatePlayPause(boolean playing) {
		// Pause is shown only when the service is playing this activity's playlist. Playback of
		// any other list leaves the play button visible here.
		playing = (playing && isPlayingPlaylist());

		// Update play/pause button image and text.
		if (playButton == null) {
			// The buttons are looked up lazily and cached. A layout without them is skipped
			// silently.
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Is there a cached file for the track with the specified URI?
	 * 
	 * @param uri
	 *            URI of the track.
	 * @return True if the cache service has a file for the track, otherwise false.
	 */
	boolean isCached(String uri) {
		// Short-circuits before touching the file system when the cache service is unbound or the
		// URI is null or empty.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Is the HTML different from the most recently fetched HTML?
	 * 
	 * @param html
	 *            HTML to compare.
	 * @return True if html is not null and differs from the most recently fetched HTML, otherwise false.
	 */
	boolean isNewHtml(final String html) {
		// Null is never new. While lastMetadataHtml is still null, any non-null HTML counts as
		// new.
		boolean result = false;
		if (html != null) {
			if (!html.equals(lastMetadataHtml)) {
				// This is a new version of the HTML.
				result = true;
			}
		}

		return result;
	}

	/**
	 * Show a toast message string.
	 * 
	 * @param txt
	 *            Toast message.
	 */
	private void showToast(String txt) {
		if (txt != null && txt.length() > 0) {
			// One Toast is created once and reused, so consecutive messages update it rather than
			// creating another.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(txt);
				toast.show();
			}
		}
	}

	/**
	 * position is a playlist index. The playlist cursor moves even when the service is unbound,
	 * but then no playback starts. The list adapter must already exist, because getListAdapter()
	 * is dereferenced without a check.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// Move the playlist cursor to the selected item.
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				// We have an audio item. Make the audio service play.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				// Send a message to start the audio service (perform functions but don't bind).
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
				startService(serviceIntent);

				// Clear the track title now to force it to be from our service.
				trackTitleView = null;

				// trackTitleView was just cleared, so the next updateSeekBar looks the view up
				// again and sets the title from the service. bindRequested keeps onStart from
				// issuing a second bind before the connection arrives.
				if (!serviceBound) {
					// The AudioService is not yet connected. Connect now.
					bindRequested = true;
					bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					// We're already connected to the audio service, so just update the progress bar.
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Get the translated media type name for the specified ringtone type.
	 * 
	 * @param ringtoneType
	 *            TYPE_ALARM, TYPE_NOTIFICATION, or TYPE_RINGTONE.
	 * @return The translated ringtone type string.
	 * @throws IllegalArgumentException
	 */
	private String ringtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are accepted. Any other value throws
		// IllegalArgumentException.
		String result = "";
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}

	/**
	 * Sets the total time of the current track.
	 * 
	 * @param totalTime
	 *            The total time of the track as a string.
	 */
	private void setTotalTime(String totalTime) {
		// Fetch the total time view if not already set.
		if (totalTimeView == null) {
			// Cached after the first lookup. onStop clears seekBar and trackTitleView but not this
			// view.
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Sets the current position in the currently playing track.
	 * 
	 * @param currentTime
	 *            The current track position.
	 */
	final void setCurrentTime(String currentTime) {
		// Fetch the current time view if not already set.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Reset the seek bar and the current time to the start of the track.
	 */
	void resetSeekBar() {
		// Used on the Stopped state. The seek bar is looked up only if it is not already cached.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's current track selected.
	 * 
	 * @param newPlaylist
	 *            The playlist to hand to the audio service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a freshly loaded list to the service while keeping the service's current track. If
		// the service has no playlist, the new one is handed over as is.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						// The service is playing some other list, so it keeps that list. This
						// return also skips the setPlaylist and refresh calls below.
						return;
					}
					// The stored index is trusted only if it is valid and still points at the
					// service's current item. Otherwise the item is searched for in the new list,
					// first by item and then by URI. For example: the service is at index 4, but
					// its current track now sits at index 7 in the new list, so the new list's
					// cursor becomes 7.
					int position = serviceList.getCurrentIndex();
					if (position == -1 || !AudioItem.isSame(serviceList.getItem(position), audioService.getCurrentItem())) {
						// Find the service's current item in the new playlist.
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							position = newPlaylist.indexOf(audioItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					// When the item cannot be found (-1), the new list keeps its own current
					// index.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}

				// Copy the service's status to the playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Tell the service to use the new playlist.
			audioService.setPlaylist(newPlaylist);
			// This runs even when the service had no playlist, so the service always ends up on
			// newPlaylist unless the return above was taken.
			audioService.refresh();
		}
	}

	/**
	 * Start expanding the playlist's RSS feed references.
	 */
	final void expandPlaylist() {
		// Start playlist manager.
		Intent plIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145989_PlaylistManager.class);

		// Get the playlist and put it in the intent.
		Playlist pl = new PlaylistExpander(this)
													.setName("Audio145989/playlist_608572_608504_145989")
													.setSource(PlaylistSource.AUTOMATIC)
													.setPlayOrder(getPlaylistMode())
													.setRepeatMode(getRepeatMode())
													.setOwner(this.getClass().getName()).build();
		// build() may return null. In that case no request is sent, an error toast is shown and
		// the list is refreshed with whatever playlist is already held. Otherwise the playlist is
		// parked in the manager through its static setter, because the intent carries only
		// resource ids and flags. The answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast,
		// and both paths hide the progress indicator.
		if (pl != null) {
			// Save the playlist as the "current" playlist in PlaylistManager.
			Audio145989_PlaylistManager.setCurrentPlaylist(pl);

			// Add the resource IDs of the strings and files needed to build the playlist.
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145989_track_files);
			// These four resource arrays must stay index-aligned. Entry i of each describes the
			// same track.
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145989_track_titles);
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145989_track_descriptions);
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145989_track_types);

			// Tell playlist manager what to call the playlist file when it's saved.
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145989_playlist.json");

			// Tell PlaylistManager to save the playlist after expanding it.
			plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Send a message to start playlist manager.
			startService(plIntent);

			// Show progress indicator.
			showProgress();
		} else {
			// No playlist to expand. Go ahead and update the list UI.
			Toast errToast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			errToast.show();
			// The current playlist may still be null here. updateList then shows an adapter with
			// no playlist.
			updateList(getListView());
		}
	}

	/**
	 * Sets the title of the track that is currently being played.
	 * 
	 * @param trackTitle
	 *            The title of the track being played.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is stored even when the view is missing, so onSaveInstanceState still keeps
		// the last title.
		statusText = trackTitle;

		// Fetch the track title view if not already set.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Gets the repeat mode from shared preferences, playlist, or audio service, in that order of preference.
	 * 
	 * @return The current repeat playback mode.
	 */
	final RepeatMode getRepeatMode() {
		// Get a preferences editor.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		String modeName = null;

		// If we can get shared preferences, get the repeat mode.
		if (prefs != null) {
			// The OFF default makes modeName non-null whenever prefs exist. The playlist and
			// service fallbacks below therefore run only if getSharedPreferences returns null.
			// valueOf throws IllegalArgumentException for a stored name that no longer matches a
			// RepeatMode constant.
			modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
		}

		// If there is no mode saved in preferences, get it from the playlist or audio service.
		RepeatMode newMode = null;
		if (modeName != null) {
			newMode = RepeatMode.valueOf(modeName);
		}

		if (newMode == null) {
			if (playlist != null) {
					newMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				newMode = audioService.getRepeatMode();
			} else {
				newMode = RepeatMode.OFF;
			}
		}

		return newMode;
	}

	/**
	 * Gets the shuffle mode from shared preferences, playlist, or audio service, in that order of preference.
	 * 
	 * @return The current ordered play mode.
	 */
	final PlayOrder getPlaylistMode() {
		// Get a preferences editor.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		String modeName = null;
		if (prefs != null) {
			// Same rule as getRepeatMode: the SEQUENTIAL default keeps modeName non-null, and an
			// unknown stored name makes valueOf throw.
			modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
		}

		PlayOrder newMode = null;
		if (modeName != null) {
			newMode = PlayOrder.valueOf(modeName);
		}

		// If there is no mode saved in preferences, get it from the playlist or audio service.
		if (newMode == null) {
			if (playlist != null) {
				newMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				newMode = audioService.getPlayOrder();
			} else {
				newMode = PlayOrder.SEQUENTIAL;
			}
		}

		return newMode;
	}

	/**
	 * Save playback status to shared preferences
	 */
	private void savePlaybackState() {
		// Saves the first visible row and its pixel offset from the list top. updateList restores
		// both with setSelectionFromTop. With no rows shown, the offset is 0.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());

		// Save index and top position.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
			// Player state and current index are written only when a playlist exists. Scroll
			// position is always written.
			if (playlist != null) {
				// Save the player state, whether playing or stopped.
				editor.putString("playerState", playlist.getPlayerState().name());

				// Save playing position.
				editor.putInt("currentTrack", playlist.getCurrentIndex());
			}
				editor.commit();
			}
		}
	}

	/**
	 * Check to see if we're playing the playlist or we're playing something else.
	 * 
	 * @return true if we're playing the playlist, otherwise false.
	 */
	final boolean isPlayingPlaylist() {
		// False while unbound or before the playlist is loaded. Callers use a true result to rely
		// on audioService being non-null.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Determine whether we have cellular phone capabilities.
	 * 
	 * @return true if phone type is not PHONE_TYPE_NONE, otherwise false.
	 */
	private boolean isCellular() {
		// Defaults to true when no TelephonyManager is returned, so ringtone options stay
		// available in that case.
		boolean result = true;
		// Is this a cellular phone?
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

		return result;
	}

	private Intent createShareIntent() {
		String txt = "";
		if (audioService != null && audioService.hasTrack()) {
			// Add status text. This is the "Listening to..." track name.
			String status = audioService.getNowPlayingText();
			// Skips the no_track placeholder so the shared text is never "listening to" that
			// placeholder.
			if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
				txt = getString(R.string.listening_to, status);
			}

			// Add the track's address, if any.
			AudioItem ai = audioService.getCurrentItem();
			// The address is appended only for web links, after a space when status text is
			// present.
			if (ai != null && ai.isRemote()) {
				if (txt.length() > 0) {
					txt += " ";
				}
				txt += ai.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			txt = describeTrack(playlist.getCurrentItem());
		}

		// If no status text, fetch the default "Listening to..." text.
		if (txt.length() == 0) {
			// Last fallback: when neither the service nor the playlist gives any text, the display
			// name for selectedIndex is used.
			txt = getString(R.string.listening_to, MenuHelper.getAppTitle(this, selectedIndex));
		}

			// The text is fixed when this is called. The share provider in the options menu holds
			// the text from the time onCreateOptionsMenu ran.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
		return shareIntent;
	}

	/** Show the progress indicator in the refresh action. */
	private void showProgress() {
		// Show progress item.
		if (refreshItem != null) {
			// If the menu is not created yet, the request is remembered in progressWhenReady.
			// onCreateOptionsMenu applies it. The flag is also saved across recreation.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// Request progress when menu item becomes available.
			progressWhenReady = true;
		}
	}

	/**
	 * Hide the progress indicator.
	 */
	final void hideProgress() {
		// Hide the progress item.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Clearing the flag keeps a menu that is built later from starting the spinner again.
		progressWhenReady = false;
	}

	/**
	 * Updates the progress bar when the currently playing track changes.
	 */
	final void updateSeekBar() {
		// Always looked up again, because onStop nulls seekBar and the view can be replaced after
		// recreation. The seek bar is enabled only while the service plays this activity's
		// playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Set the seek bar max to the duration of the current track.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						// Set the current track title.
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentTime = audioService.getPosition();
					// Position and duration are in milliseconds, the same units as the seek bar
					// max. -1 means unknown and is shown as 0:00.
					if (currentTime != -1) {
						// Show the current position in the seek bar.
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						// Indicate we're starting at the beginning of the track.
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Show total track time in seek bar.
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// Update the progress bar every second.
					if (audioService.isPlaying()) {
						// Posted only while playing, one interval (1000 ms) after this update.
						seekBar.postDelayed(positionUpdater, POSITION_UPDATE_INTERVAL);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Initialize the seek position listener. We'll seek when the user drags the seek bar.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				// Update the play/pause button.
				updatePlayPause(audioService.isPlaying());
			} else {
				// Disabled while the service is unbound or playing another list, so the user
				// cannot seek someone else's playback.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Ask the playlist manager to save the current playlist in a file.
	 */
	final void savePlaylist() {
		// Ask playlist manager to save the playlist to a file as JSON.
		Intent plIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.action.SAVE", null, this,
				Audio145989_PlaylistManager.class);
		plIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145989_playlist.json");

		// Hand the playlist to the playlist manager.
		Audio145989_PlaylistManager.setCurrentPlaylist(playlist);

		// The intent carries only the file name. The playlist, which may be null, reaches the
		// manager through the static setter just above.
		startService(plIntent);
	}

	/**
	 * Start the indicator shown while playback is paused.
	 */
	void startPauseIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Stop the pause indicator and show the current time.
	 */
	void stopPauseIndicator() {
		// This does nothing until currentTimeView has been looked up through setCurrentTime.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update the shuffle and repeat indicators from the current modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// Handle button clicks from music control.
	@Override
	public void onClick(final View view) {
		// Prev and next act on the service only when it plays this activity's playlist. Otherwise
		// they just move the displayed cursor and redraw the list.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Set up to play the playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Send a message to start the audio service (perform functions but don't bind).
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes from the playlist's current index, or 0 when there is no playlist.
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
					// Send a message to pause the track.
					if (audioService != null) {
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
			} else if (id == R.id.stop) {
					// Send a message to stop playing the track.
					if (audioService != null) {
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
			} else if (id == R.id.prev) {
					// Tell the audio service to go to the previous track, if
					// it's playing our playlist.
					if (isPlayingPlaylist()) {
						// isPlayingPlaylist() returning true guarantees audioService is non-null
						// here.
						Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					} else {
						// Go to the previous track in the list.
						if (playlist != null) {
							// Go to the previous track.
							playlist.previous();

							// Update the list display.
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast errToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							errToast.show();
						}
					}
			} else if (id == R.id.next) {
					// Tell the audio service to go to the next track, if
					// it's playing our playlist.
					if (isPlayingPlaylist()) {
						Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					} else {
						// Go to the next track in the list.
						if (playlist != null) {
							// Go to the next track.
							playlist.next(AdvanceReason.MANUAL);

							// Update the list display.
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast errToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							errToast.show();
						}
					}
			} else if (id == R.id.indicator_shuffle_box) {
					// Set the next shuffle/sequential play mode and update the audio service.
					if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
						setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
			} else if (id == R.id.indicator_repeat_box) {
					// Get the current repeat playback mode and update the audio service.
					RepeatMode mode = this.getRepeatMode();
					// Switch to the next repeat mode.
					switch (mode) {
					// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
					case OFF:
						// Repeat is "Off" so set mode to repeat "One Track".
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						// Repeat is set to repeat "One Track" so set mode to repeat "All Tracks".
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						// Repeat is set to repeat "All Tracks" so set mode to repeat "Off".
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
					}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// The item id carries the list row position, set in onCreateContextMenu. The group id
		// selects the action. listOffset maps a row to a playlist index: row 2 with offset 5 gives
		// index 7. An id of -1 goes to super unchanged.
		int index = item.getItemId();
		if (index != -1) {
			// Apply the current index offset.
			index += listOffset;

			// We got a menu selection and the selected index is valid.
			switch (item.getGroupId()) {
			case 1:
				// Set as ringtone.
				if (ringtoneAllowed) {
					// The permission flags are checked again here, not only when the menu is
					// built.
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set as notification sound.
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set as alarm sound.
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share the track.
				if (shareAllowed) {
					Intent sendIntent = null;

					if (playlist != null) {
						// Get the selected audio item.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String txt = describeTrack(audioItem);

							// If no status text, fetch the default "Listening to..." text.
							if (txt.length() == 0) {
								txt = getString(R.string.listening_to, MenuHelper.getAppTitle(this, selectedIndex));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
						} else {
							// We couldn't get the selected audio item.
							Toast errToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							errToast.show();
						}
					} else {
						// No playlist.
						Toast errToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						errToast.show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;

			case 6:
				// Track information.
				if (playlist != null) {
					// Save the audio item for which we're fetching track info in case the dialog
					// is re-created after a configuration change.
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
                        // Kept in pendingItem so onSaveInstanceState saves it under
                        // GettingTrackInfo. showDialog(3) runs onCreateDialog(3) and then
                        // onPrepareDialog(3), which starts the fetch.
                        pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11:
				// Download the track and play it.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-stream items are downloaded. Group 11 asks for autoplay
					// after download; group 12 does not. The bound cache service is used when
					// present; otherwise an intent starts it.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							// Send a message to start the caching service to
							// save
							// the audio item.
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;

			case 12:
				// Download the track without playing it.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							// Send a message to start the caching service to
							// save
							// the audio item.
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a bound cache service. There is no intent fallback for this
				// action.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				// Groups 14 and 15 both start playback of the row.
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Is the selected track the one playing?
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

					// The pause is sent only when the row is the current track of the list the
					// service is playing. Any other row is ignored.
					if (playing) {
						// Pause playback.
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					// Is the selected track the one playing?
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

					if (playing) {
						// Stop playback.
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					// Rewind resets the service position when this row is playing. It always
					// resets the cached position when a cache service exists.
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					boolean changed;

					if (playing) {
						// Rewind the playing track to its start.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					// The list is redrawn only when a position was actually reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the cached track file.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							// Without a bound cache service, the delete is sent as an intent that
							// starts it.
							cacheService.removeFile(audioItem.getUri());
						} else {
							Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							startService(serviceIntent);
						}
					}
				}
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

	// --------- Lifecycle and persistent state functions ---------.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Create the view and set the title.
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below. The music controls exist only
		// after the stub is inflated.
		setContentView(R.layout.audio_list);

		final ViewStub bottomStub = (ViewStub) findViewById(R.id.music_controls);
		if (bottomStub != null) {
			bottomStub.setLayoutResource(R.layout.music_controls);

			// Keep the inflated layout's own id.
			bottomStub.setInflatedId(View.NO_ID);

			// Inflate the layout and hide the stub if the layout inflation failed.
			final View bottomView = bottomStub.inflate();
			if (bottomView == null) {
				bottomStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) bottomView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}

		// Set handlers for play/pause button.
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

		// Set handlers for player control buttons.
		ImageButton control = (ImageButton) findViewById(R.id.prev);
		if (control != null) {
			control.setOnClickListener(this);
		}
		control = (ImageButton) findViewById(R.id.next);
		if (control != null) {
			control.setOnClickListener(this);
		}

		// Register click listener with the shuffle mode indicator.
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}

		// Register click listener with the repeat mode indicator.
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		// -1 marks "not chosen yet", so the default index is taken only once per instance.
		if (selectedIndex == -1) {
			selectedIndex = MenuHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// Set up the action bar and show "up".
			MenuHelper.setupActionBar(ab, false, sStyler.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, ab, selectedIndex);
		}

		// Register for the context menu.
		ListView lv = getListView();
		// Row long-presses reach onCreateContextMenu with AdapterContextMenuInfo because the
		// ListView is what is registered.
		registerForContextMenu(lv);

		// Get the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int resId = R.drawable.audio145989_background_image;
			ImageLoader.loadImage(backgroundImage, getResources(), resId);
		}

		// Semi-transparent gray over the background image.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// 0x7f333333 is ARGB: alpha 0x7f is 127 of 255, about 50% opacity, over gray 0x33 (51)
			// in each color channel.
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoRestored = false;
		// Restores dialog, title and progress state saved by onSaveInstanceState. A fresh start
		// skips all of this.
		if (savedInstanceState != null) {
			// Restore track info state, if any.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastMetadataHtml;

			// Item for which track info was being fetched, if any.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pendingItem means a track-info fetch was interrupted. Either that or a
			// showing dialog counts as restored track info.
			if (pendingItem != null) {
				trackInfoRestored = true;
			} else {
				trackInfoRestored = showingTrackInfo;
			}

			// Track info to display when the dialog is re-created.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			// Restore scroll position.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Last played track title.
			statusText = savedInstanceState.getString("StatusText");
			// Only a saved title is shown. A fresh start leaves the layout's text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Is progress indicator active?
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared here. updateList syncs with the service only after this flag is set again.
		pendingSync = false;

		// Create state for starting playback.
		if (!Audio145989_PlaylistManager.isLoadingOrExpanding(this)) {
			// Decides whether the playlist must go through the playlist manager or can be built
			// from the resource arrays right away.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145989_track_types, R.array.Audio145989_track_files);
			if (playlistExpandable) {
				// The refresh action is kept while the playlist is expandable. The age limit is 0
				// while track info is showing or being restored. Otherwise it is 24 × 60 × 60 ×
				// 1000 = 86,400,000 ms, one day.
				needRefreshAction = true;

				// Load the playlist if not too old.
				loadPlaylist(showingTrackInfo || trackInfoRestored ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// Playlist does not contain any tracks that need expanding.
				// Load playlist normally.
	            playlist = new PlaylistExpander(this)
                    .setName("Audio145989/playlist_608572_608504_145989")
                    .setTracks(this, R.array.Audio145989_track_files, R.array.Audio145989_track_titles,
							R.array.Audio145989_track_descriptions, R.array.Audio145989_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName()).build();
	            // The non-expandable path builds synchronously and fills the list immediately.
	            updateList(lv);
			}
		} else {
			// The manager is already busy, so no second request is sent. Its broadcast delivers
			// the playlist. On recreation these flags come from the saved bundle instead.
			if (savedInstanceState == null) {
				// Playlist manager is loading or expanding a playlist.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145989_track_types,
						R.array.Audio145989_track_files);
			}

			// The spinner is shown only for expansion. A load in progress shows none.
			if (Audio145989_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Set the volume controls to stream music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The helper gets the content layout. A missing view is passed as null.
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Get display rotation for tracking if orientation changes.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation at creation time, kept for comparing later orientations.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Cast the menu info object to AdapterView.AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Apply the current index offset.
		int index = info.position + listOffset;

		// Rows outside the playlist get no menu items at all. The item id stores the row position,
		// not the offset index; onContextItemSelected adds listOffset back.
		if (playlist != null && playlist.isValidIndex(index)) {
			// Get the audio item so we can get its title.
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				// Track information is offered only when the row's item exists.
				menu.setHeaderTitle(audioItem.getTitle());

				// Add the "Track Information" item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Define the context menu for the playlist.
			if (ringtoneAllowed && isCellular()) {
				// The ringtone item also needs phone capability, matching the check in
				// setRingtone.
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		// Ids: 0 is About, 2 is track info and 3 is the "getting track info" wait dialog. Any
		// other id goes to super.
		switch (id) {
		case 0:
			// About dialog.
			result = AboutDialogHelper.createDialog(this);
			break;

		// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll position.
		case 2:
			// Inflate track info view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			// Build the "track info" dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
					.setOnCancelListener(new ResetFlagCancelListener(this)).create();
			result = dialog;
			break;

		// The cancel listener is the only way the user can stop a fetch in progress.
		case 3:
			// Show a "please wait" dialog for getting track info.
			ProgressDialog progDialog = new ProgressDialog(this);
			result = progDialog;
			progDialog.setMessage(getString(R.string.getting_track_info));
			progDialog.setIndeterminate(true);
			progDialog.setOnCancelListener(new CancelLoadCancelListener(this));
			break;

		default:
			// Other dialogs.
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set up share button so it shows the currently-playing track.
		if (shareMenuEnabled) {
			// The share intent is built now, so it holds the text current when the menu is
			// created.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Remove the share button.
			menu.removeItem(R.id.share);
		}

		// Inflate the application options menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only while the playlist is expandable. A progress request made
		// before the menu existed is applied here.
		if (needRefreshAction) {
			// Get the refresh icon for when we're expanding the playlist.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			// Remove the menu item if it's not needed.
			refreshItem = null;
			// Nulling refreshItem makes showProgress defer instead of touching an item that was
			// removed.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs before super. Unbinding and receiver removal already happened in onStop.
		LifecycleHelper.onDestroy(this);

		// Clean up the activity.
		super.onDestroy();

		AudioService service = audioService;

		// Clean up metadata task.
		if (infoTask != null) {
			// Cancelled with interruption allowed. pendingItem is dropped with it, so no fetch is
			// resumed.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;

		// Drops both drawables so the image view no longer holds the background bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int pos, long id) {
		// Apply the current index offset.
		int index = pos + listOffset;

		// The row position is offset into a playlist index. Negative results are skipped.
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(lv, view, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Handle all of the possible menu actions.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;

		// The scroll position is saved before expanding, so updateList restores it when the
		// expanded playlist arrives.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so MenuHelper and super still see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists.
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
			Toast errToast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			errToast.show();
			handled = true;
			break;

		default:
			break;
		}

		// If we didn't handle the selected item, let the action bar helper try.
		if (!handled) {
			handled = (MenuHelper.handleOptionsItem(this, item));
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// The helper runs before super. The retain flag is cleared here and set again only by
		// onRetainNonConfigurationInstance.
		LifecycleHelper.onPause(this);
		super.onPause();

		// Save state. We may not get another chance to do this.
		savePlaybackState();

		// No longer retaining state across a configuration change.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// Dialog 2 is filled only while showingTrackInfo is set. Each section is hidden when its
		// text is null or empty. setTrackInfo leaves artist, album and year empty, so it hides
		// those three sections.
		case 2:
			// Populate track info view.
			if (showingTrackInfo && trackInfoView != null) {
				// Set track title text view.
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set artist heading, line, and text views.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Heading, line and text are shown or hidden together, so an empty field leaves no
				// stray heading.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (content != null) {
						content.setText(trackInfoArtist);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					// No artist field. Hide the field title, line, and description.
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (content != null) {
						content.setVisibility(View.GONE);
					}
				}

				// Set album heading, line, and text views.
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				content = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (content != null) {
						content.setText(trackInfoAlbum);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					// No album field. Hide the field title, line, and description.
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (content != null) {
						content.setVisibility(View.GONE);
					}
				}

				// Set year heading, line, and text views.
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				content = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (content != null) {
						content.setText(trackInfoYear);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					// No year field. Hide the field title, line, and description.
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (content != null) {
						content.setVisibility(View.GONE);
					}
				}

				// Set shoutcast heading, line, and text views.
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (content != null) {
						content.setText(trackInfoShoutcast);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					// No shoutcast field. Hide the field title, line, and description.
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (content != null) {
						content.setVisibility(View.GONE);
					}
				}

				// Set description heading, line, and text views.
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				content = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (content != null) {
						content.setText(trackInfoDescription);
						content.setVisibility(View.VISIBLE);

						// Scroll to previous position.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so the scroll runs after this layout pass rather than before
							// the text is measured.
							sv.post(new ScrollToPositionRunnable(this, sv));
						}
					}
				} else {
					// No description field. Hide the field title, line, and description.
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (content != null) {
						content.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 3:
			// Create and execute task to get track info.
			if (pendingItem != null) {
				// Dialog 3 starts the fetch. pendingItem stays set while the task runs, so a
				// recreation saves it and fetches again. loadTrackInfo clears it when the result
				// arrives.
				if (pendingItem.getTrackType().isLiveStream()) {
					// Streams are re-fetched if the HTML has changed.
					if (isNewHtml(pendingItem.getUri())) {
						// Get metadata again.
						AudioItem item = pendingItem;
						pendingItem = item;
						TrackLoadCallback metadataCallback = new TrackLoadCallback(this, item);
						MetadataFetchTask mtask = new MetadataFetchTask(metadataCallback);
						infoTask = mtask;
						mtask.execute(item.getUri());
					} else {
						// HTML did not change, so show the track info without metadata.
						loadTrackInfo(pendingItem, TrackMetadata.empty());
					}
				} else {
					// This is not a stream, so get the track metadata again.
					AudioItem item = pendingItem;
					pendingItem = item;
					ShowTrackInfoCallback trackInfoCallback = new ShowTrackInfoCallback(this, item);
					// Assets are opened through AssetManager. Other non-stream items are fetched
					// by URI with StreamInfoTask.
					if (item.isAsset()) {
						// Local file.
						AssetMetadataTask atask = new AssetMetadataTask(trackInfoCallback);
						infoTask = atask;
						try {
							// Prefix pathname with directory if playlist has the AudioItem located in a directory.
							String pathname = item.getUri();
							String audioFolder = (playlist != null ? playlist.getFolder() : null);
							// A non-empty audio folder is prefixed: folder "audio" and URI "a.mp3"
							// give "audio/a.mp3".
							if (audioFolder != null && !"".equals(audioFolder)) {
								pathname = audioFolder + "/" + pathname;
							}
							AssetFileDescriptor afd = getAssets().openFd(pathname);
							atask.execute(afd);
						} catch (IOException e) {
							// Can't read file. Make sure to clean up.
							e.printStackTrace();
							// On a read failure, the task and item are cleared so nothing is saved
							// for refetching. The error is then shown on the UI thread.
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						// Remote file.
						StreamInfoTask stask = new StreamInfoTask(trackInfoCallback);
						// infoTask is set before execute so onDestroy can cancel it.
						infoTask = stask;
						stask.execute(item.getUri());
					}
				}
			} else {
				// No item to get track info for.
				if (uiHandler != null) {
					// With no item to fetch, the result is still posted so the wait dialog does
					// not stay open.
					uiHandler.post(new TrackInfoErrorRunnable2(this));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set the menu item checkbox for playlist mode (shuffle).
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// The checked items are recomputed from stored preferences each time the menu opens.
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		// Set the menu item radio button for repeat mode.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Get the current repeat playback mode.
				RepeatMode mode = this.getRepeatMode();

				// Check the current mode.
				MenuItem subItem;
				switch (mode) {
				case OFF:
					subItem = subMenu.findItem(R.id.repeat_mode_off);
					break;

				case ONE_TRACK:
					subItem = subMenu.findItem(R.id.repeat_mode_single);
					break;

				case ALL_TRACKS:
					subItem = subMenu.findItem(R.id.repeat_mode_all);
					break;

				default:
					subItem = subMenu.findItem(R.id.repeat_mode_off);
					break;
				}

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// Only expandable playlists are refreshed on restart. EXPANDED starts a new expansion.
		// SAVED loads the file if it is younger than 86,400,000 ms (one day). Any other status
		// does nothing.
		super.onRestart();

		// Re-expand or reload the playlist when the activity restarts.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			// Get the status of the playlist in the playlist manager.
			PlaylistStatus status = Audio145989_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Playlist is saved. Load the playlist if not too old.
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onStart and before onResume. The state is applied in
		// onResume, so it overrides the preference position set by updateList.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore playlist scroll position.
		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Mark that we are retaining the instance.
		retainingInstance = true;
		// Called between onStop and onDestroy, after onPause has cleared the flag. It therefore
		// stays set for the rest of the old instance.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();

		// Track list position and restore playlist scroll position.
		state.putParcelable("listState", listState);

		// If we need to fetch track metadata for an audio item, save it so it will be re-fetched.
		if (pendingItem != null) {
			// Saved only while a fetch is pending. A missing key reads back as null in onCreate.
			state.putParcelable("GettingTrackInfo", pendingItem);
		}

		state.putString("LastBad7Html", lastMetadataHtml);

		// Track whether track info is displayed.
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// If there is a track info dialog displayed, save its scroll position.
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll position is saved only while the dialog shows. Otherwise onCreate reads
			// the default of 0.
			View container = trackInfoView.findViewById(R.id.scrollview);
			if (container != null) {
				int y = container.getScrollY();
				trackInfoScrollY = y;

				// Save scroll position.
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save all track info data values.
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		// Is progress indicator active?
		state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Restored in onCreate and shown again through setTrackTitle.
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		// The style is refreshed on every start, not only on creation.
		MenuHelper.updateActionBar(getSupportActionBar(), selectedIndex);

		// Get music player type preferences.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the Audio Service and start it if it wasn't running.
		if (!serviceBound && !bindRequested) {
			// serviceBound and bindRequested together stop a second bind when playTrack has
			// already asked for one.
			bindRequested = true;
		Intent iStartService = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
		iStartService.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
		bindService(iStartService, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Initialize the audio service receiver. Create it and register it if it's null.
		if (audioServiceReceiver == null) {
			// Each receiver is registered only if null. onStop unregisters and nulls all four, so
			// every start registers fresh instances.
			IntentFilter audioIntentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio145989$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}

		// Initialize the set ringtone receiver. Create it and register it if it's null.
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio145989$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		// PLAYLIST_SAVED is in this filter but has no branch in PlaylistManagerReceiver.
		if (playlistReceiver == null) {
			IntentFilter expanderFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_LOADED");
			expanderFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			expanderFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_SAVED");
			expanderFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			expanderFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.ERROR");
			expanderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio145989$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, expanderFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio145989$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// If the audio service is already running, update the seek bar.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145989 activity) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		metadataTask = new CacheSyncTask();
		metadataTask.activity = this;
		metadataTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ask the Playlist Manager to save the playlist, unless it is busy saving or expanding.
		if (playlistExpandable && !Audio145989_PlaylistManager.isSavingOrExpanding(this)) {
			// Saving is skipped while the manager is saving or expanding, because the expanded
			// playlist is saved by the manager itself.
			savePlaylist();
		}

		if (metadataTask != null) {
			// Cancelled with interruption allowed, then dropped so a later stop does not cancel it
			// twice.
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbind from the current audio service.
		if (serviceBound || bindRequested) {
			// Both flags reset together so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister any current receivers.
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
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(cacheServiceConnection);
		}

		// Clear out UI references. They'll be set again when needed.
		trackTitleView = null;
		// These views are cleared so the next lookup finds the current layout's views after
		// recreation.
		seekBar = null;

		// Also clears progressWhenReady, so the spinner does not come back when the menu is built
		// again.
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
