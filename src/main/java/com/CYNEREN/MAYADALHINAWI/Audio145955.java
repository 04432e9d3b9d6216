/*
 * Shows a playlist of audio tracks in a list and drives a bound playback service and a bound cache
 * service from it. onCreate either builds the playlist straight from resource arrays or asks the
 * playlist manager service to load a saved copy or expand one. Those results come back through the
 * playlist manager receiver, which installs the list and links it to the service's playlist.
 * onStart binds both services and registers four broadcast receivers that onStop releases, and
 * those receivers keep the controls, seek bar, title and cache marks in step with the player.
 * Shuffle and repeat modes live in shared preferences and are read back on each use, while the
 * list scroll position and player state go to the activity's own preferences.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio145955 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Names the shared-preferences file that holds the play-order and repeat-mode names under the
	 * two keys below; scroll position and player state go to the activity's own preferences
	 * instead.
	 */
	private static final String AUDIO_PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
	private static final String PLAYLIST_MODE_PREFS_NAME = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREFS_NAME = "REPEAT_MODE";
	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar should
	 * show home-as-up for the list screen.
	 */
	private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
	private static boolean sFirstLaunch = true;
	/**
	 * Set in onCreateOptionsMenu only while needRefreshAction holds, and null otherwise, so
	 * showExpandingProgress falls back to progressWanted when the menu is not built yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
	 * it then, and it survives recreation as StartProgressWhenActionReady.
	 */
	private boolean progressWanted;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
	 * playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Asks the next refreshListAdapter call to consider autoplay; that call clears it, and
	 * onCreate starts it false.
	 */
	boolean needsListRefresh;
	/**
	 * The bound playback service, null before binding and after onDestroy, so callers check it
	 * first.
	 */
	AudioService audioService;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configChanging;
	private Audio145955$AudioServiceReceiver audioServiceReceiver;
	private Audio145955$SetRingtoneReceiver ringtoneReceiver;
	private Audio145955$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145955$AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * The running cache-state task; refreshCacheState cancels the previous one before starting
	 * another and onStop cancels it, so at most one is kept.
	 */
	private CacheSyncTask11 metadataTask;
	/**
	 * List view state taken in onRestoreInstanceState and applied once in onResume, which then
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * Whether the track-info dialog is up; it is saved and restored, and while it is set onCreate
	 * passes a zero max age to the saved-playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * These six strings fill the track-info dialog in onPrepareDialog; fillTrackInfo writes them
	 * and onSaveInstanceState keeps them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * The item whose info dialog 3 is loading; it survives recreation under GettingTrackInfo, and
	 * showTrackInfo clears it when the result is ready.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The metadata task that onPrepareDialog starts for dialog 3; onDestroy cancels it.
	 */
	MetadataTask pendingInfoTask;
	/**
	 * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Together with the next four flags, gates the share action provider, the share entry and the
	 * ringtone, notification and alarm entries of the context menu.
	 */
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	/**
	 * Whether the playlist comes from the playlist manager rather than straight from resource
	 * arrays; it picks load or build in onCreate, re-expansion or reload in onRestart, and the
	 * save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * -1 means the theme has not been read yet; onCreate looks it up once.
	 */
	int themeIndex = -1;
	/**
	 * The list shown here; the playlist manager receiver replaces it with each loaded or expanded
	 * playlist, and it may differ from the list the service plays.
	 */
	Playlist playlist;
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Added to adapter positions to get playlist indices in the click and context-menu handlers;
	 * nothing in this class assigns it, so it stays 0.
	 */
	private int listOffset;

	/* The number of milliseconds to wait before updating the seekBar */
	private static final int SEEK_BAR_UPDATE_INTERVAL = 1000;
	/**
	 * Looked up lazily by setTimeCurrent; stopProgressIndicator acts only once it is set.
	 */
	TextView timeCurrentView;
	/**
	 * Found again on each refreshSeekBar and cleared in onStop, so the next start looks it up
	 * afresh.
	 */
	SeekBar seekBar;
	private TextView timeTotalView;
	/**
	 * With serviceBindRequested, tells onStart whether to bind and onStop whether to unbind;
	 * playTrack also binds while this is false.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * The bound cache service or null; when null, the context-menu download and delete actions
	 * fall back to starting the service with an intent.
	 */
	AudioCacheService cacheService;
	PlaylistLoadTask pendingPlaylistTask;
	boolean debugLogging;
	/** Set by CacheServiceConnection28 while the cache service is bound. */
	boolean pendingAutoplay;
	/**
	 * One toast is reused, so showToast changes its text rather than creating another.
	 */
	private Toast toast = null;
	boolean stateLogging = false;
	/**
	 * Created with the activity, so runnables posted from task callbacks run on the thread that
	 * created it.
	 */
	final private Handler mainHandler = new Handler();
	/**
	 * Rotation of the default display, read at the end of onCreate.
	 */
	private int displayRotation = -1;
	private ServiceConnection playerConnection = new PlaybackServiceConnection12(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection28(this);
	/**
	 * Started in the Paused state and after a paused playlist loads; stopProgressIndicator stops
	 * it and leaves the current-time text visible.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new ToggleVisibilityRunnable(this));
	/**
	 * Posted on the seek bar one interval after each refreshSeekBar while the service plays.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable13(this);

	/**
	 * The URI isNewHtml compares against, saved as LastBad7Html; a match makes dialog 3 show empty
	 * metadata instead of fetching it.
	 */
	volatile String lastBadHtml;

	/**
	 * Used by the receivers for position extras, so those labels share the format refreshSeekBar
	 * uses.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist later, then restores the
	 * scroll saved by savePlaybackState and runs the autoplay check; a null list view does
	 * nothing.
	 */
	private void refreshListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(Audio145955.this,
						playlist, R.layout.audio_list_row_audio145955));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Restore the scroll position
			SharedPreferences playbackState = getPreferences(MODE_PRIVATE);
			if (playbackState != null) {
				int listIndex = playbackState.getInt("listIndex", 0);
				int listTop = playbackState.getInt("listTop", 0);
				// Example: listIndex 4 and listTop -30 put row 4 thirty pixels above the top edge,
				// where it sat when saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The autoplay check runs once per needsListRefresh request because the flag is
			// cleared here. A track starts when the service is stopped, or when it is paused and not
			// already playing this list.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean alreadyPlaying = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !alreadyPlaying))
					playTrack(0);
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Lets the playlist manager receiver rebuild the list through the private method.
	 */
	static void refreshList(Audio145955 audio, ListView listView) {
		audio.refreshListAdapter(listView);
	}

	/**
	 * Builds the strings dialog 2 shows. With metadata the title becomes the item title, two line
	 * separators and the song title when there is one, and the stream text lists status, current
	 * and unique listeners, peak, maximum and bitrate, one per line; without metadata the stream
	 * text is empty. Artist, album and year are always emptied, so the dialog hides those
	 * sections.
	 */
	static void fillTrackInfo(Audio145955 audio, AudioItem item,
			TrackMetadata metadata) {
		// Compares by reference with TrackMetadata.empty(), the value passed when no fetch was
		// made.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio
							.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * False for a null URI or for the last bad one, so dialog 3 skips fetching metadata for the
	 * URI stored in lastBadHtml.
	 */
	private boolean isNewHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	static boolean checkNewHtml(Audio145955 audio, String uri) {
		return audio.isNewHtml(uri);
	}

	/**
	 * Needs the list adapter set, since the item comes from it. With a service it hands over this
	 * playlist, turns autoplay off and starts the play action with the index; it binds when not
	 * yet bound, and otherwise refreshes the seek bar at once.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null)
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null,
						Audio145955.this,
						audioService.getClass());
				i.putExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
						trackIndex);
				startService(i);
				// Dropping the cached view makes the next refreshSeekBar set the title from the
				// service's now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(i, playerConnection, BIND_AUTO_CREATE);
				} else
					refreshSeekBar();
			}
	}

	static void playFirstTrack(Audio145955 audio) {
		audio.playTrack(0);
	}

	/**
	 * Clears the pending task and item first, so saved state no longer reports a load, then posts
	 * the dialog work to the main handler.
	 */
	private void showTrackInfo(final AudioItem item,
			final TrackMetadata metadata) {
		pendingInfoTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null)
			mainHandler.post(new ShowTrackDialogRunnable(this, item, metadata));
	}

	static void postTrackInfo(Audio145955 audio, AudioItem item,
			TrackMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}

	/**
	 * Links the given playlist to the one the audio service is playing and
	 * hands it over to the service.
	 */
	static void syncServicePlaylist(Audio145955 audio, Playlist playlist) {
		// Nothing happens without a service or a playlist. If the service plays a list equal to
		// the activity's, only the player state is copied; if it plays a different list, the
		// method returns and the service keeps its own; otherwise the playing track is located in
		// the new list. With no service playlist the new list is handed over directly.
		if (audio.audioService != null && playlist != null) {
			Playlist mediaPlaylist = audio.audioService.getPlaylist();
			if (mediaPlaylist != null) {
				Playlist.prepareComparison();
				if (!mediaPlaylist.isEqualTo(audio.playlist)) {
					if (!mediaPlaylist.isSamePlaylist(playlist))
						return;
					int mediaTrackIndex = mediaPlaylist.getCurrentIndex();
					// The service index is kept only while it still points at the current item;
					// otherwise the item is searched by identity, then by URI. Example: service
					// index 3 now holds another item and the playing one sits at 5 in the new
					// list, so the new list's index becomes 5.
					if (mediaTrackIndex == -1
							|| !AudioItem.isSame(
									mediaPlaylist.getItem(mediaTrackIndex),
									audio.audioService.getCurrentItem())) {
						// Find the playing track in the new playlist.
						AudioItem playingTrack = audio.audioService
								.getCurrentItem();
						if (playingTrack != null) {
							mediaTrackIndex = playlist.indexOf(playingTrack);
							if (mediaTrackIndex == -1)
								mediaTrackIndex = playlist
										.indexOfUri(playingTrack.getUri());
						} else
							mediaTrackIndex = -1;
					}
					// An unfound track (-1) leaves the new list's own index unchanged.
					if (playlist.isValidIndex(mediaTrackIndex))
						playlist.setCurrentIndex(mediaTrackIndex);
				}
				playlist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	/**
	 * Only SHUFFLE lights the icon; SEQUENTIAL and any other order show it off, and a missing view
	 * is skipped.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
	}

	/**
	 * Applies the order to both the local list and the service's list, then redraws the icon and
	 * stores the choice; a toast shows only for a non-empty message, so menu calls that pass null
	 * stay silent.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist mediaPlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (mediaPlaylist != null) {
			mediaPlaylist.setPlayOrder(playOrder);
			// The service's list is shuffled again only when its order differs from the freshly
			// shuffled local list, or when there is no local list.
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist != null ? !mediaPlaylist
							.hasSameOrder(playlist) : true))
				mediaPlaylist.shuffle();
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences audioPrefs = getSharedPreferences(AUDIO_PREFS_NAME,
				MODE_PRIVATE);
		if (audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREFS_NAME, playOrder.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows repeat off.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
			switch (repeatMode) {
			case OFF:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	/**
	 * Repeat goes to the service itself and to the local list, then to the icon and preferences;
	 * the toast rule matches setPlaylistMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences audioPrefs = getSharedPreferences(AUDIO_PREFS_NAME,
				MODE_PRIVATE);
		if (audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREFS_NAME, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Shows pause only when isPlaying holds and the service plays this list, and shows play
	 * otherwise, so exactly one of the two is visible once both views are found.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean sameList = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (sameList)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (sameList)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isSeekBarRefreshEnabled() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps it to.
	 */
	static boolean isCached(Audio145955 audio, String uri) {
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getLocalPath(uri)).exists();
	}

	static void setPlayPauseButtons(Audio145955 audio, boolean isPlaying) {
		audio.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Ignores null or empty text; the first call creates the toast and later calls retitle it.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(Audio145955.this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isPositionLoggingEnabled() {
		return false;
	}

	/**
	 * Looks the view up once and keeps it; a missing view leaves the text unset.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) Audio145955.this
					.findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Names the three RingtoneManager types for toast messages; any other value throws, and the
	 * callers here pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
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

	static boolean isNowPlayingUpdateEnabled() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll and returns the new value, 0.
	 */
	static int resetTrackInfoScrollY(Audio145955 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) Audio145955.this
					.findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	static boolean isCacheTrackingEnabled() {
		return false;
	}

	static AudioItem clearPendingTrackInfoItem(Audio145955 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}

	static MetadataTask clearPendingInfoTask(Audio145955 audio) {
		audio.pendingInfoTask = null;
		return null;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * holds an item and that it is not a live stream, and each failure shows its own long toast. A
	 * passing item goes to SetRingtoneService with the playlist folder and the type, and the
	 * ringtone receiver gets the service's broadcasts.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position)
						: null;
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						// Only the ringtone type needs a phone: a device with PHONE_TYPE_NONE can
						// still set a notification or alarm sound.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent i = new Intent(Audio145955.this,
									SetRingtoneService.class);
							i.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
									item);
							i.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							i.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(i);
						} else
							Toast.makeText(
									Audio145955.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(Audio145955.this, getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(Audio145955.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(Audio145955.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
		} else
			Toast.makeText(
					Audio145955.this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the text for sharing. Example: title T, album A, artist R and year Y give T (A, R,
	 * Y), while title T with only year Y gives T (Y). A remote item also gets a space and its URI.
	 * An empty title falls back to the URI, or to empty text, and the result is always wrapped in
	 * the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String listeningTo;
		if (item != null) {
			listeningTo = item.getTitle();
			if (listeningTo != null && listeningTo.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String details = listeningTo + " (";
					if (hasAlbum) {
						details += album;
						if (hasArtist)
							details += ", " + artist;
						if (hasYear)
							details += ", " + year;
					} else if (hasArtist) {
						details += artist;
						if (hasYear)
							details += ", " + year;
					} else if (hasYear)
						details += year;
					listeningTo = details + ")";
				}
				if (item.isRemote()) {
					if (listeningTo.length() > 0)
						listeningTo += " ";
					listeningTo += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					listeningTo = item.getUri();
				else
					listeningTo = "";
			}
		} else
			listeningTo = "";
		return getString(R.string.listening_to, listeningTo);
	}

	/**
	 * Asks the playlist manager service to read the saved JSON file, passing the largest accepted
	 * age; the playlist manager receiver handles the LOADED and NOT_LOADED answers.
	 */
	private void loadSavedPlaylist(long maxAgeMillisecs) {
		Intent i = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.LOAD",
				null, Audio145955.this,
				Audio145955_PlaylistManager.class);
		i.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145955_playlist.json");
		i.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(i);
	}

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Disables the bar unless the service plays this list. With a track it sets the maximum,
	 * current position and both time labels, showing 0:00 when position or duration is -1, and
	 * schedules seekUpdater one second later while playing; without a track it only zeroes the
	 * bar. The listener and play/pause buttons are set in both cases.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) Audio145955.this.findViewById(R.id.seekbar);
		if (seekBar != null)
			if (audioService == null || !isPlayingThisPlaylist())
				seekBar.setEnabled(false);
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view, as after playTrack or onStop, makes this set the title
					// from the service.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1)
						setTimeTotal(TimeFormatter.format(total));
					else
						setTimeTotal("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater,
								SEEK_BAR_UPDATE_INTERVAL);
				} else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
	}

	private TextView trackTitleView;

	/**
	 * statusText keeps the title even when the view is missing; it is saved and restored across
	 * recreation and compared with no_track by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private ImageView backgroundImage;

	String statusText;

	/**
	 * The stored name wins whenever preferences are returned, defaulting to OFF; the playlist,
	 * then the service, then OFF are used only if getSharedPreferences gives null. An unknown
	 * stored name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences audioPrefs = getSharedPreferences(AUDIO_PREFS_NAME,
				MODE_PRIVATE);
		if (audioPrefs != null)
			repeatMode = RepeatMode.valueOf(audioPrefs.getString(REPEAT_MODE_PREFS_NAME,
					RepeatMode.OFF.name()));
		if (repeatMode == null)
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		return repeatMode;
	}

	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences audioPrefs = getSharedPreferences(AUDIO_PREFS_NAME,
				MODE_PRIVATE);
		if (audioPrefs != null)
			playOrder = PlayOrder.valueOf(audioPrefs.getString(PLAYLIST_MODE_PREFS_NAME,
					PlayOrder.SEQUENTIAL.name()));
		if (playOrder == null)
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset so refreshListAdapter can restore the exact
	 * scroll, plus the player state and current index when a playlist exists; called on pause and
	 * before a refresh.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstVisibleChild = getListView().getChildAt(0);
		// An empty list has no child, so its top counts as 0.
		int top = (firstVisibleChild == null) ? 0 : firstVisibleChild.getTop();
		SharedPreferences playbackState = getPreferences(MODE_PRIVATE);
		if (playbackState != null) {
			SharedPreferences.Editor editor = playbackState.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * True only when both exist and isSamePlaylist matches; prev and next use it to choose between
	 * commanding the service and moving the local index.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Acts only once the current-time view has been looked up, and leaves that text visible after
	 * the blinking stops.
	 */
	static void stopProgressIndicator(Audio145955 audio) {
		if (audio.progressIndicator != null && audio.timeCurrentView != null) {
			audio.progressIndicator.stopBlinking();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so the ringtone entry stays offered.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm == null)
			return true;
		else
			return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track text, plus the URI of a remote
	 * current item; without a service track it uses the local current item, and empty text falls
	 * back to the app title.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.hasTrack()) {
			String announcedTitle = audioService.getNowPlayingText();
			if (announcedTitle != null && announcedTitle.length() > 0
					&& !announcedTitle.equals(getString(R.string.no_track)))
				listeningTo = getString(R.string.listening_to, announcedTitle);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (listeningTo.length() > 0)
					listeningTo += " ";
				listeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			listeningTo = buildNowPlayingText(playlist.getCurrentItem());
		if (listeningTo.length() == 0)
			listeningTo = getString(R.string.listening_to, MenuHelper.getAppTitle(
					Audio145955.this, themeIndex));
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return sendIntent;
	}

	/**
	 * Puts the indeterminate spinner on the refresh item; without that item it records the request
	 * in progressWanted for onCreateOptionsMenu.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else
			progressWanted = true;
	}

	/**
	 * Zeroes the bar and the current time after a stop; the bar is looked up again if onStop
	 * cleared it.
	 */
	static void resetSeekBar(Audio145955 audio) {
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		audio.setTimeCurrent("0:00");
	}

	/**
	 * Clears the flag even without a menu item, so a deferred spinner request is dropped.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWanted = false;
	}

	/**
	 * Builds an empty named playlist with the stored modes, hands it to the manager's static
	 * holder, and starts the EXPAND action with the four resource array ids and the file name,
	 * asking for a save afterwards. The spinner runs until the receiver sees PLAYLIST_EXPANDED or
	 * an ERROR_EXPANDING status. If building fails, a toast shows and the list is redrawn from the
	 * current playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145955_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setName("Audio145955/playlist_608572_608504_145955")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expanded != null) {
			Audio145955_PlaylistManager.setPlaylist(expanded);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145955_track_files);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145955_track_titles);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145955_track_descriptions);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145955_track_types);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145955_playlist.json");
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(i);
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is put in the manager's static holder
	 * before the service starts.
	 */
	final void savePlaylistFile() {
		Intent i = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.action.SAVE",
				null, Audio145955.this,
				Audio145955_PlaylistManager.class);
		i.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145955_playlist.json");
		Audio145955_PlaylistManager.setPlaylist(playlist);
		startService(i);
	}

	static void startProgressIndicator(Audio145955 audio) {
		if (audio.progressIndicator != null)
			audio.progressIndicator.startBlinking();
	}

	/**
	 * Both icons follow the stored modes, not the playlist's own.
	 */
	static void updateIndicators(Audio145955 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static boolean clearNeedsListRefresh(Audio145955 audio) {
		audio.needsListRefresh = false;
		return false;
	}

	static PlaylistLoadTask clearPendingPlaylistTask(Audio145955 audio) {
		audio.pendingPlaylistTask = null;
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
	 * Play hands the playlist to the service and starts it at the current index, or 0 without a
	 * list; pause and stop go to the service. Prev and next command the service only when it plays
	 * this list, and otherwise move the local index and redraw. The shuffle box toggles the order,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Without a bound service, play does nothing.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist())
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist())
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				else if (playlist != null) {
					// Without the service, next moves the local index with a MANUAL reason and
					// only the rows change.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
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
	 * Menu item ids hold adapter positions, so listOffset is added back to get the playlist index.
	 * Groups 1 to 3 set a ringtone, notification or alarm sound, 4 shares the item, 6 opens dialog
	 * 3, 11 and 12 download with and without autoplay, 13 cancels, 14 and 15 play, 16 pauses, 17
	 * stops, 18 rewinds to zero and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// An id of -1 is left to the superclass.
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationMenuEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmMenuEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Share builds the text for the selected item and falls back to the app title when
				// that text is empty.
				if (shareMenuEnabled) {
					Intent sendIntent;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String text = buildNowPlayingText(selected);
							String listeningTo = text.length() == 0 ? getString(
									R.string.listening_to,
									MenuHelper.getAppTitle(this, themeIndex))
									: text;
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							sendIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						sendIntent = null;
					}
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						selected.getTrackType().isLiveStream();
						pendingTrackInfoItem = selected;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null && selected.isCacheable()
							&& !selected.getTrackType().isLiveStream()) {
						// A bound cache service is called directly and the break skips the intent;
						// otherwise the DOWNLOAD action starts the service with the URI and the
						// autoplay flag.
						if (cacheService != null) {
							cacheService.startDownload(selected.getUri(), false, true);
							break;
						}
						Intent download = new Intent(
								"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						download.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
								selected.getUri());
						download.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
								true);
						startService(download);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null && selected.isCacheable()
							&& !selected.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selected.getUri(), false, false);
							break;
						}
						Intent download = new Intent(
								"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						download.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
								selected.getUri());
						download.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
								false);
						startService(download);
					}
				}
				break;
			case 13:
				// Cancel needs a bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null)
						cacheService.cancelDownload(selected.getUri());
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause, and stop below, act only when the position is the current track of the list
			// the service plays.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			// Rewind: for the current track of this list, the service seeks to 0 and the cached
			// progress is reset; for any other row only the cached progress is reset, which needs
			// the cache service. The rows are redrawn only after a change.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(position), 0);
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						changed = true;
					} else
						changed = false;
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						if (cacheService != null) {
							cacheService.removeFile(selected.getUri());
							break;
						}
						Intent delete = new Intent(
								"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						delete.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
								selected.getUri());
						startService(delete);
					}
				}
				break;
			// Unknown groups return the superclass's answer directly, skipping handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Builds the controls and listeners, applies the theme and background, restores saved state,
	 * then picks the playlist source. With the manager idle, an expandable list is loaded from the
	 * saved file and any other is built straight from the four resource arrays; with the manager
	 * busy, the result arrives through the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
			else {
				TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A color parse failure is ignored, leaving the layout's own title color.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);
		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					sThemeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio145955_background_image);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		// True when the info dialog was showing or still loading before recreation; either case
		// gives the saved-playlist load a zero max age.
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			boolean showing = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackInfoItem != null ? true : showing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressWanted = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else
			gettingTrackInfo = false;
		needsListRefresh = false;
		// When the manager reports loading or expanding, no new request is sent here.
		if (!Audio145955_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145955_track_types,
					R.array.Audio145955_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Saved playlists older than one day are reloaded.
				loadSavedPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L
						: 0L);
			} else {
				// A list that is not expandable is built in full from the four resource arrays
				// with the stored modes and shown at once.
				playlist = new PlaylistExpander(this)
						.setName("Audio145955/playlist_608572_608504_145955")
						.setTracks(this, R.array.Audio145955_track_files,
								R.array.Audio145955_track_titles,
								R.array.Audio145955_track_descriptions,
								R.array.Audio145955_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// On a fresh start the expandable flag is computed here; after recreation it was
			// restored from the bundle.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio145955_track_types,
						R.array.Audio145955_track_files);
			// Only an expansion in progress shows the spinner; a load does not.
			if (Audio145955_PlaylistManager.isExpanding(this))
				showExpandingProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (defaultDisplay != null)
			displayRotation = defaultDisplay.getRotation();
	}

	/**
	 * Item ids are adapter positions, and onContextItemSelected adds listOffset back. Track info
	 * is offered for any real item, download and cancel only for cacheable non-live items, and the
	 * ringtone entry only with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The cast assumes the menu comes from the list view registered in onCreate.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneMenuEnabled && hasTelephony())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track-info alert filled by onPrepareDialog, and 3 the
	 * progress dialog shown while metadata loads; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetLoadingOnClickListener22(this))
					.setOnCancelListener(new ResetLoadingOnCancelListener22(this))
					.create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelTrackLoadOnCancelListener2(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it reflects the track at menu creation. The
	 * refresh item is kept only while needRefreshAction holds, and a spinner requested earlier is
	 * shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWanted)
				showExpandingProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending metadata fetch and drops the service and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingTrackInfoItem = null;
		// Later calls treat a null service as unbound.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView,
			int position, long id) {
		// A negative index is ignored, though the superclass still sees the click.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(listView, itemView, position, id);
	}

	/**
	 * Shuffle items report unhandled, so MenuHelper and the superclass also see them; repeat items
	 * count as handled only with a playlist, and without one nothing changes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll is saved first so the rebuilt list can return to it.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves scroll and player state on every pause and ends the configuration-change window.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * For dialog 2, each of artist, album, year, stream and description shows heading, line and
	 * text only when non-empty, and the title falls back to track_has_no_title. For dialog 3 it
	 * starts the load: a live stream fetches metadata unless its URI is the last bad one, an asset
	 * reads its file descriptor, and any other item uses StreamInfoTask; each task reports to its
	 * callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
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
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToTopRunnable3(this,
									scrollView));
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
		} else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						ItemLoadListener3 callback = new ItemLoadListener3(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						// Stored so onDestroy can cancel the fetch.
						pendingInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else
						showTrackInfo(item, TrackMetadata.empty());
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback14 callback = new TrackInfoCallback14(
							this, item);
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						pendingInfoTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder f and file a.mp3 give f/a.mp3; a null or empty
							// folder leaves a.mp3.
							String assetPath = folder != null
									&& !"".equals(folder) ? folder + "/"
									+ fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(assetPath) });
						} catch (IOException e) {
							// A failed open clears the pending state and posts ShowTrackRunnable
							// with the item.
							e.printStackTrace();
							pendingInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new ShowTrackRunnable(this,
										item));
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (mainHandler != null)
				mainHandler.post(new TrackErrorToastRunnable(this));
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
	 * value checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checked = subMenu
						.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (checked != null)
					checked.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checked = subMenu.findItem(checkedId);
				if (checked != null)
					checked.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts for an expandable list only: an EXPANDED status re-expands, a SAVED one reloads with
	 * the one-day limit, and other statuses leave the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145955_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadSavedPlaylist(86400000L);
		}
	}

	/**
	 * Keeps the list state for onResume to apply once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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

	/**
	 * Marks the window between a configuration change and the next onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match those onCreate reads; the dialog scroll is stored only while the dialog is
	 * showing with its view built.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list view state is saved under listState and read back in onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressWanted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player with the START action unless a bind is done or pending, registers each
	 * receiver only if it is not already registered, binds the cache service along with its
	 * receiver, then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playbackMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this, AudioService.class);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145955$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145955$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145955$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes its activity through a field, which is set before registering
			// because onReceive uses it at once.
			cacheServiceReceiver = new Audio145955$AudioCacheServiceReceiver();
			cacheServiceReceiver.audio = this;
			registerReceiver(cacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					BIND_AUTO_CREATE);
		}
		// Runs even before the service connects; with audioService still null it only disables the
		// bar.
		refreshSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145955 audio) {
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.metadataTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		// The task reaches the activity through its field, set before execute.
		metadataTask = new CacheSyncTask11();
		metadataTask.activity = this;
		metadataTask.execute();
	}

	/**
	 * Undoes onStart: saves an expandable list unless the manager is busy, cancels the cache-state
	 * task, unbinds the player when bound or requested, and unregisters every receiver, nulling
	 * each so the next onStart registers it again. Cached views are dropped so they are found
	 * afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Writes the playlist file on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio145955_PlaylistManager.isSavingOrExpanding(this))
			savePlaylistFile();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
			// The cache service is unbound only together with its receiver, matching the bind in
			// onStart.
			unbindService(cacheConnection);
		}
		trackTitleView = null;
		seekBar = null;
		hideExpandingProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
