/*
 * Runs the playlist screen of an audio player: a list of tracks with play, pause, previous, next,
 * shuffle and repeat controls, a seek bar, and a per-row context menu for track info, caching,
 * ringtones and sharing. Playback happens in AudioService, which the activity binds in onStart and
 * drives by direct calls and by startService intents; its state comes back through the receiver
 * classes registered in onStart and unregistered in onStop. The playlist is either built straight
 * from resource arrays or, when expandable, loaded or expanded by the playlist manager service,
 * which hands it over through a static field and a broadcast. Shuffle and repeat modes are kept in
 * a shared preferences file and pushed to both the local and the service's playlist.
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
 * Implements OnClickListener itself, so every control button shares one onClick that dispatches on
 * the view id.
 */
public class Audio145937 extends SherlockListActivity implements View.OnClickListener {
    private PlaylistLoadTask loadTask;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    private static boolean enabledByDefault = true;
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * Name of the preferences file holding shuffle and repeat modes; the scroll position instead
     * goes to getPreferences, the file named after this activity.
     */
    private static final String LIFECYCLE_PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
    /**
     * -1 means not resolved yet; onCreate fills it from MenuHelper.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Together with bindRequested decides whether onStart binds and onStop unbinds; playTrackAt
     * binds when it is false.
     */
    boolean serviceConnected = false;
    /**
     * Set when bindService has been called and not yet undone, so onStart does not bind a second
     * time.
     */
    private boolean bindRequested = false;
    /**
     * Feature switches that gate the context menu groups and the share action provider; all start
     * true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    private Audio145937$AudioServiceReceiver audioServiceReceiver;
    private Audio145937$SetRingtoneReceiver ringtoneReceiver;
    private Audio145937$PlaylistManagerReceiver playlistReceiver;
    private Audio145937$AudioCacheServiceReceiver cacheReceiver;
    boolean audioRunning = false;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
	
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
            
    /**
     * Connection objects are built once per activity instance and reused for every bind and unbind
     * pair.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection22(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection23(this);
    /**
     * Bound player service; null before a connection and after onDestroy, so nearly every use
     * checks it first.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * Playlist this screen shows; the service keeps its own playlist reference, and
     * isPlayingPlaylist compares the two.
     */
    Playlist playlist;
    /**
     * Current cache-state task, replaced on each refreshCacheState and cancelled by
     * clearCacheState.
     */
    CacheRefreshTask10 pendingRequest;
    MetadataTask infoTask;
    /**
     * Track whose info is being fetched; saved in onSaveInstanceState so a recreated activity
     * knows a fetch was underway.
     */
    AudioItem pendingItem;
    boolean showingTrackInfo;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Records that the refresh spinner was asked for before the options menu existed;
     * onCreateOptionsMenu shows it then.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set from whether the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * One-shot request consumed by refreshList to start the first track; onCreate starts it at
     * false.
     */
    boolean needsSync;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private boolean retainingConfig;
    private int listOffset;
    /**
     * volatile, so a read sees the latest write from any thread; isNewTrack compares against it.
     */
    volatile String lastMetadataHtml;
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable23(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekTicker = new ProgressUpdateRunnable22(this);
    /**
     * Null whenever the menu has no refresh item or is not built yet; both spinner methods check
     * it.
     */
    private MenuItem refreshItem;
    /**
     * Last text passed to setTrackTitle, saved across recreation and compared by the receivers
     * with the no-track text.
     */
    String statusText;

    /**
     * Dispatches every control button by view id. Playback commands go to the service as
     * startService intents built from the action names the bound service reports, so the play,
     * pause and stop buttons do nothing before the service is bound.
     */
    @Override
	public void onClick(View view) {
        if (view != null) {
            int itemId = view.getId();

            if (itemId == R.id.play) {
                if (audioService != null) {
                    // The service is handed this screen's playlist first, so Play starts this list
                    // even if the service held another one.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays from the playlist's current index, or 0 when there is no playlist.
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (itemId == R.id.pause) {
                // Pause and stop only send the service's own action; the screen changes when its
                // state broadcast comes back.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (itemId == R.id.prev) {
                // While the service plays this playlist it moves the track itself; otherwise only
                // the local playlist's current row moves and is redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (itemId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (itemId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between two values; any order other than SEQUENTIAL counts as on
                // and is turned off.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (itemId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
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
                }
            }
        }
    }

    /**
     * Menu item ids hold the row's list position and group ids the action; adding listOffset turns
     * the position into a playlist index. Example: with listOffset 0, a long press on the third
     * row gives item id 2 and so playlist index 2, whatever group was picked.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean status = true;
        int index = item.getItemId();
        // -1 marks an item without a row position; such items, like unknown groups, go to the
        // superclass.
        if (index != -1) {
            index = listOffset + index;
            switch (item.getGroupId()) {
                case 1: {
                    // The feature flags are checked again here, not only when the menu is built.
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                case 2: {
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                case 3: {
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // When the built text comes out empty, a listening-to line with
                                // the app title is shared instead.
                                String playerString = buildNowPlayingText(audioItem);
                                if (playerString.length() == 0)
                                    playerString = getString(R.string.listening_to, MenuHelper.getAppTitle(this,this.themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, playerString);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // onPrepareDialog reads pendingItem to start the fetch when the
                            // progress dialog appears, so it is set before showDialog.
                            pendingItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                }
                break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Live streams and non-cacheable items are never downloaded.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            // With the cache service bound the download starts directly; otherwise
                            // an intent starts the service with the same request, its AUTOPLAY
                            // extra carrying the same flag as startDownload's last argument.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Same as group 11 but with autoplay off.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: {
                    playTrackAt(index);
                }
                break;
                case 15: {
                    playTrackAt(index);
                }
                break;
                case 16: {
                    // Pause, stop and rewind (groups 16 to 18) only touch the service when the
                    // long-pressed row is the current track and this playlist is the one the
                    // service holds.
                    if (audioService != null && playlist != null) {
                        Playlist activePlaylist = audioService.getPlaylist();
                        boolean matches = playlist.isSamePlaylist(activePlaylist);
                        boolean isCurrent = matches && playlist.isCurrentIndex(index);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
                case 17: {
                    if (audioService != null && playlist != null) {
                        Playlist activePlaylist = audioService.getPlaylist();
                        boolean matches = playlist.isSamePlaylist(activePlaylist);
                        boolean isCurrent = matches && playlist.isCurrentIndex(index);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                // Rewind: the current track seeks to 0 and its stored cache progress is reset; any
                // other row only has its stored progress reset, which needs the cache service.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean audioViewUpdated = false;
                        Playlist activePlaylist = audioService.getPlaylist();
                        boolean matches = playlist.isSamePlaylist(activePlaylist);
                        if (matches && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            audioViewUpdated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            audioViewUpdated = true;
                        }
                        // The rows are redrawn only when the position or stored progress was
                        // changed.
                        if (audioViewUpdated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                // Removing a cached file goes through the bound cache service or, when unbound, a
                // DELETE intent that starts it.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null)
                            {
                                cacheService.removeFile(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                default:
                    status = super.onContextItemSelected(item);
                    break;

            }
        } else
            status = super.onContextItemSelected(item);
        return status;
    }

    /**
     * Builds the screen, restores saved dialog and status state, then picks how to get the
     * playlist: start a load through the manager, build one from resources right away, or, while
     * the manager is already busy, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        // The controls are inflated from a stub; setInflatedId(-1) leaves the inflated root with
        // the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else {
                TextView titleText = (TextView)inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Invalid color, so do nothing
                    }
                }
            }
        }
        // Buttons are looked up once and kept in fields; updatePlayButtons repeats the lookup
        // while they are still null.
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null)
            playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        View iconButton = findViewById(R.id.indicator_shuffle_box);
        if (iconButton != null)
            iconButton.setOnClickListener(this);
        iconButton = findViewById(R.id.indicator_repeat_box);
        if (iconButton != null)
            iconButton.setOnClickListener(this);
        if (themeId == -1)
            themeId = MenuHelper.getThemeId((Context)this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this,"list"));
            MenuHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        // Only the list view gets a context menu; onCreateContextMenu fills it per row.
        registerForContextMenu(listView);
		
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145937_background_image);
        View frostingView = findViewById(R.id.background_frosting);
        // A half-transparent grey layer over the background image: alpha 0x7F is 127 of 255, just
        // under 50 percent.
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7F333333);

        // True when a track-info fetch was underway at save time.
        boolean alreadyExists = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastMetadataHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingItem != null)
                alreadyExists = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Restoring the title goes through setTrackTitle, which also writes statusText back.
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        needsSync = false;

        // When the manager is neither loading nor expanding, this activity decides how to get its
        // playlist; otherwise a request is already running and PlaylistManagerReceiver takes its
        // result.
        if (!Audio145937_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145937_track_types, R.array.Audio145937_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 0 ms while track info is showing or being fetched, and one day
                // otherwise: 24*60*60*1000 = 86,400,000 ms. It goes to the manager as
                // MAX_AGE_MILLISECS.
                long age = ((showingTrackInfo || alreadyExists) ? 0 : 24 * 60 * 60 * 1000);
                loadPlaylist(age);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the stored modes and shown straight away.
                playlist = new PlaylistExpander(this).setName("Audio145937/playlist_608572_608504_145937")
                        .setTracks(this,   R.array.Audio145937_track_files, R.array.Audio145937_track_titles,   R.array.Audio145937_track_descriptions, R.array.Audio145937_track_types).   setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).           setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After recreation the saved flags are kept; only a fresh start works them out again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio145937_track_types, R.array.Audio145937_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio145937_PlaylistManager.isExpanding(this))
            {
                // The options menu does not exist yet, so this only sets progressPending, and
                // onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, mainLayout);
        ThemeHelper.apply(this);
		
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

    }

    /**
     * True for a non-null value that differs from the last stored metadata HTML; null never counts
     * as new. onPrepareDialog passes a track URI here.
     */
    boolean isNewTrack(String html) {
        return (html != null && !html.equals(lastMetadataHtml));
    }

    /**
     * Checks for a file at the cache service's local path for the URI; false when the service is
     * unbound or the URI is null or empty.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Fills the track-info fields from an item and optional stream metadata. The empty value is
     * recognised by identity with TrackMetadata.empty(). With a song title, the item title and
     * song are joined by two line separators, e.g. "News" and "Weather" give "News", a blank line,
     * then "Weather". Artist, album and year are always cleared.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // Stream block, one line each: online or offline (status 0 means offline), current and
            // unique listeners, peak, maximum and bitrate.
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
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track when both lists match
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist; with a service but no service
        // playlist, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Called before isEqualTo, which compares the service's list with the field
                // playlist, not with newPlaylist.
                Playlist.prepareComparison();
                // When the service's list differs from the screen's old playlist but is the same
                // playlist as the new one, its position is carried over; when it matches neither,
                // the method returns without handing anything to the service.
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist))
                        return;
                    int index = current.getCurrentIndex();
                    // The stored index is kept only when its item is the one the service is
                    // playing; otherwise the playing item is searched in newPlaylist, first as an
                    // object, then by URI. Example: index 3 holds a different item, and the
                    // playing track is found at 5 in newPlaylist, so 5 is used.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        } else
                            index = -1;
                    }
                    // Only an index newPlaylist accepts as valid is applied; otherwise its current
                    // index stays as it was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes over the service's player state before being handed to
                // it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds the share text for one item, wrapped in the listening-to string: the title, a
     * parenthesised list of the non-empty artist, album and year, then the URI for remote items.
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". An untitled
     * item uses its URI, and a null item an empty text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }
                // The URI is appended only for remote items with a title; an untitled item already
                // shows its URI.
                if (item.isRemote()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        text = getString(R.string.listening_to, text);

        return text;
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index with an item,
     * not a live stream, and for the ringtone type a phone service. The first failing check shows
     * its toast; only when all pass is SetRingtoneService started with the item, the playlist
     * folder and the type.
     */
    private void setAsRingtone(final int index, final int type) {
        final String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the stored JSON playlist no older than maxAge ms;
     * PlaylistManagerReceiver handles the loaded and not-loaded outcomes.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.action.LOAD", null, this, Audio145937_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145937_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Puts playlist into the list, creating the adapter on first use and swapping its playlist
     * later, then scrolls back to the spot savePreferences stored.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145937);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            int listIndex = 0;
            int listTop = 0;
            // The scroll position comes from this activity's own preferences file, written in
            // onPause and before a refresh.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
                listTop = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // One-shot start: track 0 plays if the service is stopped, or if it is paused and
            // not already on this playlist. The flag is then cleared.
            if (needsSync && playlist != null && audioService != null) {
                boolean running = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !running))
                    playTrackAt(0);
                needsSync = false;
            }
        }
    }

    /**
     * Clears the fetch bookkeeping and posts item and metadata to the handler as a
     * PlayTrackRunnable22, so the rest runs later on the UI thread.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata) {
        infoTask = null;
        pendingItem =null;
        if (handler != null)
            handler.post(new PlayTrackRunnable22(this, item, metadata));
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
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
     * Applies a play order to both the screen's playlist and the service's playlist, updates the
     * icon, stores the mode and optionally toasts. The screen's list is shuffled whenever SHUFFLE
     * is chosen, even if it already was.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist current = null;
        if (audioService != null)
            current = audioService.getPlaylist();
        if (current != null) {
            current.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's list is shuffled on its own only when there is no screen playlist
                // or hasSameOrder says the orders differ; otherwise it keeps its order.
                if (playlist == null || !current.hasSameOrder(playlist))
                    current.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so getShuffleMode reads the new value right after.
        SharedPreferences prefs = getSharedPreferences(LIFECYCLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        // A null or empty message, as sent from the options menu, updates without a toast.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode is set on the service itself, where shuffle goes to the service's playlist; the
     * screen playlist, icon and stored preference follow.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(LIFECYCLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service
     * holds this playlist, play in every other case.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingPlaylist = (playing && isPlayingPlaylist());
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
            if (playingPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
            if (playingPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
		}
    }

    /**
     * Makes index the current track and asks the service to play it from this playlist; the same
     * index is used as the adapter position, so the two must line up. Without a bound service
     * nothing is started.
     */
    void playTrackAt(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
                startService(intent);
                // Forgets the cached title view so the next setTrackTitle looks it up again.
                trackTitleView = null;
                // When the connection is not recorded yet, the same play intent is also used to
                // bind; otherwise the seek bar is refreshed from the service.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else
                    updateSeekBar();
            }
        }
    }

    /**
     * Reuses one Toast, so quick mode changes replace the shown text instead of queueing new
     * toasts.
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
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Looks the label up lazily, since onStop does not clear currentTimeView and the view may not
     * exist yet.
     */
    final void setCurrentTime(String time) {

        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Builds a named playlist with the current modes, without tracks set here, publishes it as the
     * manager's current playlist, and starts an EXPAND request naming the four resource arrays and
     * the file to save to afterwards. The refresh spinner shows until PlaylistManagerReceiver
     * hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145937_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this).setName("Audio145937/playlist_608572_608504_145937").   setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).           setOwner(getClass().getName()).build();


        if (expandedPlaylist != null) {
            Audio145937_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145937_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145937_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145937_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145937_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145937_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText always takes the new title, even when the view is not found yet, so the title
     * survives until the controls exist.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The stored preference decides, with OFF when nothing is stored; the playlist, then the
     * service, are consulted only if no preferences object comes back. A stored name that is no
     * RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode defaultMode = null;
        SharedPreferences prefs = getSharedPreferences(LIFECYCLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
            defaultMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        if (defaultMode == null) {
            if (playlist != null)
                defaultMode = playlist.getRepeatMode();
            else if (audioService != null)
                defaultMode = audioService.getRepeatMode();
            else
                defaultMode = RepeatMode.OFF;
        }
        return defaultMode;
    }

    /**
     * Same lookup as getRepeatMode for the play order, with SEQUENTIAL when nothing is stored.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder defaultMode = null;
        SharedPreferences prefs = getSharedPreferences(LIFECYCLE_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
            defaultMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        if (defaultMode == null) {
            if (playlist != null)
                defaultMode = playlist.getPlayOrder();
            else if (audioService != null)
                defaultMode = audioService.getPlayOrder();
            else
                defaultMode = PlayOrder.SEQUENTIAL;
        }
        return defaultMode;
    }

    /**
     * Saves the first visible row and its pixel offset so refreshList can restore the exact scroll
     * spot; a row partly scrolled off the top gives a negative offset. Player state and current
     * track are stored too when there is a playlist.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when unbound or without a playlist; otherwise true when the service's playlist is the
     * same playlist as this one, whatever the play state.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
        return playing;
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means none.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text, unless it is the no-track text, plus the URI of a
     * remote current item. Without a service track it uses the playlist's current item, and with
     * nothing at all a listening-to line with the app title.
     */
    private Intent createShareIntent() {
        String playerString = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                playerString = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (playerString.length() > 0)
                    playerString += " ";
                playerString += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            playerString = buildNowPlayingText(playlist.getCurrentItem());
        if (playerString.length() == 0)
            playerString = getString(R.string.listening_to, MenuHelper.getAppTitle(this,this.themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, playerString);

        return intent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists; otherwise records the request in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    /**
     * Clears any pending request too, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up afresh on each call. The bar is enabled, filled and given a listener
     * only while the service holds this playlist; otherwise it is just disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playingPlaylist = false;
            if (audioService != null)
                playingPlaylist = isPlayingPlaylist();
            if (playingPlaylist) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // The max is set before the progress, as setProgress clamps to the current
                    // maximum.
                    seekBar.setMax(duration);
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekTicker, 1000);
                } else
                    seekBar.setProgress(0);
                // A new listener object is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener2(this));
                updatePlayButtons(audioService.isPlaying());
            } else
                seekBar.setEnabled(false);
        }
    }

    /**
     * Publishes this playlist through the manager's static current playlist before the SAVE
     * intent, so the manager finds it when the request is handled.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.action.SAVE", null, this, Audio145937_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145937_playlist.json");
        Audio145937_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * A row maps to a playlist index by adding listOffset; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int realPosition = listOffset + position;
        if (realPosition >= 0)
            playTrackAt(realPosition);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Each added item's id is the row position, and the group id picks the action in
     * onContextItemSelected, which adds listOffset again. Nothing is added for an index the
     * playlist rejects.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because only the list view is registered for context menus.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                    menu.add(12, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_download);
                    menu.add(13, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                }
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone entry needs a phone service as well as its flag.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Creates each dialog once; the framework keeps it, and every show passes through
     * onPrepareDialog, which fills it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progress;
        AlertDialog dlg;
        Dialog aboutDlg;
        switch (id) {
            case DIALOG_ABOUT:
                aboutDlg = AboutDialogHelper.createDialog(this);
                return aboutDlg;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener6(this));
                builder.setOnCancelListener(new DialogCancelListener5(this));
                dlg = builder.create();
                return dlg;
            case DIALOG_TRACK_INFO_PROGRESS:
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LoadCancelListener6(this));
                return progress;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Inflates the list menu, wires or drops the share provider, then adds the default menu; the
     * refresh item is kept only when needRefreshAction is set and then picks up a pending spinner
     * request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null ) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the state at that
                    // moment.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);	

        inflater.inflate(R.menu.default_options_menu, menu);

        // needRefreshAction follows whether the playlist is expandable, so other playlists lose
        // the refresh item.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops the service and background image references;
     * unbinding and unregistering happen in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Clears both drawables so the view no longer holds the loaded background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Saves the scroll position each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each section (artist, album, year, stream, description) shows heading,
     * divider and text only when its field is non-empty. For the progress dialog, the fetch for
     * pendingItem starts here, chosen by kind of track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumDivider != null)
                        albumDivider.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumDivider != null)
                        albumDivider.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearDivider != null)
                        yearDivider.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearDivider != null)
                        yearDivider.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastDivider != null)
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastDivider != null)
                        shoutcastDivider.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionDivider != null)
                        descriptionDivider.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted so it runs after the new description
                            // has been laid out.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionDivider != null)
                        descriptionDivider.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			// pendingItem is copied to a local first, so the error path can still name the item
			// after pendingItem is cleared.
			final AudioItem main_title = pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // A live stream fetches metadata only when its URI differs from the last
                    // stored metadata HTML; otherwise the info is shown at once with empty
                    // metadata.
                    if (isNewTrack(pendingItem.getUri())) {
                        pendingItem = main_title;
                        TrackLoadListener4 callback = new TrackLoadListener4(this, pendingItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        infoTask = task;
                        task.execute(pendingItem.getUri());
                    } else
                        showTrackInfo(main_title, TrackMetadata.empty());
                } else {
                    pendingItem = main_title;
                    TrackInfoCallback12 callback = new TrackInfoCallback12(this, main_title);
                    // Bundled assets are opened as file descriptors, prefixed by the playlist
                    // folder when set; e.g. folder "audio" and URI "a.mp3" open "audio/a.mp3".
                    // Other items are read from their URI.
                    if (pendingItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        infoTask = task;
                        try {
                            String filePath = pendingItem.getUri();
                            String folder = (playlist != null ? playlist.getFolder() : null);
                            if (folder != null && !"".equals(folder))
                                filePath = folder + "/" + filePath;
                            AssetFileDescriptor afd = this.getAssets().openFd(filePath);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new ResetTrackInfoTask(this, main_title));
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(pendingItem.getUri());
                    }
                }
            } else {
                // No item to fetch: an error runnable is posted to the UI thread.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable12(this));
                }
            }
        }
    }

    /**
     * applyDefault marks items handled here; all others go to MenuHelper and then the superclass.
     * Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean applyDefault = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
            }
            break;

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
            }
            break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    applyDefault = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    applyDefault = true;
                }

            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    applyDefault = true;
                }
            }
            break;

            case R.id.refresh: {
                // The scroll position is saved before the playlist is rebuilt.
                savePreferences();
                expandPlaylist();
                applyDefault = true;
            }
            break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService tempService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                applyDefault = true;
            }
            break;

            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                applyDefault = true;
            }
            break;

            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                applyDefault = true;
            }
            break;
        }

        boolean retval = (applyDefault || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
        return retval;

    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem enclosingShuffleItem = menu.findItem(R.id.shuffle_mode);
		if (enclosingShuffleItem != null)
		{
			SubMenu shuffleMenu = enclosingShuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				PlayOrder mode = getShuffleMode();
				int checkedId = (mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem checkedItem = shuffleMenu.findItem(checkedId);
				if (checkedItem != null)
					checkedItem.setChecked(true);				   
			}
		}
		MenuItem enclosingRepeatItem = menu.findItem(R.id.repeat_mode);
		if (enclosingRepeatItem != null)
		{
			SubMenu repeatMenu = enclosingRepeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (mode)
				{
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
				}
				MenuItem checkedItem = repeatMenu.findItem(checkedId);
				if (checkedItem != null)
					checkedItem.setChecked(true);				   
			}
		}
	
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For an expandable playlist, acts on the manager's last status: after an expansion, expand
     * again; after a save, reload with a one-day age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145937_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                long age = 24 * 60 * 60 * 1000;
                loadPlaylist(age);
            }
        }
    }

    /**
     * The list state is only kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() 
	{
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Flags a configuration change; onPause resets it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, plus the list state for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        outState.putString(LAST_BAD7_HTML_KEY, lastMetadataHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The info dialog's scroll offset is read only while it is showing; otherwise the value
        // restored in onCreate is saved again.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the player service once per start, registers the receivers that are missing, binds the
     * cache service together with its receiver, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while one is outstanding; onStop resets it.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Register to receive state and position changed events from AudioService
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145937$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            // Register to receive broadcast status from SetRingtoneService
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145937$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            // Register to receive broadcast status from PlaylistManager
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio145937$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio145937$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // With no service reference yet, updateSeekBar just disables the bar.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145937 activity) {
        // The field is cleared, so a later call finds no task and does nothing.
        if (activity.pendingRequest != null) {
            activity.pendingRequest.cancel(true);
            activity.pendingRequest = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        clearCacheState(this);
        pendingRequest = new CacheRefreshTask10();
        pendingRequest.activity = this;
        pendingRequest.execute();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds both services, unregisters every receiver, then drops cached views and
     * the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable)
            if (!Audio145937_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding happens after the connection was made or while a bind is pending. Both flags
        // are reset so onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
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
        // cacheReceiver also marks that the cache service is bound, since onStart binds both in
        // one block.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
            unbindService(cacheConnection);
        }
        // The cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }


    @Override
    protected void onUserLeaveHint() {
        AudioService tempService = audioService;
    }

}
