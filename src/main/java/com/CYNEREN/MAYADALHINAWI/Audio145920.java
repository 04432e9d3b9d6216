/*
 * Shows a bundled list of tracks, drives playback through a bound audio service and manages
 * downloaded files through a second bound cache service. On start-up it either builds the playlist
 * straight from resource arrays or asks the playlist manager service to load or expand it, and the
 * manager's broadcasts hand the result back through receivers registered in onStart. The activity,
 * its receivers and helper runnables share package-private fields such as playlist, audioService,
 * seekBar and statusText. Services are bound and receivers registered in onStart and released in
 * onStop, so the screen only reacts while started. Shuffle and repeat choices persist in shared
 * preferences and are reapplied to each new playlist.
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

public class Audio145920 extends SherlockListActivity implements View.OnClickListener {
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
    /**
     * Preferences file for shuffle and repeat modes. The list scroll position and player state go
     * to the activity's own getPreferences file instead.
     */
    public static final String PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String RETAINED_LIST_STATE = "listState";
    /**
     * The PAUSED_ keys below name bundle entries written by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String PAUSED_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String PAUSED_TRACK_INFO_HTML = "LastBad7Html";
    private static final String PAUSED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String PAUSED_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String PAUSED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String PAUSED_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String PAUSED_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String PAUSED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String PAUSED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String PAUSED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String PAUSED_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
    private static final String PAUSED_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PAUSED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String PAUSED_STATUS_TEXT = "StatusText";
    private static final String AUDIO_EXPAND_PLAYLIST_FILENAME = "Audio145920_playlist.json";
    /**
     * Loading, saving and expanding all pass this one file name to the playlist manager.
     */
    private static final String AUDIO_SAVED_PLAYLIST_FILENAME = AUDIO_EXPAND_PLAYLIST_FILENAME;
    /**
     * Given as the playlist name to both PlaylistExpander builds, in onCreate and in
     * expandPlaylist.
     */
    private static final String BASE_PLAYLIST_URL = "Audio145920/playlist_608572_608504_145920";
    /**
     * -1 means not yet resolved; onCreate fills it from MenuHelper once per instance.
     */
    int themeId = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast statusToast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Null until the service is bound and again after onDestroy, so callers test it before use.
     */
    AudioService audioService;
    /**
     * Together with bindRequested, decides whether onStart or playTrack still has to bind the
     * audio service and whether onStop must unbind it.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    boolean showingTrackInfo = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean debugLogging = false;
    /**
     * Created on the thread that constructs the activity; metadata results and error runnables are
     * posted through it.
     */
    private final Handler uiHandler = new Handler();
    Playlist playlist;
    PlaylistLoadTask expandTask;
    private boolean configRetained;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was asked for before the refresh menu item existed.
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it only for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Added to each list position to get a playlist index, in onListItemClick and in both
     * context-menu methods.
     */
    private int playlistOffset;
    boolean needsSync;
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, carried across recreation with the other track info
     * fields.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Metadata task in flight for pendingItem; onDestroy cancels it and postMetadata clears both
     * references.
     */
    MetadataTask pendingTask;
    AudioItem pendingItem;
    /**
     * isNewHtml compares a live-stream URI with this, so a URI equal to it is not fetched again;
     * it survives recreation through the saved bundle.
     */
    volatile String lastMetadataHtml;
    /**
     * Last text passed to setTrackTitle, saved and restored across recreation and compared with
     * no_track by the receivers.
     */
    String statusText;
    AudioCacheService audioCacheService;
    /**
     * Cache-state task from refreshCacheState; starting a new one cancels the previous one, so at
     * most one is kept here.
     */
    private CacheRefreshTaskV22 metadataTask;
    boolean cacheBound;
    private ServiceConnection audioConnection = new PlayerServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
    private static boolean sDefaultFlag = true;
    private static HomeAsUpHelper sActionBarStyler = new HomeAsUpHelper();
    private int displayRotation = -1;
    private Audio145920$AudioServiceReceiver audioServiceReceiver;
    private Audio145920$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145920$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio145920$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private ImageView backgroundImage;
    /**
     * Blinks the elapsed time while paused; the receivers stop the blink on prepare, play and
     * stop.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new BlinkRunnable12(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable8(this);
    /**
     * Builds the "listening to" line for an item. An empty title falls back to the URI, and an
     * empty URI leaves empty inner text; a null item does the same. The result is still wrapped in
     * listening_to. Example: title "Intro", artist "3", no album, year "7", isRemote true gives
     * "Intro (3, 7) " followed by the URI.
     */
    private String buildTitle(AudioItem item) {
        String newTitle = "";
        if (item != null) {
            newTitle = item.getTitle();
            if (newTitle == null || newTitle.length() <= 0) {
                String showLabel = item.getUri();
                if (showLabel == null || showLabel.length() <= 0) {
                    newTitle = "";
                } else {
                    newTitle = item.getUri();
                }
            } else {
                String ep = item.getArtist();
                String season = item.getAlbum();
                String trackNumber = item.getYear();
                boolean showEpisode = (ep != null && ep.length() > 0);
                boolean showSeason = (season != null && season.length() > 0);
                boolean showTrackNumber = (trackNumber != null && trackNumber.length() > 0);

                // The parts go inside one pair of brackets in artist, album, year order, joined by
                // ", ", and empty parts are skipped.
                if (showEpisode || showSeason || showTrackNumber) {
                    newTitle += " (";
                    if (showEpisode) {
                        newTitle += ep;
                        if (showSeason) {
                            newTitle += ", " + season;
                        }
                        if (showTrackNumber) {
                            newTitle += ", " + trackNumber;
                        }
                    } else if (showSeason) {
                        newTitle += season;
                        if (showTrackNumber) {
                            newTitle += ", " + trackNumber;
                        }
                    } else if (showTrackNumber) {
                        newTitle += trackNumber;
                    }
                    newTitle += ")";
                }

                if (item.isRemote()) {
                    if (newTitle.length() > 0) {
                        newTitle += " ";
                    }
                    newTitle += item.getUri();
                }
            }
        }
        String nowPlaying = getString(R.string.listening_to, newTitle);
        return nowPlaying;
    }
    /**
     * Sends one track to the ringtone service as a ringtone, notification or alarm sound. External
     * storage must be mounted, a playlist must exist, the index must be valid and the track must
     * not be a live stream; each failed check shows its own toast instead.
     */
    private void setAsSound(int position, int ringerMode) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                boolean exists = playlist.isValidIndex(position);
                if (exists) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringerMode)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone request is sent only when hasNoTelephony returns true;
                        // notification and alarm requests are sent either way.
                        if (hasNoTelephony() || ringerMode != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(Audio145920.this, SetRingtoneService.class);

                            // The service gets the item, the playlist's folder and the
                            // RingtoneManager type; it reports back with a RINGTONE_SET or ERROR
                            // broadcast.
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringerMode);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringerMode));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the playlist manager to load the saved playlist file, passing the given maximum age in
     * milliseconds. The answer is handled by the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches
     * of the playlist receiver.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.action.LOAD",
            null, this, Audio145920_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", AUDIO_SAVED_PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Binds the current playlist to the list, creating the adapter on first use and otherwise
     * swapping its playlist, then restores the scroll position saved by saveListState. Nothing
     * happens when the list view is null.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio145920);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
                int listTop = prefs.getInt(PREF_LIST_TOP, 0);
                ListView listView = getListView();

                // Defaults of 0 and 0 put the first row at the top when no position was saved.
                listView.setSelectionFromTop(listIndex, listTop);
            }

            // needsSync is a one-shot flag and is cleared here. Playback restarts at track 0 only
            // when the service is stopped, or is paused on a different playlist.
            if (needsSync && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }
    /**
     * Fills the fields the track info dialog shows. With metadata, a non-empty song title goes
     * under the item title after a blank line, so item "Intro" with song "Live" gives "Intro", two
     * line separators, then "Live". Artist, album and year are cleared on every path, which hides
     * their sections in onPrepareDialog.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by reference, so only that exact instance counts as no
        // metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The stream block is one line each for status, current and unique listeners, peak,
            // maximum and bitrate; any nonzero status reads as online and zero as offline.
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
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    /**
     * Clears the pending request and posts the item and its metadata to uiHandler as a
     * PlaybackStartRunnable, so the result is applied on the handler's thread.
     */
    void postMetadata(AudioItem item, TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlaybackStartRunnable(this, item, metadata));
        }
    }
    /**
     * Only SHUFFLE shows the on icon; every other order shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    /**
     * Applies a play order to the local playlist and to the service's playlist, redraws the
     * indicator, stores the order under PREF_PLAYLIST_MODE and shows the message when one is
     * given. The local playlist is reshuffled each time SHUFFLE is chosen.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service copy is reshuffled only when its order differs from the local one or
                // there is no local playlist, so a service copy already in the local order keeps
                // it.
                boolean syncPlaylist = (playlist != null)? !audioPlaylist.hasSameOrder(playlist) : true;
                if (syncPlaylist) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so getPlaylistMode sees the new order at once.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Maps each repeat mode to its icon, with the off icon as fallback.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    /**
     * Sets the repeat mode on the service and the local playlist, redraws the indicator and stores
     * it under PREF_REPEAT_MODE, where getRepeatMode reads it.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Shows pause and hides play only when playing is true and the service plays this activity's
     * playlist; in every other case play is shown and pause hidden.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isList = (playing && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache's local path for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getLocalPath(uri)).exists();
    }
    /**
     * A null URI is never new; any other value counts as new when it differs from
     * lastMetadataHtml.
     */
    private boolean isNewHtml(String html) {
        boolean result = (html != null && !html.equals(lastMetadataHtml));
        return result;
    }
    /**
     * Makes trackIndex current, hands the playlist to the service and sends a play intent carrying
     * that index. The row is fetched from the adapter first, and nothing is sent when the row or
     * the service is missing; auto-play is switched off before the intent goes out.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar rewrite the title from
            // the service's now-playing text.
            trackTitleView = null;
            // Without a connection the same intent is also used to bind; once connected the seek
            // bar is refreshed at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    // Hands the new playlist to the service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service playlist is the local one itself, the new playlist is
                // handed over without touching its index. When the service holds an unrelated
                // playlist, nothing is changed at all.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int serviceTrackIndex = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only when it points at the item the service
                    // is playing; otherwise that item is looked up in the new playlist, first as
                    // an object and then by URI. Example: index 5 holds another item, and the
                    // playing item's URI sits at 2 in the new list, so 2 becomes current. If
                    // neither lookup finds it, the index stays -1 and the new playlist's index is
                    // left alone.
                    if (serviceTrackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex),
                                audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            serviceTrackIndex = newPlaylist.indexOf(audioItem);
                            if (serviceTrackIndex == -1) {
                                serviceTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            serviceTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(serviceTrackIndex)) {
                        newPlaylist.setCurrentIndex(serviceTrackIndex);
                    }
                }
                // Whenever the service had a playlist, the new one takes over the service's player
                // state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service receives the new playlist even when it had none before.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    /**
     * One Toast is kept and its text replaced, so a new message shows through the same toast; null
     * or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    private void setTotalTime(String totalTime) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }
    /**
     * Names a RingtoneManager type for toasts; any other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringerMode) {
        String name;
        switch (ringerMode) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringerMode);
            }
        }

        return name;
    }
    final void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }
    /**
     * Asks the playlist manager to rebuild the playlist from the bundled track arrays and save the
     * result. A playlist with the base name, AUTOMATIC source, current modes and this class as
     * owner is registered as the manager's current one first, while the track arrays travel in the
     * intent. The result comes back as PLAYLIST_EXPANDED, and the spinner runs until that or an
     * ERROR_EXPANDING status. If the build fails, a toast shows and the list is rebound to the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio145920_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
            .setName(BASE_PLAYLIST_URL)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        if (playlist != null) {
            Audio145920_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145920_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145920_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145920_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145920_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", AUDIO_EXPAND_PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    /**
     * statusText is recorded even when the title view cannot be found, so it can still be saved
     * and compared later.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * Reads the stored repeat mode, OFF by default. The playlist, service and OFF fallbacks are
     * reached only when no preferences object is returned, because Enum.valueOf never returns
     * null; an unknown stored name makes it throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }
    /**
     * Same pattern for play order, with SEQUENTIAL as default and last fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }
    /**
     * Stores the first visible row and its pixel offset from the top, so row 12 scrolled up by 30
     * pixels stores 12 and -30 for setSelectionFromTop. The playlist's player state and current
     * index are stored too when there is a playlist.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null ? 0 : v.getTop());
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(PREF_LIST_INDEX, listIndex);
                editor.putInt(PREF_LIST_TOP, listTop);

                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    /**
     * True when the bound service's playlist is the activity's playlist as judged by
     * isSamePlaylist; false while unbound or before a playlist exists.
     */
    final boolean isPlayingPlaylist() {
        boolean result = (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()));
        return result;
    }
    /**
     * Returns true when there is no TelephonyManager or its phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean hasNoTelephony() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasNoTel = (telManager == null
            || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return hasNoTel;
    }
    /**
     * Builds a plain-text share intent. A track in the service gives listening_to with its
     * now-playing text, unless that text is no_track, and a remote track's URI is appended;
     * without one, the playlist's current item goes through buildTitle. An empty result falls back
     * to listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String shareTitle = "";

        if (audioService != null && audioService.hasTrack()) {
            String serviceTitle = audioService.getNowPlayingText();

            if (serviceTitle != null && serviceTitle.length() > 0
                && !serviceTitle.equals(getString(R.string.no_track))) {
                shareTitle = getString(R.string.listening_to, serviceTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareTitle.length() > 0) {
                    shareTitle += " ";
                }
                shareTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareTitle = buildTitle(item);
        }

        if (shareTitle.length() == 0) {
            shareTitle = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        return shareIntent;
    }
    /**
     * Without the menu item yet, only refreshInProgress is set, and onCreateOptionsMenu calls this
     * again once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    /**
     * Clears the pending flag as well, so a later menu build does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    /**
     * Refreshes the seek bar from the service: enabled with position, duration and both times
     * while this playlist is playing, disabled otherwise. A position or duration of -1 shows 0:00.
     * While playing, progressRunnable is posted one second ahead, and the seek listener and
     * play/pause buttons are reset on each enabled call.
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    int playDuration = audioService.getDuration();
                    seekBar.setMax(playDuration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int curPos = audioService.getPosition();
                    if (curPos != -1) {
                        seekBar.setProgress(curPos);
                        setCurrentTime(TimeFormatter.format(curPos));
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
                        int delay = 1000;
                        seekBar.postDelayed(progressRunnable, delay);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    /**
     * Registers this activity's playlist as the manager's current one before sending SAVE with the
     * shared file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.action.SAVE",
            null, this, Audio145920_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", AUDIO_SAVED_PLAYLIST_FILENAME);
        Audio145920_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * LifecycleHelper sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Play hands the playlist to the service and plays the playlist's current index, or 0
            // without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist;
                // otherwise they just move the local current index and redraw the rows.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored order, with a toast.
                PlayOrder mode = getPlaylistMode();

                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }
    /**
     * Runs the action picked in a row's context menu. onCreateContextMenu adds each entry with the
     * action number as its group and the row position as its item id, so groupId here holds the
     * position and itemId the action; playlistOffset turns the position into a playlist index.
     * Handled actions return false without calling super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean allowSuper = true;
        int groupId = item.getItemId();

        // An item id of -1 skips every action and goes straight to super.
        if (groupId != -1) {
            int itemId = item.getGroupId();
            int index = groupId + playlistOffset;

            switch (itemId) {
                case 1: {
                    // Sound actions do nothing when their flag is off, yet still count as handled.
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    allowSuper = false;
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    allowSuper = false;
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    allowSuper = false;
                    break;
                }
                case 4: {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                // Falls back to listening_to with the app title when buildTitle
                                // returns an empty string.
                                String shareTitle = buildTitle(audioItem);
                                if (shareTitle.length() == 0) {
                                    shareTitle = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stores the row for onPrepareDialog, which starts the matching
                            // metadata task when the progress dialog is prepared.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            // Downloads start only for cacheable, non-live tracks: directly
                            // through the bound cache service, or with a DOWNLOAD intent when it
                            // is not bound. Action 11 passes true where action 12 passes false,
                            // matching the AUTOPLAY extra of the intent.
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 13: {
                    // Cancelling works only through the bound cache service; when it is not bound
                    // nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 14: {
                    // Actions 14 and 15 both play the row.
                    playTrack(index);
                    allowSuper = false;
                    break;
                }
                case 15: {
                    playTrack(index);
                    allowSuper = false;
                    break;
                }
                case 16: {
                    // Pause here, and stop in action 17, act only when the service plays this
                    // playlist and the row is its current track; auto-play is switched off first.
                    if (audioService != null) {
                        boolean isMainPlaylist = false;
                        if (playlist != null) {
                            isMainPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        }

                        if (isMainPlaylist) {
                            audioService.refresh();

                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 17: {
                    if (audioService != null) {
                        boolean isMainPlaylist = false;
                        if (playlist != null) {
                            isMainPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        }

                        if (isMainPlaylist) {
                            audioService.refresh();

                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 18: {
                    // Restart seeks the playing track to 0; for any row, the cache's stored
                    // progress for its URI is reset to 0 when the cache service is bound, and the
                    // rows are redrawn if anything changed.
                    if (audioService != null && playlist != null) {
                        boolean isMainPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

                        boolean rebuild = false;
                        if (isMainPlaylist) {
                            rebuild = true;
                            audioService.refresh();

                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            rebuild = true;
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        }

                        if (rebuild) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    allowSuper = false;
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            // Deletes the cached file through the bound service, or with a DELETE
                            // intent when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.removeFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    allowSuper = false;
                    break;
                }
            }
        }

        if (allowSuper) {
            allowSuper = super.onContextItemSelected(item);
        }

        return allowSuper;
    }
    /**
     * Builds the screen, restores the track info and refresh state saved by onSaveInstanceState,
     * then obtains a playlist. If the manager is not already loading or expanding, an expandable
     * playlist is loaded from the saved file and any other one is built from the resource arrays;
     * otherwise the manager's running work is left to deliver the playlist by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control bar lives in a ViewStub; if inflating yields no view, the stub is hidden.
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
                    // A color the parser rejects leaves the default text color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Resolved once per instance; later calls keep the value already found.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, sActionBarStyler.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145920_background_image);
        }

        View topFrostingView = findViewById(R.id.background_frosting);
        if (topFrostingView != null) {
            topFrostingView.setBackgroundColor(2134061875);
        }

        boolean needsDelay = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(PAUSED_SHOWING_TRACK_INFO);

            lastMetadataHtml = savedInstanceState.getString(PAUSED_TRACK_INFO_HTML);
            String message = "got mLastBad7Html: " + lastMetadataHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable(PAUSED_TRACK_INFO_ITEM);
            // True when a track info request was pending or its dialog was open; either one sets
            // the load's maximum age to 0 below.
            needsDelay = (pendingItem != null || showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString(PAUSED_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(PAUSED_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(PAUSED_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(PAUSED_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(PAUSED_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(PAUSED_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(PAUSED_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(PAUSED_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean(PAUSED_REFRESH_IN_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(PAUSED_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PAUSED_PLAYLIST_IS_EXPANDABLE);
        }

        // needsSync starts false, so binding the adapter right after creation starts no playback.
        needsSync = false;

        // True while the manager is still loading or expanding, in which case its broadcast
        // delivers the playlist.
        boolean playlistLoaded = Audio145920_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistLoaded) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio145920_track_types, R.array.Audio145920_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 when track info was showing or pending, otherwise 86400000 ms, which is 24
                // hours.
                long maxAgeMillisecs = (showingTrackInfo || needsDelay
                    ? 0L : 86400000L);

                requestPlaylistLoad(maxAgeMillisecs);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                    .setName(BASE_PLAYLIST_URL)
                    .setTracks(this,
                        R.array.Audio145920_track_files, R.array.Audio145920_track_titles,
                        R.array.Audio145920_track_descriptions, R.array.Audio145920_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                updateListAdapter(list);
            }
        } else {
            // On a fresh start these flags are worked out again; after recreation the saved values
            // stay.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145920_track_types, R.array.Audio145920_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion still running brings the spinner back.
            if (Audio145920_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    /**
     * Builds a row's context menu: track info, download and cancel for cacheable non-live tracks,
     * then ringtone, notification, alarm and share entries by their flags. Each entry's item id is
     * the row position, read back in onContextItemSelected. A position outside the playlist gets
     * no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int playlistIndex = info.position + playlistOffset;
        boolean exists = (playlist != null && playlist.isValidIndex(playlistIndex));

        if (exists) {
            AudioItem audioItem = playlist.getItem(playlistIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                // A valid index with a null item still gets a generic header plus the sound and
                // share entries.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs hasNoTelephony to be true, the same test setAsSound
            // applies.
            if (ringtoneEnabled && hasNoTelephony()) {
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
     * Creates the about dialog, the track info dialog around a freshly inflated layout kept in
     * trackInfoView, and an indeterminate progress dialog for loading track info. Their contents
     * are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT_ID: {
                dialog = AboutDialogHelper.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO_ID: {
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new BusyResetOnClickListenerV2(this))
                    .setOnCancelListener(new BusyResetOnCancelListenerV2(this))
                    .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO_ID: {
                ProgressDialog progress = new ProgressDialog(this);

                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadingOnCancelListenerV2(this));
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
     * The share provider gets its intent when the menu is built, so it names the track playing at
     * that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only while needRefreshAction is set, and a spinner asked for
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels any pending metadata task, drops the service and pending item references and
     * detaches the background drawables from the image view.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService redirectAudioService = audioService;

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
     * Tapping a row plays its playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int playlistIndex = position + playlistOffset;

        if (playlistIndex >= 0) {
            playTrack(playlistIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    /**
     * Items that leave allowSuper false go on to MenuHelper and then to super; the shuffle items
     * always do, and the repeat items do when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean allowSuper = false;
        int groupId = item.getItemId();

        if (groupId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass()));
            }
            allowSuper = true;
        } else if (groupId == R.id.refresh) {
            // The scroll position is saved before expanding, so the rebuilt list can return to it
            // in updateListAdapter.
            saveListState();
            expandPlaylist();
            allowSuper = true;
        } else if (groupId == R.id.share) {
            startActivity(buildShareIntent());
            allowSuper = true;
        } else if (groupId == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (groupId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (groupId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                allowSuper = true;
            }
        } else if (groupId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                allowSuper = true;
            }
        } else if (groupId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                allowSuper = true;
            }
        } else if (groupId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService checkService = audioService;
            }

            // This item shows the no_current_track toast whether or not there is a playlist.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            allowSuper = true;
        }

        if (!allowSuper) {
            allowSuper = MenuHelper.handleOptionsItem(this, item);
        }
        if (!allowSuper) {
            allowSuper = super.onOptionsItemSelected(item);
        }
        return allowSuper;
    }
    /**
     * Saves the list position on every pause and clears configRetained, which
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        saveListState();
        configRetained = false;
    }
    /**
     * Fills dialogs just before they show. For track info, each of the artist, album, year, stream
     * and description sections is visible only with non-empty text, and an empty title shows
     * track_has_no_title. For the getting-info dialog it starts a task for pendingItem: stream
     * metadata for live streams, asset metadata for assets and stream info for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO_ID) {
            // Nothing is filled unless showingTrackInfo is set and the layout has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnableV2(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
            AudioItem audioItem = pendingItem;

            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    String html = audioItem.getUri();

                    // A URI equal to lastMetadataHtml is not fetched again; empty metadata goes
                    // through postMetadata instead.
                    if (isNewHtml(html)) {
                        pendingItem = audioItem;
                        PlayerCallbackAdapter callback = new PlayerCallbackAdapter(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);

                        pendingTask = task;
                        task.execute(html);
                    } else {
                        postMetadata(audioItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    TrackInfoCallback9 callback = new TrackInfoCallback9(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);

                        pendingTask = task;
                        try {
                            String fileName = audioItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;

                            // The playlist's folder prefixes the asset name when set, so folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3"; a null or empty folder
                            // opens "a.mp3".
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(fileName);

                            task.execute(fd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // PlayTrackRunnable3 is posted with the item.
                            e.printStackTrace();

                            pendingTask = null;
                            pendingItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new PlayTrackRunnable3(this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);

                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorRunnableV22 is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnableV22(this));
                }
            }
        }
    }
    /**
     * Checks the shuffle and repeat submenu items that match the stored modes each time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);

        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();

            if (submenu != null) {
                PlayOrder mode = getPlaylistMode();
                int checkedId = (mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on);
                MenuItem checkedItem = submenu.findItem(checkedId);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        submenuItem = menu.findItem(R.id.repeat_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();

            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int checkedId;

                switch (mode) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                }

                MenuItem checkedItem = submenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * For expandable playlists, a manager status of EXPANDED starts a new expansion and SAVED
     * reloads the saved file with the 24-hour maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio145920_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    /**
     * Kept in listState until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(RETAINED_LIST_STATE);
    }
    /**
     * The list state restored by onRestoreInstanceState is applied once and then dropped.
     */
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
     * Sets configRetained when the platform asks for a retained object across a configuration
     * change; onPause clears it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    /**
     * Saves the list scroll state, the pending track info item, the last fetched stream URI, the
     * dialog's fields and scroll offset, the refresh flags and the status text, all read back in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(RETAINED_LIST_STATE, listState);

        if (pendingItem != null) {
            outState.putParcelable(PAUSED_TRACK_INFO_ITEM, pendingItem);
        }
        outState.putString(PAUSED_TRACK_INFO_HTML, lastMetadataHtml);
        outState.putBoolean(PAUSED_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is written only while the dialog is showing; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollViewScroll = scrollView.getScrollY();
                trackInfoScrollY = scrollViewScroll;
                outState.putInt(PAUSED_TRACK_INFO_SCROLL_Y, scrollViewScroll);
            }
        }

        outState.putString(PAUSED_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(PAUSED_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(PAUSED_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(PAUSED_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(PAUSED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(PAUSED_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(PAUSED_REFRESH_IN_PROGRESS, refreshInProgress);
        outState.putBoolean(PAUSED_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PAUSED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(PAUSED_STATUS_TEXT, statusText);
    }
    /**
     * Binds the audio service, registers the four broadcast receivers and binds the cache service,
     * each only if not already done, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        // streamType is read again from the podcast preferences on each start.
        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0; the connection arrives
            // later through audioConnection.
            Intent service = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START",
                null, this, AudioService.class);

            service.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(service, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");

            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio145920$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio145920$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio145920$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");

            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new Audio145920$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Refreshed once here; the bar stays disabled until the service plays this playlist.
        updateSeekBar();
    }
    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145920 activity) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
        }
    }
    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        clearCacheState(this);
        metadataTask = new CacheRefreshTaskV22();
        metadataTask.activity = this;
        metadataTask.execute();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache-state task, unbinds both services, unregisters every receiver and drops view
     * references.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio145920_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding happens while connected or while a bind is pending. Both flags are reset so the
        // next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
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
            unbindService(cacheConnection);
        }

        // setTrackTitle and updateSeekBar look these views up again on their next use.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshInProgress, so the next menu build starts without
        // it.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }
    @Override
    protected void onUserLeaveHint() {
        AudioService checkService = audioService;
    }

}
