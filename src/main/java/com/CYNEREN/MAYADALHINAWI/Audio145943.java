/*
 * Shows one fixed playlist, built from the track resource arrays or loaded and expanded by
 * Audio145943_PlaylistManager, and drives the bound AudioService and AudioCacheService from the
 * list, the buttons and the menus. onStart binds the services and registers the four receivers;
 * onStop saves an expandable playlist and releases them, so broadcasts reach the views only in
 * between. Track choices hand the activity's playlist to the service before sending an action
 * intent, and the receivers carry the answers back to updatePlayerUi, updateControls and
 * setTrackTitle. Repeat mode and play order live in PREFS_NAME preferences and are applied to each
 * adopted playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio145943 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Holds REPEAT_MODE and PLAYLIST_MODE. The list scroll position and player state go to
	 * getPreferences instead, which is a separate per-activity file.
	 */
	static final String PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";

	/**
	 * The file name that every load, save and expand request passes to the playlist manager.
	 */
	static final String FILENAME = "Audio145943_playlist.json";

	/**
	 * The name given to each playlist built here, both in onCreate and in expandPlaylist.
	 */
	static final String INDEX_PATH = "Audio145943/playlist_608572_608504_145943";

	/**
	 * onCreate parses this with ColorParser and uses it as the track title's text color. If
	 * parsing fails, the title keeps its default color.
	 */
	static final String BACKGROUND_IMAGE_COLOR = "#bebebe";

	private static boolean debugEnabled = true;

	// Use this helper to get the logic for handling the Home/Up button right.

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means the theme has not been looked up yet. onCreate fills it once from MenuHelper, and
	 * the share text uses it to get the app title.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

	// For interacting with the service that plays our audio.

	AudioService audioService;

	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop. Null means
	 * no registration is active.
	 */
	private Audio145943$AudioServiceReceiver audioServiceReceiver;

	/**
	 * At most one cache-state task is held. refreshCacheState cancels the old task before starting
	 * a new one, and onStop cancels it too.
	 */
	private CacheRefreshTask943 backgroundTask;

	/**
	 * Set through cacheConnection. While it is null, isCached returns false and the download and
	 * delete actions start the service with intents instead.
	 */
	AudioCacheService cacheService;

	boolean cacheBound;

	boolean playbackRequested;

	/**
	 * startProgressIndicator and stopProgressIndicator drive this blinker: it starts on Paused and
	 * stops on Preparing, Playing and Stopped.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(
			new BlinkRunnable24(this));

	/**
	 * updatePlayerUi posts this on the seek bar 1000 ms after it finds the service playing.
	 */
	Runnable seekUpdater = new ProgressRunnable2(this);

	// For showing a toast message.

	private Toast toast = null;

	// For getting metadata from a stream.

	MetadataTask metadataTask;

	/**
	 * The item whose metadata is being fetched. It is non-null from the context action until
	 * applyMetadata or a failed asset open, and it is saved as "GettingTrackInfo" so that onCreate
	 * knows a fetch was under way.
	 */
	AudioItem trackInfoItem;

	/**
	 * Inflated in onCreateDialog for TRACK_INFO_DIALOG and filled again by each onPrepareDialog.
	 */
	private View trackInfoView;

	/**
	 * onPrepareDialog compares a live stream's uri against this before starting a new fetch. It is
	 * kept across recreation under "LastBad7Html".
	 */
	volatile String lastHtmlUgh;

	/**
	 * This and the five fields below are filled by setTrackInfo, shown by onPrepareDialog and
	 * saved in onSaveInstanceState so that the dialog survives recreation.
	 */
	String trackTitle;

	String trackAlbum;

	String trackArtist;

	String trackYear;

	String trackShoutcast;

	String trackDescription;

	/**
	 * The scroll offset of the track info view, taken in onSaveInstanceState while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;

	// For interacting with the service that sets the ringtone.

	private Audio145943$SetRingtoneReceiver ringtoneReceiver;

	// For loading, saving and expanding the playlist in a background service.

	private Audio145943$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Unlike the other receivers, this one gets its activity by field assignment in onStart,
	 * before registration.
	 */
	private Audio145943$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Set from Playlist.isExpandable. When true, the playlist is loaded and expanded through the
	 * manager, onStop saves it, and onRestart may reload it. When false, onCreate builds it
	 * directly.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Created along with the activity, so runnables posted here run on the thread that constructed
	 * it.
	 */
	private final Handler handler = new Handler();

	boolean bound = false;

	/**
	 * Set before each bindService call so that onStart does not bind a second time while a bind is
	 * pending. onStop clears it together with bound.
	 */
	private boolean bindRequested = false;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;

	// These are for the progress indicator in the action bar.

	private MenuItem refreshItem;

	/**
	 * Records a showRefreshProgress call made before the refresh item existed. onCreateOptionsMenu
	 * replays it.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Decides whether the options menu keeps the refresh item. It is true for expandable playlists
	 * and is kept across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Null until onCreate builds it or a playlist manager broadcast delivers it. Many handlers
	 * check this first.
	 */
	Playlist playlist;

	PlaylistLoadTask loadTask;

	/**
	 * Mirrors the last text passed to setTrackTitle. The receivers compare it with the no_track
	 * string to decide whether to blank the title.
	 */
	String statusText;

	TextView currentTimeView;

	boolean blinkVisible;

	private TextView trackTitleView;

	boolean initialSync;

	/**
	 * Restored from saved state. While it is true, onCreate asks for a fresh playlist load with
	 * age 0, and onPrepareDialog fills the track info view.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list and context-menu positions to turn them into playlist indices. With an offset
	 * of 0, the two are equal.
	 */
	private int listOffset;

	private TextView totalTimeView;

	private ImageView backgroundImage;

	/**
	 * Package-visible so that the receivers can move it. onStop sets it to null, and
	 * updatePlayerUi or resetSeekBar finds it again.
	 */
	SeekBar seekBar;

	/**
	 * Found lazily. updateControls shows exactly one of this and pauseButton.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	// For deciding which, if any, of the context menu items are enabled.

	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareContextEnabled = true;

	private boolean shareOptionEnabled = true;

	boolean deferredRefresh = false;

	/**
	 * The display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection22(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection24(this);

	// Dialog ids.
	static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int METADATA_PROGRESS_DIALOG = 3;

	/**
	 * Builds the "listening to" text for an item: its title with any extra
	 * details in parentheses, or its uri when it has no title.
	 * 
	 * @param item
	 *            - The AudioItem containing the text.
	 * @return The text to share.
	 */
	private String listeningToText(AudioItem item) {
		// With title "Song", year "2001", artist "A" and album "B" the result is
		// "Song (2001, A, B)".
		// With only an album it is "Song (B)". With no extras it is just "Song".
		String semicolonSeparatedText = "";
		if (item != null) {
			String songTitle = item.getTitle();
			if (songTitle != null && songTitle.length() > 0) {
				String track = item.getYear();
				String artist = item.getArtist();
				String album = item.getAlbum();
				boolean trackHasText = track != null && track.length() > 0;
				boolean artistHasText = artist != null && artist.length() > 0;
				boolean albumHasText = album != null && album.length() > 0;
				if (trackHasText || artistHasText || albumHasText) {
					semicolonSeparatedText = songTitle + " (";
					if (trackHasText) {
						semicolonSeparatedText += track;
						if (artistHasText) {
							semicolonSeparatedText += ", " + artist;
						}
						if (albumHasText) {
							semicolonSeparatedText += ", " + album;
						}
					} else if (artistHasText) {
						semicolonSeparatedText += artist;
						if (albumHasText) {
							semicolonSeparatedText += ", " + album;
						}
					} else if (albumHasText) {
						semicolonSeparatedText += album;
					}
					semicolonSeparatedText += ")";
				} else {
					semicolonSeparatedText = songTitle;
				}
				// A remote item also gets its uri after a space; for example, title "Song" with
				// only album "B" and uri U gives "Song (B) U".
				if (item.isRemote()) {
					if (semicolonSeparatedText.length() > 0) {
						semicolonSeparatedText += " ";
					}
					semicolonSeparatedText += item.getUri();
				}
			} else {
				// Without a title, only the uri is used, and a missing uri leaves the text empty.
				songTitle = item.getUri();
				if (songTitle != null && songTitle.length() > 0) {
					semicolonSeparatedText = item.getUri();
				} else {
					semicolonSeparatedText = "";
				}
			}
		}
		// The composed text, even when empty, is always wrapped in the listening_to format string.
		String text = getString(R.string.listening_to,
				semicolonSeparatedText);
		return text;
	}

	/**
	 * Starts the service that sets the selected track as the ringtone,
	 * notification sound or alarm sound.
	 * 
	 * @param filePosition
	 *            The 0-based index of the track in the playlist.
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or
	 *            TYPE_ALARM.
	 */
	private void setRingtone(int filePosition, int ringtoneType) {
		// The checks run in order: mounted storage, a playlist, a valid index, not a live stream,
		// then phone support for ringtones. Each failed check ends in its own toast and no service
		// start.
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(filePosition)) {
					selectedItem = playlist.getItem(filePosition);
				}
				if (selectedItem != null) {
					if (!selectedItem.getTrackType().isLiveStream()) {
						boolean hasPhoneService = hasPhoneService();
						// Notification and alarm sounds are allowed on any device; only
						// TYPE_RINGTONE needs phone service.
						if (hasPhoneService
								|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// The service receives the item, the playlist folder and the type. Its
							// answer comes back as the RINGTONE_SET or ERROR broadcast.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
									selectedItem);
							String folder = playlist
									.getFolder();
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
									folder);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else if (!hasPhoneService
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// ringtoneTypeName throws for any type other than the three, so every
						// caller passes one of them.
						String cantSet = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType));
						Toast.makeText(this, cantSet, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// There is no external storage! We can't save a file to it.
			String cantSet = getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType));
			Toast.makeText(this, cantSet, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 *            - The maximum age of the saved playlist in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
		// Audio145943$PlaylistManagerReceiver.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.LOAD",
				null, this, Audio145943_PlaylistManager.class);
		intent
				.putExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
						FILENAME);
		// onCreate passes 0 here when it restores track info, and 86400000 ms (24 × 60 × 60 ×
		// 1000) otherwise.
		intent
				.putExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
		startService(intent);
	}

	/**
	 * Sets or refreshes the list adapter and restores the saved scroll
	 * position.
	 * 
	 * @param localList
	 *            - The ListView showing the playlist.
	 */
	void updateListView(ListView localList) {
		if (localList != null) {
			// The first call creates the adapter; later calls swap the playlist into it. This cast
			// means the list adapter must only ever be a PlaylistAdapter.
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(
						this,
						playlist, R.layout.audio_list_row_audio145943);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores what saveListPosition stored: the first visible index and its top offset.
			// Both default to 0, which shows the top of the list.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex,
						listTop);
			}
			// On the first sync, track 0 starts if the service is stopped, or if it is paused
			// and not already on this playlist. Otherwise the service is left alone.
			if (initialSync && playlist != null && audioService != null) {
				boolean playing = playlist
						.isSamePlaylist(audioService.getPlaylist());
				// On the first sync, start from the top if the service needs it.
				if (audioService.isStopped()) {
					playTrackAt(0);
				} else if (audioService.isPaused() && !playing) {
					playTrackAt(0);
				}
				// The flag stays set while the playlist or service is still null, so the first
				// call where both exist performs the sync, and only that call.
				initialSync = false;
			}
		}
	}

	/**
	 * Shows the shuffle indicator for the given play order.
	 * 
	 * @param newPlayOrder
	 *            - The new PlayOrder.
	 */
	private void updatePlayOrderIndicator(PlayOrder newPlayOrder) {
		ImageView i1 = (ImageView) findViewById(R.id.indicator_shuffle);
		if (i1 != null) {
			switch (newPlayOrder) {
			case SEQUENTIAL:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			// Any order other than SHUFFLE shows the off icon.
			default:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the play order to our playlist and the service's playlist,
	 * updates the indicator and stores the choice in the preferences.
	 * 
	 * @param newPlayOrder
	 *            - The new PlayOrder.
	 * @param toast
	 *            - Message to show, or null for none.
	 */
	private void setPlayOrder(PlayOrder newPlayOrder, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(newPlayOrder);
			// Shuffle is applied each time SHUFFLE is chosen, even when the playlist was already
			// shuffled.
			if (newPlayOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(newPlayOrder);
			if (newPlayOrder == PlayOrder.SHUFFLE) {
				// Without a playlist of ours, the service's list is always shuffled. Otherwise it
				// is shuffled only when hasSameOrder says the two orders differ.
				if (playlist != null ? !serviceList.hasSameOrder(playlist)
						: true) {
					serviceList.shuffle();
				}
			}
		}
		updatePlayOrderIndicator(newPlayOrder);
		SharedPreferences po = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (po != null) {
			SharedPreferences.Editor pe = po.edit();
			if (pe != null) {
				// getPlayOrder reads this name back with valueOf, so a stored name must stay a
				// PlayOrder constant. commit writes it before returning.
				pe.putString("PLAYLIST_MODE", newPlayOrder.name());
				pe.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shows the repeat indicator for the given repeat mode.
	 * 
	 * @param newRepeatMode
	 *            - The new RepeatMode.
	 */
	private void updateRepeatIndicator(RepeatMode newRepeatMode) {
		ImageView i1 = (ImageView) findViewById(R.id.indicator_repeat);
		if (i1 != null) {
			switch (newRepeatMode) {
			case OFF:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				i1.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and our playlist, updates the
	 * indicator and stores the choice in the preferences.
	 * 
	 * @param newRepeatMode
	 *            - The new RepeatMode.
	 * @param toast
	 *            - Message to show, or null for none.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toast) {
		// Repeat mode goes to the service itself, while play order goes to the service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}
		updateRepeatIndicator(newRepeatMode);
		SharedPreferences po = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (po != null) {
			SharedPreferences.Editor pe = po.edit();
			if (pe != null) {
				pe.putString("REPEAT_MODE", newRepeatMode.name());
				pe.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shows either the play or the pause button.
	 * 
	 * @param isPlaying
	 *            - Whether playback is currently underway or not.
	 */
	void updateControls(boolean isPlaying) {
		// The pause button needs both a playing state and this playlist in the service. For
		// example, if isPlaying is true but the service holds another playlist, Play shows and
		// Pause hides.
		boolean playingMyPlaylist = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingMyPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingMyPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * @return True if the cache service has a cached file for the uri.
	 */
	boolean isCached(String uri) {
		// The checks short-circuit, so getLocalPath is only called with a bound service and a
		// non-empty uri.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	boolean isDifferentFromLast(String html) {
		// A null uri never counts as different, so onPrepareDialog goes straight to applyMetadata
		// with empty metadata.
		return html != null && !html.equals(lastHtmlUgh);
	}

	/**
	 * Hands our playlist to the audio service and starts playing the track at
	 * the given position.
	 * 
	 * @param position
	 *            - The position of the track in the playlist.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			// The index is set before the playlist goes to the service, so the service receives
			// the chosen track as the current one.
			playlist.setCurrentIndex(position);
		}
		// The same position indexes the adapter and the playlist here, so callers pass a playlist
		// index.
		AudioItem item = (AudioItem) getListAdapter().getItem(
				position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				startIntent
						.putExtra(
								"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
								position);
				startService(startIntent);
				// Clearing the cached view makes updatePlayerUi set the title from the service's
				// now-playing text, which it does only while this view is null.
				trackTitleView = null;
				// If the service is not bound yet, the same start intent is used to bind, and
				// bindRequested keeps onStart from binding again.
				if (!bound) {
					bindRequested = true;
					bindService(startIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}

	/**
	 * Shows a short toast, reusing the same Toast so that back-to-back
	 * messages replace each other.
	 * 
	 * @param message
	 *            - The String text to display.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is made once with empty text and then reused, so each new message replaces
			// the one on screen.
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Gets the display name of a ringtone type.
	 * 
	 * @param ringtoneType
	 *            - RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or
	 *            TYPE_ALARM.
	 * @return The display name for the ringtone type.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name = "";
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
			// Callers reach this only with one of the three types; any other value is a
			// programming error.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Sets the text of the total time view.
	 * 
	 * @param time
	 *            - The String text to write to the view.
	 */
	private void setTotalTime(String time) {
		// The view is looked up once and cached. onStop does not clear it, unlike the title view
		// and the seek bar.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Sets the text of the current time view.
	 * 
	 * @param time
	 *            - The String text to write to the view.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager service to expand the playlist and shows the
	 * progress indicator while it works.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145943_PlaylistManager.class);
		// The playlist is built without setTracks, unlike onCreate. The four track arrays travel
		// to the manager as intent extras instead.
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setName(INDEX_PATH)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			// The new playlist is stored as the manager's static current playlist before the
			// service starts. The receiver later reads the result back through getCurrentPlaylist.
			Audio145943_PlaylistManager
					.setCurrentPlaylist(expandedPlaylist);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio145943_track_files);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio145943_track_titles);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio145943_track_descriptions);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio145943_track_types);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
							FILENAME);
			expand
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expand);
			// The progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// On failure, the list is refreshed with whatever playlist the activity already has.
			updateListView(getListView());
		}
	}

	/**
	 * Stores the status text and shows it in the track title view.
	 * 
	 * @param title
	 *            - The String to display.
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when the view cannot be found, so the receivers' no_track
		// checks still work.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Gets the repeat mode stored in the preferences, falling back to the
	 * playlist, the service or OFF.
	 * 
	 * @return The current repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences po = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (po != null) {
			String prefString = po.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode.
			// With nothing stored, OFF is returned.
			repeat = RepeatMode.valueOf(prefString);
		}
		// valueOf never returns null, so the fallbacks run only when getSharedPreferences gives no
		// preferences object.
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	/**
	 * Gets the play order stored in the preferences, falling back to the
	 * playlist, the service or SEQUENTIAL.
	 * 
	 * @return The current play order.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences po = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (po != null) {
			String prefString = po.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			// Same rules as getRepeatMode: nothing stored gives SEQUENTIAL, and an unknown stored
			// name throws.
			playOrder = PlayOrder.valueOf(prefString);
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
	 * Stores the scroll position of the list and the playlist's player state
	 * and current track.
	 */
	private void saveListPosition() {
		int visibleItem = getListView().getFirstVisiblePosition();
		// just get the offset of 0 item
		View v = getListView().getChildAt(0);
		// Child 0's top is negative when that row is partly scrolled off; for example, -20 is
		// restored by setSelectionFromTop(index, -20).
		int scrollY = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", visibleItem);
				editor.putInt("listTop", scrollY);
				if (playlist != null) {
					// The playlist's player state and current index are stored beside the scroll
					// position.
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Predicate to determine whether the audio service is playing our
	 * playlist.
	 * 
	 * @return True if it is; otherwise false.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Helper method to determine whether the device can make phone calls.
	 * 
	 * @return True if the device has a phone type or no telephony manager;
	 *         otherwise false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share intent for what is playing, or for the current track
	 * of the playlist.
	 */
	private Intent createShareIntent() {
		String text = "";
		// Text sources are tried in order: the service's now-playing text (skipped if it equals
		// no_track) plus a remote item's uri, then the playlist's current item, then the app
		// title.
		if (audioService != null && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0
					&& !track.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = listeningToText(playlist.getCurrentItem());
		}
		// For example, with no track in the service and no current index, the text is listening_to
		// applied to the app title.
		if (text.length() == 0) {
			String station = MenuHelper.getAppTitle(this, themeId);
			text = getString(R.string.listening_to, station);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		return send;
	}

	/**
	 * Shows the progress indicator in the action bar. The refresh item is null
	 * until the options menu is created, so the request is remembered until
	 * then.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Hides the progress indicator in the action bar.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// The pending flag is cleared too, so a later menu creation does not bring the progress
		// back.
		startProgressWhenReady = false;
	}

	/**
	 * Stops the progress indicator and shows the current time.
	 */
	void stopProgressIndicator() {
		// Nothing stops until setCurrentTime has found the time view at least once.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the progress indicator.
	 */
	void startProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Puts the seek bar and the current time back to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Shows the shuffle and repeat indicators for the stored modes.
	 */
	void updateIndicators() {
		updatePlayOrderIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Updates the track title, time views and seek bar from the audio
	 * service.
	 */
	final void updatePlayerUi() {
		// The seek bar is always looked up again, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					// The max is the duration, so the positions set here and by POSITION_CHANGED
					// are in the same units.
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioService
								.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position of -1 means none is known; the bar and time then show zero.
					if (position != -1) {
						seekBar.setProgress(position);
						String timeText = TimeFormatter
								.format(position);
						setCurrentTime(timeText);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					duration = audioService.getDuration();
					// A duration of -1 shows 0:00 as the total.
					if (duration != -1) {
						String durationText = TimeFormatter
								.format(duration);
						setTotalTime(durationText);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The progress runnable is posted only while playing; when paused or
						// preparing, the bar stays where it is.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call; it replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekListener22(this));
				// The play and pause buttons follow the service's playing flag only when the
				// service holds this playlist.
				updateControls(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager service to save the playlist.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.SAVE",
				null, this,
				Audio145943_PlaylistManager.class);
		save
				.putExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
						FILENAME);
		// The playlist reaches the manager through its static current playlist, not through the
		// intent, so it is set before the service starts.
		Audio145943_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Fills the track info fields from the item and the stream metadata.
	 * 
	 * @param item
	 *            - The item the info is for.
	 * @param metadata
	 *            - The metadata, or null or the empty metadata if there is
	 *            none.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The empty metadata is recognised by identity with the shared TrackMetadata.empty()
		// instance. The item must be non-null on every path.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// For example, item title "Radio" and song title "Tune" give "Radio", a blank line,
			// then "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The listener counts
			// and bitrate follow on separate lines.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three
		// sections.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * Hands the given playlist to the audio service. If the service is
	 * playing a matching playlist, the current track and player state are
	 * carried over first.
	 * 
	 * @param newPlaylist
	 *            - The playlist to hand over.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepareComparison is called immediately before each isEqualTo.
				Playlist.prepareComparison();
				// The comparison uses the activity's current playlist, not newPlaylist. When they
				// are equal, the index carry-over is skipped and only the player state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service holding some other playlist keeps it; the method returns without
					// handing anything over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// For example, service index 3 whose item matches getCurrentItem keeps index
					// 3. On a mismatch, the current item is looked up in newPlaylist by item, then
					// by uri. If neither is found, the index is -1 and newPlaylist's own index is
					// left unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the service's state keeps newPlaylist's player state in line with what
				// is actually playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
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
	 * Handles the player buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService
							.getPlayAction(), null, this,
							audioService.getClass());
					// Play resumes at the playlist's current index, or at 0 without a playlist.
					// The service's playlist is replaced first, so it plays this list.
					int trackIndex = playlist != null ? playlist
							.getCurrentIndex() : 0;
					startIntent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							trackIndex);
					startIntent
							.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
									0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is not on this playlist, prev and next only move this
				// playlist's current index and redraw the rows; no playback starts.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder newOrder;
				String toast;
				// Each tap flips between SEQUENTIAL and SHUFFLE, and the choice is stored.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					newOrder = PlayOrder.SHUFFLE;
					toast = getString(R.string.audio_shuffle_is_on);
				} else {
					newOrder = PlayOrder.SEQUENTIAL;
					toast = getString(R.string.audio_shuffle_is_off);
				}
				setPlayOrder(newOrder, toast);
			} else if (id == R.id.indicator_repeat_box) {
				String toast;
				RepeatMode newRepeatMode;
				RepeatMode current = getRepeatMode();
				// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
				// OFF. Any other value returns without a change.
				switch (current) {
				case OFF:
					newRepeatMode = RepeatMode.ONE_TRACK;
					toast = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					newRepeatMode = RepeatMode.ALL_TRACKS;
					toast = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					newRepeatMode = RepeatMode.OFF;
					toast = getString(R.string.repeat_is_off);
					break;
				default:
					return;
				}
				setRepeatMode(newRepeatMode, toast);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// onCreateContextMenu puts the adapter position in the item id, so adding listOffset gives
		// the playlist index, the same conversion used when the menu was built.
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			handled = true;
			menuItemIndex += listOffset;
			// The group id tells which context menu action was chosen.
			switch (item.getGroupId()) {
			// Groups 1 to 3 set the ringtone, notification and alarm sound; 4 shares; 6 shows
			// track info; 11 and 12 download with and without autoplay; 13 cancels a download; 14
			// and 15 play; 16 pauses; 17 stops; 18 rewinds; 19 removes the cached file.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				Intent intent = null;
				if (shareContextEnabled) {
					if (playlist != null) {
						AudioItem selectedItem = playlist
								.getItem(menuItemIndex);
						if (selectedItem != null) {
							String text = listeningToText(selectedItem);
							if (text.length() == 0) {
								String station = MenuHelper.getAppTitle(
										this, themeId);
								text = getString(R.string.listening_to, station);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(menuItemIndex);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						// onPrepareDialog for this dialog starts the metadata fetch for
						// trackInfoItem.
						showDialog(METADATA_PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(menuItemIndex);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									// With the cache service bound, it is called directly.
									// Otherwise the service is started with a DOWNLOAD intent
									// carrying the uri and AUTOPLAY true.
									cacheService.startDownload(
											selectedItem.getUri(),
											false, true);
								} else {
									Intent d = new Intent(
											"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									d
											.putExtra(
													"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
													selectedItem
															.getUri());
									d
											.putExtra(
													"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
													true);
									startService(d);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(menuItemIndex);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(
											selectedItem.getUri(),
											false, false);
								} else {
									Intent i1 = new Intent(
											"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									i1
											.putExtra(
													"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
													selectedItem
															.getUri());
									i1
											.putExtra(
													"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
													false);
									startService(i1);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist
							.getItem(menuItemIndex);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(menuItemIndex);
				break;
			case 15:
				playTrackAt(menuItemIndex);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist
							.isSamePlaylist(audioService.getPlaylist())) {
						// Pause and stop act only on the track that is current in this playlist
						// while the service holds it.
						if (playlist.isCurrentIndex(menuItemIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent p = new Intent(
									audioService
											.getPauseAction(), null, this,
									audioService.getClass());
							startService(p);
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist
							.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(menuItemIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent p = new Intent(
									audioService
											.getStopAction(), null, this,
									audioService.getClass());
							startService(p);
						}
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateUi = false;
					if (playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuItemIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// For the current track, playback seeks to 0 and the cache's stored
						// progress for its uri is reset. For any other track, only that progress
						// is reset.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(
									playlist
											.getItemUri(menuItemIndex),
									0);
						}
						updateUi = true;
					} else if (cacheService != null) {
						cacheService.setProgress(
								playlist
										.getItemUri(menuItemIndex),
								0);
						updateUi = true;
					}
					if (updateUi) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(menuItemIndex);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.removeFile(selectedItem
									.getUri());
						} else {
							Intent i1 = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							i1
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
											selectedItem
													.getUri());
							startService(i1);
						}
					}
				}
				break;
			// Unknown groups are passed to the superclass, as are items without an id.
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the layout, the player controls, the action bar and the
	 * playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID (-1) leaves the inflated layout's own id in place, so findViewById still finds
			// the controls by their ids.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else{
			TextView track = (TextView)view.findViewById(R.id.track_title);
			if (track != null)
			{
				// Set the text color, unless the color string can't be parsed.
				try {
					track.setTextColor(ColorParser.parseColor(BACKGROUND_IMAGE_COLOR));
				} catch (IllegalArgumentException e)
				{
					// Keep the default text color.
				}
			}
		}
		}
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme is looked up only while it is still -1.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean homeUp;
			homeUp = homeAsUpHelper.shouldUseHomeAsUp(this, "list");

			MenuHelper.setupActionBar(actionBar, false, homeUp);
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		ListView localList = getListView();
		registerForContextMenu(localList);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio145943_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean gettingMetadata = false;

		// A recreated activity gets back its dialog fields, status text and progress flags before
		// the playlist logic below reads them.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtmlUgh = savedInstanceState.getString("LastBad7Html");
			String debug = "got mLastBad7Html: " + lastHtmlUgh;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a metadata fetch was under way.
			gettingMetadata = trackInfoItem != null;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// initialSync starts false here, so updateListView does not start playback from this call.
		initialSync = false;
		// When the manager is idle, an expandable playlist is requested from the saved file;
		// otherwise the playlist is built directly from the resource arrays.
		if (!Audio145943_PlaylistManager.isLoadingOrExpanding(this)) 
			{
			playlistIsExpandable = Playlist.isExpandable(this,R.array.Audio145943_track_types, R.array.Audio145943_track_files);
			if (playlistIsExpandable) 
			{
				needRefreshAction = true;
				// Load a fresh copy when restoring a track info dialog,
				// otherwise accept a saved playlist up to a day old.
				loadPlaylist(showingTrackInfo || gettingMetadata ? 0
						: 86400000L);
			} else {
				playlist = (new PlaylistExpander(this))
						.setName(INDEX_PATH)
						.setTracks(this,
								R.array.Audio145943_track_files,
								R.array.Audio145943_track_titles,
								R.array.Audio145943_track_descriptions,
								R.array.Audio145943_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListView(localList);
			}
		} else {
			// The playlist manager is busy; its broadcast will deliver the
			// playlist. Keep showing the progress indicator while it expands.
			if (savedInstanceState == null) {
				// On a fresh start while the manager is busy, expandability is computed here,
				// since no saved state supplies it.
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio145943_track_types, R.array.Audio145943_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio145943_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// For example, adapter position 2 with listOffset 0 checks playlist index 2, but the menu
		// items store the raw position 2.
		int menuItemIndex = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(menuItemIndex)) {
			AudioItem item = playlist.getItem(menuItemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, adapterMenuInfo.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, adapterMenuInfo.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item appears only with phone service, matching the check setRingtone
			// makes again.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret;
		// Managed dialogs are created once per id and then refilled by onPrepareDialog each time
		// they are shown.
		switch (id) {
		case ABOUT_DIALOG:
			ret = AboutDialogHelper.createDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			DialogInterface.OnClickListener okListener = new LegacyDialogClickListener(this);
			builder.setPositiveButton(android.R.string.ok, okListener);
			DialogInterface.OnCancelListener cancelListener = new LegacyDialogCancelListener(this);
			builder.setOnCancelListener(cancelListener);
			ret = builder.create();
			break;
		case METADATA_PROGRESS_DIALOG:
			ProgressDialog dialog = new ProgressDialog(this);
			ret = dialog;
			String msg = getString(R.string.getting_track_info);
			dialog.setMessage(msg);
			dialog.setIndeterminate(true);
			DialogInterface.OnCancelListener progressCancelListener = new LegacyLoadCancelListener(this);
			dialog.setOnCancelListener(progressCancelListener);
			break;
		default:
			ret = super.onCreateDialog(id);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once per menu creation, so it describes the track
					// current at that moment.
					Intent share = createShareIntent();
					provider.setShareIntent(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept so that showRefreshProgress can act, and a request made earlier is
		// replayed now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels a running metadata request and releases the background image.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			// A pending metadata fetch is cancelled, and the item and service references are
			// dropped with it.
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// The background image's drawables are released before the view reference is dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// The list position plus listOffset gives the playlist index.
		int offsetPosition = position + listOffset;
		if (offsetPosition >= 0) {

			playTrackAt(offsetPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Handles the options menu items.
	 * 
	 * @param item
	 *            - The menu item in question.
	 * @return Whether we handled it or not.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean gotIt = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			gotIt = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListView can restore it
			// afterwards.
			saveListPosition();
			expandPlaylist();
			gotIt = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			gotIt = true;
			break;
		case R.id.shuffle_mode_on:
			// gotIt stays false for both shuffle items, so they also go to MenuHelper and the
			// superclass.
			setPlayOrder(PlayOrder.SHUFFLE, null);

			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				gotIt = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				gotIt = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				gotIt = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This item always shows no_current_track and counts as handled.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			gotIt = true;
			break;
		}
		if (!gotIt) {
			gotIt = MenuHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return gotIt;
	}

	/**
	 * Saves the list position.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Storing the scroll position here lets updateListView restore it on the next sync.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Fills the track info dialog, or starts fetching the metadata for the
	 * progress dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Each of the five sections below follows one rule: a non-empty value shows its
			// heading, line and text, and an empty or null value hides all three.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						textView.setText(trackTitle);
					} else {
						String s = getString(R.string.track_has_no_title);
						textView.setText(s);
					}
				}
				// Show/hide fields based on data we received.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						// Posting waits for layout, so the scroll restore runs after the text is
						// measured.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							Runnable scrollTask = new LegacyScrollRunnable(this,
									sv);
							sv.post(scrollTask);
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == METADATA_PROGRESS_DIALOG) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched only when its uri differs from lastHtmlUgh;
					// otherwise empty metadata is applied at once.
					String html = item.getUri();
					if (isDifferentFromLast(html)) {
						trackInfoItem = item;
						LegacyTrackLoadCallback listener = new LegacyTrackLoadCallback(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						applyMetadata(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					LegacyTrackInfoListener receiver = new LegacyTrackInfoListener(
							this, item);
					if (item.isAsset()) {
						AssetMetadataTask t = new AssetMetadataTask(receiver);
						metadataTask = t;
						try {
							String filename = item.getUri();
							// With folder "music" and uri "a.mp3" the asset is "music/a.mp3". A
							// null or empty folder, or a playlist not yet loaded, uses the uri
							// alone.
							String home = playlist != null ? playlist
									.getFolder() : null;
							if (home != null
									&& !"".equals(home)) {
								filename = home + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets()
									.openFd(filename);
							t.execute(fd);
						} catch (IOException ex) {
							// If the asset cannot be opened, the pending state is cleared and the
							// item goes to a runnable posted on the handler, without metadata.
							ex.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null) {
								Runnable r = new LegacyShowInfoRunnable(
										this, item);
								handler.post(r);
							}
						}
					} else {
						StreamInfoTask t = new StreamInfoTask(receiver);
						metadataTask = t;
						String progString = item.getUri();
						t.execute(progString);
					}
				}
			} else if (handler != null) {
				// Without an item, an error runnable is posted instead.
				Runnable r = new LegacyInfoErrorToast(this);
				handler.post(r);
			}
		}
	}

	/**
	 * Clears the pending metadata request and posts the result to the UI
	 * thread.
	 * 
	 * @param item
	 *            - The item the metadata is for.
	 * @param metadata
	 *            - The metadata
	 */
	void applyMetadata(AudioItem item, TrackMetadata metadata) {
		// The pending state is cleared before posting, so a save after this point does not report
		// a fetch as under way.
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable23(this, item, metadata));
		}
	}

	/**
	 * Checks the shuffle and repeat menu items that match the stored modes.
	 * 
	 * @param menu
	 *            - The menu to update.
	 * @return The result of the superclass call.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Set Shuffle mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				int modeId;
				PlayOrder currentMode = getPlayOrder();
				// Any order other than SEQUENTIAL checks the shuffle-on item.
				if (currentMode == PlayOrder.SEQUENTIAL) {
					modeId = R.id.shuffle_mode_off;
				} else {
					modeId = R.id.shuffle_mode_on;
				}
				MenuItem item = shuffleSubMenu.findItem(modeId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		// Set Repeat mode
		MenuItem looperItem = menu.findItem(R.id.repeat_mode);
		if (looperItem != null) {
			SubMenu looperSubMenu = looperItem.getSubMenu();
			if (looperSubMenu != null) {
				int modeId;
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = looperSubMenu.findItem(modeId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Re-expands or reloads an expandable playlist depending on the playlist
	 * manager's last status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145943_PlaylistManager
					.readStatus(this);
			// EXPANDED expands again, and SAVED reloads with a one-day limit. Any other status
			// leaves the current playlist in place.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long refresh = 86400000L;
				loadPlaylist(refresh);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Parcelable state = savedInstanceState.getParcelable("listState");
		// The list state is held until onResume, which restores it and clears it.
		listState = state;
	}

	private Parcelable listState;

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so a later resume does not jump
		// back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state goes under "listState" for onRestoreInstanceState. The rest mirrors what
		// onCreate reads back.
		Parcelable state = getListView().onSaveInstanceState();
		listState = state;
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",	trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtmlUgh);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service, registers the broadcast receivers and
	 * updates the player views.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Both flags are checked, so a bind that playTrackAt started and is still pending is not
		// repeated.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this, AudioService.class);
			intent
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			audioFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145943$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145943$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145943$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio145943$AudioCacheServiceReceiver();
			// The activity is assigned before registration, because onReceive uses it right away.
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The views are updated now from whatever service is already bound; an unbound service
		// leaves the seek bar disabled.
		updatePlayerUi();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145943 audio) {
		// Static and given the activity, so that code outside it can clear the task too.
		if (audio.backgroundTask != null) {
			audio.backgroundTask.cancel(true);
			audio.backgroundTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		// The old task is cancelled first, so only the newest report's task is running.
		clearCacheState(this);
		backgroundTask = new CacheRefreshTask943();
		backgroundTask.activity = this;
		backgroundTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save an expandable playlist unless the manager is already saving or
		// expanding it.
		if (playlistIsExpandable) {
			// The save is skipped while the manager is already saving or expanding, to avoid
			// overlapping work on the same file.
			if (!Audio145943_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Unbinding happens if the bind completed or is still pending. bindRequested is reset with
		// it so that onStart binds again.
		if (bound || bindRequested) {
			// Unbinding covers both a finished bind and one still pending; resetting both flags
			// lets onStart bind again.
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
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
			// The cache service is unbound only when the receiver existed, pairing this with
			// onStart, which binds the two together.
			unbindService(cacheConnection);
		}
		// The cached views are dropped, so the next updatePlayerUi or setTrackTitle looks them up
		// again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
