/*
 * Runs the list screen for one fixed audio playlist: it shows the tracks, drives a separately
 * running player service through direct calls and start intents, and offers per-track ringtone,
 * share, cache and track-info actions. The playlist is either built straight from resource arrays
 * or obtained from a playlist manager service that loads, expands and saves it, with results
 * arriving through broadcast receivers that onStart registers and onStop unregisters. onStart also
 * binds the player and cache services, and methods check audioService and cacheService for null
 * before use. Repeat and shuffle modes are kept in shared preferences and pushed to both the
 * screen's playlist and the service's.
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

public class Audio146001 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one helper is shared by every instance of this screen.
	 */
	static private HomeAsUpHelper themeProvider = new HomeAsUpHelper();
	static private boolean autoStart = true;
	/**
	 * The cache-state task currently running. refreshCacheState replaces it, while clearCacheState
	 * and onStop cancel it.
	 */
	private CacheRefreshTask trackInfoTask;
	/**
	 * List scroll state read in onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The refresh action item. It is null until the options menu is built, and null when the menu
	 * drops refresh; showRefreshProgress then only sets progressPending.
	 */
	private MenuItem refreshItem;
    /**
     * Set when the spinner is requested before the refresh item exists; onCreateOptionsMenu shows
     * the spinner then. Saved and restored with the instance state.
     */
    private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it only for an expandable
	 * playlist, or restores it from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Theme id from MenuHelper, read in onCreate while still -1 and then used for the action bar
	 * and the share fallback text.
	 */
	int playerType = -1;
	private PlayerType playbackType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested together stop onStart from calling bindService again while a
	 * bind is pending. onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean contextShareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * True when the track list comes through the playlist manager service (load, expand, save)
	 * rather than being built directly in onCreate.
	 */
	private boolean playlistExpandable;
    private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView timeTotal;
    TextView timeCurrent;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; saved with the
     * instance state and compared with no_track by the receivers.
     */
    String statusText;
    SeekBar seekBar;
    /**
     * True while the track-info dialog is shown. It makes onCreate request an immediate playlist
     * load, and it controls whether onPrepareDialog fills the dialog.
     */
    boolean showingTrackInfo;
    private final Handler handler = new Handler();
    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    private Audio146001$PlaylistManagerReceiver playlistReceiver;
    private Audio146001$SetRingtoneReceiver ringtoneReceiver;
	boolean dirty = false;
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	private Audio146001$AudioServiceReceiver audioServiceReceiver;
	private Audio146001$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
    /**
     * Posted on the seek bar one second after each updateSeekBar call while the service is
     * playing.
     */
    Runnable seekUpdater = new ProgressUpdater3(this);
    ProgressIndicator ticker = new ProgressIndicator(new VisibilityToggler(this));
    AudioService audioService;
    AudioCacheService cacheService;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	Playlist playlist;
    /**
     * The item whose track info dialog 3 should fetch. Context-menu group 6 sets it, it is saved
     * across recreation, and applyTrackInfo clears it.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running metadata fetch started by onPrepareDialog; onDestroy cancels it.
     */
    MetadataTask infoTask;
    /**
     * URL compared by hasChangedHtml: when a live stream's URI equals it, the info dialog skips
     * the network fetch and shows empty metadata. It is kept across recreation.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's text, saved only while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * When true, refreshList may start track 0 and then clears it; onCreate resets it to false.
     */
    boolean pendingScroll;
    boolean serviceRunning;
    PlaylistLoadTask playlistLoadTask;

    /**
     * Builds the share text for one item. With a title, the non-empty artist, album and year are
     * added in parentheses; for example title Song, artist A, empty album and year 1999 give "Song
     * (A, 1999)". A remote item then gets a space and its URI. With no title, only the URI is
     * used, and with neither the inner text is empty. The result always passes through the
     * listening_to format.
     */
    private String buildNowPlayingText(AudioItem currentTrack) {
        String trackText = "";
        if (currentTrack != null) {
            String trackTitle = currentTrack.getTitle();
            if (trackTitle == null || trackTitle.length() <= 0) {
                String trackUrl = currentTrack.getUri();
                if (trackUrl != null && trackUrl.length() > 0) {
                    trackText = currentTrack.getUri();
                }
            }
            else {
                // trackTitle2, trackTitle3 and trackTitle4 hold the artist, album and year, and
                // haveSongTitle, haveAlbumTitle and haveArtistName test them in that same order.
                String trackTitle2 = currentTrack.getArtist();
				String trackTitle3 = currentTrack.getAlbum();
				String trackTitle4 = currentTrack.getYear();
				boolean haveSongTitle = (trackTitle2 != null && trackTitle2.length() > 0);
				boolean haveAlbumTitle = (trackTitle3 != null && trackTitle3.length() > 0);
				boolean haveArtistName = (trackTitle4 != null && trackTitle4.length() > 0);
                // Commas separate only the parts that are present, so an item with just a year
                // gets "Title (1999)" and never a leading comma.
                if (haveSongTitle || haveAlbumTitle || haveArtistName) {
                    trackTitle = trackTitle + " (";
                    if (haveSongTitle) {
                        trackTitle = trackTitle + trackTitle2;
                        if (haveAlbumTitle) {
                            trackTitle = trackTitle + ", " + trackTitle3;
                        }
                        if (haveArtistName) {
                            trackTitle = trackTitle + ", " + trackTitle4;
                        }
                    }
                    else if (haveAlbumTitle) {
                        trackTitle = trackTitle + trackTitle3;
                        if (haveArtistName) {
                            trackTitle = trackTitle + ", " + trackTitle4;
                        }
                    }
                    else if (haveArtistName) {
                        trackTitle = trackTitle + trackTitle4;
                    }
                    trackTitle = trackTitle + ")";
                }
                // The URI is added after the title only for remote items, with one space between
                // them when a title exists.
                if (currentTrack.isRemote()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + currentTrack.getUri();
                }
                trackText = trackTitle;
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists and that the
     * index is valid. Live streams are refused, and so is the phone ringtone type on a device
     * without telephony. Otherwise SetRingtoneService is started with the item, the playlist
     * folder and the type. Every refusal is reported in a long toast.
     */
    private void setAsRingtone(int selection, int ringtoneType) {
        boolean canWrite = false;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            canWrite = true;
        }
        if (canWrite) {
            if (playlist != null) {
                AudioItem audioItem = null;
				// An out-of-range index leaves the item null, which leads to the
				// could-not-get-item toast rather than an exception.
				if (playlist.isValidIndex(selection)) {
                	audioItem = playlist.getItem(selection);
                }
                if (audioItem != null) {
                	if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                	}
                	else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                	}
                	else {
                    	final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    	serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
                    	serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    	serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    	startService(serviceIntent);
                	}
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file. maxAge is in milliseconds: onCreate
     * passes 0 while track info is showing or pending and one day otherwise, and onRestart passes
     * one day.
     */
    private void requestPlaylistLoad(long maxAge) {
		final Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.LOAD", null, this, Audio146001_PlaylistManager.class);
		serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146001_playlist.json");
        serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
    }

    /**
     * Binds the current playlist to the list. The first call creates the adapter and later calls
     * swap the playlist into the same adapter. It then restores the scroll position saved by
     * saveListPosition and may start playback when pendingScroll is set. A null listView does
     * nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146001));
            }
        	else {
            	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            	if (adapter != null) {
                	adapter.setPlaylist(playlist);
            	}
        	}
            // Index and pixel offset default to 0 when nothing has been saved yet, so the list
            // opens at its first row.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingScroll && playlist != null && audioService != null) {
            	// scrollToTop is true when the service already plays from the same source; in that
            	// case a paused service is left alone and nothing restarts.
            	final boolean scrollToTop = playlist.isSamePlaylist(audioService.getPlaylist());
                // For example, a service paused on another playlist gives scrollToTop false, so
                // track 0 starts; paused on this one, nothing is started. A stopped service always
                // starts track 0.
                if (audioService.isStopped()
                		|| (audioService.isPaused() && !scrollToTop)) {
                	playTrack(0);
                }
                pendingScroll = false;
            }
        }
    }

    /**
     * Fills the info dialog fields from the item and any fetched stream metadata.
     * TrackMetadata.empty() is compared by identity, so that instance counts as no metadata, the
     * same as null. Artist, album and year are always cleared, so onPrepareDialog hides those
     * three sections.
     */
    void setTrackInfo(AudioItem trackItem, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A stream song title is placed under the item title after two line separators, giving
            // for example "Station" then a blank line then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = trackItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = trackItem.getTitle();
            }
            // Five lines: online or offline by a status other than 0, current and unique
            // listeners, peak, maximum and bitrate, each formatted from its string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = trackItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.getDescription();
    }

    /**
     * Clears the pending task and item before posting, so a new info request can start at once.
     * The result is applied through handler, which was created with the activity, so
     * TrackInfoApplier runs on that thread after the current callback returns.
     */
    void applyTrackInfo(AudioItem trackInfoItem , TrackMetadata metadata) {
    	infoTask = null;
    	gettingTrackInfo = null;
    	if (handler != null) {
    		handler.post(new TrackInfoApplier(this, trackInfoItem , metadata));
    	}
    }

    /**
     * Any order other than SHUFFLE shows the off icon. A layout without the indicator is skipped.
     */
    void updateShuffleIcon(PlayOrder shuffleMode) {
    	ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {
        	switch (shuffleMode) {
    			case SEQUENTIAL:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    				break;
    			case SHUFFLE:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    				break;
    			default:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    				break;
    		}
    	}
	}

    /**
     * Sets the new order on the screen's playlist and shuffles it when turning shuffle on. The
     * service's playlist gets the same order and is shuffled too, unless hasSameOrder reports it
     * already matches the screen's playlist; with no local playlist it is always shuffled. The
     * mode is then stored under PLAYLIST_MODE, which getShuffleMode reads, and the message is
     * toasted if it is not empty.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
		if (playlist != null) {
        	playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
    	Playlist servicePlaylist = null;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
		if (servicePlaylist != null) {
        	servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE
				&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
    	updateShuffleIcon(shuffleMode);
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    	    SharedPreferences.Editor configEditor = settings.edit();
    	    if (configEditor != null) {
            	configEditor.putString("PLAYLIST_MODE", shuffleMode.name());
    	    	// commit writes synchronously, so a getShuffleMode call right after sees the new
    	    	// value.
    	    	configEditor.commit();
    	    }
    	}
    	if (message != null && message.length() > 0) {
        	showToast(message);
    	}
    }

    /**
     * Maps each repeat mode to its indicator drawable; any other value shows the off icon.
     */
    void updateRepeatIcon(RepeatMode repeatMode) {
    	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
        	switch (repeatMode) {
    			case OFF:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    				break;
    			case ONE_TRACK:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    				break;
    			case ALL_TRACKS:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    				break;
    			default:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    				break;
    		}
    	}
	}

    /**
     * Pushes the mode to the service and the local playlist, updates the icon and stores it under
     * REPEAT_MODE for getRepeatMode. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    	    SharedPreferences.Editor configEditor = settings.edit();
    	    if (configEditor != null) {
            	configEditor.putString("REPEAT_MODE", repeatMode.name());
    	    	configEditor.commit();
    	    }
    	}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
    }

    /**
     * Shows exactly one of the two buttons. The pause button is shown only when asked for and this
     * screen's playlist is the one the service holds; for example, a request for pause while
     * another playlist plays still shows play. Each button is looked up once and then kept.
     */
    void updatePlayPauseButtons(boolean showPause) {
    	showPause = (showPause && isPlayingThisPlaylist());
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (showPause) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
            	playButton.setVisibility(View.VISIBLE);
        	}
        }
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
        if (pauseButton != null) {
        	if (showPause) {
            	pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the local path
     * the service maps that URI to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null URL counts as unchanged, so no fetch is started for it.
     */
    boolean hasChangedHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Makes the selected index current, gives the service this playlist and sends it a play intent
     * for that index. The item is read from the list adapter, so the adapter must already be set.
     * Nothing is sent while audioService is null.
     */
    void playTrack(int selection) {
		if (playlist != null) {
			playlist.setCurrentIndex(selection);
		}
        AudioItem selectedAudio = (AudioItem)getListAdapter().getItem(selection);
        if (selectedAudio != null) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.refresh();
				audioService.setAutoPlay(false);
        		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			int epIndex = selection;
    			playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", epIndex);
    			startService(playIntent);
    			// Forgets the cached title view, so the next setTrackTitle finds it again and the
    			// next updateSeekBar sets the title from the service.
    			trackTitleView = null;
    			// If the service is not bound yet, the same play intent is used to bind it;
    			// otherwise the seek bar is refreshed at once.
    			if (!serviceBound) {
					bindRequested = true;
    				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
    			}
    			else {
    	    		updateSeekBar();
    			}
        	}
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. If the service's
     * playlist equals this screen's, only the player state is copied. If it differs but comes from
     * the same source, the current index is carried over; if it comes from another source, the
     * method returns and the service keeps its own playlist. The equality test uses this.playlist,
     * which the receivers set to newPlaylist before calling.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist
                    int servicePlayingIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlayingIndex == -1
                        || !AudioItem.isSame(servicePlaylist.getItem(servicePlayingIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlayingIndex = newPlaylist.indexOf(currentItem);
                            if (servicePlayingIndex == -1) {
                                servicePlayingIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            servicePlayingIndex = -1;
                        }
                    }
                    // An index of -1 (item not found, or no current item) leaves newPlaylist's
                    // loaded current index unchanged.
                    if (newPlaylist.isValidIndex(servicePlayingIndex)) {
                        newPlaylist.setCurrentIndex(servicePlayingIndex);
                    }
                }
                // Even when the playlists are equal, the new playlist takes the service's state,
                // so rows show playing or paused correctly.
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
    	// The helper runs before super.onBackPressed, which may finish the activity.
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * A single Toast is reused, so quick repeated mode changes replace one message instead of
     * stacking several. Null or empty text shows nothing.
     */
    private void showToast(String toastMessage) {
    	if (toastMessage != null && toastMessage.length() > 0) {
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
        	if (toast != null) {
    			toast.setText(toastMessage);
    			toast.show();
        	}
    	}
    }

	@Override
	public void onClick(View target) {
		if (target != null) {
			int targetId = target.getId();
			if (targetId == R.id.play) {
				if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                	int epIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", epIndex);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (targetId == R.id.pause) {
		        if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
		        }
			}
			else if (targetId == R.id.stop) {
		        if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (targetId == R.id.prev) {
		    	// isPlayingThisPlaylist also checks that audioService is not null, so the service
		    	// calls below cannot see a null service.
		    	if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
		    	}
		    	else if (playlist != null) {
		    		playlist.previous();
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			}
			else if (targetId == R.id.next) {
		    	if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
		    	}
		    	else if (playlist != null) {
		    		playlist.next(AdvanceReason.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			}
			else if (targetId == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as on, so each press lands on SHUFFLE or
				// SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (targetId == R.id.indicator_repeat_box) {
				RepeatMode repeatModeLocal = getRepeatMode();
				switch (repeatModeLocal) {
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
		boolean handled = false;
    	int selection = item.getItemId();
    	if (selection != -1) {
    		selection += listOffset;
        	switch(item.getGroupId())
        	{
            	case 1: {
        			if (ringtoneEnabled) {
            			setAsRingtone(selection, RingtoneManager.TYPE_RINGTONE);
        			}
        			handled = true;
            		break;
            	}
            	case 2: {
        			if (notificationEnabled) {
            			setAsRingtone(selection, RingtoneManager.TYPE_NOTIFICATION);
        			}
        			handled = true;
            		break;
            	}
            	case 3: {
        			if (alarmEnabled) {
            			setAsRingtone(selection, RingtoneManager.TYPE_ALARM);
        			}
        			handled = true;
            		break;
            	}
            	case 4: {
        			if (contextShareEnabled) {
    					Intent shareIntent = null;
    					if (playlist != null) {
                			final AudioItem selectedTrack = playlist.getItem(selection);
                			if (selectedTrack != null) {
                				String shareText = buildNowPlayingText(selectedTrack);
                        		// An empty result falls back to the player's title, formatted the
                        		// same way as the normal text.
                        		if (shareText.length() == 0) {
                        			shareText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, playerType));
                        		}
                				shareIntent = new Intent(Intent.ACTION_SEND);
                        		shareIntent.setType("text/plain");
                        		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                			}
                			else {
                	            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                			}
    					}
    					else {
    	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					}
    					if (shareIntent != null) {
    						this.startActivity(shareIntent);
    					}
        			}
        			handled = true;
            		break;
            	}
            	case 6: {
					if (playlist != null) {
            			final AudioItem selectedTrack = playlist.getItem(selection);
            			if (selectedTrack != null) {
            				selectedTrack.getTrackType().isLiveStream();
            				// Dialog 3's prepare step reads this item and starts the matching
            				// metadata fetch.
            				gettingTrackInfo = selectedTrack;
            				showDialog(3);
            			}
            		}
					handled = true;
            		break;
            	}
            	case 11: {
					if (playlist != null) {
            			final AudioItem selectedTrack = playlist.getItem(selection);
            			// These are the same conditions under which onCreateContextMenu offers the
            			// download items.
            			if (selectedTrack != null && selectedTrack.isCacheable() && !selectedTrack.getTrackType().isLiveStream()) {
            				// With the cache service bound the call is direct. Otherwise the
            				// service is started with the URI and an AUTOPLAY extra; both the last
            				// argument and that extra are true here and false in group 12.
            				if (cacheService != null) {
            					cacheService.startDownload(selectedTrack.getUri(), false, true);
            				}
            				else {
            					Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
            							AudioCacheService.class);
            	                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedTrack.getUri());
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
            		break;
            	}
            	case 12: {
					if (playlist != null) {
            			final AudioItem selectedTrack = playlist.getItem(selection);
            			if (selectedTrack != null && selectedTrack.isCacheable() && !selectedTrack.getTrackType().isLiveStream()) {
            				if (cacheService != null) {
            					cacheService.startDownload(selectedTrack.getUri(), false, false);
            				}
            				else {
            					Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
            							AudioCacheService.class);
            	                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedTrack.getUri());
								downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
            		break;
				}
            	case 13: {
					if (playlist != null && cacheService != null) {
            			final AudioItem selectedTrack = playlist.getItem(selection);
            			if (selectedTrack != null) {
            				cacheService.cancelDownload(selectedTrack.getUri());
            			}
            		}
					handled = true;
            		break;
				}
            	case 14: {
            		playTrack(selection);
    	            handled = true;
            		break;
            	}
            	case 15: {
            		playTrack(selection);
    	            handled = true;
            		break;
            	}
            	case 16: {
	    			if (audioService != null && playlist != null) {
	    				// Pause only acts when the service holds this playlist and the selected
	    				// row is its current track; for any other row nothing is sent.
	    				final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selection);
	    				if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
	    				}
	    			}
    	            handled = true;
            		break;
            	}
            	case 17: {
	    			if (audioService != null && playlist != null) {
	    				final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selection);
	    				if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
	    				}
	    			}
    	            handled = true;
            		break;
            	}
            	case 18: {
    				// Restart track
	    			boolean updateRequired = false;
	    			// The current track is sought to 0 and its saved cache progress is reset. For
	    			// any other row, only the saved progress is reset, and that needs the cache
	    			// service. The rows are redrawn only when something changed.
	    			if (audioService != null && playlist != null) {
	    				final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selection);
	    				if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
        	        		audioService.seekTo(0);
        	        		if (cacheService != null) {
        						cacheService.setProgress(playlist.getItemUri(selection), 0);
        	        		}
            				updateRequired = true;
	    				}
	    				else if (cacheService != null) {
        					cacheService.setProgress(playlist.getItemUri(selection), 0);
            				updateRequired = true;
	    				}
	    			}
	    	        if (updateRequired) {
	            		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            		if (adapter != null) {
	            			adapter.notifyDataSetChanged();
	            		}
	    	        }
    	            handled = true;
            		break;
            	}
            	case 19: {
    				// Delete file
					if (playlist != null) {
            			final AudioItem selectedTrack = playlist.getItem(selection);
            			if (selectedTrack != null) {
            				if (cacheService != null) {
            					cacheService.removeFile(selectedTrack.getUri());
            				}
            				else {
            					Intent deleteIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(),
            							AudioCacheService.class);
            					deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selectedTrack.getUri());
            					startService(deleteIntent);
            				}
            			}
            		}
    	            handled = true;
            		break;
            	}
            	default:
            		break;
        	}
    	}
    	if (!handled) {
    		handled = super.onContextItemSelected(item);
    	}
		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated view's own id, so findViewById finds the play, pause and
			// other buttons inside it.
			musicControlsStub.setInflatedId(View.NO_ID);
			View inflated = musicControlsStub.inflate();
			if (inflated == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException for a bad color, which would
					// leave the title in its default color.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Do nothing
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
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        }
        // Only read when still -1, so an instance that already has a type keeps it.
        if (playerType == -1) {
			playerType = MenuHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, playerType);
        }
    	ListView listView = getListView();
        registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146001_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
    	boolean trackInfoPending;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	// Track info counts as pending while a fetch was in progress or the dialog was
        	// showing, which later forces an immediate playlist load.
        	trackInfoPending = (gettingTrackInfo != null) || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
    		// A restored title is shown at once, before the playlist or the service is available.
    		if (statusText != null) {
        	    setTrackTitle(statusText);
    		}
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
        	trackInfoPending = false;
        }
        pendingScroll = false;
        if (!Audio146001_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio146001_track_types, R.array.Audio146001_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
            	// Allow refresh to be immediate if Track Info is showing or being fetched
            	requestPlaylistLoad((showingTrackInfo || trackInfoPending) ? 0 : 24 * 60 * 60 * 1000);
            }
            else {
            	// A playlist that cannot be expanded is built straight from the four resource
            	// arrays with the saved modes, and is shown immediately without the manager.
            	playlist = (new PlaylistExpander(this))
            		.setName("Audio146001/playlist_608572_608504_146001")
            		.setTracks(this, R.array.Audio146001_track_files, R.array.Audio146001_track_titles, R.array.Audio146001_track_descriptions, R.array.Audio146001_track_types)
            		.setSource(PlaylistSource.AUTOMATIC)
            		.setPlayOrder(getShuffleMode())
            		.setRepeatMode(getRepeatMode())
            		.setOwner(getClass().getName())
            		.build();
    	        refreshList(listView);
            }
        }
        else {
        	// Only a fresh start recomputes these; after recreation the saved values stand while
        	// the manager finishes.
        	if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio146001_track_types, R.array.Audio146001_track_files);
                needRefreshAction = playlistExpandable;
        	}
            if (Audio146001_PlaylistManager.isExpanding(this)) {
    	    	showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
   		ThemeHelper.apply(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	        rotation = display.getRotation();
	    }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selection = adapterInfo.position + listOffset;
        if (playlist != null
        	&& playlist.isValidIndex(selection))
        {
            final AudioItem selectedTrack = playlist.getItem(selection);
            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
                int order = 0;
                menu.add(6, adapterInfo.position, order, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (selectedTrack.isCacheable() && !selectedTrack.getTrackType().isLiveStream()) {
                    menu.add(12, adapterInfo.position, order, R.string.audio_context_menu_download);
                    menu.add(13, adapterInfo.position, order, R.string.audio_context_menu_cancel_download);
                }
            }
            else {
    			// A valid index with a null item still gets the sound and share items, under a
    			// generic header.
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			int order = 0;
        	if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterInfo.position, order, R.string.audio_context_menu_ringtone);
        	}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, order, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, order, R.string.audio_context_menu_alarm_sound);
			}
	        if (contextShareEnabled) {
	            menu.add(4, adapterInfo.position, order, R.string.audio_context_menu_share);
	        }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
	    	case 0: {
	    		dialog = AboutDialogHelper.createDialog(this);
	    		break;
	    	}
	    	case 2: {
	    		// The inflated view is kept in a field because onPrepareDialog and
	    		// onSaveInstanceState look up its children.
	    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Audio146001.this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
	                .setOnCancelListener(new DialogDismissListener2(this)) // Handle back button press
	                .create();
				break;
	    	}
	    	case 3: {
	    		ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener(this));
				dialog = progressDialog;
	    		break;
	    	}
	    	default: {
	    		dialog = super.onCreateDialog(id);
	    		break;
	    	}
        }
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater supportMenuInflater = getSupportMenuInflater();
        // Inflate a menu to be displayed in the action bar
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        		if (provider != null) {
        			provider.setShareHistoryFileName("share_history.xml");
        			Intent shareIntent = createShareIntent();
        			provider.setShareIntent(shareIntent);
        		}
        	}
        }
        else {
        	menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService oldActivity = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfo = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedPosition = position + listOffset;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case R.id.stop:
		        if (audioService != null) {
    				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
		        }
	            handled = true;
	            break;
	        case R.id.refresh: {
		    	// Saving the position first lets refreshList restore the same spot once the
		    	// expanded list arrives.
		    	saveListPosition();
                expandPlaylist();
	            handled = true;
	            break;
	        }
		    case R.id.share: {
		    	Intent shareIntent = createShareIntent();
		        this.startActivity(shareIntent);
	            handled = true;
		    	break;
		    }
			case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
    			if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
    			}
				break;
			}
			case R.id.repeat_mode_single: {
    			if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
    			}
				break;
			}
			case R.id.repeat_mode_all: {
    			if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
    			}
				break;
			}
			case R.id.goto_current_track: {
    			if (playlist != null) {
					AudioService audioServiceLocal = audioService;
    			}
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
				break;
			}
	    }
	    if (!handled) {
	        handled = MenuHelper.handleOptionsItem(this, item);
	    }
	    if (!handled) {
	        handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}

    @Override
	protected void onPause() {
    	LifecycleHelper.onPause(this);
		super.onPause();
        saveListPosition();
		retainingConfig = false;
    }

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) {
    		// Nothing is filled unless the dialog is meant to be showing and its view was inflated
    		// in onCreateDialog.
    		if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleText.setText(trackInfoTitle);
    				}
    				else {
    					titleText.setText(getString(R.string.track_has_no_title));
    				}
    			}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
    			}
    			else {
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
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
    			}
    			else {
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
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
    			}
    			else {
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
    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
    			}
    			else {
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
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posting lets the scroll run after the new text has been laid out, so
                            // restoring the saved offset has content to scroll to.
                            scroller.post(new ScrollToPosition(this, scroller));
                	    }
    				}
    			}
    			else {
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
		}
		else if (dialogId == 3) {
			AudioItem trackItem = gettingTrackInfo;
			if (trackItem != null) {
				if (trackItem.getTrackType().isLiveStream()) {
	            	// A live stream whose URI equals lastBadHtml skips the fetch and is shown at
	            	// once with empty metadata.
	            	if (hasChangedHtml(trackItem.getUri())) {
	    				gettingTrackInfo = trackItem;
						ItemLoadListener listener = new ItemLoadListener(this, trackItem);
	    				MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
	    				infoTask = fetchTask;
	    				fetchTask.execute(new String[] { trackItem.getUri() });
	            	}
	            	else {
	            		applyTrackInfo(trackItem, TrackMetadata.empty());
	            	}
				}
				else {
    				gettingTrackInfo = trackItem;
                    MetadataCallback3 listener = new MetadataCallback3(this, trackItem);
                    if (trackItem.isAsset()) {
        				AssetMetadataTask fetchTask = new AssetMetadataTask(listener);
        				infoTask = fetchTask;
        				try {
                            String filePath = trackItem.getUri();
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed to the asset path, for example folder
                            // a and URI b.mp3 give a/b.mp3.
                            if (audioFolder != null && !"".equals(audioFolder)) {
        				        filePath = audioFolder + "/" + filePath;
                            }
    			            // openFd throws IOException when no asset exists at that path; the
    			            // catch then clears the task and item and posts the fallback.
    			            AssetFileDescriptor afd = getAssets().openFd(filePath);
    			            fetchTask.execute(new AssetFileDescriptor[] { afd });
        				} catch (IOException e) {
            			    e.printStackTrace();
            				infoTask = null;
            				gettingTrackInfo = null;
                			if (handler != null) {
                				handler.post(new TrackInfoFallback(this, trackItem));
                			}
        				}
                    }
                    else {
        				StreamInfoTask fetchTask = new StreamInfoTask(listener);
        				infoTask = fetchTask;
        				fetchTask.execute(new String[] { trackItem.getUri() });
                    }
				}
			}
			else {
    			// With no pending item there is nothing to fetch, so only an error toast is
    			// posted.
    			if (handler != null) {
    				handler.post(new TrackInfoErrorToast(this));
    			}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int checkableItemId =
						(shuffleMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem checkableItem = subMenu.findItem(checkableItemId);
				if (checkableItem != null) {
					checkableItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkableItemId;
				switch (repeatMode) {
    				case OFF:
    					checkableItemId = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK:
    					checkableItemId = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS:
    					checkableItemId = R.id.repeat_mode_all;
    					break;
    				default:
    					checkableItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkableItem = subMenu.findItem(checkableItemId);
				if (checkableItem != null) {
					checkableItem.setChecked(true);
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
    		final PlaylistStatus status = Audio146001_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
            	requestPlaylistLoad(24 * 60 * 60 * 1000);
    		}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is only stored here; onResume applies it once the list has its data.
        super.onRestoreInstanceState(savedInstanceState);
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save list state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (gettingTrackInfo != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
    	savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
            	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
    	LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), playerType);
        playbackType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent startIntent =
            	new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio146001$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio146001$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio146001$PlaylistManagerReceiver(this);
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
            // This receiver gets the activity through a field rather than a constructor, so the
            // field is set before registration.
            audioCacheServiceReceiver = new Audio146001$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
            // Bound inside the same check as its receiver, so onStop unbinds it exactly when it
            // unregisters that receiver.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
		updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio146001 player) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
		}
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // The old task is cancelled before it is replaced, so at most one cache-state task runs at
        // a time.
        clearCacheState(this);
        trackInfoTask = new CacheRefreshTask();
        // The task needs the activity set before execute starts it.
        trackInfoTask.player = this;
        trackInfoTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio146001_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        // The service is unbound if it was bound or a bind is pending, and both flags are reset so
        // the next onStart binds again.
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
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
            // Unbound only together with its receiver, matching onStart, which binds it in the
            // same block.
            unbindService(cacheConnection);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    	LifecycleHelper.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService oldActivity = audioService;
	}

    /**
     * Only the three ringtone types have names; any other type throws IllegalArgumentException,
     * and callers pass only those three.
     */
    private String getRingtoneTypeName(int type) {
    	String retVal = null;
    	switch (type) {
    	    case RingtoneManager.TYPE_RINGTONE:
    		    retVal = getString(R.string.ringtone);
    		    break;
    	    case RingtoneManager.TYPE_NOTIFICATION:
    		    retVal = getString(R.string.notification_sound);
    		    break;
    	    case RingtoneManager.TYPE_ALARM:
    		    retVal = getString(R.string.alarm_sound);
    		    break;
    	    default:
    		    throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return retVal;
    }

    /**
     * The view is looked up on first use and kept; a layout without it ignores the call.
     */
    private void setTotalTime(String text) {
        if (timeTotal == null) {
        	timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
        	timeTotal.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (timeCurrent == null) {
        	timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
        	timeCurrent.setText(text);
        }
    }

    /**
     * Publishes a new empty, named playlist with the saved modes as the manager's current
     * playlist. It then asks the manager to fill it from the four resource arrays and save it to
     * the JSON file, and shows the spinner. If building fails, a toast is shown and the list is
     * redrawn with the old playlist.
     */
    final void expandPlaylist() {
		final Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146001_PlaylistManager.class);
		final Playlist newPlaylist = (new PlaylistExpander(this))
				.setName("Audio146001/playlist_608572_608504_146001")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio146001_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146001_track_files);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146001_track_titles);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146001_track_descriptions);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146001_track_types);
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146001_playlist.json");
			serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
            showRefreshProgress();
		}
		else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
		}
	}

    /**
     * statusText is set even when the view is missing, so saved state and the receivers' no_track
     * checks see the latest text.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(text);
        }
    }

    /**
     * Reads REPEAT_MODE from preferences, defaulting to OFF. valueOf returns a value or throws, so
     * the playlist, service and OFF fallbacks run only if getSharedPreferences returned null. A
     * stored name that RepeatMode lacks throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatModeLocal = null;
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
			repeatModeLocal =
				RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
		if (repeatModeLocal == null) {
			if (playlist != null) {
				repeatModeLocal = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatModeLocal = audioService.getRepeatMode();
			}
			else {
				repeatModeLocal = RepeatMode.OFF;
			}
		}
    	return repeatModeLocal;
    }

	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default, so the fallbacks
	 * run only without preferences.
	 */
	final PlayOrder getShuffleMode() {
        PlayOrder shuffleModeLocal = null;
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    		shuffleModeLocal = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
    	if (shuffleModeLocal == null) {
			if (playlist != null) {
				shuffleModeLocal = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffleModeLocal = audioService.getPlayOrder();
			}
			else {
				shuffleModeLocal = PlayOrder.SEQUENTIAL;
			}
        }
    	return shuffleModeLocal;
    }

	/**
	 * Stores the first visible row and its pixel offset, for example row 12 scrolled 30 px up
	 * gives index 12 and top -30, which setSelectionFromTop restores. With a playlist it also
	 * stores the player state and current index.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View item = getListView().getChildAt(0);
		final int top = (item == null) ? 0 : item.getTop();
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
     * True only with a bound service, a local playlist, and the service's playlist coming from the
     * same source as this one.
     */
    final boolean isPlayingThisPlaylist() {
    	return (audioService != null
    			&& playlist != null
    			&& playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * A missing telephony manager counts as having telephony, so the ringtone option stays
     * available.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    /**
     * Prefers the prepared service's now-playing text and skips the no_track placeholder, adding
     * the URI for remote items. Without a prepared service it uses the local current item. Empty
     * text falls back to the player name.
     */
    private Intent createShareIntent() {
    	String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingLocal = audioService.getNowPlayingText();
			if (nowPlayingLocal != null && nowPlayingLocal.length() > 0
					&& !nowPlayingLocal.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, nowPlayingLocal);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
	    		if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}
				nowPlayingText = nowPlayingText + currentTrack.getUri();
			}
    	}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
    	}
    	// Applies to both paths, including a service text equal to no_track on a local item.
    	if (nowPlayingText.length() == 0) {
    		nowPlayingText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, playerType));
    	}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
    }

    /**
     * Without the refresh item, the request is remembered and onCreateOptionsMenu applies it when
     * the menu is built.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
    	}
    	else {
        	// We'll get this from onCreateOptionsMenu later
        	progressPending = true;
    	}
	}

	/**
	 * The pending flag is cleared even without an item, so a later menu build does not show a
	 * stale spinner.
	 */
	final void hideRefreshProgress() {
    	if (refreshItem != null) {
            refreshItem.setActionView(null);
    	}
        progressPending = false;
	}

    /**
     * Looks the seek bar up again on every call. It is enabled only while the service plays this
     * playlist; the max and total time come from the duration, and the position and current time
     * from the service, with -1 shown as 0:00. While playing, seekUpdater is posted a second
     * later. The listener and buttons are then refreshed; for another playlist the bar is only
     * disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingThisPlaylist()) {
        		seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set from the service only when the title view is not yet
                    // cached, which playTrack forces by clearing it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                    else {
                        seekBar.setProgress(0);
						setCurrentTime("0:00");
                    }
                    int max = audioService.getDuration();
	                if (max != -1) {
            	        setTotalTime(TimeFormatter.format(max));
	                }
	                else {
            	        setTotalTime("0:00");
	                }
                    if (audioService.isPlaying()) {
                        // Schedule an update of the seek bar progress
                    	seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
        	}
        	else {
        		seekBar.setEnabled(false);
        	}
        }
    }

    /**
     * The playlist is published through setCurrentPlaylist before the SAVE intent goes out; the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
		final Intent serviceIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.action.SAVE", null, this, Audio146001_PlaylistManager.class);
		serviceIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146001_playlist.json");
    	Audio146001_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}
}
