/*
 * Shows one playlist of audio tracks in a list with player controls and drives a bound
 * AudioService and AudioCacheService from it. onCreate builds the playlist straight from resource
 * arrays or, when those arrays make it expandable, asks Audio145992_PlaylistManager to load a
 * saved JSON copy, and the list fills when the manager's broadcast arrives. onStart binds both
 * services and registers four receivers that feed playback, cache, ringtone and playlist events
 * back into the views; onStop saves, unbinds and unregisters them, so service, receiver and cached
 * view fields are valid only between those calls. Shuffle and repeat choices live in a shared
 * preferences file and override the modes any playlist carries.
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
 * List of audio files
 */
public class Audio145992 extends SherlockListActivity implements View.OnClickListener
{
    /*--------------------------  Members  --------------------------*/

    private static boolean debug = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
     * affordance.
     */
    private static HomeAsUpHelper homeAsUp = new HomeAsUpHelper();
    private Audio145992$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The running cache-state task; refreshCacheState cancels the old one before starting another,
     * and onStop and clearCacheState cancel it.
     */
    private CacheStateSyncTask backgroundTask;
    /**
     * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState; null until
     * the track info dialog is first created.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, written in onSaveInstanceState and read back in
     * onCreate with 0 as default.
     */
    int trackInfoScrollY;
    /**
     * The track info texts, filled by fillTrackInfo, saved with the instance state and shown by
     * onPrepareDialog, which hides any empty one.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set before the progress dialog shows and cleared by
     * showTrackInfo, by a failed asset open and in onDestroy, and saved so a recreated activity
     * knows a fetch was pending.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running metadata fetch; onDestroy cancels it.
     */
    MetadataTask metadataTask;
    /**
     * Stream URI compared by isNewHtml: a live stream whose URI equals it skips a new metadata
     * fetch. Kept across recreation.
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays make the playlist expandable; then the list comes from the
     * playlist manager, and onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshList starts track 0 once the service is bound; onCreate clears it, and
     * refreshList clears it after its one use.
     */
    boolean needsInitialSeek;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh item of the options menu; null before the menu is built or when the menu drops it,
     * and showRefreshProgress puts a spinner in it.
     */
    private MenuItem refreshItem;
    /**
     * Records a wanted spinner while the refresh item does not exist yet; onCreateOptionsMenu
     * shows it then.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; set only for an expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should show; onPrepareDialog fills the dialog only then.
     */
    boolean trackInfoShowing;
    /**
     * Added to each list position to get the playlist index; private and never assigned, so it
     * stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * Playlist the list shows; playTrack, the buttons and the receivers hand it to the service.
     */
    Playlist playlist;
    PlaylistLoadTask playlistHelper;
    /**
     * Cached controls, looked up on first use; onStop sets seekBar and trackTitle to null, so
     * users null-check or look them up again.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing and saved across
     * recreation.
     */
    String statusText;
    /**
     * Bound playback service; null until the connection reports it and again after onDestroy.
     */
    AudioService audioService;
    private Audio145992$AudioServiceReceiver audioServiceReceiver;
    boolean serviceStarted;
    /**
     * Bound cache service; when it is null, the download and delete items fall back to start
     * intents and isCached reports false.
     */
    AudioCacheService cacheService;
    private Audio145992$SetRingtoneReceiver ringtoneReceiver;
    private Audio145992$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Resolved from MenuHelper in onCreate while still -1.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the shown one.
     */
    private Toast toast = null;
    /**
     * binding is set when bindService is called and bound when the connection is up; onStop
     * unbinds if either is set and then clears both.
     */
    boolean bound = false;
    boolean binding = false;
    /**
     * Each flag gates a context menu group; all are private, start true and are never changed
     * here.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean handled = false;
    /**
     * Created on the activity's main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Playback connection, bound in onStart and in playTrack and unbound in onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection992(this);
    /**
     * Cache service connection, bound and unbound together with the cache receiver.
     */
    private ServiceConnection altConnection = new StatusServiceConnection(this);
    /**
     * Blinks while playback is paused; the Paused broadcast starts it and the other states stop
     * it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressCallback992(this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new SeekUpdateRunnable(this);

    /*---------------------------  Constants  ------------------------------*/

    /* Context menu group IDs */
    private static final int RINGTONE_MENU_GROUP = 1;
    /**
     * Each context item's id is its list position, so the group id names the action and the item
     * id the track.
     */
    private static final int NOTIFICATION_MENU_GROUP = 2;
    private static final int ALARM_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int ON_DEMAND_MENU_GROUP = 11;
    private static final int DOWNLOAD_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    private static final int PLAY_MENU_GROUP = 14;
    private static final int RESUME_MENU_GROUP = 15;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int REJOIN_MENU_GROUP = 18;
    private static final int REMOVE_DOWNLOAD_MENU_GROUP = 19;

    /**
     * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    final static int TRACK_INFO_DIALOG = 2;
    private final static int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Keys in the activity's private preferences, written by savePosition; refreshList reads the
     * first two to scroll the list back.
     */
    private static final String Audio145992_INDEX = "listIndex";
    private static final String Audio145992_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_STATE = "listState";
    /**
     * Keys of the instance state bundle written in onSaveInstanceState and read in onCreate.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_FLAG = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    private final static String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

    /**
     * Name of the shared preferences file holding the shuffle and repeat choices under the next
     * two keys.
     */
    private static final String AudioActivity = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; passed as the maximum age on a normal load,
     * while 0 goes out when track info was showing or pending.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Parsed for the track title in onCreate; the frosting below is an ARGB int with alpha 0x7F,
     * about half opaque.
     */
    private static final String DEFAULT_TEXT_COLOR = "#bebebe";
    private static final int DEFAULT_BACKGROUND_FROSTING = 0x7F333333;

    /*--------------------------  Methods  --------------------------*/

    private String describeItem(AudioItem trackInfo) {
        // Builds the text inside listening_to: "Title (album, artist, year)" with missing parts
        // left out and a space plus the URI added for remote tracks, or only the URI when there is
        // no title. For example title T, no album, artist A and year Y give "T (A, Y)"; a null
        // item, or one with no title and no URI, gives an empty description that is still wrapped
        // in listening_to.
        String description;
        if (trackInfo != null) {
            description = trackInfo.getTitle();
            if (description != null && description.length() > 0) {
                final String album = trackInfo.getAlbum();
                final String artist = trackInfo.getArtist();
                final String year = trackInfo.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one detail exists, so a bare title stays
                // as it is.
                if (hasAlbum || hasArtist || hasYear) {
                    String details = description + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist)
                            details += ", " + artist;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasArtist) {
                        details += artist;
                        if (hasYear)
                            details += ", " + year;
                    }
                    else if (hasYear)
                        details += year;
                    description = details + ")";
                }
                if (trackInfo.isRemote()) {
                    if (description.length() > 0)
                        description += " ";
                    description += trackInfo.getUri();
                }
            }
            else {
                String url = trackInfo.getUri();
                if (url != null && url.length() > 0)
                    description = trackInfo.getUri();
                else
                    description = "";
            }
        }
        else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and the device is a phone or the type is not TYPE_RINGTONE; each
     * failed check shows its own toast. On success SetRingtoneService starts with the item, the
     * playlist folder and the type, and its answer arrives only as a broadcast to the ringtone
     * receiver. The toasts call getTypeName, which throws for any type but the three ringtone
     * types, so callers pass only those.
     */
    private void setAsRingtone(int which, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audio = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
                if (audio != null) {
                    if (audio.getTrackType().isLiveStream()) {
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
                                Toast.LENGTH_LONG).
                                show();
                    }
                    else if (this.isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", 
                                                audio);
                        setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                    else {
                        Toast.makeText(this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).
                                show();
                    }
                }
                else {
                    Toast.makeText(this, 
                            R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG).
                            show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), 
                    Toast.LENGTH_LONG).
                    show();
        }
    }

    /**
     * Starts the manager's LOAD action for Audio145992_playlist.json with maxAge as
     * MAX_AGE_MILLISECS; the playlist receiver registered in onStart handles the LOADED and
     * NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent playlistIntent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.action.LOAD", null, this, 
                                         Audio145992_PlaylistManager.class);
        playlistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
                             "Audio145992_playlist.json");
        playlistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                             maxAge);
        startService(playlistIntent);
    }

    /**
     * Binds the playlist to the list, creating the adapter the first time and swapping its
     * playlist after that, then restores the scroll position savePosition stored. A null list
     * returns at once and skips the initial seek too.
     */
    void refreshList(ListView list) {
        if (list == null)
            return;
        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145992));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // With nothing saved, index 0 and offset 0 put the list at the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(Audio145992_INDEX, 0);
            int top = prefs.getInt(Audio145992_TOP, 0);
            getListView().setSelectionFromTop(index, top);
        }
        if (needsInitialSeek && playlist != null && audioService != null) {
            // Starts track 0 only when the service is stopped, or is paused and not on this
            // playlist. needsInitialSeek is cleared only when this branch runs.
            boolean alreadyInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
                (audioService.isPaused() && ! alreadyInPlaylist)) {
                playTrack(0);
            }
            needsInitialSeek = false;
        }
    }

    /**
     * Copies the stream metadata of a track into the track info fields.
     */
    void fillTrackInfo(AudioItem track, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by identity, so only that instance counts as no
        // metadata; anything else yields status, listener counts and bitrate, one per line, and a
        // song title adds two line breaks, e.g. title T with song S gives "T", two breaks, "S".
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = track.getTitle();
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
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, so onPrepareDialog hides those three
        // rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    void showTrackInfo(AudioItem track, TrackMetadata metadata) {
        // Clears the task and the pending track first, so neither onSaveInstanceState nor a later
        // prepare sees a fetch in progress, then posts the display to the main thread.
        metadataTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable992(this, track, metadata));
        }
    }

    void updateShuffleIndicator(PlayOrder shuffleMode) {
        // Does nothing before the controls are inflated; only SHUFFLE lights the indicator.
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator == null)
            return;
        switch (shuffleMode) {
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

    /**
     * The activity's playlist is always reshuffled when SHUFFLE is chosen. The service's playlist
     * is reshuffled only when it is not the activity's own instance; otherwise it keeps its order.
     * The choice is committed synchronously to the shared preferences file.
     */
    private void setPlaylistMode(PlayOrder playOrder, String text) {
        Playlist aplaylist = null;
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        if (audioService != null)
            aplaylist = audioService.getPlaylist();
        if (aplaylist != null) {
            aplaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // A null activity playlist counts as differing, so the service's list is shuffled.
                boolean tracksDiffer = playlist != null ? !aplaylist.hasSameOrder(playlist) : true;
                if (tracksDiffer)
                    aplaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences(AudioActivity, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, playOrder.name());
                editor.commit();
            }
        }
        // Menu choices pass null and show no toast; the on-screen shuffle box passes a message.
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }
    
    /**
     * Same pattern as the shuffle indicator, with one icon per repeat mode and off as fallback.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator == null)
            return;
        switch (repeatMode) {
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

    /**
     * Sets the mode on the service and on the activity's playlist separately, then stores it under
     * REPEAT_MODE in the shared file that getRepeatMode reads first.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(AudioActivity, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0)
            showToast(text);
    }

    /**
     * Shows exactly one of play and pause: pause when the caller allows it and this activity's
     * playlist is the service's, play otherwise. Each button is looked up when not cached and
     * skipped when the layout lacks it.
     */
    void updatePlayPause(boolean canPause) {
        boolean isPlaying = canPause && isPlaybackActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the given track has been downloaded to the audio cache.
     */
    boolean isCached(String uri) {
        // Without the bound cache service, or with a null or empty URI, every track reads as not
        // cached.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    boolean isNewHtml(String maybeNew) {
        // A null argument gives false, and a null lastHtml makes any non-null URI new.
        return maybeNew != null && ! maybeNew.equals(lastHtml);
    }

    /**
     * Selects index in the playlist, hands the playlist to the service and starts its play action
     * with that index. The track comes from the adapter, so refreshList must have installed one or
     * the call throws; with no item or no service only the index changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent ndx = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            ndx.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
            startService(ndx);
            // Clearing the cached title view makes updateSeekBar fetch the now-playing text again.
            trackTitle = null;
            // When the connection is not up, bindService is called with the same intent; otherwise
            // the seek bar is refreshed right away.
            if (!bound)
            {
                binding = true;
                bindService(ndx, serviceConnection, BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * service's current track selected when it is part of the new list.
     */
    void syncPlayerPlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null)
            return;
        // A service with no playlist gets the new one as it is, with no index or state carried.
        Playlist currentServicePlaylist = audioService.getPlaylist();
        if (currentServicePlaylist != null) {
            Playlist.prepareComparison();
            // An equal copy of the activity's playlist in the service carries no index; otherwise
            // the service must already hold the same playlist as the new one, or nothing is
            // changed at all.
            if (! currentServicePlaylist.isEqualTo(this.playlist)) {
                if (! currentServicePlaylist.isSamePlaylist(newPlaylist))
                    return;
                // The service list's own index is used only when its item is the track the service
                // reports; else the track is searched in the new list by item, then by URI, e.g. a
                // track at 3 in the old list and at 5 in the new one makes 5 current.
                int newTrackId = currentServicePlaylist.getCurrentIndex();
                if (newTrackId == -1 || ! AudioItem.isSame(currentServicePlaylist.getItem(newTrackId),
                        audioService.getCurrentItem())) {
                    AudioItem currentServiceTrack = audioService.getCurrentItem();
                    if (currentServiceTrack != null) {
                        newTrackId = newPlaylist.indexOf(currentServiceTrack);
                        if (newTrackId == -1)
                            newTrackId = newPlaylist.indexOfUri(currentServiceTrack.getUri());
                    } else {
                        newTrackId = -1;
                    }
                }
                // -1 or an index outside the new list leaves its current index alone.
                if (newPlaylist.isValidIndex(newTrackId))
                    newPlaylist.setCurrentIndex(newTrackId);
            }
            // The player state is copied whenever the service had a playlist, even when no index
            // was carried.
            newPlaylist.setPlayerState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
 
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String name;
        switch(type) {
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

    /**
     * Both time setters look their view up on first use and drop the text when the layout lacks
     * it.
     */
    private void setTimeTotal(String time)
    {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    final void setTimeCurrent(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Builds a playlist with name, source, stored modes and owner but no tracks given, publishes
     * it through Audio145992_PlaylistManager.setCurrentPlaylist and starts the EXPAND action with
     * the four track array ids, asking for a save afterwards. The playlist receiver handles
     * PLAYLIST_EXPANDED and ERROR and hides the spinner shown here. A null build shows a toast and
     * redraws the current list instead.
     */
    final void expandPlaylist() {
        Intent expandPlaylist = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio145992_PlaylistManager.class);
        Playlist pl = new PlaylistExpander(this).
                            setName("Audio145992/playlist_608572_608504_145992").
                            setSource(PlaylistSource.AUTOMATIC).
                            setPlayOrder(getPlaylistMode()).
                            setRepeatMode(getRepeatMode()).
                            setOwner(getClass().getName()).
                            build();
        if (pl != null) {
            Audio145992_PlaylistManager.setCurrentPlaylist(pl);
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
                              R.array.Audio145992_track_files);
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
                              R.array.Audio145992_track_titles);
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                              R.array.Audio145992_track_descriptions);
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                              R.array.Audio145992_track_types);
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
                    "Audio145992_playlist.json");
            expandPlaylist.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylist);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText is set before the view lookup, so the text survives a missing view and is
        // saved with the instance state.
        this.statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * The shared preference wins, with OFF when nothing is stored; the playlist or service mode is
     * consulted only if the preferences gave none. A stored name RepeatMode lacks makes valueOf
     * throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(AudioActivity, Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(AudioActivity, Context.MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null)
        {
            if (playlist != null)
            {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshList passes to
     * setSelectionFromTop, plus the playlist's player state and index; row 7 scrolled 20 px past
     * the top stores index 7 and top -20.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(Audio145992_INDEX, index);
                editor.putInt(Audio145992_TOP, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The check used by receivers, buttons and seek bar: the service is bound, a playlist exists
     * and the service holds that same playlist.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPhoneCapable() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as capable; only PHONE_TYPE_NONE hides the ringtone
        // item and blocks the ringtone type.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, with the URI added for a remote track; without a
     * service track it describes the playlist's current item; if both give nothing it shares
     * listening_to with the app title. The no-track text is treated as empty, so it is never
     * shared.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, nowPlaying);
            AudioItem streamingInfo = audioService.getCurrentItem();
            if (streamingInfo != null && streamingInfo.isRemote()) {
                if (shareText.length() > 0)
                    shareText += " ";
                shareText += streamingInfo.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        shareText = shareText.length() == 0 ? 
        getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId)) : 
            shareText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh item present the spinner appears now; otherwise refreshInProgress records
     * the wish, which onCreateOptionsMenu honours and onSaveInstanceState keeps.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the spinner and the pending flag, so a later menu build does not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Looks the bar up on every call because onStop nulls it. When this playlist is the service's
     * it sets the maximum to the duration, shows position and total, turning -1 from the service
     * into 0:00, and posts seekUpdater one second ahead while playing; otherwise the bar is
     * disabled. A fresh change listener is attached each time.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitle == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTimeTotal(TimeFormatter.format(duration));
                    else
                        setTimeTotal("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener992(this));
                // Here play or pause follows isPlaying, while the state receiver passes true for
                // Preparing.
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one before starting SAVE, because
     * the intent carries only the file name.
     */
    final void requestSave() {
        Intent offerSave = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.action.SAVE", null, this, 
                                      Audio145992_PlaylistManager.class);
        offerSave.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", 
                              "Audio145992_playlist.json");
        Audio145992_PlaylistManager.setCurrentPlaylist(playlist);
        startService(offerSave);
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
     * Play hands the activity's playlist to the service and plays its current index, or 0 without
     * a playlist, taking over from any other list; pause and stop go straight to the service. Prev
     * and next move the service when it holds this playlist, else only move the playlist's
     * selection and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent ndx = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    ndx.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    ndx.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(ndx);
                }
            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (vid == R.id.prev) {
                if (isPlaybackActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.next) {
                if (isPlaybackActive()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.indicator_shuffle_box) {
                // The shuffle box flips between the two orders with a toast.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(
                            R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(
                            R.string.audio_shuffle_is_off));
                }
            } else if (vid == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(
                            R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(
                            R.string.repeating_all_songs));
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
     * The item id is the list position set in onCreateContextMenu and listOffset turns it into a
     * playlist index; the group id picks the action. Unknown groups go to the superclass, and each
     * known group returns true even when its checks stop it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            int which = listOffset + itemIndex;
            switch (item.getGroupId()) {
                case RINGTONE_MENU_GROUP:
                    if (ringtoneEnabled)
                        setAsRingtone(which, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_MENU_GROUP:
                    if (notificationEnabled)
                        setAsRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_MENU_GROUP:
                    if (alarmEnabled)
                        setAsRingtone(which, RingtoneManager.TYPE_ALARM);
                    break;
                case SHARE_MENU_GROUP:
                    if (shareEnabled) {
                        // Shares describeItem's text for the chosen row, falling back to the app
                        // title; a null item or playlist shows a toast instead.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem toShare = playlist.getItem(which);
                            if (toShare != null) {
                                String shareText = describeItem(toShare);
                                shareText = shareText.length() == 0 ? 
                                getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId)) : 
                                    shareText;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                               Toast.LENGTH_LONG).
                                    show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case TRACK_INFO_GROUP:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(which);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            // onPrepareDialog for GETTING_TRACK_INFO_DIALOG starts the fetch from
                            // gettingTrackInfo, so it is set before showDialog.
                            gettingTrackInfo = track;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case ON_DEMAND_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(which);
                        // ON_DEMAND passes true as the third argument and DOWNLOAD false; both
                        // skip live streams and non-cacheable items, and without the bound service
                        // send a DOWNLOAD start intent whose AUTOPLAY extra matches.
                        if (audio != null && audio.isCacheable() && ! audio.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audio.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audio.getUri()); 
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(which);
                        if (audio != null && audio.isCacheable() && ! audio.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audio.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audio.getUri());
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_MENU_GROUP:
                    // Cancelling needs the bound cache service; without it the item does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem audio = playlist.getItem(which);
                        if (audio != null)
                            cacheService.cancelDownload(audio.getUri());
                    }
                    break;
                case PLAY_MENU_GROUP:
                    playTrack(which);
                    break;
                case RESUME_MENU_GROUP:
                    playTrack(which);
                    break;   
                case PAUSE_MENU_GROUP:
                    // Pause and stop act only when this playlist is the service's and the row is
                    // its current track.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, 
                                this, audioService.getClass()));
                    }
                    break;   
                case STOP_MENU_GROUP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, 
                                this, audioService.getClass()));
                    }
                    break;    
                case REJOIN_MENU_GROUP:
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        // On the current row of the service's playlist it seeks to 0 and resets
                        // the cache progress; on another row it only resets that row's progress,
                        // which needs the cache service. Rows redraw only if something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(which), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(which), 0);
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
                case REMOVE_DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(which);
                        if (audio != null) {
                            // Removal goes through the bound service or, without it, a DELETE
                            // start intent.
                            if (cacheService != null) {
                                cacheService.removeFile(audio.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audio.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true; // that was our menu
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up views and listeners, restores saved fields, then picks the playlist source: with the
     * manager idle, an expandable playlist is loaded from the manager's file and any other is
     * built from the arrays and shown at once; with the manager busy, only the flags and the
     * spinner are restored and its broadcast fills the list. Services and receivers come later, in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // INVALID_POSITION is -1, the same as View.NO_ID, so the inflated controls keep the id
            // from their own layout.
            stub.setInflatedId(AdapterView.INVALID_POSITION);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure leaves the layout's colour.
                        textView.setTextColor(ColorParser.parseColor(DEFAULT_TEXT_COLOR));
                    }
                    catch (IllegalArgumentException e) {}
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
        View shuffleIndicatorButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorButton != null)
            shuffleIndicatorButton.setOnClickListener(this);
        View repeatIndicatorButton = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorButton != null)
            repeatIndicatorButton.setOnClickListener(this);
        themeId = themeId == -1 ? MenuHelper.getThemeId(this) : themeId;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MenuHelper.setupActionBar(bar, false, homeAsUp.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, bar, themeId);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), 
                R.drawable.audio145992_background_image);
        View backgroundView = findViewById(R.id.background_frosting);
        if (backgroundView != null)
            backgroundView.setBackgroundColor(DEFAULT_BACKGROUND_FROSTING);
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(TRACK_INFO_FLAG);
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            gettingTrackInfo = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A pending fetch counts as pending track info even when the dialog was not showing
            // yet.
            trackInfoPending = gettingTrackInfo != null ? true : trackInfoShowing;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        needsInitialSeek = false;
        // A running load or expansion is not started twice; its broadcast will fill the list.
        if (! Audio145992_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145992_track_types, R.array.Audio145992_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(! trackInfoShowing && ! trackInfoPending ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            } else {
                playlist = new PlaylistExpander(this).
                        setName("Audio145992/playlist_608572_608504_145992").
                        setTracks(this, R.array.Audio145992_track_files,
                                R.array.Audio145992_track_titles,
                                R.array.Audio145992_track_descriptions,
                                R.array.Audio145992_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlayOrder(getPlaylistMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
                refreshList(list);
            }
        } else {
            // Only a fresh start recomputes expandability here; after recreation the saved flags
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio145992_track_types, R.array.Audio145992_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio145992_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        final WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds track info, download and cancel for cacheable non-live tracks, then the ringtone,
     * notification, alarm and share items, each with the row position as item id. Rows outside the
     * playlist get no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The list registered in onCreate is the only view registered for a context menu here, so
        // the info is an adapter one.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int which = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(which)) {
            AudioItem audio = playlist.getItem(which);
            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                menu.add(TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audio.isCacheable() && ! audio.getTrackType().isLiveStream()) {
                    menu.add(DOWNLOAD_MENU_GROUP, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The platform creates each dialog once and reuses it; onPrepareDialog refreshes its content
     * before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogHelper.createDialog(this);
            break;
        case TRACK_INFO_DIALOG: {
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
            // children.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DismissClickListener(this)).setOnCancelListener(
                            new ProgressCancelListener(this));
            dialog = builder.create();
        }
        break;
        case GETTING_TRACK_INFO_DIALOG:
            ProgressDialog progDialog = new ProgressDialog(this);
            dialog = progDialog;
            progDialog.setMessage(getString(R.string.getting_track_info));
            progDialog.setIndeterminate(true);
            progDialog.setOnCancelListener(new TrackLoadCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and the default menu, gives the share provider the intent from
     * buildShareIntent, and keeps or removes the refresh item by needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider provider = (ShareActionProvider)shareMenu.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed appears now.
            if (refreshInProgress)
                showRefreshProgress();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch, drops the pending track and the service reference, and clears
     * the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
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
        // A tap plays the tapped row; a negative index is ignored.
        int which = listOffset + position;
        if (which >= 0)
            playTrack(which);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items leave this false, so MenuHelper and the superclass still see them; repeat
        // items count as handled only with a playlist.
        boolean itemHandled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            itemHandled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so refreshList can restore it when the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
            itemHandled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            itemHandled = true;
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
                itemHandled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                itemHandled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                itemHandled = true;
            }
            break;
        case R.id.goto_current_track:
            // This item only reports that there is no current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            itemHandled = true;
            break;
        default:
            break;
        }
        return itemHandled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the scroll position and player state on every pause, for refreshList to use later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    /**
     * For TRACK_INFO_DIALOG it copies the stored texts into the view, hiding heading, line and
     * text of each empty field. For GETTING_TRACK_INFO_DIALOG it starts the fetch for
     * gettingTrackInfo: stream metadata for a live stream with a new URI, asset metadata for an
     * asset, stream info for the rest. With no pending track it posts an error runnable.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (trackInfoShowing && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows track_has_no_title rather than a blank.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted to the view so it runs after this setup.
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable992(this, scrollView));
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            AudioItem track = gettingTrackInfo;
            if (track != null) {
                if (track.getTrackType().isLiveStream()) {
                    // A live stream whose URI equals lastHtml skips the fetch and shows the info
                    // with empty metadata.
                    if (isNewHtml(track.getUri())) {
                        gettingTrackInfo = track;
                        MetadataCallback992 callback = new MetadataCallback992(this, track);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        metadataTask = fetchTask;
                        fetchTask.execute(track.getUri());
                    }
                    else {
                        showTrackInfo(track, TrackMetadata.empty());
                    }
                }
                else {
                    gettingTrackInfo = track;
                    TrackInfoCallback992 callback = new TrackInfoCallback992(this, track);
                    if (track.isAsset()) {
                        AssetMetadataTask trackMetadataTask = new AssetMetadataTask(callback);
                        metadataTask = trackMetadataTask;
                        try {
                            String filePath = track.getUri();
                            // asset paths are relative to the playlist folder
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            // A null or empty folder leaves the path as it is; otherwise folder a
                            // and file b.mp3 give a/b.mp3.
                            if (folder != null && ! "".equals(folder))
                                filePath = folder + "/" + filePath;
                            trackMetadataTask.execute(getAssets().openFd(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new PlayTrackRunnable(this, track));
                            }
                        }
                    }
                    else {
                        StreamInfoTask trackMetadataTask = new StreamInfoTask(callback);
                        metadataTask = trackMetadataTask;
                        trackMetadataTask.execute(track.getUri());
                    }
                }
            }
            else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable3(this));
            }
        }
    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null) {
            SubMenu subMenu = shuffleModeMenu.getSubMenu();
            if (subMenu != null) {
                MenuItem currentItem = subMenu.findItem(
                        getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                    R.id.shuffle_mode_on);
                if (currentItem != null)
                    currentItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu subMenu = repeatModeMenu.getSubMenu();
            if (subMenu != null) {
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
                MenuItem currentItem = subMenu.findItem(itemId);
                if (currentItem != null)
                    currentItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist the manager's status decides: EXPANDED starts a new
        // expansion, SAVED a reload with the one-day age, anything else does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145992_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle restoreState) {
        super.onRestoreInstanceState(restoreState);
        // Kept until onResume applies it to the list once.
        listState = restoreState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingInstance is cleared again in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, the pending track, the track info texts and scroll, the spinner and
     * refresh flags and the title, all read back in onCreate or onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        if (gettingTrackInfo != null)
            outState.putParcelable(GETTING_TRACK_INFO, gettingTrackInfo);
        outState.putString(LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(TRACK_INFO_FLAG, trackInfoShowing);
        if (trackInfoShowing && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The offset is read only while the dialog shows; otherwise nothing is written and
                // onCreate falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds the playback service and registers the playback, ringtone, playlist and cache
     * receivers, each only when not done yet, then draws the seek bar. onStop unregisters and
     * nulls the receivers, so the null checks let start and stop repeat.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // binding stops a second bind while the first is still connecting.
        if (!bound && !binding) {
            binding = true;
            Intent audioIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null,
                    this, AudioService.class);
            audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter playbackFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            playbackFilter
                    .addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145992$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, playbackFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145992$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145992$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio145992$AudioCacheServiceReceiver();
            // The field is set before registration, so onReceive always finds the activity.
            audioCacheServiceReceiver.audio = this;
            registerReceiver(audioCacheServiceReceiver, cacheFilter);
            bindService(new Intent(this, AudioCacheService.class), altConnection,
                    Context.BIND_AUTO_CREATE);
        }
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145992 audio) {
        if (audio.backgroundTask != null) {
            audio.backgroundTask.cancel(true);
            audio.backgroundTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // The new task reaches the activity through its audio field.
        clearCacheState(this);
        backgroundTask = new CacheStateSyncTask();
        backgroundTask.audio = this;
        backgroundTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && ! Audio145992_PlaylistManager.isSavingOrExpanding(this))
            requestSave();
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // Unbinds when a bind was made or is still pending, then clears both flags so onStart
        // binds again.
        if (bound || binding) {
            unbindService(serviceConnection);
            bound = false;
            binding = false;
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
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
            // The cache service is unbound only with its receiver, mirroring onStart, which binds
            // it only when registering that receiver.
            unbindService(altConnection);
        }
        // Nulling these makes the next start look the views up again.
        trackTitle = null;
        seekBar = null;
        // Clears a pending spinner so it does not come back when the menu is rebuilt.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
