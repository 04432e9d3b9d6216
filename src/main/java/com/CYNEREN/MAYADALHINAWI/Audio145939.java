/*
 * Shows one fixed playlist as a list screen with a player strip, driving playback through
 * AudioService and downloads through AudioCacheService. onCreate builds the playlist from resource
 * arrays or, for an expandable list, asks Audio145939_PlaylistManager to load it; the manager's
 * answer comes back through the playlist receiver. onStart binds both services and registers four
 * receivers, and onStop saves the list, cancels the cache-state task and releases all of them.
 * User commands reach the audio service as Intents sent with startService, and its broadcasts
 * update the seek bar, title and buttons. Repeat and shuffle choices live in shared preferences
 * and replace the playlist's own values, while scroll position and player state are written to the
 * activity's preferences in onPause.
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

public class Audio145939 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	
	/**
	 * Shared preferences file holding the last repeat and shuffle choice under the two keys below,
	 * each stored as an enum name.
	 */
	private static final String PREFERENCES_NAME = "com.example.player.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * File the playlist manager loads from and saves to; every LOAD, SAVE and EXPAND intent
	 * carries it.
	 */
	private static final String FILENAME = "Audio145939_playlist.json"; 

	/**
	 * 24 × 60 × 60 × 1000 ms, the maximum age passed with a LOAD; onCreate passes 0 instead while
	 * track info is shown or being fetched.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000L;

	/**
	 * Progress dialog for a track-info fetch; each time it is shown, onPrepareDialog starts a new
	 * fetch.
	 */
	private static final int GET_TRACK_INFO_DIALOG = 3;
	
	/*
	 * Theme support.
	 */
	int themeId = -1;
	
	/*
	 * Home button helper
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	/**
	 * Cache-state task; refreshCacheState cancels and replaces it, and onStop and clearCacheState
	 * cancel it.
	 */
	private CacheStateUpdateTask2 progressTask;
	/*
	 * Context menu group ids.
	 */
	private static final int SET_RINGTONE_ID = 1;
	private static final int SET_NOTIFICATION_SOUND_ID = 2;
	private static final int SET_ALARM_SOUND_ID = 3;
	private static final int ITEM_SHARE = 4;
	private static final int TRACK_INFO_ID = 6;
	/**
	 * The menu item id carries the list row and the group id picks the action in
	 * onContextItemSelected.
	 */
	private static final int PLAY_AFTER_CACHING = 11;
	private static final int DOWNLOAD_ONLY = 12;
	private static final int CANCEL_DOWNLOAD = 13;
	private static final int PLAY_ID = 14;
	private static final int REPLAY_ID = 15;
	private static final int PAUSE_ID = 16;
	private static final int STOP_ID = 17;
	private static final int RESET_DOWNLOAD = 18;
	private static final int DELETE_FROM_CACHE = 19;

	/**
	 * isNewHtml treats any non-null address that differs from this one as new; the value survives
	 * recreation through the saved state.
	 */
	volatile String lastHtml;
	/**
	 * Running track-info task, cancelled in onDestroy and cleared by showTrackInfo once results
	 * arrive.
	 */
	MetadataTask trackInfoTask;
	
	/**
	 * The trackInfo fields are filled by fillTrackInfo, shown by onPrepareDialog and saved with
	 * the instance state so the dialog can be refilled after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private static final int ABOUT_DIALOG = 0;

	/*
	 * Track info dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Content of the track-info dialog, inflated once in onCreateDialog and filled again in each
	 * onPrepareDialog.
	 */
	private View trackInfoView;	

	boolean dialogShown;
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * One toast is reused, so a new message replaces the text of the toast already on screen.
	 */
	private Toast toast = null;
	/**
	 * Last title given to setTrackTitle; receivers compare it with the no-track string and it is
	 * saved as StatusText.
	 */
	String statusText;

	/*
	 * For CAB
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set while the refresh item does not exist yet; onCreateOptionsMenu replays it once the item
	 * is found, and it is saved across recreation.
	 */
	private boolean progressPending;
	boolean showingTrackInfo;

	
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/*
	 * Clean up receivers, bindings, etc.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Only an expandable list is written back to FILENAME, and not while the manager is itself
		// saving or expanding it.
		if (playlistExpandable && !Audio145939_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (progressTask != null) {
			progressTask.cancel(true);
			progressTask = null;
		}

		/*
		 * Unbind from AudioService.
		 */
		if (serviceBound || bindRequested) {
			// A bind that was only requested is undone too; both flags reset so the next onStart
			// binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		/*
		 * Unregister from receiving broadcasts.
		 */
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

		// The cache receiver is set up together with the cache binding in onStart, so its presence
		// decides whether that binding is released.
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(secondaryConnection);
		}
		// Dropping the views makes the next updateSeekBar and setTrackTitle look them up again.
		titleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	/**
	 * Asks SetRingtoneService to make the row's track a ringtone, notification or alarm sound; its
	 * reply comes back as a broadcast to setRingtoneReceiver. External storage must be mounted,
	 * live streams are refused and a plain ringtone needs telephony; each refusal shows a long
	 * toast that names the sound type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			Playlist audioList = playlist;
			if (audioList != null) {
				AudioItem item = null;
				if (audioList.isValidIndex(position)) {
					item = audioList.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					/*
					 * Set up and call IntentService to set ringtone.
					 */
					Intent i;
					i = new Intent(this, SetRingtoneService.class);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
					i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", audioList.getFolder());
					i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

					startService(i);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Both receivers are created and registered in onStart and unregistered and nulled in onStop.
	 */
	private Audio145939$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145939$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/*
	 * Text shared or shown for an item: title, optional details and, for
	 * remote items, the source.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title Song, artist A, no album, year 1999 gives "Song (A, 1999)"; with
				// none of the three the title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// A remote item gets its URI appended after a space.
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title the URI alone is used, or an empty text when there is none.
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Every path ends here, including a null item, which formats an empty text into
		// listening_to.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Stores the first visible row and its pixel offset, which updateList reads back with
	 * setSelectionFromTop, and, when a playlist exists, its player state name and current index.
	 */
	private void savePlaybackState() {

		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no first child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				ed.commit();

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * Restore list position.
		 */
		if (listState != null) {
			// The saved state is used once; clearing it keeps a later resume from jumping back to
			// it.
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackState();

		retainingInstance = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView titleView;
	SeekBar seekBar;
	private TextView totalTimeView;
	TextView currentTimeView;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity; it carries track-info results and errors to the screen.
	 */
	private final Handler mainHandler;
	/**
	 * Posted one second ahead on the seek bar by updateSeekBar while the service plays.
	 */
	Runnable positionUpdater;
	/**
	 * Null until the audio service is bound and again after onDestroy, so commands check it before
	 * use.
	 */
	AudioService audioService;
	/**
	 * When set, updateList starts track 0 if the service is stopped, or paused on another list;
	 * onCreate clears it.
	 */
	boolean pendingSeek;
	
	/**
	 * Added to list positions to give playlist indexes; never assigned in this class, so both
	 * coincide.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoadTask pendingPlaylist;

	/*
	 * Track currently being looked up for the track info dialog.
	 */
	AudioItem pendingTrackInfoItem;

	/*
	 * Progress indicator.
	 */
	private boolean refreshAvailable;
	/**
	 * True when the track arrays describe a list the manager must expand; set in onCreate or
	 * restored from the saved state, it decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Makes the current time blink while paused; built in the constructor around a
	 * BlinkRunnable15.
	 */
	ProgressIndicator refreshController;
	

	private int lastRotation = -1;

	/**
	 * These static helpers let the receivers and task classes reach members of the activity,
	 * private ones included.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void showList(Audio145939 audio, ListView listView) {
		audio.updateList(listView);
	}

	/*
	 * Fill track info fields from the item and, for streams, the server
	 * status.
	 */
	static void fillTrackInfo(Audio145939 audio, AudioItem item, TrackMetadata meta) {
		// TrackMetadata.empty() is compared by reference, so only that shared empty value, or
		// null, falls back to the plain title.
		if (meta != null && meta != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A stream's song title goes two line breaks below the item title.
			if (meta.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// The server block lists status, current and unique listeners, peak, maximum and
			// bitrate, one per line and each through its string resource; a status of 0 shows
			// offline.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(meta.getPeakListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(meta.getMaxListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those rows.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/*
	 * Constant flags read by the receivers.
	 */
	static boolean isStateLogged() {
		return true;
	}

	static boolean isSeekLogged() {
		return false;
	}

	static boolean isTextLogged() {
		return true;
	}

	static boolean isCacheLogged() {
		return false;
	}

	/**
	 * A source counts as cached when the bound cache service maps it to a local path that exists;
	 * no bound service, or a null or empty source, gives false.
	 */
	static boolean isCached(Audio145939 audio, String source) {
		return audio.audioCacheService != null && source != null && source.length() > 0
				&& new File(audio.audioCacheService.getLocalPath(source)).exists();
	}

	static void postTrackInfo(Audio145939 audio, AudioItem item, TrackMetadata meta) {
		audio.showTrackInfo(item, meta);
	}

	/*
	 * Hand a newly loaded playlist to the audio service, keeping the current
	 * track if the old playlist had the same tracks.
	 */
	static void syncServicePlaylist(Audio145939 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist oldPlaylist = audio.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// When the service's list already has the same order as the activity's, only the
				// player state is copied; otherwise a different playlist returns at once and
				// leaves the service alone.
				if (!oldPlaylist.hasSameOrder(audio.playlist)) {
					if (!oldPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The old current index is kept while it still points at the service's current
					// item; otherwise the item is searched in the new list by identity and then by
					// URI, and a miss leaves the new list's index unchanged.
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(oldPlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem audioItem = audio.audioService.getCurrentItem();
						if (audioItem != null) {
							index = playlist.indexOf(audioItem);
							if (index == -1) {
								index = playlist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state, so its rows match the player.
				playlist.setPlayerState(audio.audioService.getState());
			}
			// With no list on the service, the new one is handed over without any index matching.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio145939 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	static boolean isNewHtml(Audio145939 audio, String html) {
		return audio.isNewHtml(html);
	}

	/**
	 * Each clear helper resets one field and returns the cleared value.
	 */
	static int clearTrackInfoScrollY(Audio145939 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingTrackInfoItem(Audio145939 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}

	static MetadataTask clearTrackInfoTask(Audio145939 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Blinking stops only once the time view has been found, because stopping also makes that view
	 * visible again.
	 */
	static void stopBlinking(Audio145939 audio) {
		if (audio.refreshController != null && audio.currentTimeView != null) {
			audio.refreshController.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up again because onStop nulls it.
	 */
	static void resetPosition(Audio145939 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void startBlinking(Audio145939 audio) {
		if (audio.refreshController != null) {
			audio.refreshController.startBlinking();
		}
	}

	static void updateIndicators(Audio145939 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio145939 audio) {
		audio.playTrack(0);
	}

	static boolean clearPendingSeek(Audio145939 audio) {
		audio.pendingSeek = false;
		return false;
	}

	static PlaylistLoadTask clearPendingPlaylist(Audio145939 audio) {
		audio.pendingPlaylist = null;
		return null;
	}
	
	/*
	 * Play indicated track position as index in playlist.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The row is read from the adapter, so position must be valid for it; with a null item or
		// no bound service nothing plays, yet the playlist index above has already moved.
		AudioItem playItem = (AudioItem) getListAdapter().getItem(position);
		if (playItem != null && audioService != null) {
			// The service gets the activity's list on each play, so tapping a row switches the
			// service to this playlist.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// The play command goes through startService with TRACK_INDEX naming the row.
			Intent i = new Intent(audioService.getPlayAction(), null,
					Audio145939.this, audioService.getClass());
			i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
			startService(i);

			// Clearing titleView makes the next updateSeekBar set the title from the service.
			titleView = null;

			if (!serviceBound) {
				// Need to register for broadcasts again and update UI.
				bindRequested = true;
				// The bind reuses the play intent, and bindRequested keeps onStart from binding a
				// second time.
				bindService(i, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio145939.this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Creates the adapter on first use and otherwise points it at the current playlist, then
	 * restores the scroll position that savePlaybackState stored.
	 */
	private void updateList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter;
				adapter = new PlaylistAdapter(Audio145939.this,
						playlist, R.layout.audio_list_row_audio145939);

				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 put the list at its top when nothing was stored.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView view = getListView();
				view.setSelectionFromTop(index, top);
			}

			// pendingSeek is used up only when a playlist and a service both exist; otherwise it
			// stays set for a later call.
			if (pendingSeek && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !isThisPlaylist)) {
					playTrack(0);
				}
				pendingSeek = false;
			}
		}
	}

	/*
	 * Show track info for specific item.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata meta) {
		// Clearing the task and pending item first marks the fetch as finished, so
		// onSaveInstanceState stops saving GettingTrackInfo.
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		/*
		 * Queue showing track information.
		 */
		if (mainHandler != null) {
			// The dialog is shown from a runnable posted with the item and its metadata.
			mainHandler.post(new PlayTrackRunnable5(this, item,
					meta));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);

			// Every switch to SHUFFLE reshuffles the activity's list, even one that was already
			// shuffled.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioService2Playlist = null;
		if (audioService != null) {
			audioService2Playlist = audioService.getPlaylist();
		}
		if (audioService2Playlist != null) {
			audioService2Playlist.setPlayOrder(mode);

			//
			// Do not change the random play list if it has the same content.
			// Shuffle it if it's new.
			//
			if (mode == PlayOrder.SHUFFLE) {
				// The service's list keeps its random order when it shares the order of the
				// activity's list. A null activity playlist counts as different content.
				boolean same = false;
				if (playlist != null) {
					same = audioService2Playlist.hasSameOrder(playlist);
				}
				if (!same) {
					audioService2Playlist.shuffle();
				}
			}

		}
		updateShuffleIndicator(mode);

		// Save last user setting.
		SharedPreferences last = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (last != null) {
			SharedPreferences.Editor ed = last.edit();
			if (ed != null) {
				// The enum name is stored, and getPlaylistMode reads it back with valueOf.
				ed.putString(PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}

	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service itself and on the activity's list, updates the
	 * indicator, stores the name in shared preferences and shows the toast when a text is given.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}
		updateRepeatIndicator(newRepeatMode);

		// Save last user setting.
		SharedPreferences last = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (last != null) {
			SharedPreferences.Editor ed = last.edit();
			if (ed != null) {
				ed.putString(REPEAT_MODE, newRepeatMode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}

	}

	/*
	 * Update playPause buttons that may be available.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playing) {
			// May be pausing a different playlist than the one
			// displayed.
			playing = isPlayingThisPlaylist();
		}

		// The two buttons always take opposite visibilities, and each is looked up only until
		// found.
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
	 * A null address is never new; any other counts as new when it differs from lastHtml,
	 * including while lastHtml is null.
	 */
	private boolean isNewHtml(String html) {
		boolean isNew = false;
		if (html != null && (!html.equals(lastHtml))) {
			isNew = true;
		}
		return isNew;
	}

	/*
	 * Figure out what repeat-mode setting is stored if we don't have a playlist
	 * with one that's initialized.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences settings = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			// A stored name is used when present, else the OFF default; a stored name outside
			// RepeatMode makes valueOf throw.
			repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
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

	/*
	 * Similar to above.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			// Without a stored value the SEQUENTIAL default is read back.
			playlistMode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	

	/*
	 * Expand current playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145939_PlaylistManager.class);
		// Unlike onCreate, no tracks are set on this builder; the manager gets the four resource
		// array ids and is asked to save the expanded list to FILENAME.
		Playlist expandablePlaylist = new PlaylistExpander(
				Audio145939.this)
				.setName("Audio145939/playlist_608572_608504_145939")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandablePlaylist != null) {
			Audio145939_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145939_track_files);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145939_track_titles);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145939_track_descriptions);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145939_track_types);
			i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", FILENAME);
			i.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(i);
			// The spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
			// it.
			showRefreshProgress();
		} else {
			// When the builder gives no playlist, the existing list is redrawn instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	private Audio145939$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Asks the manager to load FILENAME with freshness as the maximum age in milliseconds; the
	 * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
	 */
	private void loadPlaylist(long freshness) {
		Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.action.LOAD", null,
				Audio145939.this, Audio145939_PlaylistManager.class);
		i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				FILENAME);
		i.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				freshness);
		startService(i);
	}

	/*
	 * Convenience method.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	/*
	 * Ringtone options are only offered on devices with telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE));
		// A device without a TelephonyManager counts as having telephony.
		boolean telephonyAvailable = tm == null
				|| tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return telephonyAvailable;
	}
	
	/**
	 * Builds the share text from the service's now-playing text while it has a track, otherwise
	 * from the activity's current item; the no-track text is never shared, and a remote item adds
	 * its URI.
	 */
	private Intent buildShareIntent() {
		String listeningText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = buildNowPlayingText(playlist
					.getCurrentItem());
		}
		// An empty text, as for a service track with no title from a local item, falls back to the
		// app title for the theme.
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, MenuHelper.getAppTitle(Audio145939.this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}

	/**
	 * Before the options menu exists the request is kept in progressPending for
	 * onCreateOptionsMenu to replay.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/*
	 * Update seekBar position based on current audioService state.
	 */
	final void updateSeekBar() {
		int audioServiceProgress;
		int audioServiceMax;
		// The bar is looked up on every call because onStop nulls it.
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			// With no service, or one on another list, the bar is disabled.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					audioServiceProgress = audioService.getPosition();
					// A position or duration of -1 shows 0:00.
					if (audioServiceProgress != -1) {
						seekBar.setProgress(audioServiceProgress);
						setCurrentTime(TimeFormatter
								.format(audioServiceProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					audioServiceMax = audioService.getDuration();
					if (audioServiceMax != -1) {
						setTotalTime(TimeFormatter
								.format(audioServiceMax));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, positionUpdater is posted to run one second later.
						seekBar.postDelayed(positionUpdater, 1 * 1000);
					}

				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	final void setCurrentTime(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * statusText is kept even when no title view is found, so receivers and the saved state still
	 * see the last title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	

	final void savePlaylist() {
		Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.action.SAVE", null,
				this, Audio145939_PlaylistManager.class);
		i.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				FILENAME);
		// The playlist is published on the manager before the SAVE intent starts.
		Audio145939_PlaylistManager.setCurrentPlaylist(playlist);

		startService(i);
	}

	/**
	 * The row plus listOffset gives the playlist index; a handled group returns true, and an item
	 * id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case SET_RINGTONE_ID:
				if (allowRingtone) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_SOUND_ID:
				if (allowNotificationSound) {
					setRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_SOUND_ID:
				if (allowAlarmSound) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case ITEM_SHARE:
				if (allowShare) {
					Intent i = null;
					Playlist playlist = this.playlist;
					if (playlist != null) {
						AudioItem audioItem = playlist
								.getItem(position);
						if (audioItem != null) {
							String listeningText = buildNowPlayingText(audioItem);

							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to,
										MenuHelper.getAppTitle(Audio145939.this, themeId));
							}
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(Audio145939.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio145939.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;	

			case TRACK_INFO_ID:
				if (playlist != null) {
					AudioItem trackItem = playlist
							.getItem(position);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = trackItem;
						// Showing this dialog runs onPrepareDialog, which starts the fetch for
						// pendingTrackInfoItem.
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				break;
			case PLAY_AFTER_CACHING:
				if (playlist != null) {
					AudioItem cachedItem = playlist
							.getItem(position);
					if (cachedItem != null) {
						// Only cacheable items that are not live streams download; with the cache
						// service bound the call is direct, otherwise a DOWNLOAD intent starts the
						// service with AUTOPLAY true.
						if (cachedItem.isCacheable()
								&& !cachedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(
										cachedItem.getUri(), false, true);
							} else {
								Intent i = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										cachedItem.getUri());
								i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
				}
				break;
			// The same download path, without playing afterwards.
			case DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem cachedItem = playlist
							.getItem(position);
					if (cachedItem != null) {
						if (cachedItem.isCacheable()
								&& !cachedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(
										cachedItem.getUri(), false, false);
							} else {
								Intent i = new Intent(
										"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
										cachedItem.getUri());
								i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem cachedItem = playlist
							.getItem(position);
					if (cachedItem != null) {
						audioCacheService.cancelDownload(cachedItem.getUri());
					}
				}
				break;
			case PLAY_ID:
				playTrack(position);
				break;
			// Replay starts the row the same way as play.
			case REPLAY_ID:
				playTrack(position);
				break;
			case PAUSE_ID:
				// Pause and stop act only on the row that is the current track of this list in the
				// service.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent i = new Intent(
							audioService.getPauseAction(), null, Audio145939.this,
							audioService.getClass());
					startService(i);
				}
				break;
			case STOP_ID:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent i = new Intent(
							audioService.getStopAction(), null, Audio145939.this,
							audioService.getClass());
					startService(i);
				}
				break;
			// The cached progress of the row's URI goes back to 0, and for the current track of
			// this list the player also seeks to 0; the rows redraw only when a reset happened.
			case RESET_DOWNLOAD:
				if (audioService != null && playlist != null) {
					boolean reset;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist
									.getItemUri(position), 0);
						}
						reset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist
								.getItemUri(position), 0);
						reset = true;
					} else {
						reset = false;
					}
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem cachedItem = playlist
							.getItem(position);
					if (cachedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFile(cachedItem.getUri());
						} else {
							Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									cachedItem.getUri());
							startService(i);
						}
					}
				}
				break;
			// An unknown group returns the superclass result at once, before handled is set.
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
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		
		// The pending fetch is cancelled so its result does not come back to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// The background drawables are released together with the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row plays it; a negative index after adding listOffset is ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not marked handled fall through to MenuHelper and then the superclass; the shuffle
	 * items set the mode but leave handled false, so they reach MenuHelper too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null,
						Audio145939.this, audioService.getClass());
				startService(i);
			}
			break;
		
		case R.id.refresh:
			handled = true;
			// The scroll position is stored before the expansion rebuilds the list.
			savePlaybackState();

			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only while a playlist exists.
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			// Do nothing
		}

		if (!handled) {
			handled = MenuHelper.handleOptionsItem(Audio145939.this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat settings each time the
	 * menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem subMenuItem;
		subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				subMenuItem = null;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					subMenuItem = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					subMenuItem = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int newId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					newId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					newId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					newId = R.id.repeat_mode_all;
					break;
				default:
					newId = R.id.repeat_mode_off;
					break;
				}
				subMenuItem = subMenu.findItem(newId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		MenuItem item;
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track at menu
		// creation.
		if (showShareAction) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent i = buildShareIntent();
					if (i != null) {
						shareActionProvider.setShareIntent(i);
					}
				}
			}
		} else {	
			menu.removeItem(R.id.share);
			
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refresh is available, and a pending progress request
		// is applied once it exists.
		if (refreshAvailable) {
			refreshMenuItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle icicle) {
		

		super.onCreate(icicle);

		setContentView(R.layout.audio_list);
		/*
		 * Inflate control strip.
		 */
		 ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		    if (stub != null) {
		    	 stub.setLayoutResource(R.layout.music_controls);
		        stub.setInflatedId(-1);
		        View v = stub.inflate();
		        if (v == null) {
		            stub.setVisibility(View.GONE);
		        } else {
		        	// The strip's title gets a fixed grey; a color string the parser rejects is
		        	// ignored.
		        	TextView statusTextView = (TextView) v.findViewById(R.id.track_title);
		        	if (statusTextView != null) {
		        		try {
		        			statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
		        		} catch (IllegalArgumentException iae) {
		        			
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicatorView = this.findViewById(R.id.indicator_shuffle_box);
		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		indicatorView = this.findViewById(R.id.indicator_repeat_box);
		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}
		
		// The theme id is read once and reused for the action bar, menus and share text.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
			 																	R.drawable.audio145939_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;
		// Recreation restores the track-info fields, the title, and the progress and expandability
		// flags before the playlist is set up.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastHtml = icicle.getString("LastBad7Html");
			String tagText = "got mLastBad7Html: " + lastHtml;
			AudioItem audioItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (audioItem != null) {
				pendingTrackInfoItem = audioItem;
				// A fetch that was running when the state was saved makes the load below ask for a
				// maximum age of 0.
				gettingTrackInfo = true;
			}

			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = icicle.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");

		}

		pendingSeek = false;

		// While the manager is already loading or expanding, its broadcast delivers the playlist,
		// so nothing is loaded here.
		if (!Audio145939_PlaylistManager.isLoadingOrExpanding(this)) {
			/*
			 * Load the playlist if it is expandable, or create it here.
			 */
			playlistExpandable = Playlist.isExpandable(this,
			com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_types,
			com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_files);

			// An expandable list loads from FILENAME, at most one day old or with age 0 while
			// track info is involved; otherwise the list is built from the four resource arrays
			// and shown at once.
			if (playlistExpandable) {
				refreshAvailable = true;
				loadPlaylist(
						showingTrackInfo || gettingTrackInfo ? 0
								: ONE_DAY_MILLISECS);
			} else {
				playlist = new PlaylistExpander(
						Audio145939.this)
						.setName("Audio145939/playlist_608572_608504_145939")
						.setTracks(this,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_files,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_titles,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_descriptions,
						com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				updateList(listView);

			}
		} else {
			// A fresh start computes the flags; after recreation they came from the saved state.
			if (icicle == null) {
				refreshAvailable = playlistExpandable = Playlist.isExpandable(this,
				com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_types,
				com.CYNEREN.MAYADALHINAWI.R.array.Audio145939_track_files);
			}
			if (Audio145939_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index; each entry's id is the list row, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		Playlist playlist = this.playlist;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_INFO_ID, info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(DOWNLOAD_ONLY, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(CANCEL_DOWNLOAD, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, the same test setRingtone applies.
			if (allowRingtone && hasTelephony()) {
				menu.add(SET_RINGTONE_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (allowNotificationSound) {
				menu.add(SET_NOTIFICATION_SOUND_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarmSound) {
				menu.add(SET_ALARM_SOUND_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(ITEM_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Managed dialogs are built once here; their changing content is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = null;
		AlertDialog.Builder builder = null;
		AlertDialog.Builder alertDialogBuilder = null;
		switch (id) {

		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createDialog(this);
			break;

		case TRACK_INFO_DIALOG:
			inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			alertDialogBuilder = builder.setTitle(R.string.track_info_dialog_title);
			alertDialogBuilder.setView(trackInfoView).setPositiveButton(
					 android.R.string.ok,
					 new ServiceDialogClickListener(this));
			
			alertDialogBuilder.setOnCancelListener(new ServiceDialogCancelListener(this));
			
			dialog = alertDialogBuilder.create();
			break;	

		case GET_TRACK_INFO_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ServiceLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	
		// Artist, album, year, server status and description each hide their heading, line and
		// text when empty.
		if (id == TRACK_INFO_DIALOG) {
					if (showingTrackInfo && trackInfoView != null) {
						
				TextView titleView;
				View heading;
				View line;
				TextView field;
		
				titleView = (TextView) trackInfoView
				.findViewById(R.id.title_text);

				if (titleView != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				titleView.setText(trackInfoTitle);
				} else {
				// An empty title shows the no-title string instead of hiding the row.
				titleView.setText(getString(R.string.track_has_no_title));
				}
				}
		
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				field = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (heading != null) {
				heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
				line.setVisibility(View.VISIBLE);
				}
				if (field != null) {
				field.setText(trackInfoArtist);
				field.setVisibility(View.VISIBLE);
				}
				} else {
				if (heading != null) {
				heading.setVisibility(View.GONE);
				}
				if (line != null) {
				line.setVisibility(View.GONE);
				}

				if (field != null) {
				field.setVisibility(View.GONE);
				}
				}
		
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				field = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (heading != null) {
				heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
				line.setVisibility(View.VISIBLE);
				}
				if (field != null) {
				field.setText(trackInfoAlbum);
				field.setVisibility(View.VISIBLE);
				}
				} else {
				if (heading != null) {
				heading.setVisibility(View.GONE);
				}
				if (line != null) {
				line.setVisibility(View.GONE);
				}

				if (field != null) {
				field.setVisibility(View.GONE);
				}
				}
		
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				field = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (heading != null) {
				heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
				line.setVisibility(View.VISIBLE);
				}
				if (field != null) {
				field.setText(trackInfoYear);
				field.setVisibility(View.VISIBLE);
				}
				} else {
				if (heading != null) {
				heading.setVisibility(View.GONE);
				}
				if (line != null) {
				line.setVisibility(View.GONE);
				}

				if (field != null) {
				field.setVisibility(View.GONE);
				}
				}
		
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				field = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (heading != null) {
				heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
				line.setVisibility(View.VISIBLE);
				}
				if (field != null) {
				field.setText(trackInfoShoutcast);

				field.setVisibility(View.VISIBLE);
				}
				} else {
				if (heading != null) {
				heading.setVisibility(View.GONE);
				}
				if (line != null) {
				line.setVisibility(View.GONE);
				}

				if (field != null) {
				field.setVisibility(View.GONE);
				}
				}
		
				heading = trackInfoView
				.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				field = (TextView) trackInfoView
				.findViewById(R.id.description_text);
				if (trackInfoDescription != null
				&& trackInfoDescription.length() > 0) {
				if (heading != null) {
				heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
				line.setVisibility(View.VISIBLE);
				}
				if (field != null) {
				field.setText(trackInfoDescription);

				field.setVisibility(View.VISIBLE);
				ScrollView scrollView = (ScrollView) trackInfoView
				.findViewById(R.id.scrollview);
				if (scrollView != null) {
				// The scroll view goes to a posted runnable, which runs after the new text has
				// been laid out.
				scrollView.post(new ServiceScrollToEndRunnable(this, scrollView));
			}
		}
		} else {
		if (heading != null) {
		heading.setVisibility(View.GONE);
		}
		if (line != null) {
		line.setVisibility(View.GONE);
		}

		if (field != null) {
		field.setVisibility(View.GONE);
		}
		}
		}

		} else if (id == GET_TRACK_INFO_DIALOG) {
			// Each showing starts a fetch for pendingTrackInfoItem; without an item an error
			// runnable is posted.
			if (pendingTrackInfoItem != null) {
				AudioItem trackItem = pendingTrackInfoItem;
				if (trackItem.getTrackType().isLiveStream()) {
					// Live streams: fetch the server status page.
					String html = trackItem.getUri();
					// A live stream's URI is fetched as a status page only when it differs from
					// lastHtml; an unchanged address shows the info at once with empty metadata.
					if (isNewHtml(html)) {
						
						pendingTrackInfoItem = trackItem;
						ServiceTrackLoadListener trackLoadListener = new ServiceTrackLoadListener(this,
								trackItem);
						MetadataFetchTask trackInfoTask2 = new MetadataFetchTask(
								trackLoadListener);
						trackInfoTask = trackInfoTask2;
						trackInfoTask2.execute(new String[] { html });
					} else {
						showTrackInfo(trackItem,
								TrackMetadata.empty());
					}
				} else {
						pendingTrackInfoItem = trackItem;
						ServiceTrackInfoCallback trackInfoCallback = new ServiceTrackInfoCallback(
								this, trackItem);
						// Assets are opened by file descriptor from the app's assets, under the
						// playlist folder when one is set; other items are read by URI in a
						// StreamInfoTask.
						if (trackItem.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(
									trackInfoCallback);
							trackInfoTask = assetTask;
						
							try {
								String trackName = trackItem.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Example: folder tracks and URI a.mp3 open tracks/a.mp3.
								if (folder != null && !"".equals(folder)) {
									trackName = folder + "/" + trackName;
								}
								assetTask.execute(getAssets().openFd(trackName));
							} catch (IOException e) {
								// On a failed open the task and pending item are cleared and a
								// reset runnable is posted.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (mainHandler != null) {
									mainHandler.post(new ServiceResetTrackInfoTask(this,
											trackItem));
								}
							}
						} else {
							StreamInfoTask remoteAssetTask = new StreamInfoTask(
									trackInfoCallback);
							trackInfoTask = remoteAssetTask;
							remoteAssetTask.execute(new String[] { trackItem.getUri() });

						}
					}
			
			} else {
				if (mainHandler != null) {
					mainHandler.post(new ServiceTrackInfoErrorRunnable(this));
				}
			}
		}

	}

	

	@Override
	public void onClick(View clickView) {
		if (clickView != null) {

			int viewId = clickView.getId();
			Intent intent;
			if (viewId == R.id.play) {
				if (audioService != null) {

					// Play hands the activity's list to the service and starts at its current
					// index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					intent = new Intent(audioService.getPlayAction(),
							null, this,
							audioService.getClass());

					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist
									.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.prev) {
				// Prev and next go to the service only while it plays this list; otherwise the
				// activity's own list moves its current index and the rows redraw.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE, starting from the stored
				// setting.
				PlayOrder newPlayOrder;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					newPlayOrder = PlayOrder.SHUFFLE;
					setShuffleMode(newPlayOrder, getString(R.string.audio_shuffle_is_on));
				} else {
					newPlayOrder = PlayOrder.SEQUENTIAL;
					setShuffleMode(newPlayOrder,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode newRepeatMode;
				RepeatMode currentRepeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its
				// toast.
				switch (currentRepeatMode) {
				case OFF:
					newRepeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(newRepeatMode,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					newRepeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(newRepeatMode,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					newRepeatMode = RepeatMode.OFF;
					setRepeatMode(newRepeatMode,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	
	/*
	 * Lifecycle methods
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state waits in the field until onResume applies it.
		listState = savedInstanceState
				.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A running fetch is saved as its item, so onCreate can start it again.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		View scrollView;
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * serviceBound and bindRequested together decide whether onStart binds and onStop unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private Audio145939$AudioServiceReceiver audioServiceReceiver;
	/**
	 * These flags gate both the context menu entries and their actions; all start true and this
	 * class never changes them.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean showShareAction = true;
	boolean pendingStop = false;
	private boolean retainingInstance;

	/**
	 * The handler, position updater and blink controller are made here, so they exist before
	 * onCreate runs.
	 */
	public Audio145939() {
		mainHandler = new Handler();
		sourceType = PlayerType.STREAM;

		positionUpdater = new ProgressUpdater8(
				this);

		refreshController = new ProgressIndicator(
				new BlinkRunnable15(
						this));
	}

	/**
	 * One connection for AudioService, one for AudioCacheService.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection7(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnection20(this);
	AudioCacheService audioCacheService;

	@Override
	protected void onStart() {
		IntentFilter intentFilter;

		super.onStart();

		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		
		sourceType = PodcastPreferences.getPlayerType(this);

		// bindRequested marks a bind already asked for, so a second onStart before the connection
		// reports does not bind twice.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent service1 = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
					null, this,
					AudioService.class);
			service1.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(service1, serviceConnection, Context.BIND_AUTO_CREATE);
		
		}

		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");

			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145939$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

	

		if (setRingtoneReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145939$SetRingtoneReceiver(
					this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver,

				intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145939$PlaylistManagerReceiver(
					this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,

				intentFilter);
			}
		}

		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio145939$AudioCacheServiceReceiver();
			// The receiver has no constructor argument, so its activity is set here before
			// registration, as onReceive reads it.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
			bindService(new Intent(this, AudioCacheService.class), secondaryConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The seek bar is synced at once and stays disabled while no audio service is bound.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145939 audio) {
		if (audio.progressTask != null) {
			audio.progressTask.cancel(true);
			audio.progressTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		// Cancelling first keeps at most one cache-state task running.
		clearCacheState(this);
		progressTask = new CacheStateUpdateTask2();
		// The activity is set before execute, so the task has it from the start.
		progressTask.activity = this;
		progressTask.execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		PlaylistStatus status;

		
		// Only an expandable list is refreshed: an EXPANDED status expands again and a SAVED one
		// reloads with one day as the maximum age; any other status leaves the list alone.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			status = Audio145939_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLISECS);
			}
		}
	}

}
