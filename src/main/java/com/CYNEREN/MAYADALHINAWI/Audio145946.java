/*
 * Shows a playlist with player controls, context actions for each track, and a track info dialog,
 * and drives playback through AudioService. The playlist is either built at once from resource
 * arrays or loaded and expanded by Audio145946_PlaylistManager. The playlist goes to and from that
 * manager through its static current playlist, and the manager's results come back as broadcasts.
 * onCreate builds or requests the playlist, onStart binds the audio and cache services and
 * registers the four receivers, and onStop saves, unbinds and unregisters. Shuffle and repeat
 * modes live in shared preferences, and every indicator and menu check reads them from there. The
 * list's scroll spot is kept in the activity's own preferences.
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

public class Audio145946 extends SherlockListActivity implements View.OnClickListener {

   // Constants
   private static final int ABOUT_DIALOG = 0;
   /**
    * Dialog IDs given to showDialog and matched in onCreateDialog and onPrepareDialog, next to
    * ABOUT_DIALOG.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int METADATA_PROGRESS_DIALOG = 3;

   /**
    * Sound types sent to SetRingtoneService and named by getTypeLabel. RINGTONE and
    * NOTIFICATION_SOUND are also context menu group IDs, while the alarm item uses group 3 and
    * sends ALARM_SOUND.
    */
   private static final int RINGTONE = 1;
   private static final int NOTIFICATION_SOUND = 2;
   private static final int ALARM_SOUND = 4;

   /** ActionBar Style Helper. */
   private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

   /** The theme ID. */
   int themeId = -1;

   /**
    * Set in onCreate or restored from saved state. It decides whether onStop saves the playlist
    * and whether onRestart reloads or re-expands it.
    */
   private boolean playlistExpandable;
   
   /** Whether the playlist needs to be synced to the audio service. */
	boolean needsListSync;

    /** The playlist. */
	Playlist playlist;

   /** The offset between list positions and playlist indexes. */
   private int listOffset;

   /** Whether to enable ringtone menu items. */
   private static boolean ringtoneAlertsEnabled = true;

   /** Whether to enable the ringtone menu item. */
   private boolean ringtoneMenuEnabled = true;

   /** Whether to enable the notification menu item. */
   private boolean notificationMenuEnabled = true;

   /** Whether to enable the alarm menu item. */
   private boolean alarmMenuEnabled = true;

   /** Whether to enable share menu items. */
   private boolean shareMenuEnabled = true;

   /** Whether to enable share action. */
   private boolean shareActionEnabled = true;

   /** The audio service. */
   AudioService audioService;
    
    /** The play button. */
    private ImageButton playButton;
    
    /** The pause button. */
    private ImageButton pauseButton;
    
    /** The title of the current track. */
   private TextView trackTitleView;

   /** The seek bar. */
   SeekBar seekBar;

    /** Displays the current play time. */
    TextView timeCurrentView;
    
    /** Displays the total play time. */
   private TextView timeTotalView;
    
    /** Blinks the current time while paused. */
	ProgressIndicator loadingIndicator = new ProgressIndicator(new BlinkRunnable946(this));

   /** The blink phase of the current time (BlinkRunnable946). */
   boolean seeking = false;

    /** Runnable to update the seek bar as the current track plays. */
	Runnable seekUpdater = new SeekUpdater(this);
	
	/** Posts work to the UI thread. */
	private final Handler handler = new Handler();
  
   /** The state of the list. */
   private Parcelable listState;

    /** The background image. */
    private ImageView backgroundImage;

    /** Handles connecting to the audio service. */
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);
    
    /** Whether the activity is connected to the audio service. */
	boolean serviceConnected = false;
	
	/** Whether the activity has requested a connection to the service. */
	private boolean bindRequested = false;
	
	/** The type of player to use when playing audio. */
	private PlayerType playbackType = PlayerType.STREAM;
	
	/** Receives Intents from the audio service. */
	private Audio145946$AudioServiceReceiver audioServiceReceiver;

    /** Whether to start the refresh progress indicator once the action is ready. */
    private boolean startProgressWhenReady;

   /** Whether the activity needs a refresh action. */
   private boolean needRefreshAction;

    /** The refresh menu item. */
    private MenuItem refreshMenuItem;

	/**
	 * Each receiver field is null while the activity is stopped. onStart creates and registers a
	 * receiver only when its field is null, and onStop unregisters it and clears the field, so no
	 * receiver is registered twice.
	 */
	private Audio145946$PlaylistManagerReceiver playlistManagerReceiver;
    
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoadTask loadTask;
	
	private Audio145946$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Registered with the cache service binding in onStart; both are let go in onStop.
	 */
	private Audio145946$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/** The current status message to display. */
	String statusText;
	
	/**
	 * Created on first use and reused by showToast, so a new message replaces the shown one
	 * instead of queuing behind it.
	 */
	private Toast toast = null;
	
	private int rotation = -1;
   
   /** Whether a non-configuration instance is being retained. */
	private boolean retainingConfig;

   /** Whether the track info dialog is visible. */
   boolean showingTrackInfo = false;

   /** The title of the track if the info dialog is open. */
   String trackInfoTitle;

   /** The album of the track if the info dialog is open. */
   String trackInfoAlbum;

   /** The artist of the track if the info dialog is open. */
   String trackInfoArtist;

   /** The year of the track if the info dialog is open. */
   String trackInfoYear;

   /** The shoutcast title if the info dialog is open. */
   String trackInfoShoutcast;

   /** The description of the track if the info dialog is open. */
   String trackInfoDescription;

   /** The scroll position of the track info dialog. */
   int trackInfoScrollY;

   /** The most recent bad 7.html content. */
   volatile String lastHtml;

   /** The track info view. */
   private View trackInfoView;

   /** The audio item to get info for. */
	AudioItem pendingTrackInfoItem;

   /** The metadata task. */
   MetadataTask trackInfoTask;

	/** Handles connecting to the audio cache service. */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection946(this);

	/** Whether the audio cache service is bound. */
	boolean cacheServiceBound;

	/** The audio cache service. */
	AudioCacheService audioCacheService;
	
    /**
     * Binds the list adapter to the playlist.
     * 
     * @param listView the list view
     */
    void bindListAdapter(ListView listView) {
        // Without a list view nothing is bound and a pending needsListSync stays set.
        if (listView == null) {
            return;
        }
        // The adapter is created once. Later calls hand the new playlist to the existing adapter,
        // so the ListView keeps the same adapter object.
        if (getListAdapter() == null) {
         	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145946));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the scroll spot that savePosition stored under listIndex and listTop. Both
        // default to 0, which is the top of the list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int indexToSelect = prefs.getInt("listIndex", 0);
            int topToSelect = prefs.getInt("listTop", 0);
           
           // Set selection
            getListView().setSelectionFromTop(indexToSelect, topToSelect);
        }
        // A pending sync starts the first track when the service is stopped, or when it is paused
        // on a different playlist. A service paused on this same playlist stays paused. The flag
        // is cleared so this happens once per request.
        if (needsListSync && playlist != null && audioService != null) {
            boolean isSameFolder = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isSameFolder)) {
                playTrack(0);
            }
            needsListSync = false;
        }
    }

    /**
     * Creates the "now playing" text to speak or send in a message.
     * 
     * @param audioItem the audio item
     * @return the now playing text
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String currentTitle = audioItem.getTitle();
            if (currentTitle != null && currentTitle.length() > 0) {
                nowPlayingText = currentTitle;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // With title "Song", artist "A", no album and year "1999", the text becomes "Song
                // (A, 1999)". With only album "B" it becomes "Song (B)". Without artist, album or
                // year no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                // A remote item then gets a space and its URI appended, as in "Song (A, 1999) "
                // followed by the URI.
                if (audioItem.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // Without a title the URI stands in. With neither a title nor a URI, the empty
                // text still goes through the listening_to format below.
                String fileTitle = audioItem.getUri();
                if (fileTitle != null && fileTitle.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }
        // listening_to is a format string that takes the built text as its one argument.
        return getString(R.string.listening_to, nowPlayingText);
    }
    
    /**
     * Sets the ringtone.
     * 
     * @param position the position of the audio item to set as a ringtone
     * @param type the ringtone type
     */
    private void setRingtone(int position, int type) {
        // Every sound type needs mounted external storage. Otherwise the toast names the type
        // through getTypeLabel.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
            	// An out-of-range position leaves audioItem null and ends in the
            	// could-not-get-item toast.
            	if (playlist.isValidIndex(position)) { 
            		audioItem = playlist.getItem(position);
            	}
                if (audioItem != null) {
                    // Live streams are refused for every type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RINGTONE) {
                    	
                    	// Build the intent
                    	Intent intent = new Intent(this, SetRingtoneService.class);
                        // Only the RINGTONE type needs telephony. Without it that type gets the
                        // wifi toast, while notification and alarm sounds still go ahead. The
                        // item, playlist folder and type ride in the intent.
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                        
                        // Start the service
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis the maximum age of the saved playlist
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// playlistManagerReceiver, and NOT_LOADED leads to expandPlaylist. The file name matches
		// the one used by savePlaylist and expandPlaylist.
		Intent manageIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.LOAD", null, 
				this, Audio145946_PlaylistManager.class);
		manageIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
				"Audio145946_playlist.json");
		manageIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(manageIntent);
	}

	/**
     * Shows track info.
     * 
     * @param item the item to show info about
     * @param info the metadata
     */
	void showTrackInfo(AudioItem item, TrackMetadata info) {
		// Clearing the task and the pending item means onSaveInstanceState stops saving a pending
		// fetch once its result has come in. The dialog work itself is posted through the handler.
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable946(this, item, info));
		}
	}

	/**
	 * Fills the track info fields from an audio item and its stream metadata.
	 * 
	 * @param item the audio item
	 * @param metadata the stream metadata
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The empty instance is matched by identity, so only a real fetch result fills the stream
		// fields. Example: item title "Radio" with song title "Tune" gives "Radio", two line
		// separators, then "Tune".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The listener, peak,
			// maximum and bitrate lines follow, each on its own line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both paths, so onPrepareDialog hides those
		// sections for info set here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
    
    /**
     * Updates the shuffle indicator.
     * 
     * @param order the play order to show
     */
    private void updateShuffleIndicator(PlayOrder order) {
        // Without the indicator view there is nothing to update. Any order other than SHUFFLE
        // shows the off image.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        
        // Change the shuffle indicator image
        if (imageView != null) {
        	switch (order) {
        	case SEQUENTIAL:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_on));
        		break;
        	default:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_off));
        	}
        }
	}
        
	/**
	 * Updates the playlist's shuffle mode.
	 * 
	 * @param order the play order to set
	 * @param message the message to show to the user
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		// Shuffle the playlist, if there is one associated with this activity
		if (playlist != null) {
			// The activity playlist is reordered first. Below, the service playlist is shuffled
			// only when hasSameOrder says it does not share this playlist's order; otherwise
			// only its play order is set.
			playlist.setPlayOrder(order);
			// Only SHUFFLE calls shuffle(). Switching to SEQUENTIAL only changes the order setting
			// here.
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
	    
	    // Shuffle the service playlist, if there is one
	    Playlist oldPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (oldPlaylist != null) {
			oldPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE && 
			 	   (playlist == null || !oldPlaylist.hasSameOrder(playlist))) {
				oldPlaylist.shuffle();
			}
		}
		
		// Update the shuffle indicator
		updateShuffleIndicator(order);
		
		// Save the shuffle mode
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		// Stored under PLAYLIST_MODE, which getShuffleMode reads. The indicators, menu checks and
		// newly built playlists therefore follow this saved value rather than the playlist's own.
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", order.name());
				prefsEditor.commit();
			}
		}
		
		// Menu choices pass null and show no toast. The indicator taps pass a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
    /**
     * Updates the repeat indicator.
     * 
     * @param mode the repeat mode to show
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        // Without the indicator view there is nothing to update. Any mode outside the three listed
        // shows the off image.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        
        // Change the repeat indicator image
        if (imageView != null) {
        	switch (mode) {
        	case OFF:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_off));
        		break;
        	case ONE_TRACK:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_one));
        		break;
        	case ALL_TRACKS:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_all));
        		break;
        	default:
        		imageView.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_off));
        	}    
        }
	}
	
	/**
	 * Updates the playlist's repeat mode.
	 * 
	 * @param mode the repeat mode
	 * @param message the message to show to the user
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike shuffle, the repeat mode is given to the service itself rather than to its
		// playlist, and the activity's playlist is set too.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Update the repeat indicator
		updateRepeatIndicator(mode);
		
		// Save the repeat mode
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		// Stored under REPEAT_MODE, which getRepeatMode reads for the indicator and the menu
		// check.
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	void updateIndicators() {
		// Both modes come from shared preferences, not from the playlist, so the indicators show
		// the last saved choice.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Shows either the play button or the pause button.
	 * 
	 * @param showMusicControls whether playback is active
	 */
	void updatePlayButtons(boolean showMusicControls) {
		// Pause shows only when playback is active and the service holds this activity's playlist.
		// Otherwise play shows, so a track playing from another playlist still leaves play visible
		// here.
		boolean isSameFolder = showMusicControls && isPlaylistPlaying(); 
		
		// Update the play button
		if (playButton == null) {
			// Looked up lazily and cached once found.
			playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null) {
			if (isSameFolder) {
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
			if (isSameFolder) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
        }
	}

	/**
	 * Determines if the specified URI has a file in the audio cache.
	 * 
	 * @param uri the URI of the audio item
	 * @return true if the cached file exists, false otherwise
	 */
	boolean isCachedFile(String uri) {
		// Needs the cache service bound in onStart. Until it connects, every URI counts as not
		// cached, and a null or empty URI never does.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * Determines if the most recently loaded HTML does not match the HTML
	 * in the specified string.
	 * 
	 * @param html the HTML to compare
	 * @return true the HTML has changed, false otherwise
	 */
	boolean hasChangedHtml(String html) {
		// A null argument never counts as changed. Any other value counts as changed unless it
		// equals lastHtml.
		return html != null && !html.equals(lastHtml);
	}
	
    /**
     * Plays a track at the specified position.
     * 
     * @param position the track position
     */
    void playTrack(int position) {
        // The playlist's current index moves first, so the service receives the chosen track as
        // current.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        // The item comes from the list adapter, so the adapter must already be bound. The same
        // position serves as adapter position and as playlist index.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
        	audioService.setPlaylist(playlist);
	        audioService.refresh();
	        audioService.setAutoPlay(false);
	        
	        // Construct an intent to start playback
	        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, 
	        		audioService.getClass());
	        // The index in the intent picks the track the service starts.
	        playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);

           // Start the audio service
           startService(playIntent);

            // Dropping the cached view makes the next setTrackTitle look the title view up again.
            trackTitleView = null;

           // Make sure we are connected to the service
           if (!serviceConnected) {
                // bindRequested marks the pending bind, so onStart does not bind again and onStop
                // still unbinds it. When already connected the controls refresh at once.
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
	            updateControls();
            }
        }
    }

    /**
     * Syncs the audio service with the specified playlist.
     * 
     * @param newPlaylist the playlist to give to the audio service
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareComparison is called before isEqualTo in every comparison made here.
                Playlist.prepareComparison();
                // This compares against the activity's current playlist, not newPlaylist. If the
                // service holds a different playlist altogether, the method returns and leaves the
                // service untouched.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the index of the item the service is playing
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            // With no playing item the index becomes -1, which the check below
                            // rejects.
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range index leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state, so its rows show playing
                // or paused correctly.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // This is also reached when the service has no playlist yet. The new one is then
            // handed over without any matching.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
	
	/**
	 * Briefly show a message toast.
	 * 
	 * @param message the message to show
	 */
	private void showToast(String message) {
		// Null or empty messages show nothing.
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
	 * Gets the label of a ringtone type.
	 * 
	 * @param type the ringtone type
	 * @return the label of the type
	 */
	private String getTypeLabel(int type) {
		switch (type) {
		case RINGTONE:
			return getString(R.string.ringtone);
		case NOTIFICATION_SOUND:
			return getString(R.string.notification_sound);
		case ALARM_SOUND:
			return getString(R.string.alarm_sound);
		default:
			// Only the three type constants are valid, and any other value throws. setRingtone
			// calls this only when it shows an error toast.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Sets the total time.
	 * 
	 * @param timeText the formatted total time
	 */
	private void setTimeTotal(String timeText) {
		if (timeTotalView == null) {
			// Looked up on first use and cached.
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * Sets the current time.
	 * 
	 * @param timeText the formatted current time
	 */
	final void setTimeCurrent(String timeText) {
		// Cached after the first lookup. onStop clears the seek bar and title view but not this
		// one.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Stops the current time blinking and shows it.
	 */
	void startLoadingIndicator() {
		// If the time view has not been looked up yet, blinking is not stopped either.
		if (loadingIndicator != null && timeCurrentView != null) {
			loadingIndicator.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blinks the current time, as while paused.
	 */
	void stopLoadingIndicator() {
		// The blinking is driven by the BlinkRunnable946 given to the indicator when the field is
		// built.
		if (loadingIndicator != null) {
			loadingIndicator.startBlinking();
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			// Looked up again when onStop has cleared the field.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Expands the playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio145946_PlaylistManager.class);
		
		// No tracks are set here. The intent carries the resource array IDs for files, titles,
		// descriptions and track types instead.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander
				.setName("Audio145946/playlist_608572_608504_145946")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			// The built playlist goes through the manager's static current playlist. The
			// PLAYLIST_EXPANDED handler reads that value back.
			Audio145946_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio145946_track_files);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio145946_track_titles);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio145946_track_descriptions);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio145946_track_types);
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
					"Audio145946_playlist.json");
			// The manager is asked to save after expanding, to the same file loadPlaylist reads.
			expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
	   		// The progress shows until a PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
	   		// ERROR_EXPANDING status, hides it.
	   		showRefreshProgress();
		} else {
	        // When building fails, the current playlist, which may be null, is bound as it is.
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
   }
	
   /**
     * Sets the track title.
     * 
     * @param trackTitle the track title to show
     */
	final void setTrackTitle(String trackTitle) {
		// statusText mirrors the title even when the view is missing. The receivers compare it
		// with no_track, and it is saved across recreation.
		statusText = trackTitle;
		
		// Show the specified title
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		} 				  
	}
	
	/**
     * Gets the repeat mode.
     * 
     * @return the repeat mode
     */
    final RepeatMode getRepeatMode() {
        // The saved name wins and defaults to OFF. valueOf throws if the stored name is not a
        // RepeatMode. The playlist, service and OFF fallbacks run only when getSharedPreferences
        // returns null.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", 
            		RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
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
     * Gets the shuffle mode.
     * 
     * @return the shuffle mode
     */
    final PlayOrder getShuffleMode() {
        // Same order as getRepeatMode: the saved PLAYLIST_MODE wins and defaults to SEQUENTIAL,
        // and the fallbacks run only without preferences.
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String playlistMode = prefs.getString("PLAYLIST_MODE", 
            		PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(playlistMode);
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
	 * Saves position of the view, including the now-playing state. 
	 */
	private void savePosition() {
		// Records the first visible row and its pixel offset from the top, which bindListAdapter
		// replays through setSelectionFromTop. Example: row 7 scrolled 20 px up stores listIndex 7
		// and listTop -20.
		int indexToSelect = getListView().getFirstVisiblePosition(); 
	    View topView = getListView().getChildAt(0);
	    // An empty list has no child, so the offset is 0.
	    int topToSelect = topView == null ? 0 : topView.getTop();
        
        // Save player state
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
           SharedPreferences.Editor editor = prefs.edit();
           if (editor != null) {
               editor.putInt("listIndex", indexToSelect);
               editor.putInt("listTop", topToSelect);
               // Player state and current track are stored only when a playlist exists.
               if (playlist != null) {
                   editor.putString("playerState", playlist.getPlayerState().name());
                   editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
            
               // Commit changes
               editor.commit();
           }
        }
    }

   /**
    * Determines if the specified playlist is the playlist being played by
    * the audio service.
    * 
    * @return true if the specified playlist is being played,
    *         false otherwise
    */
   final boolean isPlaylistPlaying() {
      // A null on either side gives false. Otherwise the playlists are compared with
      // isSamePlaylist, not by identity.
      return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
   }

    /**
     * Determines if this device has the telephony service.
     * 
     * @return true if this device has the telephony service,
     *         false otherwise
     */
    private boolean hasPhoneService() {
        // A missing telephony manager counts as having a phone. Only PHONE_TYPE_NONE counts as
        // none.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
    }

    /**
     * Creates a share intent.
     * 
     * @return the share intent
     */
    private Intent createShareIntent() {
         String nowPlaying = "";
		         // The service's now-playing text is preferred, skipping the no_track text. A
		         // remote current item also gets its URI appended.
		         if (audioService != null && audioService.hasTrack()) {
		            String fileTitle = audioService.getNowPlayingText();
		            if (fileTitle != null && fileTitle.length() > 0 && !fileTitle.equals(getString(R.string.no_track))) {
		               nowPlaying = getString(R.string.listening_to, fileTitle);
		            }
		            AudioItem item = audioService.getCurrentItem();
		            if (item != null && item.isRemote()) {
		               if (nowPlaying.length() > 0) {
		                  nowPlaying += " ";
		               }
		               nowPlaying += item.getUri();
		            }
		         } else if (playlist != null && playlist.getCurrentIndex() != -1) {
		            // Without a service track, the playlist's current item is described instead.
		            AudioItem audioItem = playlist.getCurrentItem();
		            nowPlaying = buildNowPlayingText(audioItem);
		         }
         if (nowPlaying.length() == 0) {
             // When nothing else gives text, the share names the app title.
             nowPlaying = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
         }
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
         return intent;
    }

    /**
     * Starts the progress indicator on the refresh menu item.
     */
    private void showRefreshProgress() {
        // Before onCreateOptionsMenu has set refreshMenuItem, the request is kept in
        // startProgressWhenReady and replayed there.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the progress indicator on the refresh menu item.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The flag is cleared even without a menu item, so the progress cannot start later.
        startProgressWhenReady = false;
    }
	
	/**
	 * Updates the controls.
	 * <p>
	 * Sets up the seek bar, including its maximum value, current progress, and
	 * change listener. Also updates the play and pause buttons.
	 * </p>
	 */
	final void updateControls() {
		
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// The seek bar works only while the service holds this activity's playlist, and is
			// disabled otherwise.
			if (audioService != null && isPlaylistPlaying()) {
				// Enable the seek bar
				seekBar.setEnabled(true);
	           
				if (audioService.hasTrack()) {
	                // Set the maximum to the total time
					seekBar.setMax(audioService.getDuration());
	                if (trackTitleView == null) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
	                // A position or duration of -1 shows as 0:00.
	                int currentPosition = audioService.getPosition();
	                
	                // Set the current position
	                if (currentPosition != -1) {
		    			seekBar.setProgress(currentPosition);
	                    setTimeCurrent(TimeFormatter.format(currentPosition));
	                } else {
	                    seekBar.setProgress(0);
	                    setTimeCurrent("0:00");
	                }

	    			// Set the total time
	                int duration = audioService.getDuration();
	                if (duration != -1) {
		                setTimeTotal(TimeFormatter.format(duration));
	                } else {
		                setTimeTotal("0:00"); 
	                }
					if (audioService.isPlaying()) {
					   // The first seekUpdater run is posted a second later, and only while
					   // playing.
					   seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
	                seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener946(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
	            seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.action.SAVE", null, 
				this, Audio145946_PlaylistManager.class);
		saveIntent
			.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145946_playlist.json");
		// The playlist goes through the manager's static current playlist rather than the intent,
		// so it is set before the save request starts.
		Audio145946_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
		if (view != null) {
    		final int id = view.getId();
			// Play first hands this activity's playlist to the service, then sends the current
			// index (0 without a playlist) with player type 0. Pressing play therefore moves the
			// service off any other playlist.
			if (id == R.id.play) {
				if (audioService != null) {
			        // Make sure the audio service is set up with the current playlist
					audioService.setPlaylist(playlist);
			        audioService.refresh();

			        // Construct an intent to start playback
					Intent playIntent = 
						new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			        // Set the track and the type of player
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

			        // Start the audio service
			        startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service changes the track. Otherwise
				// only the activity playlist's current index moves, rows redraw, and nothing
				// plays.
				if (isPlaylistPlaying()) {
	                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, 
	                				this, audioService.getClass());
	                startService(prevIntent);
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
				if (isPlaylistPlaying()) {
		                Intent nextIntent = new Intent(audioService.getNextAction(), null, 
		                				this, audioService.getClass());
		                startService(nextIntent);
				} else {
					if (playlist != null) {
						// Marked as a manual step.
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
				// Toggles between the two orders, starting from the saved mode.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}	
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
				// OFF, with a toast for each.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			} 
		}
	}
    
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;
        // The item ID carries the list position that onCreateContextMenu put there. An ID of -1
        // goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            // listOffset turns the list position into a playlist index. Example: row 3 with an
            // offset of 0 gives index 3.
            position += listOffset;
            // The group ID picks the action. The sound cases check their menu flags again before
            // acting.
            switch (item.getGroupId()) {
            case RINGTONE:
                if (ringtoneMenuEnabled) {
                    setRingtone(position, RINGTONE);
                }
                break;
            case NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    setRingtone(position, NOTIFICATION_SOUND);
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    setRingtone(position, ALARM_SOUND);
                }
                break;
            case 4:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    // Share describes the chosen row's item, not the track that is playing.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                        	// Get the now-playing text
                            String nowPlaying = buildNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, 
                                		MenuHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 15:
               // Groups 15 and 14 both play the chosen track.
               playTrack(position);
               break;
            case 14:
               playTrack(position);
               break;
            case 16:
               	// Pause and stop act only on the row that is current in the service's playlist.
               	// Any other row does nothing.
               	if (audioService != null && playlist != null
                	 && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		// Pause a playing track
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
            				this, audioService.getClass());
    				startService(pauseIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                		 && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                		// Stop a playing track
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, 
                				this, audioService.getClass());
        				startService(stopIntent);
                    }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                	boolean refreshListView = false;
                	// The current row of the service's playlist is rewound to 0 and its cached
                	// progress reset. Another row only has its progress reset, and only while the
                	// cache service is bound. Rows redraw only when something changed.
                	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // Rewind the current track
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                    	audioService.seekTo(0);
                    	if (audioCacheService != null) {
                    		audioCacheService.setProgress(playlist.getItemUri(position), 0);
                    	}
                    	refreshListView = true;
                	} else if (audioCacheService != null) {
                		// Clear the progress
                		audioCacheService.setProgress(playlist.getItemUri(position), 0);
                    	refreshListView = true;
                	}	
                    // Clear the progress bar in cells
                    if (refreshListView) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 6:
                // Stores the item and opens the progress dialog. onPrepareDialog then starts the
                // fetch.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                		audioItem.getTrackType().isLiveStream();
                        pendingTrackInfoItem = audioItem;
                        showDialog(METADATA_PROGRESS_DIALOG);
                    }
                }
                break;
            case 11:
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		// Only cacheable items that are not live streams download. A bound cache
	        		// service is called directly; otherwise a DOWNLOAD intent goes to it. Group 11
	        		// asks for autoplay and group 12 does not.
	        		if (audioItem != null && audioItem.isCacheable() &&
	        				!audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
		        			audioCacheService.startDownload(audioItem.getUri(), false, true);
		        		} else {
		    				Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", 
		    						null, getApplicationContext(), AudioCacheService.class);
		    				downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
		    				downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
		    				startService(downloadIntent);
		        		}
	        		}
	        	}
	    		break;
            case 12:
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null && audioItem.isCacheable() &&
	        				!audioItem.getTrackType().isLiveStream()) {
	        			if (audioCacheService != null) {
	        				audioCacheService.startDownload(audioItem.getUri(), false, false);
	        			} else {
	        				Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", 
	        						null, getApplicationContext(), AudioCacheService.class);
	        				downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
		    				downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
	        				startService(downloadIntent);
	        			}
	        		}
	        	}
	    		break;
            case 13:
	        	if (playlist != null) {
	        		// Cancelling needs the bound cache service; without it nothing happens.
	        		if (audioCacheService != null) {
		        		AudioItem audioItem = playlist.getItem(position);
		        		if (audioItem != null) {
		        			audioCacheService.cancelDownload(audioItem.getUri());
		        		}
	        		}
	        	}
	    		break;
            case 19:
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null) {
	        			// Deletes through the bound service, or otherwise through a DELETE intent.
	        			if (audioCacheService != null) {
	        				audioCacheService.removeFile(audioItem.getUri());
	    				} else {
							Intent deleteIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", 
								null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
	        			}
	        		}
	        	}
	    		break;
            default:
               // Unknown groups go to the superclass.
               return super.onContextItemSelected(item);
            }
      } else {
         return super.onContextItemSelected(item);
      }

      return processed;
   }
   
   	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	
        setContentView(R.layout.audio_list);
	
        // Inflate the mediaplayer control
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	viewStub.setInflatedId(-1);
            // If inflating returns no view, the stub is hidden.
            View track_controls = viewStub.inflate();
            if (track_controls == null) {
            	viewStub.setVisibility(View.GONE);
            } else {
                // Apply the track title text color
                TextView titleText = (TextView) track_controls.findViewById(R.id.track_title);
                if (titleText != null) {
		            String trackBackgroundColor = "#bebebe";
		            // A parse failure leaves the layout's own text color.
		            try {
		               titleText.setTextColor(ColorParser.parseColor(trackBackgroundColor));
	               } catch (IllegalArgumentException e) {
		            }
                } 
            }
        }
        
        // Set click listeners
        if (playButton == null) {
            // The buttons are found after the stub is inflated, since they come from the controls
            // layout.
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
        
        ImageButton prevControl = (ImageButton) findViewById(R.id.prev);
    	if (prevControl != null) {
    		prevControl.setOnClickListener(this);
    	}
        ImageButton nextControl = (ImageButton) findViewById(R.id.next);
        if (nextControl != null) {
        	nextControl.setOnClickListener(this);
        }
        
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
        // Store the theme ID
        if (themeId == -1) { 
            // A themeId of -1 means it has not been read yet.
            themeId = MenuHelper.getThemeId(this);
        }

        // Set the action bar style options
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {       
            MenuHelper.setupActionBar(actionBar, false, 
                themeHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }
        
        // Set up the playlist adapter
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Retrieve UI fields we need to update dynamically
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145946_background_image);
        }
        
        // Apply background color frosting over the background image
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
		
        // Take special action, depending on the saved instance
        boolean shouldFetchMetadata = false;
        if (savedInstanceState != null) {
            // Reads back the keys written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
           			String message = "got mLastBad7Html: " + lastHtml;
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch is due when an item was waiting or the info dialog was open. This also makes
            // loadPlaylist below use a maximum age of 0.
            shouldFetchMetadata = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
			    // The title shows at once, before any broadcast arrives.
			    setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Load the playlist from JSON
		needsListSync = false;
		// A load or expansion already under way is not started again; its result arrives as a
		// playlist manager broadcast. The expandable flag is computed only on a fresh start, since
		// saved state restores it otherwise.
		if (Audio145946_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				// Check whether the playlist can be expanded
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
	   	    			R.array.Audio145946_track_types, R.array.Audio145946_track_files);
			}
	   		if (Audio145946_PlaylistManager.isExpanding(this)) {
		   		// An expansion under way shows the refresh progress again.
		   		showRefreshProgress();
	   		}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145946_track_types, 
	   			R.array.Audio145946_track_files);
	    	if (playlistExpandable) {
				// The playlist is expandable: load the saved playlist
				needRefreshAction = true;
				// The maximum age is 0 while track info is being restored, else 86400000 ms, which
				// is one day.
				loadPlaylist(showingTrackInfo || shouldFetchMetadata ? 0L : 86400000L);
	    	} else {
				// The playlist is not expandable: build it from the resources
				PlaylistExpander expander = new PlaylistExpander(this);
				// A playlist that is not expandable is built at once from the four resource arrays
				// and bound, with no trip through the manager.
				playlist = expander
						.setName("Audio145946/playlist_608572_608504_145946")
						.setTracks(this, R.array.Audio145946_track_files, 
				   		R.array.Audio145946_track_titles, R.array.Audio145946_track_descriptions, 
				   			R.array.Audio145946_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				bindListAdapter(listView);   	
	    	}
		}

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// Attach the content layout
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        // Applied after the content layout is attached.
        ThemeHelper.apply(this);
        
		// Get the current rotation
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	       // Keeps the display rotation in the rotation field.
	       rotation = display.getRotation();
	    }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items carry the list position, and listOffset is added only to check and read the
        // playlist here.
        int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
        	AudioItem audioItem = playlist.getItem(position);
        	if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered for every valid item, under group 6.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs phone service, matching the check in setRingtone.
            if (ringtoneMenuEnabled && hasPhoneService()) {
               menu.add(RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
               menu.add(NOTIFICATION_SOUND, info.position, 0,
                     R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
               menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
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
	    case TRACK_INFO_DIALOG: {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    	// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
	    	// children.
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     	builder.setTitle(R.string.track_info_dialog_title);
	     	builder.setView(trackInfoView);
	     	builder.setPositiveButton(android.R.string.ok, new DialogClickListener946(this));
	     	builder.setOnCancelListener(new DialogCancelListener946(this));
	     	dialog = builder.create();
	    }
		 	break;
	    case METADATA_PROGRESS_DIALOG:
	    	// Built once. onPrepareDialog starts a fetch each time the dialog is shown, and the
	    	// cancel listener handles backing out.
	    	ProgressDialog progress = new ProgressDialog(this);
	    	dialog = progress;
	    	progress.setMessage(getString(R.string.getting_track_info));
	    	progress.setIndeterminate(true);
	    	progress.setOnCancelListener(new LoadCancelListener946(this));
	    	break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use the MenuInflater from ActionBarSherlock for the XML menus
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built once, when the menu is created, from whatever is
                // playing at that moment.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are added after the activity's own items.
        mi.inflate(R.menu.default_options_menu, menu);
        
            // The refresh item is kept only when needRefreshAction is set. A progress request kept
            // earlier starts now that the item exists.
            if (needRefreshAction) {
                refreshMenuItem = menu.findItem(R.id.refresh);
                if (startProgressWhenReady) {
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
        // LifecycleHelper runs before the superclass teardown.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
		
		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			// A running metadata fetch is cancelled and cleared.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			// The background image's drawables are cleared and the view reference dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.refresh) {
            // Refresh saves the list position first, so the rebind after expansion restores it
            // through bindListAdapter.
            savePosition();
            expandPlaylist();
            
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
        } else if (id == R.id.shuffle_mode_on) {
            // The shuffle items leave processed false, so the item still goes on to MenuHelper and
            // then to the superclass.
            setShuffleMode(PlayOrder.SHUFFLE, null);
            processed = false;
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            processed = false;
        } else if (id == R.id.repeat_mode_off) {
            // Each repeat item needs a playlist. Without one it is passed on unhandled.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null); 
            } else {
                processed = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                processed = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                processed = false;
            }
        } else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
	        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
            processed = false;
        }
        // MenuHelper is asked only when nothing above handled the item, and the superclass only
        // when MenuHelper also declines.
        boolean result = processed || MenuHelper.handleOptionsItem(this, item);
        if (!result) {
           // Default event handling if event was not handled
           result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
	protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
		
		// The list position is written on every pause, so it is on record before the activity may
		// be destroyed.
		savePosition();
		
		// Cleared here and set again by onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Fields are filled only when the dialog is meant to be visible and its view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
					.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Show the artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);	
				// Each section's heading, divider and text show only when the text is non-empty
				// and are set to GONE otherwise. The artist, album and year sections are therefore
				// hidden after setTrackInfo.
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
				
				// Show the album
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
				
				// Show the year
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
						
				// Show the Shoutcast title
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				// Holds the stream status lines from setTrackInfo, and is empty for items without
				// stream metadata.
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
						
				// Show the description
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
						ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(R.id.scrollview); 
						// The scroll restore is posted so it runs after this prepare step, once
						// the new text is in place.
						if (scrollView != null) {
							// Restore scroll position
							scrollView.post(new ScrollRunnable946(this, scrollView));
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
		} else if (id == METADATA_PROGRESS_DIALOG) {
			final AudioItem item = pendingTrackInfoItem; 
			if (item != null) {
				boolean isLive = item.getTrackType().isLiveStream();
				if (isLive) {
					// For live streams, metadata is fetched only when the URI differs from
					// lastHtml. Otherwise the item shows with empty metadata.
					if (hasChangedHtml(item.getUri())) {
						// Fetch the stream metadata
						pendingTrackInfoItem = item;
						TrackLoadCallback946 listener = new TrackLoadCallback946(this, item); 
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						// Show the track without stream metadata
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					// Read the track's own metadata
					pendingTrackInfoItem = item; 
					
					TrackInfoListenerImpl946 listener = new TrackInfoListenerImpl946(this, item);
					// Assets are opened by path under the playlist folder when one is set.
					// Example: folder "music" and URI "a.mp3" open "music/a.mp3".
					if (item.isAsset()) {        						
						AssetMetadataTask task = new AssetMetadataTask(listener);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								path = playlistFolder + '/' + path;
							}
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// When the asset cannot be opened, the task and the pending item are
							// cleared and the item's own info is shown through
							// ShowInfoRunnable946.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable946(this, item));
							}
						}
					} else {
						// Other items are read from their URI by StreamInfoTask.
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item an error toast is posted.
				if (handler != null) {
					handler.post(new InfoErrorToast(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Update the check mark on the shuffle mode
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                // Checks the item matching the saved shuffle mode.
                MenuItem shuffleModeMenuItem = shuffleSubMenu
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? 
                        		R.id.shuffle_mode_off
                        		: R.id.shuffle_mode_on);
                if (shuffleModeMenuItem != null) {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }
        
        // Update the check mark on the repeat mode
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
        		RepeatMode mode = getRepeatMode();
            	// Starts as OFF, so any mode outside the three cases checks the off item.
            	int repeatModeItemId = R.id.repeat_mode_off;
            	switch (mode) {
            	case OFF:
            		repeatModeItemId = R.id.repeat_mode_off;
					break;
            	case ONE_TRACK:
            		repeatModeItemId = R.id.repeat_mode_single;
					break;
            	case ALL_TRACKS:
            		repeatModeItemId = R.id.repeat_mode_all;
					break;
            	}
            	MenuItem repeatModeMenuItem = repeatSubMenu.findItem(repeatModeItemId);
                if (repeatModeMenuItem != null) {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() {
		super.onRestart();
	    // Only expandable playlists are refreshed. Status EXPANDED expands again, SAVED reloads
	    // with a one-day age, and any other status does nothing.
	    if (playlistExpandable) {
	    	// Reload or re-expand the playlist according to its saved status
	        LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio145946_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
	    }
	}
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Held until onResume applies it.
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore the list state
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list state
		if (listState != null) {
			// Applied once, then cleared so a later resume does not reapply it.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration instance is being kept, until the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

        // Save list state
        listState = getListView().onSaveInstanceState();
        // Read back in onRestoreInstanceState and applied in onResume.
        savedInstanceState.putParcelable("listState", listState);

        // Save the pending track info
        if (pendingTrackInfoItem != null) {
            // Stored only while a fetch is outstanding. onCreate turns it back into a fetch.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        // Save the most recent HTML
        savedInstanceState.putString("LastBad7Html", lastHtml);

        // Save the metadata
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read only while the dialog is showing. Otherwise the key is not
        // written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Save scroll position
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
        
        // Lets a rotation during an expansion show the progress again.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        // The player type is read again on each start.
        playbackType = PodcastPreferences.getPlayerType(this);
		
		// Start the audio service
		if (!serviceConnected && !bindRequested) {
			// bindRequested blocks a second bind while the first is pending. The START intent asks
			// for player type 0.
			bindRequested = true;
     	    Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, 
					AudioService.class);
			startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
    		bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register the audio service receiver
		if (audioServiceReceiver == null) {
	        // Register to receive notification when the track changes
	        IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Registered only when not already registered; onStop clears it.
			audioServiceReceiver = new Audio145946$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
		    }
		}
		
		// Register the set ringtone receiver
		if (setRingtoneReceiver == null) {		
	        // Register to receive notification when the ringtone changes
	        IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio145946$SetRingtoneReceiver(this);
		    if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, filter);
		    }
		}

		// Register the playlist manager receiver
		if (playlistManagerReceiver == null) {		
	        // Register to receive notification when the playlist changes
	        IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio145946$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
		    }
		}

		// Register the audio cache service receiver and bind the cache service
		if (audioCacheServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
	        filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// The cache receiver has no constructor taking the activity, so its field is set
			// directly. It is registered together with the cache service binding, and onStop
			// undoes both.
			audioCacheServiceReceiver = new Audio145946$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.audio145946 = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Runs before the service may be connected; in that case the seek bar is simply disabled.
		updateControls();
	}
	    
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on each stop, unless the manager is already saving.
		if (playlistExpandable && !Audio145946_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Disconnect from the service
		if (serviceConnected || bindRequested) {
			// The bind flags are reset for a completed connection and for a bind that is still
			// pending.
			unbindService(serviceConnection);
			// Both flags reset, so the next onStart binds again.
			serviceConnected = false;
			bindRequested = false;	
		}
		
		// Unregister the audio service receiver
		if (audioServiceReceiver != null) {
 		    unregisterReceiver(audioServiceReceiver);
 		    audioServiceReceiver = null;
		}
		
		// Unregister the set ringtone receiver
		if (setRingtoneReceiver != null) {
 		    unregisterReceiver(setRingtoneReceiver);
 		    setRingtoneReceiver = null;
		}
		
		// Unregister the playlist manager receiver
		if (playlistManagerReceiver != null) {
 		    unregisterReceiver(playlistManagerReceiver);
 		    playlistManagerReceiver = null;
		}

		// Unregister the audio cache service receiver and unbind the cache service
		if (audioCacheServiceReceiver != null) {
 		    unregisterReceiver(audioCacheServiceReceiver);
 		    audioCacheServiceReceiver = null;
 		    // The cache unbind is tied to the receiver, since both were set up together in
 		    // onStart.
 		    unbindService(cacheServiceConnection);
		}
		
		// Don't keep references around that might leak an activity
        trackTitleView = null;
        // Cleared views are looked up again by updateControls, resetSeekBar and setTrackTitle.
        seekBar = null;
       
        // Hides the refresh progress and clears the pending-progress flag.
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
	}
	
    @Override
    protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
    }
}
