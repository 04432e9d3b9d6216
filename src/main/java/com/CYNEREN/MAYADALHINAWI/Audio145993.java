/*
 * Shows one playlist as a list with play, pause, previous and next buttons, a seek bar and
 * shuffle/repeat indicators, and drives playback through a bound audio service. The playlist is
 * either loaded or expanded by the playlist manager service, with results arriving through
 * PlaylistManagerReceiver, or built directly from resource arrays when all tracks are local.
 * onStart binds the audio and cache services and registers four receivers; onStop unregisters
 * them, unbinds and saves the playlist. Commands go to the service as started intents, and state
 * comes back as broadcasts that update the views. Play order and repeat mode live in shared
 * preferences, and track info is fetched by a task started from onPrepareDialog.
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
import android.widget.ListAdapter;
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

public class Audio145993 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Bundle keys. onSaveInstanceState writes each key, and onCreate or onRestoreInstanceState
	 * reads it back under the same name, so changing one name on one side loses that value across
	 * recreation.
	 */
	private final static String BUNDLE_LIST_STATE = "listState";
	private final static String BUNDLE_CACHE_STATE = "GettingTrackInfo";
	private final static String BUNDLE_MAX_BAD_HTML = "LastBad7Html";
	private final static String BUNDLE_LAST_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String BUNDLE_LAST_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String BUNDLE_LAST_STATUS_TEXT = "StatusText";

	private final static String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private final static String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private final static String BUNDLE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private final static String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String BUNDLE_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Playlist name given to PlaylistExpander, both for the expanded playlist and for the
	 * local-only one.
	 */
	private final static String STANDARD_JSON_PATH = "Audio145993/playlist_608572_608504_145993";
	/**
	 * The file the playlist manager loads from and saves to. The load, expand and save requests
	 * all pass this same name.
	 */
	private final static String PLAYLIST_FILENAME = "Audio145993_playlist.json";

	/**
	 * Preferences file holding play order and repeat mode as enum names. getPlayOrder and
	 * getRepeatMode read it; setPlayOrder and setRepeatMode write it.
	 */
	private final static String AUDIO_PREFERENCES = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
	private final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private final static String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private final static int ABOUT_DIALOG = 0;
	private final static int AUDIO_METADATA_DIALOG = 2;
	private final static int AUDIO_PROGRESS_DIALOG = 3;

	/**
	 * Context menu group ids. Each menu item also carries its row position as its item id, and
	 * onContextItemSelected dispatches on the group.
	 */
	private final static int CONTEXT_GROUP_RINGTONE = 1;
	private final static int CONTEXT_GROUP_NOTIFICATION = 2;
	private final static int CONTEXT_GROUP_ALARM = 3;
	private final static int CONTEXT_GROUP_SHARE = 4;
	private final static int CONTEXT_GROUP_TRACK_INFO = 6;
	private final static int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
	private final static int CONTEXT_GROUP_DOWNLOAD = 12;
	private final static int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private final static int CONTEXT_GROUP_PLAY_NOW = 14;
	private final static int CONTEXT_GROUP_PLAY_AFTER_CACHING = 15;
	private final static int CONTEXT_GROUP_PAUSE = 16;
	private final static int CONTEXT_GROUP_STOP = 17;
	private final static int CONTEXT_GROUP_RESTART = 18;
	private final static int CONTEXT_GROUP_DELETE_CACHED_TRACK = 19;

	/**
	 * The track whose info is being fetched. It is set from the context menu before the progress
	 * dialog opens and cleared when a result or failure is handed over, so non-null means a fetch
	 * is still pending. onCreate uses this to request a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Texts shown in the track info dialog. applyTrackInfo fills them, and the Bundle keeps them
	 * across recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * onPrepareDialog fills the metadata dialog only while this is true, and onSaveInstanceState
	 * reads the scroll offset only then.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	MetadataTask metadataTask;
	/**
	 * isNewHtml compares stream URIs against this to decide whether to start a metadata fetch.
	 * Because it is volatile, a write from another thread is seen by the UI thread.
	 */
	volatile String lastBadHtml;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means the theme has not been looked up; onCreate fills it the first time.
	 */
	int themeId = -1;

	Playlist playlist;
	/**
	 * onCreate sets this false. When it is true, updateList autoplays once and then clears it.
	 */
	boolean needsInitialScroll;
	/**
	 * True when the playlist comes from the playlist manager rather than straight from resources.
	 * It gates the save in onStop, the reload in onRestart and the refresh menu item.
	 */
	private boolean playlistExpandable;
	PlaylistLoadTask playlistLoadTask;
	private Audio145993$PlaylistManagerReceiver playlistManagerReceiver;

	private boolean retaining;
	/**
	 * List scroll state read from the Bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;

	private TextView totalTimeView;
	TextView currentTimeView;

	SeekBar seekBar;
	private TextView trackTitleView;

	/**
	 * At most one cache-state task runs, because refreshCacheState cancels the previous one before
	 * starting another.
	 */
	private CacheStateSyncTaskV2 cacheStateSyncTask;

	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	/**
	 * onStop unbinds when this or serviceBindRequested is set, then clears both.
	 */
	boolean serviceBound = false;
	/**
	 * Set before bindService so onStart does not bind a second time while a connection is pending.
	 */
	private boolean serviceBindRequested = false;
	private Audio145993$AudioServiceReceiver audioServiceReceiver;

	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	/** Set by CacheServiceConnection2 while the cache service is bound. */
	boolean cacheActive;
	private Audio145993$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private Audio145993$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Each switch gates one context-menu entry and its handler; shareActionEnabled gates the
	 * action bar share provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Blinks the current-time label while paused. startProgressBlinking and stopProgressBlinking
	 * drive it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable2(this));
	/** The time label's blink phase, flipped by BlinkRunnable2. */
	boolean blinkVisible;

	private static boolean unusedStaticFlag = true;
	boolean unusedFlag;
	boolean unusedFlag2 = false;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on the first showToast and reused for every later message, with its text replaced
	 * each time.
	 */
	private Toast toast = null;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no-track string, and
	 * it is saved in the Bundle and restored into the title view.
	 */
	String statusText;

	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * updateSeekBar posts this one second later while playing.
	 */
	Runnable progressTickRunnable = new ProgressTickRunnable(this);

	/**
	 * Records that the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu shows it then.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to each list position to get a playlist index in every list callback. It stays 0 in
	 * this class, so positions and indices match.
	 */
	private int positionOffset;
	/**
	 * Display rotation read in onCreate; it stays -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Builds the share text. The title is followed by a parenthesised list of the album, artist
	 * and year that are present, joined by ", ", and remote items add their URI. For example,
	 * title "Song", no album, artist "A" and year "1999" gives "Song (A, 1999)". An untitled item
	 * uses its URI alone, remote or not, and a null item formats an empty track.
	 */
	private String getListeningText(AudioItem item) {
		String track = "";
		if (item != null) {
			track = item.getTitle();
			if (track != null && track.length() > 0) { // got a track title
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// add album, artist and year, if any
				if (hasAlbum || hasArtist || hasYear) {
					track += " (";
					if (hasAlbum) {
						track += album;
						if (hasArtist) track += ", "+artist;
						if (hasYear) track += ", "+ year;
					} else if (hasArtist) {
						track += artist;
						if (hasYear) track += ", "+ year;
					} else if (hasYear) {
						track += year;
					}
					track += ")";
				}
				// Remote items also get their URI, separated by one space.
				if (item.isRemote()) {
					if (track.length() > 0) track += " ";
					track += item.getUri();
				}
			} else { // no track title
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					track = item.getUri();
				} else {
					track = "";
				}
			}
		}
		return getString(R.string.listening_to, track);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, position valid, not a live
	 * stream, and a phone device for TYPE_RINGTONE. The first check that fails shows a toast;
	 * otherwise the item, the playlist folder and the type go to SetRingtoneService.
	 * getRingtoneLabel throws for any type other than the three RingtoneManager constants.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String sdCardStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			// An invalid position gives null, which leads to the could-not-get-item toast.
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null) {
				TrackType type = item.getTrackType();
				if (type.isLiveStream()) { // streaming audio links aren't supported
					String message = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				} else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) { // don't try to set ringtone on non-phone devices
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through
	 * unchanged. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled
	 * by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.LOAD", null, this, Audio145993_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The adapter is created once; later calls only swap its playlist. A null list view makes the
	 * whole call do nothing.
	 */
	void updateList(ListView list) {
		if (list != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145993);
				setListAdapter(adapter);
			} else {
				((PlaylistAdapter) adapter).setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// get saved list scroll position
				final int VALUE_NOT_FOUND = 0;
				int listIndex = settings.getInt("listIndex", VALUE_NOT_FOUND);
				int listTop = settings.getInt("listTop", VALUE_NOT_FOUND);
				// This runs on every update, not only the first, so each list refresh jumps back
				// to the position saveListState stored last. With nothing stored it goes to row 0
				// at offset 0.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// play 1st track if autoplay enabled
			if (needsInitialScroll && playlist != null && audioService != null) {
				boolean countsAsCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||. A stopped service always plays; a paused one plays
				// only when it is not already on this playlist.
				if (audioService.isStopped() || audioService.isPaused() && !countsAsCurrentPlaylist) {
					// Autoplay always starts at index 0, whatever the play order.
					int autoPlayIndex = 0;
					playTrack(autoPlayIndex);
				}
				// Cleared after the first pass with a bound service and a playlist, so later list
				// updates never autoplay.
				needsInitialScroll = false;
			}
		}
	}

	// hands the fetched track info to the UI thread
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Both fields are cleared before posting, so the fetch no longer counts as pending even
		// before the posted runnable runs.
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) handler.post(new PlayTrackRunnableV2(this, item, metadata));
	}

	/**
	 * item must be non-null. Metadata other than the TrackMetadata.empty() instance gives a title
	 * with the song name after a blank line, plus a five-line status block. Otherwise the title is
	 * just the item's and the status is empty. The test is an identity check, so only that exact
	 * empty instance takes the plain branch. Artist, album and year are blanked every time, and
	 * the description always comes from the item.
	 */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. Each line is a formatted resource string, and the
			// last line has no trailing separator.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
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

	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's local path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// hands the new playlist to the audio service, keeping the current track if it is still in it
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepareComparison();
				// The first test compares against the playlist field, the later one against
				// newPlaylist. When the service's list differs and is the same playlist, its
				// current track is carried over. If the service's index still points at the
				// playing item it is kept; otherwise the playing item is looked up in newPlaylist,
				// by identity and then by URI. Example: the index is -1 and the playing track sits
				// at 5 in newPlaylist, so index becomes 5.
				if (!currentPlaylist.isEqualTo(playlist)) {
					// When the service holds a different playlist, the return also skips
					// setPlaylist and refresh, leaving the service untouched.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) return;
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) index = newPlaylist.indexOfUri(currentTrack.getUri());
						} else {
							index = -1;
						}
					}
					// An index that is -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied whenever it had a playlist, including when
				// the lists were equal.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the order to the activity's playlist and, separately, to the service's copy, then
	 * saves it by name and toasts any non-empty message. On SHUFFLE the activity's list is
	 * shuffled first. The service's list is shuffled only if there is no activity list or its
	 * order differs from the freshly shuffled one, so one shared list is not shuffled twice.
	 */
	private void setPlayOrder(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean needsShuffle = playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true;
				if (needsShuffle) currentPlaylist.shuffle();
			}
		}
		updatePlayOrderIndicator(mode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updatePlayOrderIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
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
	 * Unlike setPlayOrder, this gives the mode to the service itself rather than to the service's
	 * playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	 * Both indicators are redrawn from the stored preferences, not from the playlist's own fields.
	 */
	void updateModeIndicators() {
		updatePlayOrderIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when the caller reports playing and this activity's playlist is the
		// service's; in every other case play shows.
		playing = playing && isPlayingPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: with lastBadHtml "x", "y" is new and "x" is not. A null html is never new.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service and sends the service's
	 * play action with TRACK_INDEX. It goes no further when the adapter returns no item or the
	 * service is not bound.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		// The item comes from the adapter rather than the playlist, so getListAdapter must be set
		// and must index the same way as the playlist.
		AudioItem chosenItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (chosenItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio145993.this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Dropped so the next setTrackTitle looks the view up again. updateSeekBar also
			// re-reads the title from the service only while this is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				// The bind uses the play intent itself. Otherwise the seek bar is refreshed at
				// once, since the service is already connected.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); // reuse same toast
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have a label; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int ringtoneType) {
		String label = "";
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: "+ ringtoneType);
			}
		return label;
	}

	/**
	 * The view is looked up lazily and cached. The call does nothing while the layout lacks it.
	 */
	private void setTotalTime(String timeText) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(timeText);
	}

	/**
	 * Same lazy lookup. The cached view is also the one stopProgressBlinking checks and makes
	 * visible again.
	 */
	final void setCurrentTime(String timeText) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(timeText);
	}

	/**
	 * Builds a playlist with the current order and repeat mode but no tracks, and stores it in the
	 * manager. It then asks the manager to fill it from the four resource arrays and save it under
	 * PLAYLIST_FILENAME. The outcome arrives at PlaylistManagerReceiver as PLAYLIST_EXPANDED or
	 * ERROR. When build returns null, an error is shown and the list is redrawn from the current
	 * playlist instead.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145993_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		PlayOrder playOrder = getPlayOrder();
		RepeatMode repeatMode = getRepeatMode();
		Playlist expanded = expander
			.setName(STANDARD_JSON_PATH)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(playOrder)
			.setRepeatMode(repeatMode)
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio145993_PlaylistManager.setPlaylist(expanded);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145993_track_files);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145993_track_titles);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145993_track_descriptions);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145993_track_types);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// Shows the spinner now, or defers it to onCreateOptionsMenu when the refresh item
			// does not exist yet.
			showRefreshProgress();
		} else { // playlist could not be built
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateList(list);
		}
	}

	final void setTrackTitle(String title) {
		// statusText changes even when the view is missing, so the receivers and the Bundle see
		// the latest title.
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
		// A missing key defaults to OFF. valueOf never returns null and throws on a stored name
		// that is not a RepeatMode constant. So the playlist and service fallbacks below run only
		// when the preferences object is null.
		if (settings != null) mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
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

	final PlayOrder getPlayOrder() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
		// Same scheme as getRepeatMode, with SEQUENTIAL as the default.
		if (settings != null) mode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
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
	 * Saves the first visible row and its top offset into the activity's private preferences,
	 * where updateList reads them back. The offset is 0 when no row is laid out. When there is a
	 * playlist, its player state and current index are saved too.
	 */
	private void saveListState() {
		// save ListView scroll position
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = (getListView().getChildAt(0) == null) ? 0 : (getListView().getChildAt(0)).getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when both the service and the playlist exist and the service holds the same
		// playlist. Most controls and both player receivers check this first.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isPhoneDevice() {
		TelephonyManager tm =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; otherwise any phone type other than
		// PHONE_TYPE_NONE does.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text priority: while the service has a track, its now-playing text (unless it equals the
	 * no-track string) plus the URI of a remote current item. Otherwise the text comes from the
	 * playlist's current item, if one is selected. If the result is still empty, the text says the
	 * user is listening to the app title.
	 */
	private Intent createShareIntent() {
		String listeningText = "";
		if (audioService != null && audioService.hasTrack()) {
			// use service's now-playing text
			String serviceText = audioService.getNowPlayingText();
			String uriText = "";
			if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track)))
				uriText = getString(R.string.listening_to, serviceText);
			AudioItem item = audioService.getCurrentItem();
			boolean active = item != null && item.isRemote();
			if (active) {
				if (uriText.length() > 0) uriText += " ";
				uriText += item.getUri();
			}
			listeningText += uriText;
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			String track = getListeningText(playlist.getCurrentItem());
			listeningText += track;
		}
		if (listeningText.length() == 0) {
			String appName = MenuHelper.getAppTitle(this, themeId);
			listeningText = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}

	/**
	 * With no refresh item yet, the flag lets onCreateOptionsMenu show the spinner once the item
	 * exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		// Also clears a deferred request, so a spinner asked for earlier is not shown later.
		startProgressWhenReady = false;
	}

	void stopProgressBlinking() {
		// Does nothing until setCurrentTime has cached currentTimeView. When it does run, it stops
		// blinking and leaves the label visible, whatever phase the blinking ended in.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlinking() {
		if (progressIndicator != null) progressIndicator.startBlinking();
	}

	void resetSeekBar() {
		// Used when playback stops: the bar and the label go back to zero.
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is looked up again on every call. When this playlist is playing, the bar is
	 * enabled, sized to the duration and set to the position, with -1 shown as 0:00. A listener is
	 * attached and the buttons are updated, and otherwise the bar is only disabled. Example: with
	 * a duration of 200000 and a position of -1, max becomes 200000, progress 0 and the label
	 * "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is re-read from the service only when its view was dropped by
					// playTrack or onStop.
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentPositionText = TimeFormatter.format(currentPosition);
						setCurrentTime(currentPositionText);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						String durationText = TimeFormatter.format(duration);
						setTotalTime(durationText);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Queued one second ahead, and only while playing, so paused or preparing
						// states get no tick from here.
						seekBar.postDelayed(progressTickRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(Audio145993.this));
				boolean isPlaying = false;
				if (audioService != null) {
					isPlaying = audioService.isPlaying();
				}
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is stored in the manager's static slot first, because the SAVE intent carries
	 * only the filename. Changing this order would save whatever playlist was there before.
	 */
	final void savePlaylistState() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.action.SAVE", null, this, Audio145993_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio145993_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play hands this playlist to the service and resumes at its current index, or index 0
			// without a playlist, with player type 0.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio145993.this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio145993.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio145993.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// they just move this playlist's current index and redraw the rows, without
				// playing anything.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio145993.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio145993.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; any stored order other than SEQUENTIAL becomes
				// SEQUENTIAL.
				PlayOrder mode = getPlayOrder();
				if (mode == PlayOrder.SEQUENTIAL)
					mode = PlayOrder.SHUFFLE;
				else
					mode = PlayOrder.SEQUENTIAL;
				setPlayOrder(mode, getString(mode == PlayOrder.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						mode = RepeatMode.ONE_TRACK;
						setRepeatMode(mode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						mode = RepeatMode.ALL_TRACKS;
						setRepeatMode(mode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						mode = RepeatMode.OFF;
						setRepeatMode(mode, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		// Each item's id is its row position, as set in onCreateContextMenu; an id of -1 goes
		// straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			result = true;
			// Turns the row position into a playlist index.
			index += positionOffset;
			switch (item.getGroupId()) {
				case CONTEXT_GROUP_RINGTONE:
					if (ringtoneEnabled) setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case CONTEXT_GROUP_NOTIFICATION:
					if (notificationEnabled) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case CONTEXT_GROUP_ALARM:
					if (alarmEnabled) setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				// Share builds a plain-text SEND intent for this row's item. A missing item or
				// playlist shows a toast and starts nothing.
				case CONTEXT_GROUP_SHARE: {
					Intent intent = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String listeningText = getListeningText(audioItem);
								if (listeningText.length() == 0) {
									String appName = MenuHelper.getAppTitle(this, themeId);
									listeningText = getString(R.string.listening_to, appName);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					if (intent != null) startActivity(intent);
					break;
				}
				// This only records the item and opens the progress dialog; onPrepareDialog starts
				// the actual fetch.
				case CONTEXT_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(AUDIO_PROGRESS_DIALOG);
						}
					}
					break;
				// Download-and-play and plain download differ only in the autoplay flag. With the
				// cache service bound the call is direct; otherwise an intent starts the service
				// with the URI and the AUTOPLAY extra. Live streams and items that cannot be
				// cached are ignored.
				case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_GROUP_CANCEL_DOWNLOAD:
					// Cancel needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Both play groups call playTrack in the same way.
				case CONTEXT_GROUP_PLAY_NOW:
					playTrack(index);
					break;
				case CONTEXT_GROUP_PLAY_AFTER_CACHING:
					playTrack(index);
					break;
				case CONTEXT_GROUP_PAUSE:
					// Pause and stop act only on the row that is the current track of the
					// service's playlist.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio145993.this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_GROUP_STOP:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Audio145993.this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_GROUP_RESTART:
					if (audioService != null && playlist != null) {
						boolean handled = false;
						// For the current track, the service seeks to 0 and the cached progress is
						// reset. For any other row only the cached progress is reset, and only
						// with the cache service bound. The rows are redrawn only when something
						// was reset.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) audioCacheService.setProgress(playlist.getItemUri(index), 0);
							handled = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							handled = true;
						}
						if (handled) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				case CONTEXT_GROUP_DELETE_CACHED_TRACK:
					// Deletes the cached file directly when the service is bound, or through a
					// DELETE intent to the cache service otherwise.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups go to the superclass, and its result is returned.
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

		// The controls layout is inflated into the stub before the listeners below are attached.
		// If inflation returns null, the stub is hidden.
		ViewStub importStub = (ViewStub)findViewById(R.id.music_controls);
		if (importStub != null) {
			importStub.setLayoutResource(R.layout.music_controls);
			importStub.setInflatedId(AdapterView.INVALID_POSITION);
			View inflated = importStub.inflate();
			if (inflated != null) {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure keeps the title's default text color.
					try {
						String colorString = "#bebebe";
						int color = ColorParser.parseColor(colorString);
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// invalid color string
					}
				}
			} else {
				importStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);

		// Looked up only the first time, while themeId is still -1.
		if (themeId == -1) themeId = MenuHelper.getThemeId(Audio145993.this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView list = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145993_background_image);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			int frostColor = 0x7f333333;
			backgroundFrosting.setBackgroundColor(frostColor);
		}

		// Restores the track info, the refresh flags and the status text saved by
		// onSaveInstanceState, and puts the restored text straight into the title view.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_LAST_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(BUNDLE_MAX_BAD_HTML);
			String message = "got mLastBad7Html: "+ lastBadHtml;
			trackInfoItem = savedInstanceState.getParcelable(BUNDLE_CACHE_STATE);
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_LAST_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(BUNDLE_LAST_STATUS_TEXT);
			if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_IS_EXPANDABLE);
		}
		needsInitialScroll = false;
		// When the manager is idle, an expandable playlist is loaded from its file and filled in
		// later by PlaylistManagerReceiver. The max age is one day, or 0 while track info is
		// showing or pending. Otherwise the tracks are built straight from the resource arrays and
		// the list is drawn now. When the manager is busy, its coming broadcast is awaited and
		// only the spinner is restored.
		if (!Audio145993_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145993_track_types, R.array.Audio145993_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 86400000; // 1 day
				if (showingTrackInfo || trackInfoItem != null) maxAge = 0;
				loadPlaylist(maxAge);
			} else { // local-only files
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
					.setName(STANDARD_JSON_PATH)
					.setTracks(this, R.array.Audio145993_track_files, R.array.Audio145993_track_titles, R.array.Audio145993_track_descriptions, R.array.Audio145993_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateList(list);
			}
		} else {
			// Without a Bundle the expandable flag was never restored, so it is recomputed here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145993_track_types, R.array.Audio145993_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145993_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}

		// Lets the volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position becomes each item's id, and onContextItemSelected adds positionOffset to
		// it. The bounds check here already uses the offset index.
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) { // context menu item clicked within playlist bounds
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(CONTEXT_GROUP_DOWNLOAD, info.position, ContextMenu.NONE, R.string.audio_context_menu_download);
					menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, info.position, ContextMenu.NONE, R.string.audio_context_menu_cancel_download);
				}
			} else {
				// A null item still gets the sound and share entries, but no track info.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is left out on devices without telephony.
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(CONTEXT_GROUP_RINGTONE, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_GROUP_ALARM, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_GROUP_SHARE, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case ABOUT_DIALOG:
				result = AboutDialogHelper.createDialog(this);
				break;
			case AUDIO_PROGRESS_DIALOG:
				// Indeterminate spinner shown while the metadata task started in onPrepareDialog
				// runs.
				ProgressDialog dialog = new ProgressDialog(this);
				result = dialog;
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new TrackLoadCancelListenerV2(this));
				break;
			case AUDIO_METADATA_DIALOG:
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its text views and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				result = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListenerV2(this))
					.setOnCancelListener(new ProgressCancelListenerV2(this))
					.create();
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track at the time
		// the menu is created.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					String shareHistoryFileName = "share_history.xml";
					provider.setShareHistoryFileName(shareHistoryFileName);
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) showRefreshProgress();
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
		AudioService audioService = this.audioService;
		// Cancels a pending metadata fetch, then drops the service reference and the background
		// image drawables.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + positionOffset;
		// A negative index is ignored; otherwise a tap plays that row.
		if (index >= 0) playTrack(index);
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio145993.this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so updateList restores it when the expanded
				// playlist arrives.
				saveListState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				result = true;
				break;
			// The shuffle items leave result false, so MenuHelper and the superclass still see
			// them.
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only with a playlist; without one they fall
				// through to MenuHelper.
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		// Any item not handled above goes to MenuHelper, then to the superclass.
		return result || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position, player state and current index every time the screen leaves
		// the foreground.
		saveListState();
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the metadata dialog from the trackInfo fields. The title falls back to a no-title
		// string. Artist, album, year, status and description each hide their heading, line and
		// text when empty.
		if (id == AUDIO_METADATA_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted so the scroll runs after the text change has been laid out.
						if (scrollView != null) scrollView.post(new ScrollToPositionRunnableV2(Audio145993.this, scrollView));
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == AUDIO_PROGRESS_DIALOG) {
			// Starts the fetch for trackInfoItem. A live stream uses MetadataFetchTask, unless its
			// URI equals lastBadHtml, in which case empty metadata is handed over at once. An
			// asset is read by AssetMetadataTask from an opened file descriptor, and any other
			// item uses StreamInfoTask. Each callback is bound to the item.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				TrackType type = audioItem.getTrackType();
				if (type.isLiveStream()) {
					String fetchUrl = audioItem.getUri();
					if (isNewHtml(fetchUrl)) {
						trackInfoItem = audioItem;
						TrackLoadCallback2 callback = new TrackLoadCallback2(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						task.execute(audioItem.getUri());
					} else {
						TrackMetadata empty = TrackMetadata.empty();
						setTrackInfo(audioItem, empty);
					}
				} else {
					trackInfoItem = audioItem;
					MetadataCallback2 callback = new MetadataCallback2(this, audioItem);
					boolean audioAsset = audioItem.isAsset();
					MetadataTask task = null;
					if (audioAsset) { // get metadata from Android asset
						task = new AssetMetadataTask(callback);
						metadataTask = task;
						try {
							String assetFile = audioItem.getUri();
							// Example: folder "music" and URI
							// "a.mp3" open asset "music/a.mp3"; a null or empty folder uses the
							// URI alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetFile = folder +"/"+ assetFile;
							}
							AssetFileDescriptor fd = getAssets().openFd(assetFile);
							((AssetMetadataTask)task).execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the pending fetch is cleared and a
							// runnable for the item is posted in place of a result.
							e.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null) handler.post(new PlayTrackRunnableV3(Audio145993.this, audioItem));
						}
					} else { // get metadata from URL
						task = new StreamInfoTask(callback);
						metadataTask = task;
						((StreamInfoTask)task).execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted to the handler.
				if (handler != null) handler.post(new TrackInfoErrorRunnableV2(Audio145993.this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries matching the stored play order and repeat
		// mode are checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlayOrder();
				int itemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(itemId);
				if (item != null) item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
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
				item = subMenu.findItem(itemId);
				if (item != null) item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, re-reads the manager's last status. EXPANDED leads to a fresh
		// expansion and SAVED to a reload with a one-day max age; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145993_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long MAX_AGE = 86400000; // 1 day
				loadPlaylist(MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is read here; onCreate reads the other keys.
		listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then cleared, so a later resume without recreation does not jump
			// the list back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);
		// trackInfoItem is written only when non-null. The scroll offset is written only while the
		// metadata dialog is showing; otherwise the key is absent and onCreate restores 0.
		if (trackInfoItem != null) outState.putParcelable(BUNDLE_CACHE_STATE, trackInfoItem);
		outState.putString(BUNDLE_MAX_BAD_HTML, lastBadHtml);
		outState.putBoolean(BUNDLE_LAST_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_LAST_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_LAST_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds the audio service with a START intent unless a bind already exists or is pending.
		// onStop clears both flags so the next start binds again.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, Audio145993.this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so every registration is paired with one release.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145993$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145993$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145993$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145993$AudioCacheServiceReceiver();
			// The activity is set before registering, because onReceive uses it with no null
			// check.
			audioCacheServiceReceiver.audio = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Before the service connects this only disables the seek bar.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	void clearCacheState() {
		if (cacheStateSyncTask != null) {
			cacheStateSyncTask.cancel(true);
			cacheStateSyncTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState();
		cacheStateSyncTask = new CacheStateSyncTaskV2();
		cacheStateSyncTask.audio = this;
		cacheStateSyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped while the manager is still saving or expanding.
		if (playlistExpandable && !Audio145993_PlaylistManager.isSavingOrExpanding(this)) savePlaylistState();
		if (cacheStateSyncTask != null) {
			cacheStateSyncTask.cancel(true);
			cacheStateSyncTask = null;
		}
		// Unbinds even when only a request was made, then resets both flags.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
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
		// The cached views are dropped, so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		// Also clears a deferred spinner request.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
