/*
 * Runs a screen that plays one fixed playlist. It builds or loads the track list, shows it in a
 * list view, and passes play, pause, seek, shuffle, repeat, download, ringtone and share actions
 * to background services. The playlist is built directly from resource arrays, or, when it is
 * expandable, comes through the playlist manager service, whose broadcasts replace the playlist
 * field, push it to the bound AudioService and refresh the adapter. Receivers for the audio and
 * cache services keep the controls, seek bar and rows in step while the activity is started.
 * onStart binds the services and registers the receivers, and onStop undoes both, so every
 * callback assumes that window. Shuffle and repeat modes live in shared preferences and override
 * the playlist's own settings.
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

public class Audio145997 extends SherlockListActivity implements View.OnClickListener {

    private static boolean verbose = true;

    /**
     * List view scroll state, taken in onSaveInstanceState or onRestoreInstanceState and applied
     * once in onResume. onResume then nulls it so a later resume does not jump back to an old
     * position.
     */
    private Parcelable listState;
    /**
     * Added to each adapter position to turn it into a playlist index in the click handler and
     * both context-menu handlers.
     */
    private int listOffset;
    
    /**
     * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
     * the up affordance for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    /**
     * The playlist this screen shows. PlaylistManagerReceiver replaces it wholesale when a load or
     * expansion finishes. isSamePlaylist against the service's playlist decides whether the
     * playback controls act on the service or only on this list.
     */
    Playlist playlist;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PlaylistLoadTask loadingTask;
    PlaylistLoadTask pendingTask;
    
    /**
     * True while the track info dialog is up. It is saved across re-creation and, with
     * pendingItem, decides in onCreate whether a saved playlist of any age may be used.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The track info dialog's text sections are filled by showStreamMetadata or the metadata
     * listeners and saved in onSaveInstanceState so the dialog can be rebuilt after re-creation. A
     * null or empty value hides its section in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll position of the dialog's scroll view, read in onSaveInstanceState only while the
     * dialog view exists, and zero when absent from the saved bundle.
     */
    int trackInfoScrollY;
    /**
     * Track whose information is being looked up. It is set before DIALOG_FINDING_TRACK_INFO is
     * shown and read in onPrepareDialog. postMetadata, the asset error path and onDestroy clear
     * it. While non-null it is saved so the lookup survives re-creation.
     */
    AudioItem pendingItem;
    /**
     * -1 means not yet resolved; onCreate asks MenuHelper for it once, and it is reused for the
     * action bar and the app title in share text.
     */
    int themeId = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with R.string.no_track, and it is saved and restored across re-creation.
     */
    String statusText;
    
    /**
     * The refresh action item, or null before the options menu exists or when the menu drops it;
     * showProgress puts an indeterminate progress view in its place.
     */
    private MenuItem refreshItem;
    /**
     * Metadata lookup started for the track info dialog; onDestroy cancels it with interruption.
     */
    MetadataTask infoTask;
    /**
     * A stream URI compared by hasNewHtml. A live stream whose URI equals it skips the network
     * lookup and gets empty metadata at once. It is volatile, so a write from any thread is seen
     * here, and it is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources call for the playlist manager. It gates saving in onStop,
     * reloading in onRestart and whether onCreate requests a load or builds the list itself.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList call with a bound service may start track 0, and refreshList
     * then clears it; onCreate sets it false.
     */
    boolean needsScrollRestore;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean configRetained;
    
    /**
     * Records a progress request made while the refresh item did not exist yet.
     * onCreateOptionsMenu acts on it, and it is saved so a re-created activity shows the spinner
     * again.
     */
    private boolean progressShowing;
    /**
     * Whether the options menu keeps the refresh item; onCreate makes it true only for an
     * expandable playlist.
     */
    private boolean needRefreshAction;
    
    /**
     * The bound player service, null before the connection delivers it and after onDestroy, so
     * every use here checks it first.
     */
    AudioService audioService;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from binding twice while
     * a connection is pending. onStop unbinds when either is set and resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * One toast reused by showToast, so quick mode changes replace the text on screen instead of
     * stacking several toasts.
     */
    private Toast toast = null;
    
    /**
     * Connection for the audio service, used by onStart and playTrack to bind and by onStop to
     * unbind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4(
        this);
    
    /**
     * Cache service set through cacheConnection. Context actions use it directly when present and
     * fall back to started-service intents when it is null.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    
    /**
     * Background image view, loaded in onCreate and stripped of both drawables in onDestroy.
     */
    private ImageView backgroundImage;
    
    /**
     * Looked up again in updateSeekBar and the Stopped handler, because onStop nulls it.
     */
    SeekBar seekBar;
    private TextView totalTimeView;
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * Play and pause buttons are found lazily and swap visibility in updatePlayPauseButtons.
     */
    private ImageButton pauseButton;
    private ImageButton playButton;
    
    /**
     * Each receiver is created and registered in onStart only when its field is null, and
     * unregistered and nulled in onStop, so a non-null field means it is registered.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * The cache-state task, run by refreshCacheState and cancelled by clearCacheState.
     */
    private RemoteCacheStateSyncTask cacheStateTask;
    
    /**
     * Switches for the ringtone, notification, alarm and share context items and the share action.
     * All start true, and onCreateContextMenu and onContextItemSelected both check them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    boolean skipIntro = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int screenRotation = -1;
    
    private ServiceConnection cacheConnection = new CacheServiceConnection4(
            this);

    /**
     * Blinks the current-time display. It starts when the service pauses on this playlist and
     * stops on the Preparing, Playing and Stopped states.
     */
    ProgressIndicator progressAnimator = new ProgressIndicator(
            new BlinkRunnable3(this));
    /**
     * Posted on the seek bar with a one second delay by updateSeekBar while the service is
     * playing, so the position keeps moving.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);
    
    /**
     * Applies playlist manager broadcasts to the activity. A load or expansion adopts the
     * manager's playlist, a failed load starts an expansion, and an expansion error hides the
     * spinner. It holds the activity from construction and acts only while onStart has it
     * registered.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio145997 activity;
        
        public PlaylistManagerReceiver(Audio145997 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The loaded branch saves the playlist again afterwards; the expanded branch below
            // does not, because expandPlaylist already asks the manager to save after expanding.
            if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaying = false;
                
                // Determine if service is playing this playlist or not.
                if (activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                    isPlaying = true;
                }
                
                // Cache the playlist settings - they may be different
                // from those in the loaded playlist.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();
                
                // The result comes through a static getter on the manager, not in the intent. A
                // null result leaves the old playlist and skips every update in this block.
                Playlist playlist = Audio145997_PlaylistManager.getPlaylist();
                if (playlist != null) {
                
                    // Get the loaded playlist.
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);
                    
                    // Syncing before the adapter refresh lets the loaded list take the service's
                    // current index, so the rows draw with the right current track.
                    activity.syncServicePlaylist(activity.playlist);
                    
                    // Put playlist in list adapter.
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    
                    // Writes the playlist back with the preference modes just applied to it.
                    activity.savePlaylist();
                    
                    // This second hand-off uses the flag from before the swap; syncServicePlaylist
                    // may already have given the service this playlist.
                    if (isPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    
                    activity.updateSeekBar();
                    
                    // A service paused on this playlist keeps the time display blinking after the
                    // reload, the same as when a Paused state broadcast arrives.
                    if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.startBlinking();
                        }
                    }
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Try to expand the playlist.
                activity.expandPlaylist();
                
            } else if ("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Mirrors the loaded branch without saving. The spinner is hidden even when the
                // manager returns no playlist, since no more rows will come.
                boolean isPlaying = false;
                
                // Determine if service is playing this playlist or not.
                if (activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                    isPlaying = true;
                }
                
                // Cache the playlist settings - they may be different
                // from those in the expanded playlist.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();
                
                Playlist playlist = Audio145997_PlaylistManager.getPlaylist();
                if (playlist != null) {
                
                    // Get the expanded playlist.
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);
                    
                    activity.syncServicePlaylist(activity.playlist);
                    
                    // Put playlist in list adapter.
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    
                    if (isPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                
                activity.hideProgress();

            } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Get and unpack the error code.
                String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
                // A missing status is ignored. valueOf throws IllegalArgumentException for text
                // that is not a PlaylistStatus name, and only ERROR_EXPANDING changes anything.
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            // No more list rows will be provided, so hide
                            // the progress indicator.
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
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        
        final Audio145997 activity;
        
        public SetRingtoneReceiver(Audio145997 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
            }
        }
        
    }

    /**
     * Has no constructor taking the activity; onStart sets the field right after construction and
     * before registering, and each callback relies on it.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio145997 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each cache report redraws the rows and runs the cache-state task again. A download
            // that ends in ERROR or CANCELLED is also told in a toast.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            activity.refreshCacheState();
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
            if (CacheState.ERROR.name().equals(status) ||
                    CacheState.CANCELLED.name().equals(status)) {
                Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
                        R.string.download_failed : R.string.download_cancelled,
                        Toast.LENGTH_LONG).show();
            }
        }

    }
    
    /**
     * Mirrors the audio service's broadcasts onto the controls, title, seek bar and rows of this
     * screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        
        final Audio145997 activity;
        
        public AudioServiceReceiver(Audio145997 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are dropped unless the service holds this playlist. An unbound service or
            // a missing playlist makes isServicePlayingPlaylist false, so those cases are dropped
            // too.
            if (!activity.isServicePlayingPlaylist()) {
                // The service is not playing this playlist.
                return;
            }
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                PlayerState playerState = PlayerState.valueOf(stateStr);
                switch (playerState) {
                    // A new track is starting: its title is shown, Pause replaces Play, and
                    // position and time reset to zero before any POSITION_CHANGED arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService
                                    .getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Each non-paused state stops the blink and sets the time view visible
                        // together.
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The field may have been nulled by onStop, so it is looked up again
                        // before resetting.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // A null statusText also leaves the title alone.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.
                                getString(R.string.no_track))) {
                            // Only clear the track title if it's not
                            // already clear.
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing: {
                        // updateSeekBar reads duration and position from the service and, while it
                        // is playing, schedules positionUpdater.
                        activity.updateSeekBar();
                
                        // Show the Pause button when audio is playing.
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Play replaces Pause and the time display starts blinking until another state
                    // stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they follow the new state, and the
                // cache entries are synced right after.
                BaseAdapter adapter = (BaseAdapter)
                        activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The position extra goes straight to the seek bar, whose maximum updateSeekBar
                // set from getDuration, so both use one unit. A missing extra reads as zero.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter
                            .format(seekPosition));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String newNowPlaying = intent
                        .getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. Otherwise a stopped player
                // blanks the title, unless statusText is null or already the no-track string, in
                // which case the new text is shown.
                if (newNowPlaying == null || newNowPlaying.length() == 0) {
                    newNowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.
                                getString(R.string.no_track))) {
                            // Don't show text for a stopped player.
                            newNowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(newNowPlaying);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, and TRACK_CHANGED has no effect here.
                // The error text replaces the title, and a missing message leaves the title as it
                // was.
                String errorMessage = intent
                        .getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
        
    }

    /**
     * True only for a non-null source that differs from lastBadHtml. A null source gives false,
     * which sends onPrepareDialog down the empty-metadata path.
     */
    private boolean hasNewHtml(String source) {
        boolean result = false;
        if (source != null && !source.equals(lastBadHtml)) {
            result = true;
        }
        return result;
    }

    /**
     * Selects a row and asks the service to play it. The playlist index moves first, even when the
     * adapter has no item there. Only when the item and the service both exist is the playlist
     * handed over and a play intent started with the index as TRACK_INDEX.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)
                getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent i = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
                startService(i);
                
                // Nulling the cached view makes setTrackTitle look it up again and makes
                // updateSeekBar set the title from the service.
                trackTitleView = null;
                
                // When not yet bound, the same play intent is used to bind, and bindRequested
                // stops onStart from binding a second time; when bound, the seek bar is refreshed
                // at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(i, audioConnection,
                            Context.BIND_AUTO_CREATE);                    
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Null or empty text is ignored. The toast is made once with empty text and then only has its
     * text replaced, so a new message takes the place of the one showing.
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
     * Maps a RingtoneManager type to the label used in error toasts. Any other value throws
     * IllegalArgumentException, and the callers here pass only the three constants.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, a non-live track
     * and, for ringtones only, a phone radio. The first check that fails shows a toast. Only when
     * all pass is the item sent to SetRingtoneService with its folder and type.
     */
    private void setRingtone(int listId, int type) {
        
        // Check that we can set a ringtone.
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(listId)) {
                    item = playlist.getItem(listId);
                }
                if (item != null) {
                    // A live stream has no finished file to set, so it is refused for every type.
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // Devices reporting PHONE_TYPE_NONE cannot take a ringtone, but
                        // notification and alarm sounds are still allowed.
                        if (!hasCellular() && type ==
                                RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to load the saved JSON playlist, accepting one no older
     * than maxAge milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the second starts an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylistIntent =
                new Intent("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.LOAD", null, this,
                Audio145997_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                "Audio145997_playlist.json");
        loadPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        // Send the intent to the service.
        startService(loadPlaylistIntent);
    }

    /**
     * Builds the adapter on the first call and otherwise swaps the current playlist into the
     * existing adapter. It then restores the saved scroll position and may start playback. A null
     * list view makes it do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                // Create the adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145997));
            } else {
                // Put the updated list in the existing adapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
    
            // Restore the scroll position.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                Audio145997.this.getListView().setSelectionFromTop(listIndex,
                        listTop);
            }
    
            if (needsScrollRestore && playlist != null &&
                    audioService != null) {
                // Start from the first track if the service is stopped or
                // paused with another playlist.
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()); 
                // Playback starts from track 0 only when the service is stopped, or paused on
                // another list. The flag is cleared so this happens at most once.
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !isCurrent)) {
                    playTrack(0);
                }
                needsScrollRestore = false;
            }
        }
    }

    /**
     * Hands the playlist to the audio service, keeping the service's current
     * track selected when it is playing the same playlist.
     */
    private void syncServicePlaylist(Playlist loaded) {
        // Nothing happens unless both a bound service and a playlist to hand over exist.
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareComparison is called before each isEqualTo check.
                Playlist.prepareComparison();
                // The comparison is with the playlist field, not with loaded. When they are equal,
                // the index matching is skipped and only the player state is copied across.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A different playlist altogether returns early, so the service keeps its own
                    // playlist and loaded is not handed over.
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // Starts from the service's own index. If that is -1, or its item is not the
                    // one the service reports as current, the current item is looked up in loaded,
                    // first by equality and then by URI. Example: index -1 with current item X at
                    // position 5 of loaded gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index out of range for loaded, including -1 from a failed lookup, leaves
                    // loaded's current index as it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // Carries the service's player state into loaded, so the rows and the state saved
                // by saveListPosition agree with the service.
                loaded.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }
    
    /**
     * Clears the running metadata task and posts the result to the UI thread.
     */
    void postMetadata(AudioItem item, TrackMetadata metadata) {
        // Both fields are cleared before posting so another lookup can start, and
        // onSaveInstanceState no longer saves the finished item.
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlayAfterLoadRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from a stream's metadata.
     */
    final void showStreamMetadata(AudioItem item, TrackMetadata metadata) {
        // Compared by reference with TrackMetadata.empty(). Only a non-empty result fills in the
        // stream section.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: station title "A" with song "B" gives "A", two line separators, then "B".
            // An empty song title leaves just "A".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. The following lines
            // hold current and unique listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
        // Stream metadata has no artist, album or year, so these are blanked and onPrepareDialog
        // hides their sections; the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * False without a bound cache service or with a null or empty URI. Otherwise it checks whether
     * a file exists at the cache service's local path for the URI.
     */
    final boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * The view is found lazily and the call does nothing if the layout lacks it.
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
     * Any order except SHUFFLE, including ones not listed, shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies a play order to the UI playlist and the service's playlist, updates the icon, stores
     * the order under PLAYLIST_MODE and may show a toast. The UI list is shuffled first, so the
     * service list is reshuffled only when hasSameOrder says its order differs.
     */
    private void setPlaylistMode(PlayOrder newMode, String newModeText) {
        // Send to the UI playlist so it can be saved.
        if (playlist != null) {
            playlist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The playlist in the AudioService needs the mode, too.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    // With no UI playlist to match, the service list is shuffled on its own.
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(newMode);

        // Save mode even if not active (yet).
        SharedPreferences state = getSharedPreferences(
                "com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // The options menu passes null, so only the indicator taps show a toast.
        if (newModeText != null && newModeText.length() > 0) {
            showToast(newModeText);
        }        
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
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
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the service gets the mode through its own setter rather than through
     * its playlist, and nothing is reshuffled.
     */
    private void setRepeatMode(RepeatMode newMode, String newModeText) {
        // Set on audio service if active.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        // Send to the UI playlist so it can be saved.
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        updateRepeatIndicator(newMode);

        // Save mode even if not active (yet).
        SharedPreferences state = getSharedPreferences(
                "com.CYNEREN.MAYADALHINAWI.AudioActivity",
                MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                // getRepeatMode reads this key, so the next indicator tap cycles from the mode
                // just stored.
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (newModeText != null && newModeText.length() > 0) {
            showToast(newModeText);
        }
    }

    /**
     * The two buttons swap visibility. Pause shows only when the caller reports playing and the
     * service holds this playlist; any other case shows Play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        // Show Pause only while the service plays this playlist.
        boolean showPause = isPlaying && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the share text. It takes the title and, in parentheses and separated by commas,
     * whichever of artist, album and year exist, then the URI for remote tracks. Example: title T,
     * artist A, year Y and not remote gives "T (A, Y)". No title falls back to the URI, a null
     * track to empty text, and each is wrapped in listening_to.
     */
    private String describeTrack(AudioItem track) {
        String result;
        if (track != null) {
            result = track.getTitle();
            if (result != null && result.length() > 0) {
                // Add artist, album, year, if any.
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                boolean hasAlbum = false;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasYear = false;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                // Only titled tracks get the URI appended; an untitled track already shows its URI
                // in its place.
                if (track.isRemote()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += track.getUri();
                }
            } else {
                String name = track.getUri();
                if (name != null && name.length() > 0) {
                    result = track.getUri();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
        result =
                getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Saves the list position and the playlist's current state.
     */
    private void saveListPosition() {
        // Save the list position.
        int index = getListView().getFirstVisiblePosition();

        // This is the offset to apply to the top of the first visible item,
        // so we can keep the list visually in the same place.
        int top = 0;
        // getChildAt(0) is the first visible row. Its top is negative when it is partly scrolled
        // off, so setSelectionFromTop puts it back at the same pixel offset.
        View firstVisibleItem = getListView().getChildAt(0);
        if (firstVisibleItem != null) {
            top = firstVisibleItem.getTop();
        }

        // Saved in the activity's own preferences, which refreshList reads back; the player state
        // and current index go beside the scroll pair when a playlist exists.
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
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
     * True only with a bound service, a playlist, and isSamePlaylist matching the service's
     * playlist. It says the service holds this playlist, not that audio is sounding.
     */
    final boolean isServicePlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()))  {
            result = true;
        }
        return result;
    }

    /**
     * Assumes a phone radio unless TelephonyManager reports PHONE_TYPE_NONE, so a missing
     * telephony service also counts as cellular.
     */
    private boolean hasCellular() {
        boolean result = true;

        TelephonyManager phone = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if (phone != null) {
            if (phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Prefers what the service has. It uses the now-playing text, unless that is empty or the
     * no-track string, plus the URI of a remote item. Without a service track it describes the
     * playlist's current item, and with no text at all it names the app. The result is always a
     * text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        Intent i = null;
        String shareText = "";
        
        if (audioService != null && audioService.hasTrack()) {
            String fileName = audioService.getNowPlayingText();
            if (fileName != null && fileName.length() > 0 &&
                    !fileName.equals(getString(R.string.no_track))) {
                String trackName = fileName;
                shareText = getString(R.string.listening_to, trackName);
            }
            AudioItem stream = audioService.getCurrentItem();
            if (stream != null && stream.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += stream.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            shareText = describeTrack(track);
        }
        
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        
        i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareText);

        return i;
    }

    /**
     * With the refresh item present, the spinner replaces it now. Otherwise progressShowing
     * records the request, and onCreateOptionsMenu calls back here once the item exists.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Clears the pending request flag whether or not the item exists, so a menu created later
     * shows no spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Updates the seek bar on this activity to reflect the current state of
     * the audio service.
     */
    final void updateSeekBar() {
        // Looked up on every call rather than cached, since onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless the service holds this playlist, so a seek can never act
            // on another playlist.
            if (audioService == null || !(isServicePlayingPlaylist())) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the duration, so getPosition and POSITION_CHANGED values
                    // share its unit. A -1 from getPosition or getDuration shows "0:00" instead.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Keep updating the seek bar.
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call that finds the service holding this
                // playlist.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

                updatePlayPauseButtons(
                        audioService.isPlaying());
            }
        }
    }
    
    /**
     * Saves the playlist to a file for later reloading.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent =
                new Intent("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.SAVE",
                null, this, Audio145997_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                "Audio145997_playlist.json");
        
        // Hand the playlist to the manager.
        Audio145997_PlaylistManager.setPlaylist(playlist);
        
        // Send the intent to the service.
        startService(savePlaylistIntent);
    }
    
    /**
     * statusText is updated even when the view cannot be found, so later comparisons and the saved
     * state use the newest text.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)
                    findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist with the stored modes, places it in the manager and asks the manager to
     * fill it from the four track resource arrays and save it to the JSON file. The spinner stays
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If build returns null, a toast
     * shows and the current playlist fills the list instead.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent(
                "com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio145997_PlaylistManager.class);
        PlaylistExpander expander =
                new PlaylistExpander(this);
        Playlist foo = expander.setName("Audio145997/playlist_608572_608504_145997")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (foo != null) {
            Audio145997_PlaylistManager.setPlaylist(foo);
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145997_track_files);
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145997_track_titles);
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145997_track_descriptions);
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145997_track_types);
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
                    "Audio145997_playlist.json");
            expandPlaylistIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(expandPlaylistIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // Put the loaded list in the adapter.
            refreshList(getListView());
        }
    }

    /**
     * The stored REPEAT_MODE is used, defaulting to OFF when absent. The playlist, then service,
     * then OFF fallbacks apply only if getSharedPreferences returns null. valueOf throws on stored
     * text that is not a RepeatMode name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences state = getSharedPreferences(
                "com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            String modeString = state.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            result = RepeatMode.valueOf(modeString);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL, with the playlist,
     * service and SEQUENTIAL fallbacks used only without a preferences object.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;

        SharedPreferences state = getSharedPreferences(
                "com.CYNEREN.MAYADALHINAWI.AudioActivity",
                MODE_PRIVATE);
        if (state != null) {
            final String modeString = state.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            result = PlayOrder.valueOf(modeString);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else if (audioService != null) {
                result = audioService.getPlayOrder();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the press before the framework handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the control buttons. Play, pause and stop go to the service as started-service
     * intents whenever it is bound. Previous and next go to the service only when it holds this
     * playlist; otherwise they just move the local playlist's index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over first, so pressing Play while the service holds
                    // another playlist switches it to this one. Play starts at the current index,
                    // or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", 
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else {
                    // Move the internal playlist back.
                    if (playlist != null) { 
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                
            } else if (id  == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else {
                    // Advance the internal playlist.
                    if (playlist != null) { 
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                
            } else if (id == R.id.indicator_shuffle_box) {
                // Switch between sequential and shuffle.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(
                            R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(
                            R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle through repeat off, repeat one, and repeat
                // all.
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
                        setRepeatMode(RepeatMode.OFF, getString(
                                R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids are adapter positions, so listOffset is added to get the playlist index. An id of
     * -1 or an unknown group goes to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        int menuItemIndex = menuItem.getItemId();
        if (menuItemIndex != -1) {
            int listIndex = listOffset + menuItemIndex;
            // Each group id selects the action for the pressed row. Groups 1 to 4, 6, 12 and 13
            // match the items added in onCreateContextMenu.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: {
                    // Builds the same text as describeTrack for the chosen row and opens the share
                    // chooser. A missing playlist or item shows an error toast and starts nothing.
                    if (shareEnabled) {
                        // Share a single track.
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(listIndex);
                            if (track != null) {
                                String shareText = describeTrack(track);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
            
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                }

                // Stores the track and shows the progress dialog. onPrepareDialog for that dialog
                // starts the actual lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            pendingItem = track;
                            showDialog(DIALOG_FINDING_TRACK_INFO);
                        }
                    }
                    break;
                    
                // Downloads a cacheable, non-live track through the bound cache service, or
                // through a DOWNLOAD intent when it is not bound. Here the third startDownload
                // argument and the AUTOPLAY extra are true; group 12 passes false.
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null && track.isCacheable()) {
                            boolean local = track.getTrackType().isLiveStream();
                            if (!local) {
                                if (cacheService != null) {
                                    cacheService.startDownload(track.getUri(), false, true);
                                } else {
                                    Intent autoPlayIntent =
                                            new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(),
                                            AudioCacheService.class);
                                    autoPlayIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", track.getUri());
                                    autoPlayIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                    startService(autoPlayIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null && track.isCacheable()) {
                            boolean local = track.getTrackType().isLiveStream();
                            if (!local) {
                                if (cacheService != null) {
                                    cacheService.startDownload(track.getUri(), false, false);
                                } else {
                                    Intent downloadIntent =
                                            new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", track.getUri());
                                    downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13: {
                    // Cancelling needs a bound cache service; without one nothing is sent.
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                }

                case 14: {
                    // Groups 14 and 15 both play the chosen row through playTrack.
                    playTrack(listIndex);
                    break;
                }

                case 15: {
                    playTrack(listIndex);
                    break;
                }

                case 16: {
                    // Pause and stop act only when the service holds this playlist and the row is
                    // its current track; otherwise nothing is sent.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService
                                .getPauseAction(), null, this, audioService
                                .getClass());
                        startService(i);
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService
                                .getStopAction(), null, this, audioService
                                .getClass());
                        startService(i);
                    }
                    break;
                }
                case 18: {
                    // Restarts a row from zero. If it is the service's current track, the player
                    // seeks to 0; the cache service's stored progress for the row's URI is also
                    // reset. Rows redraw only when one of these happened.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(listIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(listIndex), 0);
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
                }

                case 19:
                    // Deletes the row's cached file through the bound cache service, or through a
                    // DELETE intent to AudioCacheService when it is not bound.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.removeFile(track.getUri());
                            } else {
                                Intent deleteIntent =
                                        new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
                                                null, getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
                                        track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_FINDING_TRACK_INFO = 3;

    /**
     * Inflates the controls, wires the listeners, applies the theme and restores saved fields,
     * then obtains a playlist. If the manager is busy it waits for the broadcast; if the playlist
     * is expandable it requests a load; otherwise it builds the playlist from the resource arrays
     * and fills the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) stubInflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A colour that cannot be parsed is ignored and the title keeps its default
                    // colour.
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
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
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton =
                (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton =
                (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffler = findViewById(
                R.id.indicator_shuffle_box);
        if (shuffler != null) {
            shuffler.setOnClickListener(this);
        }
        View repeater = findViewById(
                R.id.indicator_repeat_box);
        if (repeater != null) {
            repeater.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, ab, themeId);
        }

        ListView list = getListView();
        // Long presses on rows then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio145997_background_image);
        }
        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoActive;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // True when a lookup was under way or the dialog was showing; it stops onCreate from
            // loading a stale saved playlist.
            trackInfoActive = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title text is restored at once, so the controls show it before any service
                // broadcast arrives.
                setTrackTitle(statusText);
            }
            // These flags restore a spinner request and the refresh item for the menu created
            // after re-creation.
            progressShowing = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }
        needsScrollRestore = false;
        // While the manager is already loading or expanding, for example after a rotation, no new
        // request is sent, because its broadcast will deliver the playlist.
        if (!Audio145997_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145997_track_types, R.array.Audio145997_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean considerlyOld = !showingTrackInfo && !trackInfoActive;
                // With no track info showing or pending, a saved playlist up to 86400000 ms old,
                // the same one-day limit onRestart uses, is accepted. Otherwise maxAge is 0.
                long playlistAge = considerlyOld ? 86400000L : 0L;
                loadPlaylist(playlistAge);
            } else {
                playlist = new PlaylistExpander(this).setName("Audio145997/playlist_608572_608504_145997")
                        .setTracks(this, R.array.Audio145997_track_files, R.array.Audio145997_track_titles,
                                R.array.Audio145997_track_descriptions, R.array.Audio145997_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                        .build();
        
                // Put the loaded list in the adapter.
                refreshList(list);
            }
        } else {
            // On a fresh start the flags are worked out from the resources; after re-creation the
            // saved values stay.
            if (savedInstanceState == null) {
                boolean hasFiles = Playlist.isExpandable(this, R.array.Audio145997_track_types, R.array.Audio145997_track_files);
                playlistExpandable = hasFiles;
                needRefreshAction = hasFiles;
            }

            // Re-establish the progress indicator after re-creation.
            if (Audio145997_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys control the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)
                findViewById(R.id.contentLayout));
        
        ThemeHelper.apply(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Stored once here and not changed elsewhere in the class.
            screenRotation = display.getRotation();
        }
    }

    /**
     * Each item's id carries the adapter position, so onContextItemSelected can rebuild the
     * playlist index, and its group id picks the action. An invalid index adds nothing, and the
     * ringtone item needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem track = playlist.getItem(listIndex);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellular()) {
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
     * Each dialog is created once and then reused by the framework, so per-track contents are
     * filled in onPrepareDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO: {
                // Create and return a dialog for track information.
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new RemoteDialogDismissListener(
                                        Audio145997.this))
                        .setOnCancelListener(new RemoteCancelResetListener(
                                Audio145997.this))
                        .create();
                
                break;
            }
            case DIALOG_FINDING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(
                        R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new RemoteCancelLoadListener(
                                Audio145997.this));
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the playback state when the menu
     * is created. The refresh item is kept only when needRefreshAction is set, and a pending
     * spinner request is applied then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater li = getSupportMenuInflater();
        li.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        li.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata lookup with interruption, drops the pending item and the service
     * reference, and removes both drawables from the background view. Unbinding and receivers are
     * already handled in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        
        AudioService savedService = audioService;

        // Cancel the metadata task if destroyed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        // Clear any pending item.
        pendingItem = null;

        audioService = null;

        // Release the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays that track; a negative index is ignored before the superclass
        // handles the click.
        int listIndex = listOffset + position;
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Cases that set result skip MenuHelper and the superclass. The shuffle items leave it false,
     * so MenuHelper and the superclass still see them. The repeat items count as handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                // The position is saved before expanding, so refreshList can scroll back after the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            }
            case R.id.share: {
                Intent i = createShareIntent();
                startActivity(i);
                result = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            default: {
                break;
            }
        }

        // The operator short-circuits, so MenuHelper is asked only when no case handled the item,
        // and the superclass only when MenuHelper also declined.
        if (result || MenuHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item)) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving after super lets refreshList restore the scroll when the playlist next arrives.
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The dialogs are re-used, so set each field every time.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each section shows only when its text is non-empty, and the heading, divider and
            // text view change visibility together.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView headerText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (headerText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            headerText.setText(trackInfoTitle);
                        } else {
                            // An empty or missing title shows the no-title string rather than a
                            // blank header.
                            headerText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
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
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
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
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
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
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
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
                    TextView bodyText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (bodyText != null) {
                            bodyText.setText(trackInfoDescription);
                            bodyText.setVisibility(View.VISIBLE);
                            
                            ScrollView sv = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted, so it runs after the view has been laid out with the new
                                // description text.
                                sv.post(new RemoteScrollToPositionRunnable(
                                        Audio145997.this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (bodyText != null) {
                            bodyText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Starts the lookup that this progress dialog waits for. A live stream with a new URI
            // fetches stream metadata, and a repeat of lastBadHtml posts empty metadata at once.
            // Other tracks read tags from the bundled asset or from the URI. With no pending item,
            // an error runnable is posted.
            case DIALOG_FINDING_TRACK_INFO: {
                AudioItem track = pendingItem;
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        if (hasNewHtml(track.getUri())) {
                            // Save which track we're dealing with.
                            pendingItem = track;
                            TrackLoadListener streamListener =
                                    new TrackLoadListener(Audio145997.this, track);
                            MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
                            infoTask = streamTask;
                            streamTask.execute(new String[] {
                                    track.getUri()
                            });
                        } else {
                            postMetadata(track, TrackMetadata.empty());
                        }
                    } else {
                        // Save which track we're dealing with.
                        pendingItem = track;
                        RemoteTrackInfoListener trackInfoListener =
                                new RemoteTrackInfoListener(Audio145997.this, track);
                        if (track.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(trackInfoListener);
                            infoTask = task;
                            try {
                                String fileName = track.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Example: folder "music" and file "a.mp3" give "music/a.mp3"; a
                                // null or empty folder uses the file name alone.
                                String fullPath = folder != null && !"".equals(folder)
                                        ? folder + "/" + fileName : fileName;
                                task.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(fullPath)
                                });
                            } catch (IOException e) {
                                // If the asset cannot be opened, the lookup state is cleared just
                                // as in postMetadata, and a fallback runnable is posted for the
                                // track.
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new RemotePlayTrackFallbackRunnable(Audio145997.this, track));
                                }
                            }
                        } else {
                            StreamInfoTask mgmTask = 
                                    new StreamInfoTask(trackInfoListener);
                            infoTask = mgmTask;
                            mgmTask.execute(new String[] {
                                    track.getUri()
                            });
                        }
                    }
                } else if (mainHandler != null) {
                    Runnable errRunnable =
                            new RemoteTrackInfoErrorRunnable(Audio145997.this);
                    mainHandler.post(errRunnable);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Puts the check mark on the submenu items that match the stored modes, so the menu agrees
     * with the indicator icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the shuffle mode menu checkmark.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMenuSub = shuffleMenu.getSubMenu();
            if (shuffleMenuSub != null) {
                PlayOrder playlistMode = getPlaylistMode();
                MenuItem modeItem = shuffleMenuSub
                        .findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        // Update the repeat mode menu checkmark.
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMenuSub = repeatMenu.getSubMenu();
            if (repeatMenuSub != null) {
                int id;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                }

                MenuItem modeItem = repeatMenuSub.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists re-sync. An EXPANDED status runs the expansion again, SAVED
        // reloads the file, and any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus =
                    Audio145997_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Reload the saved playlist, allowing it to be up to a day old.
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list view.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the list state if saved.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being re-created for a configuration change; onPause resets
        // the flag.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onCreate reads back.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            // We're in the middle of looking up track information.
            outState.putParcelable("GettingTrackInfo",
                    pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        // Preserve the currently displayed track information.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is read only while the dialog is showing and its view
        // exists; otherwise the key is left out and onCreate gets 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the four receivers and binds the cache service, each
     * guarded so a repeat call does nothing. It then refreshes the seek bar for the current
     * service state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent foo = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
                    AudioService.class);
            foo.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(foo, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            // Broadcasts carry CATEGORY_DEFAULT, so each filter adds it in the same way.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145997.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // The cache service is bound together with its receiver, and onStop lets both go.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            // The activity reference is set before registering, since onReceive uses it at once.
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Runs last; before the service connects it finds no service and disables the seek bar.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145997 activity) {
        if (activity.cacheStateTask != null) {
            activity.cacheStateTask.cancel(true);
            activity.cacheStateTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        clearCacheState(this);
        // A new task is needed on each run; owner is set before execute.
        cacheStateTask = new RemoteCacheStateSyncTask();
        cacheStateTask.owner = this;
        cacheStateTask.execute();
    }

    /**
     * Undoes onStart in the same order of concerns. It saves an expandable playlist, cancels the
     * loading task, unbinds the audio service, unregisters the receivers, unbinds the cache
     * service, stops the cache-state task and drops the view references.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio145997_PlaylistManager.isSavingOrExpanding(this)) {
            // Save the playlist while the manager is not otherwise occupied.
            savePlaylist();
        }

        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        if (serviceBound || bindRequested) {
            // Also unbinds when only a bind request is pending, then resets both flags so onStart
            // binds afresh.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
            // The cache service is unbound only together with its receiver, matching onStart,
            // where the two are set up as a pair.
            unbindService(cacheConnection);
        }
        clearCacheState(this);

        // Clear UI references to prevent leaks.
        trackTitleView = null;
        seekBar = null;

        // Clears both the spinner and any pending request, so a restarted screen starts without
        // one.
        hideProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
}
