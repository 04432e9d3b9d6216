/*
 * Activity that lists a fixed set of audio tracks, plays them through AudioService and downloads
 * them through AudioCacheService. It mirrors what those services report in the seek bar, time
 * labels, play and pause buttons, indicators and list rows. onCreate either builds the playlist
 * from resource arrays or asks the playlist manager service to load or expand it, and those
 * results return through the playlist manager receiver. onStart binds the services and registers
 * four receivers, and onStop saves, unbinds, unregisters and forgets cached views. Shuffle and
 * repeat modes live in shared preferences and are reapplied to both the activity's playlist and
 * the service's playlist.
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

public class Audio145954 extends SherlockListActivity implements View.OnClickListener {
    /**
     * These dialog ids go to showDialog and are dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These are bundle keys for onSaveInstanceState and onCreate. Under GETTING_TRACK_INFO the
     * pending AudioItem is stored as a parcel, so a track info lookup resumes after recreation.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_MENU_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static boolean logging = true;
    /**
     * This helper is shared by every instance. onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper defaultFactory = new HomeAsUpHelper();

    private Audio145954$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * At most one task is kept here. refreshCacheState cancels the old task before starting a new
     * one, and onStop cancels it.
     */
    private CacheRefreshTask12 cacheRefreshTask;
    /**
     * The track info dialog's content view is inflated when that dialog is created.
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * This is the description's scroll offset. It is saved while the info dialog is showing and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These fields hold the text sections of the track info dialog. fillTrackInfo sets them and
     * they survive recreation through the bundle. A null or empty value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value means a lookup is running or about to
     * run, and it is saved so onCreate can resume the info flow.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task. onDestroy cancels it, and it is cleared once its result is shown.
     */
    MetadataTask pendingTask;
    /**
     * hasNewMetadata compares against this value, and a live stream whose URI equals it skips the
     * fetch. It is volatile, so a write from any thread is seen by later reads on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need the playlist manager to expand them. It decides loading
     * in onCreate, reloading in onRestart and saving in onStop, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateList may start track 0 once and then clears it. onCreate clears it at
     * start-up.
     */
    boolean needsSync;
    /**
     * onRetainNonConfigurationInstance sets this and onPause clears it.
     */
    private boolean configChanging;
    /**
     * Holds the list scroll state from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Stays null until the options menu keeps its refresh item, and is null again when that item
     * is removed. showRefreshProgress relies on this to know whether it can show the spinner now.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can start
     * it later. The bundle preserves it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to form playlist indexes in the click and context-menu handlers.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. It may differ from the service's playlist, and
     * isPlayingThisPlaylist tells the two cases apart.
     */
    Playlist playlist;
    PlaylistLoadTask listLoadTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirrors the last text given to setTrackTitle even when the title view is missing. The
     * receivers compare it with no_track, and it is saved with instance state.
     */
    String statusText;
    AudioService audioService;
    private Audio145954$AudioServiceReceiver audioServiceReceiver;
    /**
     * The service connections and the receivers read these service fields. Each one may be null at
     * any time, so every use is checked.
     */
    boolean serviceActive;
    AudioCacheService audioCacheService;
    private Audio145954$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145954$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Starts at -1 and is filled once in onCreate from MenuHelper.getThemeId. It is then passed to
     * the theme, action bar and app title helpers.
     */
    int activeTrackIndex = -1;
    /**
     * onStart reads this from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * showToast reuses this Toast, so a new message replaces the text of the one showing instead
     * of queuing another.
     */
    private Toast toast = null;
    /**
     * serviceBindRequested stops a second bindService before the connection reports. onStop
     * unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * These switches gate the matching context-menu entries and their handlers.
     * shareProviderEnabled decides whether the share action keeps its provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean scrolling = false;
    /**
     * Built on the thread that constructs the activity, so the runnables posted to it run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Each helper holds this activity. updateSeekBar posts seekBarUpdater one second after a
     * refresh while playing, and progressController blinks the current time while paused.
     */
    private ServiceConnection audioServiceConnection = new AlternatePlaybackServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new AlternateCacheServiceConnection(this);
    ProgressIndicator progressController = new ProgressIndicator(new AlternateBlinkRunnable(this));
    Runnable seekBarUpdater = new AlternateProgressUpdater(this);

    /**
     * Positions from POSITION_CHANGED broadcasts go through the same TimeFormatter that
     * updateSeekBar uses for its labels.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (artist, album, year)" from the parts that are non-empty, appends the URI for
     * remote items, and formats the result with listening_to. For example, title "Song", artist
     * "A", no album and no year give "Song (A)". With album "B" as well it gives "Song (A, B)".
     * Without a title the URI alone is used, or empty text when the URI is also null or empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String label = "";
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveMeta = false;
                if (artist != null && artist.length() > 0) {
                    haveMeta = true;
                }
                if (album != null && album.length() > 0) {
                    haveMeta = true;
                }
                if (year != null && year.length() > 0) {
                    haveMeta = true;
                }
                // Parentheses are added only when at least one part is non-empty, so a bare title
                // never gets "()".
                if (haveMeta) {
                    label += " (";
                    boolean havePreviousPart = false;
                    if (artist != null && artist.length() > 0) {
                        label += artist;
                        havePreviousPart = true;
                    }
                    if (album != null && album.length() > 0) {
                        // havePreviousPart places a comma only between parts that are present,
                        // never before the first one.
                        if (havePreviousPart) {
                            label += ", ";
                        }
                        label += album;
                        havePreviousPart = true;
                    }
                    if (year != null && year.length() > 0) {
                        if (havePreviousPart) {
                            label += ", ";
                        }
                        label += year;
                    }
                    label += ")";
                }
                nowPlayingText = title + label;
                // A remote item also shows its source, separated from the title text by one space.
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                nowPlayingText = item.getUri();
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = "";
                }
            }
        }
        // Every path goes through listening_to, including a null item, which formats empty text.
        nowPlayingText = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * Checks in turn that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream, and that the device has telephony when the type
     * is a ringtone. Each failed check shows a long toast. When all pass, SetRingtoneService
     * receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent  = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                        // The result comes back as a RINGTONE_SET or ERROR broadcast, which the
                        // ringtone receiver registered in onStart listens for.
                        startService(intent);
                    }
                } else {
                    String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy, passing maxAge as MAX_AGE_MILLISECS.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager
     * receiver.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.action.LOAD", null, this,
                Audio145954_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145954_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter from playlist, and later calls swap the current playlist
     * into it. The method then restores the scroll position and, when needsSync is set, may start
     * playback. A null listView skips everything.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145954));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // saveListPosition stores these values. With none stored, row 0 is placed at the
                // top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsSync && playlist != null && audioService != null) {
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. This reads as isStopped() || (isPaused() &&
                // !thisPlaylist), so a paused service already on this playlist is not restarted.
                if (audioService.isStopped() || audioService.isPaused() && !thisPlaylist) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so a sync request acts at most once.
                needsSync = false;
            }
        }
    }

    /**
     * A static entry point that lets the receiver classes reach the private updateList.
     */
    static void showList(Audio145954 audio, ListView view) {
        audio.updateList(view);
    }

    // Fills the track info fields shown by the track info dialog.
    static void fillTrackInfo(Audio145954 audio, AudioItem item, TrackMetadata metadata) {
        // Metadata other than the shared empty instance, compared by reference, adds the current
        // song and a status block. Anything else leaves only the item title and no status block.
        // Artist, album and year are always blanked here, which hides those dialog sections.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // The song the stream reports goes under the item title after a blank line, because
            // two separators come between them.
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A non-zero getStatus reads as online. The lines list listeners as current and
            // unique, then peak, max and bitrate, joined by the platform line separator.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_status_online)
                            : audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_status_offline)).append(separator)
                    .append(audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(audio.getString(com.CYNEREN.MAYADALHINAWI.R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending lookup first, so a save during the wait does not restart it. The actual
     * display is then posted through the handler, so it runs after the current callback returns.
     */
    private void showMetadata(AudioItem item, TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowItemRunnable(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the on icon. SEQUENTIAL and any other order show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffleIndicator = (ImageView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (order) {
                case SEQUENTIAL:
                {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE:
                {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and then to the service's playlist, reshuffling
     * for SHUFFLE. It then updates the icon, stores PLAYLIST_MODE and shows any non-empty message
     * as a toast.
     */
    private void setPlaylistMode(PlayOrder order, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // When the activity's playlist exists, the service's list is reshuffled only
                    // if hasSameOrder reports a difference from the activity's already shuffled
                    // order.
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // getPlaylistMode reads this key, so the stored name becomes the mode everywhere,
                // including after a restart.
                edit.putString("PLAYLIST_MODE", order.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Each repeat mode has its own icon, and any other value falls back to the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(com.CYNEREN.MAYADALHINAWI.R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Either the service or the playlist may be absent, and the mode is applied to whichever
     * exists. The icon, the REPEAT_MODE preference and the optional toast follow regardless.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Pause shows only when playing is true and the service is on this playlist. Play shows in
     * every other case, so both buttons are never visible together. Both buttons are looked up
     * once and then cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean visible = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean logsPlayback() {
        return true;
    }

    /**
     * True only when the cache service is connected, the URI is non-empty, and the local path the
     * service maps it to exists on disk.
     */
    static boolean isCached(Audio145954 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Null is never new. Any other string counts as new unless it equals lastBadHtml, which
     * onPrepareDialog compares with a live stream's URI.
     */
    private boolean hasNewMetadata(String html) {
        boolean rc = (html != null && !html.equals(lastBadHtml));
        return rc;
    }

    /**
     * Marks the index as current, gives the service this playlist and starts its play action with
     * TRACK_INDEX. The item is read from the adapter at the same index, so the adapter and the
     * playlist must line up. A null item or a missing service means nothing is started.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must already exist, and updateList is what sets it.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Cleared so that the next updateSeekBar, which sets the title only when this view is
            // null, writes the new track's text.
            trackTitleView = null;
            // Binding with the same intent lets the connection reach the service.
            // serviceBindRequested also keeps onStart from binding a second time and makes onStop
            // unbind.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * A static bridge to the private showMetadata for callers outside this class.
     */
    static void showTrackMetadata(Audio145954 audio, AudioItem item, TrackMetadata metadata) {
        audio.showMetadata(item, metadata);
    }

    // Points the service at the given playlist, keeping the current track when the playlists match.
    static void syncServicePlaylist(Audio145954 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist equals audio.playlist, only the player state is
                // copied. When it is the same playlist but not equal, the track index is carried
                // over. When it is a different playlist, the method returns without touching the
                // service.
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept when its item matches the service's current
                    // item. Otherwise that item is looked up in the new playlist with indexOf,
                    // then with indexOfUri, and -1 means not found. For example, a track at index
                    // 3 in the old copy and at 5 in the reloaded one gives 5.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position),
                            audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = playlist.indexOf(currentItem);
                            if (position == -1) {
                                position = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(position)) {
                        playlist.setCurrentIndex(position);
                    }
                }
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Reached when the service had no playlist or had this one, and the service now holds
            // the new list.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void showPlayPause(Audio145954 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Null or empty messages are dropped without a toast.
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

    static boolean logsPosition() {
        return false;
    }

    static boolean isNewMetadata(Audio145954 audio, String html) {
        return audio.hasNewMetadata(html);
    }

    /**
     * Maps the three RingtoneManager types to display strings. Any other value throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
            {
                name = getString(com.CYNEREN.MAYADALHINAWI.R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                name = getString(com.CYNEREN.MAYADALHINAWI.R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                name = getString(com.CYNEREN.MAYADALHINAWI.R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * The view is looked up once and cached. When it is missing, the text is dropped.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    static boolean logsNowPlaying() {
        return true;
    }

    /**
     * Resets the saved description scroll to the top and returns that 0.
     */
    static int resetTrackInfoScroll(Audio145954 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * onStop does not clear this cache, unlike the title view.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean logsCache() {
        return false;
    }

    static AudioItem clearPendingItem(Audio145954 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Builds a playlist with the saved order and repeat mode but without setTracks, unlike
     * onCreate, and stores it in the playlist manager. It then asks the manager to fill it from
     * the four track resource arrays and to save it. The spinner runs until PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING status arrives. When the builder gives null, a toast appears and the list
     * is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio145954_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Audio145954/playlist_608572_608504_145954")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // Stored before startService, so the playlist is in place when the request goes out.
            // The receiver later reads the result back through getPlaylist.
            Audio145954_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145954_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the receivers' comparisons and the
     * saved state see the latest title.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static MetadataTask clearPendingTask(Audio145954 audio) {
        audio.pendingTask = null;
        return null;
    }

    /**
     * The stored REPEAT_MODE wins and defaults to OFF when absent. The playlist, service or OFF
     * fallbacks apply only when the preferences object is null. A stored string that is not a
     * RepeatMode name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(name);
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
     * This works like getRepeatMode. The stored PLAYLIST_MODE wins and defaults to SEQUENTIAL, and
     * the other fallbacks are used only without preferences.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(name);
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
     * Stores the first visible row and its pixel offset, which updateList reads back. For example,
     * row 12 scrolled up by 30 pixels stores 12 and -30. With a playlist, the player state and
     * current index are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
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

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches them.
     * Receivers and buttons use it to tell this playlist's playback from another's.
     */
    final boolean isPlayingThisPlaylist() {
        boolean rc = (audioService != null &&
                      playlist != null &&
                      playlist.isSamePlaylist(audioService.getPlaylist()));
        return rc;
    }

    /**
     * Stops blinking and forces the current time visible, but only when both the controller and
     * the view exist.
     */
    static void stopTimeBlink(Audio145954 audio) {
        if (audio.progressController != null && audio.currentTimeView != null) {
            audio.progressController.stopBlinking();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as a
     * device without one.
     */
    private boolean hasTelephony() {
        TelephonyManager mgr =
            (TelephonyManager)getSystemService(
                                    Context.TELEPHONY_SERVICE);
        boolean hasTelephone = (mgr == null ||
                                mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasTelephone;
    }

    /**
     * The service's now-playing text comes first, unless it is the no_track string, followed by
     * the URI of a remote item. Without a service track, the playlist's current item is used
     * through buildNowPlayingText. If the text is still empty, the app title fills it. The result
     * is a plain text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(getString(com.CYNEREN.MAYADALHINAWI.R.string.no_track))) {
                text = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to, trackTitle);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += current.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            String title = MenuHelper.getAppTitle(this, activeTrackIndex);
            text = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to, title);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Without a menu item yet, the flag makes onCreateOptionsMenu start the spinner once the item
     * exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.CYNEREN.MAYADALHINAWI.R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Looks up the bar if needed and sets it and the current time to zero. The total time is left
     * as it is.
     */
    static void resetSeekBar(Audio145954 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * The flag is cleared too, so a menu created later does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Always looks the bar up again. When the service plays this playlist, the bar is enabled and
     * takes its max, progress and both labels from the service, with -1 shown as 0:00. It is also
     * given a listener, and the buttons are synced. Otherwise the bar is disabled and its listener
     * is untouched.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int maxOffset = audioService.getDuration();
                    seekBar.setMax(maxOffset);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentOffset = audioService.getPosition();
                    if (currentOffset != -1) {
                        seekBar.setProgress(currentOffset);
                        setCurrentTime(TimeFormatter.format(currentOffset));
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
                    boolean playing = audioService.isPlaying();
                    // The next refresh is scheduled 1000 ms ahead only while playing, so a paused
                    // track stops updating.
                    if (playing) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    // A service with no track leaves the labels alone and zeroes only the bar.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener16(this));
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager statically and asks it to write
     * Audio145954_playlist.json. The playlist must be set before startService for the request to
     * see it.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.action.SAVE", null, this,
                Audio145954_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145954_playlist.json");
        Audio145954_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * The time is not hidden here. The controller drives the blinking from now on.
     */
    static void startTimeBlink(Audio145954 audio) {
        if (audio.progressController != null) {
            audio.progressController.startBlinking();
        }
    }

    /**
     * Both icons come from preferences, not from the playlist, so they show the stored modes.
     */
    static void updateIndicators(Audio145954 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio145954 audio) {
        audio.playTrack(0);
    }

    static boolean clearNeedsSync(Audio145954 audio) {
        audio.needsSync = false;
        return false;
    }

    static PlaylistLoadTask clearListLoadTask(Audio145954 audio) {
        audio.listLoadTask = null;
        return null;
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
     * Play sends this playlist with its current index, or 0 without a playlist. Pause and stop
     * send their actions to the service. Prev and next go through the service when it plays this
     * playlist; otherwise they only move the local index and redraw the rows. Without a service,
     * play, pause and stop do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int tagId = v.getId();
            if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle_box) {
                // The current mode comes from preferences, so the toggle flips the stored value.
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlayOrder.SHUFFLE, message);
                } else {
                    String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlayOrder.SEQUENTIAL, message);
                }
            } else if (tagId == com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat_box) {
                // Each tap moves the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF, with a toast naming the new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                    {
                        String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    }
                    case ONE_TRACK:
                    {
                        String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Item ids carry adapter positions and group ids name the action, as set up in
     * onCreateContextMenu. listOffset turns positions into playlist indexes. An id of -1 and any
     * unknown group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int menuItemId = item.getItemId();
        boolean handled;
        if (menuItemId != -1) {
            int trackIndex = listOffset + menuItemId;
            // the group id says which context action was chosen
            switch (item.getGroupId()) {
                case 1:
                {
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2:
                {
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3:
                {
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Builds the same kind of text as the share action, falling back to the app title
                // when empty, and starts ACTION_SEND directly.
                case 4:
                {
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    String title = MenuHelper.getAppTitle(this, activeTrackIndex);
                                    text = getString(com.CYNEREN.MAYADALHINAWI.R.string.listening_to, title);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, com.CYNEREN.MAYADALHINAWI.R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, com.CYNEREN.MAYADALHINAWI.R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Only stores the item and opens the progress dialog. onPrepareDialog then starts
                // the lookup.
                case 6:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 differ only in the autoplay flag. A bound cache service is
                // called directly; otherwise a DOWNLOAD intent starts it. Live streams and items
                // that cannot be cached are skipped.
                case 11:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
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
                }
                case 12:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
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
                }
                // Cancelling needs the bound cache service, and without one this does nothing.
                case 13:
                {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14:
                {
                    playTrack(trackIndex);
                    break;
                }
                case 15:
                {
                    playTrack(trackIndex);
                    break;
                }
                // Pause and stop apply only when this row is the current track of the service's
                // playlist, so they never affect another playlist's playback.
                case 16:
                {
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                // For the current track, the player seeks to 0 and the cached progress for its URI
                // is set to 0. For any other track only the cached progress is reset, which needs
                // the cache service. Rows are redrawn only when something changed.
                case 18:
                {
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deleting goes through the bound cache service when it is connected, and
                // otherwise through a DELETE intent that starts it.
                case 19:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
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
                }
                default:
                {
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control layout is inflated into the stub before the play, pause, prev and next
        // buttons are looked up below.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView  = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleTextView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleTextView != null) {
                    // If ColorParser rejects the value, the title keeps its default color.
                    try {
                        titleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Filled only while still -1, so it keeps its value for the life of this instance.
        if (activeTrackIndex == -1) {
            activeTrackIndex = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, defaultFactory.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, activeTrackIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), com.CYNEREN.MAYADALHINAWI.R.drawable.audio145954_background_image);
        }
        View backgroundFrostingView = findViewById(com.CYNEREN.MAYADALHINAWI.R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(0x7f333333);
        }
        // Both flags record whether a track info dialog was showing or a lookup was pending before
        // recreation. Either one makes the playlist load below use a max age of 0 instead of one
        // day.
        boolean showTrackInfo = false;
        boolean haveMetadata = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                showTrackInfo = true;
                haveMetadata = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_MENU_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        needsSync = false;
        // When the manager is already loading or expanding, no new request is sent. The activity
        // waits for that work's broadcast instead.
        if (!Audio145954_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_types,
                    com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean now = !showTrackInfo && !haveMetadata;
                // 86400000 ms is one day, the same value onRestart writes as 24 * 60 * 60 * 1000.
                long maxAge = now ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // A track list that needs no expansion is built directly from the four resource
                // arrays with the stored order and repeat mode, and it is shown at once.
                playlist = new PlaylistExpander(this)
                    .setName("Audio145954/playlist_608572_608504_145954")
                    .setTracks(this, com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_files,
                              com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_titles,
                              com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_descriptions,
                              com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateList(listView);
            }
        } else {
            // After recreation the saved flags are kept. Only a fresh start works them out again
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_types,
                        com.CYNEREN.MAYADALHINAWI.R.array.Audio145954_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already under way shows the spinner, or flags it until the menu exists.
            if (Audio145954_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(com.CYNEREN.MAYADALHINAWI.R.id.contentLayout));
        ThemeHelper.apply(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each item's id is the adapter position and its group id picks the action handled in
     * onContextItemSelected. Nothing is added for an index outside the playlist. Download and
     * cancel appear only for cacheable items that are not live streams.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    menu.add(12, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_download);
                    menu.add(13, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony. setRingtone checks telephony again for that
            // type.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterContextMenuInfo.position, 0, com.CYNEREN.MAYADALHINAWI.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id here and refreshed in onPrepareDialog each time they
     * are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
            {
                dialog = AboutDialogHelper.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // inflated views.
                trackInfoView = inflater.inflate(com.CYNEREN.MAYADALHINAWI.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.CYNEREN.MAYADALHINAWI.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetLoadingOnClickListener2(this))
                        .setOnCancelListener(new ResetLoadingOnCancelListener2(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                // Cancelling the progress dialog goes to CancelTrackLoadOnCancelListener with this
                // activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.CYNEREN.MAYADALHINAWI.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackLoadOnCancelListener(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at the time the
     * menu is created. The refresh item stays only when needRefreshAction is set, and a spinner
     * requested earlier starts once that item is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.CYNEREN.MAYADALHINAWI.R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(com.CYNEREN.MAYADALHINAWI.R.id.share);
        }
        // A second inflate appends the default items to the same menu.
        inflater.inflate(com.CYNEREN.MAYADALHINAWI.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.CYNEREN.MAYADALHINAWI.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata lookup, clears the pending item and the service reference, and
     * detaches the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it. A negative index, possible only with a negative offset, is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to MenuHelper and then to the superclass. The shuffle items leave
     * handled false, so after changing the mode they also reach MenuHelper. The repeat items count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case com.CYNEREN.MAYADALHINAWI.R.id.stop:
            {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.refresh:
            {
                // The scroll position is saved before expansion rebuilds the list, so updateList
                // can restore it afterwards.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.share:
            {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case com.CYNEREN.MAYADALHINAWI.R.id.goto_current_track:
            {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                String message = getString(com.CYNEREN.MAYADALHINAWI.R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default:
            {
                break;
            }
        }
        if (!handled) {
            boolean itemConsumed = MenuHelper.handleOptionsItem(this, item);
            if (itemConsumed) {
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Each time the activity leaves the foreground, the list position and player state are saved.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * For the track info dialog, each section is shown only when its text is non-empty, and a
     * missing title shows track_has_no_title. For the progress dialog, the lookup for pendingItem
     * starts here. Without a pending item, TrackInfoErrorRunnable14 is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(com.CYNEREN.MAYADALHINAWI.R.string.track_has_no_title));
                        }
                    }

                    View headerView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_heading);
                    lineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_heading);
                    lineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_heading);
                    lineView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view's queue so it runs after the current
                                // layout pass, with this activity and the scroll view.
                                scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
                            }
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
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
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml skips the fetch and shows empty
                    // metadata at once.
                    if (hasNewMetadata(item.getUri())) {
                        pendingItem = item;
                        AlternateItemLoadListener itemListener = new AlternateItemLoadListener(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(itemListener);
                        pendingTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUri()});
                    } else {
                        showMetadata(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    AlternateItemMetadataListener metadataListener = new AlternateItemMetadataListener(this, item);
                    // Asset items read an AssetFileDescriptor, and every other item that is not a
                    // live stream goes to StreamInfoTask with its URI.
                    if (item.isAsset()) {
                        AssetMetadataTask assetMetadataTask = new AssetMetadataTask(metadataListener);
                        pendingTask = assetMetadataTask;
                        try {
                            String filename = item.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened relative to the playlist folder. Folder "audio"
                            // with "a.mp3" opens "audio/a.mp3", and an empty folder uses the name
                            // alone. A playlist not yet loaded also uses the name alone.
                            String osFilename = playlistFolder != null && !"".equals(playlistFolder)
                                    ? playlistFolder + "/" + filename : filename;
                            assetMetadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(osFilename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AlternateShowItemInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(metadataListener);
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable14(this));
            }
        }
    }

    /**
     * Each time the menu opens, the submenu items matching the stored shuffle and repeat modes are
     * checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // first, set up the shuffle submenu
        MenuItem shuffleMenuItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                int itemId = (playOrder == PlayOrder.SEQUENTIAL) ? com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_off : com.CYNEREN.MAYADALHINAWI.R.id.shuffle_mode_on;
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        // set up the repeat submenu
        MenuItem repeatMenuItem = menu.findItem(com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    // default shares OFF's branch, so any other mode checks the off item.
                    default:
                    case OFF:  {
                        int itemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_off;
                        MenuItem checkedItem = subMenu.findItem(itemId);
                        if (checkedItem != null) {
                            checkedItem.setChecked(true);
                        }
                        break;
                    }
                    case ONE_TRACK: {
                        int itemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_single;
                        MenuItem checkedItem = subMenu.findItem(itemId);
                        if (checkedItem != null) {
                            checkedItem.setChecked(true);
                        }
                        break;
                    }
                    case ALL_TRACKS: {
                        int itemId = com.CYNEREN.MAYADALHINAWI.R.id.repeat_mode_all;
                        MenuItem checkedItem = subMenu.findItem(itemId);
                        if (checkedItem != null) {
                            checkedItem.setChecked(true);
                        }
                        break;
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. An EXPANDED status expands again from the resources,
     * SAVED reloads with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio145954_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is only stored here, because onResume applies it after the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume does not jump back to the old position.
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

    /**
     * pendingItem is written only when set, so onCreate's null check tells whether a lookup was in
     * progress. The description's scroll is read only while its dialog shows, and the other fields
     * are saved every time.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, and onResume applies it if the activity
        // resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.CYNEREN.MAYADALHINAWI.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_MENU_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a bind is done or already requested. It registers the service,
     * ringtone, playlist manager and cache receivers, each once until onStop clears it. It then
     * binds the cache service and refreshes the seek bar for the current playback.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), activeTrackIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145954$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145954$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145954$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio145954$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, intentFilter);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145954 audio) {
        // With no task running this does nothing.
        if (audio.cacheRefreshTask != null) {
            audio.cacheRefreshTask.cancel(true);
            audio.cacheRefreshTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // Cancelling first keeps at most one task in cacheRefreshTask.
        clearCacheState(this);
        cacheRefreshTask = new CacheRefreshTask12();
        // The activity is set before execute, so the task has its target when it starts.
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. The cache
     * task is then cancelled, and everything onStart bound or registered is released. Cached views
     * are forgotten so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio145954_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinds even when only a bind was requested, because bindService was called in either
        // case.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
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
            unbindService(cacheServiceConnection);
        }
        // These views are looked up again on next use by setTrackTitle and updateSeekBar. The
        // spinner is stopped so it does not reappear with a new menu.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
