/*
 * Runs the track-list screen for one bundled audio playlist: it lists the tracks, drives a bound
 * playback service with start-service intents, and shows that service's state in play and pause
 * buttons, a seek bar, two clocks and a title. The playlist is either built at once from resource
 * arrays or, when expandable, loaded from and expanded into a JSON file by a playlist-manager
 * service, whose answers come back through a broadcast receiver. onStart binds the playback and
 * cache services and registers four receivers, and onStop undoes all of it, so those references
 * are live only between the two. Repeat mode and play order are stored in shared preferences and
 * copied onto both the activity's playlist and the service's. Long-press menus set ringtones,
 * share a track, show track info through a progress dialog and a fetch task, and manage cached
 * downloads.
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
 * Its package-private fields are shared with the receivers and runnables built with this activity,
 * which read and set them directly, so renaming or hiding them touches those classes too.
 */
public class Audio145966 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
	 * each id.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_LOADING_DIALOG = 3;

	private static boolean enabled = true;
	/**
	 * Static, so one helper serves every instance of this screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private Audio145966$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145966$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * At most one refresh task is kept: refreshCacheState cancels the old one before starting
	 * another, and onStop cancels it.
	 */
	private CacheRefreshTask13 cacheRefreshTask;

	// Track info dialog content.
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, taken in onSaveInstanceState while the dialog shows
	 * and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * This field and the five below hold the texts the track info dialog shows; they survive
	 * recreation through the saved-instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// Item whose track info is being fetched.
	AudioItem pendingItem;

	// Fetcher for track info.
	MetadataTask task;

	/**
	 * Compared by isNewHtml; a stream URI equal to it is not fetched and gets empty metadata
	 * instead. Being volatile, a write from any thread is seen by the next read.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist is kept in a file and expanded by the manager rather than built in
	 * place; it decides whether onStop saves and onRestart rereads.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList may restart playback at track 0; that call clears it again.
	 */
	boolean reselectListItem;
	private boolean retainingInstance;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Set when a spinner is asked for before the options menu exists; onCreateOptionsMenu shows it
	 * once refreshItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list rows to get playlist indexes in clicks and context menus; with 0, row 3 is
	 * track 3.
	 */
	private int positionOffset;
	Playlist playlist;
	PlaylistLoadTask loadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	boolean blinkVisible;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private Audio145966$AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	AudioCacheService audioCacheService;
	private Audio145966$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 until onCreate asks MenuHelper for the theme.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceConnected and serviceBindRequested together keep onStart and playTrack from binding
	 * twice and tell onStop whether to unbind.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShare = true;
	boolean finished = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection playbackConnection = new PlaybackServiceConnection13(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection30(this);
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable19(this));
	/**
	 * Posted on the seek bar one second after refreshControls finds the service playing.
	 */
	Runnable progressRefresher = new ProgressUpdateRunnable14(this);

	// Builds the "listening to" text for the given item.
	private String describeItem(AudioItem item) {
		String format;
		// Example: title T, album A, no artist, year Y gives "T (A, Y)"; for a remote item a space
		// and the URI follow. With no title the URI alone is used, and with neither the theme
		// stays empty.
		String theme = "";
		
		if (item != null) {
			theme = item.getTitle();
			if (theme != null && theme.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					theme += " (";
					if (hasAlbum) {
						theme += album;
						if (hasArtist) {
							theme += ", " + artist;
						}
						if (hasYear) {
							theme += ", " + year;
						}
					}
					else if (hasArtist) {
						theme += artist;
						if (hasYear) {
							theme += ", " + year;
						}
					}
					else if (hasYear) {
						theme += year;
					}
					theme += ")";
				}
				if (item.isRemote()) {
					if (theme.length() > 0) {
						theme += " ";
					}
					theme += item.getUri();
				}
			}
			else {
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					theme = item.getUri();
				}
				else {
					theme = "";
				}
			}
		}
		else {
			theme = "";
		}
		// The theme always passes through the listening_to format, even when it is empty.
		format = getString(R.string.listening_to, theme);
		return format;
	}
	
	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid index, a track that is
	 * not a live stream and, for ringtones only, a phone; each failure shows its own toast. On
	 * success it only starts SetRingtoneService, whose outcome comes back as a broadcast to the
	 * ringtone receiver.
	 */
	private void setRingtone(int track, int type) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(track)) {
					item = playlist.getItem(track);
				}
				
				if (item != null) {
					boolean isStream = item.getTrackType().isLiveStream();
					
					if (isStream) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// A device with no phone radio can still take notification and alarm
						// sounds; only the ringtone type is refused.
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	// Loads the saved playlist.
	private void loadPlaylist(long maxAgeMillis) {
		// The reply arrives at the playlist-manager receiver, where PLAYLIST_LOADED swaps in the
		// file's playlist and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.LOAD", null, this, Audio145966_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145966_playlist.json");
		// The age limit goes to the manager in milliseconds; callers here pass 86400000 (24 hours)
		// or 0.
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Does nothing without a list view. The first call creates the adapter, later calls swap the
	 * playlist into the existing one, so one adapter serves the activity's life.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145966));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Row and pixel offset written by saveListPosition; when nothing has been saved
				// both are 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}
			if (reselectListItem && playlist != null && audioService != null) {
				boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
				// Restarts from track 0 when the service is stopped, or when it is paused on a
				// playlist that does not match this one.
				if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
					playTrack(0);
				}
				// Cleared whether or not playback restarted, so only the first refresh after it is
				// set can restart.
				reselectListItem = false;
			}
		}
	}

	// Fills the track info fields from live stream metadata.
	void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The empty check compares by reference with TrackMetadata.empty(), the value
		// postTrackInfo is given when a fetch is skipped.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title the dialog shows the station title, a blank line, then the song.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current and unique listeners,
			// peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream info has no artist, album or year, so those sections of the dialog stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Posts the fetched track info to be displayed.
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Cleared before posting so a state save from here on records no fetch in flight; the
		// handler runs the display step on the thread that created this activity.
		task = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new TrackLoadedRunnable5(this, item, metadata));
		}
	}

	// Changes the play order - sequential versus randomized playback.
	private void setPlayOrder(PlayOrder mode, String message) {
		// Shuffle reorders the activity's playlist; the service's playlist is reshuffled only when
		// its order differs from the activity's, so a service list already in that order is left
		// as it is.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean notSame = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (notSame) {
					servicePlaylist.shuffle();
				}
			}
		}

		showPlayOrder(mode);
		
		// PLAYLIST_MODE in this preferences file is what getPlayOrder reads back; commit writes it
		// before returning.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	// Displays a status icon showing the current play order.
	void showPlayOrder(PlayOrder mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		
		// A layout without the shuffle indicator is left alone.
		if (image != null) {
			switch (mode) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	// Changes the repeat mode and stores it in the preferences.
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service and to the activity's playlist separately, then is stored
		// as REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		showRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE); 
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
}
	
	// Displays an image indicating the current repeat mode.
	void showRepeatMode(RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (image != null) {
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	void setPlaying(boolean playing) {
		// Forced to false unless the service holds this activity's playlist, so another playlist's
		// playback leaves the play button showing. Both buttons are looked up once and then
		// cached.
		playing = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Is the given source already in the audio cache?
	boolean isCached(String source) {
		// True only with a bound cache service, a non-empty source and an existing file at the
		// local path the service gives for it.
		return audioCacheService != null && source != null && source.length() > 0 && new File(audioCacheService.getLocalPath(source)).exists();
	}
	
	boolean isNewHtml(String html) {
		// A null value is never new; any other value is new unless it equals lastBadHtml.
		return html != null && !html.equals(lastBadHtml);
	}
	
	// Plays the given track index within the current playlist.
	void playTrack(int track) {
		// The index is set on the playlist first so the service sees it when the playlist is
		// handed over below.
		if (playlist != null) {
		    playlist.setCurrentIndex(track);
		}
		
		// The item comes from the list adapter, which shows the same playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(track);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The track index rides in the intent; the play action itself is supplied by the
			// service.
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", track);
		    
		    startService(intent);
		    
		    // Dropping the cached title view makes the next refreshControls set the title from the
		    // service's now-playing text.
		    trackTitleView = null;
		    // When not yet connected the same intent is used to bind; the flag stops onStart from
		    // binding a second time and makes onStop unbind.
		    if (!serviceConnected) {
		        serviceBindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		    }
		    else {
		    	refreshControls();
		    }
		}
	}
	
	// Displays a transient message.
	private void showToast(String text) {
		// One Toast is reused, so a new message replaces the one on screen instead of queueing
		// behind it; null or empty text shows nothing.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	// Gets a displayable name for the given ringtone type.
	private String typeName(int type) {
		// Only the three RingtoneManager types have names; any other value throws
		// IllegalArgumentException, and the callers here pass only these three.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	// Displays the total time in canonical form.
	private void setTotalTime(String formatted) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(formatted);
		}
	}
	
	// Displays the current track time in canonical form.
	final void setCurrentTime(String formatted) {
		// The view is cached once found; startProgressIndicator needs currentTimeView, so it does
		// nothing until this has run once.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(formatted);
		}
	}
	
	// Asks the playlist manager to expand the playlist.
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145966_PlaylistManager.class);
		
		// Builds the playlist from name, source, modes and owner only; the resource array ids
		// below go to the manager with the request.
		Playlist playlist = new PlaylistExpander(this)
		    .setName("Audio145966/playlist_608572_608504_145966")
		    .setSource(PlaylistSource.AUTOMATIC)
		    .setPlayOrder(getPlayOrder())
		    .setRepeatMode(getRepeatMode())
		    .setOwner(getClass().getName())
		    .build();
		    
		if (playlist != null) {
			// Handed over through the manager's static holder before the service starts, since the
			// intent itself carries only ids, names and flags.
			Audio145966_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145966_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145966_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145966_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145966_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145966_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden again when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
			// arrives at the manager receiver.
			showRefreshProgress();
		}
		else {
			// With no playlist built, the list is redrawn with the playlist the activity already
			// has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	// Display the current track title.
	final void setTrackTitle(String text) {
		// statusText mirrors the shown title, so the receivers can compare it with the no-track
		// text and it survives recreation.
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// Gets the current repeat mode.
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored name wins, with OFF as the default; valueOf throws for a name that is not
			// a RepeatMode. The playlist, service and OFF fallbacks below apply only when no
			// preferences object comes back.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	// Gets the current play order.
	final PlayOrder getPlayOrder() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE); 
		if (prefs != null) {
			// Same lookup as getRepeatMode, with SEQUENTIAL as the default and fallback.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	// Saves the current position within the track list.
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset, which refreshList feeds to
		// setSelectionFromTop; row 7 scrolled 12 px up is stored as 7 and -12. The playlist's
		// player state and current index are saved alongside.
		ListView listView = getListView();
	    int index = listView.getFirstVisiblePosition();
	    View i = listView.getChildAt(0);
	    int top = (i == null ? 0 : i.getTop());
	    
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	// Is the current playlist playing?
	final boolean isPlayingPlaylist() {
		// The test the controls and receivers use to decide whether the service's state belongs to
		// this screen.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Shows the progress indicator and the current time.
	void startProgressIndicator() {
		// Ends the blinking and shows the clock; without a found clock view nothing changes.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressIndicator() {
		if (progressIndicator != null) {
			// Makes the clock blink, the look used for a paused track.
			progressIndicator.startBlinking();
		}
	}

	// Moves the seek bar back to the start.
	void resetSeekBar() {
		if (seekBar == null) {
			// The seek bar is found again when onStop has cleared it.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Hands the given playlist to the playback service, keeping the
	// service's current track selected where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Called before any of the comparisons below.
				Playlist.prepareComparison();
				// Compared against the activity's current playlist, not newPlaylist; when they are
				// equal the index step is skipped and only the player state is copied.
				if (!oldPlaylist.isEqualTo(playlist)) {
					// A service playing some other playlist is left untouched; this return also
					// skips setPlaylist and refresh.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only when it still points at the item the service is
					// playing; otherwise that item is looked up in the new list, first as an item
					// and then by URI. Example: old index 4 now holds a different track while the
					// service plays X, and X sits at 6 in the new list, so 6 is selected.
					if (currentIndex == -1 || 
						!AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							currentIndex = newPlaylist.indexOf(oldItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(oldItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index of -1 or past the end leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// Is this device a "phone" that can make calls?
	private boolean hasPhone() {
		// A missing telephony service counts as a phone; only PHONE_TYPE_NONE says no.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	final void refreshControls() {
		// Looked up on every call, since onStop clears the cached seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this playlist; its max is the track
			// duration, in the same units as the position.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when the title view is not cached,
					// as after playTrack or onStop clears it.
					if (trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 means none is known, and the bar and clock go to the start;
					// a duration of -1 likewise shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules progressRefresher one second out, only while the service is
						// playing.
						seekBar.postDelayed(progressRefresher, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is set on each refresh.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
				setPlaying(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		// The intent names only the file; the playlist goes over through setCurrentPlaylist, which
		// must happen before the service starts.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.action.SAVE", null, this, Audio145966_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145966_playlist.json");
		Audio145966_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showRefreshProgress() {
		// refreshItem exists only after onCreateOptionsMenu has found it; before that the request
		// is remembered in startProgressWhenReady.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		// Also clears a pending request, so a menu built later shows no spinner.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	private Intent createShareTrackIntent(int index) {
		String message = "";

		// Returns null, after a toast, when there is no playlist or no item at the index; the
		// caller must check.
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {

				message = describeItem(item);

				// Falls back to the app title in the same listening_to wording.
				if (message.length() == 0) {
					String theme = MenuHelper.getAppTitle(this, themeId);
					message = getString(R.string.listening_to, theme);
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}

		Intent intent = null;
		
		if (message.length() > 0) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
		}
		
		return intent;
	}

	private Intent createShareIntent() {
		String message = "";

		// The service's now-playing text is preferred, skipping the no-track text, with a remote
		// item's URI appended; without a track the playlist's current item is described. Unlike
		// the per-track version this never returns null.
		if (audioService != null && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				message = describeItem(playlist.getCurrentItem());
			}
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		return intent;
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
			int itemId = view.getId();
			
			// Play first hands the activity's playlist to the service, so play targets this list
			// at its current index, or 0 when there is no playlist.
			if (itemId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (itemId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (itemId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (itemId == R.id.prev) {
				// While the service plays this list, prev and next go to the service; otherwise
				// only the playlist's current index moves and the rows are redrawn, with no sound.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (itemId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (itemId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; the new one is stored and a toast names it.
				PlayOrder order = getPlayOrder();
				if (order == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (itemId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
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

	// Called when a long press menu item is selected.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		int itemId = item.getItemId();
		// Item ids carry the row position set in onCreateContextMenu; -1 goes straight to the
		// superclass.
		if (itemId != -1) {
			// positionOffset turns the row into a playlist index, as in onCreateContextMenu.
			int track = positionOffset + itemId;
			
			// Group ids: 1 to 3 set ringtone, notification and alarm sound, 4 shares, 6 shows
			// track info, 11 and 12 download with and without autoplay, 13 cancels a download, 14
			// and 15 play, 16 pauses, 17 stops, 18 restarts from the beginning and 19 deletes the
			// cached file.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(track, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(track, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent intent = createShareTrackIntent(track);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(track);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						// onPrepareDialog reads pendingItem when the loading dialog shows and
						// starts the fetch from it.
						pendingItem = trackItem;
						showDialog(TRACK_LOADING_DIALOG);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(track);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
						// With the cache service bound the call is direct; otherwise an intent
						// with the same URI and autoplay flag starts the service.
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(track);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(track);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(track);
				break;

			case 15:
				playTrack(track);
				break;

			case 16:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds.
				if (audioService != null && playlist != null) {
					boolean ok = playlist.isSamePlaylist(audioService.getPlaylist());
					if (ok) {
						ok = playlist.isCurrentIndex(track);
					}
					if (ok) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean ok = playlist.isSamePlaylist(audioService.getPlaylist());
					if (ok) {
						ok = playlist.isCurrentIndex(track);
					}
					if (ok) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean dirty = false;
					boolean ok = playlist.isSamePlaylist(audioService.getPlaylist());
					if (ok) {
						ok = playlist.isCurrentIndex(track);
					}
					if (ok) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Reseek to beginning
						audioService.seekTo(0);
						// The cache's stored progress for the track goes to 0 as well; for a track
						// the service is not on, only that reset happens.
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(track), 0);
						}
						dirty = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(track), 0);
						dirty = true;
					}
					// Rows are redrawn only when something changed.
					if (dirty) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(track);
					if (trackItem != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFile(trackItem.getUri());
						}
						else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups go to the superclass and skip setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls come from a stub; the inflated title gets a fixed colour, and a parse
		// failure keeps the default.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						int textColor = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(textColor);
					}
					catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}

		// Buttons are wired to onClick here; prev and next are not cached, unlike play and pause.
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
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = MenuHelper.getThemeId((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useTabs = false;
	    	MenuHelper.setupActionBar(actionBar, useTabs, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
	    	MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145966_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending;
		// Restores the track info and spinner state written in onSaveInstanceState; the keys must
		// match there exactly, LastBad7Html included.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when an item was being fetched or the dialog was
			// showing.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		reselectListItem = false;

		// With the manager idle, an expandable playlist is loaded from its file and a fixed one is
		// built now from the resource arrays. With the manager busy its broadcast will deliver the
		// playlist, so only the refresh flag and spinner are set up.
		if (!Audio145966_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145966_track_types, R.array.Audio145966_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				boolean expired = false;
				if (!showingTrackInfo && !trackInfoPending) {
					expired = true;
				}
				
				// 86400000 ms is 24 hours; with track info showing or pending the age passed is 0.
				loadPlaylist(expired ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
				 	.setName("Audio145966/playlist_608572_608504_145966")
					.setTracks(this, R.array.Audio145966_track_files, R.array.Audio145966_track_titles, R.array.Audio145966_track_descriptions, R.array.Audio145966_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
		 		 	.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145966_track_types, R.array.Audio145966_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145966_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The display rotation is read once, at creation.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids store the row position, not the index; onContextItemSelected adds
		// positionOffset back.
		int index = info.position + positionOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Without an item the header shows a generic title and only the ringtone, sound
				// and share entries can follow.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone, matching the check in setRingtone.
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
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
        	// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
        	// fields and scroll view.
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
             	.setTitle(R.string.track_info_dialog_title)
             	.setView(trackInfoView)
             	.setPositiveButton(android.R.string.ok, new DialogClickListener7(this))
             	.setOnCancelListener(new DialogCancelListener6(this))
             	.create();
        	break;
		case TRACK_LOADING_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the loading dialog goes to a listener built with this activity.
			progressDialog.setOnCancelListener(new TaskCancelListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent now, built from the playback state at menu creation.
		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept only when the playlist can be refreshed, and a spinner asked for
		// earlier is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;

		// The fetch task is cancelled with interruption, the service and pending item are dropped,
		// and the background image's drawables are released.
		if (task != null) {
			task.cancel(true);
			task = null;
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
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap plays the tapped track at once; negative indexes are ignored.
		int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		int itemId = item.getItemId();
		switch (itemId) {
        case R.id.stop:
	    	if (audioService != null) {
	    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    		startService(intent);
	    	}
			handled = true;
	    	break;
        case R.id.refresh:
			// The list position is saved first, since expansion replaces the list and refreshList
			// restores the position from preferences.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
        case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so MenuHelper and the superclass also see them.
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when there is a playlist.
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
			// This item always ends with the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		// Anything not handled here goes to MenuHelper, then to the superclass.
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// List position, player state and current index are written on every pause.
		saveListPosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Runs each time a dialog is shown; the info dialog fills five optional sections, each
		// heading, divider and text shown only when its text is non-empty.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (t != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						t.setText(trackInfoTitle);
					}
					else {
						t.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean hasArtist = trackInfoArtist != null && trackInfoArtist.length() > 0;
				if (hasArtist) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is applied from a posted runnable, after the description
							// text is set.
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == TRACK_LOADING_DIALOG) {
			// The loading dialog starts the fetch: a live stream gets stream metadata unless its
			// URI equals lastBadHtml, in which case empty metadata is posted at once.
			AudioItem item = pendingItem;
			if (item != null) {
				boolean isLive = item.getTrackType().isLiveStream();
				if (isLive) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackErrorHandler callback = new TrackErrorHandler(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
						task = metadataTask;
						metadataTask.execute(new String[] { item.getUri() });
					}
					else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
				    // Bundled assets are read through a file descriptor at folder/name, so folder
				    // F and file a.mp3 give F/a.mp3; other tracks go through the stream info task.
				    pendingItem = item;
					TrackInfoLoadedHandler callback = new TrackInfoLoadedHandler(this, item);
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						task = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e) {
							e.printStackTrace();
							task = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable7(this, item));
							}
						}
					}
					else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						task = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				// With no pending item the failure message is posted instead.
				handler.post(new UnableToGetTrackInfoRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				// Checks the submenu entries matching the stored order and repeat mode.
				MenuItem selectedItem = shuffleMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int which = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					which = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					which = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					which = R.id.repeat_mode_all;
					break;
				default:
					which = R.id.repeat_mode_off;
					break;
				}
				MenuItem selectedItem = repeatMenu.findItem(which);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only a file-backed playlist is reread: an EXPANDED status asks for a new expansion,
		// SAVED reloads with a 24-hour age limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio145966_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only held here; onResume applies it to the list and clears it.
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
		// retainingInstance goes true here and back to false in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog shows; otherwise the key is not
		// written and onCreate reads 0.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only once: the flags stop a repeat when onStart runs again before onStop, or after
		// playTrack has already bound.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when null; onStop unregisters and nulls it,
		// so each start pairs with one stop.
		if (audioServiceReceiver == null) {
	        final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145966$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
	        final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145966$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
	        final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145966$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
	        final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
	        intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through its field rather than a constructor.
			audioCacheServiceReceiver = new Audio145966$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Runs at each start; while no service is set the seek bar stays disabled.
		refreshControls();
	}

	/**
	 * Cancels the cache refresh task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145966 activity) {
		if (activity.cacheRefreshTask != null) {
			activity.cacheRefreshTask.cancel(true);
			activity.cacheRefreshTask = null;
		}
	}

	/**
	 * Runs the cache refresh task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		cacheRefreshTask = new CacheRefreshTask13();
		cacheRefreshTask.audio = this;
		cacheRefreshTask.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the playlist file unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio145966_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

        // Unbinds if a bind was even requested, and resets both flags so the next onStart binds
        // again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(playbackConnection);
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
        	unbindService(cacheConnection);
        }

       	// Cached views are dropped so refreshControls and setTrackTitle look them up again.
       	trackTitleView = null;
       	seekBar = null;
		
       	// Hides any spinner and clears a pending request.
       	hideRefreshProgress();
        
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
