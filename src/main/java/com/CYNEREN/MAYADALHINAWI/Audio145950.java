/*
 * Runs a list screen that shows one playlist, built from string-array resources or from a saved
 * copy, and drives a bound audio service that plays it. onStart binds the audio and cache services
 * and registers four receivers, and onStop undoes each of them, so every start is paired with one
 * stop. Playlists come from a separate manager service: the activity sends LOAD, EXPAND or SAVE
 * intents, and the manager receiver swaps in the result. Fields such as playlist, audioService,
 * seekBar and statusText are shared with the receivers, connections and runnables, each of which
 * holds this activity. Repeat and shuffle modes are kept in shared preferences and copied to both
 * the shown playlist and the service's playlist.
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
 * Handles clicks on the transport buttons and on the shuffle and repeat boxes itself, through
 * onClick.
 */
public class Audio145950 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Context-menu group ids. Each entry's item id is the adapter row, so onContextItemSelected
	 * takes the action from the group and the track from the id.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_TO_CACHE = 11;
	private static final int GROUP_DOWNLOAD_FOR_LATER = 12;
	private static final int GROUP_ALWAYS_CACHE = 13;
	private static final int GROUP_PLAY_FROM_CACHE = 14;
	private static final int GROUP_PLAY_FROM_ASSETS = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_PLAY_FROM_START = 18;
	private static final int GROUP_REMOVE_FROM_CACHE = 19;

	/**
	 * Added to adapter row positions to get playlist indexes, both in the context menu and on list
	 * clicks.
	 */
	private int trackOffset;
	/**
	 * The display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	Playlist playlist;
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Vertical scroll of the track-info dialog. It is saved only while the dialog is showing and
	 * read back in onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Texts for the track-info dialog. onPrepareDialog hides each section whose text is null or
	 * empty, and all of them survive recreation through the saved-instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The cache-state task. Whatever task is in this field is cancelled before a new one is
	 * stored, both here and in onStop.
	 */
	private CacheSyncTask10 infoTask;
	boolean showingTrackInfo;
	/**
	 * The track whose info was asked for. It is set before GETTING_INFO_DIALOG opens, read by
	 * onPrepareDialog, saved across recreation, and cleared by showTrackInfo and onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	MetadataTask metadataTask;
	/**
	 * True when the refresh spinner is wanted but the refresh menu item doesn't exist yet;
	 * onCreateOptionsMenu then shows the spinner.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps its refresh item. It is set true only for an
	 * expandable playlist.
	 */
	private boolean refreshAvailable;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the track resources can be expanded by the manager. This decides between loading or
	 * expanding and building the playlist directly, and whether onRestart and onStop talk to the
	 * manager.
	 */
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	/**
	 * The URI that isNewTrack compares against. It is volatile, so a value written on another
	 * thread is seen here, and it is kept across recreation.
	 */
	volatile String lastBadHtml;
	PlaylistLoadTask expandTask;
	private static boolean autoRefresh = true;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the no-track string, and it is saved across recreation.
	 */
	String statusText;
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	/**
	 * When true, updatePlaylistView may start the first track. It is cleared after one check made
	 * while a service is bound.
	 */
	boolean needsSync;

	/**
	 * Builds share text for an item: the title, then its non-empty album, artist and year in
	 * parentheses, then the URI for remote items. With no title only the URI is used. For example,
	 * title "Intro", artist "Band", no album or year, and a local file give "Intro (Band)" wrapped
	 * in the listening_to string. A null item gives listening_to with an empty name.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				trackTitle = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear) {
					trackTitle += " (";
					if (hasAlbum) {
						trackTitle += album;
						if (hasArtist) {
							trackTitle += ", " + artist;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasArtist) {
						trackTitle += artist;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				if (item.isRemote()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Asks SetRingtoneService to set the track at a playlist index as ringtone, notification or
	 * alarm sound; the outcome is broadcast to SetRingtoneReceiver. Each refusal is a long toast
	 * instead: no mounted external storage, no playlist, a bad index, a live stream, or a ringtone
	 * on a device without a phone.
	 */
	private void setAsRingtone(final int position, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone needs a phone; notification and alarm sounds are
						// allowed on a device without one.
						if ((hasTelephony() == false) && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing maxAge as MAX_AGE_MILLISECS. The
	 * answer comes to the manager receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * second leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.action.LOAD", null, this, Audio145950_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145950_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list. It creates the adapter the first time and swaps the
	 * playlist into it afterwards, then restores the scroll position that savePlaylistPosition
	 * stored. Nothing happens when lv is null.
	 */
	void updatePlaylistView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145950));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				// listTop is the pixel offset of the first visible row, so the list comes back to
				// the exact spot rather than just the row.
				getListView().setSelectionFromTop(listIndex, listOffset);
			}
			// Starts the first track when the service is stopped, or paused on another playlist. A
			// service already playing this playlist is left alone.
			if (needsSync && playlist != null) {
				if (audioService != null) {
					boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist)) {
						playTrack(0);
					}
					needsSync = false;
				}
			}
		}
	}

	/**
	 * Fills the track-info fields for a live stream. With real metadata, the title gains the
	 * stream's song title after a blank line, and the stream section lists status, listeners,
	 * peak, maximum and bitrate, one per line. Otherwise only the item title is kept and the
	 * stream section is empty. Artist, album and year are blanked in both cases, so
	 * onPrepareDialog hides those sections.
	 */
	void applyTrackMetadata(AudioItem item, TrackMetadata trackMetadata) {
		// Compared by identity with TrackMetadata.empty(), the instance passed when no fetch was
		// made.
		if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (trackMetadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online.
			trackInfoShoutcast = new StringBuilder()
					.append(trackMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, trackMetadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, trackMetadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, trackMetadata.getBitrate()))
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

	/**
	 * Runs when a metadata fetch ends. It clears the task and the pending item, then posts
	 * PlayerShowInfoRunnable to the main handler.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayerShowInfoRunnable(this, item, trackMetadata));
		}
	}

	/**
	 * True when the bound cache service maps the URI to a local file that exists. It is false
	 * while the cache service is unbound or when the URI is null or empty.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless the service is bound and a new playlist is given; a service with
		// no playlist of its own simply takes the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service's playlist differs from the shown one and is not the same
				// playlist as the new one, the service keeps its own playlist and the method
				// returns before handing anything over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Carries the service's position into the new playlist. The service playlist's
					// current index is trusted only while it still points at the item being
					// played. Otherwise the item is looked up by identity and then by URI; for
					// example, an item playing at 4 that sits at 6 in the new playlist gives 6.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// Only a valid index is applied; -1 leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes on the service's player state, so its rows match what is
				// actually playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True when the URI is not null and differs from lastBadHtml. onPrepareDialog fetches
	 * live-stream metadata only in that case.
	 */
	boolean isNewTrack(String newFilename) {
		boolean isNewTrack = false;
		if (newFilename != null) {
			if (!newFilename.equals(lastBadHtml)) {
				isNewTrack = true;
			}
		}
		return isNewTrack;
	}

	/**
	 * Only SHUFFLE shows the on icon; any other order shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a play order to the shown playlist and to the service's playlist, updates the icon,
	 * stores the order under PLAYLIST_MODE and toasts a non-empty message. Turning shuffle on
	 * reshuffles the shown playlist. The service's playlist is reshuffled only when there is no
	 * shown playlist or when its order differs from the shown one.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (audioPlaylist.hasSameOrder(playlist) == false) {
						audioPlaylist.shuffle();
					}
				} else {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		// getPlaylistMode reads this key back, so the preference, not either playlist, is the
		// lasting record of the mode.
		SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applies a repeat mode in the same steps: service, shown playlist, icon, REPEAT_MODE
	 * preference, then the optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service plays this playlist;
	 * in every other case play is shown. Both buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playingCurrentPlaylist = (isPlaying && isPlayingCurrentPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingCurrentPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingCurrentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the current-time view visible after blinking stops, so it cannot be left hidden.
	 * Nothing happens until the time view has been found.
	 */
	void stopTimeBlinking() {
		if (progressHelper != null && timeCurrentView != null) {
			progressHelper.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The receivers call this while the service is paused on this playlist.
	 */
	void startTimeBlinking() {
		if (progressHelper != null) {
			progressHelper.startBlinking();
		}
	}

	/**
	 * Puts the seek bar at 0 and the time at 0:00. The seek bar is looked up again because onStop
	 * clears it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Both modes are read from preferences, so the icons follow the stored choice.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The bound audio service. It is null until binding completes and again after onDestroy, and
	 * each user checks for that.
	 */
	AudioService audioService;
	private Audio145950$AudioServiceReceiver audioServiceReceiver;
	private Audio145950$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145950$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145950$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Theme id from MenuHelper, fetched in onCreate while it is -1. It is also passed to
	 * getAppTitle for the fallback share text.
	 */
	int sharedAudioType = -1;
	/**
	 * The player type read from preferences in onStart.
	 */
	private PlayerType playlistMode = PlayerType.STREAM;

	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Flipped by PlayerBlinkRunnable on each blink of the current-time view.
	 */
	boolean blinkVisible;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Toast toast = null;
	/**
	 * isBound and bindRequested together prevent a second bindService call. onStart binds only
	 * when both are false, and onStop unbinds when either is true and then resets both.
	 */
	boolean serviceBound;
	boolean isBound = false;
	private boolean bindRequested = false;
	/**
	 * The bound cache service. Cache actions call it directly when it is set and fall back to
	 * intents when it is not.
	 */
	AudioCacheService audioCacheService;
	/**
	 * These flags gate the context-menu entries and their actions; all of them start true.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;
	private boolean showShareAction = true;
	boolean loadingPlaylist = false;

	/**
	 * Created with the activity, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * ringtoneConnection is the connection bound to AudioCacheService in onStart and unbound in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection950(this);
	private ServiceConnection ringtoneConnection = new PlayerCacheConnection950(this);
	/**
	 * progressHelper blinks the time while paused. progressUpdater is posted by updateSeekBar once
	 * a second while the service is playing.
	 */
	ProgressIndicator progressHelper = new ProgressIndicator(new PlayerBlinkRunnable(this));
	Runnable progressUpdater = new PlayerProgressRunnable(this);

	/**
	 * Both time setters look up their view on first use and do nothing if the layout has no such
	 * view.
	 */
	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the manager service. An empty
	 * playlist with the name, order, repeat mode and owner becomes the manager's current playlist,
	 * then EXPAND names the arrays to fill it from and asks for a save afterwards. The reply comes
	 * as PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and both hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145950_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setName("Audio145950/playlist_608572_608504_145950").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio145950_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145950_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145950_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145950_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145950_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145950_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

	/**
	 * statusText is updated before the view, so saved state and receivers see the text even when
	 * the layout has no title view.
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
	 * Reads REPEAT_MODE, defaulting to OFF. valueOf either returns a constant or throws for an
	 * unknown name, so the playlist and service fallbacks are reached only if getSharedPreferences
	 * returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Works like getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its top offset, with the playlist's player state and
	 * current track. For example, row 5 scrolled 20 pixels up is stored as listIndex 5 and listTop
	 * -20, and updatePlaylistView passes both back to setSelectionFromTop.
	 */
	private void savePlaylistPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = 0;
		if (v != null) {
			top = v.getTop();
		}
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

	/**
	 * False while the service is unbound or there is no playlist. Otherwise it asks whether the
	 * service's playlist is the same playlist as the shown one.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean isPlayingCurrentPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			}
		}
		return isPlayingCurrentPlaylist;
	}

	/**
	 * Counts a device as having a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
	 * manager also counts as having one.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = false;
		}
		return hasTelephony;
	}

	/**
	 * Only the three RingtoneManager types used by setAsRingtone are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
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

	/**
	 * Builds plain-text share content. While the service holds a track, it uses the now-playing
	 * text unless that is the no-track string, then adds the URI of a remote item. Without a
	 * service track, it describes the playlist's current item. If that leaves nothing, the app
	 * title is used.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String serviceTitle = audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, serviceTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = buildTrackTitle(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, MenuHelper.getAppTitle(this, sharedAudioType));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	/**
	 * When the refresh item exists, the spinner is shown now and the flag is cleared. Otherwise
	 * the flag asks onCreateOptionsMenu to show it once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears the pending flag, so a spinner held back for a later menu is dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Reuses a single Toast, so a quick second message replaces the text of the first instead of
	 * queueing behind it.
	 */
	private void showToast(String message) {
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
	 * Syncs the seek bar with the service. It is enabled only while the service plays this
	 * playlist. It then takes the track's duration as its maximum and its position as progress,
	 * where -1 shows as 0:00, and sets the total time. The seek bar is looked up on every call
	 * because onStop clears it.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					// Show the progress every second
					if (audioService.isPlaying()) {
						// Posted once per call, and only while playing, so a paused track leaves
						// the bar still.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager saves whichever playlist is its current one, so the shown playlist is set there
	 * before SAVE is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.action.SAVE", null, this, Audio145950_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145950_playlist.json");
		Audio145950_PlaylistManager.setCurrentPlaylist(playlist);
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
		// Play moves the service to the shown playlist and starts it at that playlist's current
		// index, or at 0 without a playlist; pause and stop only send their action. Prev and next
		// go to the service while it plays this playlist. Otherwise they move the shown playlist's
		// selection and redraw the rows.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					if (playlist != null) {
						// Maintain the currently selected index (if there is one)
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist.getCurrentIndex());
					} else {
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", 0);
					}
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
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
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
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
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, using the order stored in preferences.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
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
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the adapter row from onCreateContextMenu, and adding trackOffset gives
		// the playlist index. Every known group counts as handled even when a guard skips its
		// action; unknown groups and id -1 go to the superclass.
		boolean handled;
		int position = item.getItemId();
		if (position != -1) {
			position += trackOffset;
			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (allowRingtone) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (allowNotification) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM_SOUND:
					if (allowAlarm) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_DOWNLOAD_TO_CACHE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getTrackType().isLiveStream()) {
									// A bound cache service is called directly. Otherwise the
									// cache service is started with a DOWNLOAD intent carrying the
									// URI and AUTOPLAY true.
									if (audioCacheService != null) {
										audioCacheService.startDownload(audioItem.getUri(), false, true);
									} else {
										Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
										startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
										startService(startIntent);
									}
								}
							}
						}
					}
					break;
				case GROUP_DOWNLOAD_FOR_LATER:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getTrackType().isLiveStream()) {
									// Same as the case above, but the intent carries AUTOPLAY
									// false.
									if (audioCacheService != null) {
										audioCacheService.startDownload(audioItem.getUri(), false, false);
									} else {
										Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
										startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
										startService(startIntent);
									}
								}
							}
						}
					}
					break;
				case GROUP_ALWAYS_CACHE:
					// Cancels a download of the item; this needs a bound cache service.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case GROUP_PLAY_FROM_CACHE:
					playTrack(position);
					break;
				case GROUP_PLAY_FROM_ASSETS:
					playTrack(position);
					break;
				case GROUP_PAUSE:
					boolean sameTrack = false;
					// Acts only when the service is on this playlist and this row is its current
					// track. Autoplay is turned off before the pause intent is sent.
					if (audioService != null && playlist != null) {
						sameTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (sameTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_STOP:
					sameTrack = false;
					if (audioService != null && playlist != null) {
						sameTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (sameTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_PLAY_FROM_START:
					boolean reset = false;
					// For the playing track, the service seeks to 0 and the cache service's stored
					// progress for the URI is zeroed. For any other track only that stored
					// progress is zeroed, which needs the cache service. Rows are redrawn only
					// when something was reset.
					if (audioService != null && playlist != null) {
						sameTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (sameTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							reset = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
								reset = true;
							}
						}
						if (reset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_REMOVE_FROM_CACHE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Deletes the cached file through the bound service, or with a DELETE
							// intent when it is unbound.
							if (audioCacheService != null) {
								audioCacheService.removeFile(audioItem.getUri());
							} else {
								Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
								startService(startIntent);
							}
						}
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// The item is stored for onPrepareDialog, which starts the fetch when
							// the progress dialog opens.
							pendingItem = audioItem;
							showDialog(GETTING_INFO_DIALOG);
						}
					}
					break;
				case GROUP_SHARE:
					if (allowShare) {
						Intent startIntent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(position);
							if (item2 != null) {
								// Same text as buildTrackTitle, sent through an ACTION_SEND
								// chooser. A missing item or playlist gives a toast instead.
								String trackTitle = buildTrackTitle(item2);
								if (trackTitle.length() == 0) {
									trackTitle = getString(R.string.listening_to, MenuHelper.getAppTitle(this, sharedAudioType));
								}
								startIntent = new Intent(Intent.ACTION_SEND);
								startIntent.setType("text/plain");
								startIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (startIntent != null) {
							startActivity(startIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the player controls into the stub and hides the stub if nothing was inflated. A
		// color that fails to parse leaves the title's default color.
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			playerStub.setInflatedId(View.NO_ID);
			View playerView = playerStub.inflate();
			if (playerView != null) {
				TextView trackTitle = (TextView) playerView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			} else {
				playerStub.setVisibility(View.GONE);
			}
		}
		// Each control is wired to onClick only if the layout has it.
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (sharedAudioType == -1) {
			sharedAudioType = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, sharedAudioType);
		}

		ListView lv = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			int imageId = R.drawable.audio145950_background_image;
			ImageLoader.loadImage(backgroundImage, getResources(), imageId);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB color with alpha 0x7F of 0xFF, so the dark grey overlay is about half opaque
			// over the background image.
			int overlayColor = 0x7F333333;
			backgroundFrosting.setBackgroundColor(overlayColor);
		}
		boolean trackInfoPending = false;
		// Restores the fields that onSaveInstanceState wrote. Track info counts as pending when an
		// item was being fetched or the dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null || showingTrackInfo;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;

		// Starts a load or build only while the manager is idle. Otherwise its running job will
		// answer through the manager receiver.
		if (Audio145950_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145950_track_types, R.array.Audio145950_track_files);
			if (playlistExpandable) {
				// The user can expand the playlist, but it hasn't been expanded yet
				refreshAvailable = true;
				// Accept a saved playlist up to a day old, unless track info is being shown
				long maxAge = ((!showingTrackInfo && !trackInfoPending) ? 24 * 60 * 60 * 1000L : 0L);
				// With track info pending, maxAge is 0. Otherwise it is 24 × 60 × 60 × 1000 =
				// 86,400,000 ms.
				loadPlaylist(maxAge);
			} else {
				// A playlist that cannot be expanded is built here from the four resource arrays,
				// without the manager.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Audio145950/playlist_608572_608504_145950").setTracks(this, R.array.Audio145950_track_files, R.array.Audio145950_track_titles, R.array.Audio145950_track_descriptions, R.array.Audio145950_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updatePlaylistView(lv);
			}
		} else {
			// While the manager is busy, the flags are worked out only on a fresh start; after
			// recreation they came from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145950_track_types, R.array.Audio145950_track_files);
				refreshAvailable = playlistExpandable;
			}
			if (Audio145950_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Make sure we're signaling the right volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Stores the rotation the screen was created in.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a row. Entries use the adapter row as their id so
	 * onContextItemSelected can map back to the track, and a row outside the playlist gets no
	 * entries. The ringtone entry appears only on devices with a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int adapterIndex = info.position;
		int playlistIndex = adapterIndex + trackOffset;
		if (playlist != null && playlist.isValidIndex(playlistIndex)) {
			AudioItem item = playlist.getItem(playlistIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info option goes at the top
				menu.add(GROUP_TRACK_INFO, adapterIndex, Menu.NONE, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(GROUP_DOWNLOAD_FOR_LATER, adapterIndex, Menu.NONE, R.string.audio_context_menu_download);
					menu.add(GROUP_ALWAYS_CACHE, adapterIndex, Menu.NONE, R.string.audio_context_menu_cancel_download);
				}
			} else {
				// An index with no item still gets the ringtone, notification, alarm and share
				// entries under a generic title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (allowRingtone) {
				if (hasTelephony()) {
					menu.add(GROUP_RINGTONE, adapterIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
			}
			if (allowNotification) {
				menu.add(GROUP_NOTIFICATION_SOUND, adapterIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarm) {
				menu.add(GROUP_ALARM_SOUND, adapterIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(GROUP_SHARE, adapterIndex, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids for showDialog; GETTING_INFO_DIALOG is opened from the track-info menu entry.
	 */
	final static int DIALOG_ABOUT = 0;
	final static int GETTING_INFO_DIALOG = 3;
	final static int DIALOG_INFO = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogHelper.createDialog(this);
				break;
			case GETTING_INFO_DIALOG:
				// Indeterminate progress shown while metadata loads. Cancelling it goes to
				// CancelTaskOnCancel.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
				break;
			case DIALOG_INFO:
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearLoadingOnClick(this))
					.setOnCancelListener(new ClearLoadingOnCancel(this))
					.create();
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

		if (showShareAction) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it carries the title
					// from that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for an expandable playlist, and a spinner held back by
		// showRefreshProgress is applied now that the item exists.
		if (refreshAvailable) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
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
		// Cancels the metadata task, drops the pending item and the service reference, and clears
		// the background image's drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Turns the list position into a playlist index before playing it.
		int trackIndex = position + trackOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Makes the playlist's current index the track, hands the playlist to the service with
	 * autoplay off, and sends play with TRACK_INDEX. The adapter is read at the same index, so
	 * rows and playlist indexes must line up. Nothing is sent while unbound. It then binds if not
	 * yet bound, or refreshes the seek bar at once.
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
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Cleared so the next updateSeekBar writes the service's now-playing text into the
				// title, which it does only when this view is null.
				trackTitleView = null;
				// Bind to the service so the list is refreshed once playback is prepared
				if (isBound == false) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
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
				// The scroll position is saved first, so updatePlaylistView can restore it after
				// the expansion arrives.
				savePlaylistPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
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
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and playlist state every time the screen leaves the
		// foreground.
		savePlaylistPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case GETTING_INFO_DIALOG: {
				// Fetch the pending item's metadata in the background
				AudioItem pending = pendingItem;
				if (pending != null) {
					if (pending.getTrackType().isLiveStream()) {
						if (isNewTrack(pending.getUri())) {
							pendingItem = pending;
							AudioLoadCallbackImpl streamCallback = new AudioLoadCallbackImpl(this, pending);
							MetadataFetchTask fetchTask = new MetadataFetchTask(streamCallback);
							metadataTask = fetchTask;
							fetchTask.execute(new String[]{pending.getUri()});
						} else {
							showTrackInfo(pending, TrackMetadata.empty());
						}
					} else {
						pendingItem = pending;
						TrackInfoCallbackImpl fileCallback = new TrackInfoCallbackImpl(this, pending);
						if (pending.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(fileCallback);
							metadataTask = assetTask;
							try {
								String assetName = pending.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The asset sits under the playlist's folder when one is set; for
								// example, folder "audio" and URI "a.mp3" give "audio/a.mp3", and
								// a null or empty folder gives "a.mp3".
								String assetPath = folder != null && !"".equals(folder) ? folder + "/" + assetName : assetName;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
							} catch (IOException e) {
								e.printStackTrace();
								// If the asset can't be opened, the task and pending item are
								// cleared and TrackInfoRunnable6 is posted instead.
								metadataTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new TrackInfoRunnable6(this, pending));
								}
							}
						} else {
							StreamInfoTask streamTask = new StreamInfoTask(fileCallback);
							metadataTask = streamTask;
							streamTask.execute(new String[]{pending.getUri()});
						}
					}
				} else if (handler != null) {
					// With no pending item, ErrorToastRunnable is posted.
					handler.post(new ErrorToastRunnable(this));
				}
				break;
			}
			case DIALOG_INFO:
				// Filled only while track info is showing. Each section's heading, line and text
				// are shown together for a non-empty value and hidden together otherwise, and a
				// missing title shows the no-title string.
				if (showingTrackInfo && trackInfoView != null) {
					TextView nameView = (TextView) trackInfoView.findViewById(R.id.title_text);
					String title = trackInfoTitle;
					if (nameView != null) {
						if (title != null && title.length() > 0) {
							nameView.setText(title);
						} else {
							nameView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					String artist = trackInfoArtist;
					if (artist != null && artist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(artist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					String album = trackInfoAlbum;
					if (album != null && album.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(album);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					String year = trackInfoYear;
					if (year != null && year.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(year);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					String shoutcast = trackInfoShoutcast;
					if (shoutcast != null && shoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(shoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					String description = trackInfoDescription;
					if (description != null && description.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(description);
							text.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted to the scroll view's queue so it runs after
								// the current pass, once the text has been set.
								scrollView.post(new ScrollToPositionRunnable8(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the modes stored in preferences, so the menu
		// always agrees with the icons.
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu submenu = shuffleMenuItem.getSubMenu();
			if (submenu != null) {
				MenuItem item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu submenu = repeatMenuItem.getSubMenu();
			if (submenu != null) {
				int repeatId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				}
				MenuItem item = submenu.findItem(repeatId);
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
		// After a restart, an expandable playlist is expanded again if the manager reports
		// EXPANDED, or reloaded with up to a day's age (86,400,000 ms) if it reports SAVED.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145950_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Accept a saved playlist up to a day old
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied in onResume, after the list has its data.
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
		// Marks that a configuration change is keeping state; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Every key written here is read back in onCreate or onRestoreInstanceState, and the
		// dialog scroll is saved only while the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshAvailable);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), sharedAudioType);
		playlistMode = PodcastPreferences.getPlayerType(this);
		// Binds the audio service once per start; the connection object handles the result.
		if (isBound == false && bindRequested == false) {
			bindRequested = true;
			// Start the audio service
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so every start registers each receiver once.
		if (audioServiceReceiver == null) {
			// Create an IntentFilter for relevant broadcasts
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145950$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			// Create an IntentFilter for relevant broadcasts
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145950$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			// Create an IntentFilter for relevant broadcasts
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145950$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145950$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.audio = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			// Binds the cache service together with its receiver.
			bindService(new Intent(this, AudioCacheService.class), ringtoneConnection, Context.BIND_AUTO_CREATE);
		}
		// Runs last so the seek bar reflects the service if it is already bound.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145950 audio) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.infoTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		infoTask = new CacheSyncTask10();
		// The task reads the activity through this field, so the field is set before execute.
		infoTask.audio = this;
		infoTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Saves only when the manager is neither saving nor expanding; an expansion already
			// asks for a save when it finishes.
			if (Audio145950_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}

		// Stops any cache-state task before the services and receivers it depends on are released.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		if (isBound || bindRequested) {
			unbindService(audioConnection);
			isBound = false;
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
			// The cache service is unbound only when its receiver was registered, matching how
			// onStart paired them.
			unbindService(ringtoneConnection);
		}
		// Views are dropped so they are looked up again after the next start, and any spinner is
		// hidden.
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
