/*
 * Drives a list screen that plays one built-in playlist. The playlist is either built at once from
 * resource arrays or, when those arrays call for expansion, loaded, expanded and saved by a
 * playlist-manager service that answers with broadcasts. Playback runs in a bound audio service:
 * the activity sends it play, pause, stop and skip intents and follows its broadcasts through
 * receivers that onStart registers and onStop removes, and those receivers write straight into the
 * shared playlist, audioService, seekBar and title fields. A cache service bound beside it
 * downloads, cancels and deletes track files from the context menu, which also sets ringtones,
 * shares and opens a track-info dialog filled by background tasks. Shuffle and repeat modes are
 * kept in shared preferences and pushed to both the local and the service playlist.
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

public class Audio145996 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog: onCreateDialog builds 0 as the about dialog, DIALOG_TRACK_INFO as
     * the details view and DIALOG_GETTING_TRACK_INFO as a spinner whose onPrepareDialog starts the
     * metadata fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids, handled in onContextItemSelected beside the literal groups 1 to 17.
     */
    private static final int LIST_ITEM_MENU_MARK_AS_UNPLAYED = 18;
    private static final int LIST_ITEM_MENU_DELETE_DOWNLOADED_FILE = 19;

    /**
     * One helper for all instances; onCreate asks it whether the action bar's home button should
     * act as up for the list screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Added to each list position, in clicks and in the context menu, to get a playlist index; at
     * its default of 0 the two numbers match.
     */
    private int listOffset;
    /**
     * The playlist shown in the list; the playlist-manager receiver replaces it after a load or
     * expansion, and it is handed to the audio service before each play.
     */
    Playlist playlist;
    /**
     * -1 means the theme has not been read yet; onCreate then fetches it once from MenuHelper.
     */
    int themeId = -1;
    private PlayerType sourceType = PlayerType.STREAM;
    private ImageView backgroundImage;
    /**
     * The running metadata fetch for the track-info dialog; postTrackInfo clears it when a result
     * arrives and onDestroy cancels it.
     */
    MetadataTask trackInfoTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up lazily by setTrackTitle. It is nulled in onStop and playTrack, and a null here
     * makes updateSeekBar write the service's now-playing text again.
     */
    private TextView trackTitle;
    private TextView timeTotal;
    TextView timeCurrent;
    /**
     * One toast reused by showToast, so each mode change resets the same toast with new text.
     */
    private Toast toast = null;
    /**
     * Found again on every updateSeekBar call and nulled in onStop; the service receiver skips
     * seek updates while it is null.
     */
    SeekBar seekBar;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceConnected;
    /**
     * onStart and playTrack set serviceBinding when they call bindService; onStart binds only when
     * neither flag is set, and onStop unbinds when either is.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate the ringtone, notification-sound and alarm entries of the context menu and
     * sharing; shareActionEnabled chooses between filling the action-bar share provider and
     * removing that item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean ignoreUpdates = false;
    /**
     * Created with the activity, so runnables posted to it, such as finished track info, run on
     * the thread that built the activity.
     */
    private final Handler handler = new Handler();
    private Audio145996$AudioServiceReceiver audioServiceReceiver;
    private Audio145996$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145996$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio145996$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private static boolean sEnabled = true;
    /**
     * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
     */
    private int rotation = -1;
    /**
     * Whether the options menu keeps its refresh item; set in onCreate for expandable playlists
     * and carried through saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays call for expansion by the playlist manager; it picks the load
     * path in onCreate and enables the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu shows
     * the spinner once refreshItem is found.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    PlaylistLoadTask playlistTask;
    /**
     * The track whose info is being fetched. It is saved in instance state, and onCreate treats
     * its presence as a fetch in progress.
     */
    AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    /**
     * Texts the track-info dialog shows, one per section; they survive recreation through
     * onSaveInstanceState and onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    private View trackInfoView;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical offset of the dialog's scroll view, saved only while the dialog shows and applied
     * through a posted ScrollToPositionRunnable3.
     */
    int scrollY;
    /**
     * Holds the CacheStateSyncTask2 started by refreshCacheState; clearCacheState and onStop
     * cancel it.
     */
    private CacheStateSyncTask2 trackInfoLoader;
    /**
     * The value isNewHtml compares URIs against; volatile, so a write from any thread is seen by
     * the next read.
     */
    volatile String lastHtml;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; saved and restored
     * with instance state.
     */
    String statusText;
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, applied and dropped in onResume.
     */
    private Parcelable listState;
    private ServiceConnection serviceConnection = new Audio145996$AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new Audio145996$CacheServiceConnection3(this);
    /**
     * When true, updateListAdapter may start track 0 once a playlist and a service are present;
     * onCreate resets it.
     */
    boolean refreshPending;
    /**
     * Started on a pause and stopped by the other player states, through startLoadingIndicator and
     * stopLoadingIndicator.
     */
    ProgressIndicator loadingIndicator = new ProgressIndicator(new IndicatorBlinkListener(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater996(this);

    /**
     * Builds share text for one track: its title, then any non-empty artist, album and year in
     * parentheses joined by ", ", then for a remote item a space and its URI; a track with no
     * title gives just its URI. For title "Song", artist "A", no album and year "1999" on a local
     * item this yields "Song (A, 1999)". A null item leaves the text empty, and whatever results
     * is wrapped in the listening_to string.
     */
    private String describeItem(AudioItem audioItem) {
        String item = "";
        if (audioItem != null) {
            item = audioItem.getTitle();
            if (item == null || item.length() <= 0) {
                item = audioItem.getUri();
                // A null or empty URI leaves the text empty.
                item = item != null && item.length() > 0 ? audioItem.getUri() : "";
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                String metadata = "";
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // The parentheses are added only when at least one of the three values is present,
                // so a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    metadata = metadata + " (";
                    if (hasArtist) {
                        metadata = metadata + artist;
                        if (hasAlbum) {
                            metadata = metadata + ", " + album;
                        }
                        if (hasYear) {
                            metadata = metadata + ", " + year;
                        }
                    } else if (hasAlbum) {
                        metadata = metadata + album;
                        if (hasYear) {
                            metadata = metadata + ", " + year;
                        }
                    } else if (hasYear) {
                        metadata = metadata + year;
                    }
                    metadata = metadata + ")";
                }
                item = item + metadata;
                if (audioItem.isRemote()) {
                    if (item.length() > 0) {
                        item = item + " ";
                    }
                    item = item + audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, new Object[]{item});
    }

    /**
     * Starts SetRingtoneService for one playlist entry after checks that each end in a toast:
     * external storage must be mounted, the index must name an item, live streams are refused, and
     * a ringtone needs a phone radio. The service receives the item, the playlist's folder and the
     * type, and SetRingtoneReceiver listens for its answer.
     */
    private void setRingtone(int item, int ringtoneType) {
        String media = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(media)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An out-of-range index leaves audioItem null and falls to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(item)) {
                    audioItem = playlist.getItem(item);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getTypeName names the type in the message and throws
                        // IllegalArgumentException for any type other than 1, 2 or 4.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else {
                        boolean phoneAvailable = isPhoneAvailable();
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds may
                        // still be set on a device without a phone.
                        if (!phoneAvailable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
                            ringtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxLoadAgeMillis through; the
     * outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxLoadAgeMillis) {
        Intent loadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.action.LOAD", null, this, Audio145996_PlaylistManager.class);
        loadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145996_playlist.json");
        loadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAgeMillis);
        startService(loadIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the activity finishes.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons and the two mode indicators. Play, pause and stop are intents to
     * the bound service and do nothing while it is unbound; previous and next go to the service
     * only when it is playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist and a refresh before the intent, so
                    // TRACK_INDEX refers to this list; without a playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays another list or none, only the local current index moves
                // and the rows are redrawn; no playback starts.
                if (isPlayingPlaylist()) {
                    Intent intentPrev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intentPrev);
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
                if (isPlayingPlaylist()) {
                    Intent intentNext = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intentNext);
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
                PlayOrder playOrder = getPlaylistMode();
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
                // mode.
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
     * The menu item id is the row's list position, to which listOffset is added to get the
     * playlist index, and the group id picks the action. Any known group reports the item handled
     * even when its guards skip the action; an unknown group goes to super directly, and so does
     * an item id of -1.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int audioItem = listOffset + itemId;

            switch (item.getGroupId()) {
                // Groups 1, 2 and 3 pass 1, 2 and 4, RingtoneManager's TYPE_RINGTONE,
                // TYPE_NOTIFICATION and TYPE_ALARM, which are also the only values getTypeName
                // accepts.
                case 1:
                    if (ringtoneEnabled) {
                        this.setRingtone(audioItem, 1);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        this.setRingtone(audioItem, 2);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        this.setRingtone(audioItem, 4);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            // Shares the chosen track's description, falling back to the app title
                            // when the text is empty; a missing playlist or item only shows a
                            // toast.
                            AudioItem audioItem1 = playlist.getItem(audioItem);
                            if (audioItem1 != null) {
                                String message = describeItem(audioItem1);

                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem1 = playlist.getItem(audioItem);
                        if (audioItem1 != null) {
                            boolean isLiveStream = audioItem1.getTrackType().isLiveStream();
                            // Remembers the track and shows the spinner dialog; onPrepareDialog
                            // for that dialog reads pendingTrackItem and starts the fetch.
                            pendingTrackItem = audioItem1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag. Non-cacheable items and live
                // streams are skipped without a message; a bound cache service is called directly,
                // otherwise a DOWNLOAD intent starts it with the URI and the flag.
                case 11:
                    if (playlist != null) {
                        AudioItem autoPlay = playlist.getItem(audioItem);
                        if (autoPlay != null && autoPlay.isCacheable() && !autoPlay.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(autoPlay.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", autoPlay.getUri());
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem autoPlay = playlist.getItem(audioItem);
                        if (autoPlay != null && autoPlay.isCacheable() && !autoPlay.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(autoPlay.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", autoPlay.getUri());
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound service; unlike download and delete, it has no
                    // intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem1 = playlist.getItem(audioItem);
                        if (audioItem1 != null) {
                            cacheService.cancelDownload(audioItem1.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    this.playTrack(audioItem);
                    break;
                case 15:
                    this.playTrack(audioItem);
                    break;
                case 16:
                    // Pause acts only when the service holds this playlist and the chosen row is
                    // its current track; autoplay is turned off before the pause intent.
                    if (audioService != null && playlist != null) {
                        boolean item1 = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItem)) {
                            item1 = true;
                        }

                        if (item1) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent pN = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pN);
                        }
                    }
                    break;
                case 17:
                    // Same guard as the pause group, sending the stop intent instead.
                    if (audioService != null && playlist != null) {
                        boolean item1 = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItem)) {
                            item1 = true;
                        }

                        if (item1) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent pN = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(pN);
                        }
                    }
                    break;
                case LIST_ITEM_MENU_MARK_AS_UNPLAYED:
                    // Marks a track unplayed by storing progress 0 in the cache service; for the
                    // service's current track it also seeks playback to 0. With no cache service
                    // and another track chosen, nothing changes and the rows are not redrawn.
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItem)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(audioItem), 0);
                            }

                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(audioItem), 0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case LIST_ITEM_MENU_DELETE_DOWNLOADED_FILE:
                    // Deletes the cached file, through the bound service or, when unbound, through
                    // a DELETE intent carrying the URI.
                    if (playlist != null) {
                        AudioItem audioItem1 = playlist.getItem(audioItem);
                        if (audioItem1 != null) {
                            if (cacheService != null) {
                                cacheService.removeFile(audioItem1.getUri());
                            } else {
                                Intent removeFile = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                removeFile.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem1.getUri());
                                startService(removeFile);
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
     * Builds the controls, theme and list, restores saved dialog and title state, then picks how
     * the playlist arrives: a direct build from resources, a load request to the playlist manager,
     * or, when the manager is already busy, waiting for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTrackInfo = false;
        setContentView(R.layout.audio_list);
        // Inflating the stub replaces it in the layout; setInflatedId(-1), View.NO_ID, lets the
        // inflated root keep the id from its own layout.
        ViewStub pluginController = (ViewStub) findViewById(R.id.music_controls);

        View pluginProvider;
        if (pluginController != null) {
            pluginController.setLayoutResource(R.layout.music_controls);
            pluginController.setInflatedId(-1);
            pluginProvider = pluginController.inflate();
            if (pluginProvider == null) {
                pluginController.setVisibility(View.GONE);
            } else {
                TextView trackTV = (TextView) pluginProvider.findViewById(R.id.track_title);
                if (trackTV != null) {
                    try {
                        // A colour string that fails to parse leaves the default colour.
                        trackTV.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up only when not yet cached, and the null checks let a layout without
        // some of them still work; each click goes to onClick.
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
        pluginProvider = (ImageButton) findViewById(R.id.prev);
        if (pluginProvider != null) {
            pluginProvider.setOnClickListener(this);
        }
        pluginProvider = (ImageButton) findViewById(R.id.next);
        if (pluginProvider != null) {
            pluginProvider.setOnClickListener(this);
        }
        pluginProvider = findViewById(R.id.indicator_shuffle_box);
        if (pluginProvider != null) {
            pluginProvider.setOnClickListener(this);
        }
        pluginProvider = findViewById(R.id.indicator_repeat_box);
        if (pluginProvider != null) {
            pluginProvider.setOnClickListener(this);
        }
        // themeId is fetched only while it is still -1.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, ab, themeId);
        }
        ListView lv = getListView();
        this.registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio145996_background_image);
        }
        pluginProvider = findViewById(R.id.background_frosting);
        if (pluginProvider != null) {
            pluginProvider.setBackgroundColor(2134061875);
        }
        // Restores the dialog flags, info texts, title, spinner and refresh flags that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was running; showTrackInfo then selects a zero
            // max age below.
            if (pendingTrackItem != null) {
                showTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is written back to the view as well as to statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        refreshPending = false;
        // With the manager idle, an expandable playlist is requested from the saved file with a
        // max age of 86400000 ms, one day, or 0 when track-info state was restored; otherwise the
        // playlist is built from the four resource arrays and shown at once.
        if (!Audio145996_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145996_track_types, R.array.Audio145996_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {
                // The built list takes its name, its tracks, the modes from preferences and this
                // class's name as owner; updateListAdapter then binds it.
                playlist = (new PlaylistExpander(this)).setName("Audio145996/playlist_608572_608504_145996").setTracks(this, R.array.Audio145996_track_files, R.array.Audio145996_track_titles, R.array.Audio145996_track_descriptions, R.array.Audio145996_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                updateListAdapter(lv);
            }
        } else {
            // The manager is busy, so its broadcast will bring the playlist; only a fresh start
            // recomputes the flags, while a recreation keeps the restored ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio145996_track_types, R.array.Audio145996_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio145996_PlaylistManager.isExpanding(this)) {
                // An expansion already running shows the spinner, or defers it until the menu
                // exists.
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music while this screen is
        // shown.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        // "window" is Context.WINDOW_SERVICE; the rotation is only stored here.
        WindowManager wm = (WindowManager) getSystemService("window");
        Display dm = wm.getDefaultDisplay();
        if (dm != null) {
            rotation = dm.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid playlist index. Each entry's id is the row's list
     * position and its group picks the action in onContextItemSelected; an item that cannot be
     * fetched gets a generic title but keeps the ringtone, sound and share entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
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

            // The ringtone entry needs both the flag and a phone radio, the same phone check
            // setRingtone makes.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Creates each managed dialog once; later showings of the same id go through onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createDialog(this);
                return dialog;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its sections and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new CancelResetListener(this)).create();
                return dialog;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling the spinner goes to CancelLoadListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(this));
                return progressDialog;
            default:
                dialog = super.onCreateDialog(id);
                return dialog;
        }

    }

    /**
     * Inflates the list menu and then the default menu. The share provider gets the intent current
     * at creation; the refresh item is kept only with needRefreshAction, and a spinner requested
     * earlier is shown now that refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = this.getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem providerItem = menu.findItem(R.id.share);
            if (providerItem != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) providerItem.getActionProvider();
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch with interruption allowed, forgets the pending track and the
     * service, and drops the background image's drawables so this view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * A tap plays the row's playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share and goto are always marked handled, the repeat items only with a
     * playlist, and the shuffle items never, so the shuffle items also reach MenuHelper and super.
     */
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
            case R.id.refresh:
                // Saves the list position before expanding, so updateListAdapter can restore it
                // when the expanded list arrives.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // MenuHelper and then super are asked only when no case here handled the item.
        return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state on each pause and clears retainingInstance, which
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePreferences();
        retainingInstance = false;
    }

    /**
     * Runs before each showing. For the details dialog it fills every section from the trackInfo
     * fields; for the spinner it starts the fetch that will fill them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and the view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView statusLabel = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (statusLabel != null) {
                    // An empty or null title shows the no-title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        statusLabel.setText(this.trackInfoTitle);
                    } else {
                        statusLabel.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown (View.VISIBLE) only for a
                // non-empty value and removed (View.GONE) otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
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

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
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

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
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

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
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

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to run on a later pass of the message loop,
                            // after the new description text is in place.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Takes the item set by the context menu; without one, an error runnable is posted
            // instead.
            AudioItem pendingItem = pendingTrackItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // A live stream is fetched only when its URI differs from lastHtml; the same
                    // URI posts empty metadata at once through postTrackInfo.
                    if (isNewHtml(pendingItem.getUri())) {
                        pendingTrackItem = pendingItem;
                        TrackInfoCallback2 callback = new TrackInfoCallback2(this, pendingItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = fetchTask;
                        // trackInfoTask is set before execute so onDestroy can cancel the fetch.
                        fetchTask.execute(new String[]{pendingItem.getUri()});
                    } else {
                        this.postTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackItem = pendingItem;
                    TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, pendingItem);
                    // Asset paths are prefixed with the playlist's folder when it is non-empty;
                    // for example folder "media" and URI "a.mp3" open "media/a.mp3".
                    if (pendingItem.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                        trackInfoTask = assetTask;

                        try {
                            String assetMediumPath = pendingItem.getUri();
                            String mediaBaseFolder = playlist != null ? playlist.getFolder() : null;
                            if (mediaBaseFolder != null && !"".equals(mediaBaseFolder)) {
                                assetMediumPath = mediaBaseFolder + "/" + assetMediumPath;
                            }

                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetMediumPath)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch is abandoned and
                            // PlayTrackFallbackRunnable is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new PlayTrackFallbackRunnable(this, pendingItem));
                            }
                        }
                    } else {
                        // Other tracks are read by StreamInfoTask from their URI.
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{pendingItem.getUri()});
                    }

                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable4(this));
            }
        }

    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; the default
     * labels share the SEQUENTIAL and OFF branches.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int shuffleModeItem = 0;
        int repeatModeItem = 0;
        MenuItem toggleItem = menu.findItem(R.id.shuffle_mode);
        SubMenu submenu;
        if (toggleItem != null) {
            submenu = toggleItem.getSubMenu();
            if (submenu != null) {
                PlayOrder repeatMode = getPlaylistMode();
                switch (repeatMode) {
                    default:
                    case SEQUENTIAL:
                        shuffleModeItem = R.id.shuffle_mode_off;
                        break;
                    case SHUFFLE:
                        shuffleModeItem = R.id.shuffle_mode_on;
                }

                toggleItem = submenu.findItem(shuffleModeItem);
                if (toggleItem != null) {
                    toggleItem.setChecked(true);
                }
            }
        }

        toggleItem = menu.findItem(R.id.repeat_mode);
        if (toggleItem != null) {
            submenu = toggleItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    default:
                    case OFF:
                        repeatModeItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeItem = R.id.repeat_mode_all;
                }

                toggleItem = submenu.findItem(repeatModeItem);
                if (toggleItem != null) {
                    toggleItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, re-reads the manager's saved status: EXPANDED re-runs the
     * expansion, SAVED reloads the file with a one-day max age, and any other status leaves the
     * list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145996_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set only across a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending fetch, the info texts and the flags that onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView lv = getListView();
        listState = lv.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only when a fetch is pending, so onCreate can tell from its absence that none
        // was.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog shows; otherwise the previous
        // scrollY is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                scrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the four receivers and binds the cache service, each
     * guarded so it happens once per start, then brings the seek bar in line with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 0 is the value the play intents in onClick also send.
            audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        IntentFilter cacheFilter;
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so each start is paired with one stop.
        if (audioServiceReceiver == null) {
            cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio145996$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, cacheFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio145996$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, cacheFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_LOADED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_SAVED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio145996$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, cacheFilter);
            }
        }

        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            cacheFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheServiceReceiver = new Audio145996$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, cacheFilter);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Until the connection arrives, audioService may be null, and updateSeekBar then disables
        // the bar.
        this.updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145996 audio) {
        if (audio.trackInfoLoader != null) {
            // cancel(true) allows the task's thread to be interrupted.
            audio.trackInfoLoader.cancel(true);
            audio.trackInfoLoader = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        clearCacheState(this);
        // The old task is cancelled first, so at most one runs; owner is set before execute.
        trackInfoLoader = new CacheStateSyncTask2();
        trackInfoLoader.owner = this;
        trackInfoLoader.execute();
    }

    /**
     * Saves an expandable playlist, stops the cache-state task, unbinds and unregisters everything
     * onStart set up, and forgets views that the next start looks up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // No save is requested while the manager is already saving or expanding.
        if (playlistExpandable && !Audio145996_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // Unbinds a held or pending binding; both flags are cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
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
            unbindService(cacheConnection);
        }

        // The nulled views are looked up again on next use; a null trackTitle also makes
        // updateSeekBar rewrite the now-playing text.
        trackTitle = null;
        seekBar = null;
        // Clears the spinner and any deferred spinner request.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Creates the PlaylistAdapter on the first call and swaps its playlist afterwards, then
     * scrolls to the position savePreferences stored; for example listIndex 5 and listTop -20 put
     * row 5 twenty pixels above the top edge. A null list view does nothing.
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145996));
            } else {
                PlaylistAdapter adapter1 = (PlaylistAdapter) getListAdapter();
                if (adapter1 != null) {
                    adapter1.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // Both values default to 0 when none was saved, which shows the first row at the
                // top.
                int first = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(first, top);
            }

            // When the playlist or the service is still missing, the flag stays set for a later
            // call.
            if (refreshPending && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 only when the service is stopped, or paused on another playlist;
                // the flag is cleared either way.
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(0);
                }

                refreshPending = false;
            }
        }

    }

    /**
     * Selects a playlist index and asks the service to play it, handing over this playlist first.
     * The item is read from the list adapter at the same position; with a null item or no service,
     * only the local index changes. If the service is not bound yet it is bound with the play
     * intent, otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing trackTitle makes the next updateSeekBar write the service's now-playing
            // text.
            trackTitle = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }

    }

    /**
     * Clears the fetch state before posting, so a new request can start, then hands the item and
     * metadata to TrackInfoPoster996 on the handler's thread.
     */
    private void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new TrackInfoPoster996(this, audioItem, metadata));
        }

    }

    /**
     * SHUFFLE shows the on icon; every other order shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (playOrder) {
                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }

    }

    /**
     * Applies a play order to the local playlist and the service's playlist, shuffling each when
     * the order is SHUFFLE, then updates the icon, stores the order under PLAYLIST_MODE and shows
     * any non-empty toast text. Switching to SEQUENTIAL sets the order on both lists without
     * reordering them here.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toastText) {
        boolean useNewOrder = true;
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioCache = null;
        if (audioService != null) {
            audioCache = audioService.getPlaylist();
        }

        if (audioCache != null) {
            audioCache.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service list keeps the order only when it is the local list itself;
                    // otherwise, or when there is no local playlist, it shuffles on its own.
                    useNewOrder = !audioCache.hasSameOrder(playlist);
                }

                if (useNewOrder) {
                    audioCache.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);
        // getPlaylistMode and getRepeatMode read the same preferences file back; commit writes it
        // synchronously.
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }

    }

    /**
     * A mode without its own case shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (repeatMode) {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Sets the repeat mode on the service and on the local playlist, whichever exist, updates the
     * icon, stores the mode under REPEAT_MODE and shows any non-empty toast text.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }

    }

    /**
     * Pause is shown and play hidden only when isPlaying is true and the service plays this
     * playlist; otherwise the reverse. For example, isPlaying true while the service plays another
     * list still shows play.
     */
    private void updatePlayPause(boolean isPlaying) {
        boolean play = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null URI is never new; any other URI counts as new unless it equals lastHtml.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Empty text shows nothing; otherwise the one toast is created on first use and its text
     * replaced.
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
     * Maps the three RingtoneManager types used here to their display names; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeName(int ringTone) {
        String typeName;
        switch (ringTone) {
            case 1:
                typeName = getString(R.string.ringtone);
                break;
            case 2:
                typeName = getString(R.string.notification_sound);
                break;
            case 4:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringTone);
        }

        return typeName;
    }

    /**
     * Looks the view up once and ignores the call when the layout lacks it.
     */
    private void setTimeTotal(String timeString) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(timeString);
        }

    }

    final void setTimeCurrent(String timeString) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(timeString);
        }

    }

    /**
     * Requests an expansion: it builds an empty named playlist with the stored modes, places it in
     * the manager's static slot before startService, and passes the four resource-array ids, the
     * file name and a save-after-expanding flag. The result returns as PLAYLIST_EXPANDED. If the
     * builder returns null, it shows a toast and rebinds the list with the current playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio145996_PlaylistManager.class);
        Playlist expandedPlaylist = (new PlaylistExpander(this)).setName("Audio145996/playlist_608572_608504_145996").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (expandedPlaylist != null) {
            Audio145996_PlaylistManager.setPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145996_track_files);
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145996_track_titles);
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145996_track_descriptions);
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145996_track_types);
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145996_playlist.json");
            expandIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The manager receiver hides the spinner on PLAYLIST_EXPANDED or ERROR_EXPANDING, and
            // onStop hides it too.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }

    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches saved state.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (this.trackTitle == null) {
            this.trackTitle = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitle != null) {
            this.trackTitle.setText(trackTitle);
        }

    }

    /**
     * Reads REPEAT_MODE from preferences, OFF when absent; the playlist and service fallbacks
     * apply only when no preferences object is returned. A stored name that is not a RepeatMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeString);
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
     * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String playlistModeString = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(playlistModeString);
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

    /**
     * Stores the first visible row and its top offset, so row 5 scrolled 20 pixels above the edge
     * saves 5 and -20, plus the playlist's player state and current index when a playlist exists.
     * getPreferences(0) is this activity's private preferences file.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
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
     * True only when a service is bound and holds the same playlist as the activity; controls and
     * receivers use it to tell whether the service's state belongs to this screen.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * "phone" is Context.TELEPHONY_SERVICE and 0 is PHONE_TYPE_NONE; a missing TelephonyManager
     * counts as a phone being available.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * Builds a plain-text SEND intent. With a service track it uses the now-playing text, skipping
     * the no_track placeholder, plus the URI of a remote item; otherwise it uses describeItem on
     * the playlist's current item. An empty result becomes listening_to with the app title;
     * now-playing "Live Show" from a remote item gives the listening_to text, a space and that
     * item's URI.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                message = message + this.getString(R.string.listening_to, new Object[]{title});
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (message.length() > 0) {
                    message = message + " ";
                }

                message = message + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            message = describeItem(currentItem);
        }

        if (message.length() == 0) {
            message = this.getString(R.string.listening_to, new Object[]{MenuHelper.getAppTitle(this, themeId)});
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", message);
        return shareIntent;
    }

    /**
     * Without a menu item yet, the request is deferred in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }

    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView((View) null);
        }

        progressPending = false;
    }

    /**
     * Re-finds the seek bar and, when the service plays this playlist, sets its range to the
     * duration, its progress and both time labels, starts the one-second updater while playing and
     * attaches a SeekBarListener4; otherwise it disables the bar.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progressMillisecs = audioService.getPosition();
                    int durationMillisecs;
                    // -1 from getPosition or getDuration is shown as 0:00.
                    if (progressMillisecs != -1) {
                        seekBar.setProgress(progressMillisecs);
                        setTimeCurrent(TimeFormatter.format(progressMillisecs));
                    } else {
                        seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    durationMillisecs = audioService.getDuration();
                    if (durationMillisecs != -1) {
                        setTimeTotal(TimeFormatter.format(durationMillisecs));
                    } else {
                        this.setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call, even when the service has no track
                // yet.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                // updatePlayPause checks isPlayingPlaylist again itself.
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent starts the
     * manager, the same order expandPlaylist uses.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.action.SAVE", null, this, Audio145996_PlaylistManager.class);
        saveIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145996_playlist.json");
        Audio145996_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    // Static helpers used by the receivers and callbacks of this activity.

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void updateListAdapterFor(Audio145996 audio, ListView lv) {
        audio.updateListAdapter(lv);
    }

    /**
     * Fills the info-dialog texts. With real metadata the song title is put two line separators
     * below the item title, so "Radio" and "Song" give "Radio", two breaks, "Song", and the
     * shoutcast text lists status, listeners, peak, maximum and bitrate on separate lines. With
     * null, or the object TrackMetadata.empty() returns, only the item's title is used and the
     * shoutcast section is empty.
     */
    static void applyTrackMetadata(Audio145996 audio, AudioItem item, TrackMetadata metadata) {
        // Compared by identity with the object TrackMetadata.empty() returns.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads offline; any other value reads online.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections;
        // the description is the item's own.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    static boolean isSeekBarUpdateEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the local path
     * the service gives for that URI.
     */
    static boolean isFileCached(Audio145996 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getLocalPath(uri)).exists();
    }

    static void postTrackInfoFor(Audio145996 audio, AudioItem item, TrackMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    static void syncServicePlaylist(Audio145996 audio, Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens; a service without a playlist just
        // receives the new one.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service list equals the activity's playlist, the index search is
                // skipped and only the player state is copied.
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    // A service list for a different playlist is left in place, and the new
                    // playlist is not handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is reused unless it is -1 or points at an item other
                    // than the service's current one; then the current item is looked up in the
                    // new playlist, first as an item and then by URI. For example, index 3 holding
                    // the current track gives 3, while index -1 with the current item found only
                    // by URI at 5 gives 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index outside the new playlist, including -1, leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state before it is handed over.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPauseFor(Audio145996 audio, boolean isPlaying) {
        audio.updatePlayPause(isPlaying);
    }

    static boolean isPositionLoggingEnabled() {
        return false;
    }

    static boolean isNewHtmlFor(Audio145996 audio, String html) {
        return audio.isNewHtml(html);
    }

    static boolean isNowPlayingUpdateEnabled() {
        return true;
    }

    static int resetScrollY(Audio145996 audio) {
        audio.scrollY = 0;
        return 0;
    }

    static boolean isCacheRefreshEnabled() {
        return false;
    }

    static AudioItem clearPendingTrackItem(Audio145996 audio) {
        audio.pendingTrackItem = null;
        return null;
    }

    static MetadataTask clearTrackInfoTask(Audio145996 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Does nothing until timeCurrent has been looked up; after the blinking stops, the time text
     * is set visible.
     */
    static void stopLoadingIndicator(Audio145996 audio) {
        if (audio.loadingIndicator != null && audio.timeCurrent != null) {
            audio.loadingIndicator.stopBlinking();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if needed and rewinds it and the time label to 0 and 0:00.
     */
    static void resetSeekBar(Audio145996 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    static void startLoadingIndicator(Audio145996 audio) {
        if (audio.loadingIndicator != null) {
            audio.loadingIndicator.startBlinking();
        }
    }

    /**
     * Both icons follow the modes stored in preferences, not the playlist's own fields.
     */
    static void updateModeIndicators(Audio145996 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio145996 audio) {
        audio.playTrack(0);
    }

    static boolean clearRefreshPending(Audio145996 audio) {
        audio.refreshPending = false;
        return false;
    }

    static PlaylistLoadTask clearPlaylistTask(Audio145996 audio) {
        audio.playlistTask = null;
        return null;
    }

}
