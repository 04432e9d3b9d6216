/*
 * Runs a screen that lists one fixed set of audio tracks and drives playback of them through a
 * bound AudioService, with downloads handled by AudioCacheService and playlist load, expand and
 * save work handled by Audio146015_PlaylistManager. onCreate either builds the playlist straight
 * from resource arrays or asks the manager to load a saved copy; the manager answers by broadcast,
 * and PlaylistManagerReceiver installs the result through attachPlaylist and setupList. onStart
 * binds the services and registers the broadcast receivers, and onStop undoes both, so the
 * receivers only act while the screen is started. The receivers, click handlers and menu handlers
 * all share the playlist, audioService and view-cache fields on the activity. Shuffle and repeat
 * settings live in the "AudioActivity" shared preferences and are reread on each use, so the
 * stored value wins over the one held by a playlist.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * A list activity that is also the click listener for the play, pause, previous, next, shuffle and
 * repeat controls wired up in onCreate; onClick tells them apart by view id.
 */
public class Audio146015 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Receives cache broadcasts: each redraws the rows, and a download that ends in ERROR or
	 * CANCELLED is also told in a toast.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Not final and not set by a constructor: onStart assigns it right after creating the
		 * receiver and before registering it, and onReceive dereferences it without a null check.
		 */
		Audio146015 screen;

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Every cache broadcast redraws the rows, so per-row download state is refreshed on
			// each status, download, delete or load event.
			BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The status extra is compared against the enum constant names, so it must carry
			// exactly CacheState.ERROR.name() or CacheState.CANCELLED.name() to raise a toast; any
			// other value or a missing extra only redraws.
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
			if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
				Toast.makeText(screen, CacheState.ERROR.name().equals(status) ? R.string.download_failed
						: R.string.download_cancelled, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Turns player broadcasts into seek bar, time, title and button updates; everything it does is
	 * skipped unless the service is playing this screen's own playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio146015 screen;

		public AudioServiceReceiver(Audio146015 audio) {
			super();
			screen = audio;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about some other playlist the service may be playing are ignored
			// entirely, so this screen's controls are never moved by them.
			if (screen.isServicePlayingPlaylist()) {
				if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
					int playerType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

					// Enum.valueOf throws on a missing or unknown state name, so the STATE extra
					// must hold a PlayerState constant name.
					PlayerState event = PlayerState.valueOf(state);
					
					switch (event) {
						case Stopped:

							screen.resetSeekBar();
							screen.updatePlayPauseButtons(false);
							screen.revealCurrentTime();
							// The title is blanked on stop unless it already shows the no_track
							// text, which is left in place.
							if (screen.statusText != null && !screen.statusText.equals(screen.getString(R.string.no_track))) {
								screen.setTrackTitle("");
							}
							break;

						// Preparing shows the service's now-playing text, switches to the pause
						// button and resets progress to zero before any position broadcast
						// arrives.
						case Preparing:
							if (screen.audioService != null) {
								screen.setTrackTitle(screen.audioService.getNowPlayingText());
							}
							screen.updatePlayPauseButtons(true);
							screen.revealCurrentTime();
							if (screen.seekBar != null)
								screen.seekBar.setProgress(0);

							screen.setTimeCurrent("0:00");
							break;

						case Playing:
							
							// updateSeekBar rereads duration and position from the service and
							// schedules progressUpdater while playing.
							screen.updateSeekBar();
							screen.updatePlayPauseButtons(true);
							screen.revealCurrentTime();
							break;

						// Paused keeps the pause state on the buttons and starts blinking the
						// current time through actionHelper; revealCurrentTime stops that blinking
						// on the next state change.
						case Paused:
							screen.updatePlayPauseButtons(false);
							if (screen.actionHelper != null) {
								screen.actionHelper.startBlinking();
							}
							break;

						default:
							break;
					}					
					// The rows are redrawn after every state change, whatever the state, so the
					// row marking the current track reflects the new player state.
					BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
							
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
					if (screen.seekBar != null) {
						// The position is fed straight to setProgress, so it must be in the same
						// units as the seek bar maximum, which updateSeekBar sets from the
						// service's getDuration.
						int p = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);

						screen.seekBar.setProgress(p);
						screen.setTimeCurrent(TimeFormatter.format(p));
					}

				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes the no_track string; a real text is blanked
					// when the service reports Stopped and the title is not already no_track,
					// matching what the Stopped case does.
					if (text == null || text.length() == 0) {
						text = screen.getString(R.string.no_track);						
					} else if (screen.audioService != null) {
						PlayerState st = screen.audioService.getState();
						if (st == PlayerState.Stopped && screen.statusText != null
								&& !screen.statusText.equals(screen.getString(R.string.no_track))) {
							text = "";
						}
					}
					screen.setTrackTitle(text);
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {

					String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
					// Only a non-null message replaces the title; an ERROR broadcast without one
					// changes nothing.
					if (errorMessage != null) {
						screen.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Takes the results of LOAD, EXPAND and SAVE requests sent to the playlist manager. Loaded and
	 * expanded playlists are picked up through the manager's static current playlist rather than
	 * through the intent.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio146015 screen;

		public PlaylistManagerReceiver(Audio146015 audio) {
			super();
			screen = audio;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
							
				// Worked out before screen.playlist is replaced: true when the service holds no
				// playlist or holds the one this screen had. It can only be true when audioService
				// is non-null, which is what makes the later unguarded audioService calls
				// reachable.
				boolean playlistAttached = false;
				if (screen.audioService != null) {
					playlistAttached = (screen.audioService.getPlaylist() == null) || screen.audioService.getPlaylist().isSamePlaylist(screen.playlist);
				}
				// The stored repeat mode and play order are read first and then forced onto the
				// loaded playlist, so the saved file never overrides the user's current settings.
				RepeatMode stashedRepeatMode = screen.getRepeatMode();
				PlayOrder stashedPlayOrder = screen.getPlaylistMode();
				// The manager hands back the loaded playlist through a static slot; a null there
				// means nothing usable was loaded, and the screen keeps its old playlist.
				Playlist tmp = Audio146015_PlaylistManager.getCurrentPlaylist();

				if (tmp != null) {
					screen.playlist = tmp;
					screen.playlist.setRepeatMode(stashedRepeatMode);
					screen.playlist.setPlayOrder(stashedPlayOrder);
					screen.attachPlaylist(screen.playlist);

					// setupList reuses the existing adapter if there is one and only swaps its
					// playlist, then restores the saved scroll position.
					screen.setupList(screen.getListView());
					
					screen.updateShuffleIndicator(screen.getPlaylistMode());
					screen.updateRepeatIndicator(screen.getRepeatMode());	
					
					// The loaded playlist is written back at once, now carrying the current modes.
					screen.savePlaylist();
					
					// attachPlaylist may already have given the playlist to the service; this
					// hands it over again only when the service had no playlist or had this
					// screen's.
					if (playlistAttached) {
						screen.audioService.setPlaylist(screen.playlist);
						screen.audioService.refresh();
					}	
					screen.updateSeekBar();
					// If the service is paused on this playlist, blinking is restarted because the
					// list and controls were just rebuilt.
					if (screen.audioService != null && screen.isServicePlayingPlaylist() && screen.audioService.getState() == PlayerState.Paused) {

						if (screen.actionHelper != null) {
							screen.actionHelper.startBlinking();
						}
					}	
					
				}				
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {						
				// No usable saved copy: the playlist is rebuilt from the resource arrays through
				// an EXPAND request, whose answer comes back as PLAYLIST_EXPANDED.
				screen.expandPlaylist();				
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {						
				boolean playlistAttached = false;
				if (screen.audioService != null) {
					playlistAttached = (screen.audioService.getPlaylist() == null) || screen.audioService.getPlaylist().isSamePlaylist(screen.playlist);
				}
				RepeatMode repeatMode = screen.getRepeatMode();
				PlayOrder playOrder = screen.getPlaylistMode();
				Playlist tmp = Audio146015_PlaylistManager.getCurrentPlaylist();

				if (tmp != null) {
					screen.playlist = tmp;
					screen.playlist.setRepeatMode(repeatMode);
					screen.playlist.setPlayOrder(playOrder);
					screen.attachPlaylist(screen.playlist);

					screen.setupList(screen.getListView());

					screen.updateShuffleIndicator(screen.getPlaylistMode());
					screen.updateRepeatIndicator(screen.getRepeatMode());

					if (playlistAttached) {
						screen.audioService.setPlaylist(screen.playlist);
						screen.audioService.refresh();
					}		
				}				
				// The refresh spinner is hidden whether or not an expanded playlist was found.
				screen.hideRefreshProgress();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra key uses the manager's prefix, unlike the actions; a missing
				// extra is ignored, and an unknown name throws from valueOf.
				String strStatus = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
				if (strStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(strStatus);						
					switch (status) {
						// Only a failed expand acts here, by stopping the refresh spinner that
						// expandPlaylist started.
						case ERROR_EXPANDING:

							screen.hideRefreshProgress();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio146015 screen;

		public SetRingtoneReceiver(Audio146015 audio) {
			super();
			screen = audio;
		}

		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no handling on this screen.
		}
	}

	
	/**
	 * Holds whichever metadata fetch the track info progress dialog started; onDestroy cancels it
	 * and postTrackInfo clears it when a result is delivered.
	 */
	MetadataTask metadataTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The playlist this screen shows; null until onCreate builds it or the playlist manager
	 * delivers one.
	 */
	Playlist playlist;
	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored with
	 * the rest of the track info state.
	 */
	int trackInfoScrollY;
	private final Handler uiHandler = new Handler();
	/**
	 * Decides whether the options menu keeps the refresh item; set for expandable playlists and
	 * carried across recreation.
	 */
	private boolean refreshNeeded;
	PlaylistLoadTask playlistLoadTask;
	/**
	 * Compared against a live stream's uri by isNewTrack; it is restored and saved with the
	 * instance state.
	 */
	volatile String lastBad7Html;
	/**
	 * The track whose details dialog 3 is fetching; saved as a Parcelable so a recreated activity
	 * knows a fetch was in progress.
	 */
	AudioItem gettingTrackInfoItem;
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop and in onCacheDisconnected.
	 */
	private android.os.AsyncTask trackInfoTask;
	SeekBar seekBar;
	private TextView timeTotalView;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	/**
	 * When true, setupList starts track 0 if the service is stopped, or paused on a different
	 * playlist, and then clears the flag.
	 */
	boolean needsPlaylistRefresh;
	private boolean playlistExpandable;
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable listState;
	/**
	 * Restored from saved state; dialog 2 only fills its fields while this is true, and
	 * onSaveInstanceState only records the dialog scroll then.
	 */
	boolean showingTrackInfo;
	String trackInfoArtist;
	private boolean isPaused;
	String trackInfoTitle;
	TextView timeCurrentView;
	/** Flipped by AltBlinkRunnable on each blink of the current time. */
	boolean blinkVisible;
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * honours it once the item is found.
	 */
	private boolean startProgressWhenReady;
	String trackInfoYear;
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater;
	/**
	 * Last text given to setTrackTitle, kept even when no title view is found; compared against
	 * no_track by the receivers and saved in the instance state.
	 */
	String statusText;
	String trackInfoDescription;
	private TextView trackTitleView;
	/**
	 * Read throughout with null checks; onDestroy sets it to null.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean isBound;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Drives the blinking of the current time while paused; startBlinking and stopBlinking are
	 * called from the receivers and revealCurrentTime.
	 */
	ProgressIndicator actionHelper;
	/**
	 * Added to list positions to get playlist indices; it starts at 0, so a list position equals
	 * the playlist index unless it is changed.
	 */
	private int groupOffset;
	private ImageView backgroundImage;
	boolean pendingAutoPlay;
	private PlayerType playlistMode;
	/**
	 * A single toast reused by showToast, so quick repeated mode changes replace its text instead
	 * of queuing several toasts.
	 */
	private Toast infoToast;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Together with isServiceBindPending, this keeps onStart from binding twice; onStop unbinds
	 * when either is set and clears both.
	 */
	boolean isBindRequested;
	private boolean isServiceBindPending;
	/**
	 * These show-flags all start true and decide which context menu entries and share action are
	 * offered and acted on.
	 */
	private boolean showRingtoneMenu;
	private boolean showNotificationMenu;
	private boolean showAlarmMenu;
	private boolean showShareMenu;
	private boolean showShareAction;
	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int initialRotation;
	/**
	 * Starts at -1 and is filled from MenuHelper.getThemeId in onCreate; it is the value passed to
	 * the MenuHelper theming and title calls.
	 */
	int currentDisplayRotation;
	
	private static boolean isEnabled = true;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate asks it whether the
	 * action bar shows home-as-up.
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	{
		// This initializer runs for each new instance before onCreate, so the service connections,
		// blink helper and progress runnable all exist before onStart can bind.
		currentDisplayRotation = -1;
		groupOffset = 0;
		playlistMode= PlayerType.STREAM;
		infoToast = null;
		isBindRequested = false;
		isServiceBindPending = false;
		showRingtoneMenu = true;
		showNotificationMenu = true;
		showAlarmMenu = true;
		showShareMenu = true;
		showShareAction = true;
		pendingAutoPlay = false;
		initialRotation = -1;
		playerConnection = new AltPlaybackServiceConnection(this);
		cacheConnection = new AltCacheServiceConnection(this);
		actionHelper = new ProgressIndicator(new AltBlinkRunnable(this));		
		progressUpdater = new ProgressUpdateRunnable015(this);		
	}
	
	/**
	 * Builds the share text for one item. With a title, nonblank artist, album and year are added
	 * in brackets: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; a
	 * remote item then gets a space and its uri. Without a title the uri alone is used, or an
	 * empty name. The result is always wrapped in the listening_to format, including for a null
	 * item.
	 */
	private String buildTitle(AudioItem item) {
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name != null && name.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					name += " (";
					if (haveArtist) {
						name += artist;
						if (haveAlbum) {
							name += ", " + album;
						}
						if (haveYear) {
							name += ", " + year;
						}
					} else if (haveAlbum) {	
						name += album;
						if (haveYear) {
							name += ", " + year;
						}
					} else if (haveYear) {
						name += year;
					}
					name += ")";
				}
				if (item.isRemote()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			} else {			
				String str = item.getUri();
				if (str != null && str.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			}
		}
		return getString(R.string.listening_to, name);
	}
	
	private void setRingtone(int selection, int ringtoneType) {

		// The ringtone work needs external storage, so anything but MEDIA_MOUNTED stops here with
		// a toast naming the ringtone type.
		String externalStorageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range selection leaves item null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(selection)) {
					item = playlist.getItem(selection);					
				}

				if (item != null) {
					// Live streams have no file to use as a ringtone and are refused.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								   Toast.LENGTH_LONG).show();
					} else if (isPhoneIdle() || !(ringtoneType == RingtoneManager.TYPE_RINGTONE)) {

						// The item, the playlist folder and the type go to SetRingtoneService; its
						// RINGTONE_SET or ERROR broadcast is what SetRingtoneReceiver listens for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					   Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file; the answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 as the maximum age while track
	 * info is involved, otherwise one day; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.action.LOAD", null, this, Audio146015_PlaylistManager.class);

		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146015_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}
	
	/**
	 * Attaches the playlist to the list, restores the last saved scroll position and, when
	 * needsPlaylistRefresh is set, starts playback. Called on first build and after every load or
	 * expand.
	 */
	void setupList(ListView listView) {
		if (listView != null) {
			PlaylistAdapter adapter;

			// The adapter is created once; later calls keep it and only swap its playlist, so list
			// listeners and the context menu keep working.
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146015);
				setListAdapter(adapter);
			} else {

				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {

					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences is this activity's own private file, separate from the
			// "AudioActivity" file that holds the modes; listIndex and listTop are written by
			// savePlaybackPosition.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				ListView view = getListView();
				// Example: after savePlaybackPosition stored index 7 and top -20, the list reopens
				// with row 7 scrolled 20 pixels above the top edge.
				view.setSelectionFromTop(index, top);
			}

			if (needsPlaylistRefresh && playlist != null && audioService != null) {

				boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

				// Playback starts from track 0 only when the service is stopped, or paused on
				// another playlist; a pause on this same playlist is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
					playTrack(0);
				}	
				needsPlaylistRefresh = false;
			}			
		}
	}

	// Fills the track info fields from the item and, when available, the stream metadata.
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata counts only when non-null and not the very object TrackMetadata.empty()
		// returns, compared by reference; otherwise just the item title is used and the stream
		// section is left blank.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title becomes the item title, a blank line and then
				// the song, for example "Station", empty line, "Song".
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online, zero as offline; the listener counts and bitrate
			// follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for any track shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// True when the cache service holds a downloaded file for the given uri.
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	private void attachPlaylist(Playlist playlist2) {
		// Nothing happens until both the service and a playlist exist; onStart binding and the
		// manager's broadcast may arrive in either order.
		if (audioService != null && playlist2 != null) {
			Playlist p = audioService.getPlaylist();
			if (p != null) {

				// prepareComparison must run before isEqualTo.
				Playlist.prepareComparison();
				if (!p.isEqualTo(playlist)) {
					if (!p.isSamePlaylist(playlist2)) {
						// A service busy with an unrelated playlist is left untouched and the new
						// playlist is not handed over.
						return;
					}
					// The service's own index is kept only if it still points at the item the
					// service is playing; otherwise that item is searched for in the new playlist,
					// first as an item and then by uri. Example: the service plays X at index 3,
					// the reloaded playlist holds X at 5, so index 5 becomes current.
					int newCurrentIndex = p.getCurrentIndex();
					if (newCurrentIndex == -1 || !AudioItem.isSame(p.getItem(newCurrentIndex), audioService.getCurrentItem())) {
						AudioItem currentSong = audioService.getCurrentItem();
						if (currentSong != null) {
							newCurrentIndex = playlist2.indexOf(currentSong);
							if (newCurrentIndex == -1) {
								newCurrentIndex = playlist2.indexOfUri(currentSong.getUri());
							}
						} else {
							newCurrentIndex = -1;
						}
					}
					// An index that was not found, -1, leaves the new playlist's current index as
					// it was.
					if (playlist2.isValidIndex(newCurrentIndex)) {
						playlist2.setCurrentIndex(newCurrentIndex);
					}
				}
				// The service's player state is copied so the rows can show whether the current
				// track is playing or paused.
				playlist2.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist2);
			audioService.refresh();
		}
	}
	
	private void showToast(String message) {
		// Null or empty messages show nothing; the toast is created on first use and then only has
		// its text replaced.
		if (message != null && message.length() > 0) {
			if (infoToast == null) {
				infoToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (infoToast != null) {
				infoToast.setText(message);
				infoToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any type other than ringtone,
	 * notification or alarm throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String type;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: 
			type = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			type = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return type;
	}
	
	private void setTimeTotal(String timeTotal) {
		// The view is looked up once and cached; a missing view makes the call do nothing.
		if (timeTotalView == null) {
			timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}
	
	/**
	 * Stops the pause blinking and makes the current time visible; it does nothing until
	 * setTimeCurrent has found the view.
	 */
	private void revealCurrentTime() {
		if (actionHelper != null && this.timeCurrentView != null) {
			actionHelper.stopBlinking();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void setTimeCurrent(String timeCurrent) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrent);
		}
	}

	/**
	 * Rebuilds the playlist from resource arrays through the manager's EXPAND action. A
	 * PlaylistExpander result without tracks is stored as the manager's current playlist first,
	 * then the resource ids are sent; the manager saves the result and answers with
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.action.EXPAND", null, getApplicationContext(),
					   Audio146015_PlaylistManager.class);

      	// Same name onCreate gives the directly built playlist, so both build paths name the
      	// playlist the same way.
      	String baseDir = "Audio146015/playlist_608572_608504_146015";
		Playlist earlyExpand = new PlaylistExpander(this)
				.setName(baseDir)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (earlyExpand != null) {

			// Stored before startService so the manager finds the playlist it is to expand.
			Audio146015_PlaylistManager.setCurrentPlaylist(earlyExpand);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146015_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146015_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146015_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146015_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146015_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// The spinner goes on now and is taken off by PlaylistManagerReceiver on
			// PLAYLIST_EXPANDED or ERROR_EXPANDING.
			showRefreshProgress();
		} else {			
			// If the expander builds nothing, the existing playlist is shown again instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.setupList(getListView());
		}
	}
	
	final void setTrackTitle(String trackTitle) {
		// Stored first so statusText reflects the request even when the title view does not exist
		// yet.
		this.statusText = trackTitle;		
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Repeat mode comes from the "AudioActivity" preferences, OFF when unset. Enum.valueOf never
	 * returns null and throws on an unknown name, so the fallback chain below is reached only if
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
 
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        } 
        
        if (repeatMode == null) {
        	if (playlist != null) {
        		repeatMode = playlist.getRepeatMode();
        	} else if (audioService != null) {
        		repeatMode = audioService.getRepeatMode();
        	} else {
        		repeatMode = RepeatMode.OFF;
        	}
        }  
        
        return repeatMode;		
	}

	/**
	 * Same lookup as getRepeatMode for the play order, SEQUENTIAL when unset; the PLAYLIST_MODE
	 * key is written by setPlaylistMode.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
 
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        } 
        
        if (playOrder == null) {
        	if (playlist != null) {
        		playOrder = playlist.getPlayOrder();
        	} else if (audioService != null) {
        		playOrder = audioService.getPlayOrder();
        	} else {
        		playOrder = PlayOrder.SEQUENTIAL;
        	}
        }  
        
        return playOrder;		
	}
	
	/**
	 * Records the first visible row and its top pixel offset, which is zero or negative when the
	 * row is partly scrolled off, plus the playlist's player state and current index, in this
	 * activity's private preferences.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();	

		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null) {

			 SharedPreferences.Editor editor = settings.edit();
			 if (editor != null) {
				editor.putInt("listIndex", index);  
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the position is on disk before onPause or a
				// refresh continues.
				editor.commit();						
			}				
		}		
	}

	/**
	 * True only when the service holds this screen's playlist; the receivers, seek bar, play and
	 * pause buttons and the previous and next buttons all use it to decide whether the service's
	 * state applies here.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isPhoneIdle() {

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// True when no TelephonyManager is available or the device reports a phone type other than
		// PHONE_TYPE_NONE.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Share text, in order of preference: the service's now-playing text unless it is no_track,
	 * followed by the uri of a remote current track; else the playlist's current item through
	 * buildTitle; else the app title. Each is wrapped in the listening_to format.
	 */
	private Intent buildShareIntent() {

		String trackName = "";

		if (audioService != null && audioService.hasTrack()) {	

			String currentTrackTitle = audioService.getNowPlayingText();
			if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, currentTrackTitle);
			} 
			
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackName = buildTitle(playlist.getCurrentItem());
		}
		
		if (trackName.length() == 0) {
			// Falls back to the app title so a share is never empty.
			trackName = getString(R.string.listening_to, MenuHelper.getAppTitle(this, currentDisplayRotation));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);

		return intent;
	}
	
	private void showRefreshProgress() {

		// Before the options menu exists there is no item to spin, so the request is kept in
		// startProgressWhenReady.
		if (refreshItem != null) {

			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	private void resetSeekBar() {
		// Resets progress and the current time to zero, looking up the seek bar if onStop cleared
		// it.
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	final void hideRefreshProgress() {
		// Clears the pending request too, so a later onCreateOptionsMenu does not start a spinner
		// that is no longer wanted.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	final void updateSeekBar() {
		// Looked up on every call because onStop nulls the cached seek bar.
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service is playing this screen's playlist, so
			// dragging can only seek that playlist.
			if (audioService == null || !isServicePlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service's duration; a position of -1 from the service
					// means unknown and is shown as 0:00, as is a duration of -1.
					seekBar.setMax(audioService.getDuration());
					// playTrack clears the cached title view, so the first update after starting a
					// track also pulls the service's now-playing text.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();

					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int timeTotal = audioService.getDuration();

					if (timeTotal != -1) {
						setTimeTotal(TimeFormatter.format(timeTotal));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						// progressUpdater is posted only while playing; a paused or stopped
						// service leaves the bar still.
						seekBar.postDelayed(progressUpdater, 1000L);						
					}			
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on each enabled update.
				seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * The playlist goes into the manager's static slot before the SAVE request is sent, so the
	 * manager saves this exact object.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.action.SAVE", null, this, Audio146015_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146015_playlist.json");
		Audio146015_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		// LifecycleHelper runs before the default back handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {	
				if (audioService != null) {
					// Play hands the playlist to the service first, then asks it to play the
					// playlist's current index, or 0 with no playlist, through a start intent.
					audioService.setPlaylist(playlist);
					audioService.refresh();
	                Intent intent = new Intent(audioService.getPlayAction(),
	                        null, this, audioService.getClass());
	                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0); 
	                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);	
				}								
			} else if (id == R.id.pause) {
				if (audioService != null) {
		            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}				
			} else if (id == R.id.stop) {
				if (audioService != null) {
		            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}				
			} else if (id == R.id.prev) {
				// When the service plays this playlist it moves to the previous track itself;
				// otherwise only the local current index moves and the rows are redrawn, with no
				// playback.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {

				// Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode rather
				// than on the playlist.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {

				RepeatMode currentMode = getRepeatMode();
				
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
				switch (currentMode) {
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

	/**
	 * Context menu items carry the list position as their item id and the action as their group
	 * id; the position plus groupOffset gives the playlist index. Groups 1 to 3 set a ringtone,
	 * notification or alarm sound, 4 shares, 6 opens track info, 11 and 12 download with and
	 * without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and
	 * 19 deletes the cached file.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean retval = true;

		int selection = menuItem.getItemId();
		// An item id of -1 is not a row, so it goes to the default handling.
		if (selection != -1) {
			selection = selection + groupOffset;

			switch (menuItem.getGroupId()) {
			case 1:
				if (showRingtoneMenu) {
					setRingtone(selection, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (showNotificationMenu) {
					setRingtone(selection, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (showAlarmMenu) {
					setRingtone(selection, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (showShareMenu) {

					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem item = playlist.getItem(selection);
						if (item != null) {
							// The share text for the chosen row is built like the options menu
							// share but from that item.
							String title = buildTitle(item);
							if (title.length() == 0) {
								title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, currentDisplayRotation));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);						
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {			
						startActivity(shareIntent);
					}
				}
				break;

			case 6:

				if (playlist != null) {
					AudioItem item = playlist.getItem(selection);
					if (item != null) {
						boolean isLive = item.getTrackType().isLiveStream();

						// The item is stored for onPrepareDialog, which starts the fetch when
						// dialog 3 is shown.
						gettingTrackInfoItem = item;						
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(selection);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {

							// The third argument is true here and false for group 12, matching the
							// AUTOPLAY extra sent on the unbound path.
							audioCacheService.startDownload(item.getUri(), false, true);
						} else {

							// Without a bound cache service the same download is requested through
							// a start intent to AudioCacheService.
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
										   getApplicationContext(),
										   AudioCacheService.class);

							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(selection);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {

							audioCacheService.startDownload(item.getUri(), false, false);
						} else {

							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
										   getApplicationContext(),
										   AudioCacheService.class);

							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}
				break;

			case 13:

				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(selection);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;

			case 14:
				playTrack(selection);
				break;

			case 15:
				playTrack(selection);
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind only act when the chosen row is the track the service
					// is playing from this playlist.
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(selection);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getPauseAction(), null,
								   this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(selection);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getStopAction(), null,
								   this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean shouldRefresh = false;
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(selection);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Rewind moves the service to 0 and also clears the stored download
						// progress for that uri; a row that is not playing only has its stored
						// progress cleared, which needs the cache service.
						audioService.seekTo(0);						
						shouldRefresh = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(selection), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(selection), 0);
						shouldRefresh = true;
					}
					if (shouldRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:

				if (playlist != null) {
					AudioItem item = playlist.getItem(selection);
					if (item != null) {
						if (audioCacheService != null) {

							// Deletion goes to the bound cache service, or through a DELETE start
							// intent when it is not bound.
							audioCacheService.removeFile(item.getUri());
						} else {

							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
										   getApplicationContext(),
										   AudioCacheService.class);

							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				retval = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			retval = super.onContextItemSelected(menuItem);
		}

		return retval;
	}
	
	/**
	 * Builds the controls, applies the theme, restores saved state and then chooses the playlist
	 * source: an expandable playlist is loaded through the manager, otherwise a fixed playlist is
	 * built from resource arrays and shown at once.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is replaced by the music controls layout; NO_ID as the inflated id leaves
			// the inflated root with its own id.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);	
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color that fails to parse is ignored and the title keeps its default
						// color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));							
					} catch (IllegalArgumentException e) {} 
				}
			}
		}		

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
				
		ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// The initializer sets -1 for each new instance, so every instance reads the theme id
		// here.
		if (currentDisplayRotation == -1) {
			currentDisplayRotation = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, currentDisplayRotation);
		}
		
		ListView listView = getListView(); 
		// Long-pressing a row calls onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.audio146015_background_image);
		} 
		
		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

        boolean hasTrackInfo = false;		
		if (savedInstanceState != null) {
			
			// The keys read here must match those written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				// A fetch that was under way counts as open track info, which makes the load below
				// use a zero maximum age.
				hasTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored title is pushed into the view at once.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");				
		}
		
		needsPlaylistRefresh = false;
		// A load or expand already running, for example across recreation, is not started again;
		// its result will reach the receiver registered in onStart.
		if (!Audio146015_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146015_track_types, R.array.Audio146015_track_files);
			
			if (playlistExpandable) {
				refreshNeeded = true;
				// The maximum age is 0 while track info is showing or being fetched and one day
				// otherwise; the playlist arrives later through PlaylistManagerReceiver.
				loadPlaylist((showingTrackInfo || hasTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {		
				// Tracks come from four parallel resource arrays of files, titles, descriptions
				// and types, and the order and repeat mode from the stored preferences.
				playlist = new PlaylistExpander(this)
						.setName("Audio146015/playlist_608572_608504_146015")
						.setTracks(
							this, R.array.Audio146015_track_files, R.array.Audio146015_track_titles, R.array.Audio146015_track_descriptions, R.array.Audio146015_track_types
						)				
						.setSource(PlaylistSource.AUTOMATIC)				
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				setupList(listView);
			}
		} else {
			// On a fresh start while the manager is busy, expandable and refresh state are worked
			// out again, since nothing was restored.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146015_track_types, R.array.Audio146015_track_files);
				refreshNeeded = playlistExpandable;				
			}
			if (Audio146015_PlaylistManager.isExpanding(this)) {
				// An expand still running keeps showing the spinner; showRefreshProgress defers it
				// until the menu exists.
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the long-press menu for one row. Every item uses the row position as its id, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + groupOffset;
		// Rows outside the playlist get no menu entries at all.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// Group 6 opens the track info dialog through onContextItemSelected.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry only appears when isPhoneIdle is true; notification, alarm and
			// share depend only on their show-flags.
			if (showRingtoneMenu && isPhoneIdle()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (showNotificationMenu) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (showAlarmMenu) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (showShareMenu) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Creates the managed dialogs: 0 is about, 2 shows track info and 3 is the spinner shown while
	 * details are fetched. Filling and fetching happen in onPrepareDialog, which runs on every
	 * showing.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
			
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// child views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		    dialog = new AlertDialog.Builder(this)
		    			 .setTitle(R.string.track_info_dialog_title)
		                 .setView(trackInfoView)
		                 .setPositiveButton(android.R.string.ok,
		                	 new TrackInfoOkListener015(this))
		                 .setOnCancelListener(new TrackInfoCancelListener015(this))
		                 .create();
		    break;
		    
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new TrackInfoProgressCancelListener015(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share action's intent is built now from the current track, so it reflects the moment
		// the menu was created.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {  
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}				
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The shared default menu is added after this screen's items.
		inflater.inflate(R.menu.default_options_menu, menu);		

		// The refresh item is kept only when refreshNeeded; a spinner requested before the menu
		// existed starts now.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running metadata fetch, drops the service reference and releases the background
	 * image drawables.
	 */
	protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
		super.onDestroy();		

		AudioService iface = audioService;
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackInfoItem = null;		
		audioService = null;	
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the tapped row; the position plus groupOffset gives the playlist index.
		int index = position + groupOffset;

		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// An unconsumed item falls through to MenuHelper and then to the default handling.
		boolean consumed = true;
		
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService iface = audioService;						
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
			
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
					audioService.getClass()));
			}	
			break;
			
		// The submenu parents return unconsumed so their submenus open normally.
		case R.id.shuffle_mode:	
			consumed = false;
			break;
				
		case R.id.shuffle_mode_on:
			// The shuffle setting is applied without a toast and still returned unconsumed, so
			// MenuHelper and the default handling also see it.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			consumed = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			consumed = false;
			break;				
			
		case R.id.repeat_mode:
			consumed = false;
			break;
			
		// Repeat settings apply only when a playlist exists; otherwise the item passes on
		// unconsumed.
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				consumed = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				consumed = false;
			}
			break; 
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				consumed = false;
			}
			break;	
			
		case R.id.share:	
			startActivity(buildShareIntent());
			break;

		case R.id.refresh:
			// The scroll position is saved first so that setupList returns to it after the expand
			// rebuilds the list.
			savePlaybackPosition();
			expandPlaylist();
			break;
				
		default:
			consumed = false;
			break;
		}
		
		return consumed 
		       || MenuHelper.handleOptionsItem(this, item) 
		       || super.onOptionsItemSelected(item);
	}
	
    protected void onPause() {
    	LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so setupList can restore it later.
		savePlaybackPosition();
		isPaused = false;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2: the title always shows, using the track_has_no_title text when empty; each
		// other section, with its heading and line, is shown only when its text is non-empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);	
					} else {
						titleTextView.setText(
							getString(R.string.track_has_no_title));
					}
				}

				View artistTitleView =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistUnderlineView =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)
					trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistTitleView != null) {
						artistTitleView.setVisibility(View.VISIBLE);
					}
					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTitleView != null) {
						artistTitleView.setVisibility(View.GONE);
					}
					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumTitleView =
					trackInfoView.findViewById(R.id.album_heading);
				View albumUnderlineView =
					trackInfoView.findViewById(R.id.album_line);				
				TextView albumTextView = (TextView)
					trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumTitleView != null) {
						albumTitleView.setVisibility(View.VISIBLE);
					}
					if (albumUnderlineView != null) {
						albumUnderlineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTitleView != null) {
						albumTitleView.setVisibility(View.GONE);
					}
					if (albumUnderlineView != null) {
						albumUnderlineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				View yearTitleView = trackInfoView.findViewById(R.id.year_heading);
				View yearUnderlineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)
					trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearTitleView != null) {
						yearTitleView.setVisibility(View.VISIBLE);
					}
					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTitleView != null) {
						yearTitleView.setVisibility(View.GONE);
					}
					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastTitleView =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastUnderlineView =
					trackInfoView.findViewById(R.id.shoutcast_line);				
				TextView shoutcastTextView = (TextView)
					trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastTitleView != null) {
						shoutcastTitleView.setVisibility(View.VISIBLE);
					}
					if (shoutcastUnderlineView != null) {
						shoutcastUnderlineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTitleView != null) {
						shoutcastTitleView.setVisibility(View.GONE);
					}
					if (shoutcastUnderlineView != null) {
						shoutcastUnderlineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}			
				
				View descriptionTitleView =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionUnderlineView =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)
					trackInfoView.findViewById(R.id.description_text);						
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionTitleView != null) {
						descriptionTitleView.setVisibility(View.VISIBLE);
					}
					if (descriptionUnderlineView != null) {
						descriptionUnderlineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(
							trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {		
							// Posted so the scroll runs after the dialog is laid out.
							scrollView.post(new ScrollToDescriptionRunnable(this, scrollView));			
						}
					}
				} else {
					if (descriptionTitleView != null) {
						descriptionTitleView.setVisibility(View.GONE);
					}
					if (descriptionUnderlineView != null) {
						descriptionUnderlineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}	
			}			
		} else if (id == 3) {
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
		            // A live stream is fetched only when its uri differs from lastBad7Html;
		            // otherwise empty metadata is posted at once.
		            if (isNewTrack(item.getUri())) {
		            	gettingTrackInfoItem = item;

						MetadataCallback015 callback = new MetadataCallback015(this, item);			  				            	
		            	MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
		            	metadataTask = fetchTask;
		            	fetchTask.execute(new String[] { item.getUri() });
		            } else {

		            	postTrackInfo(item, TrackMetadata.empty());
		            }
				} else {
					gettingTrackInfoItem = item;					
					TrackInfoCallback015 callback = new TrackInfoCallback015(this, item);
					
					// Bundled assets are opened from the playlist folder when it is set, for
					// example folder "a" and uri "b.mp3" give "a/b.mp3"; other tracks go to
					// StreamInfoTask by uri.
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						metadataTask = assetTask;
						try {
							String trackName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								trackName = folder + "/" + trackName;
							}
							// openFd throws IOException when the asset cannot be opened, which
							// lands in the catch below.
							assetTask.execute(getAssets().openFd(trackName));
						} catch (IOException e) {		
							e.printStackTrace();
							metadataTask = null;
							gettingTrackInfoItem = null;

							if (uiHandler != null) {
								// The error is posted to run after onPrepareDialog returns, with
								// task and item already cleared.
								uiHandler.post(new PostErrorRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						metadataTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}	
			} else {
				
				if (uiHandler != null) {
					// No item to fetch: a no-track message is posted instead.
					uiHandler.post(new PostNoTrackRunnable(this));			
				}	
			}
		}
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked submenu entries are set from the stored modes each time the menu is shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int index = (getPlaylistMode() == PlayOrder.SEQUENTIAL)
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				item = subMenu.findItem(index);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int index;
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
				case OFF:
					index = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					index = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					index = R.id.repeat_mode_all;
					break;
				default:
					index = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(index);
				if (item != null) {
					item.setChecked(true);
				}
			}			
		}
	
		return super.onPrepareOptionsMenu(menu);
	}
	
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists re-sync on restart: an EXPANDED status runs the expand again
		// and a SAVED one loads the saved copy with a one-day maximum age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio146015_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);			
		// Only taken here; onResume applies it after the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}
	
    protected void onResume() {
		super.onResume();	

		// Applied once and cleared, so later resumes do not jump back to this position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	public Object onRetainNonConfigurationInstance() {		
		isPaused = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	public void onSaveInstanceState (Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The key names here must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll is captured only while track info is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {		
				trackInfoScrollY = scrollView.getScrollY();				
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);	
		
	}
	
	/**
	 * Binds to AudioService and registers the four receivers. Each receiver field doubles as an
	 * "is registered" marker, cleared in onStop.
	 */
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), currentDisplayRotation);

        playlistMode = PodcastPreferences.getPlayerType(this);			

		// Binds only when no bind is requested or pending; playTrack can also start one.
		if (!isBindRequested && !isServiceBindPending) {

			isServiceBindPending = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
				null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);			
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);		
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);	
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {		
				registerReceiver(setRingtoneReceiver, filter);
			}
		}  

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146015.PlaylistManager.broadcast.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {		
				registerReceiver(playlistManagerReceiver, filter);		
			}				
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.screen = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			// Bound only alongside a fresh receiver registration, and unbound in onStop only when
			// that receiver is set.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Often runs before the service connects, leaving the bar disabled until a later update.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task slot, whose cache service is gone.
	 */
	static void onCacheDisconnected(Audio146015 screen) {
		if (screen.trackInfoTask != null) {
			screen.trackInfoTask.cancel(true);
			screen.trackInfoTask = null;
		}
	}

	protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio146015_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (this.trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Unbinding covers a bind that is still pending, and both flags are cleared so the next
		// onStart binds again.
		if (isBindRequested || isServiceBindPending) {
			unbindService(playerConnection);
			isBindRequested = false;
			isServiceBindPending = false;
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
		
		// Cached views are dropped so the next updates look them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	protected void onUserLeaveHint() {
		AudioService iface = audioService;
	}
	
	/**
	 * Makes position the current index, hands the playlist to the service and asks it to play that
	 * index. The row item comes from the adapter at the same position, so an unset adapter cannot
	 * be used here.
	 */
	private void playTrack(int position) {	
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {				
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
            Intent intent = new Intent(audioService.getPlayAction(),
            					   null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position); 
			startService(intent);	
			// Clearing the cached title view makes the next updateSeekBar pull the now-playing
			// text.
			trackTitleView = null;
			// Without a requested bind the play intent is also used to bind; otherwise the seek
			// bar is updated at once.
			if (!isBindRequested) {
				isServiceBindPending = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();	
			}
		}	
	}
	
	private void setPlaylistMode(PlayOrder newMode, String toastMsg) {
		if (playlist != null) {
			// The local playlist is reordered first, then the service's.
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService iface = audioService;
		Playlist aPlaylist = null;
		if (iface != null) {
			aPlaylist = iface.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				boolean needsReshuffle = true;				
				if (playlist != null) {
					// The service's playlist is reshuffled only when its order differs from the
					// local one, so a single shared playlist is not shuffled twice.
					needsReshuffle = !aPlaylist.hasSameOrder(playlist);
				}
				if (needsReshuffle) {
					aPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(newMode);

        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, which getPlaylistMode reads, so the new order
                // outlives this playlist.
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        } 
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	private void updateShuffleIndicator(PlayOrder mode) {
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
	
	private void setRepeatMode(RepeatMode newMode, String toastMsg) {
		// Sets the mode on the service, the playlist and the indicator, then stores it under
		// REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        } 
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;				
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean isActive) {
		// Exactly one of play or pause is shown; pause only when active and the service is playing
		// this screen's playlist.
		boolean isActiveForPlaylist = isActive && isServicePlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isActiveForPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}	
			
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isActiveForPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}	
	}
	
    private boolean isNewTrack(String from7d001) {
        // A null uri counts as not new, so no fetch starts for it.
        return from7d001 != null && !from7d001.equals(lastBad7Html);
    }
    
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Task and item are cleared before the result is posted, so a saved instance state no
		// longer records a fetch in progress and the next showing of dialog 3 starts fresh.
		metadataTask = null;
		gettingTrackInfoItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new AltTrackLoadRunnable(this, item, metadata));
		}	
	}   
}
