/*
 * Shows one fixed audio playlist in a list with play, pause, previous and next controls, a seek
 * bar, and shuffle and repeat indicators. The list is built straight from resource arrays, or,
 * when Playlist.isExpandable says so, it is loaded or expanded by Audio145951_PlaylistManager,
 * which reports back by broadcast to PlaylistManagerReceiver. Playback is driven by starting
 * intents on the bound AudioService. Downloads go through AudioCacheService, and the results come
 * back to three more receivers. The service bindings and all four receivers are set up in onStart
 * and released in onStop. Shuffle and repeat choices live in one shared preferences file, the list
 * scroll position lives in the activity's own preferences, and dialog and refresh state is carried
 * across recreation in the saved bundle.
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
import android.widget.ListAdapter;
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
 * Activity for the list screen. It listens to its own control buttons through onClick and receives
 * list long-presses through the context menu registered in onCreate.
 */
public class Audio145951 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. Id 0, the
     * about dialog, is handled by its literal value in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * LIST_INDEX_KEY and LIST_TOP_KEY are written to getPreferences by saveListPosition and read
     * back by restoreListState. The keys from LIST_STATE_KEY to STATUS_TEXT_KEY name entries in
     * the saved-instance bundle.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String LIST_STATE_KEY = "listState";
    /**
     * Holds the AudioItem whose info lookup was under way. In onCreate, the presence of this entry
     * alone marks a lookup as pending.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    /**
     * These three flags are written in onSaveInstanceState and read back in onCreate, so the
     * refresh action and its spinner survive a rotation.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    /**
     * CURRENT_TRACK_KEY and PLAYER_STATE_KEY go to getPreferences, next to the list position, and
     * hold the playlist's index and PlayerState name.
     */
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * A named preferences file for the shuffle and repeat modes. It is separate from
     * getPreferences, which only holds the list position and player state.
     */
    private static final String SHARED_PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * Passed as the FILENAME extra on every LOAD, SAVE and EXPAND request to the playlist manager,
     * so all three work on the same stored file.
     */
    private static final String FILENAME = "Audio145951_playlist.json";
    private static final String PLAYER_STATE_KEY = "playerState";

    private static boolean sActive = true;

    /**
     * -1 means the theme is not resolved yet. onCreate fills it from MenuHelper.getThemeId only in
     * that case, and the value is reused for the action bar and the share fallback text.
     */
    int themeStyle = -1;

    /**
     * Overwritten from PodcastPreferences on every onStart, so the initial STREAM value only lasts
     * until the activity first starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A static helper shared by every instance. onCreate asks it whether the "list" screen should
     * show home-as-up.
     */
    private static HomeAsUpHelper homeAsUp = new HomeAsUpHelper();

    /**
     * A single Toast reused by showToast, so a new shuffle or repeat message replaces the one on
     * screen instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * The activity's own playlist. It can differ from the one the service is playing, and
     * isCurrentPlaylistActive compares the two with isSamePlaylist.
     */
    Playlist playlist;
    /**
     * The item whose track info is being fetched. It is set before
     * showDialog(DIALOG_GETTING_TRACK_INFO), consumed by onPrepareDialog, and cleared by
     * postTrackInfo or by a failed asset open.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * True when the track list comes through Audio145951_PlaylistManager instead of being built in
     * place. It decides the work done in onRestart and onStop.
     */
    private boolean playlistIsExpandable;

    /**
     * The bound playback service, or null before binding and after onDestroy. Most callers check
     * isCurrentPlaylistActive or compare it with null first.
     */
    AudioService audioService;
    /**
     * onStart binds only when both flags are false. onStop unbinds when either is true and then
     * clears both. playTrack sets serviceBindRequested when it binds with its play intent.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    boolean serviceRequested;

    /**
     * Looked up on first use and kept. updatePlayPauseButtons shows exactly one of play and pause.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so AudioServiceReceiver and the blink runnable can reach it. It is shown
     * again whenever blinking stops.
     */
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;

    /**
     * Set to null in onStop and playTrack. The next setTrackTitle looks it up again, and
     * updateSeekBar uses the null as a signal to refresh the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Found again by each updateSeekBar call and set to null in onStop. Receivers test it for null
     * before use.
     */
    SeekBar seekBar;

    /**
     * Feature switches. The first four decide which context-menu entries exist and whether the
     * matching actions run. The last one decides whether the options menu keeps its share action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Each receiver field is null while unregistered. onStart creates and registers the ones that
     * are null, and onStop unregisters them and sets them back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    boolean hasPendingRefresh = false;

    /**
     * Created with the activity on the main thread. It is used to post lookup results and error
     * toasts back to the UI.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * The two connections are kept as fields so that unbindService in onStop gets the same objects
     * that bindService got in onStart and playTrack.
     */
    private ServiceConnection playbackConnection =
        new PlaybackServiceConnection9(this);
    private ServiceConnection cacheConnection =
        new CacheServiceConnection25(this);

    private ImageView backgroundImage;
    /**
     * Null until the cache connection supplies it. Download, cancel, progress and delete actions
     * call it directly when it is set; otherwise several of them fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
     * then starts the spinner once the item is created.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps the refresh item. It is true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * When true, restoreListState may start track 0 once the list is ready. onCreate resets it to
     * false.
     */
    boolean pendingSelectionRestore;
    /**
     * Added to every list position before it is used as a playlist index, in clicks, context menus
     * and context actions.
     */
    private int listOffset;

    /**
     * The refresh action, or null when the menu is not built or refresh was removed. The spinner
     * helpers go through it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Drives the blinking current-time text while paused. It is started by the Paused broadcast
     * and stopped by Preparing, Playing and Stopped.
     */
    ProgressIndicator progressIndicator =
        new ProgressIndicator(new BlinkRunnable17(this));
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable progressUpdateRunnable = new ProgressUpdateRunnable11(this);
 
    /**
     * The track info fields are filled by setTrackInfo, shown by onPrepareDialog, and saved in the
     * bundle so the dialog can be rebuilt after a rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track info dialog's content view, kept by onCreateDialog so onPrepareDialog and
     * onSaveInstanceState can find its child views.
     */
    private View trackInfoView;
    /**
     * The list scroll state taken in onRestoreInstanceState. onResume applies it once and then
     * clears it.
     */
    private Parcelable listState;
    private boolean retainingInstance;
    /**
     * The running lookup for the track info dialog. onDestroy cancels it, and postTrackInfo or a
     * failed asset open clears it.
     */
    MetadataTask metadataTask;
    /**
     * Compared with a live stream's URI by hasChangedHtml. It is volatile so a value written off
     * the main thread is seen there.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    /**
     * The single running cache-state task. refreshCacheState replaces it, and clearCacheState and
     * onStop cancel it.
     */
    private CacheStateRefreshTask3 cacheStateRefreshTask;
    /**
     * The last text given to setTrackTitle. It is saved across recreation and compared with the
     * no_track string by the receivers.
     */
    String statusText;
    PlaylistLoadTask playlistLoadTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper is told before the default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat boxes, all wired up in onCreate. A
     * null view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this list to the service and starts it at the list's current index, or at
            // 0 when there is no playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // setPlaylist and refresh come before the intent, so the play action is
                    // applied to this list and not to whatever the service held before.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
                        playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
                        0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this list, prev and next are sent to it. Otherwise
                // only the local index moves and the rows are redrawn, with no playback started.
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between the two modes.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF, with a toast for the new mode.
                RepeatMode repeatMode = getRepeatMode();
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

    /**
     * Runs an action from the list's long-press menu. onCreateContextMenu stores the row's list
     * position in the item id and the action in the group id.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        // An id of -1 carries no row, so it goes straight to the superclass.
        if (position != -1) {
            // The id holds the list position, so the offset is added here to reach the playlist
            // index. For example, row 3 with an offset of 2 acts on item 5.
            position += listOffset;
            switch (item.getGroupId()) {
            case 1:
                // A disabled sound entry is still reported as handled, so the superclass never
                // sees it.
                if (ringtoneEnabled) {
                    setSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                    setSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                    setSound(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4:
                if (shareEnabled) {
                    // shareIntent stays null whenever a toast explains the failure, so the chooser
                    // only starts for a real item.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem =
                            playlist.getItem(position);
                        if (audioItem != null) {
                            String listeningText =
                                getListeningText(audioItem);
                            // An empty text falls back to the listening_to string formatted with
                            // MenuHelper.getAppTitle(this, themeStyle).
                            if (listeningText.length() == 0) {
                                listeningText = getString(
                                    R.string.listening_to,
                                    MenuHelper.getAppTitle(this, themeStyle));
                            }
                            shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                listeningText);
                        } else {
                            Toast.makeText(
                                this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                            this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem =
                        playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The lookup itself starts in onPrepareDialog, which reads this field when
                        // the progress dialog is shown.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem =
                        playlist.getItem(position);
                    if (audioItem != null) {
                        // Groups 11 and 12 differ only in the last startDownload argument and the
                        // AUTOPLAY extra: true for 11, false for 12. Live streams and items that
                        // cannot be cached are skipped without a message.
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream())
                            {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                        audioItem.getUri(),
                                        false, true);
                                } else {
                                    Intent intent = new Intent(
                                        "com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra(
                                        "com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
                                        true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem =
                        playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                             if (!audioItem.getTrackType().isLiveStream())
                             {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                        audioItem.getUri(),
                                        false, false);
                                } else {
                                    Intent intent = new Intent(
                                        "com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra(
                                        "com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
                                        false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 13:
                // Cancel needs the bound cache service. It has no intent fallback, so nothing
                // happens while unbound.
                if (playlist != null &&
                    audioCacheService != null)
                {
                    AudioItem audioItem =
                        playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(
                            audioItem.getUri());
                    }
                }
                handled = true;
                break;
            case 14:
                // Groups 14 and 15 both start the chosen track through playTrack.
                playTrack(position);
                handled = true;
                break;
            case 15:
                playTrack(position);
                handled = true;
                break;
            case 16:
                // Pause and stop apply only when the chosen row is the current track of the list
                // the service is playing. Auto-play is turned off before the action is sent.
                if (audioService != null &&
                    playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position))
                    {
                        changed = true;
                    }

                    if (changed) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            case 17:
                if (audioService != null &&
                    playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position))
                    {
                        changed = true;
                    }

                    if (changed) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            // Restart from the beginning. For the service's current track, it seeks to 0 and
            // resets the stored cache progress. For any other track, only the stored progress is
            // reset, and only when the cache service is bound.
            case 18:
                if (audioService != null &&
                    playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position))
                    {
                        changed = true;
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                playlist.getItemUri(position), 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                playlist.getItemUri(position), 0);
                            changed = true;
                        }
                    }

                    // The rows are redrawn only when a reset actually happened.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            // Delete removes the cached file through the bound service, or else sends a DELETE
            // intent to AudioCacheService with the item's URI.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem =
                        playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.removeFile(
                                audioItem.getUri());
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
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen and wires the controls, then restores dialog and refresh state from the
     * bundle. Then it either asks the playlist manager for the list or builds the list directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the music controls into their stub. With NO_ID, the inflated root keeps the id
        // it has in music_controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // The title is tinted light grey. A parse failure leaves the layout's own
                        // color.
                        trackTitle.setTextColor(ColorParser.parseColor(
                            "#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)
                findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)
                findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton imageButton = (ImageButton)
            findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton)
            findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View indicatorView = findViewById(R.id.indicator_shuffle_box);
        if (indicatorView != null) {
            indicatorView.setOnClickListener(this);
        }

        indicatorView = findViewById(R.id.indicator_repeat_box);
        if (indicatorView != null) {
            indicatorView.setOnClickListener(this);
        }

        // Only resolved on the first creation, while the field is still -1.
        if (themeStyle == -1) {
            themeStyle = MenuHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUp.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                backgroundImage, getResources(),
                R.drawable.audio145951_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // An ARGB color with alpha 0x7F, so the grey frosting is about half transparent over
            // the background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);    
        }

        boolean isGettingTrackInfo = false;
        // Restores the info dialog, lookup and refresh state. The status text is pushed back into
        // the title view straight away.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(
                LAST_BAD_HTML_KEY);
            pendingTrackInfoItem =  savedInstanceState.getParcelable(
                GETTING_TRACK_INFO_KEY);
            // A lookup counts as pending when a parcelled item was saved. This decides the cache
            // age used further down.
            isGettingTrackInfo = (pendingTrackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString(
                TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(
                TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(
                TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(
                TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(
                TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(
                TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(
                TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            boolean start = savedInstanceState.getBoolean(
                START_PROGRESS_WHEN_ACTION_READY_KEY);
            startProgressWhenActionReady = start;
            boolean needRefresh = savedInstanceState.getBoolean(
                NEED_REFRESH_ACTION_KEY);
            needRefreshAction = needRefresh;
            boolean isExpandable = savedInstanceState.getBoolean(
                PLAYLIST_IS_EXPANDABLE_KEY);
            playlistIsExpandable = isExpandable;
        }

        pendingSelectionRestore = false;
        // When the manager is idle, the list is either requested from it or built here. While it
        // is busy, the result arrives later through PlaylistManagerReceiver.
        if (!Audio145951_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Audio145951_track_types,
                    R.array.Audio145951_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. It drops to 0 while the info dialog
                // is open or a lookup is pending.
                long maxAge = 86400000L;
                if (showingTrackInfo || isGettingTrackInfo) {
                    maxAge = 0L;
                }
                requestPlaylistLoad(maxAge);
            } else {
                // A non-expandable list is built directly from the four resource arrays, with the
                // stored order and repeat mode. restoreListState then attaches it to the list.
                playlist = new PlaylistExpander(this).
                    setName("Audio145951/playlist_608572_608504_145951").
                    setTracks(
                        this,
                        R.array.Audio145951_track_files,
                        R.array.Audio145951_track_titles,
                        R.array.Audio145951_track_descriptions,
                        R.array.Audio145951_track_types).
                    setSource(PlaylistSource.AUTOMATIC).
                    setPlayOrder(getPlayOrder()).
                    setRepeatMode(getRepeatMode()).
                    setOwner(getClass().getName()).
                    build();
                restoreListState(listView);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is worked out here. After
            // a rotation, the values restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistIsExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio145951_track_types,
                        R.array.Audio145951_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // During an expansion the spinner is requested now. It appears once the refresh menu
            // item exists.
            if (Audio145951_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout)
            findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);

        ThemeHelper.apply(this);
        // The display rotation is recorded when the activity is created.
        WindowManager wm = (WindowManager) getSystemService(
            Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Builds the long-press menu. Each entry stores the plain list position as its id, and
     * onContextItemSelected adds listOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset-adjusted position is used only to look up the item and validate it.
        int position = adapterInfo.position + listOffset;
        // No menu entries are added unless playlist.isValidIndex accepts the adjusted position.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterInfo.position, 0,
                    R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                    menu.add(12, adapterInfo.position, 0,
                        R.string.audio_context_menu_download);
                    menu.add(13, adapterInfo.position, 0,
                        R.string.audio_context_menu_cancel_download);
                }
            } else {
                // Without an item, a generic header is used, but the sound and share entries are
                // still offered.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs telephony. hasTelephony also answers true when there is no
            // TelephonyManager at all.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog once. Per-showing content is filled in by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogHelper.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog can fill the rows and onSaveInstanceState can
            // read the scroll position.
            trackInfoView = inflater.inflate(
                R.layout.audio_track_info, null);
            AlertDialog.Builder builder =
                new AlertDialog.Builder(this).
                setTitle(R.string.track_info_dialog_title).
                setView(trackInfoView).
                setPositiveButton(
                    android.R.string.ok,
                    new ResetLoadingOnClick(this)).
                setOnCancelListener(new ResetLoadingOnCancel(this));
            dialog = builder.create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            // An indeterminate spinner for the lookup. Cancelling it is handled by
            // CancelLookupOnCancel.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new CancelLookupOnCancel(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Builds the action bar menu. The share action gets a history file and an intent built from
     * what is playing now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName(
                        "share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // With sharing turned off, the share item is removed.
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for lists that can be reloaded. A spinner requested before
        // the menu existed is started here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info lookup and releases the service and the background image, so the
     * drawables are not kept after the activity ends.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Turns the tapped row into a playlist index. An index below 0 starts nothing, and the
     * superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the action bar items. Anything left unhandled goes to MenuHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            }
            break;
        case R.id.refresh:
            // The scroll position is stored first, so restoreListState can return to it once the
            // reloaded list arrives.
            saveListPosition();
            expandPlaylist();
            break;
        case R.id.share:
            // The share intent is rebuilt on each tap, so it reflects the track playing at that
            // moment.
            Intent intent = createShareIntent();
            startActivity(intent);
            break;
        case R.id.shuffle_mode_on:
            // The shuffle and repeat entries change the setting but leave handled false (for
            // repeat, only when there is no playlist). Those items then also go through
            // MenuHelper.handleOptionsItem and super below.
            setPlayOrder(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlayOrder(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            handled = false;
        }

        // Items not handled here go first to MenuHelper.handleOptionsItem, then to the superclass.
        if (!handled) {
            handled = MenuHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The list position and player state are written to preferences each time the activity leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills a dialog each time it is shown. The info dialog gets the stored fields, and the
     * progress dialog starts the lookup.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Rows are filled only while showingTrackInfo is set and the content view has been
            // created.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null &&
                            trackInfoTitle.length() > 0)
                        {
                            titleView.setText(trackInfoTitle);
                        } else {
                            // A null or empty title shows the track_has_no_title string.
                            titleView.setText(
                                getString(R.string.track_has_no_title));
                        }
                    }

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, divider and text are shown together when the text is
                    // non-empty, and hidden together with GONE otherwise. The same pattern repeats
                    // for album, year, shoutcast and description.
                    if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0)
                    {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) { 
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0)
                    {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                        trackInfoYear.length() > 0)
                    {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0)
                    {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0)
                    {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after the view has been laid out
                                // with its new text.
                                scrollView.post(new ScrollToPositionRunnable9(
                                    this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses the lookup by the kind of track. Live streams are queried for stream
            // statistics, assets are read from an asset file descriptor, and other tracks by URI.
            if (pendingTrackInfoItem != null) {
                final AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem.getTrackType().isLiveStream()) {
                    // Live streams are only queried again when the last failed page differs.
                    if (hasChangedHtml(audioItem.getUri())) {
                        pendingTrackInfoItem = audioItem;
                        MetadataFetchTask liveTask = new MetadataFetchTask(
                            new AudioLoadCallbackImpl2(this,
                                audioItem));
                        metadataTask = liveTask;
                        liveTask.execute(audioItem.getUri());
                    } else {
                        // TrackMetadata.empty() makes setTrackInfo leave the listener section
                        // blank, so no request is made.
                        postTrackInfo(
                            audioItem,
                            TrackMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallbackImpl2 callback =
                        new TrackInfoCallbackImpl2(this, audioItem);
                    // For an asset, the path is prefixed with the playlist folder when that is
                    // non-empty. For example, folder "music" and URI "a.mp3" open "music/a.mp3".
                    boolean isLocalTrack = audioItem.isAsset();
                    if (isLocalTrack) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(
                            callback);
                        metadataTask = assetTask;
                        try {
                            String trackName =
                                audioItem.getUri();
                            String groupDir = playlist != null ? playlist.getFolder() : null;
                            if (groupDir != null &&
                                !"".equals(groupDir))
                            {
                                trackName = groupDir +
                                    "/" + trackName;
                            }

                            AssetFileDescriptor afd =
                                getAssets().openFd(trackName);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                    new PlaylistTrackInfoApplier(this,
                                        audioItem));
                            }
                        }
                    } else {
                        // Anything that is not an asset or a live stream is read through
                        // StreamInfoTask with its URI.
                        StreamInfoTask streamTask = new StreamInfoTask(
                            callback);
                        metadataTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // Showing the progress dialog with nothing pending posts the error toast.
                if (handler != null) {
                    handler.post(new PlaybackErrorToast(this));
                }
            }
        }
    }

    /**
     * Ticks the shuffle and repeat submenu entries that match the stored modes before the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = R.id.shuffle_mode_on;
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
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
                    // An unknown repeat mode ticks "off", which matches what the repeat indicator
                    // shows.
                    id = R.id.repeat_mode_off;
                    break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only managed lists react. An EXPANDED status is expanded again, and a SAVED one is reloaded
     * if it is no more than a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145951_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Kept here and applied in onResume, once the list has its adapter.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = getListView();
            // Applied once, then cleared, so later resumes keep the user's own scroll position.
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending lookup, the dialog contents, the refresh flags and the
     * status text, all read back in onCreate or onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        // The pending item is written only while a lookup is under way. Its absence tells onCreate
        // that no lookup is pending.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY,
                pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            ScrollView scrollView = (ScrollView)
                trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The dialog's scroll is captured only while it is showing. Otherwise nothing is
                // written, and onCreate falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY,
                    trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(
            START_PROGRESS_WHEN_ACTION_READY_KEY,
            startProgressWhenActionReady);
        outState.putBoolean(
            NEED_REFRESH_ACTION_KEY,
            needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY,
            playlistIsExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the playback service, registers the four receivers, binds the cache service and then
     * syncs the seek bar. onStop undoes each step.
     */
    @Override
    protected void onStart() { 
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);

        // Checking both flags keeps a repeated onStart from binding a second time while the first
        // bind is still pending.
        if (!serviceBound &&
            !serviceBindRequested)
        {
            serviceBindRequested = true;
            // The bind intent carries the START action and player type 0, the same extra that the
            // play button sends.
            Intent intent = new Intent(
                "com.CYNEREN.MAYADALHINAWI.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
                0);
            bindService(
                intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        // Each receiver is registered only when its field is null, so it cannot be registered
        // twice between stops.
        if (audioServiceReceiver == null) {
            filter = new IntentFilter(
                "com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            filter = new IntentFilter(
                "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            filter = new IntentFilter(
                "com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            // The activity is attached before registration, because onReceive reads it.
            audioCacheServiceReceiver.audio = this;
            registerReceiver(audioCacheServiceReceiver, filter);
            bindService(new Intent(this, AudioCacheService.class),
                cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // While audioService is still null, this leaves the seek bar disabled.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145951 audio) {
        if (audio.cacheStateRefreshTask != null) {
            audio.cacheStateRefreshTask.cancel(true);
            audio.cacheStateRefreshTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // Cancelling first keeps only the newest task in cacheStateRefreshTask.
        clearCacheState(this);
        cacheStateRefreshTask = new CacheStateRefreshTask3();
        // The task is given the activity before it runs.
        cacheStateRefreshTask.playerActivity = this;
        cacheStateRefreshTask.execute();
    }

    /**
     * Stores a managed playlist unless the manager is already saving or expanding, then releases
     * the tasks, bindings and receivers that onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable &&
            !Audio145951_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheStateRefreshTask != null) {
            cacheStateRefreshTask.cancel(true);
            cacheStateRefreshTask = null;
        }

        // Unbinds even when the bind was only requested, and resets both flags so the next onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
            // The cache binding is released with its receiver, matching how onStart pairs them.
            unbindService(cacheConnection);
        }

        // Cleared so they are looked up again after the next start, when the views may have
        // changed.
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
     * Builds the share text for one item. For example, title "Song", artist "A" and year "2001"
     * give "Song (A, 2001)", which is then wrapped in the listening_to string. When the title is
     * empty, audioItem.getUri() is used alone, with no parentheses.
     */
    private String getListeningText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText == null ||
                nowPlayingText.length() == 0)
            {
                nowPlayingText = audioItem.getUri();
                if (nowPlayingText == null ||
                    nowPlayingText.length() == 0)
                {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = audioItem.getUri();
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = (artist != null) &&
                    (artist.length() > 0);
                boolean hasAlbum = (album != null) &&
                    (album.length() > 0);
                boolean hasYear = (year != null) &&
                    (year.length() > 0);
                // With only some parts present, the empty ones and their commas are dropped. Title
                // "Song" with just album "B" gives "Song (B)", and with just year "2001" it gives
                // "Song (2001)".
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
                // When audioItem.isRemote() is true, audioItem.getUri() is appended after a space.
                if (audioItem.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            }
        }

        // The text is always wrapped in listening_to, even when it is empty.
        nowPlayingText = getString(R.string.listening_to,
            nowPlayingText);
        return nowPlayingText;
    }

    /**
     * Checks run in order: external storage must be mounted, a playlist must exist, the position
     * must pass playlist.isValidIndex, the item must not match the live-stream test, and a ringtone needs
     * telephony. Only then is the request sent to SetRingtoneService.
     */
    private void setSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()))
        {
            if (playlist != null) {
                final AudioItem audioItem;
                boolean validated =
                    playlist.isValidIndex(position);
                if (validated) {
                    audioItem =
                        playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() &&
                        soundType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(
                            this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist folder, which assets live
                        // under, and the RingtoneManager type.
                        Intent intent = new Intent(
                            this,
                            SetRingtoneService.class);
                        intent.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra(
                            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                        this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                    this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            // getSoundTypeName throws for any other type, but onContextItemSelected only passes
            // the three RingtoneManager constants.
            Toast.makeText(
                this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load FILENAME if it is no older than maxAge ms. The outcome
     * returns as one of the actions PlaylistManagerReceiver listens for.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.action.LOAD",
            null, this,
            Audio145951_PlaylistManager.class);
        intent.putExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
            FILENAME);
        intent.putExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list: it creates the adapter once, later hands the adapter the
     * current playlist, and scrolls to the stored position.
     */
    void restoreListState(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this,
                    playlist,
                    R.layout.audio_list_row_audio145951);
                setListAdapter(adapter);
            } else {
                // Any adapter present here is the PlaylistAdapter this method installed earlier.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // With nothing stored, both default to 0, so the list opens at its top.
                int index = prefs.getInt(LIST_INDEX_KEY, 0);
                int top = prefs.getInt(LIST_TOP_KEY, 0);
                ListView listView1 = getListView();
                listView1.setSelectionFromTop(index, top);
            }

            if (pendingSelectionRestore && playlist != null &&
                audioService != null)
            {
                Playlist cur = audioService.getPlaylist();
                boolean active = playlist.isSamePlaylist(cur);
                // The condition reads as isStopped() || (isPaused() && !active). A stopped service
                // always starts track 0; a paused one does so only when it holds a different
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !active)
                {
                    playTrack(0);
                }
                pendingSelectionRestore = false;
            }
        }
    }

    // Fills the track info fields from the item and, for live streams, its server statistics.
    void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
        // The metadata is compared by reference with TrackMetadata.empty(), the value postTrackInfo
        // is given when a live stream's page has not changed. That value, or null, leaves the
        // listener section empty.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is added below the item's title after a blank line, giving
            // "title", an empty line, then the song title.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator +
                    lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A nonzero status selects the online string. The following lines fill the
            // listener, peak, max and bitrate strings with the metadata's integers.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared here, so onPrepareDialog hides those three sections
        // for info set through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the lookup state first, so a rotation after this point does not restart a lookup that
     * has finished. It then posts TrackLoadRunnable6 with the result to the main thread.
     */
    void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
        metadataTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(
                new TrackLoadRunnable6(
                    this, audioItem, metadata));
        }
    }

    /**
     * Picks the shuffle icon. Any order other than SHUFFLE shows "off".
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView)
            findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
            case SEQUENTIAL:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to this list and to the service's list, updates the icon, stores the
     * choice and shows the message if there is one. Switching to SHUFFLE reshuffles the local
     * list.
     */
    private void setPlayOrder(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist cur = null;
        if (audioService != null) {
            cur = audioService.getPlaylist();
        }
        if (cur != null) {
            // The service's list gets the new order even when it is a different playlist from this
            // one.
            cur.setPlayOrder(playOrder);
            // The service's playlist is reshuffled on SHUFFLE unless cur.hasSameOrder(playlist) is true.
            boolean needShuffle = false;
            if (playOrder == PlayOrder.SHUFFLE) {
                needShuffle = true;
                if (playlist != null &&
                    cur.hasSameOrder(playlist))
                {
                    needShuffle = false;
                }

                if (needShuffle) {
                    cur.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);
        SharedPreferences settings =
            getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // The name is stored so getPlayOrder can read it back with PlayOrder.valueOf.
                editor.putString(PLAYLIST_MODE_KEY, playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)
            findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
            case OFF:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                imageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local list, then updates the icon, stores the name
     * for getRepeatMode and shows the message if there is one.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);        
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences settings =
            getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The argument means "is playing". When it is true and this list is the service's, pause is
     * shown; in every other case play is shown.
     */
    private void updatePlayPauseButtons(boolean show) {
        boolean showPlay = false;
        if (show) {
            showPlay = isCurrentPlaylistActive();
        }

        if (playButton == null) {
            playButton = (ImageButton)
                findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)
                 findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty URI is never treated as cached. Otherwise the result is whether the file at
     * audioCacheService.getLocalPath(uri) exists.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null &&
            uri.length() > 0 &&
            new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Answers false for a null URI or one equal to lastBadHtml, and in those cases the live lookup
     * is skipped.
     */
    private boolean hasChangedHtml(String html) {
        return (html != null) &&
            (!html.equals(lastBadHtml));
    }

    /**
     * Makes position the current index and, when the service is bound and the adapter has an item
     * there, plays it through the service.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        ListAdapter adapter = getListAdapter();
        AudioItem audioItem = (AudioItem)
            adapter.getItem(position);
        if (audioItem != null &&
            audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // setPlaylist and refresh come before the intent, so TRACK_INDEX is read against this
            // list.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
                position);
            startService(intent);
            // Setting the title view to null makes the next updateSeekBar pull the now-playing
            // text from the service.
            trackTitleView = null;
            // Without a binding, the same play intent is used to bind. Once bound, the seek bar is
            // refreshed straight away.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(
                    intent, playbackConnection,
                    Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track that is currently playing.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                // Called before isEqualTo, which is the order the Playlist comparison is used in
                // here.
                Playlist.prepareComparison();
                if (!curPlaylist.isEqualTo(playlist)) {
                    // If curPlaylist.isSamePlaylist(newPlaylist) is false, the method returns here, before
                    // anything is handed to the service.
                    if (!curPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is used only while it is set and the item at it
                    // matches the service's now-playing item under AudioItem.isSame.
                    int currentTrack = curPlaylist.getCurrentIndex();
                    if (currentTrack == -1 ||
                        !AudioItem.isSame(curPlaylist.getItem(currentTrack),
                            audioService.getCurrentItem()))
                    {
                        // The now-playing item is looked up in the new list, first as an item,
                        // then by audioItem.getUri(). With neither a match nor a now-playing item, the
                        // index is -1.
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            currentTrack = newPlaylist.indexOf(nowPlayingItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(
                                    nowPlayingItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // The index is applied only if newPlaylist.isValidIndex accepts it, so a -1 from the
                    // lookup leaves the new list as it is.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's player state is copied into the new list in every case where the
                // service already had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // When the service had no playlist, the new one is handed over as it is.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Ignores null or empty messages. Otherwise it reuses the single toast, creating it on first
     * use.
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
     * Maps a RingtoneManager type to the name used in toasts, and throws for any other value.
     */
    private String getSoundTypeName(int soundType) {
        String name;
        switch (soundType) {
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
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return name;
    }

    /**
     * A device whose phone type is PHONE_TYPE_NONE has no telephony. A missing TelephonyManager is
     * treated as present.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)
            getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null ||
            telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Looked up once and reused. Without the view, nothing happens.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)
                findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Also called from the service receiver and the progress runnable, which is why it is
     * package-visible.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)
                findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays and save it afterwards, and
     * shows the refresh spinner. The new playlist shell is passed through the manager's static
     * current playlist, not in the intent.
     */
    final void expandPlaylist() {
        Context appContext = getApplicationContext();
        Intent intent = new Intent(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.action.EXPAND",
            null, appContext,
            Audio145951_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(
            this);
        Playlist newPlaylist = expander.
            setName("Audio145951/playlist_608572_608504_145951").
            setSource(PlaylistSource.AUTOMATIC).
            setPlayOrder(getPlayOrder()).
            setRepeatMode(getRepeatMode()).
            setOwner(getClass().getName()).
            build();
        if (newPlaylist != null) {
            // Placed in the manager before the EXPAND request is started.
            Audio145951_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio145951_track_files);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio145951_track_titles);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio145951_track_descriptions);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio145951_track_types);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                FILENAME);
            intent.putExtra(
                "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the shell cannot be built, the user is told and the list is reattached with
            // whatever playlist is already held.
            Toast.makeText(
                this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches
     * onSaveInstanceState.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)
                findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
            SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // Without a stored value the default is OFF. The stored string must be a
            // RepeatMode name, as setRepeatMode writes it.
            repeatMode = RepeatMode.valueOf(
                settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }

        // Used only when the preferences file could not be opened. It falls back to the playlist,
        // then the service, then OFF.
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
     * Same rules as getRepeatMode. The default is SEQUENTIAL, and the stored string must be a
     * PlayOrder name.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences(
            SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            playOrder = PlayOrder.valueOf(
                settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel offset. For example, row 5 scrolled 20 px up is
     * stored as index 5, top -20, which setSelectionFromTop(5, -20) restores exactly.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = (firstChild == null ? 0 : firstChild.getTop());
        SharedPreferences settings =
            getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                // With a playlist, its PlayerState name and current index are stored alongside the
                // scroll position.
                if (playlist != null) {
                    PlayerState state = playlist.getPlayerState();
                    editor.putString(PLAYER_STATE_KEY,
                        state.name());
                    editor.putInt(CURRENT_TRACK_KEY,
                        playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and playlist.isSamePlaylist accepts the service's
     * playlist. Most receiver actions and the prev/next routing depend on this.
     */
    final boolean isCurrentPlaylistActive() {
        // The service's playlist may be null; the result then depends on what isSamePlaylist
        // returns for null.
        return (audioService != null) &&
            (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private Intent createShareIntent() {
        String nowPlayingText = "";
        // When audioService.hasTrack() is true, the text comes from the service. A title equal to the
        // no_track string is skipped.
        if (audioService != null &&
            audioService.hasTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null &&
                trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlayingText = getString(
                    R.string.listening_to, trackTitle);
            }

            AudioItem nowPlayingItem = audioService.getCurrentItem();
            if (nowPlayingItem != null) {
                // When nowPlayingItem.isRemote() is true, nowPlayingItem.getUri() is appended, or used alone
                // when no title was found.
                if (nowPlayingItem.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText +=  " " + nowPlayingItem.getUri();
                    } else {
                        nowPlayingText =  nowPlayingItem.getUri();
                    }
                }
            }
        } else if (playlist != null &&
                   playlist.getCurrentIndex() != -1)
        {
            // Without the service, the local playlist's current item is used, but only when
            // playlist.getCurrentIndex() is not -1.
            AudioItem audioItem = playlist.getCurrentItem();
            nowPlayingText = getListeningText(audioItem);
        }

        // Empty text falls back to listening_to formatted with MenuHelper.getAppTitle(this, themeStyle).
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(
                R.string.listening_to, MenuHelper.getAppTitle(this, themeStyle));
        }

        // A plain-text ACTION_SEND intent, used both by the share provider and by the share menu
        // item.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Shows the spinner on the refresh item if it exists. Otherwise it records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Also clears a deferred request, so a menu built later starts without the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Re-reads the seek bar and syncs it with the service. It is enabled only while this list is
     * the service's, and then it gets the track length, the position and the times.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is pulled from the service only when the title view is null, which
                    // happens after playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int curPos = audioService.getPosition();
                    // A position or duration of -1 is shown as "0:00" rather than being formatted.
                    if (curPos != -1) {
                        seekBar.setProgress(curPos);
                        String currentTime = TimeFormatter.format(curPos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String trackDuration = TimeFormatter.format(duration);
                        setTotalTime(trackDuration);
                    } else {
                        setTotalTime("0:00");
                    }
                    // While audioService.isPlaying() is true, a progress update is posted after 1000 ms.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdateRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each sync, so seeking always reaches the current
                // activity.
                seekBar.setOnSeekBarChangeListener(
                    new ProgressSeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the manager to write the current list to FILENAME. The list itself travels through the
     * manager's static current playlist, which is set just before the request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.action.SAVE",
            null, this,
            Audio145951_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", FILENAME);
        Audio145951_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Redraws the list whenever the cache service reports. Its activity field is filled in by
     * onStart right after construction.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio145951 audio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each cache report redraws the rows and runs the cache-state task again. A download
            // that ends in ERROR or CANCELLED is also told in a toast.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            audio.refreshCacheState();
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
            if (CacheState.ERROR.name().equals(status) ||
                CacheState.CANCELLED.name().equals(status))
            {
                // A single toast covers both endings, with a message chosen by status.
                Toast.makeText(audio, CacheState.ERROR.name().equals(status) ?
                    R.string.download_failed : R.string.download_cancelled,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reflects playback broadcasts in the controls. Everything is ignored unless the service is
     * playing this screen's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio145951 audio;

        public AudioServiceReceiver(Audio145951 audio) {
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (audio.isCurrentPlaylistActive())
            {
                if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.STATE");
                    intent.getIntExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
                        0);

                    // The STATE extra must hold a PlayerState constant name, because valueOf
                    // rejects anything else.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                    // While preparing, the title is taken from the service, pause is shown and the
                    // time and seek bar are reset to zero.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(
                                audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        if (audio.progressIndicator != null &&
                            audio.currentTimeView != null)
                        {
                            audio.progressIndicator.stopBlinking();
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;
                    case Playing:
                        {
                            audio.updateSeekBar();
                            audio.updatePlayPauseButtons(true);
                            if (audio.progressIndicator != null &&
                                audio.currentTimeView != null)
                            {
                                audio.progressIndicator.stopBlinking();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused shows play and makes the current time blink.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        if (audio.progressIndicator != null) {
                            audio.progressIndicator.startBlinking();
                        }
                        break;
                    // Stopped resets the seek bar and time, shows play and stops blinking. The
                    // seek bar is looked up again if onStop had cleared it.
                    case Stopped:
                        if (audio.seekBar == null) {
                            audio.seekBar = (SeekBar)
                                audio.findViewById(R.id.seekbar);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        audio.updatePlayPauseButtons(false);
                        if (audio.progressIndicator != null &&
                            audio.currentTimeView != null)
                        {
                            audio.progressIndicator.stopBlinking();
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A real title such as "Song" is cleared to "". A title already equal to
                        // no_track is left as it is.
                        if (audio.statusText != null &&
                            !audio.statusText.equals(audio.getString(R.string.no_track)))
                        {
                            audio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }

                    BaseAdapter adapter =
                        (BaseAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The cache entries follow the player's new state too.
                    audio.refreshCacheState();
                } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position is applied only when the seek bar exists. A missing extra moves
                    // it to 0.
                    if (audio.seekBar != null) {
                        int seekPos = intent.getIntExtra(
                            "com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                        audio.seekBar.setProgress(seekPos);
                        String currentTime = TimeFormatter.format(seekPos);
                        audio.setCurrentTime(currentTime);
                    }
                } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. Once the service has stopped, a new text is
                    // blanked instead, unless the title already shows no_track.
                    if (nowPlayingText == null ||
                        nowPlayingText.length() == 0)
                    {
                        nowPlayingText = audio.getString(R.string.no_track);
                    } else {
                        if (audio.audioService != null &&
                            audio.audioService.getState() == PlayerState.Stopped &&
                            audio.statusText != null &&
                            !audio.statusText.equals(audio.getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                    audio.setTrackTitle(nowPlayingText);
                } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                    // A player error message replaces the title. A missing message leaves the
                    // title unchanged.
                    String errorMessage = intent.getStringExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        audio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Takes the playlist the manager has loaded or expanded, keeps the service in step with it,
     * and handles fallback and error reports.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio145951 audio;

        public PlaylistManagerReceiver(Audio145951 audio) {
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ||
                "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // active is decided before audio.playlist is replaced, so it reflects whether the
                // previous list was the service's. It is false with no service, or when the
                // service has a playlist that playlist.isSamePlaylist does not accept.
                boolean active = true;
                boolean expand = "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action);
                if (audio.audioService == null ||
                    audio.audioService.getPlaylist() != null &&
                    !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist))
                {
                    active = false;
                }

                // The stored order and repeat mode override whatever the loaded list carried.
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder playOrder = audio.getPlayOrder();
                Playlist loadedPlaylist =
                    Audio145951_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    audio.playlist = loadedPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(playOrder);
                    // The service is synced before the list is reattached, so restoreListState
                    // sees the service's current playlist.
                    audio.syncServicePlaylist(audio.playlist);

                    audio.restoreListState(audio.getListView());
                    audio.updateShuffleIndicator(audio.getPlayOrder());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    // A list that was loaded is saved back. An expanded one was already requested
                    // with SAVE_AFTER_EXPANDING.
                    if (!expand) {
                        audio.savePlaylist();
                    }
                    // When the previous list was the service's, the service is given the new list
                    // and refreshed even if syncServicePlaylist returned without doing so.
                    if (active) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                    // After a load, the seek bar is synced and a paused player starts the time
                    // blinking again.
                    if (!expand) {
                        audio.updateSeekBar();
                        if (audio.audioService != null &&
                            audio.isCurrentPlaylistActive())
                        {
                            if (audio.audioService.getState() == PlayerState.Paused) {
                                if (audio.progressIndicator != null) {
                                    audio.progressIndicator.startBlinking();
                                }
                            }
                        }
                    }
                }
                // The spinner is hidden after any expansion report, even when no playlist was
                // returned.
                if (expand) {
                    audio.hideRefreshProgress();
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When nothing could be loaded, the list is rebuilt from the resource arrays.
                audio.expandPlaylist();
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra(
                    "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra must be a PlaylistStatus constant name. Only
                    // ERROR_EXPANDING changes anything here: it stops the spinner.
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
     * Registered in onStart for the ringtone-set and error broadcasts, and unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio145951 audio;

        public SetRingtoneReceiver(Audio145951 audio) {
            this.audio = audio;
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
