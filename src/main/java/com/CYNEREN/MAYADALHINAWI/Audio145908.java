/*
 * Runs a list screen for one playlist and drives a bound AudioService and AudioCacheService from
 * it. onCreate either asks Audio145908_PlaylistManager for a saved copy, when
 * Playlist.isExpandable accepts the resource arrays, or builds the playlist directly from those
 * arrays. The manager answers through PlaylistManagerReceiver, which installs the result as the
 * playlist field and pushes it to the service with syncServicePlaylist. Playback commands go to
 * the service as intents built from its action names, and its state, position and text broadcasts
 * come back to update the title, seek bar and buttons. Service and view fields come and go with
 * onStart and onStop, so most methods check them for null first. Repeat and shuffle modes live in
 * shared preferences and are copied onto both the activity's and the service's playlist.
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
 * List activity for one fixed playlist. It binds to AudioService in onStart and unbinds in onStop,
 * and it registers its four broadcast receivers between those two calls. The playlist is either
 * built from resource arrays or loaded, expanded and saved through Audio145908_PlaylistManager.
 */
public class Audio145908 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Added to each adapter position before it is used as a playlist index, in onListItemClick and
	 * onContextItemSelected. It is private and this class assigns it nowhere, so it keeps its
	 * default of zero and positions pass through unchanged.
	 */
	private int listOffset;
	boolean updatesPaused = false;
	/**
	 * List view state taken in onSaveInstanceState or read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it, so a later resume of the same instance does not
	 * jump back to an old scroll position.
	 */
	private Parcelable listState;
	int scrollY;

	/**
	 * Built while the activity is constructed, so it posts to that thread's looper; the track info
	 * runnables from postTrackInfo and from the asset error and no-item paths run there and may
	 * touch views.
	 */
	private final Handler handler = new Handler();

	// the audio service
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection callback sets serviceBound. This
	 * keeps onStart from binding a second time after playTrack has bound, and lets onStop unbind
	 * even when the connection never completed.
	 */
	private boolean bindRequested = false;
	/**
	 * Null until the service connection delivers the service, and null again after onDestroy.
	 * Callers here check it, directly or through isPlayingPlaylist, before each use.
	 */
	AudioService audioService;

	private android.os.AsyncTask pendingTask;

	// cache service
	AudioCacheService audioCacheService;

	/**
	 * Replaced as a whole by onCreate and by PlaylistManagerReceiver when a load or expansion
	 * finishes. The adapter, the service sync, the mode setters and the context menu all read this
	 * reference, and it is null until one of those paths has set it.
	 */
	Playlist playlist; // the list of tracks to play
	PlaylistLoadTask metadataTask;

	// info for track info dialog
	View trackInfoView;
	/**
	 * The track whose info dialog is being prepared. It is set before showDialog(3), read by
	 * onPrepareDialog, cleared by postTrackInfo and the asset error path, and saved across
	 * recreation. When it comes back in onCreate, the playlist load uses a maximum age of zero.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata fetch for the info dialog; postTrackInfo clears it when a result
	 * arrives and onDestroy cancels it with interruption.
	 */
	MetadataTask trackInfoTask;
	/**
	 * Texts for the track info dialog. setTrackInfo fills them, onPrepareDialog copies each
	 * non-empty one into its section and hides the empty ones, and onSaveInstanceState keeps them
	 * across recreation. setTrackInfo always sets artist, album and year to empty strings.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The URI that isNewMetadata compares against. When a live stream's URI equals it, dialog 3
	 * posts empty metadata instead of starting a fetch. It is volatile, so a write made on another
	 * thread is seen by the main thread.
	 */
	volatile String lastMetadataHtml;
	/**
	 * Gates the filling of dialog 2 in onPrepareDialog and decides whether onSaveInstanceState
	 * records the dialog's scroll offset. When it is restored as true, onCreate loads the playlist
	 * with a maximum age of zero.
	 */
	boolean showingTrackInfo = false;

	/**
	 * When true, refreshList plays track 0 if the service is stopped, or paused on another
	 * playlist, and then clears the flag. onCreate sets it to false before any load starts.
	 */
	boolean scrollToCurrentTrack = false;
	/**
	 * The last text given to setTrackTitle. It is kept even when the title view is missing, saved
	 * across recreation and shown again in onCreate. AudioServiceReceiver compares it with the
	 * no_track string before it blanks the title.
	 */
	String statusText;
	boolean wasPlaying;

	// other stuff
	private MenuItem refreshMenuItem;
	/**
	 * Read by onCreateOptionsMenu to keep or remove the refresh item. onCreate sets it to true for
	 * an expandable playlist, copies playlistExpandable while a manager job is still running, and
	 * otherwise takes it from the saved state.
	 */
	private boolean refreshActionVisible; // is the refresh action menu item
											// supposed to be visible?
	private boolean progressPending; // is the progress icon waiting to be
										// displayed?
	private boolean playlistExpandable; // if true, the playlist is loaded and saved by the playlist manager
	/**
	 * Set true in onRetainNonConfigurationInstance, which the framework calls between onStop and
	 * onDestroy on a configuration change, and set back to false in every onPause.
	 */
	private boolean configRetained; // was the configuration retained during rotation?

	// player type from the podcast preferences
	private PlayerType playbackType = PlayerType.STREAM;

	/**
	 * One Toast object reused by showToast. Repeated mode changes replace its text and show it
	 * again instead of creating a new toast for each message.
	 */
	private Toast toast = null;

	// receiver for when audio service send updates
	private Audio145908$AudioServiceReceiver audioServiceReceiver;

	// receiver for results of the SetRingtoneService
	private Audio145908$SetRingtoneReceiver setRingtoneReceiver;

	// receiver for when the playlist manager notifies the activity that the
	// playlist has been loaded or saved
	private Audio145908$PlaylistManagerReceiver playlistManagerReceiver;

	// receiver for the audio cache service's downloads
	private Audio145908$AudioCacheServiceReceiver audioCacheServiceReceiver;

	// views we modify.
	private ImageView backgroundImage;
	/**
	 * Each view below is looked up lazily by the method that writes it and then cached. onStop
	 * nulls trackTitleView and seekBar, and playTrack nulls trackTitleView, so those two are found
	 * again on their next use.
	 */
	private TextView totalTimeView;
	TextView currentTimeView;
	boolean blinkVisible;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;

	// menu items
	private boolean ringtoneMenuEnabled = true;
	/**
	 * These flags and ringtoneMenuEnabled above decide both which entries onCreateContextMenu adds
	 * and whether onContextItemSelected acts on them. An item from a disabled group is still
	 * reported as handled.
	 */
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	private static boolean enabledByDefault = true;

	// theme id
	int themeId = -1;

	// current display rotation
	private int displayRotation = -1;

	/**
	 * Shared by all instances of the activity; onCreate asks it whether the action bar should
	 * offer home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Create the now-playing text: the track title, followed by the song title, album and artist in
	 * parentheses, and the URL when the track shares it. Empty parts are left out.
	 * 
	 * @param currentTrack
	 * @return the now-playing text
	 */
	private String getNowPlayingText(final AudioItem currentTrack) {
		// Example: title "Show", year "2001", no album, artist "Band", URL shared → "Show (2001,
		// Band) <url>". With an empty title only the URL is used and no parentheses are added. A
		// null track gives an empty text.
		String text = "";
		if (currentTrack != null) {
			final String nowPlayingText = currentTrack.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				final String currentTrackTitle = currentTrack.getYear();
				final String currentTrackAlbum = currentTrack.getAlbum();
				final String currentTrackArtist = currentTrack.getArtist();
				// A part counts only when it is non-null and non-empty. The first present part
				// opens the parentheses and each later one gets a ", " prefix. Example: title
				// "Show" with only an artist "Band" gives "Show (Band)"; with no parts at all the
				// title stands alone without brackets.
				final boolean hasTitle = currentTrackTitle != null ? currentTrackTitle.length() > 0 : false;
				final boolean hasAlbum = currentTrackAlbum != null ? currentTrackAlbum.length() > 0 : false;
				final boolean hasArtist = currentTrackArtist != null ? currentTrackArtist.length() > 0 : false;
				
				text = nowPlayingText;
				if (hasTitle || hasAlbum || hasArtist) {
					text += " (";
					if (hasTitle) {
						text += currentTrackTitle;
						if (hasAlbum) {
							text += ", " + currentTrackAlbum;
						}
						if (hasArtist) {
							text += ", " + currentTrackArtist;
						}
					} else if (hasAlbum) {
						text += currentTrackAlbum;
						if (hasArtist) {
							text += ", " + currentTrackArtist;
						}
					} else if (hasArtist) {
						text += currentTrackArtist;
					}
					text += ")";
				}

				// A remote track also gets its URI, joined to the text by one space.
				if (currentTrack.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += currentTrack.getUri();
				}
			} else {
				// Without a title the URI alone becomes the text; when the URI is also null or
				// empty, the text stays empty.
				final String currentTrackUrl = currentTrack.getUri();
				if (currentTrackUrl != null && currentTrackUrl.length() > 0) {
					text = currentTrack.getUri();
				}
			}
		}
		// Even an empty text is passed through the listening_to format, so callers receive the
		// wrapped string rather than the raw parts.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Set the ringtone to the selected item, given the type. Sends a message to the
	 * SetRingtoneService service with the selected type so that service can set the ringtone,
	 * notification sound or alarm sound.
	 * 
	 * @param position
	 *            - position of item in the list.
	 * @param type
	 *            - type of ringtone, either ringtone, notification sound, or alarm sound.
	 */
	private void setRingtone(final int position, final int type) {
		// Mounted external storage is checked first. Without it, the toast names the requested
		// type through getTypeLabel, which throws for a type other than the three RingtoneManager
		// constants.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position gives null instead of calling getItem, and ends in the
				// could-not-get-item toast.
				final AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selectedItem != null) {
					// Don't do ringtone/notification/alarm on live streams.
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,  getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else if (isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
						// The item, the playlist's folder and the type travel as extras.
						// SetRingtoneReceiver is registered for that service's RINGTONE_SET and
						// ERROR actions.
						final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the playlist using the playlist manager service.
	 * 
	 */
	private void loadPlaylist(final long mostRecentMillisecs) {
		// Asks the manager to read the saved JSON file, passing the age limit in
		// MAX_AGE_MILLISECS. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
		// PLAYLIST_NOT_LOADED answers, and the second one starts expandPlaylist. onCreate passes 0
		// when track info is involved and 86,400,000 ms (24 × 60 × 60 × 1000) otherwise.
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.action.LOAD", null, this,
				Audio145908_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145908_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", mostRecentMillisecs);
		startService(intent);
	}

	/**
	 * Update the list view with the items in the current playlist.
	 * 
	 */
	void refreshList(final ListView view) {
		if (view != null) {
			// The first call creates the adapter; later calls hand the new playlist to the same
			// adapter through setPlaylist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145908));
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// The position stored by saveListPosition, the first visible index and the pixel
			// offset of its top edge, is reapplied on every refresh. With nothing stored it falls
			// back to index 0, offset 0.
			final SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
			if (activityPreferences != null) {
				final int listIndex = activityPreferences.getInt("listIndex", 0);
				final int listTop = activityPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Do we need to scroll to the current track?
			if (scrollToCurrentTrack && playlist != null && audioService != null) {
				// && binds tighter than ||, so track 0 starts whenever the service is stopped,
				// even if it holds this playlist, and when it is paused only if it holds a
				// different playlist.
				final boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingPlaylist) {
					playTrack(0);
				}
				scrollToCurrentTrack = false;
			}
		}
	}

	/**
	 * Fill the track info dialog fields from the item and, if available, its stream metadata.
	 */
	void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// With real metadata, the title gains the stream's song title after a blank line. The
		// stream block lists status, current and unique listeners, peak, maximum and bitrate, one
		// per line, and any non-zero status counts as online.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			// Without metadata, only the item's title and description are kept and the stream
			// block becomes empty, so onPrepareDialog hides that section.
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so freshly fetched info always hides
		// those three sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * The task and the pending item are cleared before posting. A recreation after this point
	 * therefore saves no pending item and does not start the fetch again. ShowTrackInfoRunnable908
	 * then runs on the handler's thread with the item and metadata.
	 */
	void postTrackInfo(final AudioItem item, final TrackMetadata trackInfo) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable908(this, item, trackInfo));
		}
	}

	private void updateShuffleIcon(final PlayOrder playlistMode) {
		final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
			switch(playlistMode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			} // switch
		}
	}

	private void setShuffleMode(final PlayOrder playlistMode, final String toastMessage) {
		if (playlist != null) {
			// Save for current playlist and the shared preferences so we remember it the next time this
			// activity is displayed.
			playlist.setPlayOrder(playlistMode);
			// The activity's playlist is reshuffled every time SHUFFLE is set, so choosing shuffle
			// again while it is on gives a new order.
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			// Save for service playlist so we remember what the current user prefers.
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service playlist is reshuffled only when hasSameOrder reports a
					// difference from the playlist just shuffled here. With no activity playlist
					// it is reshuffled every time.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playlistMode);
		// The mode is stored by name under PLAYLIST_MODE, which getShuffleMode and updateModeIcons
		// read back. commit writes synchronously before the method returns.
		final SharedPreferences prefs = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// The options menu passes null here, so it shows no toast; the shuffle box click passes a
		// message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIcon(final RepeatMode repeatMode) {
		final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			// Each mode has its own icon, and an unexpected value shows the off icon.
			switch(repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			} // switch
		}
	}

	/**
	 * Sets the mode on the audio service, now playing playlist, and shared preferences. Then updates the icon and shows a toast with the specified message.
	 * 
	 * @param repeatMode
	 * @param toastMessage
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
		// The repeat mode goes to the service itself rather than to the service's playlist, and,
		// unlike shuffle, nothing is reordered.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		final SharedPreferences prefs = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by name under REPEAT_MODE for getRepeatMode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Show the pause button while this playlist is playing, the play button otherwise.
	 * 
	 * @param isPlaying
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button shows only when the caller reports playing and the service also holds
		// this playlist. In every other case the play button is shown and pause is hidden.
		final boolean currentlyPlaying = isPlaying ? isPlayingPlaylist() : false;

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (currentlyPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (currentlyPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the track with the given URL has been saved in the audio cache.
	 */
	boolean isCached(final String url) {
		// True only when the cache service is bound, the URL is non-empty and a file exists at the
		// service's local path for that URL. While the service is unbound, every track reads as
		// not cached.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}

	boolean isNewMetadata(final String fullUrl) {
 		// A null URL is never new. Any other URL that differs from lastMetadataHtml counts as new,
 		// including when that field is still null.
 		return fullUrl != null && !fullUrl.equals(lastMetadataHtml);
	}

	void playTrack(final int trackIndexToPlay) {
		if (playlist != null) {
			// The current index moves first, even when no service is bound and nothing plays.
			playlist.setCurrentIndex(trackIndexToPlay);
		}

		// The track is read through the list adapter that refreshList sets up, not from the
		// playlist.
		final AudioItem trackToPlay = (AudioItem) getListAdapter().getItem(trackIndexToPlay);
		if (trackToPlay != null) {
			if (audioService != null) {
				// The service receives this playlist and has autoplay turned off before the play
				// intent is sent. The TRACK_INDEX extra names the entry to start.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				// start the audio service to play the selected track in the playlist
				final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndexToPlay);
				startService(serviceIntent);

				// Clearing the cached title view makes the next updateSeekBar set the title from
				// the service's now-playing text.
				trackTitleView = null;
				// Without a binding, the same play intent is used to bind, and bindRequested stops
				// onStart from binding again. With a binding, the seek bar is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Copy the playlist of this activity to the audio service, keeping the track that the service
	 * is playing as the current one.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The comparison is made against the playlist field, which both callers also pass
				// in as newPlaylist. If the service already holds an equal playlist, no track
				// search is done. If it holds a different playlist altogether, the method returns
				// without touching the service.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only when the item at it is the same as
					// the service's current item. Otherwise the playing item is looked up in
					// newPlaylist by item and then by URI. Example: the service is at index 3 but
					// the track now sits at 5, so indexOf returns 5 and that becomes current.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// Not found by index, so search for the track being played.
						final AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							index = newPlaylist.indexOf(playingItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Also reached when the playlists are equal, so newPlaylist always takes the
				// service's player state before it replaces the service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached as well when the service has no playlist at all; newPlaylist is then
			// installed without index or state changes.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Show a toast with the given message
	 * 
	 * @param message
	 */
	private void showToast(final String message) {
		// Null or empty messages show nothing.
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
	 * Only the three RingtoneManager types have a label, and any other value throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String getTypeLabel(final int type) {
		final String label;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void setTotalTime(final String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setCurrentTime(final String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Expand the playlist by calling the playlist manager service.
	 */
	final void expandPlaylist() {
		// Start the playlist manager service to expand the playlist in the background.
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145908_PlaylistManager.class);
		// Unlike the builder in onCreate, this one is given no tracks. The built playlist becomes
		// the manager's current playlist before the service starts, and the resource array ids
		// below go with the intent.
		final PlaylistExpander expander = new PlaylistExpander(this)
			.setName("Audio145908/playlist_608572_608504_145908")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName());
		final Playlist newPlaylist = expander.build();
		// When the build gives null, nothing is sent: a toast appears and the current list is just
		// redrawn.
		if (newPlaylist != null) {
			Audio145908_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// Pass the resource arrays of file urls, titles, descriptions, and types.
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145908_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145908_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145908_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145908_track_types);

			// Pass the filename parameter so the playlist can be saved to internal storage.
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145908_playlist.json");
			// SAVE_AFTER_EXPANDING is sent with the same file name that loadPlaylist and
			// savePlaylist use.
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
			// PlaylistManagerReceiver, or until onStop hides it.
			showRefreshProgress();
		} else {
			// Did not expand automatically.
			Toast.makeText(this,R.string.unable_to_expand_playlist,Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(final String trackTitle) {
		// statusText is updated even when the view cannot be found, so the text is still saved and
		// shown again after recreation.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	final RepeatMode getRepeatMode() {
		// Get from saved settings.
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf never returns null, so the fallbacks below run only when
			// getSharedPreferences returns null. A stored name that matches no constant makes
			// valueOf throw IllegalArgumentException. With nothing stored, the result is OFF.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			// Try the playlist being played.
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				// Use the mode of the audio service.
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getShuffleMode() {
		// Get from saved settings.
		PlayOrder mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default
			// when nothing is stored.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			// Try the playlist being played.
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				// Use the mode of the audio service.
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Save a reference to the playlist list so we can go to the same place when the activity is
	 * started again.
	 */
	private void saveListPosition() {
		// Records the first visible row and the top offset of its view, which refreshList replays
		// through setSelectionFromTop. An empty list has no child at 0 and stores offset 0.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View viewAtTopPosition = getListView().getChildAt(0);
		final int listTop = viewAtTopPosition == null ? 0 : viewAtTopPosition.getTop();
		// Save list position in preferences.
		final SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
		if (activityPreferences != null) {
			final SharedPreferences.Editor prefsEditor = activityPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				// The player state and current index are stored as well, but only when a playlist
				// exists.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// true if the audio service is playing this activity's playlist
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Resume the time updates and show the current time.
	 */
	void resumeTimeUpdater() {
		// Does nothing until setCurrentTime has looked up currentTimeView. After that it stops the
		// blinking started by pauseTimeUpdater and makes the time visible again.
		if (timeUpdater != null && currentTimeView != null) {
			timeUpdater.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Determine whether the device is a phone.
	 * 
	 * @return true if the Android device is a phone, false otherwise.
	 */
	private boolean isPhoneAvailable() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager counts as a phone.
		final boolean isPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isPhone;
	}

	private Intent createShareIntent() {
		String nowPlaying = "";
		// With a service track, the service's now-playing text is wrapped in listening_to unless
		// it is empty or equals no_track. A remote item's URI is then appended after a space, so a
		// remote track with no usable text shares its bare URI.
		if (audioService != null && audioService.hasTrack()) {
			// current track
			final String currentTrack = audioService.getNowPlayingText();
			if (currentTrack != null && currentTrack.length() > 0
					&& !currentTrack.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, currentTrack);
			}
			else {
				nowPlaying = "";
			}
			final AudioItem currentTrackItem = audioService.getCurrentItem();
			if (currentTrackItem != null && currentTrackItem.isRemote()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += currentTrackItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem currentTrack = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(currentTrack);
		}
		// When both sources gave nothing, the app title goes into listening_to instead.
		if (nowPlaying.length() == 0) {
			final String Audio145908Name = MenuHelper.getAppTitle(Audio145908.this, themeId);
			nowPlaying = getString(R.string.listening_to, Audio145908Name);
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	private void showRefreshProgress() {
		// Until onCreateOptionsMenu sets refreshMenuItem, the request is remembered in
		// progressPending and carried out there.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// The menu is not ready yet; show the progress once it is created.
			progressPending = true;
		}
	}

	/**
	 * Reset the seek bar and the current time to zero.
	 */
	void resetSeekBar() {
		// The seek bar is looked up again when onStop has cleared it; the time text goes back to
		// 0:00 even when no bar is found.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears progressPending, so a menu built later does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call, unlike the other cached views, because onStop nulls it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist. For another playlist,
			// or with no service, it is disabled and its progress left as it was.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					// The service reports -1 when the position or duration is unknown, and both
					// are then shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, positionUpdater is posted once, one second later. Each call
					// of this method posts another, so several calls close together queue several
					// updates.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each call, and the buttons are then
				// set from the service's playing state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener908(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the playlist using the playlist manager service.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.action.SAVE", null, this,
				Audio145908_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145908_playlist.json");
		// The manager reads the playlist from its static current-playlist slot, so the slot is set
		// before the service is started.
		Audio145908_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void pauseTimeUpdater() {
		// Started on Paused broadcasts and when a loaded playlist turns out to be paused;
		// resumeTimeUpdater stops the blinking.
		if (timeUpdater != null) {
			timeUpdater.startBlinking();
		}
	}

	void updateModeIcons() {
		// The icons follow the stored preferences, not the playlist objects, so they show the
		// modes the next build or load will use.
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

		/**
		 * Updates the current time while a track is playing.
		 */
		ProgressIndicator timeUpdater = new ProgressIndicator(new TimeUpdateCallback(this));

		/**
		 * Posted by updateSeekBar one second after each refresh made while the service is playing.
		 */
		Runnable positionUpdater = new PositionUpdateRunnable(this);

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
	 * Handle the music control buttons.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				// start the audio service to play the current track in the playlist
				if (audioService != null) {
					// Play always hands this playlist to the service first and starts it at its
					// current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service takes the step. Otherwise only
				// the local current index moves and the list is redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Mirrors prev: the service advances when it holds this playlist, and otherwise
				// the playlist moves to its next entry with AdvanceReason.MANUAL.
				if (isPlayingPlaylist()) {
					final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box flips between SEQUENTIAL and SHUFFLE; any stored mode other than
				// SEQUENTIAL counts as on and turns into SEQUENTIAL.
				final PlayOrder playlistMode = getShuffleMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					// Set to random.
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Set to sequential.
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatingMode = getRepeatMode();
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast naming the new mode each time.
				switch(repeatingMode) {
				case OFF:
					// Set to repeat current.
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Set to repeat playlist.
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Set to not repeat.
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// onCreateContextMenu stores the adapter position as each entry's item id and the action
		// as its group id. The position is therefore rebuilt from the id, and the group picks the
		// branch below.
		final int mid = item.getItemId();
		if (mid != -1) {
			final int position = mid + listOffset;
			final int group = item.getGroupId();
			switch (group) {
			// Each group below marks the item handled even when its menu flag is off or its checks
			// leave nothing to do.
			case 1: { // Ringtone
				if (ringtoneMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			}
			case 2: { // Notification sound
				if (notificationMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			}
			case 3: { // Alarm sound
				if (alarmMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			}
			// Shares the selected row rather than the playing track; an empty text falls back to
			// the app title, as in createShareIntent.
			case 4: {// Share track.
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(position);
						if (trackInfo != null) {
							String nowPlaying = getNowPlayingText(trackInfo);
							if (nowPlaying.length() == 0) {
								final String Audio145908Name = MenuHelper.getAppTitle(
										Audio145908.this, themeId);
								nowPlaying = getString(
										R.string.listening_to, Audio145908Name);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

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
				handled = true;
				break;
			}
			// Showing dialog 3 makes onPrepareDialog start the fetch for pendingTrackInfoItem.
			case 6: { // Track info
				if (playlist != null) {
					final AudioItem trackInfo = playlist.getItem(position);
					if (trackInfo != null) {
						trackInfo.getTrackType().isLiveStream();
						// The progress dialog fetches the track info.
						pendingTrackInfoItem = trackInfo;
						showDialog(3);
					}
				}
				handled = true;
				break;
			} // case 6
			// Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
			// extra, true for 11 and false for 12. Both skip live streams and items that are not
			// cacheable. The direct call is used while the cache service is bound, and the
			// DOWNLOAD intent otherwise.
			case 11: { // store
				if (playlist != null) {
					final AudioItem trackInfo = playlist.getItem(position);
					if (trackInfo != null && trackInfo.isCacheable() && !trackInfo.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackInfo.getUri(), false, true);
						} else {
							final Intent serviceIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackInfo.getUri());
							serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			} // case 11
			case 12: { // cache
				if (playlist != null) {
					final AudioItem trackInfo = playlist.getItem(position);
					if (trackInfo != null && trackInfo.isCacheable() && !trackInfo.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackInfo.getUri(), false, false);
						} else {
							final Intent serviceIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									trackInfo.getUri());
							serviceIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			} // case 12
			case 13: { // cancel store/cache
				// Cancelling needs the bound cache service; without it the item is still reported
				// as handled and nothing happens.
				if (playlist != null && audioCacheService != null) {
					final AudioItem trackInfo = playlist.getItem(position);
					if (trackInfo != null) {
						audioCacheService.cancelDownload(trackInfo.getUri());
					}
				}
				handled = true;
				break;
			} // case 13
			case 14: { // play
				playTrack(position);
				handled = true;
				break;
			} // case 14
			case 15: { // play again
				playTrack(position);
				handled = true;
				break;
			} // case 15
			case 16: { // pause
				// Pause and stop act only when the service holds this playlist and the row is its
				// current index, so a long-press on any other row changes nothing.
				if (audioService != null && playlist != null) {
					final boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			} // case 16
			case 17: { // stop
				if (audioService != null && playlist != null) {
					final boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			} // case 17
			case 18: { // delete
				// When the row is the current track of the playing playlist, the service is
				// rewound to 0. In either case the row's cache progress is set to 0 when the cache
				// service is bound. The list is redrawn only when one of these changes happened.
				if (audioService != null && playlist != null) {
					boolean needRefresh = false;
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentTrack) {
						isCurrentTrack = playlist.isCurrentIndex(position);
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						needRefresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						needRefresh = true;
					}
					if (needRefresh) {
						final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			} // case 18
			case 19: { // purge
				// Purge removes the cached file directly while the cache service is bound, and
				// through a DELETE intent otherwise.
				if (playlist != null) {
					final AudioItem trackInfo = playlist.getItem(position);
					if (trackInfo != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFile(trackInfo.getUri());
						} else {
							final Intent serviceIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra(
										"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										trackInfo.getUri());
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			} // case 19
			} // switch group
		} // position != -1
		// Unhandled items, an id of -1 or an unknown group, go on to the superclass.
		return handled ? handled : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Stub
		final ViewStub stubControls = (ViewStub) findViewById(R.id.music_controls);
		if (stubControls != null) {
			// Inflate.
			stubControls.setLayoutResource(R.layout.music_controls);
			// -1 keeps the inflated view's own id from the layout, so lookups by R.id.track_title
			// and the button ids still work.
			stubControls.setInflatedId(-1);
			final View controls = stubControls.inflate();

			// Was it hidden?
			if (controls == null) {
				stubControls.setVisibility(View.GONE);
			} else {
				// set colors.
				final TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored, and the title keeps the colour from the
						// layout.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// do nothing
					}
				}
			}
		}

		// Play, pause, prev, next and the two mode boxes all send their clicks to onClick.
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

		final View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}

		final View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		// The theme id is resolved only once per instance, and onStart reuses it for the action
		// bar.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId((Context) this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();

		// Register a context menu for the list items.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145908_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// whether track info is still to be fetched
		boolean needNewPlaylist = false;

		// restore stuff
		if (savedInstanceState != null) {
			// Restored fields come first because the load below depends on them: a pending track
			// info item or an open info dialog sets the maximum age to zero.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + this.lastMetadataHtml;
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				// we will need to fetch new track info.
				needNewPlaylist = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// The spinner and refresh-item flags are restored so onCreateOptionsMenu rebuilds the
			// menu in the same state.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionVisible = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		scrollToCurrentTrack = false;
		// While the manager is still loading or expanding for an earlier instance, no new request
		// is sent; its broadcasts reach the receivers that onStart registers.
		final boolean loadingOrExpanding = Audio145908_PlaylistManager.isLoadingOrExpanding(this);
		if (!loadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145908_track_types,
				R.array.Audio145908_track_files);
			if (playlistExpandable) {
				// Load the saved playlist from internal storage.
				refreshActionVisible = true;
				// 0 when track info is involved, otherwise 24 × 60 × 60 × 1000 = 86,400,000 ms.
				final long mostRecentMillisecs = showingTrackInfo || needNewPlaylist ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(mostRecentMillisecs);
			} else {
				// Build the playlist from the resource arrays.
				final PlaylistExpander expander = new PlaylistExpander(this)
					.setName("Audio145908/playlist_608572_608504_145908")
					.setTracks(this, R.array.Audio145908_track_files, R.array.Audio145908_track_titles,R.array.Audio145908_track_descriptions, R.array.Audio145908_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName());
				// A playlist that is not expandable is built in memory and shown at once; onStop
				// does not save it.
				playlist = expander.build();
				refreshList(listView);
			}
		} else {
			// The playlist manager is already loading or expanding the playlist.
			if (savedInstanceState == null) {
				// On a fresh start the flag and the refresh item are computed here; after
				// recreation the restored values stand.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145908_track_types, R.array.Audio145908_track_files);
				refreshActionVisible = playlistExpandable;
			}
			// Only an expansion in progress shows the spinner; a load in progress does not.
			final boolean expanding = Audio145908_PlaylistManager.isExpanding(this);
			if (expanding) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);

		ThemeHelper.apply(this);
		
		// Remember the current display rotation.
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int rawPosition = info.position;
		// The entries below use the raw adapter position as their id, and onContextItemSelected
		// adds listOffset itself, so the offset is applied only once.
		final int position = rawPosition + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			// Get the track title.
			final AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Only the info entry, and for cacheable non-live items the download and cancel
				// entries, depend on the item. The ringtone, notification, alarm and share entries
				// follow their flags even when the item is null.
				menu.add(6, info.position, 0,	R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				// The ringtone entry is offered only on phones, the same test that setRingtone
				// makes.
				if (isPhoneAvailable()) {
					final int ringtoneMenuId = 1;
						menu.add(ringtoneMenuId, info.position, 0,
								R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,	R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				final int shareMenuId = 4;
				menu.add(shareMenuId, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 0 is the about dialog, 2 the track info view and 3 the progress shown while info is
		// fetched. The info view is kept in trackInfoView so onPrepareDialog and
		// onSaveInstanceState can reach its children.
		switch (id) {
		case 0: // about
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2: // track info
			this.trackInfoView = LayoutInflater
					.from(this)
					.inflate(R.layout.audio_track_info,	null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener908(this))
			.setOnCancelListener(new TrackInfoCancelListener908(this))
			.create();
			break;
		case 3: // Getting track info
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener908(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share
		if (shareActionEnabled) {
			// The share provider gets its intent once, when the menu is built, so it carries the
			// now-playing text of that moment.
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh
		if (refreshActionVisible) {
			// Keeping the item lets showRefreshProgress and hideRefreshProgress swap its action
			// view, and a spinner request made before the menu existed is carried out here.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		final AudioService service = audioService;

		// The running fetch is cancelled with interruption and forgotten, and the pending item is
		// dropped as well.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		// Only the reference is dropped here; onStop has already unbound the service.
		audioService = null;

		// Remove background to prevent it from leaking.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final int actualPosition = position + listOffset;

		// A tap on any row plays it; a position that is negative after the offset is ignored.
		if (actualPosition >= 0) {
			playTrack(actualPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean processed = false;
		final int itemId = item.getItemId();
		switch (itemId) {

		case com.CYNEREN.MAYADALHINAWI.R.id.stop:
			if (audioService != null) {
				final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			processed = true;
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.refresh:
			// Refresh saves the scroll position first, then rebuilds the playlist through the
			// manager from the resource arrays.
			saveListPosition();
			expandPlaylist();
			processed = true;
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;
		// The shuffle and repeat items leave processed false or set it themselves. An unprocessed
		// item goes on to MenuHelper.handleOptionsItem and then to the default handling.
		case com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off:
			// The repeat items are claimed only when a playlist exists; without one, they go on to
			// MenuHelper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case com.CYNEREN.MAYADALHINAWI.R.id.goto_current_track:
			// A playlist or not, this item ends in the no_current_track toast and counts as
			// processed.
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		default:
			break;
		} // switch

		processed = processed == true ? true : MenuHelper.handleOptionsItem(this, item);
		
		return !processed ? super.onOptionsItemSelected(item) : processed;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so refreshList can restore it.
		saveListPosition();

		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2: {
			// Each section below (artist, album, year, stream, description) shows its heading,
			// line and text only when its string is non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

				final View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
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

				final View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView descriptionScrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							// The restore is posted rather than done now, so it runs after the new
							// description text has been set. RestoreScrollRunnable gets this
							// scroll view and the activity, whose scrollY holds the saved offset.
							descriptionScrollView.post(new RestoreScrollRunnable(this, descriptionScrollView));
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
			break;
		}
		case 3: { // get track info
			// The fetch depends on the kind of item: a live stream uses MetadataFetchTask unless
			// its URI matches lastMetadataHtml, an asset reads an AssetFileDescriptor, and
			// anything else uses StreamInfoTask.
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				final boolean playingLiveStream = item.getTrackType().isLiveStream();
				if (playingLiveStream) {
					// Fetch fresh metadata only if the stream differs from the last one.
					if (isNewMetadata(item.getUri())) {
						pendingTrackInfoItem = item;
						final StreamMetadataCallback908 callback = new StreamMetadataCallback908(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						// The same stream as the last fetch gets empty metadata, posted at once
						// without any network work.
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					final TrackMetadataCallback908 trackInfoCallback = new TrackMetadataCallback908(this, item);
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(trackInfoCallback);
						trackInfoTask = assetTask;
						try {
							final String url = item.getUri();
							final String assetPath = playlist != null ? playlist.getFolder() : null;
							// The asset path gets the playlist's folder as a prefix when the
							// folder is non-empty. Example: folder "audio" and URI "a.mp3" give
							// "audio/a.mp3".
							final String path = assetPath != null && !"".equals(assetPath) ? assetPath + "/" + url : url;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable908(this, item));
							}
						}
					} else {
						StreamInfoTask infoTask = new StreamInfoTask(trackInfoCallback);
						trackInfoTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending item, a no-info runnable is posted and no fetch starts.
				if (handler != null) {
					handler.post(new NoTrackInfoRunnable908(this));
				}
			}
			break;
		}
		default:
			break;
		} // switch
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {

				// Checks the submenu entry that matches the stored shuffle mode; any mode other
				// than SEQUENTIAL checks the on entry.
				final PlayOrder shuffleMode = getShuffleMode();
				final int shuffleId = shuffleMode == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem modeItem = shuffleSubMenu.findItem(shuffleId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {

				final RepeatMode repeatMode = getRepeatMode();
				int repeatId;
				// Checks the entry for the stored repeat mode; an unexpected value checks the off
				// entry.
				switch(repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				} // switch
				final MenuItem modeItem = repeatSubMenu.findItem(repeatId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's status decides: EXPANDED runs expandPlaylist
		// again, SAVED reloads with a one-day limit of 86,400,000 ms, and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio145908_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24l * 60l * 60l * 1000l); // one day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restore list scroll position
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied after onRestoreInstanceState has run, then cleared so a later resume does not
		// scroll back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember that the configuration is being retained.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state also stays in the field, so onResume applies it if this same instance resumes
		// without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Store the track whose info is being fetched, if any
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		// The last metadata URI is saved, so a recreated activity still skips refetching that
		// stream.
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only from an open info dialog; otherwise the key is left out
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionVisible);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Store info about what status text is in effect.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		// The player type is read from the podcast preferences again at every start.
		playbackType = PodcastPreferences.getPlayerType(this);

		// Binds only once: bindRequested stays true until onStop, and playTrack may already have
		// bound the service.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent startServiceIntent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			startServiceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so registrations pair one to one across start and stop.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145908$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145908$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145908$PlaylistManagerReceiver(this);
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
			// activity is set before registerReceiver because onReceive uses it without a null
			// check.
			audioCacheServiceReceiver = new Audio145908$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			// The cache service binding shares the receiver's null check, so it is bound once per
			// start and unbound together with the receiver in onStop.
			bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
		}

		// update seek bar
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist so it can be resumed when the app is restarted.
		if (playlistExpandable) {
			// The playlist is saved only when the manager is not already saving or expanding, so
			// no second save is queued behind a running one.
			final boolean savingOrExpanding = Audio145908_PlaylistManager.isSavingOrExpanding(this);
			if (!savingOrExpanding) {
				savePlaylist();
			}
		}

		// Cancelled with interruption and dropped before the services go away.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// unbind audio service
		if (serviceBound || bindRequested) {
			// Unbinds even when the bind was only requested, then resets both flags so the next
			// onStart binds again.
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
			unbindService(secondaryConnection);
		}

		// The views are dropped, so setTrackTitle and updateSeekBar look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;

		// Hides the spinner and clears progressPending, so it does not reappear when the menu is
		// next built.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}

	// Callbacks for binding the audio service
	private ServiceConnection audioServiceConnection = new AudioServiceConnection908(this);

	// Callbacks for binding the audio cache service
	private ServiceConnection secondaryConnection = new CacheServiceConnection908(this);
} // class
