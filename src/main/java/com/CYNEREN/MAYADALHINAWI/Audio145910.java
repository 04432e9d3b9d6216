/*
 * Shows one fixed collection of audio tracks as a list with playback controls, and drives and
 * mirrors a shared AudioService. onCreate either builds the playlist straight from the track
 * resource arrays or, when those arrays make it expandable, asks Audio145910_PlaylistManager to
 * load or expand it; the manager's broadcasts then put it in place. Buttons and menus reach the
 * service as startService intents carrying its play, pause, stop, next or previous action. Shuffle
 * and repeat modes live in the shared "com.CYNEREN.MAYADALHINAWI.AudioActivity" preferences, and
 * track info is fetched by a background task picked per track type and shown through two managed
 * dialogs.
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

/**
 * Playlist screen for one audio collection. AudioService is bound in onStart and unbound in
 * onStop. The four broadcast receivers follow the same start/stop lifetime, so their callbacks
 * only reach a started activity.
 */
public class Audio145910 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids for showDialog; onCreateDialog builds the dialog and onPrepareDialog fills it on each
	 * showing.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int RINGTONE = 1;
	/**
	 * The group id picks the action and the item id carries the list row, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 3;
	private static final int SHARE = 4;
	private static final int TRACK_INFO = 6;
	private static final int REDOWNLOAD = 11;
	private static final int DOWNLOAD = 12;
	private static final int REDELETE = 13;
	private static final int PLAY = 14;
	private static final int RESTART = 15;
	private static final int PAUSE = 16;
	private static final int STOP = 17;
	private static final int RESET = 18;
	private static final int DELETE = 19;

	/**
	 * The single CacheSyncTask6 started by refreshCacheState; it is cancelled before a new one
	 * starts and again in onStop.
	 */
	private CacheSyncTask6 expandTask;
	PlaylistLoadTask loadTask;
	
	private Audio145910$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145910$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145910$AudioServiceReceiver audioServiceReceiver;
	private Audio145910$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	private static boolean sEnabled = true;
	/**
	 * -1 means not yet read; onCreate fills it from MenuHelper.getThemeId and the share text and
	 * action bar use it.
	 */
	int themeIndex = -1;
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();
	
	/**
	 * This screen's list. It is shared with the receivers and the adapter and stays null until it
	 * is built or the manager broadcasts it.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	
	private ImageView backgroundImage;
	
	/**
	 * Package-private so that the receivers and helper runnables can reach it; setTimeCurrent
	 * looks it up when it is null.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	
	private TextView trackTitleView;
	
	/**
	 * Cleared in onStop and looked up again by updateSeekBar on each call.
	 */
	SeekBar seekBar;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private MenuItem refreshItem;
	
	boolean pendingPlay;
	int trackInfoScrollY;
	
	private boolean playlistExpandable;
	boolean refreshNeeded;
	
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to each list row position to get the playlist index.
	 */
	private int listOffset;
	/**
	 * Set when the spinner is asked for before the menu's refresh item exists. onCreateOptionsMenu
	 * shows it once the item is there, and it is saved across recreation.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh menu item, which onCreateOptionsMenu removes when this is false; onCreate
	 * sets it only for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	/**
	 * One Toast is reused, so quick toggles replace the text shown instead of queueing new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Null until the playback connection supplies it and again after onDestroy; most methods check
	 * it before use.
	 */
	AudioService audioService;
	/**
	 * serviceBound marks a live binding. bindRequested marks a bindService call still pending, so
	 * onStart and playTrack do not bind twice; onStop unbinds if either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	AudioCacheService audioCacheService;
	
	/**
	 * Saved across recreation; when true, onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Holds a stream URI that differsFromLastHtml compares against, so a stream whose URI equals
	 * it gets empty metadata without a fetch. It is saved under "LastBad7Html".
	 */
	volatile String trackInfoHtml;
	private View trackInfoView;
	/**
	 * The running info task; postTrackInfo clears it and onDestroy cancels it.
	 */
	MetadataTask metadataTask;
	/**
	 * The item whose info is being fetched. onSaveInstanceState stores it, so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem trackInfoItem;

	/**
	 * These flags decide which context menu entries onCreateContextMenu adds and which ones
	 * onContextItemSelected acts on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * The last text given to setTrackTitle, kept even without a view; it is saved across
	 * recreation and compared with no_track by the service receiver.
	 */
	String statusText;
	boolean interrupted = false;
	
	/**
	 * Created with the activity, so its posts run on the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new Audio145910PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Audio145910CacheConnection(this);

	ProgressIndicator progressIndicator = new ProgressIndicator(new Audio145910BlinkRunnable(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable progressUpdater = new Audio145910ProgressUpdater(this);

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, adds the URI after a space
	 * for remote items, and uses the URI alone when there is no title. For example, title "Song",
	 * no artist, album "A" and year "2001" give "Song (A, 2001)". A null item leaves the label
	 * empty, and the label is then put into the listening_to string.
	 */
	private String formatTrackLabel(AudioItem audioItem) {
		String trackLabel = "";
			
		if (audioItem != null) {
			// Use the title with any artist, album and year; fall back to the URI.
			trackLabel = audioItem.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackLabel += " (";
					if (hasArtist) {
						trackLabel += artist;
						if (hasAlbum) {
							trackLabel += ", " + album;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else {
						if (hasAlbum) {
							trackLabel += album;
							if (hasYear) {
								trackLabel += ", " + year;
							}
						} else {
							if (hasYear) {
								trackLabel += year;
							}
						}
					}
					trackLabel += ")";
				}
				if (audioItem.isRemote()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackLabel = audioItem.getUri();
				} else {
					trackLabel = "";
				}
			}
		}

		String shareSubject = getString(R.string.listening_to, trackLabel);
		
		return shareSubject;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists and that the
	 * index is valid. It then rejects live streams and rejects a ringtone on a device without
	 * telephony. Otherwise it hands the item, the playlist folder and the sound type to
	 * SetRingtoneService. getRingtoneTypeName throws for any type other than the three
	 * RingtoneManager types that callers pass.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				} else {
					audioItem = null;
				}
				
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String ringtoneType = getRingtoneTypeName(soundType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneType), Toast.LENGTH_LONG).show();					
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);					
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
	
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneType = getRingtoneTypeName(soundType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneType), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON file, passing maxAgeMillisecs through. The answer
	 * comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = 
			new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.LOAD", 
				null, 
				Audio145910.this, 
				Audio145910_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145910_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Installs a PlaylistAdapter the first time and later only swaps the adapter's playlist. It
	 * then scrolls to the row and pixel offset saved by saveListPosition, and when refreshNeeded
	 * is set it may start the first track.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145910));
			} else {
				// Adapters installed by this class are PlaylistAdapter instances, which is what
				// this cast relies on.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
			// getPreferences is this activity's own file. It is separate from the
			// "com.CYNEREN.MAYADALHINAWI.AudioActivity" file that holds the shuffle and repeat modes.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// With no saved values both default to 0, so the list opens at the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (refreshNeeded && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
				// Start from the first track if the service is stopped, or paused on another playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				// Cleared so that the automatic start happens at most once per request.
				refreshNeeded = false;
			}
		}
	}

	/**
	 * Fills the dialog fields from an item and its metadata. Null or the TrackMetadata.empty()
	 * instance, compared by reference, gives just the item title and an empty stream block.
	 * Otherwise the song title follows the item title after a blank line, and the stream block
	 * lists online or offline status, listeners, peak, max and bitrate, one per line. Artist,
	 * album and year are cleared, so applyTrackInfoDialog hides those sections.
	 */
	void applyTrackInfo(AudioItem selectedItem, TrackMetadata trackMetadata) {
		if (trackMetadata == null || trackMetadata == TrackMetadata.empty()) {
			trackInfoTitle = selectedItem.getTitle();
			trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			if (trackMetadata.getSongTitle().length() > 0) {
				trackInfoTitle = selectedItem.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
			} else {
				trackInfoTitle = selectedItem.getTitle();
			}
			String online;
			// Any non-zero status counts as online.
			if (trackMetadata.getStatus() != 0) {
				online = getString(R.string.metadata_status_online);
			} else {
				online = getString(R.string.metadata_status_offline);
			}
			trackInfoShoutcast =
				online +
				lineSeparator +
				getString(
					R.string.metadata_current_listeners,
					trackMetadata.getCurrentListeners(),
					trackMetadata.getUniqueListeners()) +
				lineSeparator +
				getString(
					R.string.metadata_peak_listeners,
					trackMetadata.getPeakListeners()) +
				lineSeparator +
				getString(
					R.string.metadata_max_listeners,
					trackMetadata.getMaxListeners()) +
				lineSeparator +
				getString(
					R.string.metadata_bitrate,
					trackMetadata.getBitrate());
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = selectedItem.getDescription();
	}

	/**
	 * Ends a fetch by clearing the task and the pending item, so a later onSaveInstanceState no
	 * longer stores it. It then posts the display step to the handler with the item and its
	 * metadata.
	 */
	void postTrackInfo(AudioItem selectedItem, TrackMetadata trackMetadata) {
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio145910PlaybackStartRunnable(this, selectedItem, trackMetadata));
		}
	}
	
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Sets the order on this screen's list and reshuffles it for SHUFFLE. The service's list gets
	 * the same order and is shuffled only when hasSameOrder finds it differs from this screen's
	 * list, or when there is no list here. The choice is stored under PLAYLIST_MODE, and a toast
	 * is shown only for a non-empty message; menu callers pass null.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);
		
		SharedPreferences savedValues = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor preferencesEditor = savedValues.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("PLAYLIST_MODE", playOrder.name());
				preferencesEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				default:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}	

	/**
	 * Applies the mode to the service and the playlist, updates the indicator and stores the mode
	 * under REPEAT_MODE, where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences savedValues = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor preferencesEditor = savedValues.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				preferencesEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The argument alone does not show Pause: it also needs the service to hold this playlist. For
	 * example, true while another screen's list plays still shows Play. The buttons are found
	 * lazily because they come from the inflated stub.
	 */
	void updatePlayPauseButtons(boolean loading) {
		boolean playing = loading && isPlayingPlaylist();
		
		if (playButton == null) {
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
	 * True only with a bound cache service and a non-empty URI whose local cache path exists on
	 * disk.
	 */
	final boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * True only for a non-null URL that differs from trackInfoHtml; null gives false, which leads
	 * applyGettingTrackInfoDialog to post empty metadata.
	 */
	boolean differsFromLastHtml(String url) {
		if (url != null) {
			if (!url.equals(trackInfoHtml)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Takes a playlist index, marks it current, pushes the playlist to the service and starts
	 * playback at that index. It needs the adapter from bindListView, and past setting the index
	 * it does nothing while the service is unbound.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent partialIntent = new Intent(audioService.getPlayAction(), null, Audio145910.this, audioService.getClass());
				partialIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
				startService(partialIntent);
				// Nulling the view makes the next updateSeekBar set the title from the service's
				// now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					// Binds with the same play intent. bindRequested stops onStart from binding
					// again before the connection answers.
					bindService(partialIntent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a new list to the service while keeping its place. When the service's list no longer
	 * equals this screen's list and is not the same playlist, the method returns without setting
	 * anything. Otherwise the service's current track is carried into the new list before it is
	 * set.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		// Apply the new playlist to the audio service
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			// Skip the comparison if the service has no playlist yet.
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				if (!oldPlaylist.isEqualTo(playlist)) {
					// Only carry the current position over if the playlists still match.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only while it still names the service's current item.
					// If not, the item is found in the new list first by indexOf and then by URI:
					// a track that was at 3 and is now at 5 gives 5. An index of -1 leaves the new
					// list's own index unchanged.
					if (currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied so that the rows show it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist yet, which skips the whole comparison.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void showToast(String message)
	{
		if (message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();

			}
		}		
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for the toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
	
	private void setTimeTotal(String timeTotalText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotalText);
		}
	}
	
	@SuppressWarnings("ConstantConditions")
	final void setTimeCurrent(String timeCurrentText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrentText);
		}
	}

	/**
	 * Builds a playlist with name, source, modes and owner but no tracks set here, and makes it
	 * the manager's current playlist. It then asks the manager to expand it from the four track
	 * resource arrays and save it to the JSON file. The spinner shown here is hidden by the
	 * EXPANDED or ERROR_EXPANDING broadcast. If build returns null, a toast is shown and the
	 * present playlist is bound.
	 */
	final void expandPlaylist() {
		Intent intent = 
			new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Audio145910_PlaylistManager.class);

		Playlist expanded = new PlaylistExpander(this)
			.setName("Audio145910/playlist_608572_608504_145910")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio145910_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145910_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145910_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145910_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145910_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145910_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

	/**
	 * Records statusText before touching the view, so the text survives recreation even if the
	 * view is missing.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Reads REPEAT_MODE as written by setRepeatMode, defaulting to OFF; RepeatMode.valueOf throws
	 * on a stored name it does not know.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Reads PLAYLIST_MODE as written by setPlaylistMode, defaulting to SEQUENTIAL;
	 * PlayOrder.valueOf throws on a stored name it does not know.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and the pixel top of its view, so bindListView can return to
	 * the same spot even when that row is scrolled partly off. It also records the playlist's
	 * player state and current index.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int listTop = child == null ? 0 : child.getTop();
		
		SharedPreferences appState = getPreferences(MODE_PRIVATE);
		if (appState != null) {
			SharedPreferences.Editor editor = appState.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					String state = playlist.getPlayerState().name();
					editor.putString("playerState", state);
					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
				editor.commit();
			}
		}			
	}

	/**
	 * Asks whether the service holds this screen's playlist, not whether audio is playing; a
	 * paused service on this list still gives true.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A device whose phone type is PHONE_TYPE_NONE, such as one with Wi-Fi only, reports no
	 * telephony. A missing TelephonyManager counts as telephony present.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			return phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			return true;
		}
	}

	/**
	 * Share text comes from the first available source. First is the service's track name, unless
	 * it is the no_track placeholder, plus the URI of a display-name item. Next is the playlist's
	 * current item, and last is the label from MenuHelper.getAppTitle.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, trackName);
			} else {
				trackLabel = "";
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			// Remote items get their URI appended after the track name so that the share text
			// carries a link to the stream.
			if (currentItem != null && currentItem.isRemote()) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = formatTrackLabel(playlist.getCurrentItem());
		}
						
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}

	/**
	 * onCreateOptionsMenu runs after onCreate, so refreshItem can still be null here. The pending
	 * flag makes onCreateOptionsMenu show the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Clears the pending flag too, so a menu created later does not show a spinner for a finished
	 * expansion.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	@SuppressWarnings("ConstantConditions")
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
						
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTimeTotal(TimeFormatter.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}
					if(audioService.isPlaying()) {
						// Queues progressUpdater one second ahead, and only while the service is
						// playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio145910SeekChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the list from its static current playlist, not from the intent, so it is
	 * set before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = 
				new Intent(
					"com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.action.SAVE", 
					null, 
					Audio145910.this, 
					Audio145910_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145910_playlist.json");
		Audio145910_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is pushed first, so the service plays this screen's list even
					// if it held another one.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(playIntent);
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
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			int trackIndex = listOffset + index;
			switch (item.getGroupId()) {
				case RINGTONE:
					if (ringtoneEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case NOTIFICATION:
					if (notificationEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ALARM:
					if (alarmEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if (selectedItem != null) {
								String message = formatTrackLabel(selectedItem);
								
								if (message.length() == 0) {
									message = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
								}
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}  else {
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
				case TRACK_INFO:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							boolean isStream = selectedItem.getTrackType().isLiveStream();
							trackInfoItem = selectedItem;
							// showDialog runs onPrepareDialog, which starts the fetch for
							// trackInfoItem through applyGettingTrackInfoDialog.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case REDOWNLOAD:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case DOWNLOAD:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case REDELETE:
					// Cancelling a download needs the bound cache service; with none bound nothing
					// happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case DELETE:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFile(selectedItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedItem.getUri());
								startService(deleteIntent);
							}

						}
					}
					break;
				case PLAY:
					playTrack(trackIndex);
					break;
				case RESTART:
					playTrack(trackIndex);
					break;
				case PAUSE:
					// Pause and Stop act only on the row that is the current track of the playlist
					// the service holds.
					if (
						audioService != null && 
						playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case STOP:
					if (
						audioService != null && 
						playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					break;
				case RESET:
					// Rewinds the current track with seekTo(0) and zeroes its stored progress when
					// the cache service is bound. For any other row only the stored progress is
					// zeroed, which also needs the cache service. The rows are redrawn only when
					// something changed.
					if (audioService != null && playlist != null) {
						boolean wasPlaying = false;
						if (
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex)) {
									audioService.refresh();
									audioService.setAutoPlay(false);
									audioService.seekTo(0);
									if (audioCacheService != null) {
										audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
									}
									wasPlaying = true;
								} else if (audioCacheService != null) {
									audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
									wasPlaying = true;
								}
		
						if (wasPlaying) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own id instead of taking the stub's.
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View stubInflated = musicControlsStub.inflate();
			if (stubInflated == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) stubInflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color that ColorParser rejects is ignored, leaving the title's default
						// color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View shuffleLabelView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleLabelView != null) {
			shuffleLabelView.setOnClickListener(this);
		}
		View repeatLabelView = findViewById(R.id.indicator_repeat_box);
		if (repeatLabelView != null) {
			repeatLabelView.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145910_background_image);
		}
		View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) {
			// The color is ARGB: alpha 0x7f, about half opaque, over gray 0x333333, which dims the
			// background image.
			backgroundView.setBackgroundColor(0x7f333333);
		}

		boolean needToLoadPlaylist;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + trackInfoHtml;
			AudioItem gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null) {
				trackInfoItem = gettingTrackInfo;
				// A fetch that was under way before recreation needs the playlist straight away,
				// so it is loaded with a max age of 0.
				needToLoadPlaylist = true;
			} else {
				needToLoadPlaylist = showingTrackInfo;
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
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			needToLoadPlaylist = false;
		}
		refreshNeeded = false;
		
		// If we're not currently loading or expanding the playlist, go ahead with this. Otherwise,
		// it will be done at the proper time.
		if (!Audio145910_PlaylistManager.isLoadingOrExpanding(this)) {
			// Playlist.isExpandable decides from the track type and file arrays whether the list
			// goes through the manager.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145910_track_types, R.array.Audio145910_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; 0 is passed when track info is
				// shown or pending.
				loadPlaylist(showingTrackInfo || needToLoadPlaylist ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// A list that is not expandable is built here with its tracks and bound at once,
				// with no manager round trip.
				playlist = 
					new PlaylistExpander(this)
					.setName("Audio145910/playlist_608572_608504_145910")
					.setTracks(
						this, 
						R.array.Audio145910_track_files, 
						R.array.Audio145910_track_titles, 
						R.array.Audio145910_track_descriptions,
						R.array.Audio145910_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				bindListView(listView);
			}
		} else { 
			// While the manager is busy, the flags are worked out only on a fresh start, since
			// after recreation they came from the bundle. The receivers bind the list when the
			// manager answers.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145910_track_types, R.array.Audio145910_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145910_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				// DOWNLOAD and REDELETE download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
					menu.add(REDELETE, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
	
			if (notificationEnabled) {
				menu.add(NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
	
			if (alarmEnabled) {
				menu.add(ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	
			if (shareEnabled) {
				menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogHelper.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				dialog = createTrackInfoDialog();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				dialog = createGettingTrackInfoDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Create the dialog that shows the track information.
	 */
	private Dialog createTrackInfoDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Kept in a field so that applyTrackInfoDialog can fill it and onSaveInstanceState can
		// read its scroll position.
		trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
		return (new AlertDialog.Builder(this))
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Audio145910DismissClickListener(this))
			.setOnCancelListener(new Audio145910DismissCancelListener(this))
			.create();
	}
	
	/**
	 * An indeterminate spinner that stays up while applyGettingTrackInfoDialog's task runs;
	 * cancelling it goes to TaskCancelListener2.
	 */
	private Dialog createGettingTrackInfoDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.getting_track_info));
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(new TaskCancelListener2(this));
		return progressDialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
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
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService localAudioService = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int track = position + listOffset;
		if (track >= 0) {
			playTrack(track);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio145910.this, audioService.getClass());
					startService(intent);
				}
				handled = true; 
				break;
			case R.id.refresh:
				// Saved before expanding, so the rebind after PLAYLIST_EXPANDED returns to the
				// same scroll spot.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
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
					AudioService localAudioService = audioService;
				}
				// This toast is shown whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		if (!handled && !MenuHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		// Saved on each pause, so bindListView can restore the scroll position after the activity
		// is recreated.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			applyTrackInfoDialog();
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			applyGettingTrackInfoDialog();
		}
	}

	/**
	 * Does nothing unless showingTrackInfo is set. Each of the five sections shows its heading,
	 * divider and text only when the text is non-empty and hides all three otherwise; an empty
	 * title shows track_has_no_title instead.
	 */
	private void applyTrackInfoDialog() {
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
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
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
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
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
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
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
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
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Adjust the scroll position once the view has been laid out
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted rather than run at once so that the scroll is set after the
							// text has been laid out.
							scrollview.post(new ScrollToPositionRunnable7(this, scrollview));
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
		}
	}

	/**
	 * Picks the fetch by track type. A live stream gets a MetadataFetchTask on its URI, an asset
	 * gets an AssetMetadataTask on the opened file, and any other track gets a StreamInfoTask on
	 * its URI. With no pending item, the error runnable is posted instead.
	 */
	private void applyGettingTrackInfoDialog() {
		AudioItem selectedItem = trackInfoItem;
		if (selectedItem != null) {
			if (selectedItem.getTrackType().isLiveStream()) {
				// Streams: fetch the station metadata unless it was already found to be unusable
				if (differsFromLastHtml(selectedItem.getUri())) {
					trackInfoItem = selectedItem;
					Audio145910ItemLoadListener streamListener = new Audio145910ItemLoadListener(this, selectedItem);
					MetadataFetchTask shoutcastTask = new MetadataFetchTask(streamListener);
					metadataTask = shoutcastTask;
					shoutcastTask.execute(new String[] { selectedItem.getUri() });
				} else {
					postTrackInfo(selectedItem, TrackMetadata.empty());
				}
			} else {
				trackInfoItem = selectedItem;
				Audio145910ItemInfoCallback trackListener = new Audio145910ItemInfoCallback(this, selectedItem);
				if (selectedItem.isAsset()) {
					AssetMetadataTask assetTask = new AssetMetadataTask(trackListener);
					metadataTask = assetTask;
					try {
						String uri = selectedItem.getUri();
						String folder = playlist != null ? playlist.getFolder() : null;
						// With folder "audio" and URI "a.mp3" the path is "audio/a.mp3"; a null or
						// empty folder leaves "a.mp3".
						String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
					} catch (IOException e) {
						e.printStackTrace();
						metadataTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Audio145910ShowTrackInfoRunnable(this, selectedItem));
						}
					}
				} else {
					StreamInfoTask fileTask = new StreamInfoTask(trackListener);
					metadataTask = fileTask;
					fileTask.execute(new String[] { selectedItem.getUri() });
				}
			}
		} else if (handler != null) {
			handler.post(new Audio145910TrackInfoErrorRunnable(this));
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleSubMenuItem = shuffleSubMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleSubMenuItem != null) {
					shuffleSubMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
			if (repeatSubMenu != null) {
				int selectedId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ONE_TRACK:
						selectedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectedId = R.id.repeat_mode_all;
						break;
					case OFF:
						selectedId = R.id.repeat_mode_off;
						break;
					default:
						selectedId = R.id.repeat_mode_off;
				}
					
				MenuItem repeatSubMenuItem = repeatSubMenu.findItem(selectedId);
				if (repeatSubMenuItem != null) {
					repeatSubMenuItem.setChecked(true);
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
			PlaylistStatus playlistStatus = Audio145910_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only kept here; onResume applies it to the list view.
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

	@Override    
	public Object onRetainNonConfigurationInstance() {    
		// Remember that the activity is going down for a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", trackInfoHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Read afresh on each start, so a player type changed in preferences meanwhile applies.
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145910$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145910$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145910.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145910$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145910$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		updateSeekBar();
	}

	/**
	 * Cancels the cache sync task, whose cache service is gone or has reported since it started.
	 */
	void disconnectCache() {
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
	}

	/**
	 * Runs the cache sync task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		disconnectCache();
		expandTask = new CacheSyncTask6();
		// The owner is set before execute so that the task can reach this activity.
		expandTask.owner = this;
		expandTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Persist the expandable playlist unless the manager is already busy with it.
		if (playlistExpandable && !Audio145910_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The same cancellation as disconnectCache, so no cache sync task outlives the stop.
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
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
			// Tied to the cache receiver because onStart binds the cache service only together
			// with it.
			unbindService(cacheConnection);
		}
		
		trackTitleView = null;
		seekBar = null;
		
		// Clears the spinner and its pending flag when the activity stops.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localAudioService = audioService;
	}
}
