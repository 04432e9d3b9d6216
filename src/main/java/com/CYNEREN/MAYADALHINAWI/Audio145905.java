/*
 * Shows a fixed audio playlist as a list screen and drives a bound playback service through
 * intents, reflecting its state in play and pause buttons, a seek bar, time labels and shuffle and
 * repeat indicators. The playlist is built straight from resource arrays or, when it is
 * expandable, comes from a playlist-manager service that loads, expands and saves a JSON file and
 * answers with broadcasts handled by the nested receivers. onStart binds the playback and cache
 * services and registers four receivers, and onStop saves the playlist, unbinds and unregisters
 * them, so the two methods must stay paired. Shuffle and repeat choices live in a shared
 * preferences file and are copied into both the local playlist and the service's playlist. A long
 * press on a row opens a context menu whose group id picks the action, from ringtone setting and
 * sharing to track info and cache downloads.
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
 * Acts as the click listener for its own control buttons; onCreate wires play, pause, previous,
 * next and the shuffle and repeat boxes to onClick.
 */
public class Audio145905 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean firstLaunch = true;
	/**
	 * Replaced from PodcastPreferences on every onStart, so the value set here only holds until
	 * the first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast and made on first use, so a new message replaces the text of
	 * the one already on screen.
	 */
	private Toast toast = null;
	/**
	 * Package-visible so code outside this class can set it; onStop clears it together with
	 * serviceBindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Records that bindService has been called, so onStart and playTrack do not bind the playback
	 * connection a second time, and onStop unbinds when either flag is set.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * These five flags gate which context-menu entries are added and which handlers act; all start
	 * true and nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean headerFlag = false;
	
	/**
	 * Used to post the results of track-info lookups back to the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	private static HomeAsUpHelper uiHelper = new HomeAsUpHelper();
	/**
	 * Filled from the default display in onCreate; -1 means it was never read.
	 */
	private int displayRotation = -1;
	
	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart sets and
	 * registers it, onStop unregisters and nulls it, and the null check stops a second
	 * registration.
	 */
	private Audio145905.PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145905.AudioServiceReceiver audioServiceReceiver;
	private Audio145905.SetRingtoneReceiver ringtoneReceiver;
	private Audio145905.AudioCacheServiceReceiver cacheServiceReceiver;
	
	/**
	 * Kept in fields because the same connection objects must be passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection playbackConnection = new SecondAudioServiceConnection(this);
	private ServiceConnection cacheConnection = new SecondAudioCacheServiceConnection(this);
	boolean initialized;
	
	AudioService audioService;
	AudioCacheService cacheService;
	Playlist playlist;
	
	/**
	 * Makes the current-time label blink while playback is paused; startBlinking and stopBlinking
	 * toggle it.
	 */
	ProgressIndicator progressUpdater = new ProgressIndicator(
		new SecondBlinkTask(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressRunnable = new SecondProgressUpdater2(this);
	
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Last text set as the track title, kept so onSaveInstanceState can store it under StatusText.
	 */
	String statusText;
	
	/**
	 * Read and cleared by refreshList; onCreate sets it false, so only outside code can arm it.
	 */
	boolean pendingSelectionRestore;
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped once
	 * applied.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the refresh menu item exists, so onCreateOptionsMenu
	 * can show it once the item is created.
	 */
	private boolean refreshInProgress;
	/**
	 * True when the playlist is expandable; onCreateOptionsMenu keeps the refresh item only then.
	 */
	private boolean needRefreshAction;
	/**
	 * The trackInfo fields hold the texts shown by dialog 2 and are saved and restored across
	 * recreation with it.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Item whose info dialog 3 is fetching; it is saved under GettingTrackInfo so a recreated
	 * activity reopens the dialog.
	 */
	AudioItem pendingTrackInfoItem;
	MetadataTask trackInfoTask;
	/**
	 * Cache sync task that refreshCacheState replaces and onStop and clearCacheState cancel.
	 */
	private CacheSyncTask5 metadataTask;
	/**
	 * Compared with a live stream's URI in isNewMetadata; volatile so a write from any thread is
	 * seen by the UI thread.
	 */
	volatile String lastMetadataHtml;
	PlaylistLoadTask expandTask;
	private boolean playlistExpandable;
	/**
	 * Added to list and menu positions to get playlist indices; nothing here assigns it, so it
	 * stays 0 and the two match.
	 */
	private int positionOffset;
	/**
	 * -1 marks the theme id as not yet looked up; onCreate fetches it from MenuHelper once.
	 */
	int themeId = -1;
	
	/**
	 * Asks the playlist manager to load the saved JSON file; maxAgeMillis is 0 from onCreate when
	 * a track-info dialog is being restored and 86,400,000 (24 hours) otherwise. The answer comes
	 * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the
	 * receiver expand the playlist from resources instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
			"com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.action.LOAD",
			null,
			this,
			Audio145905_PlaylistManager.class);
		
		intent.putExtra(
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
			"Audio145905_playlist.json");
		
		intent.putExtra(
			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillis);
		
		startService(intent);
	}
	
	/**
	 * Builds the share text for an item: title, then artist, album and year in parentheses joined
	 * by commas, then the URI for remote items. For title "Song", artist "A", album "B" and no
	 * year the text is "Song (A, B)"; with no title it falls back to the URI. The result is always
	 * wrapped in the listening_to string, even for a null item.
	 */
	private String getTrackDescription(AudioItem item) {
		String description = "";
		
		if (item != null) {
			description = item.getTitle();
			
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = artist != null
					&& artist.length() > 0;
				
				boolean haveAlbum = album != null
					&& album.length() > 0;
				
				boolean haveYear = year != null
					&& year.length() > 0;
				
				// Parentheses appear only when at least one of artist, album and year is present,
				// and a comma goes only between parts that are present, so album "B" alone gives
				// "Song (B)".
				if (haveArtist || haveAlbum || haveYear) {
					description += " (";
					
					if (haveArtist) {
						description += artist;
						
						if (haveAlbum)
							description += ", " + album;
						
						if (haveYear)
							description += ", " + year;
					} else if (haveAlbum) {
						description += album;
						
						if (haveYear)
							description += ", " + year;
					} else if (haveYear) {
						description += year;
					}
					
					description += ")";
				}
				
				// Remote items get their URI appended after a space so the shared text points at
				// the stream or file.
				if (item.isRemote()) {
					if (description.length() > 0)
						description += " ";
					
					description += item.getUri();
				}
			} else {
				// Without a title the URI stands in, and a null or empty URI becomes the empty
				// string.
				description = item.getUri();
				
				if (description == null || description.length() == 0)
					description = "";
				else
					description = item.getUri();
			}
		}
		
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the
	 * position is a valid index, that the item is not a live stream and that a ringtone is only
	 * set on a device with telephony; each failure shows its own toast. When all pass,
	 * SetRingtoneService gets the item, the playlist folder and the type. ringtoneType must be one
	 * of the three RingtoneManager types, since getRingtoneTypeName throws for any other.
	 */
	private void setAsRingtone(
		int position,
		int ringtoneType) {
		
		String externalStorageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position)
					? playlist.getItem(
						position)
					: null;
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(
							ringtoneType);
						
						Toast.makeText(
							this,
							getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName),
							Toast.LENGTH_LONG).show();
					} else if (
						!hasTelephony()
						&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(
							this,
							SetRingtoneService.class);
						
						intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
							item);
						
						intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						
						intent.putExtra(
							"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
						
						startService(intent);
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = getRingtoneTypeName(
				ringtoneType);
			
			Toast.makeText(
				this,
				getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The first call creates the adapter and later calls hand the current playlist to the existing
	 * one, so the list view keeps its adapter across reloads. The scroll position is then restored
	 * from the listIndex and listTop values that saveListPosition writes.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_audio145905));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// A pending restore starts track 0 only when the service is stopped, or paused on a
			// different playlist. The flag is cleared either way, so this runs once.
			if (pendingSelectionRestore && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(
					audioService.getPlaylist());
				if (audioService.isStopped()
					|| (audioService.isPaused() && !playingPlaylist)) {
					
					playTrack(0);
				}
				
				pendingSelectionRestore = false;
			}
		}
	}
	
	// Fills the track info fields from an item and the stream metadata fetched for it.
	static void setTrackInfo(Audio145905 audio, AudioItem item, TrackMetadata metadata) {
		// The empty metadata is matched by identity, so only a real fetch result fills the
		// listener and bitrate lines.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			// With a song title the dialog title becomes the item title, a blank line, then the
			// song title; otherwise only the item title.
			if (metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			
			audio.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(audio.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(audio.getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners()))
				.append(lineSeparator)
				.append(audio.getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners()))
				.append(lineSeparator)
				.append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// items filled this way.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the running task and pending item before posting, so a later onSaveInstanceState no
	 * longer records the item as being fetched; the posted task receives the item and its
	 * metadata.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		
		if (handler != null)
			handler.post(new ShowAudioInfoWithItemTask(
				this, item, metadata));
	}
	
	/**
	 * Any play order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView)findViewById(
			R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the order on the local playlist, shuffling it for SHUFFLE, then on the service's
	 * playlist, which is shuffled only when it has no local playlist to match or hasSameOrder says
	 * the orders differ. The choice is committed under PLAYLIST_MODE in the shared preferences
	 * file that getPlaylistMode reads, and the toast shows only for a non-empty message; the
	 * options menu passes null.
	 */
	private void setPlaylistMode(
		PlayOrder playOrder,
		String toastMessage) {
		
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist servicePlaylist = audioService != null
			? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE
				&& (playlist == null || !servicePlaylist.hasSameOrder(
					playlist))) {
				
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playOrder);
		
		// The file name must match the one read by getPlaylistMode and getRepeatMode; commit
		// writes synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences(
			"com.CYNEREN.MAYADALHINAWI.AudioActivity",
			MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"PLAYLIST_MODE",
					playOrder.name());
				
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Any mode outside OFF, ONE_TRACK and ALL_TRACKS falls back to the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(
			R.id.indicator_repeat);
		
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
	 * Applies the repeat mode to the service and to the local playlist, updates the icon and
	 * commits the mode under REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(
		RepeatMode repeatMode,
		String toastMessage) {
		
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(
			"com.CYNEREN.MAYADALHINAWI.AudioActivity",
			MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"REPEAT_MODE",
					repeatMode.name());
				
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Shows exactly one of play and pause; pause appears only when the player is active and the
	 * service is playing this screen's playlist. The button lookups are cached in fields after the
	 * first find.
	 */
	private void updatePlayPauseButtons(boolean playerActive) {
		boolean showPause = playerActive && isPlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	// Whether the file for the given URI is already in the audio cache.
	static boolean isCached(Audio145905 audio, String uri) {
		// Is false while the cache service is not bound or the URI is null or empty; otherwise the
		// file at the cache's local path for the URI must exist.
		return audio.cacheService != null
			&& uri != null
			&& uri.length() > 0
			&& new File(audio.cacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * True for a non-null string that differs from lastMetadataHtml; for a stored "x", "x" gives
	 * false, "y" gives true and null gives false.
	 */
	private boolean isNewMetadata(String metadataHtml) {
		return metadataHtml != null
			&& !metadataHtml.equals(lastMetadataHtml);
	}
	
	/**
	 * Needs the list adapter to be set, since the item is read from it; refreshList sets it. The
	 * play intent carries the track index, and trackTitleView is nulled so the next updateSeekBar
	 * reloads the title from the service. Without a binding it binds with the same intent; with
	 * one it refreshes the seek bar at once.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
		AudioItem item = (AudioItem)getListAdapter().getItem(
			position);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			
			audioService.refresh();
			// Auto-play is turned off before the explicit play intent is sent.
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(
				audioService.getPlayAction(),
				null, this,
				audioService.getClass());
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
				position);
			
			startService(intent);
			
			trackTitleView = null;
			
			if (!serviceBound) {
				serviceBindRequested = true;
				
				bindService(
					intent,
					playbackConnection,
					BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	// Hands the given playlist to the service, keeping the track the service is on.
	static void syncServicePlaylist(Audio145905 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				// Called before the isEqualTo comparison below.
				Playlist.prepareComparison();
				
				// When the service's playlist equals the local one, the index step is skipped and
				// only the player state is copied. When the playlists differ and isSamePlaylist is
				// false, the method returns without handing anything to the service.
				if (!servicePlaylist.isEqualTo(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist))
						return;
					
					int index = servicePlaylist.getCurrentIndex();
					
					// The service's index is kept only if it still points at the service's current
					// item; otherwise the item is looked up in the new playlist, first as an item
					// and then by URI. If the service plays an item found at index 5 of the new
					// list, index becomes 5; a missing item gives -1, which leaves the current
					// index alone.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						
						if (item != null) {
							index = playlist.indexOf(item);
							
							if (index == -1)
								index = playlist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				
				// The new playlist takes the service's player state before it is handed over, so
				// its rows show the right state.
				playlist.setPlayerState(audio.audioService.getState());
			}
			
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages are dropped without a toast.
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
	
	/**
	 * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		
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
			throw new IllegalArgumentException(
				"Invalid type: " + ringtoneType);
		}
		
		return name;
	}
	
	/**
	 * The total-time label is looked up once and cached in its field.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(
				R.id.time_total);
		
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	/**
	 * Package-visible and final so code outside this class can update the label, as the seek
	 * listener and progress runnable may; the view is cached after the first lookup.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(
				R.id.time_current);
		
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	/**
	 * Builds an empty playlist with the same name string as onCreate, the stored play order and
	 * repeat mode, and stores it as the manager's current playlist. The EXPAND intent then names
	 * the four resource arrays to fill it from and the JSON file, with SAVE_AFTER_EXPANDING set.
	 * The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast, which hides the spinner shown
	 * here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
			"com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio145905_PlaylistManager.class);
		
		String source = "Audio145905/playlist_"
			+ "608572_608504_145905";
		
		Playlist playlist = new PlaylistExpander(this).setName(
			source).setSource(
			PlaylistSource.AUTOMATIC).setPlayOrder(
			getPlaylistMode()).setRepeatMode(
			getRepeatMode()).setOwner(
			getClass().getName()).build();
		
		if (playlist != null) {
			Audio145905_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio145905_track_files);
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio145905_track_titles);
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio145905_track_descriptions);
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio145905_track_types);
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145905_playlist.json");
			
			intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			
			startService(intent);
			
			showRefreshProgress();
		} else {
			// Without a playlist to expand, the list is redrawn from whatever playlist it already
			// has.
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}
	
	/**
	 * The text is kept in statusText before the view is touched, so it is saved even when the view
	 * is missing.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(
				R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	/**
	 * Reads REPEAT_MODE from the shared preferences with OFF as default; valueOf throws
	 * IllegalArgumentException for a stored name that is not a RepeatMode. The playlist and
	 * service fallbacks below are reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString(
				"REPEAT_MODE",
				RepeatMode.OFF.name()));
		
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		
		return repeatMode;
	}
	
	/**
	 * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
			playlistMode = PlayOrder.valueOf(prefs.getString(
				"PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name()));
		
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlayOrder();
			else if (audioService != null)
				playlistMode = audioService.getPlayOrder();
			else
				playlistMode = PlayOrder.SEQUENTIAL;
		}
		
		return playlistMode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset from the top; with row 7 scrolled 12 pixels
	 * above the edge this stores listIndex 7 and listTop -12. Player state and current track are
	 * stored too, though refreshList reads back only the first two.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(0);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString(
						"playerState",
						playlist.getPlayerState().name());
					
					editor.putInt(
						"currentTrack",
						playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * False until the playback service is connected and whenever the service holds a different
	 * playlist; most UI updates and every service broadcast are gated on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(
				audioService.getPlaylist());
	}
	
	// Stops the time display from blinking and leaves it visible.
	static void stopBlinking(Audio145905 audio) {
		if (audio.progressUpdater != null && audio.currentTimeView != null) {
			audio.progressUpdater.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present, so only a device that reports
	 * PHONE_TYPE_NONE is treated as unable to ring.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
			Context.TELEPHONY_SERVICE);
		
		return telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text unless it is the no_track
	 * string, with the URI appended for a remote item; else the description of the local current
	 * item; else a listening_to line with the app title.
	 */
	private Intent createShareIntent() {
		String message = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			
			if (trackTitle != null
				&& trackTitle.length() > 0
				&& !trackTitle.equals(
					getString(
						R.string.no_track))) {
				
				message = getString(
					R.string.listening_to, trackTitle);
			}
			
			AudioItem trackItem = audioService.getCurrentItem();
			
			if (trackItem != null && trackItem.isRemote()) {
				if (message.length() > 0)
					message += " ";
				
				message += trackItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = getTrackDescription(
				playlist.getCurrentItem());
		}
		
		if (message.length() == 0)
			message = getString(
				R.string.listening_to,
				MenuHelper.getAppTitle(this, themeId));
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is kept in refreshInProgress and
	 * replayed by onCreateOptionsMenu; once the spinner is shown the flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	// Puts the seek bar and the current time back to the start.
	static void resetProgress(Audio145905 audio) {
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		
		audio.setCurrentTime("0:00");
	}
	
	/**
	 * Clears the spinner and any pending request, so a later menu creation does not bring it back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		
		refreshInProgress = false;
	}
	
	/**
	 * Looks up the seek bar afresh on every call and enables it only while the service plays this
	 * playlist. With a track, max is the duration and progress the position, where -1 reads as
	 * 0:00; both labels are formatted by TimeFormatter.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(
			R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					
					// trackTitleView is null after playTrack or onStop, so the title is reloaded
					// from the service then.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					
					int currentTime = audioService.getPosition();
					
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration2 = audioService.getDuration();
					
					if (duration2 != -1)
						setTotalTime(TimeFormatter.format(duration2));
					else
						setTotalTime("0:00");
					
					// The progress runnable is only posted while the service reports playing, so a
					// paused or preparing track gets no timed update from here.
					if (audioService.isPlaying()) {
						final int updateDelay = 1000;	// 1 second
						seekBar.postDelayed(progressRunnable, updateDelay);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// The listener and button states are set on each call for the current service.
				seekBar.setOnSeekBarChangeListener(new SecondAudioSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * The playlist to save is passed through the manager's static current playlist, so it must be
	 * set before the SAVE intent starts the service.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.action.SAVE", null, this, Audio145905_PlaylistManager.class);
		
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145905_playlist.json");
		Audio145905_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	// Makes the time display blink while playback is paused.
	static void startBlinking(Audio145905 audio) {
		if (audio.progressUpdater != null)
			audio.progressUpdater.startBlinking();
	}
	
	/**
	 * Both indicators are drawn from the modes stored in preferences, not from the playlist.
	 */
	static void updateIndicators(Audio145905 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override 
	public void onBackPressed() { 
		// The helper runs before the activity's default back handling.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed(); 
	}
	
	/**
	 * Play asks the service to play this playlist from its current index, or 0 without a playlist;
	 * pause and stop send the service's own actions. Previous and next go to the service when it
	 * plays this playlist, otherwise only the local cursor moves and the rows are redrawn. The
	 * shuffle box toggles the order and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over and refreshed before the play intent, so the
					// index refers to this playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(
						audioService.getPlayAction(), null,
						this, audioService.getClass());
					
					intent.putExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					
					intent.putExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
						0);
					
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The group id picks the action and the item id is the list position from onCreateContextMenu,
	 * turned back into a playlist index with positionOffset. Every listed group counts as handled,
	 * even when its guard skips the work; unknown groups and item id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		if (item.getItemId() != -1) {
			int position = positionOffset + item.getItemId();
			
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
					
				case 2:
					if (notificationEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
					
				case 3:
					if (alarmEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
					
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							
							if (audioItem != null) {
								String message = getTrackDescription(audioItem);
								if (message.length() == 0)
									message = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
					
				// Group 6 stores the item and opens the progress dialog 3; onPrepareDialog for
				// that id starts the fetch.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
					
				// Groups 11 and 12 differ only in auto-play. With the cache service bound the
				// download starts directly and the break leaves the switch; otherwise a DOWNLOAD
				// intent starts the cache service with the URI.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
								break;
							}
							
							Intent intent = new Intent(
								"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
					
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
								break;
							}
							
							Intent intent = new Intent(
								"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
					
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
							cacheService.cancelDownload(audioItem.getUri());
					}
					break;
					
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrack(position);
					break;
					
				case 15:
					playTrack(position);
					break;
					
				// Groups 16 and 17 pause or stop only when the row is the track the service is on
				// in this playlist.
				case 16:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				// Group 18 rewinds: for the service's current track it seeks to 0 and resets the
				// saved cache progress; for another row it only resets that progress. The rows are
				// redrawn only when one of these changed something.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (cacheService != null)
								cacheService.setProgress(playlist.getItemUri(position), 0);
							
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
					
				// Group 19 removes the cached file, through the bound service or a DELETE intent
				// when it is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.removeFile(audioItem.getUri());
							} else {
								Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
								
								intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									audioItem.getUri());
								
								startService(intent);
							}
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

	/**
	 * Inflates the music controls, wires the buttons, applies the theme and background, restores
	 * saved state, then gets the playlist: from the playlist manager when the track list is
	 * expandable, else built directly from resource arrays. When the manager is already loading or
	 * expanding, it only restores flags and the spinner and waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlsPlaceholder = (ViewStub)findViewById(R.id.music_controls);
		
		if (musicControlsPlaceholder != null) {
			musicControlsPlaceholder.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 leaves the inflated layout with its own id, so lookups by the
			// control ids still find it.
			musicControlsPlaceholder.setInflatedId(-1);
			View musicControls = musicControlsPlaceholder.inflate();
			
			if (musicControls == null)
				musicControlsPlaceholder.setVisibility(View.GONE);
			else {
				TextView trackTitleView = (TextView)musicControls.findViewById(R.id.track_title);
				
				if (trackTitleView != null) {
					// A rejected colour string leaves the title with its layout colour.
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {}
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
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);
		
		// The theme id is looked up once, before the action bar is themed with it.
		if (themeId == -1)
			themeId = MenuHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			MenuHelper.setupActionBar(
				actionBar, false,
				uiHelper.shouldUseHomeAsUp(this, "list"));
			
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImageView = (ImageView)findViewById(
			R.id.background_image);
		
		if (backgroundImageView != null)
			ImageLoader.loadImage(
				backgroundImageView, getResources(),
				R.drawable.audio145905_background_image);
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7F333333);
		
		boolean updateTrackInfoDialog;
		
		// Restores what onSaveInstanceState stored; a dialog that was open or fetching makes
		// updateTrackInfoDialog true.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			
			String debugText = "got mLastBad7Html: " + lastMetadataHtml;
			
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			updateTrackInfoDialog = showingTrackInfo || (pendingTrackInfoItem != null);
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			updateTrackInfoDialog = false;
		}
		
		pendingSelectionRestore = false;
		
		if (!Audio145905_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio145905_track_types,
				R.array.Audio145905_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// With a track-info dialog to restore the saved file must be fresh (maximum age
				// 0); otherwise a file up to 24 hours old is accepted.
				long maxAgeMillis = showingTrackInfo || updateTrackInfoDialog
					? 0
					: (/*hours*/24 * /*minutes*/60 * /*seconds*/60 * /*milliseconds*/1000);
				
				loadPlaylist(maxAgeMillis);
			} else {
				// A playlist that cannot be expanded is filled straight from the four resource
				// arrays with the stored modes, and the list is drawn at once.
				playlist = new PlaylistExpander(this).setName("Audio145905/playlist_" + "608572_608504_145905").setTracks(this, R.array.Audio145905_track_files, R.array.Audio145905_track_titles, R.array.Audio145905_track_descriptions, R.array.Audio145905_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On a fresh start the expandable flag is recomputed; after recreation the saved flags
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145905_track_types, R.array.Audio145905_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio145905_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		
		ThemeHelper.apply(this);
		
		Display primaryDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (primaryDisplay != null)
			displayRotation = primaryDisplay.getRotation();
	}
	
	/**
	 * Adds entries only for a valid playlist index, using the raw list position as item id so
	 * onContextItemSelected can add positionOffset back. The group ids match the cases handled
	 * there; the ringtone entry needs both its flag and telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int position = adapterMenuInfo.position + positionOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
					menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled) {
				if (hasTelephony())
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (alarmEnabled)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (shareEnabled)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Id 0 is the about dialog, 2 the track-info dialog and 3 the progress shown while info is
	 * fetched. The track-info view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
			
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
				android.R.string.ok,
				new PlayerDismissListener(this)).setOnCancelListener(
				new PlayerCancelListener(this)).create();
			
			break;
			
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			
			progressDialog.setMessage(
				getString(R.string.getting_track_info));
			
			progressDialog.setIndeterminate(true);
			
			// Cancelling the progress dialog goes through PlayerCancelTaskListener, which receives
			// this activity.
			progressDialog.setOnCancelListener(
				new PlayerCancelTaskListener(
					this));
			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The share provider gets an intent built from the current state when the menu is created. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(
		com.actionbarsherlock.view.Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track-info task, drops the service reference and clears the background
	 * drawables so the image is no longer held.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService oldInstance = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int itemIndex, long id) {
		// Only non-negative playlist positions start playback.
		int position = positionOffset + itemIndex;
		
		if (position >= 0)
			playTrack(position);
		
		super.onListItemClick(listView, view, itemIndex, id);
	}
	
	/**
	 * Each case that sets handled consumes the item; anything left unhandled goes to MenuHelper
	 * and then the superclass, and true is returned if either takes it.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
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
			// The scroll position is saved before expanding, so refreshList can restore it when
			// the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			Intent msg = createShareIntent();
			startActivity(msg);
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		// The three repeat items change the mode only while a playlist exists.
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
				AudioService audioService = this.audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}
		
		if (!handled && !MenuHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
			return false;
		
		return true;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// The list position is written on every pause, so refreshList can scroll back after
		// recreation or a reload.
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * For id 2 each row (heading, line and text) of artist, album, year, stream statistics and
	 * description is shown only when its text is non-empty, and an empty title shows the no-title
	 * string. For id 3 it starts the right lookup for the pending item: stream metadata for live
	 * streams, asset metadata for bundled files, stream info for other URIs.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// The scroll view is handed to PlayerScrollRunnable, posted to run later
						// rather than now.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingTrackInfoItem;
			
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A live stream is fetched again only when its URI differs from
					// lastMetadataHtml; otherwise empty metadata is posted right away and only the
					// item's own fields are shown.
					if (isNewMetadata(audioItem.getUri())) {
						pendingTrackInfoItem = audioItem;
						PlayerTrackCallback callback = new PlayerTrackCallback(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					} else {
						postTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = audioItem;
					PlayerInfoCallback callback = new PlayerInfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						trackInfoTask = task;
						
						try {
							// Asset paths are prefixed with the playlist folder when there is one:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							
							task.execute(getAssets().openFd(filename));
						} catch (IOException ex) {
							ex.printStackTrace();
							
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							
							if (handler != null)
								handler.post(new PlayerStartRunnable(this, audioItem));
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Without a pending item, PlayerTrackErrorRunnable is posted.
				if (handler != null)
					handler.post(new PlayerTrackErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored modes; any play order other than SEQUENTIAL
	 * checks shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			
			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				
				int itemId = playOrder == PlayOrder.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				
				com.actionbarsherlock.view.MenuItem selectedMenuItem = shuffleMenu.findItem(itemId);
				if (selectedMenuItem != null)
					selectedMenuItem.setChecked(true);
			}
		}
		
		com.actionbarsherlock.view.MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				
				int itemId;
				switch (repeatMode) {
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
				
				com.actionbarsherlock.view.MenuItem selectedMenuItem = repeatMenu.findItem(itemId);
				if (selectedMenuItem != null)
					selectedMenuItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist the manager's stored status decides the reload: EXPANDED expands
	 * again from resources, SAVED loads the file if it is at most 24 hours old, and any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145905_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAgeMillis = /*hours*/24
					* /*minutes*/60
					* /*seconds*/60
					* /*milliseconds*/1000;
				
				loadPlaylist(maxAgeMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume, after the list has been rebuilt.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved state is applied once and then dropped, so later resumes keep the current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	/**
	 * Marks that the activity is being kept for a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys match those read in onCreate; the dialog's scroll offset is stored only while the
	 * track-info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		
		outState.putString("LastBad7Html", lastMetadataHtml);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the playback service with its START action unless a bind already exists or is pending,
	 * registers the three service and manager receivers, binds the cache service with its
	 * receiver, then updates the seek bar. Every registration here is undone in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		MenuHelper.updateActionBar(
			getSupportActionBar(),
			themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction(
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			
			filter.addCategory(
				Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new AudioCacheServiceReceiver();
			cacheServiceReceiver.audio = this;
			registerReceiver(cacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		updateSeekBar();
	}
	
	/**
	 * Cancels the cache sync task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145905 audio) {
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.metadataTask = null;
		}
	}
	
	/**
	 * Runs the cache sync task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		// The activity reference is set before execute, so the task can reach this activity when
		// it runs.
		metadataTask = new CacheSyncTask5();
		metadataTask.activity = this;
		metadataTask.execute();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, unbinds and unregisters everything onStart set up, and drops cached views
	 * so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio145905_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Unbinds if bound or a bind is pending. Both flags are reset so that onStart binds afresh.
		if (serviceBound || serviceBindRequested) {
			unbindService(playbackConnection);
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
			// The cache connection is unbound only when its receiver was registered, since onStart
			// binds the two together.
			unbindService(cacheConnection);
		}
		
		// Nulling these makes updateSeekBar and setTrackTitle find the views again after the next
		// start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Has no constructor argument; onStart sets audio right after creating it, before registering.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145905 audio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each cache report redraws the rows and runs the cache sync task again. A download
			// that ends in ERROR or CANCELLED is also told in a toast.
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			
			audio.refreshCacheState();
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
			if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
				Toast.makeText(audio, CacheState.ERROR.name().equals(status) ? R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Ignores every broadcast unless the service is playing this screen's playlist, then updates
	 * the title, buttons, seek bar and time label from the broadcast's extras.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio145905 audio;
		
		public AudioServiceReceiver(Audio145905 audio) {
			this.audio = audio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (audio.isPlayingPlaylist()) {
				if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
					int playerType = intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					
					// valueOf throws IllegalArgumentException for a state name that is not a
					// PlayerState.
					PlayerState playerState = PlayerState.valueOf(state);
					
					switch (playerState) {
					// Preparing shows the pause button, stops blinking and resets the time to 0:00
					// while the track loads.
					case Preparing:
						if (audio.audioService != null)
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						
						audio.updatePlayPauseButtons(true);
						
						if (audio.progressUpdater != null && audio.currentTimeView != null) {
							audio.progressUpdater.stopBlinking();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (audio.seekBar != null)
							audio.seekBar.setProgress(0);
						
						audio.setCurrentTime("0:00");
						break;
					// Stopped resets the progress and shows play; the title is cleared unless it
					// is null or already the no_track string.
					case Stopped:
						if (audio.seekBar == null)
							audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
						
						if (audio.seekBar != null)
							audio.seekBar.setProgress(0);
						
						audio.setCurrentTime("0:00");
						audio.updatePlayPauseButtons(false);
						
						if (audio.progressUpdater != null && audio.currentTimeView != null) {
							audio.progressUpdater.stopBlinking();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (audio.statusText == null || audio.statusText.equals(audio.getString(R.string.no_track)))
							break;
						
						audio.setTrackTitle("");
						break;
					// Playing goes through updateSeekBar, which reads duration and position and
					// posts the progress runnable again.
					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);						
						if (audio.progressUpdater != null && audio.currentTimeView != null) {
							audio.progressUpdater.stopBlinking();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused shows play and makes the time label blink.
					case Paused:
						audio.updatePlayPauseButtons(false);
						if (audio.progressUpdater != null) {
							audio.progressUpdater.startBlinking();
						}
						break;
					default:
						break;
					}
					
					BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					
					// The cache entries follow the player's new state too.
					audio.refreshCacheState();
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
					// A position is shown only when the seek bar has been found.
					if (audio.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(seekPosition);
						audio.setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						Audio145905 audio = this.audio;
					}
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio145905 audio = this.audio;
					String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
					
					// An empty now-playing text shows no_track; while the service is stopped and
					// the title shows something other than no_track, the text is blanked instead.
					if (nowPlayingText == null || nowPlayingText.length() == 0) 
						nowPlayingText = audio.getString(R.string.no_track);
					else  if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
						nowPlayingText = "";
					
					audio.setTrackTitle(nowPlayingText);
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						audio.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Applies the manager's results: a loaded or expanded playlist replaces the local one, a
	 * missing file triggers expansion, and an expansion error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio145905 audio;
		
		public PlaylistManagerReceiver(Audio145905 audio) {
			this.audio = audio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
				action)) {
				
				// Computed before the local playlist is replaced, so the service's playlist is
				// compared with the old local one; the service gets the new list only if it had
				// none or was playing that one.
				boolean replaceAndPlay = audio.audioService != null
					&& (audio.audioService.getPlaylist() == null
					|| audio.audioService.getPlaylist().isSamePlaylist(
						audio.playlist));
				
				// The stored modes override whatever the loaded playlist carries.
				RepeatMode repeatMode = audio.getRepeatMode();
				PlayOrder playMode = audio.getPlaylistMode();
				Playlist newPlaylist = Audio145905_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playMode);
					
					syncServicePlaylist(audio, audio.playlist);
					audio.refreshList(audio.getListView());
					updateIndicators(audio);
					// The loaded playlist is saved again after the service and list have taken it.
					audio.savePlaylist();
					
					if (replaceAndPlay) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}
					
					audio.updateSeekBar();
					
					// A service paused on this playlist gets the blinking time back after the
					// reload.
					if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused)
						startBlinking(audio);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A file that could not be loaded is rebuilt from the resource arrays.
				audio.expandPlaylist();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as PLAYLIST_LOADED without the save, since the expansion was sent
				// with SAVE_AFTER_EXPANDING; the spinner is hidden even when no playlist arrived.
				boolean replaceAndPlay = audio.audioService != null
					&& (audio.audioService.getPlaylist() == null
					|| audio.audioService.getPlaylist().isSamePlaylist(
						audio.playlist));
				
				RepeatMode repeatMode = audio.getRepeatMode();
				PlayOrder playMode = audio.getPlaylistMode();
				Playlist newPlaylist = Audio145905_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playMode);
					
					syncServicePlaylist(audio, audio.playlist);
					audio.refreshList(audio.getListView());
					updateIndicators(audio);
					
					if (replaceAndPlay) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}
				}
				
				audio.hideRefreshProgress();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145905.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
				
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for an unknown status name; only
					// ERROR_EXPANDING has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					
					switch (status) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145905 audio;
		
		public SetRingtoneReceiver(Audio145905 audio) {
			this.audio = audio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
}
