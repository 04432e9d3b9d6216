/*
 * Shows a playlist built from resource arrays as a list with play, pause, previous and next
 * buttons, shuffle and repeat indicators, a seek bar, a context menu and a track information
 * dialog. An expandable playlist is loaded or expanded by a playlist manager service, and
 * PlaylistManagerReceiver installs the result; otherwise the playlist is built directly in
 * onCreate. Playback runs in a bound audio service that gets the playlist and play, pause, stop
 * and skip intents from here, while AudioServiceReceiver mirrors its state back onto the controls.
 * A bound cache service handles downloads, and the shuffle and repeat modes persist in a named
 * preferences file. onStart binds the services and registers the four receivers, and onStop
 * releases them and drops the cached seek bar and title views, which are looked up again on
 * demand.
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
 * onCreate registers this class as the click listener of the play, pause, previous and next
 * buttons and of the shuffle and repeat boxes, so onClick dispatches on the clicked view's id.
 */
public class Audio145965 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
    
	// Shared theme helper instance.
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
    /**
     * Created and registered in onStart only while null, then unregistered and set to null in
     * onStop, so each start and stop cycle holds exactly one registration.
     */
    private Audio145965$PlaylistManagerReceiver playlistReceiver;
    /**
     * The running cache-state task. refreshCacheState cancels any earlier one before starting a
     * new one, and onStop cancels it.
     */
    private CacheSyncTask13 backgroundTask;
    
    // Extra data stored during configuration changes
    int trackInfoScrollY;    
    /**
     * Text for the track information dialog. setTrackInfo fills these fields, onPrepareDialog
     * reads them, and onSaveInstanceState and onCreate carry them across recreation under matching
     * keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;    
    /**
     * Item whose information is being fetched. It is set before the progress dialog opens and
     * cleared when the result is shown or the asset cannot be opened. A non-null value saved in
     * the bundle makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; onDestroy cancels it with interruption.
     */
    MetadataTask infoTask;
    
    volatile String lastBadHtml; // Source for which stream metadata is not requested again
    
    /**
     * Chooses between loading the playlist through the playlist manager and building it directly
     * in onCreate. It also decides whether onRestart reloads the playlist and whether onStop saves
     * it.
     */
    private boolean playlistExpandable;
    /**
     * updatePlaylistView reads this flag and clears it after deciding on autoplay; onCreate resets
     * it to false.
     */
    boolean needsSync;
    
    // Set to true in onRetainNonConfigurationInstance and reset in onPause
    @SuppressWarnings("unused")
	private boolean configChanging;
    
    /**
     * List scroll state captured in onSaveInstanceState and onRestoreInstanceState. onResume
     * applies it once and then drops it.
     */
    private Parcelable listState;
    
    // The currently shown track title text
   String statusText;
   
   /**
    * Refresh action of the options menu, or null while the menu is not built or has no refresh
    * item. A null value makes showRefreshProgress defer the spinner.
    */
   private MenuItem refreshMenuItem;
   /**
    * True while a spinner request waits for refreshMenuItem to exist. onCreateOptionsMenu serves
    * the request once the item is found, and the flag is saved in the instance state.
    */
   private boolean refreshInProgress;
  
   /**
    * Keeps the refresh item in the options menu; onCreate sets it whenever the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   
   // The audio track information dialog state and the view with the information
	boolean showingTrackInfo;
    /**
     * Content of the track information dialog. onCreateDialog inflates it, and onPrepareDialog and
     * onSaveInstanceState read its fields and scroll position.
     */
    private View trackInfoView;
    
	// The popup error toast that can be reused as needed
	private Toast toast = null;
   
	// Offset between list positions and playlist indices
	private int listPositionOffset;
	
    // The Playlist that provides the audio items to be played.
	Playlist playlist;
	PlaylistLoadTask playlistRequest;
	/**
	 * Package-visible so the receivers can move it. onStop sets it to null, and updateSeekBar and
	 * the Stopped branch look it up again.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Bound audio service, or null while no connection exists and after onDestroy; the calls in
	 * this class test it for null, directly or through isPlaylistPlaying, before using it.
	 */
	AudioService audioService;
	private Audio145965$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio145965$SetRingtoneReceiver ringtoneReceiver;
	private Audio145965$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * A value of -1 means the section has not been read yet; onCreate fills it once from
	 * MenuHelper.getThemeId.
	 */
	int sectionId = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType podcastPlayMode = PlayerType.STREAM;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice.
	 * onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches checked both when the context menu is built and when an entry is selected,
	 * so an entry left out of the menu is also ignored on selection.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean allowShareAction = true;
	boolean playRequested = false;
	/** The time label's blink phase, flipped by VisibilityBlinkTaskB. */
	boolean reloadOnResume;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * from metadata callbacks run there and may touch views.
	 */
	private final Handler handler = new Handler();
	
	// Display rotation when the activity was created
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlayerServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
	/**
	 * startBlinking and stopBlinking on this helper drive the current-time label, and
	 * updateProgressRunnable is what updateSeekBar posts one second ahead while playing.
	 */
	ProgressIndicator progressUpdater = new ProgressIndicator(new VisibilityBlinkTaskB(this));
	Runnable updateProgressRunnable = new ProgressUpdateTaskB(this);
	
	// Builds the "listening to" text for an item: title with artist, album and year, plus the URI where shown.
	private String getListeningToText(AudioItem item) {
		// A null item, or one with neither title nor URI, yields empty text, which still produces
		// the fixed wording of the listening_to string.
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
				
				// Details are joined with commas in the order artist, album, year. For example,
				// title T with artist A, no album and year Y gives "T (A, Y)".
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
				
				// A remote item gets a space and its URI appended after the details, for example
				// "T (A, Y) " followed by the URI.
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					
					text = text + item.getUri();
				}
			} else {
				// An item without a title uses its URI alone, with no details and no second copy
				// of the URI.
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		
		// The text goes in as the format argument of listening_to, so the result always carries
		// that string's surrounding words.
		return getString(R.string.listening_to, text);
	}
	
	// Sets requested ringtone type on a playlist file.
	private void setRingtone(int index, int type) {
		// The checks run in order: external storage mounted, playlist present, index valid. Live
		// streams are then refused, and so is the ringtone type on devices without telephony. Only
		// after all of these is SetRingtoneService started with the item, the playlist folder and
		// the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than ringtone, notification or alarm,
			// so only those three RingtoneManager types may reach this method.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	// Starts a playlist manager that loads the previously saved playlist in a background task.
	private void loadPlaylist(long maxAgeMillis) {
        // PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts
        // for this request, and NOT_LOADED falls back to expandPlaylist.
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.action.LOAD", null, this, Audio145965_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145965_playlist.json");
        
        // Only reload if file is older than this
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
  	}	
	
	/**
	 * Attaches the playlist to the list, restores the saved scroll position and may start
	 * playback. A null list view makes the whole call a no-op, the autoplay check included.
	 */
	void updatePlaylistView(ListView listView) {
		if (listView != null) {
	    	// The first call creates the adapter; later calls keep the same adapter and only swap
	    	// its playlist.
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(
	    			this,
	    			playlist,
	    			R.layout.audio_list_row_audio145965));
	    	} else {
		    	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
	    	}
	    	
			// Load and apply the playlist view position
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			
			// savePlaybackPosition writes listIndex and listTop; with nothing saved both default
			// to 0, the top of the list.
			if (preferences != null) {
				// Restore first visible item
				int index = preferences.getInt("listIndex", 0);
	
				// The offset where the first visible item should be placed, the top edge is zero
				int top = preferences.getInt("listTop", 0);
				
				// After changing adapters or after the ListView rotates, need to place last-used index 
				// and offset into first visible items to restore the last playlist position seen by user
				getListView().setSelectionFromTop(index, top);
			}
						
			// If a sync was requested, start playing the first track when the service is stopped
			if (needsSync && playlist != null && audioService != null) {
		    	// Example: with the service stopped, track 0 starts; paused on this same playlist,
		    	// nothing starts; paused on another playlist, track 0 starts.
		    	boolean playlistHasChanged = (playlist.isSamePlaylist(audioService.getPlaylist()) == false);
		    	
				// Track 0 autoplays only when the service is stopped, or when it is paused and
				// holds a different playlist. needsSync is cleared either way.
				if (audioService.isStopped() ||
					(audioService.isPaused() && playlistHasChanged)) {
		    		playTrack(0);
				}
				
				needsSync = false;
			}
		}
	}
	
	// Stores the information shown in the track information dialog.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata is compared by reference with TrackMetadata.empty(), so only that exact object
		// counts as having no stream data.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			
			// With a stream song title the dialog title becomes the item title, a blank line, then
			// the song title; otherwise it is the item title alone.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// A status of 0 reads offline and any other value online. Each count then goes into
			// its own format string, one per line, in the order current and unique listeners,
			// peak, maximum, bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// freshly fetched information.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
    // Clears the pending metadata request and posts the result for display.
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing both marks the fetch as finished before the result is shown, so a later save of
		// the instance state no longer records a pending item.
		infoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new PlayItemTask(this, item, metadata));
	    }
	}
	
	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder sequence) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (imageView != null) {
			switch (sequence) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the shown playlist first, shuffling it when the order is SHUFFLE, and
	 * then to the playlist the service holds.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist playlistInUse = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (playlistInUse != null) {
			playlistInUse.setPlayOrder(playlistMode);
			
			// The service's playlist is shuffled on its own only when there is no shown playlist
			// or its order differs from the shown one, so a playlist already sharing the new order
			// is not reshuffled.
			if (playlistMode == PlayOrder.SHUFFLE &&
				((playlist != null) ? (playlistInUse.hasSameOrder(playlist) == false) : true)) {
				playlistInUse.shuffle();
			}
		}

    	updateShuffleIndicator(playlistMode);
    	
	    // Save playlist mode in a named internal preferences file so that it can be used before the playlist is loaded
    	SharedPreferences preferences = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		
    		if (editor != null) {
    			// commit writes synchronously, so getPlaylistMode sees the new name as soon as
    			// this returns.
    			editor.putString("PLAYLIST_MODE", playlistMode.name());
    			editor.commit();
    		}
    	}
    	
		// The options-menu path passes null and so shows no toast; the indicator-box path passes a
		// message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	// Sets the repeat mode on the audio service and on the playlist, and saves it.
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// The mode goes to the service directly and to the shown playlist object, and
		// updateRepeatIndicator then shows it.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
    	updateRepeatIndicator(repeatMode);
    	
	    // Save repeat mode in a named internal preferences file so that it can be used before the playlist is loaded
    	SharedPreferences preferences = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
    	
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		
    		if (editor != null) {
    			// Stored as the enum name, which getRepeatMode turns back into a mode with
    			// RepeatMode.valueOf.
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
    	
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}	
    
	/**
	 * The pause button shows only when playing is reported and this activity's playlist is the one
	 * in the service; otherwise the play button shows. When both buttons exist, exactly one of
	 * them is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();
        
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
        if (playButton != null) {
        	if (showPause) {
				playButton.setVisibility(View.GONE);
        	} else {
				playButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
        	if (showPause) {
         		pauseButton.setVisibility(View.VISIBLE);
        	} else {
         		pauseButton.setVisibility(View.GONE);
        	}
        }
	}
	
	// Whether the cached copy of the given source exists.
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// local path the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
    /**
     * True for any non-null source other than lastBadHtml, so a source recorded there is not
     * fetched again. A null source always gives false.
     */
    boolean shouldLoadTrackInfo(String suspectHtmlSrc) {
    	boolean result = false;

    	if (suspectHtmlSrc != null) {
    		if (suspectHtmlSrc.equals(lastBadHtml) == false) {
    			result = true;
    		}
    	}
    	
    	return result; 
    }
    
    // Plays the track at the given position and turns off autoplay that might have been set.
	void playTrack(int position) {
		// The same position serves as playlist index and adapter position, so the adapter rows and
		// the playlist must line up, and an adapter must be set before this is called.
		if (playlist != null) {
        	playlist.setCurrentIndex(position);
    	}
        
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {        
            // The service gets this playlist and a refresh before the play intent, so TRACK_INDEX
            // refers to the playlist shown here, and autoplay is turned off.
            audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the cached title view makes updateSeekBar call setTrackTitle with the
			// service's now-playing text, because it only does so while trackTitleView is null.
			trackTitleView = null;
						
			// If the service hasn't been bound yet, do that now
			if (serviceBound == false) {
				// The bind uses the play intent. Setting bindRequested first stops onStart from
				// binding a second time, and onStop unbinds when either flag is set.
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	// Hands the playlist to the audio service, keeping the track it is playing selected where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds nothing, it simply receives newPlaylist. If the service's playlist
		// equals the shown one, no index is remapped. If it is another version of the same
		// playlist, the playing item's position is looked up in newPlaylist. If it is a different
		// playlist altogether, the method returns without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist playlistInUse = audioService.getPlaylist();
			
			if (playlistInUse != null) {
				Playlist.prepareComparison();
				
				if (playlistInUse.isEqualTo(playlist) == false) {
					if (playlistInUse.isSamePlaylist(newPlaylist) == false) {
						return;
					}
					
					// The service's index is used only if it points at the item actually playing.
					// Otherwise the item is searched in newPlaylist, first as an item and then by
					// URI, and the result is applied only when newPlaylist.isValidIndex accepts
					// it.
					int playingIndex = playlistInUse.getCurrentIndex();
					
					// There might be no current track to play in the new list.
					if (playingIndex == -1 || AudioItem.isSame(playlistInUse.getItem(playingIndex), audioService.getCurrentItem()) == false) {
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null) {
							playingIndex = newPlaylist.indexOf(item);
							
							if (playingIndex == -1) {
								playingIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(playingIndex)) {
						newPlaylist.setCurrentIndex(playingIndex);
					}
				}
				
				// Copies the service's player state into newPlaylist so the rows can show what is
				// playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Also reached when the service had no playlist, in which case newPlaylist is handed
			// over with no index or state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	// Displays popup message.
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				// One Toast is created lazily and reused, so each new message replaces the text of
				// the same toast.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
			
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	// Displays total time of track above seekbar.
	private void setTimeTotal(String timeTotal) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}
	    
	// Converts ringtone type into human-readable string to be used in messages to the user.
	private String getRingtoneTypeName(int type) {
		// Maps only the three RingtoneManager types and throws IllegalArgumentException for any
		// other value.
		String name = null;
		
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
    
	// Displays time position of track above seekbar.
	final void setTimeCurrent(String timePosition) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(timePosition);
		}
	}
	
	/**
	 * Builds the named playlist with the stored order and repeat modes and publishes it as the
	 * manager's current playlist. It then asks the manager to fill it from the four resource
	 * arrays and save it afterwards. PlaylistManagerReceiver hides the spinner started here on
	 * PLAYLIST_EXPANDED, or on ERROR with ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145965_PlaylistManager.class);
    	PlaylistExpander expander = new PlaylistExpander(this);
    	Playlist newPlaylist = expander.setName("Audio145965/playlist_608572_608504_145965")
    									.setSource(PlaylistSource.AUTOMATIC)
										.setPlayOrder(getPlaylistMode())
										.setRepeatMode(getRepeatMode())
    									.setOwner(getClass().getName())
    									.build();
    	
    	if (newPlaylist != null) {
        	Audio145965_PlaylistManager.setCurrentPlaylist(newPlaylist);

	    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145965_track_files);
 	    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145965_track_titles);
	    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145965_track_descriptions);
	    	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145965_track_types);
	    	
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145965_playlist.json");
	        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        
	        showRefreshProgress();
    	} else {
			// When the builder returns null, a toast is shown and the current playlist is
			// displayed as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
    	}
	}
	
	/**
	 * statusText is updated even when no title view is found, so receivers compare against the
	 * last title and onSaveInstanceState saves it.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}	
	
	/**
	 * The stored preference wins; the playlist, service and OFF fallbacks apply only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null) {
			// A stored name that matches no RepeatMode constant makes valueOf throw
			// IllegalArgumentException; with no stored name the result is OFF.
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	
	/**
	 * Same lookup as getRepeatMode: the stored preference first, with SEQUENTIAL as the default
	 * name.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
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
	 * Stores the first visible row and its pixel offset. For example, row 5 scrolled 20 px up
	 * gives listIndex 5 and listTop -20, which updatePlaylistView passes to setSelectionFromTop.
	 * With a playlist, it also stores the player state name and the current index.
	 */
	private void savePlaybackPosition() {
		// Save the position and offset of playlist being shown
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
		    	// Save player state and current track
				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
    
	/**
	 * True when the service is bound and holds the same playlist as this activity, whatever its
	 * player state. The receivers use it to ignore broadcasts about other playlists.
	 */
	final boolean isPlaylistPlaying() {
		boolean result = (audioService != null &&
						   playlist != null &&
						   playlist.isSamePlaylist(audioService.getPlaylist()));
		
		return result;
	}
	
	/**
	 * A missing telephony manager counts as having phone service; only PHONE_TYPE_NONE returns
	 * false.
	 */
	private boolean hasPhoneService() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		if (manager == null ||
			manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
			
		return result;
	}
	
	// Builds the intent used to share what is being listened to.
	private Intent createShareIntent() {
		// With a service track, the text is the service's now-playing text, skipping the no-track
		// placeholder, plus the URI of a remote item. Without one, it describes the playlist's
		// current item. When both give nothing, the app title is shared.
		String text = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getListeningToText(playlist.getCurrentItem());
		}
		
		// Example: a local track with no now-playing text leaves the text empty, so the shared
		// line becomes listening_to filled with the app title.
		String shareText = text.length() == 0 ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, sectionId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	// Shows the progress indicator on the refresh action, or defers it until the action exists.
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Clearing the flag marks the deferred request as served, so onCreateOptionsMenu does
			// not show the spinner again.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Also drops a deferred spinner request, so a later onCreateOptionsMenu shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		refreshInProgress = false;
	}
	
	/**
	 * The bar is enabled only while this activity's playlist is in the service. With a track, the
	 * maximum is the service duration, and a position or duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		// Always looks the view up again, which restores the reference that onStop cleared.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					int duration = audioService.getDuration();
					
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					
					// The progress runnable is posted one second ahead only while playing, so a
					// paused or stopped player leaves the bar where it is.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(updateProgressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener object is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	// Asks the playlist manager to save the current playlist.
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.action.SAVE", null, this,
				Audio145965_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145965_playlist.json");
		// The playlist travels through the manager's static current-playlist slot, so it is set
		// just before the SAVE intent is sent.
		Audio145965_PlaylistManager.setCurrentPlaylist(playlist);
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
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			// Play hands the shown playlist to the service and starts at its current index, or at
			// 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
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
				// With the service on this playlist, previous and next go through the service.
				// Otherwise only the shown playlist's current index moves and the rows redraw, and
				// nothing starts playing.
				if (isPlaylistPlaying()) {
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
				if (isPlaylistPlaying()) {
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
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF to ONE_TRACK
				// to ALL_TRACKS and back to OFF, each with a toast naming the new mode.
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
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		
		// An id of -1 skips every group and returns super's result.
		if (itemId != -1) {
			// onCreateContextMenu uses the list position as each entry's item id, so adding
			// listPositionOffset here repeats the shift it applies when checking the index.
			int index = listPositionOffset + itemId;
			
			// Group ids must match those in onCreateContextMenu: 1 ringtone, 2 notification, 3
			// alarm, 4 share, 6 track info, 12 download, 13 cancel download. Unknown groups return
			// super's result directly.
			switch (item.getGroupId()) {
			case 1:
				if (allowRingtone) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (allowNotificationSound) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (allowAlarmSound) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (allowShare) {
					Intent intent;
					
					// The share text describes the long-pressed item, not the one playing, with
					// the same app-title fallback as createShareIntent.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							String text = getListeningToText(audioItem);
							String shareText = text.length() == 0
									? getString(R.string.listening_to, MenuHelper.getAppTitle(this, sectionId)) : text;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog step starts the
						// fetch for pendingItem.
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 both download a cacheable, non-live item: 11 passes true to
			// startDownload and sets AUTOPLAY in the intent, 12 passes false. Without a bound
			// cache service, the request goes to AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; without one the selection is ignored but
				// still reported as handled.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected item through playTrack.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause and stop, groups 16 and 17, act only when the item is the current track of
			// this playlist inside the service.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Restart: when the item is the service's current track, the service seeks to 0 and
			// the cache's saved progress is reset. Any other item only has its cache progress
			// reset, which needs the cache service. The rows redraw only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, directly through the bound cache service or through a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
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
	
	// Called by the system, as part of creating the activity.
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout, so their
			// findViewById lookups below still work.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				
				if (titleView != null) {
					try {
						// ColorParser.parseColor signals a bad color with IllegalArgumentException.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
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
		
		// Read only while unset, so a value already set is kept.
		if (sectionId == -1) {
			sectionId = MenuHelper.getThemeId((Context) this);
		}
		
		ActionBar supportActionBar = getSupportActionBar();
		
		if (supportActionBar != null) {
			MenuHelper.setupActionBar(supportActionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, supportActionBar, sectionId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145965_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		boolean trackInfoWanted;
		
		// Restores the dialog, title and refresh state that onSaveInstanceState wrote; the key
		// names must match there.
		if (bundle != null) {
			boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// A pending fetch counts as wanting track information even if the dialog was not
			// showing yet.
			trackInfoWanted = pendingItem != null ? true : showing;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Only a spinner request still waiting for the menu item is carried over, and
			// onCreateOptionsMenu serves it.
			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoWanted = false;
		}
		
		needsSync = false;
		
		// When the manager is idle, an expandable playlist is loaded through it. Otherwise the
		// playlist is built from the four resource arrays and shown at once.
		if (!Audio145965_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145965_track_types,
					R.array.Audio145965_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 86400000 ms, which is 24 hours, unless track information is
				// showing or wanted; then it is 0.
				loadPlaylist(!showingTrackInfo && !trackInfoWanted ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setName("Audio145965/playlist_608572_608504_145965")
						.setTracks(this, R.array.Audio145965_track_files,
								R.array.Audio145965_track_titles,
								R.array.Audio145965_track_descriptions,
								R.array.Audio145965_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updatePlaylistView(listView);
			}
		} else {
			// While the manager is already busy, no request is made here. A fresh start only
			// recomputes the expandable flags, and a running expansion shows the spinner.
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145965_track_types,
						R.array.Audio145965_track_files);
			}
			
			if (Audio145965_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}
	
	// Called when the user long-presses an item in the playlist.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each entry's item id is info.position, so onContextItemSelected must add the same
		// offset; the offset must not change while the menu is open.
		int index = info.position + listPositionOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, the same check setRingtone repeats for that
			// type.
			if (allowRingtone && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (allowNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (allowAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 0 is the about dialog, 2 the track information dialog and 3 the indeterminate
	 * progress shown while that information is fetched. onPrepareDialog and the showDialog callers
	 * use the same ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2:
			// Kept in trackInfoView so onPrepareDialog can fill its fields and onSaveInstanceState
			// can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListenerB(this))
					.setOnCancelListener(new DismissOnCancelListenerB(this)).create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerB(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (allowShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is fixed when the menu is built, so it describes what was
					// playing or selected at that moment.
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needed. A spinner requested before the menu existed
		// is shown now, and without the item any such request stays pending.
		if (needRefreshAction) {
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
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancels a running metadata task, clears the pending item and the service reference, and
		// releases the background image's drawables.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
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
		int index = listPositionOffset + position;
		
		// Negative indices, which only a negative offset could produce, are ignored but still
		// passed to super.
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first so updatePlaylistView can restore it when the
			// expanded playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// Shuffle items return false so MenuHelper and super also see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		// Repeat entries are handled here only with a playlist; otherwise handled stays false and
		// MenuHelper and super get the item.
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		
		// Short-circuit order: MenuHelper runs only when this method did not handle the item, and
		// super only when MenuHelper also declines.
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps listIndex and listTop current for the next
		// updatePlaylistView.
		savePlaybackPosition();
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Each section (artist, album, year, stream status, description) shows its heading,
			// divider and text only when its text is non-empty; otherwise all three are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (titleView != null) {
					// An empty or missing title shows the no-title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// Posted so the scroll runs after the new description text is laid
							// out.
							scrollView.post(new ScrollToPositionRunnable11(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live streams fetch stream metadata unless the URI equals lastBadHtml, in which case
			// empty metadata is shown at once. Assets read metadata from the asset file, and other
			// items go through StreamInfoTask.
			AudioItem item = pendingItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (shouldLoadTrackInfo(item.getUri())) {
						pendingItem = item;
						ItemLoadListenerB listener = new ItemLoadListenerB(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					ItemInfoCallbackB listener = new ItemInfoCallbackB(this, item);
					
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						infoTask = task;
						
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder music and file a.mp3 give music/a.mp3; a null or
							// empty folder uses the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new ShowTrackInfoTaskB(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				handler.post(new UnableToGetInfoToastB(this));
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored modes, read from preferences each time the
	 * menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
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
				
				MenuItem checkedItem = subMenu.findItem(checkedId);
				
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only for expandable playlists: an EXPANDED status starts a fresh expand, and a SAVED
		// status loads a file up to 86400000 ms old. Any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145965_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume applies it to the list.
		listState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and cleared, so a later resume without a restore leaves the scroll position
		// alone.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Keys here must match the ones read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is taken only while the information dialog is showing;
		// otherwise the stored value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), sectionId);
		podcastPlayMode = PodcastPreferences.getPlayerType(this);
		
		// Binds at most once per start; playTrack can also bind, guarded by the same two flags.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only while null, and onStop sets it back to null, so repeated
		// starts never register a receiver twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio145965$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio145965$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio145965$PlaylistManagerReceiver(this);
			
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
			filter.addCategory("android.intent.category.DEFAULT");
			// This receiver takes no constructor argument, so its activity field is set before
			// registration and is never null when a broadcast arrives.
			cacheReceiver = new Audio145965$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Runs last; the bar stays disabled until the service is bound and holds this activity's
		// playlist.
		updateSeekBar();
	}
	
	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145965 activity) {
		if (activity.backgroundTask != null) {
			activity.backgroundTask.cancel(true);
			activity.backgroundTask = null;
		}
	}
	
	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		backgroundTask = new CacheSyncTask13();
		// The task reaches the activity through its audio field, which must be set before execute.
		backgroundTask.audio = this;
		backgroundTask.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on every stop unless a save is already running.
		if (playlistExpandable && !Audio145965_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		// bindRequested counts too, because a requested bind may not have connected yet and still
		// has to be released.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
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
			unbindService(cacheConnection);
		}
		
		// The cached views are dropped so the next start looks them up again, and any deferred
		// spinner request is cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	/**
	 * Empty body: leaving the activity through the home key triggers no extra work here.
	 */
	@Override
	protected void onUserLeaveHint() {
	}
}
