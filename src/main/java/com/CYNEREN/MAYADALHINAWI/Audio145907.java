/*
 * Shows one fixed list of tracks and lets the user play, pause, step, shuffle and repeat them
 * through a bound AudioService, with per-track context actions for ringtones, sharing, track info
 * and cache downloads. The list is either built at once from string-array resources or, when it is
 * expandable, loaded or expanded by Audio145907_PlaylistManager, which answers through broadcasts
 * handled by PlaylistManagerReceiver. Player broadcasts reach AudioServiceReceiver, which drives
 * the seek bar, the play/pause buttons and the title line. onStart binds the services and
 * registers the receivers, and onStop undoes both. Shuffle and repeat choices live in shared
 * preferences and are reapplied to each newly loaded playlist.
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
 * The activity is its own click listener; onClick handles the transport and mode controls whose
 * listeners are set in onCreate.
 */
public class Audio145907 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * The value -1 means the theme has not been read yet. onCreate fetches it from MenuHelper only
	 * while it is still -1, and it is passed to MenuHelper for theming and for the app title used
	 * as a fallback share text.
	 */
	private int themeIndex = -1;     // assigned in onCreate()
	private static boolean firstLaunch = true;
	/**
	 * Static, so every instance of this screen shares one helper that decides whether the action
	 * bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * The cache-state task. refreshCacheState cancels the previous one before starting another, so
	 * at most one runs, and onStop cancels it.
	 */
	private ProgressTask progressTask;
	
	/**
	 * Inflated when dialog 2 is created. onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll position; it stays null until that dialog is first built.
	 */
	private View trackInfoView;
	
	/**
	 * The track info fields hold the dialog's text and are saved and restored with the instance
	 * state so the dialog survives recreation. A null or empty field hides its section in
	 * onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The item whose info is being fetched for dialog 3. It is saved as "GettingTrackInfo" so a
	 * recreated activity resumes the fetch, and postTrackInfo or a failed asset open clears it.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata fetch, kept so onDestroy can cancel it.
	 */
	MetadataTask metadataTask;
	
	/**
	 * isNewHtml compares URLs with this value, so a live stream whose URL equals it skips the
	 * fetch and shows empty metadata. volatile makes a write from any thread visible to readers.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the track resources need expanding by the playlist manager. It decides whether
	 * onCreate loads the saved file, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true and the service is bound, refreshList auto-plays track 0 once and then clears it.
	 */
	boolean listNeedsRefresh;
	
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * The list's scroll state, taken from the saved instance state and applied once in onResume,
     * then cleared so later resumes keep the live position.
     */
    private Parcelable listState;
	
	/**
	 * The refresh action item, kept only while needRefreshAction is true. Its action view shows
	 * the spinner while an expansion runs.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it once refreshMenuItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists
	 * and is saved across recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Whether the track info dialog is showing. onPrepareDialog fills the dialog only when this is
	 * true, and onCreate uses it to force a zero max age when the saved playlist is loaded.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes. With its default of 0 the two are equal.
	 */
	private int listOffset;
	
    /**
     * The activity's own playlist. It is replaced when the manager reports a loaded or expanded
     * list and may differ from the service's list; isPlayingPlaylist compares the two.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoadTask;
    
    /**
     * The seek bar is looked up lazily. onStop clears it so a restarted screen finds the view
     * again.
     */
    SeekBar seekBar; 
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing and saved
     * across recreation.
     */
    String statusText;
    
	/**
	 * The bound player service. Each use checks it for null, since it is absent before binding
	 * completes and onDestroy clears it.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	boolean cacheBound;
    AudioCacheService audioCacheService;
    
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * Read from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;    // initial value; assigned in onStart()
	/**
	 * A single Toast reused by showToast, so quick messages replace the text on screen instead of
	 * queueing behind each other.
	 */
	private Toast toast = null;
    /**
     * bindPending stops a second bindService while one is still in flight. onStop unbinds if
     * either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    
	/**
	 * Feature switches, all true here. They gate both the context menu entries and their handlers;
	 * shareActionEnabled chooses between the share action provider and removing the share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean unusedFlag = false;
	
    /**
     * Created with the constructing thread's looper, so runnables posted to it, such as track info
     * results, run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; -1 means it has not been read.
     */
    private int rotation = -1;
    
    private ServiceConnection playerConnection = new PlayerServiceConnection907(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection907(this);
    /**
     * Blinks the current-time text while playback is paused; resetProgressIndicator stops it and
     * makes the time visible again.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressCallback907(this));
    /**
     * updateSeekBar posts this runnable one second ahead while the service is playing.
     */
    Runnable seekUpdater = new SeekUpdater907(this);
	
	
   	/** 
     * Builds the "listening to" text for an item: its title with album, artist and year,
     * or its URL if it has no title.
     * @param item the audio item, may be null
     * @return the share text for the item
     */
	private String getTrackDisplayText(AudioItem item) {
    	String text;
    	if (item != null) {
    		text = item.getTitle();
    		if (text != null && text.length() > 0) {
    			final String album = item.getAlbum();
    			final String artist = item.getArtist();
    			final String year = item.getYear();
    			final boolean hasAlbum = (album != null && album.length() > 0);
    			final boolean hasArtist = (artist != null && artist.length() > 0);
    			final boolean hasYear = (year != null && year.length() > 0);
    			// Worked example: title "Song", album "A", no artist, year "1999" gives "Song (A,
    			// 1999)". With only an artist "B" it gives "Song (B)". With no album, artist or
    			// year no parentheses are added.
    			if (hasAlbum || hasArtist || hasYear) {
    				text += " (";
    				if (hasAlbum) {
    					text += album;
    					if (hasArtist)
    						text += ", " + artist;
    					if (hasYear)
    						text += ", " + year;
    				} else if (hasArtist) {
    					text += artist;
    					if (hasYear)
    						text += ", " + year;
    				} else if (hasYear) {
    					text += year;
    				}
    				text += ")";
    			}
    			// A remote item also carries its URI, so "Song (A)" becomes "Song (A) http…". An
    			// item with no title falls back to the URI alone, or to an empty string.
    			if (item.isRemote()) {
    				if (text.length() > 0)
    					text += " ";
    				text += item.getUri();
    			}
    		} else {
    			final String url = item.getUri();
    			if (url != null && url.length() > 0)
    				text = item.getUri();
    			else
    				text = "";
    		}
    	} else {
    		text = "";
    	}
    	// The text is always wrapped in the listening_to format string, so even an empty result is
    	// not empty after formatting.
    	return getString(R.string.listening_to, text);
    }
	
    
    /**
     * Asks {@link SetRingtoneService} to set the track at the given position as a ringtone,
     * notification sound or alarm sound.
     */
	private void setAsRingtone(int position, int ringtoneType) {
		// Checks run in this order: external storage mounted, playlist present, index valid, item
		// not a live stream, and telephony present for ringtones. Each failure ends in a toast
		// instead of a service call.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);

				if (item != null) {
					// A live stream has no file to copy, so it is refused for all three ringtone
					// types.
					if (item.getTrackType().isLiveStream()) {
						final String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work in the background; it receives the
						// item, the playlist's asset folder and the type, and reports back with
						// the RINGTONE_SET or ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}
	

    /**
     * Asks the playlist manager to load the saved playlist file.
     * @param maxAgeMillisecs if the cached file is older than this number, reload it
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The manager answers with PLAYLIST_LOADED, which installs the list, or
        // PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call expandPlaylist.
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.LOAD", null, this, Audio145907_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145907_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    	startService(intent);
    }
    
    
    /**
     * Initializes a list adapter if it is empty, otherwise refreshes it using the new data.
     * @param listView the activity's main {@link ListView}
     */
	void refreshList(ListView listView) {
		if (listView != null) {
	        // The first call creates the adapter. Later calls swap the new playlist into the
	        // existing adapter instead of replacing it.
	        if (getListAdapter() == null) {
	        	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145907);
	        	setListAdapter(adapter);
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	        // Restores the row and pixel offset written by saveListPosition. Both default to 0,
	        // the top of the list.
	        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	if (settings != null) {
		        final int index = settings.getInt("listIndex", 0);
		        final int top   = settings.getInt("listTop",   0);
		        getListView().setSelectionFromTop(index, top);
	    	}
	    	// Auto-play needs both lists, since it compares this activity's playlist with the
	    	// service's before deciding.
	    	if (listNeedsRefresh && playlist != null && audioService != null) {
		        final boolean isMatching = playlist.isSamePlaylist(audioService.getPlaylist());
		        // Auto-play starts track 0 when the service is stopped, or when it is paused on a
		        // different list. The flag is then cleared so this happens once per refresh.
		        if (audioService.isStopped() || (audioService.isPaused() && !isMatching)) {
		        	playTrack(0);
		        }
	    		listNeedsRefresh = false;
    		}
		}
    }
    
    
    /**
     * Fills the track info fields from stream metadata, or from the item alone if there is none.
     */
    void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
    	// empty() is compared by reference, so only that exact object, or null, takes the
    	// item-only branch.
    	if (metadata != null && metadata != TrackMetadata.empty()) {
    		final String separator = System.getProperty("line.separator");
    		// Worked example: item title "Radio X" and song title "Tune" give "Radio X", two line
    		// separators, then "Tune". An empty song title leaves just "Radio X".
    		if (metadata.getSongTitle().length() > 0)
    			trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
    		else
    			trackInfoTitle = item.getTitle();
    		// Builds one line each for online status, current and unique listeners, peak
    		// listeners, max listeners and bitrate. A non-zero status counts as online.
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
    	// Stream metadata has no artist, album or year here, so these are cleared to hide their
    	// dialog sections.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    
    /**
     * @param item the audio item to display information about
     * @param metadata the properties of the track, or null if not currently available
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
       	// Pending state is cleared first so onSaveInstanceState stops saving the item. The result
       	// is posted to the handler so the dialog update runs on the UI thread.
       	metadataTask = null;
       	pendingItem = null;
        if (handler != null)
        	handler.post(new TrackInfoPoster907(this, item, metadata));
    }
    

	private void setShuffleIndicator(PlayOrder playOrder) {
		final ImageView shuffleIndicatorImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicatorImage != null) {
			// Any value other than SHUFFLE shows the "off" image.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
    
    
    private void setPlayOrder(PlayOrder playOrder, String message) {
    	// set the activity's playlist mode, so if a new playlist is loaded it will inherit our mode
    	if (playlist != null) {
    		// Shuffling here reorders the activity's own list as soon as shuffle is turned on.
    		playlist.setPlayOrder(playOrder);
    		if (playOrder == PlayOrder.SHUFFLE)
    			playlist.shuffle();
    	}
		final Playlist roomPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (roomPlaylist != null) {
	       	roomPlaylist.setPlayOrder(playOrder);
	       	// The service's list is reshuffled only when its order differs from the activity's
	       	// list, or when there is no activity list, so a shared list is not shuffled twice into
	       	// different orders.
	       	if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !roomPlaylist.hasSameOrder(playlist) : true)) {
	       		roomPlaylist.shuffle();
	       	}
		}
		setShuffleIndicator(playOrder);
		// The choice is stored under "PLAYLIST_MODE" and read back by getPlayOrder. commit writes
		// synchronously before the toast appears.
		final SharedPreferences playerSettings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			final SharedPreferences.Editor editor = playerSettings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
    	if (message != null && message.length() > 0)
    		showToast(message);
    }
    
    
	private void setRepeatIndicator(RepeatMode mode) {
		final ImageView repeatIndicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicatorImage != null) {
			switch (mode) {
			case OFF:
				repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
    
    private void setRepeatMode(RepeatMode mode, String message) {
		// set the service state 
    	if (audioService != null)
       		audioService.setRepeatMode(mode);
    	// set the activity's mode, so if a new list is loaded it will inherit our mode
    	if (playlist != null)
    		playlist.setRepeatMode(mode);
       	
       	// The indicator and the "REPEAT_MODE" preference are updated even when neither the service
       	// nor a playlist is present.
       	setRepeatIndicator(mode);
		final SharedPreferences playerSettings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			final SharedPreferences.Editor editor = playerSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
    	
    	if (message != null && message.length() > 0)
    		showToast(message);
    }
    
    
    void updatePlayButtons(boolean isPlaying) {
    	// The pause button shows only while the service is playing this activity's list. Otherwise
    	// the play button shows, so exactly one of the two is visible whenever both are found.
    	final boolean isRoomPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
        	if (isRoomPlaying)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	if (isRoomPlaying)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * @return whether the URL has a downloaded copy in the audio cache
     */
    boolean isCached(String url) {
    	// The check is only true when the cache service is bound and a file exists at its local
    	// path for the URL. An empty or null URL is never cached.
    	return audioCacheService != null && url != null && url.length() > 0
    			&& new File(audioCacheService.getLocalPath(url)).exists();
    }
    
    
    boolean isNewHtml(String html) {
    	// Returns false for null or for the URL last recorded in lastBadHtml.
    	return html != null && !html.equals(lastBadHtml);
    }
    
    
    /**
     * Uses position of clicked item to get URL from array adapter.  Sends it to AudioService.
     * @param position the position of the clicked item
     */
    void playTrack(int position) {
        // The index is set before the service receives the playlist, so the service sees the
        // chosen track as current.
        if (playlist != null)
        	playlist.setCurrentIndex(position);
        
		// The item is read through the list adapter, which must already be set.
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
	    	if (audioService != null) {
	    		audioService.setPlaylist(playlist);
	    		audioService.refresh();
	    		// Auto-play is switched off; the explicit play intent with TRACK_INDEX starts the
	    		// track instead.
	    		audioService.setAutoPlay(false);
	       		final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
	    		startService(intent);
	    		// Clearing the cached view makes updateSeekBar set the title again from the
	    		// service's now-playing text.
	    		trackTitleView = null;  // found again in setTrackTitle()
	    		// The same play intent is used to bind when not yet bound. Once bound, the seek
	    		// bar is updated at once.
	    		if (!serviceBound) {
	    			bindPending = true;
	    			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    		} else {
	    			updateSeekBar();
	    		}
	    	}
		}
    }
    
    
    /**
     * Makes the service use the given playlist, keeping the current track if the service
     * is already playing a matching playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
    	// This method does nothing unless the service is bound and a new playlist is given.
    	if (audioService != null && newPlaylist != null) {
    		final Playlist roomPlaylist = audioService.getPlaylist();
    		if (roomPlaylist != null) {
    			// The static prepareComparison is called before each isEqualTo check.
    			Playlist.prepareComparison();
    			// If the service's list equals the activity's current one, index fixing is
    			// skipped. If it is an unrelated playlist, the method returns without giving the
    			// service the new list.
    			if (!roomPlaylist.isEqualTo(playlist)) {
    				if (!roomPlaylist.isSamePlaylist(newPlaylist))
    					return;
    				// Worked example: the service sits at index 3 but its item there no longer
    				// matches the playing item X. X is looked up in the new list, by item and then
    				// by URI, and found at 5, so the new list's current index becomes 5. If X is
    				// missing, the index stays unchanged.
    				int newPosition = roomPlaylist.getCurrentIndex();
    				if (newPosition == -1 || !AudioItem.isSame(roomPlaylist.getItem(newPosition), audioService.getCurrentItem())) {
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						newPosition = newPlaylist.indexOf(item);
    						if (newPosition == -1)
    							newPosition = newPlaylist.indexOfUri(item.getUri());
    					} else {
    						newPosition = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(newPosition))
    					newPlaylist.setCurrentIndex(newPosition);
    			}
    			// The new list takes over the service's player state before it is handed to the
    			// service.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }
    
    
    /**
     * Shows text in a toast, or updates it if it is still being displayed.
     * @param message the text to show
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
     * Used to get a printable name of the ringtone type.
     * @param ringtoneType one of {@code RingtoneManager.TYPE_ALARM},
     *        {@code RingtoneManager.TYPE_NOTIFICATION}, or {@code RingtoneManager.TYPE_RINGTONE}.
     * @return the string corresponding to the ringtone type, or throw an exception
     */
    private String getRingtoneTypeName(int ringtoneType) {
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
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
    }
    
    
    private void setTimeTotal(String timeString) {
        if (timeTotal == null)
        	timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
        	timeTotal.setText(timeString);
    }
    
    
    final void setCurrentTime(String timeString) {
        if (timeCurrent == null)
        	timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
        	timeCurrent.setText(timeString);
    }
    
    
    final void expandPlaylist() {
        // The request carries the application context and the resource ids of the track arrays, so
        // the manager expands the tracks and saves them to the JSON file.
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145907_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // The expander builds a list without tracks, carrying the name, mode and owner. The
        // manager reads it back as the current playlist and fills it from the resource ids.
        final Playlist listing = expander.setName("Audio145907/playlist_608572_608504_145907")
        		.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (listing != null) {
           	// The manager reads this static current playlist, so it must be set before
           	// startService.
           	Audio145907_PlaylistManager.setCurrentPlaylist(listing);
    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145907_track_files);
    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145907_track_titles);
    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145907_track_descriptions);
    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145907_track_types);
   			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145907_playlist.json");
    		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives in
    		// PlaylistManagerReceiver.
    		showProgress();
        } else {
			// When the build fails the old list is shown again with its saved scroll position.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
        }
    }
    
    
    final void setTrackTitle(String text) {
    	// statusText is stored even when the title view is missing, so it can be saved and
    	// reapplied later.
    	statusText = text;
        if (trackTitleView == null)
        	trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
        	trackTitleView.setText(text);
    }
    
    
    final RepeatMode getRepeatMode() {
    	RepeatMode repeat = null;
    	final SharedPreferences playerSettings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			// valueOf throws for a stored name that is not a RepeatMode. When preferences exist
			// the result is never null, so the fallback chain below runs only when no preferences
			// object is returned.
			repeat = RepeatMode.valueOf(playerSettings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
    	if (repeat == null) {
			if (playlist != null)
				repeat = playlist.getRepeatMode();
			else if (audioService != null)
				repeat = audioService.getRepeatMode();
			else
				repeat = RepeatMode.OFF;
    	}
    	return repeat;
    }
    
	
    final PlayOrder getPlayOrder() {
    	PlayOrder playOrder = null;
		final SharedPreferences playerSettings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			// Same pattern as getRepeatMode: the stored "PLAYLIST_MODE" name wins, with SEQUENTIAL
			// as the default.
			playOrder = PlayOrder.valueOf(playerSettings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
    }
    
    
    private void saveListPosition() {
        // Saves the first visible row and its top pixel offset. For example, index 12 with top -30
        // scrolls row 12 back to 30 pixels above the list top on restore.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0); 
        int top = (v == null) ? 0 : v.getTop();
    	final SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current track are written only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    
    final boolean isPlayingPlaylist() {
    	// True only when the service is bound and holds the same playlist as this activity. The
    	// receivers, buttons and seek bar use it to ignore other lists.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    
    void resetProgressIndicator() {
    	// This method does nothing until the time view has been found.
    	if (progressIndicator != null && timeCurrent != null) {
    		progressIndicator.stopBlinking();
    		timeCurrent.setVisibility(View.VISIBLE);
    	}
    }
    
    
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts
        // as no phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    
    private Intent createShareIntent() {
       	String displayText = "";
   		// The service's now-playing text is preferred unless it is the no_track placeholder, and a
   		// remote item's URI is appended. Otherwise the activity's current track is used, and the
   		// app title is the last fallback.
   		if (audioService != null && audioService.hasTrack()) {
			String room = audioService.getNowPlayingText();
			if (room != null && room.length() > 0 && !room.equals(getString(R.string.no_track)))
				displayText = getString(R.string.listening_to, room);
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (displayText.length() > 0)
					displayText += " ";
				displayText += item.getUri();
			}
   		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
   			displayText = getTrackDisplayText(playlist.getCurrentItem());
   		}

   		if (displayText.length() == 0)
   			displayText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
   		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
   		shareIntent.setType("text/plain");
   		shareIntent.putExtra(Intent.EXTRA_TEXT, displayText);
   		return shareIntent;
    }
    
    
    /**
     * Set things up to show progress in the action bar.  If not ready (eg orientation changed)
     * then do it later in onCreateOptionsMenu().
     */
    private void showProgress() {
    	// Before the menu exists, the request is remembered for onCreateOptionsMenu, for example
    	// right after a rotation.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
    	} else {
    		startProgressWhenReady = true;
    	}
    }
    
    
    void resetSeekBar() {
    	if (seekBar == null)
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null)
    		seekBar.setProgress(0);
    	// The seek bar goes back to 0 and the time reads "0:00" even when the bar is not found.
    	setCurrentTime("0:00");
    }
    
    
    final void hideProgress() {
    	if (refreshMenuItem != null)
    		refreshMenuItem.setActionView(null);
    	// The flag is cleared even without a menu item, so a pending spinner is not replayed.
    	startProgressWhenReady = false;
    }
    
    
    final void updateSeekBar() {
        // The view is looked up on every call instead of using the cached field, so the bar is
        // found again after onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	// The bar is enabled only while the service plays this activity's list; otherwise it
        	// is disabled and left as is.
        	if (audioService != null && isPlayingPlaylist()) {
            	seekBar.setEnabled(true);
            	if (audioService.hasTrack()) {
            		seekBar.setMax(audioService.getDuration());
            		if (trackTitleView == null) {
            			setTrackTitle(audioService.getNowPlayingText());
            		}
            		final int currentTime = audioService.getPosition();
                	// A position of -1 means unknown; the bar and the time then read 0 and "0:00".
                	if (currentTime != -1) {
                		seekBar.setProgress(currentTime);
                		setCurrentTime(TimeFormatter.format(currentTime));
                	} else {
                		seekBar.setProgress(0);
                		setCurrentTime("0:00");
                	}
                	final int totalTime = audioService.getDuration();
                	if (totalTime != -1)
                		setTimeTotal(TimeFormatter.format(totalTime));
                	else
                		setTimeTotal("0:00");
                	// this seekbar updater should only be running if the player is playing
                	if (audioService.isPlaying())
                		seekBar.postDelayed(seekUpdater, 1000);
            	} else {
            		seekBar.setProgress(0);
            	}
            	// A new listener is attached on each call, bound to this activity.
            	seekBar.setOnSeekBarChangeListener(new SeekBarListener907(this));
            	updatePlayButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
    }
    
    
    final void savePlaylist() {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.SAVE", null, this, Audio145907_PlaylistManager.class);
   		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145907_playlist.json");
   		// The manager reads the playlist from its static field, so it is set before the save
   		// request starts.
   		Audio145907_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }
    
    
    void startProgressIndicator() {
    	if (progressIndicator != null)
    		progressIndicator.startBlinking();
    }
    
    
    void updateModeIndicators() {
    	setShuffleIndicator(getPlayOrder());
    	setRepeatIndicator(getRepeatMode());
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	
    @Override
    public void onClick(View v) {
    	if (v != null) {
            switch (v.getId()) {
        	case R.id.play:
        		if (audioService != null) {
        			// Play gives the service this activity's list and starts its current index, or
        			// 0 when there is no list.
        			audioService.setPlaylist(playlist);
        			audioService.refresh();
        			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
        			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
	        		startService(intent);  
        		}
        		break;
        		
        	case R.id.pause:
        		if (audioService != null)
           			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        		break;
        		
        	case R.id.stop:
        		if (audioService != null)
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        		break;
        		
        	case R.id.prev:
        		// if audio is playing, send "previous" intent, else alter currentIndex and highlight
        		if (isPlayingPlaylist()) {
        			startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        		} else {
        			if (playlist != null) {
        				playlist.previous();
           				BaseAdapter adapter = (BaseAdapter) getListAdapter();
           				if (adapter != null)
           					adapter.notifyDataSetChanged();
        			} else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        		}
        		break;
        		
        	case R.id.next:
        		// if audio is playing, send "next" intent, else alter currentIndex and highlight
        		if (isPlayingPlaylist()) {
        			startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        		} else {
        			if (playlist != null) {
        				playlist.next(AdvanceReason.MANUAL);
           				BaseAdapter adapter = (BaseAdapter) getListAdapter();
           				if (adapter != null)
           					adapter.notifyDataSetChanged();
        			} else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        		}
        		break;
        		
        	case R.id.indicator_shuffle_box:
        		// The shuffle box toggles between SEQUENTIAL and SHUFFLE using the stored mode,
        		// not the playlist's own mode.
        		if (getPlayOrder() == PlayOrder.SEQUENTIAL)
        			setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		else
        			setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		break;
        		
        	case R.id.indicator_repeat_box:
        		// The repeat box cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        		final RepeatMode mode = getRepeatMode();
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
    			default:
    				break;
        		}
        		break;        		
    		}
    	}
    }
    
    
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
        // onCreateContextMenu used the list position as each entry's item id and the action as its
        // group, so the id plus listOffset is the playlist index.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
            
             // Groups 1–3 set the track as ringtone, notification or alarm. The entry is still
             // consumed when its feature flag is off.
             case 1:
            	 if (ringtoneEnabled)
            		 setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                 consumed = true;
                 break;
                 
            case 2:
           		if (notificationEnabled)
           			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                consumed = true;
                break;
                
            case 3:
           		if (alarmEnabled)
           			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                consumed = true;
                break;
                
            case 4:
           		// A share intent is started only when a playlist item was found; otherwise a toast
           		// reports the missing playlist or item.
           		if (shareEnabled) {
           			Intent intent = null;
       				if (playlist != null) {
       					final AudioItem share = playlist.getItem(index);
           				if (share != null) {
           					String displayText = getTrackDisplayText(share);
           					if (displayText.length() == 0)
           						displayText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
           					intent = new Intent(Intent.ACTION_SEND);
           					intent.setType("text/plain");
           					intent.putExtra(Intent.EXTRA_TEXT, displayText);
           				} else {
           					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
           				}
       				} else {
       					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
       				}
           			if (intent != null)
                		startActivity(intent);
           		}
                 consumed = true;
                 break;
                 
            case 6:
           		// Group 6 stores the item and opens progress dialog 3; onPrepareDialog then starts
           		// the metadata fetch for it.
           		if (playlist != null) {
           			final AudioItem listItem = playlist.getItem(index);
           			if (listItem != null) {
           				listItem.getTrackType().isLiveStream();
           				pendingItem = listItem;
           				showDialog(3);
           			}
           		}
                 consumed = true;
                 break;
                 
            case 11:
            	// Groups 11 and 12 download a cacheable, non-live item; 11 asks for auto-play
            	// afterwards and 12 does not. Without a bound cache service the request goes as a
            	// DOWNLOAD intent instead.
            	if (playlist != null) {
            		final AudioItem listItem = playlist.getItem(index);
            		if (listItem != null && listItem.isCacheable() && !listItem.getTrackType().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.startDownload(listItem.getUri(), false, true);
            			} else {
            				final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", listItem.getUri());
            				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
            				startService(intent);
            			}
            		}
            	}
                 consumed = true;
                 break;
                 
            case 12:
            	if (playlist != null) {
            		final AudioItem listItem = playlist.getItem(index);
            		if (listItem != null && listItem.isCacheable() && !listItem.getTrackType().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.startDownload(listItem.getUri(), false, false);
            			} else {
            				final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", listItem.getUri());
            				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
            				startService(intent);
            			}
            		}
            	}
                 consumed = true;
                 break;
                 
            case 13:
            	// Cancelling needs the bound cache service; without it the entry is consumed with
            	// no effect.
            	if (playlist != null && audioCacheService != null) {
            		final AudioItem listItem = playlist.getItem(index);
            		if (listItem != null) {
            			audioCacheService.cancelDownload(listItem.getUri());
            		}
            	}
                 consumed = true;
                 break;
                 
            case 14:
            	playTrack(index);
            	consumed = true;
            	break;
                 
            case 15:
            	playTrack(index);
            	consumed = true;
            	break;
                 
            case 16:
           		// Groups 16 and 17 pause or stop only when the chosen row is the current track of
           		// the list the service is playing.
           		if (audioService != null && playlist != null) {
           			final boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(index) : false; 
           			if (isCurrent) {
           				audioService.refresh();
           				audioService.setAutoPlay(false);
           				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
           			}
           		}
            	consumed = true;
            	break;
            	
            case 17:
           		if (audioService != null && playlist != null) {
           			final boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(index) : false; 
           			if (isCurrent) {
           				audioService.refresh();
           				audioService.setAutoPlay(false);
           				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
           			}
           		}
            	consumed = true;
            	break;
            	
            case 18:
           		// Rewinding seeks the service to 0 only for the current track. The cached progress
           		// for the row is reset to 0 whenever the cache service is bound, and the rows are
           		// redrawn only if something changed.
           		if (audioService != null && playlist != null) {
           			final boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(index) : false;
           			boolean changed = false;
           			if (isCurrent) {
           				audioService.refresh();
           				audioService.setAutoPlay(false);
           				audioService.seekTo(0);
           				if (audioCacheService != null)
           					audioCacheService.setProgress(playlist.getItemUri(index), 0);
           				changed = true;
           			} else if (audioCacheService != null) {
           				audioCacheService.setProgress(playlist.getItemUri(index), 0);
           				changed = true;
           			}
           			if (changed) {
               			BaseAdapter adapter = (BaseAdapter) getListAdapter();
               			if (adapter != null)
               				adapter.notifyDataSetChanged();
               		}
           		}
           		consumed = true;
            	break;
                 
            case 19:
           		// Deleting goes straight to the bound cache service, or through a DELETE intent
           		// when it is not bound.
           		if (playlist != null) {
           			final AudioItem listItem = playlist.getItem(index);
           			if (listItem != null) {
               			if (audioCacheService != null) {
               				audioCacheService.removeFile(listItem.getUri());
               			} else {
               				final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               				intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", listItem.getUri());
               				startService(intent);
               			}
           			}
           		}
                consumed = true;
                break;
                 
            	}
            }
        // Entries not handled here, including ids of -1, go to the default handling.
        if (!consumed)
        	consumed = super.onContextItemSelected(item);
		return consumed;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The stub is filled with the music_controls layout. NO_ID keeps the inflated root's own
        // ids so the buttons can be found by id below.
        ViewStub music_controls_stub = (ViewStub) findViewById(R.id.music_controls);
        if (music_controls_stub != null) {
        	music_controls_stub.setLayoutResource(R.layout.music_controls);
        	music_controls_stub.setInflatedId(View.NO_ID);
            View inflated = music_controls_stub.inflate();
            if (inflated == null) {
                music_controls_stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
		            try {
		            	// ColorParser may throw IllegalArgumentException; the default text color
		            	// is kept if it does.
		            	final int color = ColorParser.parseColor("#bebebe");
		            	trackTitle.setTextColor(color);
		            } catch (IllegalArgumentException e) {
		            	// keep the default text color
		            }
                }
            }
        }

        // The buttons are found once here and cached; updatePlayButtons reuses these fields.
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);
       	if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
        
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        	prevButton.setOnClickListener(this);
        
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        	nextButton.setOnClickListener(this);
        
		final View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
			shuffleIndicatorBox.setOnClickListener(this);
		
		final View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
			repeatIndicatorBox.setOnClickListener(this);
        
		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId((Context) this);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
	        MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
			
        final ListView listView = getListView();
        // The list gets a context menu; its entries come from onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
	        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145907_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7F333333);

        boolean gettingTrackInfo = false;
        // Restores the track info fields, the status text and the menu flags. A pending item or an
        // open dialog counts as fetching track info.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String s = "got mLastBad7Html: " + lastBadHtml;
       		pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
       		gettingTrackInfo = pendingItem != null || showingTrackInfo;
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        listNeedsRefresh = false;

        // When the manager is idle, an expandable list is loaded from the saved file with a
        // 24-hour max age, 86,400,000 ms. The age is 0 while track info is showing or being
        // fetched. A non-expandable list is built directly from the four resource arrays.
        if (!Audio145907_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145907_track_types, R.array.Audio145907_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		final long maxAge = !showingTrackInfo && !gettingTrackInfo ? 24*60*60*1000 : 0;
        		loadPlaylist(maxAge);
        	} else {
        		PlaylistExpander expander = new PlaylistExpander(this);
        		playlist = expander.setName("Audio145907/playlist_608572_608504_145907")
        				.setTracks(this, R.array.Audio145907_track_files,
        						R.array.Audio145907_track_titles,
        						R.array.Audio145907_track_descriptions,
        						R.array.Audio145907_track_types)
        				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        		refreshList(listView);
        	}
        } else {
        	// When the manager is busy, its broadcast will supply the list. Only a fresh start
        	// recomputes the expandable flag, and the spinner is requested if an expansion is
        	// running.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio145907_track_types, R.array.Audio145907_track_files);
        		needRefreshAction = playlistExpandable;
            }
        	if (Audio145907_PlaylistManager.isExpanding(this))
        		showProgress();
        }
        
        // The hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
		
    }
    
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu is built only for a valid playlist index. Each entry stores the raw list
        // position as its item id, and listOffset is added again when it is selected.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
           		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
           		// Groups 12 and 13 download a remote file into the cache and cancel that.
           		if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
           			// Download and cancel are only offered for items that are cacheable and not
           			// live streams, matching the checks in onContextItemSelected.
           			menu.add(12, info.position, 0, R.string.audio_context_menu_download);
           			menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
           		}
           	} else {
           		menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
           		// The ringtone entry needs both the feature flag and telephony.
           		if (hasPhoneService())
           			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
           	}
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
            
        // Dialog ids: 0 about, 2 track info, 3 the indeterminate "getting track info" progress
        // shown while metadata is fetched.
        case 0:
            dialog = AboutDialogHelper.createDialog(this);
            break;
            
        case 2: // track info
      		// The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
      		// reach its fields and scroll position.
      		trackInfoView = LayoutInflater.from(this)
      	    	.inflate(R.layout.audio_track_info, null);
      	    builder = new AlertDialog.Builder(this)
      	        .setTitle(R.string.track_info_dialog_title)
      	        .setView(trackInfoView)
      	        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener907(this))
      	        .setOnCancelListener(new TrackInfoCancelListener907(this));
      	    final AlertDialog trackInfoDialog = builder.create();
      	    dialog = trackInfoDialog;
      	    break;

        case 3: // fetching data
	    	final ProgressDialog fetchInfoDialog = new ProgressDialog(this);
  	    	dialog = fetchInfoDialog;
  	    	fetchInfoDialog.setMessage(getString(R.string.getting_track_info));
  	  		fetchInfoDialog.setIndeterminate(true);
  	  		fetchInfoDialog.setOnCancelListener(new ProgressCancelListener907(this));
       	    break;
            
            default:
            	dialog = super.onCreateDialog(id);
            	break;
        }
        return dialog;
    }
    
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built when the menu is created, so its text reflects
        // the track at that moment.
        if (shareActionEnabled) {
        	final MenuItem actionItem = menu.findItem(R.id.share);
        	if (actionItem != null) {
        		final ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        		if (actionProvider != null) {
        			actionProvider.setShareHistoryFileName("share_history.xml");
        			actionProvider.setShareIntent(createShareIntent());
        		}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
    	// The refresh item exists only for expandable lists. A spinner requested before the menu
    	// existed is shown now.
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (startProgressWhenReady)  // earlier we were asked to show the progress later when it might be possible
    			showProgress();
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
    	AudioService audio = audioService;
    	// The metadata fetch is cancelled and the pending item dropped as the activity goes away.
    	if (metadataTask != null) {
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
    	pendingItem = null;
    	audioService = null;
        // The background image's drawables are released and the field cleared.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// A click plays the tapped row at once, converting the list position to a playlist index.
    	final int index = position + listOffset;
        if (index >= 0)
        	playTrack(index);
    	super.onListItemClick(l, v, position, id);
    }
    
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) 
        {
        case R.id.stop:
        	if (audioService != null)
        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	consumed = true;
        	break;
        	
        // The scroll position is saved before expanding, so refreshList can restore it once the
        // new list arrives.
        case R.id.refresh:
        	saveListPosition();
        	expandPlaylist();
            consumed = true;
            break;
        	
        case R.id.share:
        	startActivity(createShareIntent());
        	consumed = true;
        	break;
        	
        // Shuffle choices leave consumed false, so the item also reaches MenuHelper and the
        // default handling.
        case R.id.shuffle_mode_on:
        	setPlayOrder(PlayOrder.SHUFFLE, null);
        	break;
        	
        case R.id.shuffle_mode_off:
        	setPlayOrder(PlayOrder.SEQUENTIAL, null);
        	break;
        	
        case R.id.repeat_mode_off:
        	// The repeat choices are applied only when a playlist exists; otherwise they also fall
        	// through.
        	if (playlist != null) {
           		setRepeatMode(RepeatMode.OFF, null);
       		consumed = true;
        	}
        	break;
        	
        case R.id.repeat_mode_single:
        	if (playlist != null) {
           		setRepeatMode(RepeatMode.ONE_TRACK, null);
       		consumed = true;
        	}
        	break;
        	
        case R.id.repeat_mode_all:
        	if (playlist != null) {
           		setRepeatMode(RepeatMode.ALL_TRACKS, null);
       		consumed = true;
        	}
        	break;
        	
        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService audio = audioService;
        	}
        	// This entry always shows the no_current_track toast.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	consumed = true;
        	break;
        	
        }
        // Items not handled above go to MenuHelper and then to super.
        return consumed || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshList can restore it.
        saveListPosition();
        retainingInstance = false;
    }
    
    
    /**
     * Populates the track info dialog (only if it is currently being displayed) with the
     * current metadata information, or starts fetching the metadata.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        
        case 2:
        	// Each of the five sections — artist, album, year, Shoutcast and description — shows
        	// its heading, divider and text only when its field is non-empty, and hides all three
        	// otherwise.
        	if (showingTrackInfo && trackInfoView != null) {
            	TextView trackTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            	if (trackTitleText != null) {
            		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            			trackTitleText.setText(trackInfoTitle);
            		else
            			trackTitleText.setText(getString(R.string.track_has_no_title));
            	}
            	View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            	View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            	TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            		if (artistHeadingView != null)
            			artistHeadingView.setVisibility(View.VISIBLE);
            		if (artistLineView != null)
            			artistLineView.setVisibility(View.VISIBLE);
            		if (artistTextView != null) {
            			artistTextView.setText(trackInfoArtist);
            			artistTextView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (artistHeadingView != null)
            			artistHeadingView.setVisibility(View.GONE);
            		if (artistLineView != null)
            			artistLineView.setVisibility(View.GONE);
            		if (artistTextView != null)
            			artistTextView.setVisibility(View.GONE);
            	}
            	View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            	View albumLineView = trackInfoView.findViewById(R.id.album_line);
            	TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            		if (albumHeadingView != null)
            			albumHeadingView.setVisibility(View.VISIBLE);
            		if (albumLineView != null)
            			albumLineView.setVisibility(View.VISIBLE);
            		if (albumTextView != null) {
            			albumTextView.setText(trackInfoAlbum);
            			albumTextView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (albumHeadingView != null)
            			albumHeadingView.setVisibility(View.GONE);
            		if (albumLineView != null)
            			albumLineView.setVisibility(View.GONE);
            		if (albumTextView != null)
            			albumTextView.setVisibility(View.GONE);
            	}
            	View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            	View yearLineView = trackInfoView.findViewById(R.id.year_line);
            	TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            	if (trackInfoYear != null && trackInfoYear.length() > 0) {
            		if (yearHeadingView != null)
            			yearHeadingView.setVisibility(View.VISIBLE);
            		if (yearLineView != null)
            			yearLineView.setVisibility(View.VISIBLE);
            		if (yearTextView != null) {
            			yearTextView.setText(trackInfoYear);
            			yearTextView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (yearHeadingView != null)
            			yearHeadingView.setVisibility(View.GONE);
            		if (yearLineView != null)
            			yearLineView.setVisibility(View.GONE);
            		if (yearTextView != null)
            			yearTextView.setVisibility(View.GONE);
            	}
            	View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            	View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            	TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            		if (shoutcastHeadingView != null)
            			shoutcastHeadingView.setVisibility(View.VISIBLE);
            		if (shoutcastLineView != null)
            			shoutcastLineView.setVisibility(View.VISIBLE);
            		if (shoutcastTextView != null) {
            			shoutcastTextView.setText(trackInfoShoutcast);
            			shoutcastTextView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (shoutcastHeadingView != null)
            			shoutcastHeadingView.setVisibility(View.GONE);
            		if (shoutcastLineView != null)
            			shoutcastLineView.setVisibility(View.GONE);
            		if (shoutcastTextView != null)
            			shoutcastTextView.setVisibility(View.GONE);
            	}
            	View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            	View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
            	TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            		if (descriptionHeadingView != null)
            			descriptionHeadingView.setVisibility(View.VISIBLE);
            		if (descriptionLineView != null)
            			descriptionLineView.setVisibility(View.VISIBLE);
            		if (descriptionTextView != null) {
            			descriptionTextView.setText(trackInfoDescription);
            			descriptionTextView.setVisibility(View.VISIBLE);
            	        // The scroll view gets a ScrollPoster posted to its queue, so it runs
            	        // after the current pass rather than during preparation.
            	        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
           			    if (scrollView != null)
           			    	scrollView.post(new ScrollPoster(this, scrollView));
            		}
            	} else {
            		if (descriptionHeadingView != null)
            			descriptionHeadingView.setVisibility(View.GONE);
            		if (descriptionLineView != null)
            			descriptionLineView.setVisibility(View.GONE);
            		if (descriptionTextView != null)
            			descriptionTextView.setVisibility(View.GONE);
            	}
        	}
        	break;

        case 3:
        	// Live streams fetch Shoutcast metadata unless their URL equals lastBadHtml, in which
        	// case empty metadata is shown at once. Other items read metadata from an asset or
        	// from the stream.
        	AudioItem item = pendingItem;
        	if (item != null) {
        		final boolean isLive = item.getTrackType().isLiveStream();
    	    	if (isLive) {
    	    		if (isNewHtml(item.getUri())) {       	
    	    			pendingItem = item;
    	    			final ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(this, item);
    	    			final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
            			metadataTask = fetchTask;
    	    			fetchTask.execute(item.getUri());
    	    		} else {
    	    			postTrackInfo(item, TrackMetadata.empty());
    	    		}
    	    	} else {
        			pendingItem = item;
        			final TrackMetadataCallback907 callback = new TrackMetadataCallback907(this, item);
        			if (item.isAsset()) {
        				AssetMetadataTask assetMetadataTask = new AssetMetadataTask(callback);
            			metadataTask = assetMetadataTask;
        				try {
        					String filename = item.getUri();
        	                String audioFolder = playlist != null ? playlist.getFolder() : null;
        	                // Asset paths are joined to the playlist folder, for example folder
        	                // "audio" and uri "a.mp3" open "audio/a.mp3".
        	                if (audioFolder != null && !"".equals(audioFolder)) {
        	                    filename = audioFolder + "/" + filename;
        	                }
        					final AssetFileDescriptor afd = getAssets().openFd(filename);
        					assetMetadataTask.execute(afd);
        				} catch (IOException e) {
        					// If the asset cannot be opened, the pending state is cleared and
        					// ErrorPoster is posted so the dialog can report the failure on the UI
        					// thread.
        					e.printStackTrace();
        					metadataTask = null;
        		        	pendingItem = null;
        		            if (handler != null)
        		            	handler.post(new ErrorPoster(this, item));
        				}
        			} else {
        				StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
            			metadataTask = streamInfoTask;
                		streamInfoTask.execute(item.getUri());
        			}
    	    	}
        	} else {
	        	// Without a pending item, for example after a restore, EmptyPoster is posted
	        	// instead.
	        	if (handler != null)
	        		handler.post(new EmptyPoster(this));
        	}
        	break;
        }
    }

    
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       	MenuItem item = menu.findItem(R.id.shuffle_mode);
       	if (item != null) {
       		SubMenu submenu = item.getSubMenu();
       		if (submenu != null) {
       			// Checks the submenu entry that matches the stored play order.
       			MenuItem checkableItem = submenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL
   						? R.id.shuffle_mode_off
   						: R.id.shuffle_mode_on);
       			if (checkableItem != null)
       				checkableItem.setChecked(true);
       		}
       	}
       	item = menu.findItem(R.id.repeat_mode);
   		if (item != null) {
   			SubMenu submenu = item.getSubMenu();
   			if (submenu != null) {
   				final RepeatMode mode = getRepeatMode();
   				int id;
   				// Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the "off" entry.
   				switch (mode) {
   				case OFF:
   					id = R.id.repeat_mode_off;
   					break;
   				case ONE_TRACK:
   					id = R.id.repeat_mode_single;
   					break;
   				case ALL_TRACKS:
   					id = R.id.repeat_mode_all;
   					break;
   				default:
   					id = R.id.repeat_mode_off;
   					break;
       			}
   				MenuItem checkableItem = submenu.findItem(id);
   				if (checkableItem != null)
   					checkableItem.setChecked(true);
       		}
   		}
   		return super.onPrepareOptionsMenu(menu);
    }
    
    
    @Override
    protected void onRestart() {
    	super.onRestart();
        // Only expandable lists react here: an EXPANDED status expands again, while a SAVED status
        // reloads the file with a 24-hour max age.
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
        	PlaylistStatus status = Audio145907_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        		expandPlaylist();
        	else if (status == PlaylistStatus.SAVED)
        		loadPlaylist(24*60*60*1000);  // 24 hours
        }
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
    	super.onRestoreInstanceState(inState);
    	listState = inState.getParcelable("listState");
    }
    
    
    @Override 
    protected void onResume() { 
    	super.onResume();  
    	// Restored once, then cleared, so later resumes keep the user's current position.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
			listState = null;
    	}
		LifecycleHelper.onResume(this);
    }
    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change, such as a rotation; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    
    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); 
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending item is saved only while a fetch is outstanding. The scroll position is
        // taken only while the dialog is showing.
        if (pendingItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);

    	// The service is bound without starting it. PLAYER_TYPE 0 matches the value sent by the
    	// play button.
    	if (!serviceBound && !bindPending) {
    		bindPending = true;
            final Intent intent  = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    	}

        // Receivers are registered only when their field is null. onStop nulls each one after
        // unregistering, so each start registers once.
        if (audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
        }
       
        if (setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null)
        		registerReceiver(setRingtoneReceiver, intentFilter);
        }
        
        if (playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null)
            	registerReceiver(playlistManagerReceiver, intentFilter);
        }
        
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
        	intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	// This receiver gets its activity by field rather than constructor, assigned before
        	// registration so onReceive never sees a null activity.
        	audioCacheServiceReceiver = new AudioCacheServiceReceiver();
        	audioCacheServiceReceiver.activity = this;
        	registerReceiver(audioCacheServiceReceiver, intentFilter);
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
    	// The seek bar is updated at once; if the service is not yet bound it is disabled until
    	// binding completes.
    	updateSeekBar();
    }
    
    
    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145907 activity) {
    	// The task is cancelled with interruption and the field cleared, so refreshCacheState can
    	// start a fresh one.
    	if (activity.progressTask != null) {
    		activity.progressTask.cancel(true);
    		activity.progressTask = null;
    	}
    }
    
    
    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
    	clearCacheState(this);
    	// A new task per call; the old one was cancelled just before.
    	progressTask = new ProgressTask();
    	progressTask.activity = this;
    	progressTask.execute();
    }
    
    
    @Override
    protected void onStop() {
        // An expandable list is saved before the services and receivers are released.
        super.onStop();
        // An expandable list is written out when the screen leaves view, unless the manager is
        // already saving or expanding it.
        if (playlistExpandable && !Audio145907_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        // The cache-state task is cancelled before its cache service is unbound below.
        if (progressTask != null) {
        	progressTask.cancel(true);
        	progressTask = null;
        }
		// Unbinding also covers a bind that is still pending, so the connection is never left
		// registered.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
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
        	// The cache service is unbound together with its receiver, mirroring onStart where
        	// both are set up in one block.
        	unbindService(cacheConnection);
        }
        
    	// The cached views are cleared so they are looked up again after restart, and any spinner
    	// is hidden.
    	trackTitleView = null;
    	seekBar = null;
        hideProgress();
    	LifecycleHelper.onStop(this);
    }
    
	@Override
    protected void onUserLeaveHint() {
    	AudioService audio = audioService;
    }


	/**
	 * Receives cache service broadcasts: status changes, finished downloads, deletions and loads.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio145907 activity;

	    @Override 
	    public void onReceive(Context context, Intent intent) {
	  		Audio145907 activity = this.activity;
	  		// Each cache report redraws the rows and runs the cache-state task again. A download
	  		// that ends in ERROR or CANCELLED is also told in a toast.
	  		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	  		if (adapter != null)
	  			adapter.notifyDataSetChanged();
	  		activity.refreshCacheState();
	  		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
	  		// A download that ends in ERROR shows download_failed; one that ends in CANCELLED
	  		// shows download_cancelled.
	  		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
	  			Toast.makeText(activity, CacheState.ERROR.name().equals(status) ? R.string.download_failed
	  					: R.string.download_cancelled, Toast.LENGTH_LONG).show();
	  		}
	    }
	}


	public static class AudioServiceReceiver extends BroadcastReceiver {

	    final Audio145907 activity;

	    public AudioServiceReceiver(Audio145907 in) {
	        super();
			activity = in;
	    }
	    
	    @Override 
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Broadcasts are ignored unless the service is playing this activity's list, so
	        // another list's state never changes this screen.
	        if (activity.isPlayingPlaylist()) {
		        if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
		        	String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
		        	intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
		        	PlayerState playerState = null;
		        	if (state != null) {
		        		try {
		        			// An unknown or missing state string is dropped by returning early,
		        			// before the rows are redrawn.
		        			playerState = PlayerState.valueOf(state);
		        		} catch (IllegalArgumentException e) {
		        			playerState = null;
		        		}
		        	}
		        	if (playerState == null)
		        		return;
			        switch (playerState) {
		        	// Preparing shows the new title and the pause button and resets the bar to 0.
		        	// Playing refreshes the bar and restarts the one-second updates. Paused starts
		        	// the blinking time.
		        	case Preparing:
		        		if (activity.audioService != null)
		        			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	 					activity.updatePlayButtons(true);
	 					activity.resetProgressIndicator();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
	 					activity.setCurrentTime("0:00");
		    	    	break;
		        	case Stopped:
		        		activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.resetProgressIndicator();
	    				// On stop the title is blanked unless it already shows the no_track
	    				// placeholder.
	    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    					activity.setTrackTitle("");
	    				}
		    			break;
		        	case Playing:
		        		activity.updateSeekBar();
		        		activity.updatePlayButtons(true);
		        		activity.resetProgressIndicator();
		    	    	break;
		        	case Paused:
						activity.updatePlayButtons(false);
						activity.startProgressIndicator();
						break;
		        	default:
		        		break;
			        }
		    		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    		if (adapter != null)
		    			adapter.notifyDataSetChanged();
		    		// The cache entries follow the player's new state too.
		    		activity.refreshCacheState();
		        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
		        	if (activity.seekBar != null) {
		        		int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
		        		activity.seekBar.setProgress(position);
		        		activity.setCurrentTime(TimeFormatter.format(position));
		        	}
		        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String metadata = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
					// Empty now-playing text shows no_track. Non-empty text is blanked while the
					// service is stopped, unless the title already shows no_track.
					if (metadata == null || metadata.length() == 0) {
						metadata = activity.getString(R.string.no_track);
					} else {
						// if not playing, don't show the text
						if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
								&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							metadata = "";
						}
					}
					activity.setTrackTitle(metadata);
		        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
		        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
		        	String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
		        	// An error message replaces the title line; a null message leaves it as it
		        	// was.
		        	if (errorMessage != null) {
		    			activity.setTrackTitle(errorMessage);
		        	}
		        }
	        }
	    }

	}


	/**
	 * Receives the playlist manager's results and installs each loaded or expanded list into the
	 * activity and, when appropriate, into the service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

	    final Audio145907 activity;

	    public PlaylistManagerReceiver(Audio145907 aca) {
	        super();
			activity = aca;
	    }

	    @Override 
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    		// Computed before the playlist is replaced: true when the service has no list or
	    		// holds the same list as the activity's old one, so the new list may take its
	    		// place.
	    		boolean isPlaylistInService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	    		RepeatMode repeat = activity.getRepeatMode();
	    		PlayOrder shuffle = activity.getPlayOrder();
	        	Playlist newPlaylist = Audio145907_PlaylistManager.getCurrentPlaylist();
	    		if (newPlaylist != null) {
	        		// The new list takes on the stored repeat and shuffle modes before it is
	        		// synced, shown and saved.
	        		activity.playlist = newPlaylist;
	        		activity.playlist.setRepeatMode(repeat);
	        		activity.playlist.setPlayOrder(shuffle);
	        		activity.syncServicePlaylist(activity.playlist);
	        		activity.refreshList(activity.getListView());
	        		activity.updateModeIndicators();
	        		activity.savePlaylist();
	        		if (isPlaylistInService) {
	        			activity.audioService.setPlaylist(activity.playlist);
	        			activity.audioService.refresh();
	        		}
	        		activity.updateSeekBar();
	               	// If the service is paused on this list, the time starts blinking again.
	               	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
	               		activity.startProgressIndicator();
	               	}
	        	}
	        }  else if ("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        	// No saved file could be used, so the list is expanded from the resource arrays.
	        	activity.expandPlaylist();
	        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    		// Same steps as PLAYLIST_LOADED, but without saving, and the spinner is hidden at
	    		// the end.
	    		boolean isPlaylistInService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	    		RepeatMode repeat = activity.getRepeatMode();
	    		PlayOrder shuffle = activity.getPlayOrder();
	        	Playlist newPlaylist = Audio145907_PlaylistManager.getCurrentPlaylist();
	    		if (newPlaylist != null) {
	        		activity.playlist = newPlaylist;
	        		activity.playlist.setRepeatMode(repeat);
	        		activity.playlist.setPlayOrder(shuffle);
	        		activity.syncServicePlaylist(activity.playlist);
	        		activity.refreshList(activity.getListView());
	        		activity.updateModeIndicators();
	        		if (isPlaylistInService) {
	        			activity.audioService.setPlaylist(activity.playlist);
	        			activity.audioService.refresh();
	        		}
	        	}
	        	activity.hideProgress();
	        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.ERROR".equals(action)) {
	        	String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
	        	PlaylistStatus playlistStatus = null;
	        	if (status != null) {
	        		try {
	        			playlistStatus = PlaylistStatus.valueOf(status);
	        		} catch (IllegalArgumentException e) {
	        			playlistStatus = null;
	        		}
	        	}
	        	// Only an ERROR_EXPANDING status hides the spinner; other statuses and unknown
	        	// strings are ignored.
	        	if (playlistStatus != null) {
	        		switch (playlistStatus) {
	        		case ERROR_EXPANDING:
	        			activity.hideProgress();
	        			break;
	        		default:
	        			break;
	        		}
	        	}
	        }
	    }
	    
	}


	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR results of requests sent by
	 * setAsRingtone.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

	    final Audio145907 activity;

	    public SetRingtoneReceiver(Audio145907 aca) {
	        super();
			activity = aca;
	    }

	    @Override 
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
	        }
	    }
	    
	}

}
