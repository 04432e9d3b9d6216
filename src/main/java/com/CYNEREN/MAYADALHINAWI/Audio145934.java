/*
 * Shows one playlist of audio tracks and plays it through a bound player service, with downloads
 * handled by a bound cache service. The playlist is either built directly from resource arrays or,
 * when those arrays make it expandable, loaded and expanded by the playlist manager service, whose
 * results come back as broadcasts that replace the playlist field. Buttons, row clicks and
 * context-menu entries send action intents to the player or cache service, and receivers
 * registered in onStart feed player state, positions and cache changes back into the controls.
 * Shuffle and repeat are stored in shared preferences and applied to both the local and the
 * service playlist. Track details are fetched by background tasks behind a progress dialog, then
 * posted to the main thread.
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

public class Audio145934 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances of the activity; onCreate asks it whether the action bar shows the
     * up arrow for the list screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    private Audio145934$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * At most one task at a time: refreshCacheState cancels the old one before starting a new one,
     * and onStop cancels it.
     */
    private CacheSyncTask934 cacheSyncTask;
    
    /**
     * Inflated by onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position, both skipping it while it is null.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text, saved with the instance state while the dialog shows
     * and reapplied by ScrollRunnable after the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * Track-info texts set by setTrackInfo and kept across restarts through the saved instance
     * state; onPrepareDialog hides each section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. The track-info context entry sets it, and it is
     * cleared when a result arrives, on cancel, on a failed asset open and in onDestroy. A value
     * restored in onCreate counts as an open dialog and changes the playlist load age to 0.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running detail fetch, kept so the progress dialog's cancel and onDestroy can stop it;
     * showTrackInfo and the failure path drop it.
     */
    MetadataTask metadataTask;
    /**
     * URI of the last stream whose statistics came back null or empty. onPrepareDialog skips the
     * fetch for that same URI and shows the item's own data at once; it is saved under the
     * LastBad7Html key.
     */
    volatile String lastUrl;
    
    /**
     * Chooses where the playlist comes from: true sends load and expand requests to the playlist
     * manager, false builds the list in onCreate. onRestart and onStop only talk to the manager
     * when it is true.
     */
    private boolean playlistIsExpandable;
    
    /**
     * When true, with a playlist and a bound service, the next updateListAdapter may start track 0
     * and then clears it; onCreate starts it false.
     */
    boolean needsRefresh;
    
    /**
     * List scroll state from the saved instance state, applied once in onResume and then dropped
     * so later resumes keep the live position.
     */
    private Parcelable listState;
    
    /**
     * The refresh action, kept so showRefreshProgress can swap a spinner into it; null before the
     * menu is built or when the menu has no refresh entry.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Remembers a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show it once the item exists; saved across restarts.
     */
    private boolean refreshProgressPending;
    
    /**
     * Whether the options menu keeps its refresh entry; true only for an expandable playlist.
     */
    private boolean needRefreshAction;
    
    /**
     * True while the track-info dialog counts as showing; its OK button and cancel clear it. A
     * restored true makes onCreate load the playlist with max age 0 and makes onSaveInstanceState
     * save the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    
    /**
     * Added to each list position to get a playlist index, for row clicks and for the context
     * menu.
     */
    private int listOffset;
    
    /**
     * The list shown and played; replaced whole when the playlist manager reports LOADED or
     * EXPANDED.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoadTask;
    /**
     * Looked up again on each updateSeekBar call and set to null in onStop.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime; stopProgressBlink does nothing while it is still null.
     */
    TextView timeCurrentView;
    /**
     * Set and flipped by BlinkRunnableAlt2 on each blink tick.
     */
    boolean blinkVisible;
    /**
     * These views are looked up on first use and then cached; playTrack and onStop clear the title
     * view so it is found again.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * across restarts and compared with the no-track string by the player receiver.
     */
    String statusText;
    
    /**
     * The bound player service; null until connected and set to null in onDestroy, so the code
     * around it checks for null before use.
     */
    AudioService audioService;
    private Audio145934$AudioServiceReceiver audioServiceReceiver;
    /**
     * Set by PlaybackServiceConnectionAlt while the player is bound.
     */
    boolean serviceBound;
    /**
     * The bound cache service; while null, download and file-removal requests fall back to intents
     * that start the service, and cancelling a download does nothing.
     */
    AudioCacheService cacheService;
    /**
     * Set by CacheServiceConnectionAlt while the cache service is bound.
     */
    boolean playbackStarted;
    private Audio145934$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145934$AudioCacheServiceReceiver audioCacheServiceReceiver;
    
    /**
     * -1 means not yet resolved; onCreate resolves it from MenuHelper.
     */
    int themeId = -1;
    
    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * One reused toast, so repeated mode taps replace the shown text instead of queueing new
     * toasts.
     */
    private Toast toast = null;
    
    /**
     * Set when a bind to the player is asked for and cleared in onStop. Together with serviceBound
     * it keeps onStart from binding twice and lets onStop unbind a bind that has not connected
     * yet.
     */
    private boolean bindRequested = false;
    /**
     * Switches for the context-menu entries and the share action; each entry is added and handled
     * only while its switch is on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean extraFlag = false;
    /**
     * Created with the activity, so runnables posted to it from task callbacks run on the
     * activity's thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * The display rotation seen in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with one of them as its group
     * and the raw list position as its item id, and onContextItemSelected switches on the group.
     */
    static final int CONTEXT_RINGTONE = 1;
    static final int CONTEXT_NOTIFICATION = 2;
    static final int CONTEXT_ALARM = 3;
    static final int CONTEXT_SHARE = 4;
    static final int CONTEXT_INFO = 6;
    static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    static final int CONTEXT_DOWNLOAD = 12;
    static final int CONTEXT_DELETE = 13;
    static final int CONTEXT_PLAY_AT_BOOKMARK = 14;
    static final int CONTEXT_PLAY_AT_START = 15;
    static final int CONTEXT_PAUSE = 16;
    static final int CONTEXT_STOP = 17;
    static final int CONTEXT_JUMP = 18;
    static final int CONTEXT_DB_DELETE = 19;
    /**
     * Ids for showDialog; onCreateDialog builds the matching dialog and onPrepareDialog fills it.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Name given to each playlist this activity builds.
     */
    private static final String PLAYLIST_PATH = "Audio145934/playlist_608572_608504_145934";
    /**
     * File the playlist manager loads from and saves to.
     */
    static final String PLAYLIST_FILENAME = "Audio145934_playlist.json";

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
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            
            if (viewId == R.id.play) {
                // The service gets this playlist before the play intent, so the request plays this
                // list; with no playlist the track index sent is 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(i);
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
                // When the service is on this list it moves to the previous track itself.
                // Otherwise only the local index moves and the rows are redrawn, without playing
                // anything.
                if (isPlayingOurPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Same split as the previous button: the service advances when it plays this list,
                // or else the local list advances with reason MANUAL.
                if (isPlayingOurPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; setPlayOrder stores the choice and shows the
                // toast.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap.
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
     * Builds "title (artist, album, year)" from the parts that are non-empty, appends the URI for
     * remote items and wraps the result in the listening_to string. For title "Song", artist "A",
     * no album and year "1999" the inner text is "Song (A, 1999)", and a remote item gets a space
     * and its URI after it. With no title the URI alone is used, or an empty string when there is
     * none.
     */
    private String getListeningText(AudioItem item) {
        String listeningText = "";
        if (item != null) {
            listeningText = item.getTitle();
            if (listeningText != null && listeningText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText += " (";
                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) {
                            listeningText += ", " + album;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                listeningText = item.getUri();
                if (listeningText == null || listeningText.length() <= 0) {
                    listeningText = "";
                } else {
                    listeningText = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, listeningText);
    }
    
    /**
     * The item id is the list position set in onCreateContextMenu, and listOffset turns it into a
     * playlist index. An id of -1 and an unknown group go to the superclass; every handled group
     * returns true, even when its checks let it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            final int trackIndex = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case CONTEXT_RINGTONE:
                    // The switches are checked again here, and setRingtone does the storage, item
                    // and telephony checks and reports failures in toasts.
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_ALARM:
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_SHARE:
                    if (shareEnabled) {
                        // The intent is built only when the item exists; a missing playlist or
                        // item gives a toast and starts nothing.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(trackIndex);
                            if (shareItem != null) {
                                String shareText = getListeningText(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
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
                case CONTEXT_INFO:
                    // The item is stored for onPrepareDialog, which starts the matching fetch when
                    // the progress dialog is shown.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem playItem = playlist.getItem(trackIndex);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly with autoplay true; otherwise the same
                        // URI and an AUTOPLAY flag go in a DOWNLOAD intent that starts the
                        // service.
                        if (playItem != null && playItem.isCacheable() && !playItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(playItem.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", playItem.getUri());
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case CONTEXT_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(trackIndex);
                        // Same as download-and-play, with autoplay false.
                        if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(downloadItem.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", downloadItem.getUri());
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case CONTEXT_DELETE:
                    // Cancelling needs the bound cache service; without it this entry does
                    // nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem deleteItem = playlist.getItem(trackIndex);
                        if (deleteItem != null) {
                            cacheService.cancelDownload(deleteItem.getUri());
                        }
                    }
                    break;
                // Both groups start the track through playTrack, the same path as a row click.
                case CONTEXT_PLAY_AT_BOOKMARK:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_PLAY_AT_START:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_PAUSE:
                {
                    // Acts only when the service holds this playlist and the chosen row is its
                    // current track; autoplay is turned off before the pause intent is sent.
                    final boolean isCurrentTrack = audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                }
                case CONTEXT_STOP:
                {
                    // Same check as pause, followed by a stop intent.
                    final boolean isCurrentTrack = audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                }
                case CONTEXT_JUMP:
                {
                    // Resets the saved position to 0. For the current track of the service's list
                    // the player also seeks to 0; for another track only the cache service's
                    // stored progress changes, and the rows are redrawn only when something was
                    // reset.
                    if (audioService != null && playlist != null) {
                        boolean updateDisplay = false;
                        final boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                        if (isCurrentTrack) {
                            updateDisplay = true;
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                updateDisplay = true;
                            }
                        }
                        if (updateDisplay) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_DB_DELETE:
                    // Removes the cached file, through the bound cache service or through a DELETE
                    // intent that starts it.
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(trackIndex);
                        if (deleteItem != null) {
                            if (cacheService != null) {
                                cacheService.removeFile(deleteItem.getUri());
                            } else {
                                Intent i = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", deleteItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            // The stub is replaced by the controls layout, and NO_ID keeps the inflated root's own
            // id; if inflation gives no view the stub is hidden.
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(ViewStub.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour string that does not parse leaves the title's default colour.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The buttons may already be cached, so they are looked up only when null; all controls
        // share this activity's onClick.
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
        final ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }
        
        final ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145934_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean loadPLM = false;
        
        // Restores the track-info state, the title and the menu flags. A pending fetch or an open
        // track-info dialog sets loadPLM, which makes the load below ask for max age 0 instead of
        // 86400000.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastUrl = savedInstanceState.getString("LastBad7Html");
            String message;
            message = "got mLastBad7Html: " + lastUrl;
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            loadPLM = gettingTrackInfoItem != null || showingTrackInfo;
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
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        
        // With the manager idle, an expandable playlist is requested from the saved file and
        // arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Otherwise the list
        // is built here from the resource arrays and shown at once.
        if (!Audio145934_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145934_track_types, R.array.Audio145934_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !loadPLM ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this)
                    .setName(PLAYLIST_PATH)
                    .setTracks(this, R.array.Audio145934_track_files, R.array.Audio145934_track_titles, R.array.Audio145934_track_descriptions, R.array.Audio145934_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlayOrder())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(list);
            }
        } else {
            // The manager is already loading or expanding, so no new request is sent and the
            // result comes through the receiver. The flags are recomputed only on a fresh start,
            // since a restore already brought them back.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145934_track_types, R.array.Audio145934_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio145934_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The offset is added only for the lookup; item ids keep the raw position because
        // onContextItemSelected adds listOffset again.
        final int position = adapterContextMenuInfo.position + listOffset;
        
        // An invalid position leaves the menu without any of this activity's entries.
        boolean validPlaylistPosition = playlist != null && playlist.isValidIndex(position);
        if (validPlaylistPosition) {
            AudioItem contextMenuItem = playlist.getItem(position);
            // A null item still gets the ringtone, notification, alarm and share entries under a
            // generic title, but no info or download entries.
            if (contextMenuItem != null) {
                menu.setHeaderTitle(contextMenuItem.getTitle());
                menu.add(CONTEXT_INFO, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (contextMenuItem.isCacheable() && !contextMenuItem.getTrackType().isLiveStream()) {
                    menu.add(CONTEXT_DOWNLOAD, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                    menu.add(CONTEXT_DELETE, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry needs a phone radio, and hasTelephony counts a missing telephony
            // manager as having one.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_RINGTONE, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Label for a RingtoneManager type, used in toasts. Any other type throws
     * IllegalArgumentException, so callers have to pass one of the three types.
     */
    private String getRingtoneName(int ringtoneType) {
        String ringtoneName = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneName;
    }
    
    /**
     * Called by the framework on the first showDialog for an id; later shows reuse the dialog and
     * only onPrepareDialog runs again. The info dialog's view is kept in trackInfoView, and the
     * progress dialog's cancel stops the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case DIALOG_ABOUT:
                dlg = AboutDialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener())
                    .setOnCancelListener(new DismissCancelListener())
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pdlg = new ProgressDialog(this);
                dlg = pdlg;
                pdlg.setMessage(getString(R.string.getting_track_info));
                pdlg.setIndeterminate(true);
                pdlg.setOnCancelListener(new CancelTaskListener());
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built now, so its text follows the track that is
        // current when the menu is created.
        if (shareMenuEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeping the item lets showRefreshProgress swap in a spinner later; a spinner request
        // made before the menu existed is applied here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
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

        final AudioService service = audioService;
        
        // Stops a running detail fetch and forgets its item.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackInfoItem = null;
        
        // Clearing the service reference makes the null checks elsewhere skip player calls.
        audioService = null;
        
        // Detaches the background drawables from the view before the activity goes.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Row clicks play the row's track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int arg2, long id) {
        final int trackIndex = listOffset + arg2;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, arg2, id);
    }
    
    /**
     * Does nothing without a list view. The first call creates the adapter, and later calls hand
     * the current playlist to the existing one. The scroll position saved by saveListState is then
     * restored, and a pending needsRefresh starts track 0 when the service is stopped, or paused
     * on another playlist.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145934));
            } else {
                // The adapter is a PlaylistAdapter, since only the branch above sets one here.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsRefresh && playlist != null && audioService != null) {
                boolean isAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isAudioServicePlaylist)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }
    
    /**
     * Marks the track current, then asks the service to play it. The list adapter has to be set
     * already, since the item is read from it; without a bound service nothing is sent.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Autoplay is turned off and the explicit TRACK_INDEX chooses the track.
                audioService.setAutoPlay(false);
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
                startService(i);
                
                // Clearing the cached title view makes the next updateSeekBar set the title from
                // the service's now-playing text.
                trackTitleView = null;

                // The play intent doubles as the bind intent, and bindRequested stops onStart from
                // binding again; when already bound the seek bar is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(i, playbackServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for a ringtone, that the device has telephony; each
     * failure is a toast. Otherwise SetRingtoneService gets the item, the playlist folder and the
     * type, and its result broadcasts reach SetRingtoneReceiver.
     */
    private void setRingtone(int selectedIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(selectedIndex)) {
                    item = playlist.getItem(selectedIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneName(ringtoneType));
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Ends the fetch state, then posts the result to the handler so the dialog work runs on the
     * activity's thread whatever thread the callback came from.
     */
    private void showTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
        metadataTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadedRunnableAlt(this, item, trackMetadata));
        }
    }

    // Fills the track info fields from a stream's server statistics, or from the item alone when there are none.
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title goes below the item title after a blank line, so "Radio" and "Tune"
            // give "Radio", two line separators, then "Tune".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each for online status (a non-zero status counts as online), current and
            // unique listeners, peak listeners, max listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those sections for
        // every track shown this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only with the cache service bound, a non-empty URI and an existing file at the local
     * path the service gives for it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getLocalPath(uri)).exists();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so updateListAdapter restores it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                // result stays false, so the item is also passed to MenuHelper and then the
                // superclass.
                setPlayOrder(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the repeat items fall through to MenuHelper and the
                // superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        
        // Items not handled above go to MenuHelper first, then to the superclass.
        if (!result) {
            if (MenuHelper.handleOptionsItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position and player state whenever the activity leaves the front.
        saveListState();
    }
    
    /**
     * Runs on each showDialog. The info dialog shows each section only when its text is non-empty,
     * with a fallback title; the progress dialog starts the fetch that fits gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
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
                        // The saved scroll offset is applied by a posted runnable, after the new
                        // text has been laid out.
                        ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new ScrollRunnable(trackInfoScrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem getTrackInfoItem = gettingTrackInfoItem;
            if (getTrackInfoItem != null) {
                // Live streams get server statistics through MetadataFetchTask, unless the same
                // URI came back empty before, in which case the item's own data show at once.
                if (getTrackInfoItem.getTrackType().isLiveStream()) {
                    if (isDifferentUrl(getTrackInfoItem.getUri())) {
                        gettingTrackInfoItem = getTrackInfoItem;
                        TrackLoadListener3 callback = new TrackLoadCallback(this, getTrackInfoItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(new String[] { getTrackInfoItem.getUri() });
                    } else {
                        showTrackInfo(getTrackInfoItem, TrackMetadata.empty());
                    }
                } else {
                    // Other tracks report to TrackResultCallback: assets are read through a file
                    // descriptor, anything else by URI with StreamInfoTask.
                    gettingTrackInfoItem = getTrackInfoItem;
                    TrackInfoListener2 callback = new TrackResultCallback(this, getTrackInfoItem);
                    if (getTrackInfoItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        metadataTask = task;
                        try {
                            String local7Uri = getTrackInfoItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is put in front of the asset name, so
                            // folder "audio" and "a.mp3" give "audio/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                local7Uri = audioFolder + "/" + local7Uri;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(local7Uri) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An asset that cannot be opened ends the fetch and posts a runnable
                            // that removes the progress dialog and names the track in a toast.
                            metadataTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(getTrackInfoItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(new String[] { getTrackInfoItem.getUri() });
                    }
                }
            } else {
                // No item to fetch: the progress dialog is removed with an error toast.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable());
                }
            }

        }
    }

    /**
     * A null URL counts as not different, so a live item without a URI is shown without a fetch.
     */
    private boolean isDifferentUrl(String url) {
        return url != null && !url.equals(lastUrl);
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
     * mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            final SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                final PlayOrder playOrder = getPlayOrder();
                MenuItem item = subMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            final SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                final RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For an expandable playlist the manager's stored status decides: EXPANDED starts a fresh
     * expansion, SAVED reloads the file with max age 86400000, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = Audio145934_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Stores the first visible row and its top pixel offset, which updateListAdapter passes to
     * setSelectionFromTop, plus the playlist's player state and current index; commit writes them
     * synchronously.
     */
    private void saveListState() {
        int top = 0;
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no first child, so its offset is stored as 0.
        top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept here; onResume applies it to the list.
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
    
    /**
     * False whenever the service or the playlist is missing; otherwise the service's playlist is
     * compared with this one by isSamePlaylist.
     */
    final boolean isPlayingOurPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        
        return result;
    }
    
    /**
     * A missing telephony manager counts as having telephony; only a phone type of NONE gives
     * false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyMgr == null || telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it shows; otherwise none is saved
        // and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the player once and to the cache, and registers the four receivers. onStop undoes
     * each step, so every registration here pairs with an unregister there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither connected nor already requested; BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent svcStart = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            svcStart.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(svcStart, playbackServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is made and registered only while its field is null; onStop unregisters it
        // and sets the field back to null.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145934$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145934$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145934$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity reference is set before registering, since onReceive reads it on the
            // first broadcast.
            audioCacheServiceReceiver = new Audio145934$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Brings the seek bar, times and buttons in line with the service when it is already
        // connected.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145934 activity) {
        if (activity.cacheSyncTask != null) {
            activity.cacheSyncTask.cancel(true);
            activity.cacheSyncTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        clearCacheState(this);
        // The owner is set before execute so the task can reach the activity while it runs.
        cacheSyncTask = new CacheSyncTask934();
        cacheSyncTask.owner = this;
        cacheSyncTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // The playlist is saved on each stop unless the manager is already saving or expanding.
        if (playlistIsExpandable && !Audio145934_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // Unbinds after a completed connection or a pending bind. Both flags are reset so onStart
        // binds again.
        if (serviceBound || bindRequested) {
            unbindService(playbackServiceConnection);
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
            unbindService(cacheServiceConnection);
        }

        trackTitleView = null;
        // Clearing seekBar ends the progressTicker chain, which stops reposting once it
        // finds no seek bar.
        seekBar = null;
        
        // Also clears a pending spinner request, so a later menu does not show a stale spinner.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Stores the text before looking up the view, so statusText keeps it even when no title view
     * exists yet.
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
    
    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    
    /**
     * Blinks the current time while paused, through BlinkRunnableAlt2.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnableAlt2(this));

    // Stops the blinking of the current time and leaves it visible.
    void stopProgressBlink() {
        if (progressIndicator != null && timeCurrentView != null) {
            progressIndicator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressBlink() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /**
     * Zeroes the bar and the time text without touching the bar's max or enabled state.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * The bar is enabled only while the service plays this playlist. With a track loaded the max
     * is the duration, the bar and texts follow the position, and -1 for either value is shown as
     * "0:00". While playing, progressTicker is posted on the bar after 1000 ms to keep it moving.
     */
    final void updateSeekBar() {
        
        // Looked up on every call, since onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Sets the title only when the cached title view was cleared by playTrack or
                    // onStop, or was never found.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        final int delayMilliseconds = 1000;
                        seekBar.postDelayed(progressTicker, delayMilliseconds);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A new listener is set on every call; it seeks the service while the user drags
                // the bar.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIcon(PlayOrder playOrder) {
        ImageView indicatorImage = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicatorImage != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Both icons follow the stored modes, not the playlist's own fields.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlayOrder());
        updateRepeatIcon(getRepeatMode());
    }
    
    /**
     * The stored choice wins, with SEQUENTIAL when nothing is stored; valueOf throws on a stored
     * name that is no longer a constant. The playlist and the service are consulted only when no
     * preferences object is returned.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playMode = null;
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playMode = audioService.getPlayOrder();
            } else {
                playMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playMode;
    }
    
    /**
     * Applies the order to the local playlist and to the service's playlist, stores it, and shows
     * the toast when one is given.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's list is shuffled only when its order differs from the one just
                // made locally, so a service list already in the same order is left as it is.
                boolean shuffle = true;
                if (playlist != null) {
                    shuffle = !audioServicePlaylist.hasSameOrder(playlist);
                }
                if (shuffle) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(playOrder);
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView indicatorImage = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorImage != null) {
            switch (repeatMode) {
                case OFF:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Same lookup as getPlayOrder under REPEAT_MODE, with OFF as the default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Unlike setPlayOrder, sets the mode on the service itself rather than on its playlist, then
     * on the local playlist; it stores the mode and shows the toast when one is given.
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
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    /**
     * Exactly one of play and pause is visible: pause only when the flag is true and the service
     * plays this playlist, play in every other case.
     */
    void updatePlayPauseButtons(boolean audioServiceIsPlaying) {
        boolean showPlay = false;
        if (!(audioServiceIsPlaying && isPlayingOurPlaylist())) {
            showPlay = true;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Text comes, in order, from the service's current track (its now-playing text unless that is
     * the no-track string, plus the URI of a remote item), then from the local current item
     * through getListeningText, then from the app title.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getListeningText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    /**
     * The playlist is built here with no setTracks call and handed to the manager through
     * setCurrentPlaylist. The intent carries the resource array ids, the file name and
     * SAVE_AFTER_EXPANDING, and the result returns as PLAYLIST_EXPANDED while the spinner shows.
     * If build gives null, a toast appears and the rows are redrawn with the old playlist.
     */
    final void expandPlaylist() {
        // Ask the playlist manager to expand the playlist.
        Intent playlistMgr = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145934_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
            .setName(PLAYLIST_PATH)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlayOrder())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Audio145934_PlaylistManager.setCurrentPlaylist(newPlaylist);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145934_track_files);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145934_track_titles);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145934_track_descriptions);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145934_track_types);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistMgr);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Removes the spinner and drops any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Shows the spinner now when the refresh item exists, otherwise records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    
    /**
     * The intent carries only the file name; the playlist goes through setCurrentPlaylist, which
     * is called before the service is started.
     */
    final void savePlaylist() {
        Intent playlistMgr = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.SAVE", null, this, Audio145934_PlaylistManager.class);
        playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        
        Audio145934_PlaylistManager.setCurrentPlaylist(playlist);
        
        startService(playlistMgr);
    }
    
    /**
     * maxAge is passed to the manager as MAX_AGE_MILLISECS; callers pass 86400000 or 0.
     */
    private void loadPlaylist(final long maxAge) {
        // Ask the playlist manager to load the saved playlist.
        Intent playlistMgr = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.action.LOAD", null, this, Audio145934_PlaylistManager.class);
        playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistMgr.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistMgr);
    }

    // Hands a new playlist to the audio service, keeping the track it is on.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list equals the activity's playlist, its index is left alone.
                // When it differs and is not the same playlist as the new one either, the service
                // keeps its own list and the method returns without handing anything over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Starts from the service's index; when that index no longer points at the
                    // playing item, the item is looked up in the new list, first as an item, then
                    // by URI. A playing item moved from index 3 to 5 gives 5, and an index not
                    // valid in the new list is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the player's state even when no index was matched.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, in which case the new list is handed
            // over as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Each connection is created once per activity, so bindService and unbindService in onStart
     * and onStop get the same instance.
     */
    private ServiceConnection playbackServiceConnection = new PlaybackServiceConnectionAlt(this);
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
    
    /**
     * Posted on the seek bar by updateSeekBar while the service is playing.
     */
    Runnable progressTicker = new ProgressUpdateRunnableAlt(this);

    /**
     * OK clears showingTrackInfo before dismissing, so the dialog no longer counts as open when
     * the state is saved.
     */
    private class DialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlgInterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    showingTrackInfo = false;
                    dismissDialog(DIALOG_TRACK_INFO);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Back or an outside tap does the same as OK.
     */
    private class DismissCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
            dismissDialog(DIALOG_TRACK_INFO);
        }
    }
    
    /**
     * Receives the live-stream statistics for one item and passes them to showTrackInfo.
     */
    private class TrackLoadCallback implements TrackLoadListener3 {
        private final AudioItem audioItem;
        TrackLoadCallback(Audio145934 activity, AudioItem audioItem) {
            this.audioItem = audioItem;
        }
        @Override
        public void onLoaded(TrackMetadata trackMetadata) {
            // Remember a stream whose statistics could not be read so it is not queried again.
            if (trackMetadata == null || trackMetadata == TrackMetadata.empty()) {
                lastUrl = audioItem.getUri();
            }
            showTrackInfo(audioItem, trackMetadata);
        }
        @Override
        public void onError(String url, int errorCode) {
        }
    }
    
    /**
     * Shows the item with null metadata, so setTrackInfo fills the dialog from the item's title
     * and description alone.
     */
    private class TrackResultCallback implements TrackInfoListener2 {
        private final AudioItem audioItem;
        TrackResultCallback(Audio145934 activity, AudioItem audioItem) {
            this.audioItem = audioItem;
        }
        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            metadataTask = null;
            showTrackInfo(audioItem, null);
        }
    }
    
    /**
     * removeDialog drops the progress dialog entirely, so the next showDialog builds a new one.
     */
    private class TrackInfoRunnable implements Runnable {
        private final AudioItem audioItem;
        TrackInfoRunnable(AudioItem audioItem) {
            this.audioItem = audioItem;
        }
        public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            final String toastText = getString(R.string.track_info_failed_could_not_load_track, audioItem.getTitle());
            Toast.makeText(Audio145934.this, toastText, Toast.LENGTH_LONG).show();
        }
    }
    
    private class TrackInfoErrorRunnable implements Runnable {
        public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            Toast.makeText(Audio145934.this, R.string.track_info_failed_no_track, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Posted on the scroll view so it runs after layout, when the offset applies to the measured
     * content.
     */
    private class ScrollRunnable implements Runnable {
        private final ScrollView trackInfoScrollView;
        ScrollRunnable(ScrollView trackInfoScrollView) {
            this.trackInfoScrollView = trackInfoScrollView;
        }
        public void run() {
            trackInfoScrollView.scrollTo(0, trackInfoScrollY);
        }
    }
    
    /**
     * Cancelling the progress dialog stops the fetch and forgets the item, so it is not saved with
     * the instance state.
     */
    private class CancelTaskListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {

            if (metadataTask != null) {
                metadataTask.cancel(true);
                metadataTask = null;
            }
            gettingTrackInfoItem = null;
        }
    }
}
