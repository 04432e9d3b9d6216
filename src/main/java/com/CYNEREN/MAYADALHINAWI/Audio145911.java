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
 * Playlist screen for one audio collection. It binds to AudioService for playback, asks
 * Audio145911_PlaylistManager to load, expand and save the playlist, and offers per-track context
 * actions such as ringtone, share and track info. Playback state arrives through broadcast
 * receivers that are registered in onStart and unregistered in onStop.
 */
public class Audio145911 extends SherlockListActivity implements View.OnClickListener
{
	Playlist playlist;
	CacheStatusTask trackListTask;
	private PlaylistLoadTask playlistLoadTask;
	AudioService audioService;
	boolean needsRefresh;
	boolean pendingUpdate = false;
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean refreshInProgress;

	AudioCacheService cacheService;
	private PlayerType playerType = PlayerType.STREAM;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private int listOffset;
	private Parcelable listState;

	private ImageView backgroundImage;
	private Toast toast = null;
	
	private MenuItem refreshItem;
	private View trackInfoView;
	
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private final static int RINGTONE_ID = 1;
	private final static int NOTIFICATION_ID = 2;
	private final static int ALARM_ID = 3;
	private final static int SHARE_ID = 4;
	private final static int INFO_ID = 6;
	private final static int TRANSFER_APPEND_CONTENT_ID = 11;
	private final static int TRANSFER_QUEUE_CONTENT_ID = 12;
	private final static int TRANSFER_ABORT_DOWNLOAD_ID = 13;
	private final static int TRANSFER_PLAY_ID = 14;
	private final static int TRANSFER_REPLAY_ID = 15;
	private final static int TRANSFER_PAUSE_ID = 16;
	private final static int TRANSFER_STOP_ID = 17;
	private final static int TRANSFER_RESET_ID = 18;
	private final static int TRANSFER_DELETE_CACHED_FILE = 19;
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;

	int theme = -1;

	private static boolean sFirstRun = true;
	boolean showingTrackInfo;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	int trackInfoScrollY;
	MetadataTask pendingTask;
	AudioItem pendingItem;
	private final Handler handler = new Handler();
	String statusText;
	
	/**
	 * Written and read as the last metadata text that failed to parse; volatile so a write from
	 * another thread is seen here. It survives recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/*
	 * Lifecycle API support
	 */
    private int lastRotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfigPosition;
	
	/*****************************************************************************
	 **
	 ** Audio service helper fields
	 **
	 ******************************************************************************/
	
	boolean serviceBound;
	/**
	 * serviceBoundFlag is cleared in onStop after unbinding. serviceStarted marks that a bind was
	 * already requested, so onStart and playTrack do not bind twice.
	 */
	boolean serviceBoundFlag = false;
	private boolean serviceStarted = false;
	
	/**
	 * Both connection objects keep a reference to this activity.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection5(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection13(this);
	
	/*****************************************************************************
	 **
	 ** SeekBar update
	 **
	 ******************************************************************************/
	
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable9(this));
	/**
	 * Whether the blinking time label is hidden; BlinkRunnable9 flips it on each run.
	 */
	boolean trackInfoPending;
	
	/**
	 * Posted one second after each seek bar update while the service is playing, so the position
	 * keeps refreshing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable6(this);
	
	/*****************************************************************************
	 **
	 ** UI helper methods
	 **
	 ******************************************************************************/

	/**
	 * Builds the share text for the given item.
	 */
	private String getTrackDescription(AudioItem item) {
		// Example: title "Song", artist "A", no album, year "2001" gives "Song (A, 2001)". A
		// labelled item also gets its URL after a space. With no title only the URL is used, and
		// with neither the description stays empty. The result is always formatted through
		// R.string.listening_to, even when description is empty.
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				String d = title;
				if (hasArtist || hasAlbum || hasYear) {
					d += " (";
					if (hasArtist) {
						d += artist;
						if (hasAlbum) {
							d += ", " + album;
						}
						if (hasYear) {
							d += ", " + year;
						}
					} else if (hasAlbum) {
						d += album;
						if (hasYear) {
							d += ", " + year;
						}
					} else if (hasYear) {
						d += year;
					}
					d += ")";
				}
				if (item.isRemote()) {
					if (d.length() > 0) {
						d += " ";
					}
					d += item.getUri();
				}
				description = d;
			} else {
				String d = item.getUri();
				if (d != null && d.length() > 0) {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

    /**
     * Asks the SetRingtoneService to use the selected sound as the ringtone, notification sound or alarm.
     */ 
    private void setAsRingtone(int index, int ringtoneType) {
    	// External storage has to be mounted
		String state = Environment.getExternalStorageState();
    	// Without mounted external storage nothing is sent to the service; the toast names the
    	// requested type.
    	if (Environment.MEDIA_MOUNTED.equals(state)) {

    		// Check the playlist
			if (playlist != null) {

				// Get the selected item
	    		AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
	    		if (audioItem != null) {
	    			
					// Live streams cannot become a ringtone, notification or alarm sound.
					if (audioItem.getTrackType().isLiveStream()) {
						String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
			        	boolean voiceCapable = isVoiceCapable();
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds are still allowed on devices without one.
						if (!voiceCapable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
			            	// Results come back as RINGTONE_SET or ERROR broadcasts to
			            	// SetRingtoneReceiver.
			            	Intent intent = new Intent(this, SetRingtoneService.class);
			            	intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
			            	intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            	intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
    		String text = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
    		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    	}
    }
	
	/*****************************************************************************
	 **
	 ** Playlist manager service helper methods
	 **
	 ******************************************************************************/
	
	private void loadPlaylist(long ageLimit) {
		// ageLimit is in milliseconds. onCreate and onRestart pass one day, 1000 * 60 * 60 * 24 =
		// 86,400,000 ms; onCreate passes 0 while track info is showing or pending. The result
		// arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.LOAD", null, 
				this, Audio145911_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145911_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		startService(intent);
	}

	/**
	 * Attaches the current playlist to the list, restores the saved list position and
	 * starts playback of the first track if that was requested.
	 */
	void setupList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145911));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Autoplay runs only once per needsRefresh. It starts track 0 when the service is
			// stopped, or when the service is paused on some other playlist; && binds tighter than
			// || here.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, for live streams, its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The metadata is compared by reference with the shared empty instance, and in that case
		// it is treated like having no metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The stream's song title goes under the item title after a blank line, e.g.
				// "Radio" and "Tune" give "Radio", an empty line, then "Tune".
				trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// Five lines: a nonzero stream status reads as online, then current/unique listeners,
			// peak, max and bitrate.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those rows for every item
		// filled in here.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * Clears the pending request and posts the collected track info to the UI thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The pending fields are cleared first so onSaveInstanceState no longer saves a finished
		// request. The result is shown through the handler rather than directly.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PrepareTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" image.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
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

	/**
	 * Applies the play order to this activity's playlist and the service's playlist and saves it.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// Shuffle is applied to this activity's playlist and to the service's playlist. The
		// service list is shuffled a second time only when it is not identical to this one.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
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
			servicePlaylist.setPlayOrder(mode);
			// Don't shuffle the same list twice
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// This preference file and key are read back by getShuffleMode. commit() writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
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

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and saves it.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service, the playlist and the "REPEAT_MODE" preference read by getRepeatMode are all
		// kept in step.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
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

	/*****************************************************************************
	 **
	 ** Menu helper methods
	 **
	 ******************************************************************************/
	
	/**
	 * Wraps a Toast.makeText() call with a check to see if there really is any text to display,
	 * and it reuses the Toast instance instead of allocating a new one for each call since
	 * all messages go to the same place anyway.
	 * @param message the message to display in the toast bubble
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
	 * Gets the display label for a ringtone type.
	 */
	private String getTypeLabel(int type) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}
	
	/*****************************************************************************
	 **
	 ** UI update helper methods
	 **
	 ******************************************************************************/
	
	private void setTotalTime(String text) {
		// The view is looked up once and cached; onStop does not reset this field.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
    /**
     * Shows the current play position.
     * @param text the formatted position
     */
    final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resources.
     */
    final void expandPlaylist() {
		// The new playlist is handed over through the static setter before the EXPAND request is
		// started. SAVE_AFTER_EXPANDING asks the manager to store the result, and the result comes
		// back as PLAYLIST_EXPANDED.
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio145911_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
        	.setName("Audio145911/playlist_608572_608504_145911")
		    .setSource(PlaylistSource.AUTOMATIC)
        	.setPlayOrder(getShuffleMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();

        if (playlist != null) {
        	
 			Audio145911_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145911_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145911_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145911_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145911_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145911_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
        } else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
        }
    }

    /**
     * Shows the given text in the track title view and keeps it as the status text.
     * @param text the text to display
     */
	final void setTrackTitle(String text) {
		// Kept so onSaveInstanceState can restore it, and so the receivers can tell whether the
		// title is the "no track" placeholder.
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}
    
	/*****************************************************************************
	 **
	 ** Preference helper methods
	 **
	 ******************************************************************************/
	
	/**
	 * Gets the repeat mode saved in the preferences or, if it's not set, gets it from the playlist
	 * if there is one or, if there isn't, gets it from the audio service.
	 */
	final RepeatMode getRepeatMode() {

		// First check the preferences
		RepeatMode mode = null;
		// The stored default is OFF, so mode is only null here when there are no preferences.
		// valueOf throws if the stored name is not a RepeatMode.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// Next check the playlist, then the service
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

	/**
	 * Gets the playlist mode saved in the preferences or, if it's not set, gets it from the playlist
	 * if there is one or, if there isn't, gets it from the audio service.
	 */
	final PlayOrder getShuffleMode() {

		// First check the preferences
		PlayOrder mode = null;
		// The stored default is SEQUENTIAL, so the fallbacks below run only when there are no
		// preferences. An unknown stored name throws.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		// Next check the playlist, then the service
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	/**
     * Saves the list position and, if there is a playlist, its player state and current
     * track in the preferences.
     */
    private void savePlaylistState() {
    	// listTop is the pixel offset of the first visible row, or 0 when the list has no
    	// children; setupList restores both values with setSelectionFromTop.
    	int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = listItem == null ? 0 : listItem.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
 		}
	}

	/*****************************************************************************
	 **
	 ** Playback helper methods
	 **
	 ******************************************************************************/

	/**
	 * Updates the state of the play and pause button to reflect whether a track is currently playing.
	 */
	void updatePlayPauseButtons(boolean requireThisPlaylist) {
		
		// Only update the buttons to "playing" if this playlist is being played since it's
		// possible to play one playlist from another activity then return to this activity
		// with a different visible playlist that's not playing.
		boolean showingPlaying = requireThisPlaylist && isPlayingThisPlaylist();
		
		// Update the play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Update the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the given URL's metadata is a local cached file.
	 */
	boolean isCached(String url) {
		// The file check uses the path the cache service maps the URL to; a missing cache service,
		// a null URL or an empty URL all count as not cached.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getLocalPath(url)).exists();
	}

	/*
	 * Verifies that the new metadata isn't the same as the last metadata that failed to parse.
	 * @param html text to parse
	 * @return true if the given text is not known to be bad (acceptable to parse)
	 */
	boolean isNewMetadata(String html) {
		// A null text is never new. When lastBadHtml is null, every non-null text passes.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Tells the Service to start playing the indicated list item.
	 * @param index the position of the item in the list
	 */
	private void playTrack(int index) {
		
		// Store the new index in the playlist before loading and playing the item in the
		// Service since that uses the playlist's current item
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Get the new track
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			
    	   	// The service is pointed at this playlist and reset, with auto-start off, before the
    	   	// PLAY intent carries the index.
    	   	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoPlay(false);

        	// Tell the Service to start playing
			Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			startService(intent);

			// Drop the title view so it is looked up again
			titleView = null;
			
			// The first play also binds the service. Once bound, only the seek bar is refreshed.
			if (!serviceBoundFlag) {
				serviceStarted = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the Service, keeping the Service's current track
	 * and state where the old playlist matches it.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens when the service or the new playlist is missing. prepareComparison runs
		// before the equality check.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				if (!oldPlaylist.isEqualTo(playlist)) {
					// If the service plays a list other than this one and it is not the same list
					// as the new one, the service is left untouched.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Select the track in the new playlist that matches the Service's current track
					int currentIndex = oldPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(
							oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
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

				// Bring over the most recent state
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    /*****************************************************************************
     **
     ** UI helper methods
     **
     ******************************************************************************/
    
	final boolean isPlayingThisPlaylist() {
		return audioService != null && 
			   playlist != null && 
			   playlist.isSamePlaylist(audioService.getPlaylist());
	}

 	/**
 	 * A missing TelephonyManager counts as voice capable, so the ringtone option stays available.
 	 */
 	private boolean isVoiceCapable() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Share text preference order: the service's track title (unless it is the "no track"
     * placeholder) plus the URL for labelled items, then the playlist's current track, then the
     * theme name.
     */
    private Intent createShareIntent() {
    	String description = "";
    	if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
    	} else if (playlist != null) {
    		if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				description = getTrackDescription(item);
    		}
    	}
    	
    	if (description.length() == 0) {
    		String name = MenuHelper.getAppTitle(this, theme);
    		description = getString(R.string.listening_to, name);
    	}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
    }
    
    /**
     * Before the menu exists, the request is kept in refreshInProgress; onCreateOptionsMenu shows
     * it later, and it survives recreation as "StartProgressWhenActionReady".
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }
    
    final void hideRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }
    
    /**
     * The seek bar is looked up again on every call because onStop drops the reference. The bar
     * stays disabled unless this activity's playlist is the one being played.
     */
    final void updateSeekBar() {
		
        // Find the SeekBar controls
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

    		// Check if the service is active and the current track is the one being
    		// displayed in the UI
        	if (audioService != null && isPlayingThisPlaylist()) {
	        	seekBar.setEnabled(true);
	        	
	        	// Check that the current track has been loaded
	        	boolean hasTrack = audioService.hasTrack();
	        	if (hasTrack) {
	        		
	       			// Update the seek bar
        			seekBar.setMax(audioService.getDuration());
	        		
	       			// Update the track description if it wasn't already set up (e.g., from a seek update)
	       			if (titleView == null) {
	       				setTrackTitle(audioService.getNowPlayingText());
	       			}
		       			 
			        // Get the current play position
			        int pos = audioService.getPosition();
			        
			        // Set the seek bar's position if it's valid
			        if (pos != -1) {
			        	seekBar.setProgress(pos);
			        	setCurrentTime(TimeFormatter.format(pos));
			        } else {
			        	seekBar.setProgress(0);
			        	setCurrentTime("0:00");
			        }
			        
	        		// Update the track's total time
	        		int duration = audioService.getDuration();
	        		if (duration != -1) {
	        			setTotalTime(TimeFormatter.format(duration));
	        		} else {
	        			setTotalTime("0:00");
	        		}
		        
		        	if (audioService.isPlaying()) {
			        	seekBar.postDelayed(seekUpdater, 1000);
			        }
		        } else {
		        	seekBar.setProgress(0);
		        }
    	        // A new listener is attached on every update.
    	        seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));
    	        
    	        // isPlaying() is passed as requireThisPlaylist, so the buttons show "playing" only
    	        // when the service is playing this playlist.
    	        updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		// Set the seek bar so it can't be changed until a track is playing
        		seekBar.setEnabled(false);
        	}
        }
    }

    /**
     * The playlist goes over through the static setter; the PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.action.SAVE", 
    			null, this, Audio145911_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145911_playlist.json");
		Audio145911_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on this activity's View controls.
     */
    @Override
    public void onClick(View view) {
    	if (view != null) {
    		int id = view.getId();
        	if (id == R.id.play) {
				if (audioService != null) {
			    	audioService.setPlaylist(playlist);
		        	audioService.refresh();
		        	Intent intent = new Intent(audioService.getPlayAction(), 
		        			null, this, audioService.getClass());
		        	// Without a playlist, track 0 is requested.
		        	int index = playlist != null ? playlist.getCurrentIndex() : 0;
		        	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
		        	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
		        	startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(intent);				
				}
			} else if (id == R.id.prev) {
				
				// If this playlist is playing then tell the service to go to the previous track
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());
					startService(intent);				
				} else if (playlist != null) {
				
					// If the track isn't playing then find the previous track in the playlist
					playlist.previous();
					
					// Now that the current track index has changed, notify the list adapter that
					// the selected item is different
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				
				// If this playlist is playing then tell the service to advance to the next track
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
				
					// If the track isn't playing then find the next track in the playlist
					playlist.next(AdvanceReason.MANUAL);

					// Now that the current track index has changed, notify the list adapter that
					// the selected item is different
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Each click toggles between the two play orders.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each click cycles OFF, then ONE_TRACK, then ALL_TRACKS, and back to OFF.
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
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	boolean result;
    	// The item id holds the list position and the group id holds the action. listOffset is
    	// added back to get the playlist index, matching onCreateContextMenu.
    	int index = menuItem.getItemId();
    	if (index != -1) {
    		index += listOffset;
    		int type = menuItem.getGroupId();
    		switch (type) {
    		case TRANSFER_PAUSE_ID: {
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(index);
					if (isCurrent) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
				    	Intent intent = new Intent(audioService.getPauseAction(), 
				    			null, this, audioService.getClass());
				    	startService(intent);
					}
				}
				break;
    		}
			case TRANSFER_STOP_ID: {
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(index);
					if (isCurrent) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
				    	Intent intent = new Intent(audioService.getStopAction(), 
				    			null, this, audioService.getClass());
				    	startService(intent);
					}
				}
				break;
			}
			// Saved progress, keyed by item name, is zeroed. The current track is also rewound to
			// 0. The list redraws only if something changed.
			case TRANSFER_RESET_ID: {
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							            playlist.isCurrentIndex(index);
					boolean invalidate = false;
					if (isCurrent) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
				    	audioService.seekTo(0);
				    
						// Update the saved progress
				    	if (cacheService != null) {
				    		cacheService.setProgress(playlist.getItemUri(index), 0);
				    	}
				    	invalidate = true;
					} else {
						if (cacheService != null) {
				    		cacheService.setProgress(playlist.getItemUri(index), 0);
				    		invalidate = true;
						}
					}
					if (invalidate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Append asks for autoplay after the download, queue does not. The bound cache service
			// is used when available, otherwise an intent is sent. Live and non-cacheable items
			// are skipped.
			case TRANSFER_APPEND_CONTENT_ID: {
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, true);
						} else {
					    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, 
					    			getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
					    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
					    	startService(intent);
						}
					}
				}
				break;
			}
			case TRANSFER_QUEUE_CONTENT_ID: {
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, false);
						} else {
					    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, 
					    			getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
					    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
					    	startService(intent);
						}
					}
				}
				break;
			}
			case TRANSFER_ABORT_DOWNLOAD_ID: {
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			}
			// Play and replay both restart the chosen track through playTrack.
			case TRANSFER_PLAY_ID:
				playTrack(index);
				break;
			case TRANSFER_REPLAY_ID:
				playTrack(index);
				break;
			case TRANSFER_DELETE_CACHED_FILE: {
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							cacheService.removeFile(item.getUri());
						} else {
					    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, 
					    			getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
					    	startService(intent);
						}
					}
				}
				break;
			}
    		case RINGTONE_ID:
    			if (ringtoneEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    		case NOTIFICATION_ID:
    			if (notificationEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    		case ALARM_ID:
    			if (alarmEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    		// Showing this dialog runs onPrepareDialog, which starts fetching metadata for
    		// pendingItem.
    		case INFO_ID: {
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(index);
    				if (audioItem != null) {
    					audioItem.getTrackType().isLiveStream();
			    		pendingItem = audioItem;
			    		showDialog(DIALOG_GETTING_TRACK_INFO);
    				}
    			}
    			break;
    		}
    		case SHARE_ID: {
    			if (shareContextEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String description = getTrackDescription(audioItem);
							// Reached only if the formatted description is empty; the theme name
							// is used instead.
							if (description.length() == 0) {
								description = getString(R.string.listening_to, MenuHelper.getAppTitle(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
    			}
    			break;
    		}
    		default:
    			return super.onContextItemSelected(menuItem);
    		}
    		result = true;
    	} else {
    		result = super.onContextItemSelected(menuItem);
    	}
    	return result;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // An inflated id of -1 (View.NO_ID) keeps the ids defined in the controls layout. If
        // inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View loadedView = stub.inflate();
        	if (loadedView == null) {
        		stub.setVisibility(View.GONE);
         	} else {
           		TextView textView = (TextView) loadedView.findViewById(R.id.track_title);
           		if (textView != null) {
        			// An unparseable colour leaves the layout's text colour.
        			try {
        				int color = ColorParser.parseColor("#bebebe");
        				textView.setTextColor(color);
        			} catch (IllegalArgumentException e) {
        				// Keep color as is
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
        
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        } 
    	// -1 means no theme has been chosen yet; a restored value other than -1 is kept.
    	if (theme == -1) {
     		theme = MenuHelper.getThemeId(this);
    	} 
        
		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	    	MenuHelper.setupActionBar(actionBar, false, 
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, theme);
		}

        ListView list = getListView();
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145911_background_image);
        }
        
        View frostingLayout = findViewById(R.id.background_frosting);
        if (frostingLayout != null) {
        	// ARGB colour: alpha 0x7f (127 of 255) over grey 0x333333, so the background image
        	// shows through.
        	frostingLayout.setBackgroundColor(0x7f333333);
        }
        		
    	// showingInfo records that a track info request was in progress before recreation; it
    	// forces an age limit of 0 below. These keys match onSaveInstanceState.
    	boolean showingInfo = false;
        if (savedInstanceState != null) {
        	
        	// Get the state of the track info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
        	// Get the last metadata that failed to parse
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			
        	// Get the item that was selected for track info
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showingInfo = pendingItem != null;

        	// Get the metadata for re-use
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
            
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Load or build the playlist unless the playlist manager is already working on it
        needsRefresh = false;
        // A playlist already being loaded or expanded by the manager is not requested again. Its
        // broadcast will deliver the list instead.
        if (!Audio145911_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145911_track_types, R.array.Audio145911_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		long ageLimit;
        		// An age limit of 0 is passed while track info is being shown or fetched;
        		// otherwise the limit is one day.
        		if (showingTrackInfo || showingInfo) {
        			ageLimit = 0L;
        		} else {
        			// Updated once per day
        			ageLimit = 1000L * 60L * 60L * 24L;
        		}
        		loadPlaylist(ageLimit);
        	} else {
		        // A playlist that can't be expanded is built directly from the resource arrays and
		        // shown at once.
		        playlist = new PlaylistExpander(this)
		        	.setName("Audio145911/playlist_608572_608504_145911")
		        	.setTracks(this, R.array.Audio145911_track_files, R.array.Audio145911_track_titles, R.array.Audio145911_track_descriptions, R.array.Audio145911_track_types)
		        	.setSource(PlaylistSource.AUTOMATIC)
		        	.setPlayOrder(getShuffleMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setOwner(getClass().getName())
		        	.build();
				setupList(list);
        	}
        } else {
			// After recreation, the saved expandability and refresh flags are kept; only a fresh
			// start recomputes them.
			if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145911_track_types, R.array.Audio145911_track_files);
    			needRefreshAction = playlistExpandable;
			}
        	if (Audio145911_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
        // Let the hardware volume buttons control the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Let the lifecycle helper set up the content layout
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        // Set up theme-dependent UI elements and colors
        ThemeHelper.apply(this);

        // Save the initial display rotation
       	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
       	// The starting rotation goes into lastRotation.
       	if (display != null) {
       		lastRotation = display.getRotation();
       	}
    }

    /**
     * Creates the context menu to display when a playlist item is long-clicked.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids get the raw list position; onContextItemSelected adds listOffset again.
		// Without a valid index no menu items are added.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
		        menu.add(INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);    		
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(TRANSFER_QUEUE_CONTENT_ID, info.position, 0, R.string.audio_context_menu_download);
					menu.add(TRANSFER_ABORT_DOWNLOAD_ID, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
        	boolean voiceCapable = isVoiceCapable();
    		// The ringtone option also needs a voice-capable device, the same check as in
    		// setAsRingtone.
    		if (ringtoneEnabled && voiceCapable) {
    			menu.add(RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(NOTIFICATION_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareContextEnabled) {
    			menu.add(SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
    		}
		}
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can read
		// its scroll position.
		case DIALOG_TRACK_INFO:
    		LayoutInflater inflater = LayoutInflater.from(this); 
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetPlayingOnClickListener(this))
				.setOnCancelListener(new ResetPlayingOnCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setOnCancelListener(new DownloadCancelListener(this));
	    	dialog = progressDialog;
	    	break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// Always show the playlist options menu even if the playlist is empty so the
    	// user can refresh the list and get new tracks
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	    		if (actionProvider != null) {
	    			actionProvider.setShareHistoryFileName("share_history.xml");
	    			actionProvider.setShareIntent(createShareIntent());
	    		}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh action exists only for expandable playlists. A refresh requested before the
        // menu was built is shown now.
        if (needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (refreshInProgress) {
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

		AudioService service = audioService;

    	// A metadata task still running is cancelled so it cannot report to a destroyed activity.
    	if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
    	
        // Clean up the service reference and let the garbage collector reclaim those resources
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

		// Start the newly selected track playing
		int index = position + listOffset;
		// Negative indexes from a negative listOffset are ignored.
		if (index >= 0) {
			playTrack(index);
		}
        super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean eventHandled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass());
				startService(intent);				
			}
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so setupList restores it when the
			// expanded list arrives.
			savePlaylistState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			eventHandled = false; // so submenu will be closed
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			eventHandled = false; // so submenu will be closed
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				eventHandled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				eventHandled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				eventHandled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			eventHandled = false;
			break;
		}
		// Items left unhandled, including the two shuffle items, go to MenuHelper and then to the
		// superclass.
		return eventHandled ? eventHandled : 
				MenuHelper.handleOptionsItem(this, item) ? true : 
				super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playlist state when the activity is paused.
     */
    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
        super.onPause();
    	// List position, player state and current track are stored on every pause.
    	savePlaylistState();
		retainingConfigPosition = false;
    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field row (heading, divider line and text) is hidden when its value is null or
		// empty.
		if (id == DIALOG_TRACK_INFO) {
			
			// Populate the dialog with whatever metadata we've been able to collect
			if (showingTrackInfo) {
		    	if (trackInfoView != null) {
		    		
		    		// Update the title
		    		TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
		    		if (text != null) {
		    			if (trackTitle != null && trackTitle.length() > 0) {
		    				text.setText(trackTitle);
		    			} else {
		    				text.setText(getString(R.string.track_has_no_title));
		    			}
		    		}
		    		
		    		// Update the artist and set whether the artist field is visible
		    		View heading = trackInfoView.findViewById(R.id.artist_heading);
		    		View line = trackInfoView.findViewById(R.id.artist_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    		if (trackArtist != null && trackArtist.length() > 0) {
		    			if (heading != null) {
		    				heading.setVisibility(View.VISIBLE);
		    			}
		    			if (line != null) {
		    				line.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		    				text.setText(trackArtist);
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
		    		
		    		// Update the album and set whether the album field is visible
		    		heading = trackInfoView.findViewById(R.id.album_heading);
		    		line = trackInfoView.findViewById(R.id.album_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.album_text);
		    		if (trackAlbum != null && trackAlbum.length() > 0) {
		    			if (heading != null) {
		    				heading.setVisibility(View.VISIBLE);
		    			}
		    			if (line != null) {
		    				line.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		    				text.setText(trackAlbum);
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
		    		
		    		// Update the year and set whether the year field is visible
		    		heading = trackInfoView.findViewById(R.id.year_heading);
		    		line = trackInfoView.findViewById(R.id.year_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.year_text);
		    		if (trackYear != null && trackYear.length() > 0) {
		    			if (heading != null) {
		    				heading.setVisibility(View.VISIBLE);
		    			}
		    			if (line != null) {
		    				line.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		    				text.setText(trackYear);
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
		    		
		    		// Update the shoutcast stream info and set whether the field is visible
		    		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    		line = trackInfoView.findViewById(R.id.shoutcast_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		    		if (trackShoutcast != null && trackShoutcast.length() > 0) {
		    			if (heading != null) {
		    				heading.setVisibility(View.VISIBLE);
		    			}
		    			if (line != null) {
		    				line.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		    				text.setText(trackShoutcast);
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
		    		
		    		// Update the description and set whether the description field is visible
		    		heading = trackInfoView.findViewById(R.id.description_heading);
		    		line = trackInfoView.findViewById(R.id.description_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.description_text);
		    		if (trackDescription != null && trackDescription.length() > 0) {
		    			if (heading != null) {
		    				heading.setVisibility(View.VISIBLE);
		    			}
		    			if (line != null) {
		    				line.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		    				text.setText(trackDescription);
		    				text.setVisibility(View.VISIBLE);
		    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scrolling to the top is posted so it runs after the new
								// description has been laid out.
								scrollView.post(new ScrollToTopRunnable2(this, scrollView));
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
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams read stream metadata unless isNewMetadata rejects the URL; in that
				// case the empty metadata is shown at once.
				if (item.getTrackType().isLiveStream()) {
									
					// Live stream: extract the metadata from the stream unless it
					// failed to parse recently
					String url = item.getUri();
					if (isNewMetadata(url)) {
						pendingItem = item;

			    		// Start a background task to get the metadata
						TrackLoadCallback3 trackLoadCallback = new TrackLoadCallback3(this, item);
			    		MetadataFetchTask metadataTask = new MetadataFetchTask(trackLoadCallback);
			    		// pendingTask is kept so onDestroy can cancel it.
			    		pendingTask = metadataTask;
			    		metadataTask.execute(url);
					} else {
						// No track info available
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					
					// Asset items are read from the APK's assets, other items from their URL
					pendingItem = item;
					TrackInfoCallback6 trackInfoCallback = new TrackInfoCallback6(this, item);
					// Asset items are opened from the APK with the playlist folder as prefix, e.g.
					// folder "music" and URL "a.mp3" give "music/a.mp3". An empty folder adds no
					// prefix.
					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(trackInfoCallback);
			    		pendingTask = assetTask;
						try {
							String path = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								path = dir + "/" + path;
							}
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
				    		pendingTask = null;
				    		pendingItem = null;
			    			if (handler != null) {
			    				handler.post(new ShowTrackInfoRunnable911(this, item));
			    			}
						}
					} else {
				       	StreamInfoTask streamTask = new StreamInfoTask(trackInfoCallback); 
			    		pendingTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}			
			} else {
    			// With no pending item, an error toast is posted.
    			if (handler != null) {
    				handler.post(new ToastErrorRunnable(this));
    			}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu item that matches the stored mode; an unknown repeat mode checks
        // "off".
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu shuffleMenu = item.getSubMenu();
        	if (shuffleMenu != null) {
        		MenuItem shuffleMenuItem = null;
        		PlayOrder mode = getShuffleMode();
        		if (mode == PlayOrder.SEQUENTIAL) {
        			shuffleMenuItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
        		} else {
        			shuffleMenuItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
        		}
        		if (shuffleMenuItem != null) {
        			shuffleMenuItem.setChecked(true);
        		}
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
        	SubMenu repeatMenu = item.getSubMenu();
        	if (repeatMenu != null) {
        		MenuItem repeatMenuItem = null;
        		RepeatMode mode = getRepeatMode();
        		switch (mode) {
        		case OFF:
        			repeatMenuItem = repeatMenu.findItem(R.id.repeat_mode_off);
        			break;
        		case ONE_TRACK:
        			repeatMenuItem = repeatMenu.findItem(R.id.repeat_mode_single);
        			break;
        		case ALL_TRACKS:
        			repeatMenuItem = repeatMenu.findItem(R.id.repeat_mode_all);
        			break;
        		default:
        			repeatMenuItem = repeatMenu.findItem(R.id.repeat_mode_off);
        			break;
        		}
        		if (repeatMenuItem != null) {
        			repeatMenuItem.setChecked(true);
        		}
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable playlists are refreshed here: an EXPANDED status expands again, and
    	// SAVED reloads with the one-day limit.
    	if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145911_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000L * 60L * 60L * 24L);
			}
    	}
	}

    /**
     * Restores the list's position and selection on a configuration change.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		// The state is applied in onResume, after the list has been set up.
		listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the list state saved before a configuration change.
     */
    @Override
    protected void onResume() {
        
    	// Base class contains any heavy resume/restore logic since it is guaranteed to be
    	// called after onRestoreInstanceState()
        super.onResume();
        
        // Restore the list state
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
    }

    /**
     * Notes that the activity is being kept over a configuration change.
     */
    @Override 
	public Object onRetainNonConfigurationInstance() {
    	// retainingConfigPosition is reset in onPause.
    	retainingConfigPosition = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list's position and selection in the instance state.
     */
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
		// The scroll position is saved only while the track info dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
		LifecycleHelper.onStart(this);

    	MenuHelper.updateActionBar(getSupportActionBar(), theme);
        
        // Get the current player preference
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Bind to the audio service if it isn't bound or being bound already
        if (!serviceBoundFlag && !serviceStarted) {
        	serviceStarted = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, 
					this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create a broadcast receiver to listen for audio service state changes.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145911$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        
    	// Create a broadcast receiver to listen for ringtone setting service results
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145911$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        
    	// Create a broadcast receiver to listen for playlist manager results
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio145911$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
        
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio145911$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
    	// Set up the seek bar UI to display the current track's state
        updateSeekBar();
    }
    

    /**
     * Registered in onStart and unregistered in onStop.
     */
    private Audio145911$AudioServiceReceiver audioServiceReceiver;
    private Audio145911$SetRingtoneReceiver ringtoneReceiver;
    private Audio145911$PlaylistManagerReceiver playlistReceiver;
    private Audio145911$AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void resetCacheState(Audio145911 activity) {
    	if (activity.trackListTask != null) {
    		activity.trackListTask.cancel(true);
    		activity.trackListTask = null;
    	}
    }
    
    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
    	resetCacheState(this);
    	trackListTask = new CacheStatusTask();
    	trackListTask.owner = this;
    	trackListTask.execute();
    }
    
    @Override
	protected void onStop() {
   		// The playlist is saved unless the manager is already saving or expanding it; only
   		// expandable playlists are saved.
   		super.onStop();
   		
	   	// Save the playlist unless the playlist manager is already saving or expanding it
	   	if (playlistExpandable) {
		   	if (!Audio145911_PlaylistManager.isSavingOrExpanding(this)) {
		   		savePlaylist();
		   	}
		}
	   	
	   	// Cancel any active background task
	   	if (playlistLoadTask != null) {
	   		playlistLoadTask.cancel(true);
	   		playlistLoadTask = null;
	   	}
	   	
   		// Disconnect from the Service that's playing the track
   		if (serviceBoundFlag || serviceStarted) {
   			unbindService(serviceConnection);
   			serviceBoundFlag = false;
   			serviceStarted = false;
   		}
   		
    	// Get rid of the broadcast receivers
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
    		unbindService(cacheServiceConnection);
    		resetCacheState(this);
    	}
    	
    	// Drop the cached view references
    	titleView = null;
    	seekBar = null;
    	
    	// Clean up state
    	hideRefreshProgress();
    	
		LifecycleHelper.onStop(this);
	}
	
    @Override
	protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }

}
