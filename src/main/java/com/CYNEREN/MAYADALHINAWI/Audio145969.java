/*
 * Shows the tracks of a playlist in a list, with player controls that drive AudioService through
 * intents and a cache service that downloads tracks. onCreate either asks the playlist manager
 * service to load a saved playlist or, when the playlist is not expandable, builds one from
 * resource arrays at once. The manager's replies come back through PlaylistManagerReceiver.
 * onStart binds the player and cache services and registers the receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so service-driven updates reach the screen only between
 * those two calls. Repeat mode and play order are kept in shared preferences and copied onto both
 * the activity's and the service's playlists. Track-info dialog state lives in fields that survive
 * recreation through the saved instance state.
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
 * Shows the tracks of a playlist together with playback controls. The
 * playback itself runs in AudioService.
 */
public class Audio145969 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * Keys for the Bundle written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String INSTANCE_GETTING_INFO_KEY = "GettingTrackInfo";
	private static final String INSTANCE_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String INSTANCE_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String INSTANCE_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String INSTANCE_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String INSTANCE_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String INSTANCE_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String INSTANCE_PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
	private static final String INSTANCE_LAST_BAD_HTML_KEY = "LastBad7Html";
	private static final String INSTANCE_NEEDS_REFRESH_KEY = "NeedRefreshAction";
	private static final String INSTANCE_PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String INSTANCE_SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String INSTANCE_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String INSTANCE_STATUS_TEXT_KEY = "StatusText";
	private static final String INSTANCE_LIST_STATE_KEY = "listState";
	/**
	 * Keys in the activity's private preferences. saveListPosition writes them and
	 * restoreListState reads the list index and top back.
	 */
	private static final String LIST_POSITION_INDEX_KEY = "listIndex";
	private static final String LIST_POSITION_TOP_KEY = "listTop";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String PLAYER_TRACK_KEY = "currentTrack";
	/**
	 * The same file name goes to the manager for loading, expanding and saving, so all three act
	 * on one stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio145969_playlist.json";
	/**
	 * Ids for showDialog. onCreateDialog builds each dialog once and onPrepareDialog refills it
	 * before each showing.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GET_TRACK_INFO_DIALOG_ID = 3;

	private Audio145969$PlaylistManagerReceiver playlistReceiver;
	/**
	 * At most one cache-state task runs at a time: refreshCacheState cancels the previous task
	 * before starting another, and onStop cancels it.
	 */
	private CacheSyncTaskAlt2 cacheSyncTask;
	/**
	 * Inflated in onCreateDialog. It is kept so onPrepareDialog can fill its views and
	 * onSaveInstanceState can read its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, captured in onSaveInstanceState only while the dialog
	 * is shown and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the track-info dialog, filled by setTrackInfo and shown by onPrepareDialog. A null
	 * or empty value hides its section.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Track whose details are being fetched, or null when no fetch is pending. Context-menu group
	 * 6 sets it; postTrackInfo, a failed asset open and onDestroy clear it.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Running metadata task, cancelled in onDestroy. postTrackInfo drops it once the result
	 * arrives.
	 */
	MetadataTask trackInfoTask;
	/**
	 * The URI is compared by isNewLastBadHtml to skip a repeat fetch. It is volatile so a value
	 * written from another thread is seen by the main thread, and it is saved across recreation.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist goes through the playlist manager service, false when onCreate builds
	 * it straight from resources. onRestart and onStop only act when it is true.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot flag consumed by restoreListState. When set, the first restore with a bound service
	 * may start track 0.
	 */
	boolean needsListRestore;
	private boolean retainedInstance;
	/**
	 * Holds the list view's saved state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item, or null when the menu is not built yet or has no refresh item.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
	 * the spinner once the menu is built.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether the options menu keeps the refresh item. Only an expandable playlist sets
	 * it.
	 */
	private boolean needsRefresh;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices, in click and context-menu
	 * handling.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoadTask playlistLoadTask;
	SeekBar seekBar;
	TextView timeCurrent;
	boolean blinkVisible;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Mirrors the last text given to setTrackTitle, even when the title view is missing. It is
	 * saved in the instance state and checked against the no-track string by the receivers.
	 */
	String statusText;
	AudioService audioService;
	private Audio145969$AudioServiceReceiver serviceReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio145969$SetRingtoneReceiver ringtoneReceiver;
	private Audio145969$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
	 */
	int themeStyle = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The two flags together prevent a second bind while one is pending. onStop unbinds if either
	 * is set, then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries of the context menu and
	 * their handlers.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
	 */
	private boolean shareMenuEnabled = true;
	boolean loadRequested = false;

	/**
	 * Created with the activity on the main thread, so runnables posted from background task
	 * callbacks run on the main thread.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;

	private ServiceConnection playbackConnection = new PlaybackServiceConnection15(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection32(this);

	/**
	 * Drives the blinking of the current-time label. stopProgressIndicator starts the blinking and
	 * startProgressIndicator ends it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable20(this));

	/**
	 * Posted on the seek bar one second after refreshPlaybackUi sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable15(this);

	/**
	 * Builds share text of the form "title (album, artist, year)". A part is left out when it is
	 * empty, and the brackets are dropped when all three are empty. For example, title "Song",
	 * album "A", no artist and year "2001" give "Song (A, 2001)". A remote track then gets " "
	 * plus its URI. With an empty title the URI alone is used, or "" when there is none. The
	 * result is always wrapped in the listening_to format string.
	 */
	private String describeTrack(AudioItem currentTrack) {
		String desc;
		if (currentTrack != null) {
			desc = currentTrack.getTitle();
			if (desc != null && desc.length() > 0) {
				String album = currentTrack.getAlbum();
				String artist = currentTrack.getArtist();
				String year =  currentTrack.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					String details = desc + " (";
					if (hasAlbum) {
						details = details + album;
						if (hasArtist) {
							details = details + ", " + artist;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasArtist) {
						details = details + artist;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					desc = details + ")";
				}
				// Only remote tracks get their URI appended; local file paths are left out.
				if (currentTrack.isRemote()) {
					if (desc.length() > 0) {
						desc = desc + " ";
					}
					desc = desc + currentTrack.getUri();
				}
			} else {
				String uri = currentTrack.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					desc = currentTrack.getUri();
				} else {
					desc = "";
				}
			}
		} else {
			desc = "";
		}
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Starts SetRingtoneService for one track, or shows a toast explaining why it cannot. External
	 * storage must be mounted, the index must be valid and the track must not be a live stream.
	 * The ringtone type also needs a phone radio; notification and alarm sounds do not. type must
	 * be one of the three RingtoneManager types passed by onContextItemSelected, or
	 * ringtoneTypeLabel throws.
	 */
	private void setAsRingtone(int position, int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {

			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range index leaves audioItem null and leads to the could-not-get-item
				// toast, not to an exception.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtone.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtone);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist file. maxAgeMillis travels as the
	 * MAX_AGE_MILLISECS extra. PlaylistManagerReceiver handles the LOADED and NOT_LOADED
	 * broadcasts that follow.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.LOAD",
				null, Audio145969.this, Audio145969_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list and puts back the scroll position stored by
	 * saveListPosition. The first call creates the PlaylistAdapter; later calls swap the new
	 * playlist into the existing adapter, which keeps the list view's adapter object the same. It
	 * does nothing when listView is null.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Audio145969.this,
						playlist, R.layout.audio_list_row_audio145969);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// With nothing stored, the list starts at row 0 with no offset.
				int index = settings.getInt(LIST_POSITION_INDEX_KEY, 0);
				int top = settings.getInt(LIST_POSITION_TOP_KEY, 0);
				ListView view = getListView();
				view.setSelectionFromTop(index, top);
			}
			// Runs at most once per needsListRestore. Playback restarts at track 0 when the
			// service is stopped, or when it holds a paused track from a different playlist.
			if ((needsListRestore) && (playlist != null) && (audioService != null)) {
				boolean playingSameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped()) ||
						((audioService.isPaused()) && (!playingSameTrack))) {
					playTrack(0);
				}
				needsListRestore = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the track and the metadata fetched
	 * for it.
	 */
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by identity, so only that shared instance counts as no
		// metadata. With metadata, a song title is put under the track title after a blank line,
		// and the listener figures fill the stream section. A nonzero status reads as online.
		// Without metadata, only the title and description remain.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				infoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				infoTitle = audioItem.getTitle();
			}
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			infoTitle = audioItem.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three sections
		// after any fetch.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = audioItem.getDescription();
	}

	/**
	 * Clearing the task and pending item first means a later onSaveInstanceState no longer stores
	 * a fetch in progress. The result itself is applied on the main thread through the handler.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfo = null;
		if (handler != null) {
			handler.post(new TrackInfoRunnable9(this, audioItem, metadata));
		}
	}

	private void updatePlayOrderIcon(PlayOrder playOrder) {
		ImageView indicator =
				(ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows the shuffle-off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the activity's playlist and to the service's, updates the icon and
	 * stores the order under PLAYLIST_MODE, where getPlayOrder reads it. The service's playlist is
	 * reshuffled only when its order differs from the activity's. That keeps a playlist shared by
	 * both, or already shuffled alike, from being shuffled a second time. A null or empty
	 * description shows no toast, which is how the options menu calls it.
	 */
	private void setPlayOrder(PlayOrder playOrder, String description) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService == null) ? null : audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		updatePlayOrderIcon(playOrder);
		// Stored in a named preferences file, not the per-activity preferences that
		// saveListPosition uses.
		SharedPreferences settings =
				getSharedPreferences("com.example.sampleapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator =
				(ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, updates the icon and
	 * stores the mode under REPEAT_MODE for getRepeatMode. Either side may be missing; the stored
	 * value is written regardless.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences settings =
				getSharedPreferences("com.example.sampleapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/**
	 * Exactly one of play and pause is shown when both views exist. Pause is shown only when the
	 * argument is true and the service holds this playlist; every other case shows play. The
	 * button views are looked up on first use.
	 */
	void setPlayPauseVisibility(boolean playingActivePlaylist) {
		boolean playing = playingActivePlaylist && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * Returns whether the cache service holds a cached file for the given
	 * uri.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty. Otherwise it
		// checks whether the service's local path for the URI exists on disk.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null reason counts as not new. A URI equal to the last failed one also counts as not new,
	 * so onPrepareDialog skips the network fetch for it.
	 */
	boolean isNewLastBadHtml(String reason) {
		return ((reason != null) && (!reason.equals(lastBadHtml)));
	}

	/**
	 * Plays the selected track and populates the player fields.
	 *
	 * @param trackIndex
	 * 		The index of the track to play.
	 */
	void playTrack(int trackIndex) {
		// Makes trackIndex current, hands the playlist to the service with autoplay off and sends
		// the play action with TRACK_INDEX. The list adapter must already be set, because the item
		// is read from it; restoreListState installs it. Nothing is sent when the service is not
		// bound or the adapter has no item.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem pendingItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (pendingItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent =
					new Intent(audioService.getPlayAction(), null, Audio145969.this,
					audioService.getClass());
			startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			// Clearing the cached title view makes refreshPlaybackUi look it up again and write
			// the service's now-playing text into it.
			trackTitle = null;
			// The first play binds the service, and the connection callback takes over the UI
			// refresh. Once bound, the refresh happens here.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(startIntent, playbackConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track. If the service's
	 * playlist differs from the activity's, it must at least be the same playlist by identity, or
	 * the service is left untouched. The current item is mapped into the new list by item, then by
	 * URI. For example, if the service's index 3 no longer holds the playing item, indexOf finds
	 * where that item now sits. A service with no playlist simply receives the new one.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist playerList = audioService.getPlaylist();
			if (playerList != null) {
				Playlist.prepareComparison();
				if (!playerList.isEqualTo(playlist)) {
					if (!playerList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playerTrack = playerList.getCurrentIndex();
					// -1 or a mismatch means the service's index no longer points at what it is
					// playing, so the position is searched for in the new list.
					if ((playerTrack == -1) ||
							(!(AudioItem.isSame(playerList.getItem(playerTrack), audioService.getCurrentItem())))) {
						AudioItem activeItem = audioService.getCurrentItem();
						if (activeItem != null) {
							playerTrack = newPlaylist.indexOf(activeItem);
							if (playerTrack == -1) {
								playerTrack = newPlaylist.indexOfUri(activeItem.getUri());
							}
						} else {
							playerTrack = -1;
						}
					}
					// An item missing from the new list leaves its current index as it was.
					if (newPlaylist.isValidIndex(playerTrack)) {
						newPlaylist.setCurrentIndex(playerTrack);
					}
				}
				PlayerState playerState = audioService.getState();
				// Copies the service's state into the new playlist, so saved state and row display
				// match the player.
				newPlaylist.setPlayerState(playerState);
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A single Toast is reused, so quick repeated mode changes replace the shown text instead of
	 * queueing one toast per click.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio145969.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type) {
		String label;
		switch (type) {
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

	/**
	 * The label view is looked up on first use and skipped if the layout lacks it.
	 */
	private void updateTotalTime(String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}

	final void updateCurrentTime(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
	 * to PLAYLIST_FILENAME. The expander builds the named, empty playlist here, unlike onCreate,
	 * which also gives it the tracks. That playlist is published as the manager's current playlist
	 * before the service starts. The spinner stays up until PlaylistManagerReceiver sees
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio145969_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setName("Audio145969/playlist_608572_608504_145969").
				setSource(PlaylistSource.AUTOMATIC).
				setPlayOrder(getPlayOrder()).
				setRepeatMode(getRepeatMode()).
				setOwner(getClass().getName()).
				build();
		if (newPlaylist != null) {
			Audio145969_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145969_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145969_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145969_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145969_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * statusText is updated even when no title view exists, so the text still reaches the saved
	 * instance state and the receivers' comparisons.
	 */
	final void setTrackTitle(String trackTitleText) {
		statusText = trackTitleText;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(trackTitleText);
		}
	}

	/**
	 * The stored preference wins and defaults to OFF when absent. The playlist and the service are
	 * consulted only if the preferences object is null. valueOf throws if the stored name is not a
	 * RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.example.sampleapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order of sources as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.example.sampleapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge. For example, a list
	 * scrolled so row 5 is first with 12 px hidden above stores index 5 and top -12.
	 * restoreListState passes both to setSelectionFromTop. The player state and current index of
	 * the playlist are stored alongside.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(LIST_POSITION_INDEX_KEY, index);
				editor.putInt(LIST_POSITION_TOP_KEY, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(PLAYER_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Checks only that the service holds this activity's playlist; a paused or stopped service
	 * also counts.
	 */
	final boolean isServicePlayingPlaylist() {
		return ((audioService != null) &&
				(playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Ends the blink and forces the label visible, since a blink may have left it hidden. Nothing
	 * happens until the time label has been looked up.
	 */
	void startProgressIndicator() {
		if ((progressIndicator != null) && (timeCurrent != null)) {
			progressIndicator.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having a phone radio.
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the share text in order of preference: the service's now-playing text plus the URI of
	 * a remote track; else the playlist's current track through describeTrack; else the app title.
	 * A service with a track takes the first path even when its text is the no-track string.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) &&
					(trackTitle.length() > 0) &&
					(!trackTitle.equals(getString(R.string.no_track)))) {
				shareMessage = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if ((currentTrack != null) && (currentTrack.isRemote())) {
				if (shareMessage.length() > 0) {
					shareMessage = shareMessage + " ";
				}
				shareMessage = shareMessage + currentTrack.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareMessage = describeTrack(playlist.getCurrentItem());
		}
		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return shareIntent;
	}

	/**
	 * Without the menu item yet, the request is remembered and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Looks up the seek bar if onStop cleared it, then sets progress and the label to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		updateCurrentTime("0:00");
	}

	/**
	 * Clears refreshPending too, so a menu built later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * The seek bar is looked up again on every call, because onStop clears it. It is enabled only
	 * while the service holds this playlist; otherwise it is disabled and left as it is.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The seek bar maximum is the duration in the same units as getPosition, so
					// progress and position map one to one.
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int audioPosition = audioService.getPosition();
					// -1 from the service means no position yet, shown as 0:00.
					if (audioPosition != -1) {
						seekBar.setProgress(audioPosition);
						updateCurrentTime(TimeFormatter.format(audioPosition));
					} else {
						seekBar.setProgress(0);
						updateCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						updateTotalTime(TimeFormatter.format(duration));
					} else {
						updateTotalTime("0:00");
					}
					// Only a playing service schedules the progress updater, one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call; setOnSeekBarChangeListener replaces
				// the previous one.
				SeekChangeListener listener = new SeekChangeListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
				setPlayPauseVisibility(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself is published as the
	 * manager's current playlist first.
	 */
	final void savePlaylistToFile() {
		Intent saveIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.action.SAVE",
				null, Audio145969.this, Audio145969_PlaylistManager.class);
		saveIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio145969_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Pausing starts the blink of the time label.
	 */
	void stopProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Refreshes both mode icons from the stored preferences, not from the playlist.
	 */
	void applyPlayModes() {
		updatePlayOrderIcon(getPlayOrder());
		updateRepeatIcon(getRepeatMode());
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int clickId = view.getId();
			if (clickId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent =
							new Intent(audioService.getPlayAction(), null, Audio145969.this,
							audioService.getClass());
					// Play resumes at the playlist's current index, or at 0 when there is no
					// playlist.
					int trackToPlay = (playlist != null) ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackToPlay);
					startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else if (clickId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (clickId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (clickId == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent previousIntent =
							new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (clickId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent nextIntent =
							new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (clickId == R.id.indicator_shuffle_box) {
				PlayOrder lastPlayOrder = getPlayOrder();
				// Any stored order other than SEQUENTIAL switches to SEQUENTIAL.
				if (lastPlayOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (clickId == R.id.indicator_repeat_box) {
				RepeatMode lastRepeatMode = getRepeatMode();
				// Each click moves repeat one step: OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF.
				switch (lastRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = true;
		int selectedIndex = menuItem.getItemId();
		if (selectedIndex != -1) {
			selectedIndex += listOffset;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent shareIntent = null;
					String content = "";
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							content = describeTrack(audioItem);
							if (content.length() == 0) {
								content = getString(R.string.listening_to,
										MenuHelper.getAppTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, content);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Only records the item and shows the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						gettingTrackInfo = audioItem;
						showDialog(GET_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			// Downloads are skipped for live streams and items that are not cacheable. A bound
			// cache service is called directly; otherwise a DOWNLOAD intent starts the service.
			// Group 11 asks for autoplay in that intent and group 12 does not.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent =
									new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent =
									new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound service; without it nothing happens.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(selectedIndex);
				break;
			case 15:
				playTrack(selectedIndex);
				break;
			// Pause and stop act only when the chosen row is the service's current track on this
			// playlist.
			case 16:
				if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent pauseIntent =
							new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent =
							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			// Rewinds the chosen track. If it is the service's current track it seeks to 0, and
			// with a cache service its stored progress is also reset to 0. The rows are redrawn
			// only when something changed.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean mustRefresh;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
						}
						mustRefresh = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
						mustRefresh = true;
					} else {
						mustRefresh = false;
					}
					if (mustRefresh) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly through a bound service, or sends a DELETE intent
			// that starts it.
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(selectedIndex);
					if (item != null) {
						if (cacheService != null) {
							cacheService.removeFile(item.getUri());
						} else {
							Intent cacheIntent =
									new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(menuItem);
				break;
			}
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Sets up the layout, the controls and the theme, and restores the dialog and title state from
	 * savedInstanceState. It then gets a playlist by one of three routes. When the manager is idle
	 * and the playlist is expandable, it starts a load. When the manager is idle and the playlist
	 * is not expandable, it builds the playlist from resources and shows it at once. While the
	 * manager is busy, it waits for the manager's broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView bottomTrackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (bottomTrackTitle != null) {
					try {
						// If parsing throws IllegalArgumentException, the title keeps the layout's
						// colour.
						int color = ColorParser.parseColor("#bebebe");
						bottomTrackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException exc) {
						// Color remains unchanged.
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton backButton = (ImageButton)findViewById(R.id.prev);
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}
		ImageButton forwardButton = (ImageButton)findViewById(R.id.next);
		if (forwardButton != null) {
			forwardButton.setOnClickListener(this);
		}
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		// The theme is resolved once and kept for the life of this instance.
		if (themeStyle == -1) {
			themeStyle = MenuHelper.getThemeId((Context)this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();

		// Registering the list makes long presses call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio145969_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Restores the fields written in onSaveInstanceState, including the pending track-info
		// item.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(INSTANCE_SHOWING_TRACK_INFO_KEY);
			lastBadHtml = savedInstanceState.getString(INSTANCE_LAST_BAD_HTML_KEY);
			String saveResultString = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfo =
					(AudioItem)savedInstanceState.getParcelable(INSTANCE_GETTING_INFO_KEY);
			infoTitle = savedInstanceState.getString(INSTANCE_INFO_TITLE_KEY);
			infoAlbum = savedInstanceState.getString(INSTANCE_INFO_ALBUM_KEY);
			infoArtist = savedInstanceState.getString(INSTANCE_INFO_ARTIST_KEY);
			infoYear = savedInstanceState.getString(INSTANCE_INFO_YEAR_KEY);
			infoShoutcast = savedInstanceState.getString(INSTANCE_INFO_SHOUTCAST_KEY);
			infoDescription = savedInstanceState.getString(INSTANCE_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(INSTANCE_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(INSTANCE_STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean(INSTANCE_PROGRESS_PENDING_KEY);
			needsRefresh = savedInstanceState.getBoolean(INSTANCE_NEEDS_REFRESH_KEY);
			playlistExpandable = savedInstanceState.getBoolean(INSTANCE_PLAYLIST_EXPANDABLE_KEY);
		}

		needsListRestore = false;
		boolean canLoadPlaylistManager = !Audio145969_PlaylistManager.isLoadingOrExpanding(this);
		if (canLoadPlaylistManager) {
			playlistExpandable =
					Playlist.isExpandable(this,
					R.array.Audio145969_track_types,
					R.array.Audio145969_track_files);
			if (playlistExpandable) {
				// Limit of 86400000 ms, that is 24 hours, as the MAX_AGE_MILLISECS extra. It drops
				// to 0 when a track-info dialog is showing or a fetch is pending.
				needsRefresh = true;
				long maxAge =
						((!showingTrackInfo) && (gettingTrackInfo == null)) ?
						86400000L :
						0L;
				startPlaylistLoad(maxAge);
			} else {
				PlaylistExpander expander =
						new PlaylistExpander(this);
				Playlist expandedList =
						expander.setName("Audio145969/playlist_608572_608504_145969").
							setTracks(this,
								R.array.Audio145969_track_files,
								R.array.Audio145969_track_titles,
								R.array.Audio145969_track_descriptions,
								R.array.Audio145969_track_types).
							setSource(PlaylistSource.AUTOMATIC).
							setPlayOrder(getPlayOrder()).
							setRepeatMode(getRepeatMode()).
							setOwner(getClass().getName()).
							build();
				// The playlist is complete here, so the list can be shown at once without waiting
				// for the manager.
				playlist = expandedList;
				restoreListState(listView);
			}
		}
		else {
			// With a saved state, the flags restored above are kept. Only a fresh start recomputes
			// them while the manager is busy.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this,
						R.array.Audio145969_track_types,
						R.array.Audio145969_track_files);
				needsRefresh = playlistExpandable;
			}
			// An expansion started before recreation keeps its spinner until PLAYLIST_EXPANDED or
			// ERROR arrives.
			if (Audio145969_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Rotation is captured once at creation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedIndex = info.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(selectedIndex))) {
			AudioItem audioItem = playlist.getItem(selectedIndex);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					contextMenu.add(12, info.position, 0, R.string.audio_context_menu_download);
					contextMenu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG_ID:
			dialog = AboutDialogHelper.createDialog(Audio145969.this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			DialogClickListener8 trackInfoOkButtonListener = new DialogClickListener8(this);
			dialog =
				new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, trackInfoOkButtonListener).
					setOnCancelListener(new DialogCancelListener7(this)).
					create();
			break;
		case GET_TRACK_INFO_DIALOG_ID:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListener4(this));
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
		if (shareMenuEnabled) {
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
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService listeningService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int index, long rowViewId) {
		// The list position plus listOffset selects the track; a negative result plays nothing.
		int selectedIndex = index + listOffset;
		if (selectedIndex >= 0) {
			playTrack(selectedIndex);
		}
		super.onListItemClick(listView, view, index, rowViewId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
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
				AudioService listeningService = audioService;
			}
			Toast.makeText(Audio145969.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		if (!result) {
			if (!MenuHelper.handleOptionsItem(this, menuItem)) {
				result = super.onOptionsItemSelected(menuItem);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainedInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// A missing title falls back to the no-title string instead of hiding the
						// title.
						if ((infoTitle != null) && (infoTitle.length() > 0)) {
							titleText.setText(infoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((infoArtist != null) && (infoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(infoArtist);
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
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(infoAlbum);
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
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((infoYear != null) && (infoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(infoYear);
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
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(infoShoutcast);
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
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((infoDescription != null) && (infoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(infoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// The scroll position is set after layout, through a posted runnable.
							ScrollView infoView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (infoView != null) {
								infoView.post(new ScrollToPositionRunnable13(this, infoView));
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
			}
		} else if (id == GET_TRACK_INFO_DIALOG_ID) {
			// Live streams are queried over the network by URI, unless that URI matches
			// lastBadHtml; then empty metadata is posted at once. Other tracks read their details
			// from an asset file or from the stream at the URI.
			AudioItem info = gettingTrackInfo;
			if (info != null) {
				if (info.getTrackType().isLiveStream()) {
					if (isNewLastBadHtml(info.getUri())) {
						gettingTrackInfo = info;
						TrackLoadCallback6 metadataCallback = new TrackLoadCallback6(Audio145969.this, info);
						MetadataFetchTask fetchTask = new MetadataFetchTask(metadataCallback);
						trackInfoTask = fetchTask;
						String[] inputParams = {info.getUri()};
						fetchTask.execute(inputParams);
					}
					else {
						postTrackInfo(info, TrackMetadata.empty());
					}
				} else {
					gettingTrackInfo = info;
					PlaylistMetadataCallback metadataCallback =
						new PlaylistMetadataCallback(Audio145969.this, info);
					if (info.isAsset()) {
						AssetMetadataTask assetTask =
							new AssetMetadataTask(metadataCallback);
						trackInfoTask = assetTask;
						try {
							String filePath = info.getUri();
							String assetsPath = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus the URI when the folder
							// is non-empty; for example, folder "music" and URI "a.mp3" give
							// "music/a.mp3".
							String assetFile = ((assetsPath != null) && (!("".equals(assetsPath))))
									? assetsPath + "/" + filePath : filePath;
							AssetFileDescriptor[] inputParams = {getAssets().openFd(assetFile)};
							assetTask.execute(inputParams);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(Audio145969.this, info));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(metadataCallback);
						trackInfoTask = streamTask;
						String[] inputParams = {info.getUri()};
						streamTask.execute(inputParams);
					}
				}
			}
			else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable15(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shufflePlaylist = menu.findItem(R.id.shuffle_mode);
		if (shufflePlaylist != null) {
			SubMenu subMenu = shufflePlaylist.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				int checkId =
						(playOrder == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;
				MenuItem check = subMenu.findItem(checkId);
				if (check != null) {
					check.setChecked(true);
				}
			}
		}
		MenuItem repeatPlaylist = menu.findItem(R.id.repeat_mode);
		if (repeatPlaylist != null) {
			SubMenu subMenu = repeatPlaylist.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkId;
				switch (repeatMode) {
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;
				default:
					checkId = R.id.repeat_mode_off;
					break;
				}
				MenuItem check = subMenu.findItem(checkId);
				if (check != null) {
					check.setChecked(true);
				}
			}
		}
		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio145969_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, where it is applied to the list view.
		listState = state.getParcelable(INSTANCE_LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes do not jump back to an old scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the instance as kept across a configuration change; onPause clears the mark.
		retainedInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list state, pending item and dialog texts are saved so onCreate can rebuild the
		// track-info dialog after recreation. The scroll offset is taken only while that dialog is
		// shown.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(INSTANCE_LIST_STATE_KEY, listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable(INSTANCE_GETTING_INFO_KEY, gettingTrackInfo);
		}
		outState.putString(INSTANCE_LAST_BAD_HTML_KEY, lastBadHtml);
		outState.putBoolean(INSTANCE_SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View infoView = trackInfoView.findViewById(R.id.scrollview);
				if (infoView != null) {
					trackInfoScrollY = infoView.getScrollY();
					outState.putInt(INSTANCE_INFO_SCROLL_Y_KEY, trackInfoScrollY);
				}
			}
		}
		outState.putString(INSTANCE_INFO_TITLE_KEY, infoTitle);
		outState.putString(INSTANCE_INFO_ALBUM_KEY, infoAlbum);
		outState.putString(INSTANCE_INFO_ARTIST_KEY, infoArtist);
		outState.putString(INSTANCE_INFO_YEAR_KEY, infoYear);
		outState.putString(INSTANCE_INFO_SHOUTCAST_KEY, infoShoutcast);
		outState.putString(INSTANCE_INFO_DESCRIPTION_KEY, infoDescription);
		outState.putBoolean(INSTANCE_PROGRESS_PENDING_KEY, refreshPending);
		outState.putBoolean(INSTANCE_NEEDS_REFRESH_KEY, needsRefresh);
		outState.putBoolean(INSTANCE_PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(INSTANCE_STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);

		// Both flags are checked so that a bind started by playTrack, and not yet connected, is
		// not requested twice.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playbackConnection, BIND_AUTO_CREATE);
		}

		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio145969$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145969$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145969$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio145969$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Runs after the bindings are requested. Until the service connects, the seek bar is only
		// disabled.
		refreshPlaybackUi();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145969 activity) {
		// cancel(true) also interrupts the task if it is running; the field is then cleared so a
		// new task can start.
		if (activity.cacheSyncTask != null) {
			activity.cacheSyncTask.cancel(true);
			activity.cacheSyncTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		cacheSyncTask = new CacheSyncTaskAlt2();
		// The activity is attached before execute so the task can reach it while it runs.
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio145969_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistToFile();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// A bind still pending must be undone as well, so either flag leads to unbindService.
		if (serviceBound || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cache service is unbound only together with its receiver, matching onStart, which
		// binds only when it creates that receiver.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(cacheConnection);
		}

		// Cleared so the next refreshPlaybackUi and setTrackTitle find the views again after a
		// restart.
		trackTitle = null;
		seekBar = null;

		// Also clears refreshPending, so no spinner is carried into the next start.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService listeningService = audioService;
	}
}
