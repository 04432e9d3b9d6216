/*
 * Shows a playlist of audio tracks with play, pause, previous and next controls, a seek bar,
 * shuffle and repeat indicators, and a per-track context menu. onStart binds the audio and cache
 * services and registers four broadcast receivers; onStop unregisters them and unbinds. When the
 * track arrays are expandable, the playlist is loaded or expanded through
 * Audio146005_PlaylistManager, and its broadcasts come back to PlaylistManagerReceiver, which
 * installs the playlist and hands it to the service. Otherwise onCreate builds the playlist
 * directly from resource arrays. Shuffle and repeat modes are kept in the PREFS_NAME preferences,
 * and the list scroll position in the activity's own preferences.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio146005 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Reacts to the playlist manager's broadcasts by installing the published playlist,
	 * re-applying the stored modes, and driving the list, indicators and service from it.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio146005 activity;
		public PlaylistManagerReceiver(Audio146005 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts true and turns false when no service is attached, or when the service holds a
			// different playlist. The null-service case must turn it false, because the in-sync
			// branch below calls the service directly.
			boolean currentTrackInSync = true;
			String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Loaded new or updated playlist from file
				if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
					currentTrackInSync = false;
				// Both modes are read from preferences before the playlist is replaced, so the
				// stored shuffle and repeat choices override whatever the loaded playlist carries.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playMode = activity.getPlaylistMode();
				Playlist playlist = Audio146005_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playMode);
					// The order of these steps matters. The service gets the playlist first, then
					// the list and indicators are redrawn, and then savePlaylist republishes the
					// playlist to the manager and starts a SAVE request.
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateModeIndicators();
					activity.savePlaylist();
					// Runs only when the service already held this same playlist, so it then takes
					// the freshly loaded copy and refreshes.
					if (currentTrackInSync) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.refreshSeekBar();
					// A paused player on this playlist makes the current-time view blink, the same
					// as the Paused case in AudioServiceReceiver.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused)
						activity.startBlinking();
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand playlist from resource, then save to file
				activity.expandPlaylist();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Got updated playlist from PlaylistExpander
				if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
					currentTrackInSync = false;
				// This mirrors the LOADED branch but does not call savePlaylist. expandPlaylist
				// already asks the manager to save after expanding.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playMode = activity.getPlaylistMode();
				Playlist playlist = Audio146005_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateModeIndicators();
					if (currentTrackInSync) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner started by expandPlaylist is hidden even when no playlist was
				// published, so a failed expansion does not leave it spinning.
				activity.hideProgressIndicator();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist has been saved
			}
			else if ("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra holds a PlaylistStatus name. valueOf throws on a name that is
				// not one of its constants. Only ERROR_EXPANDING has an effect, and it stops the
				// refresh spinner.
				String s = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
				if (s != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideProgressIndicator();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions. Neither
	 * action changes the activity.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio146005 activity;
		public SetRingtoneReceiver(Audio146005 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
				if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
					// Errors from the ringtone service are not shown here
				}
			}
		}
	}

	/**
	 * Applies player broadcasts to the controls, but only while the service is playing this
	 * activity's playlist. Events from any other playlist are dropped, so they cannot overwrite
	 * this screen's title, seek bar or buttons.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio146005 activity;
		public AudioServiceReceiver(Audio146005 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingCurrentPlaylist()) {
				if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
					String s = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
					intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold a PlayerState name. valueOf throws on a null or
					// unknown value.
					final PlayerState state = PlayerState.valueOf(s);
					switch (state) {
						// Preparing shows the pause button, stops any blink, and resets the seek
						// bar and time to zero before the new track reports a position.
						case Preparing:
							if (activity.audioService != null)
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							break;
						// Stopped blanks the title, unless the title already shows the no-track
						// message, which is left in place.
						case Stopped:
							activity.resetSeekBar();
							activity.updatePlayButtons(false);
							activity.stopBlinking();
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
								activity.setTrackTitle("");
							break;
						case Playing:
							activity.refreshSeekBar();
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							break;
						// Paused shows the play button and starts the current-time blink that
						// Preparing and Playing stop.
						case Paused:
							activity.updatePlayButtons(false);
							activity.startBlinking();
							break;
						default:
							break;
					}
					// Rows are redrawn on every state change so each row's playing marker follows
					// the service.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					// The cache entries follow the player's new state too.
					activity.refreshCacheState();
				}
				else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The position uses the same units as the seek bar maximum, which
						// refreshSeekBar sets from the service's duration. A missing extra reads
						// as 0.
						int pos = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setCurrentTime(TimeFormatter.format(pos));
					}
				}
				else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String s = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes the no-track string. While the player is
					// stopped, any other incoming text is blanked unless the title already shows
					// no-track, which matches the Stopped case above.
					if (s == null || s.length() == 0)
						s = activity.getString(R.string.no_track);
					else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							s = "";
					}
					activity.setTrackTitle(s);
				}
				else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here
				}
				else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
					// A player error message replaces the title. A broadcast without a message
					// leaves the title as it was.
					String s = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
					if (s != null)
						activity.setTrackTitle(s);
				}
			}
		}
	}

	/**
	 * The activity field is not set by a constructor. onStart assigns it right after creating the
	 * receiver and before registering it, and onReceive needs it to be non-null.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio146005 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each cache report redraws the rows and runs the cache-state task again. A download
			// that ends in ERROR or CANCELLED is also told in a toast.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			activity.refreshCacheState();
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
			// The status extra is compared with enum names. For example, "ERROR" shows
			// download_failed and "CANCELLED" shows download_cancelled, while any other or missing
			// status shows no toast.
			if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
				Toast.makeText(activity, CacheState.ERROR.name().equals(status) ? R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Shared preferences file used by setShuffleMode, setRepeatMode, getPlaylistMode and
	 * getRepeatMode.
	 */
	private static final String PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * These four keys go into getPreferences, the activity's own file, not PREFS_NAME.
	 * savePlayerState writes them, and updateList reads the list index and top back.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Playlist file name sent to the manager with each LOAD, SAVE and EXPAND request.
	 */
	static final String PLAYLIST_FILENAME = "Audio146005_playlist.json";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, so track info and the
	 * status line survive a configuration change.
	 */
	private static final String SHOWING_TRACKINFO_KEY = "ShowingTrackInfo";
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACKINFO_KEY = "GettingTrackInfo";
	private static final String TI_TITLE_KEY = "TrackInfoTitle";
	private static final String TI_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TI_ARTIST_KEY = "TrackInfoArtist";
	private static final String TI_YEAR_KEY = "TrackInfoYear";
	private static final String TI_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TI_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TI_SCROLL_POS = "TrackInfoScrollY";
	private static final String KEY_STATUS_TEXT = "StatusText";

	/**
	 * Saves whether the refresh spinner was requested, so onCreateOptionsMenu can show it again
	 * after a restart.
	 */
	private static final String KEY_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String KEY_LISTSTATE = "listState";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	protected static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	private static boolean rememberState = true;
	/**
	 * One instance shared by all activity instances. onCreate asks it whether the action bar
	 * should use home-as-up.
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	/**
	 * List view state captured by onRestoreInstanceState, applied once in onResume and then
	 * cleared.
	 */
	private Parcelable listState;
	private AudioServiceReceiver serviceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Null whenever no audio service is attached. Code in this class checks it before use, and
	 * onDestroy clears it.
	 */
	AudioService audioService;
	private View trackInfoView;
	/**
	 * -1 means not yet resolved. onCreate looks the theme up once and then reuses it for menus and
	 * the share fallback text.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle. It is saved in the instance state and compared with the
	 * no-track string by AudioServiceReceiver.
	 */
	String statusText;
	/**
	 * bindRequested is set as soon as bindService is issued, in onStart or playTrack. onStart
	 * binds only when both flags are false, and onStop unbinds when either is true and then clears
	 * both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Gates for the ringtone, notification, alarm and share entries, checked when the context menu
	 * is built and again when an entry is picked.
	 */
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;
	private boolean showShareAction = true;  // <<== set this true to show share action in actionbar
	/**
	 * Vertical scroll of the track info dialog. It is saved while the dialog shows and handed to
	 * ScrollToPositionTask when the description is filled in.
	 */
	int trackInfoScrollY;
	/**
	 * Text sections of the track info dialog. setTrackInfo fills them, and onPrepareDialog hides
	 * any section whose value is null or empty.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * The running cache-state task. refreshCacheState cancels the previous task before starting a
	 * new one, so at most one is alive.
	 */
	private CacheRefreshTask2 metadataTask;
	/**
	 * Item whose info is being fetched. It is saved in the instance state while set, so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task. postTrackInfo clears it when a result arrives, and onDestroy
	 * cancels it.
	 */
	MetadataTask pendingTask;
	/**
	 * Compared with a live stream's URI by hasNewHtml. It is volatile, so a write on any thread is
	 * seen by the UI thread reading it.
	 */
	volatile String lastHtml;
	/**
	 * True when the resource track list must be expanded through the playlist manager. It decides
	 * whether onRestart and onStop talk to the manager.
	 */
	private boolean playlistExpandable;
	PlaylistLoadTask pendingLoader;
	/**
	 * needsReload lets updateList restart playback once. onCreate sets it to false.
	 */
	boolean needsReload, refreshPending;
	private boolean retainingConfig;
	/**
	 * The refresh action exists only when needRefreshAction is set. A spinner requested before the
	 * menu exists is remembered in refreshSpinning and applied when the menu is created.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning, needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes. Nothing in this class assigns it, so list
	 * position and track index are equal.
	 */
	private int listOffset;
	Playlist playlist;
	private ImageView backgroundImage;
	AudioCacheService audioCacheService;
	private TextView totalTimeView;
	/**
	 * Looked up lazily by updatePlayButtons and onCreate, then cached.
	 */
	private ImageButton playButton, pauseButton;
	private TextView trackTitleView;
	boolean dialogShowing = false;
	/**
	 * Created on the thread that constructs the activity, so posted track-info runnables run on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection serviceConnection = new PlayerAudioServiceConnection(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection8(this);
	/**
	 * Drives the current-time blink through startBlinking and stopBlinking.
	 */
	ProgressIndicator refresher = new ProgressIndicator(new ToggleBlinkTask(this));
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Posted on the seek bar one second later by refreshSeekBar while the player is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater4(this);

	/**
	 * Builds the share or now-playing line for an item. With title "Song", artist "A", no album
	 * and year "2001", the result is listening_to over "Song (A, 2001)". A remote item then gets a
	 * space and its URI appended.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s;
		if (item == null)
			s = "";
		else {
			s = item.getTitle();
			// Without a title, the URI stands alone and the artist, album, year and URI suffix are
			// all skipped. With neither a title nor a URI, the text is empty.
			if (s == null || s.length() <= 0) {
				s = item.getUri();
				if (s == null || s.length() <= 0)
					s = "";
				else
					s = item.getUri();
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The parenthesis is added only when at least one detail exists. Details are
				// joined by ", " in the order artist, album, year.
				if (hasArtist || hasAlbum || hasDate) {
					String s2 = s + " (";
					if (hasArtist) {
						s2 += artist;
						if (hasAlbum)
							s2 += ", " + album;
						if (hasDate)
							s2 += ", " + date;
					}
					else {
						if (hasAlbum) {
							s2 += album;
							if (hasDate)
								s2 += ", " + date;
						}
						else if (hasDate)
							s2 += date;
					}
					s = s2 + ")";
				}
				if (item.isRemote()) {
					if (s.length() > 0)
						s += " ";
					s += item.getUri();
				}
			}
		}
		// The built text is passed to the listening_to format string, including when it is empty.
		return getString(R.string.listening_to, s);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream, and a phone radio for the ringtone type. The first check that fails shows its
	 * toast. Only when all pass is SetRingtoneService started with the item, the playlist folder
	 * and the type.
	 */
	private void setRingtone(int listIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME, passing maxAge in milliseconds. onCreate passes
	 * 0 while track info is open or pending, and 86,400,000 otherwise. PlaylistManagerReceiver
	 * handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.action.LOAD", null, this, Audio146005_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The first call creates the adapter. Later calls only swap its playlist, so the list keeps
	 * its adapter. Does nothing when lv is null.
	 */
	void updateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146005);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				final int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				// Restores the scroll saved by savePlayerState, using the first visible row and
				// its pixel offset, with a default of row 0 at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsReload restarts playback at track 0 when the service is stopped, or is paused
			// on a different playlist. It is cleared in either case so this runs once.
			if (needsReload && playlist != null && audioService != null) {
				boolean currentTrackInSync = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 is played only if the service is stopped, or paused on another playlist.
				// A paused player on this same playlist keeps its place.
				if (audioService.isStopped() || (audioService.isPaused() && !currentTrackInSync))
					playTrack(0);
				needsReload = false;
			}
		}
	}

	/**
	 * item must be non-null. The metadata is compared by identity with TrackMetadata.empty(), so
	 * only that shared empty instance, or null, takes the else branch.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title, the result is the item title, a blank line, then the song, for
			// example "Station", newline, newline, "Tune".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak, max, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those three
		// sections. Only the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the local path the
	 * service maps it to exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Null is never new. Otherwise any string unequal to lastHtml counts as new, including the
	 * first one when lastHtml is null.
	 */
	private boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Clearing both pending fields before posting means onSaveInstanceState no longer saves an
	 * item, so a recreated activity does not fetch again or shorten the load max age.
	 */
	void postTrackInfo(final AudioItem item, final TrackMetadata tm) {
		pendingTask = null;
		pendingItem = null;
		
		if (handler != null)
			handler.post(new PlayerPlayTrackRunnable(this, item, tm));
	}

	/**
	 * Only SHUFFLE shows the "on" icon. SEQUENTIAL and any other value show "off".
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
				case SEQUENTIAL:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The local playlist is reshuffled whenever SHUFFLE is chosen. The service's playlist is
	 * reshuffled only when there is no local playlist or its order differs, so a service copy that
	 * already matches keeps that order.
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist currentPlaylist = (audioService == null) ? null : audioService.getPlaylist();
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist))
					currentPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// commit writes synchronously, so getPlaylistMode reads the new value at once. The menu
		// callers pass a null message, so they show no toast.
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREF_PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
				case OFF:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Mode goes to the service, the local playlist, the indicator and PREFS_NAME. getRepeatMode
	 * reads it back from preferences, not from the playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREF_REPEAT_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Both icons follow the stored preferences, not the playlist objects.
	 */
	private void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * A single Toast is created once and reused, so repeated taps change its text instead of
	 * making a new toast each time.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Hands a newly loaded or expanded playlist to the service, keeping the current track where possible
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist. When the service has no playlist,
		// the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// The comparison is against this.playlist, not newPlaylist. If the service's
				// playlist is a different playlist altogether, the method returns and the service
				// keeps playing it.
				if (!oldPlaylist.isEqualTo(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = oldPlaylist.getCurrentIndex();
					// The old current index is kept only when it still points at the service's
					// current item. Otherwise the new list is searched by item and then by URI.
					// For example, if the playing track moved from 3 to 5, indexOf gives 5.
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The player state is copied from the service whenever the service had a playlist,
				// so the new list marks the same state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void stopBlinking() {
		// Does nothing until currentTimeView has been cached by setCurrentTime. Otherwise it stops
		// the refresher and sets the time view visible.
		if (refresher != null && currentTimeView != null) {
			refresher.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlinking() {
		if (refresher != null)
			refresher.startBlinking();
	}

	/**
	 * Finds the seek bar if onStop or an earlier step dropped it, then shows position 0 and
	 * "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is notified before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Pause is shown only when playState is true and the service is playing this playlist.
	 * Otherwise play is shown, so exactly one of the two buttons is visible.
	 */
	private void updatePlayButtons(boolean playState) {
		boolean playing = playState && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so onSaveInstanceState still keeps the
	 * latest text.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the current playlist to the service and starts its play action at the
			// current index, or 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", (playlist == null) ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, the step goes to the service. Otherwise
				// only the local current index moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The box toggles the mode: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The item id carries the list position given in onCreateContextMenu, and the group id picks
	 * the action. An id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		final int listIndex = item.getItemId();
		if (listIndex != -1) {
			final int trackIndex = listOffset + listIndex;
			switch (item.getGroupId()) {
				// The capability flags are checked again here, as well as when the menu was built.
				case 1: // set as ringtone
					if (canSetRingtone)
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // set as notification sound
					if (canSetNotification)
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // set as alarm sound
					if (canSetAlarm)
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // share
					if (canShare) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								// The text matches the share action's format, built for the chosen
								// row instead of the playing track.
								String s = buildNowPlayingText(audioItem);
								if (s.length() == 0)
									s = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, s);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				// Track info records the item and shows the progress dialog. onPrepareDialog then
				// starts the fetch for pendingItem.
				case 6: // track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						// Only cacheable, non-live items download. A bound cache service is called
						// directly, and otherwise a DOWNLOAD intent starts it. Group 11 sets
						// autoplay true and group 12 sets it false.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // cancel download
					// Cancelling needs a bound cache service. Without one, nothing is sent.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case 14:
				// Groups 14 and 15 both play the chosen track.
				case 15: // play
					playTrack(trackIndex);
					break;
				case 16: // pause
					// Pause and stop act only when the service plays this playlist and the row is
					// its current track. Autoplay is turned off before the action is sent.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 18: // reset track position
					// For the playing track, the player seeks to 0 and the cached progress is
					// reset. For any other track, only the cached progress is reset, which needs
					// the cache service. Rows are redrawn only if something was reset.
					if (audioService != null && playlist != null) {
						boolean reset = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							reset = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							reset = true;
						}
						if (reset) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19: // remove downloaded file
					// Deletes the downloaded file through the bound cache service, or through a
					// DELETE intent when it is not bound.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService != null)
								audioCacheService.removeFile(audioItem.getUri());
							else {
								Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else
			result = super.onContextItemSelected(item);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1, View.NO_ID, lets the inflated controls keep their own ids, so
			// the findViewById calls below find play, pause and the others.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else {
				TextView v = (TextView)view.findViewById(R.id.track_title);
				if (v != null) {
					try {
						v.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
			v.setOnClickListener(this);
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
			v.setOnClickListener(this);
		if (themeId == -1)
			themeId = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146005_background_image);
		View background = findViewById(R.id.background_frosting);
		if (background != null)
			background.setBackgroundColor(0x7f333333);
		// Set when a track-info fetch was in progress before recreation. It shortens the playlist
		// load age to 0 below.
		boolean needToSchedulePendingTask = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO_KEY);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACKINFO_KEY);
			needToSchedulePendingTask = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString(TI_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TI_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TI_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TI_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TI_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TI_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TI_SCROLL_POS, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Restores the title shown before recreation, without waiting for a player broadcast.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshSpinning = savedInstanceState.getBoolean(KEY_START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// Cleared before any updateList call, so building the playlist here never restarts
		// playback.
		needsReload = false;
		    
		// When the manager is idle, a non-expandable playlist is built straight from the four
		// resource arrays with the stored modes. An expandable one is requested from the manager,
		// and the refresh action is enabled.
		if (!Audio146005_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146005_track_types, R.array.Audio146005_track_files);
			if (!playlistExpandable) {
				playlist = new PlaylistExpander(this).setName("Audio146005/playlist_608572_608504_146005").setTracks(this, R.array.Audio146005_track_files, R.array.Audio146005_track_titles, R.array.Audio146005_track_descriptions, R.array.Audio146005_track_types)
					.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(lv);
			}
			else {
				needRefreshAction = true;
				// A max age of 0 when track info is showing or was pending. Otherwise 24 × 60 × 60
				// × 1000 = 86,400,000 ms, one day.
				long maxAge = (showingTrackInfo || needToSchedulePendingTask) ? 0 : (24 * 60 * 60 * 1000);
				loadPlaylist(maxAge);
			}
		}
		else {
			// While the manager is busy, no new request is made. Expandability is computed only on
			// a fresh start, because otherwise it came from the bundle. The spinner is shown if an
			// expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146005_track_types, R.array.Audio146005_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146005_PlaylistManager.isExpanding(this))
				showProgressIndicator();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		// Records the display rotation at creation time.
		final Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The playlist index is the list position plus listOffset. The menu is built only for a
		// valid index, and the raw list position is stored as each entry's id.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry needs a phone radio, as setRingtone does. The notification, alarm
			// and share entries need only their flags.
			if (canSetRingtone && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (canSetNotification)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (canSetAlarm)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (canShare)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogHelper.createDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                        android.R.string.ok, new DismissOnClickListener(this)).setOnCancelListener(new DismissOnCancelListener(this)).create();
                break;
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTrackInfoOnCancel(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)mi.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showProgressIndicator();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService osm = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int itemIndex, long id) {
		int listIndex = listOffset + itemIndex;
		if (listIndex >= 0)
			playTrack(listIndex);
		super.onListItemClick(l, v, itemIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll and player state are saved before expanding, so updateList can
				// restore the scroll position when the new list arrives.
				savePlayerState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		boolean result = handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlayerState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Fills the dialog only while showingTrackInfo is set and the view has been created.
			// The title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView v = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (v != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						v.setText(trackInfoTitle);
					else
						v.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the description text is laid out,
						// restoring trackInfoScrollY.
						if (sv != null)
							sv.post(new ScrollToPositionTask(this, sv));
					}
				}
			}
		}
		else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem item = pendingItem;
			if (item != null) {
				// A live stream is fetched again only when its URI is new according to hasNewHtml.
				// Otherwise empty metadata is posted at once.
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						final TrackResultListener callback = new TrackResultListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingTask = task;
						task.execute(new String[]{item.getUri()});
					}
					else
						postTrackInfo(item, TrackMetadata.empty());
				}
				else {
					pendingItem = item;
					final MetadataLoadedCallback tic = new MetadataLoadedCallback(this, item);
					// Asset items are opened from the APK, prefixed by the playlist folder when it
					// has one. For example, folder "a" and file "b.mp3" open "a/b.mp3". Without a
					// playlist, the file name is used as is.
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(tic);
						pendingTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// An empty folder counts as no folder.
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[]{afd});
						}
						catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new ShowTrackDialogTask(this, item));
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(tic);
						pendingTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			}
			else {
				// A dialog shown without a pending item posts an error toast.
				if (handler != null)
					handler.post(new TrackInfoErrorToast3(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shuffle mode
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			SubMenu subMenu = mi.getSubMenu();
			if (subMenu != null) {
				mi = subMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (mi != null)
					mi.setChecked(true);
			}
		}
		// Repeat mode
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu subMenu = mi.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					default:
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				mi = subMenu.findItem(id);
				if (mi != null)
					mi.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio146005_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(KEY_LISTSTATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LISTSTATE, listState);
		if (pendingItem != null)
			outState.putParcelable(GETTING_TRACKINFO_KEY, pendingItem);
		outState.putString(LAST_BAD7_HTML_KEY, lastHtml);
		outState.putBoolean(SHOWING_TRACKINFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TI_SCROLL_POS, trackInfoScrollY);
			}
		}
		outState.putString(TI_TITLE_KEY, trackInfoTitle);
		outState.putString(TI_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TI_ARTIST_KEY, trackInfoArtist);
		outState.putString(TI_YEAR_KEY, trackInfoYear);
		outState.putString(TI_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TI_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS, refreshSpinning);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new AudioServiceReceiver(this);
			if (serviceReceiver != null)
				registerReceiver(serviceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The activity must be assigned before registering, because onReceive uses it without
			// a null check.
			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		}
		// Runs last so the seek bar reflects the service, if it is already bound.
		refreshSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio146005 activity) {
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
		metadataTask = new CacheRefreshTask2();
		metadataTask.activity = this;
		metadataTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio146005_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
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
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			unbindService(playlistConnection);
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Uses the service's now-playing text when it has a track, ignoring the empty and no-track
	 * values, and appends a remote item's URI. Otherwise it describes the local current item. If
	 * the text is still empty, it shares listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String s = audioService.getNowPlayingText();
			if (s == null || s.length() <= 0 || s.equals(getString(R.string.no_track)))
				;
			else
				text = getString(R.string.listening_to, s);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		}
		else if (playlist != null && (playlist.getCurrentIndex() != -1))
			text = buildNowPlayingText(playlist.getCurrentItem());
		if (text.length() == 0)
			text = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/* Playlist Functions */

	private void savePlayerState() {
		// Records the first visible row and its top offset. For example, row 7 scrolled 20 pixels
		// above the top saves 7 and -20, and updateList later restores exactly that.
		final int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int listTop = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(PREF_LIST_INDEX, listIndex);
				ed.putInt(PREF_LIST_TOP, listTop);
				if (playlist != null) {
					ed.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * The playlist is set as the manager's current playlist before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.action.SAVE", null, this, Audio146005_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio146005_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The playlist built here is named and carries the stored modes but no tracks. The track
	 * arrays are sent as resource ids with SAVE_AFTER_EXPANDING. The spinner stays until the
	 * EXPANDED broadcast, or an ERROR with ERROR_EXPANDING status, hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146005.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146005_PlaylistManager.class);
			Playlist playlist = new PlaylistExpander(this).setName("Audio146005/playlist_608572_608504_146005").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
			if (playlist != null) {
				Audio146005_PlaylistManager.setCurrentPlaylist(playlist);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146005_track_files);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146005_track_titles);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146005_track_descriptions);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146005_track_types);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
				startService(intent);
				showProgressIndicator();
			}
			else {
				// If no playlist could be built, a toast is shown and the list is redrawn from the
				// current playlist.
				Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
				updateList(getListView());
			}
	}

	/**
	 * The list adapter must already exist. The item is read from the adapter at trackIndex.
	 * Clearing trackTitleView makes refreshSeekBar fetch the now-playing text again.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitleView = null;
			// If the service is not yet bound, the same play intent is used to bind it. Otherwise
			// the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
			else
				refreshSeekBar();
		}
	}

	/**
	 * Preferences decide first, with OFF when nothing is stored. valueOf throws if the stored name
	 * is not a RepeatMode. The playlist and service are consulted only when no preferences object
	 * is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else {
				if (audioService != null)
					repeatMode = audioService.getRepeatMode();
				else
					repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default. For example, with nothing
	 * stored the result is SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
			mode = PlayOrder.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * The shared test for whether the service is playing this activity's playlist. The receivers,
	 * buttons and seek bar all depend on it.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * A missing telephony manager counts as having phone service. Only PHONE_TYPE_NONE reports
	 * that there is none.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * When the refresh item exists, the spinner is shown now. Otherwise refreshSpinning records
	 * the request for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
			refreshSpinning = true;
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}

	/**
	 * The seek bar is looked up again on every call. It is enabled only while the service plays
	 * this playlist. The maximum is the duration, and a position or duration of -1 shows "0:00".
	 * While playing, seekUpdater is scheduled one second later, and a fresh listener and button
	 * state are set each time.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String s = audioService.getNowPlayingText();
						setTrackTitle(s);
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}
}
