/*
 * Runs one playlist screen. It builds or loads a fixed track list, shows it in a list view, and
 * controls playback through a bound audio service and downloads through a bound cache service.
 * onStart binds both services and registers four receivers that write back into this activity's
 * package-private fields; onStop saves the list, unbinds, unregisters and drops view references,
 * which are looked up again on demand. Play order and repeat mode live in shared preferences and
 * are copied onto the activity's list and the service. Row context menus add ringtone, share,
 * track-info and cache actions, and two dialogs fetch and show track metadata.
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

public class Audio146000 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 until onCreate asks MenuHelper for the theme. It is also passed when the app title is
	 * looked up for sharing.
	 */
	int themeStyle = -1;
	private ImageView backgroundImage;

	// Service i/o
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceConnected = false;
	/**
	 * onStart binds only when neither flag is set. onStop unbinds and clears both flags when
	 * either one is set, and playTrack sets this one when it binds on demand.
	 */
	private boolean serviceBindRequested = false;
	private Audio146000$AudioServiceReceiver audioServiceReceiver;

	// Track info
	AudioItem pendingTrackInfoItem;
	private View trackInfoView;
	/**
	 * The metadata fetch behind dialog 3. onDestroy cancels it, and postTrackInfo nulls it when a
	 * result arrives.
	 */
	MetadataTask trackInfoTask;
	/**
	 * The track-info strings shown by dialog 2. They are kept in the saved instance state so the
	 * dialog can be filled again after recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Compared with a live stream's URI before its metadata is fetched; when they are equal, the
	 * fetch is skipped and empty metadata is shown.
	 */
	volatile String lastBad7Html;
	/**
	 * Gates the filling of dialog 2. When it is restored as true, onCreate loads the playlist with
	 * a max age of 0.
	 */
	boolean showingTrackInfo;
	
	// Context menu and share options
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private Audio146000$SetRingtoneReceiver setRingtoneReceiver;
	private Audio146000$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	// Music controls UI
	boolean ready = false;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Progress indicator
	private final Handler handler = new Handler();
	ProgressIndicator progressTicker = new ProgressIndicator(new BlinkRunnable000(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);

	// Progress bar
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the title view is missing and is
	 * saved as StatusText.
	 */
	String statusText;

	// Playlist
	private Parcelable listState;
	/**
	 * The list this screen shows. The playlist receiver replaces it wholesale after a load or
	 * expansion.
	 */
	Playlist playlist;
	/**
	 * Added to a row position to get a playlist index in the click and context-menu handlers.
	 */
	private int listOffset;
	
	PlaylistLoadTask playlistLoader;
	/**
	 * At most one cache-state task is held; refreshCacheState and onStop cancel it before it is
	 * replaced or dropped.
	 */
	private CacheStateTask2 loadTask;
	private Audio146000$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the tracks must be expanded by the playlist manager rather than built directly. It
	 * decides between loading and building in onCreate, reloading in onRestart and saving in
	 * onStop.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * When set, the next updateListAdapter starts track 0 if the service is stopped, or paused on
	 * another list, and then clears the flag.
	 */
	boolean pendingPlaylistSync;
	boolean mediaReady;
	
	// Services
	AudioService audioService;
	AudioCacheService audioCacheService;

	// Display rotation
	private int displayRotation = -1;

	// Action bar
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private static boolean defaultEnabled = true;
	/**
	 * Whether the options menu keeps its refresh item; saved across recreation.
	 */
	private boolean refreshAction;
	private MenuItem refreshItem;
	/**
	 * Set when the spinner is requested before the menu exists. onCreateOptionsMenu shows the
	 * spinner once it finds refreshItem.
	 */
	private boolean progressPending;

	// ***** Utilities *****
	private String describeTrack(AudioItem item) {
		// Builds "title (album, artist, year)", dropping any empty part and adding the URI for
		// remote items, then wraps the result in the listening_to string. For example, title X
		// with no album, artist Y and year Z gives "X (Y, Z)". An untitled item falls back to its
		// URI, and a null item to an empty name.
		String name = "";
		if ((item != null)) {
			name = item.getTitle();
			if ((name != null) && (name.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasAlbum || hasArist || hasYear) {
					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArist) {
							name += ", " + artist;
						}
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasArist) {
						name += artist;
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasYear) {
						name += year;
					}
					name += ")";
				}
				// The URI is appended only in the titled branch, because an untitled item already
				// uses its URI as the name.
				if (item.isRemote()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			} else {
				name = item.getUri();
				if ((name != null) && (name.length() > 0)) {
					name = item.getUri();
				} else {
					name = "";
				}
			}
		}
		return getString(R.string.listening_to, name);
	}

	private String ringtoneTypeName(int ringtoneType) {
		// Maps a RingtoneManager type to its display name. Any other value throws, so callers must
		// pass one of the three constants.
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private void loadPlaylist(long maxAge) {
		// Asks the playlist manager service to load the saved JSON list, no older than maxAge
		// milliseconds. The playlist receiver handles the loaded or not-loaded result.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.action.LOAD", null, this, Audio146000_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146000_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void playTrack(int position) {
		// Marks the row as current, hands the whole list to the service and starts the play action
		// with the index. If the service isn't connected yet it also binds; otherwise the seek bar
		// is refreshed at once. The item is read through the adapter, so position must be a valid
		// adapter row.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
			startService(intent);
			// Nulling the view makes the next updateSeekBar look it up again and set it to the
			// now-playing text.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setRingtone(int position, int ringtoneType) {
		String error = null;
		// Checks, in order, that external storage is mounted, that the list and item exist, that
		// the item is not a live stream and, for the ringtone type only, that the device has a
		// phone radio. The first failure becomes a long toast. Otherwise the item, folder and type
		// go to the ringtone service.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			error = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
		}
		if (error == null) {
			if (playlist != null) {
				// isValidIndex keeps a stale row index from reaching getItem.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						error = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
					} else {
						if (hasPhoneRadio() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							error = getString(R.string.unable_to_set_ringtone_on_wifi);
						}
					}
				} else {
					error = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				error = getString(R.string.error_no_playlist);
			}
		}
		if (error!= null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	private boolean differsFromLastBad7Html(final String newValue) {
		// True only for a non-null value that differs from the stored one, so a null value always
		// counts as unchanged.
		boolean changed = ((newValue != null) && (!newValue.equals(lastBad7Html)));
		return changed;
	}

	boolean isCached(String uri) {
		// True when the cache service is bound and a file exists at its local path for the URI. A
		// null or empty URI is never cached.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	void updateListAdapter(ListView lv) {
		// Creates the adapter on first use and otherwise swaps the current playlist into it, then
		// restores the scroll position that savePlaybackState stored. A pending sync starts track
		// 0 when the service is stopped, or paused on a different list. A service paused on this
		// same list is left alone, and the flag is cleared either way.
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter pla = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146000);
				setListAdapter(pla);
			} else {
				PlaylistAdapter pla = (PlaylistAdapter)getListAdapter();
				if (pla != null) {
					pla.setPlaylist(playlist);
				}
			}

			// Restore previous state
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Both keys default to 0, so a first launch scrolls to the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean idle = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped()) || ((audioService.isPaused()) && (!idle))) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	// ***** Internals *****
	private void setTotalTime(String time) {
		// The view is looked up lazily and cached; if it can't be found, the call does nothing.
		// setCurrentTime follows the same pattern.
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only while the service plays this screen's list. Playing some other list
		// still shows the play button here.
		boolean playingPlaylist = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if(playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void expandPlaylist() {
		// Builds a named playlist without tracks, using the current modes, and makes it the
		// manager's current list. It then asks the manager service to fill that list from the four
		// track resource arrays and save it; the receiver's PLAYLIST_EXPANDED branch installs the
		// result. If the builder returns null, a toast is shown and the adapter is refreshed with
		// the list the activity already holds.
		Context context = getApplicationContext();
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.action.EXPAND", null, context, Audio146000_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		final String listUrl = "Audio146000/playlist_608572_608504_146000";
		Playlist pl = expander.setName(listUrl).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (pl != null) {
			Audio146000_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146000_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146000_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146000_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146000_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146000_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// If the menu has not been created yet, the spinner request waits in progressPending.
			showRefreshProgress();
		} else {
			String error =  getApplicationContext().getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void savePlaylist() {
		// The list reaches the manager through its static current-list slot, not through the
		// intent, so that slot is set before the service starts.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.action.SAVE", null, this, Audio146000_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146000_playlist.json");
		Audio146000_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final PlayOrder getPlaylistMode() {
		// Reads PLAYLIST_MODE, defaulting to SEQUENTIAL. valueOf throws on a stored name that is
		// not a constant and never returns null, so the fallbacks below run only when the
		// preferences object is null.
		PlayOrder order = null;
		String orderName;
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			orderName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(orderName);
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	private void setPlaylistMode(PlayOrder order, String message) {
		// Applies the order to both lists. The activity's list is reshuffled on every switch to
		// SHUFFLE. The service's list is reshuffled only when its order now differs from the
		// activity's list, or when the activity has no list. The choice is then stored and the
		// optional message toasted.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				boolean reroll = (playlist != null) ? (!audioPlaylist.hasSameOrder(playlist)) : true;
				if (reroll) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(order);
		// commit writes synchronously, so the next getPlaylistMode already sees the new order.
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	final RepeatMode getRepeatMode() {
		// The same lookup as getPlaylistMode, using REPEAT_MODE and defaulting to OFF.
		RepeatMode mode = null;
		String modeName;
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			modeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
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

	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike play order, repeat mode is set on the service itself rather than on the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is stored first, so the text is kept and saved even when the title view can't
		// be found.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void showToast(String message) {
		// Reuses one toast, so rapid taps replace its text instead of queueing a new toast each
		// time.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private boolean hasPhoneRadio() {
		// A missing telephony service counts as having a radio; only PHONE_TYPE_NONE counts as
		// none.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	final boolean isPlayingPlaylist() {
		// False while the service is unbound or no list is loaded, as well as when the service
		// holds a different list.
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	private void savePlaybackState() {
		// Stores the first visible row and its pixel offset for updateListAdapter to restore,
		// together with the list's player state and current index.
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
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
				editor.commit();
			}
		}
	}

	private void showRefreshProgress() {
		// With no refresh item yet, this only records the request, and onCreateOptionsMenu acts on
		// it later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Also clears a pending request, so a spinner requested before the menu existed never
		// appears afterwards.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, ignored when it equals the no-track string, plus
		// the URI of a remote track. Next it tries the activity's current item through
		// describeTrack, and finally the app title. For example, with no track in the service and
		// current index 2, the describeTrack text of item 2 is shared.
		String message = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.isRemote()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += track.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem track = playlist.getCurrentItem();
			String trackDesc = describeTrack(track);
			if (trackDesc.length() > 0) {
				message = trackDesc;
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	final void updateSeekBar() {
		// Looks the seek bar up on every call and enables it only while the service holds this
		// list. A position or duration of -1 shows as 0:00. While playing, the progress runnable
		// is posted once, one second later. A new seek listener is attached on each call.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int trackPos = audioService.getPosition();
					if (trackPos != -1) {
						seekBar.setProgress(trackPos);
						setCurrentTime(TimeFormatter.format(trackPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		// Any mode that is not listed shows the off icon; a null mode would throw in the switch.
		// updateShuffleIndicator below does the same for play order.
		ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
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

	void updateShuffleIndicator(PlayOrder order) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (order) {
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

	// ***** Activity callbacks *****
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						// A null track gives the could-not-get-item toast, and no share is
						// started.
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							String trackDesc = describeTrack(track);
							if (trackDesc.length() == 0) {
								trackDesc = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
						} else {
							String error = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, error, Toast.LENGTH_LONG).show();
						}
					} else {
						String error = getString(R.string.error_no_playlist);
						Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getTrackType().isLiveStream();
						// Dialog 3 is the progress dialog. onPrepareDialog reads this item and
						// starts the fetch that matches its kind.
						pendingTrackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
			// extra. With the cache service bound, the download starts directly; otherwise an
			// intent starts the service with the same URI.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if ((track != null) && (track.isCacheable()) && (!track.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", track.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if ((track != null) && (track.isCacheable()) && (!track.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", track.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only on the row that is current in the list the service
				// holds. Other rows do nothing.
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(index)))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(index)))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// On the current row of the playing list, this seeks to 0 and also clears the saved
			// cache progress. On any other row it clears only the saved progress, and that needs
			// the cache service to be bound.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean handledSeek = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						handledSeek = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							handledSeek = true;
						}
					}
					if (handledSeek) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						// Deletes the cached file directly when the cache service is bound,
						// otherwise through a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.removeFile(track.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		return handled || super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls stub, wires the buttons, applies the theme and background, and
		// restores the track-info and menu state. It then picks how to get the playlist. If the
		// manager is already loading or expanding, it waits for that broadcast. If the tracks need
		// expansion, it loads the saved list; otherwise it builds the list from resources at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout's own root id in place instead of replacing it.
			stub.setInflatedId(View.NO_ID);

			// Actually inflate the layout
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleTextView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					try {
						trackTitleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default color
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		if (themeStyle == -1) {
			themeStyle = MenuHelper.getThemeId(this);
		}

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			MenuHelper.setupActionBar(ab, false, homeAsUpHelper.shouldUseHomeAsUp(Audio146000.this, "list"));
			MenuHelper.applyTheme(this, ab, themeStyle);
		}
		final ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146000_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Set when the activity was recreated while a track-info fetch was pending.
		boolean restoredGettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastBad7Html;
			final AudioItem restoredItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (restoredItem != null) {
				pendingTrackInfoItem = restoredItem;
				restoredGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;
		// A load or expansion started before recreation is still running, so no new request is
		// sent. On a fresh start the refresh flags are computed here; otherwise they came from the
		// bundle.
		if (Audio146000_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				refreshAction = Playlist.isExpandable(Audio146000.this, R.array.Audio146000_track_types, R.array.Audio146000_track_files);
				playlistExpandable = refreshAction;
			}
			if (Audio146000_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146000_track_types, R.array.Audio146000_track_files);
			if (playlistExpandable) {
				refreshAction = true;
                // 86,400,000 ms = 24 × 60 × 60 × 1000, one day. An open or pending track-info
                // dialog forces a max age of 0.
                long maxAge = 86400000;
				if ((showingTrackInfo) || (restoredGettingTrackInfo)) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				final String listUrl = "Audio146000/playlist_608572_608504_146000";
				playlist = expander.setName(listUrl).setTracks(this, R.array.Audio146000_track_files, R.array.Audio146000_track_titles, R.array.Audio146000_track_descriptions, R.array.Audio146000_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(lv);
			}
		}
		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout ll = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, ll);
		ThemeHelper.apply(this);

		// Save orientation
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Every entry uses the raw row position as its item id, and onContextItemSelected adds
		// listOffset back. The ringtone entry appears only on devices with a phone radio, and no
		// entries are added for an index outside the list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(index))) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				int groupId = 6;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
				int groupId = 1;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				int groupId = 2;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				int groupId = 3;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				int groupId = 4;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows track info, 3 is the indeterminate progress shown while fetching it, and
		// 0 is the about box. Dialog 2 keeps trackInfoView, which onPrepareDialog and
		// onSaveInstanceState both read.
		Dialog dialog;
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from((Context)this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this));
				builder.setOnCancelListener(new TrackInfoCancelListener2(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(Audio146000.this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoTaskCancelListener2(this));
				dialog = progressDialog;
				break;
			case 0:
				dialog = AboutDialogHelper.createDialog(Audio146000.this);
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
		MenuItem shareItem;
		ShareActionProvider shareProvider;
		if (shareActionEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, so the provider shares the track as it stood
					// when the menu was created.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			int id = R.id.share;
			menu.removeItem(id);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept for the spinner methods. Without a refresh action the item is
		// removed and the field cleared, so spinner requests only wait.
		if (refreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running metadata fetch, drops the service reference and releases the
		// background image's drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// clean up the track info task
		AudioService audioServiceToKill = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Play hands the list to the service and starts at the list's current index, or 0 without
		// a list. Prev and next go through the service only while it holds this list; otherwise
		// they just move the list's own cursor and redraw the rows. The shuffle box toggles
		// between two orders, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
		// OFF.
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(service);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter ba = (BaseAdapter)getListAdapter();
					if (ba != null) {
						ba.notifyDataSetChanged();
					}
				} else {
					String error = getString(R.string.error_no_playlist);
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter ba = (BaseAdapter)getListAdapter();
					if (ba != null) {
						ba.notifyDataSetChanged();
					}
				} else {
					String error = getString(R.string.error_no_playlist);
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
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
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row at once; a negative index is ignored.
		if ((position + listOffset) >= 0) {
			playTrack(position + listOffset);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saves the scroll position each time the screen leaves the foreground.
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 shows the title, or a no-title placeholder. Artist, album, year, stream info
		// and description each appear only when non-empty; otherwise their heading and divider are
		// hidden too.
		if (id == 2) {
			// Returns early, leaving the previous contents, when no info is being shown or the
			// view was never inflated.
			if (!showingTrackInfo) return;
			if (trackInfoView == null) return;
			TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (tv != null) {
				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
					tv.setText(trackInfoTitle);
				} else {
					tv.setText(getString(R.string.track_has_no_title));
				}
			}
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoArtist);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			tv = (TextView)trackInfoView.findViewById(R.id.album_text);
			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoAlbum);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			tv = (TextView)trackInfoView.findViewById(R.id.year_text);
			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoYear);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoShoutcast);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			tv = (TextView)trackInfoView.findViewById(R.id.description_text);
			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoDescription);
					tv.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posted so that it runs after this method returns, once the description
						// text is in place.
						scrollView.post(new ScrollRestoreRunnable2(this, scrollView));
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 picks a fetch for the pending item. Live streams get stream metadata unless
			// the URI equals lastBad7Html; assets are read through a file descriptor; any other
			// item uses the stream info task.
			AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null) {
				boolean stream = pendingItem.getTrackType().isLiveStream();
				if (stream) {
					String itemUrl = pendingItem.getUri();
					if (differsFromLastBad7Html(itemUrl)) {
						pendingTrackInfoItem = pendingItem;
						TrackLoadListenerImpl listener = new TrackLoadListenerImpl(this, pendingItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{pendingItem.getUri()});
					} else {
						postTrackInfo(pendingItem, TrackMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = pendingItem;
					TrackInfoListener2 listener = new TrackInfoListenerImpl(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						trackInfoTask = task;
						try {
							String fd = pendingItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// An asset path is joined to the list's folder when it has one. For
							// example, folder "a" and URI "b.mp3" open "a/b.mp3".
							if ((audioFolder != null) && (!"".equals(audioFolder))) {
								fd = audioFolder + "/" + fd;
							}
							AssetFileDescriptor afd = getAssets().openFd(fd);
							task.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							Handler it = handler;
							if (it != null) {
								Runnable handlerRunnable = new ShowTrackInfoRunnable2(this, pendingItem);
								it.post(handlerRunnable);
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{pendingItem.getUri()});
					}
				}
			} else {
				// With no pending item, an error runnable is posted to the handler.
				Handler h = handler;
				if (h != null) {
					h.post(new TrackInfoErrorRunnable000(Audio146000.this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();
			if (submenu != null) {
				int checkId = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkId = R.id.repeat_mode_off;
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
				MenuItem item = submenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio146000_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000;
				loadPlaylist(maxAge);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list scroll state waits in listState until onResume applies it to the list view.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// It is applied once and then dropped, so later resumes don't jump back.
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
		// Saves the list scroll state, the pending fetch item, the dialog texts and scroll, and
		// the menu and title flags. onCreate reads the same keys back, and listState is restored
		// in onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read only while dialog 2 is showing; otherwise the last
				// stored value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service only when no bind is pending or active, registers each receiver
		// only when none is held, and binds the cache service together with its receiver. onStop
		// undoes each of these, so the null checks keep a repeated start from registering twice.
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar ab = getSupportActionBar();
		MenuHelper.updateActionBar(ab, themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);

		if ((!serviceConnected) && (!serviceBindRequested)) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146000$AudioServiceReceiver(Audio146000.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146000$SetRingtoneReceiver(Audio146000.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146000$PlaylistManagerReceiver(Audio146000.this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio146000$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), reconnectConnection, BIND_AUTO_CREATE);
		}
		// Until the audio service is bound and holds this list, this call only disables the seek
		// bar.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	void clearCacheState() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		// Both the audio and cache receivers call this, so each report cancels the earlier task
		// first and at most one task runs.
		clearCacheState();
		loadTask = new CacheStateTask2();
		loadTask.activity = this;
		loadTask.execute();
	}

	@Override
	protected void onStop() {
		// Saves an expandable list unless the manager is still saving or expanding, then undoes
		// onStart. It cancels the cache task, unbinds the player service, unregisters all four
		// receivers and unbinds the cache service along with its receiver.
		super.onStop();

		if ((playlistExpandable) && (!Audio146000_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected || serviceBindRequested) {
			unbindService(serviceConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(reconnectConnection);
		}
		// The cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and also discards any pending spinner request.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// ***** Track info *****
	void postTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// Called when a fetch ends. The task and item are cleared first, so a recreation won't
		// restart the fetch, and then the result is posted to the handler made when the activity
		// was built.
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoPostRunnable(this, item, metadata));
		}
	}

	void applyTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// Fills the dialog strings. With no metadata (null, or the instance returned by empty()),
		// the title is the item's and the stream info is blank. Otherwise the song title goes two
		// line breaks below the item title; for example "Radio" and "Tune" give "Radio", a blank
		// line, then "Tune". The stream info lists status, listener counts and bitrate, one per
		// line. Artist, album and year are always cleared, and the description comes from the
		// item.
		if ((metadata == null) || (metadata == TrackMetadata.empty())) {
			// no stream metadata available
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		} else {
			String nl = System.getProperty("line.separator");
			String s = "";
			if (metadata.getSongTitle().length() > 0) {
				s += item.getTitle() + nl + nl + metadata.getSongTitle();
				trackInfoTitle = s;
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline; any other value reads as online.
			s = (metadata.getStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			s += nl + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			s += nl + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			s += nl + getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			s += nl + getString(R.string.metadata_bitrate, metadata.getBitrate());
			trackInfoShoutcast = s;
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * The same connection instances are passed to bindService in onStart and to unbindService in
	 * onStop, which unbinding requires.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection000(this);
	private ServiceConnection reconnectConnection = new CacheServiceConnection000(this);
}
