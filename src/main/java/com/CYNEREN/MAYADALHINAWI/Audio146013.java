/*
 * Shows one fixed set of tracks, defined by resource arrays, as a list with player controls. It
 * drives the playback service, the audio cache service, the playlist manager and the ringtone
 * service through intents and bindings. onCreate either builds the playlist at once or, when the
 * list is expandable, asks the manager for a saved copy. Results come back through the four
 * receivers registered in onStart, which call the package-visible methods here. Shuffle and repeat
 * modes live in one named preferences file and the scroll position in the activity's own
 * preferences. onStart's bindings and registrations are undone by onStop, and the two must stay
 * paired.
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

public class Audio146013 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 until onCreate asks MenuHelper for the theme. The same value later picks the action bar
     * styling in onStart and the app title used for sharing.
     */
    int themeId;
    /**
     * Created once in the static block and shared by all instances. It tells whether the action
     * bar shows home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper themeHelper;
    /**
     * True when the track arrays describe a list the playlist manager has to expand. Only then do
     * onStop save the list and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, or null before the options menu exists or when no refresh action is
     * wanted. showLoading and hideLoading put the spinner on it and take it off.
     */
    private MenuItem refreshItem;
    /**
     * Records a loading request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner later. It is kept across recreation in the saved bundle.
     */
    private boolean showProgress;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation;
    /**
     * The track-info layout that dialog 2 inflates. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The texts for the track-info dialog's sections. A null or empty section is hidden together
     * with its heading and divider. All of them survive recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info dialog 3 is fetching. It is cleared when the result is posted or
     * the asset cannot be opened, and it is saved so a recreated activity can resume the fetch.
     */
    AudioItem gettingTrackItem;
    /**
     * Kept in the saved bundle. hasNewHtml compares a live stream's URI against it, and a match
     * skips the metadata fetch.
     */
    volatile String lastBad7Html;
    /**
     * Whether the track-info dialog is up. onPrepareDialog fills dialog 2 only when this is true.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions, both row clicks and context-menu entries, to turn them into
     * playlist indexes.
     */
    private int listOffset;
    /**
     * The activity's playlist. It stays null until onCreate builds it or the playlist receiver
     * delivers one. isSamePlaylist tests it against the service's list to decide whether the
     * controls act on the service.
     */
    Playlist playlist;
    PlaylistLoadTask expandTask;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    String statusText;
    /**
     * Cleared in onDestroy; every use here checks it for null first.
     */
    AudioService audioService;
    boolean cacheBound;
    /**
     * When null, the download and delete menu actions start the cache service with an intent
     * instead, and cancel does nothing.
     */
    AudioCacheService cacheService;
    private Audio146013$PlaylistManagerReceiver playlistReceiver;
    /**
     * Defaults to STREAM and is read again from PodcastPreferences on every onStart.
     */
    private PlayerType streamType;
    /**
     * Created on first use by showToast and reused after that, with each message replacing the
     * previous text.
     */
    private Toast toast;
    /**
     * Together with bindRequested, this stops onStart and playTrack from binding the playback
     * service twice. onStop unbinds when either is set and then clears both.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * These flags all start true in the constructor. They decide which context-menu entries are
     * added, and whether the matching selections are acted on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean playOnStart;
    /**
     * Looked up again by refreshSeekBar and the receiver's Stopped case. onStop nulls it, so stale
     * views are not reused.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private Audio146013$AudioServiceReceiver audioReceiver;
    private Audio146013$SetRingtoneReceiver ringtoneReceiver;
    private Audio146013$AudioCacheServiceReceiver cacheReceiver;
    /**
     * At most one cache-state task runs at a time, because refreshCacheState cancels the old task
     * before it starts a new one.
     */
    private CacheRefreshTask4 metadataTask;
    /**
     * Created in the constructor on the activity's thread. The track-info results and errors are
     * posted through it.
     */
    private final Handler handler;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    boolean pendingRefresh;
    MetadataTask infoTask;
    /**
     * The blink indicator is wrapped around a runnable that holds this activity. The receivers
     * start it when playback pauses and stop it otherwise.
     */
    ProgressIndicator loadingIndicator;
    /**
     * refreshSeekBar posts this on the seek bar one second after each refresh that finds the
     * service playing.
     */
    Runnable progressUpdater;

    static {
        themeHelper = new HomeAsUpHelper();
    }

    /**
     * Only sets field defaults and builds the helper objects that hold this activity. Views and
     * services are reached later, in onCreate and onStart.
     */
    public Audio146013() {
        super();
        themeId = -1;
        streamType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareProviderEnabled = true;
        playOnStart = false;
        handler = new Handler();
        rotation = -1;
        audioConnection = new PlaybackServiceConnection2(this);
        cacheConnection = new CacheServiceConnection10(this);
        loadingIndicator = new ProgressIndicator(new BlinkIndicatorRunnable(this));
        progressUpdater = new ProgressUpdateRunnable4(this);
    }

    /**
     * Builds the "listening to" share text. A titled item gives "Title (Artist, Album, Year)",
     * leaving out any missing part, with the URI added for remote items. An untitled item falls
     * back to its URI, and a null item to an empty name. Example: title "Song", no artist, album
     * "A" and year "1999" give "Song (A, 1999)" inside the listening_to string.
     */
    private String buildTitle(AudioItem item) {
        String name;
        if (item != null) {
            name = item.getTitle();
            if (name != null && name.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album and year is
                // non-empty, so a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    String text = name + " (";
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
                    name = text + ")";
                }
                // Remote items get their URI after a space. The name here is never empty, because
                // this branch needs a non-empty title.
                if (item.isRemote()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    name = item.getUri();
                } else {
                    name = "";
                }
            }
        } else {
            name = "";
        }
        return getString(R.string.listening_to, name);
    }

    /**
     * Runs its checks in order before handing the item to SetRingtoneService: external storage
     * must be mounted, there must be a playlist and a valid item, and live streams are refused.
     * Only the ringtone type also needs isPhoneIdle; notification and alarm sounds skip that test.
     * Each failure shows a long toast and sends nothing.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // ringtoneTypeName throws for any type other than the three RingtoneManager constants.
            // The callers here pass only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item;
            // An out-of-range index turns into a null item, which is answered by the
            // could-not-get-item toast instead of an exception.
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            } else {
                item = null;
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.getTrackType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
            } else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                // The playlist folder goes along with the item. onPrepareDialog likewise puts the
                // folder in front of asset URIs when it opens them.
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy. onCreate and onRestart pass 86400000
     * ms (one day), and onCreate passes 0 when it is restoring track info. The playlist receiver's
     * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the replies.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.action.LOAD", null, this,
                Audio146013_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146013_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and after that only swaps its playlist, so the list
     * view keeps one adapter object. It then restores the saved scroll position. When
     * pendingRefresh is set and a service exists, it may also start playback.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146013));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are written by savePosition in onPause and before a refresh.
            // Both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingRefresh && playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Restarts from track 0 when the service is stopped, or when it is paused on a
                // different list. pendingRefresh is then cleared so this happens at most once per
                // request.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * Fills the track-info texts. With stream metadata, the song title goes under the item title
     * after a blank line, and the stream section lists status, listeners, peak, maximum and
     * bitrate, one per line. Without metadata only the item title is set and that section is
     * emptied. Artist, album and year are cleared in both cases, and the description always comes
     * from the item.
     */
    void showTrackMetadata(AudioItem item, TrackMetadata metadata) {
        // The empty test compares references, so only the object returned by TrackMetadata.empty()
        // counts as no metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline, and any other value as online.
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
     * Clears the fetch state first, so a later save and restore does not start the fetch again.
     * The item and its metadata are then posted to the handler's thread.
     */
    void postTrackInfo(AudioItem item, TrackMetadata info) {
        infoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new TrackPlayRunnable(this, item, info));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon. A layout without the indicator is left
     * alone.
     */
    void updateShuffleIcon(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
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
     * Applies the order to the activity's list and to the service's list, then updates the icon
     * and stores the mode. The activity's list is shuffled first. The service's list is shuffled
     * only when hasSameOrder says its order differs from the activity's list, or when there is no
     * activity list.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist another;
        if (audioService != null) {
            another = audioService.getPlaylist();
        } else {
            another = null;
        }
        if (another != null) {
            another.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE && (playlist != null ? !another.hasSameOrder(playlist) : true)) {
                another.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // Stored under PLAYLIST_MODE, where getShuffleMode reads it back, so the stored value wins
        // over any list's own order. commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        // The options-menu paths pass null, so only the on-screen toggle boxes give a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode outside OFF, ONE_TRACK and ALL_TRACKS shows the off icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
    }

    /**
     * Sets the service, then the local list, then the icon and the REPEAT_MODE preference. The
     * service gets the mode even when the activity has no playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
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
     * showPause is combined with isPlayingPlaylist, so a service playing another list still leaves
     * the play button here. When both buttons are found, exactly one of them is visible.
     */
    void updatePlayButtons(boolean showPause) {
        boolean isPlaying = showPause && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected and a file exists at the local path it maps
     * the URL to. A null or empty URL gives false without asking the service.
     */
    boolean isAudioCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getLocalPath(url)).exists();
    }

    /**
     * False for null, and for a value equal to lastBad7Html.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Makes the index current on the local list first, so the service receives this playlist with
     * the chosen track current, then sends a play intent carrying TRACK_INDEX. The list adapter
     * must already be set, because the item is checked through it. If the service is not bound
     * yet, the same intent is used to bind; otherwise the seek bar is refreshed at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            service.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
            startService(service);
            // Nulling the view makes refreshSeekBar look it up again and set the title from the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(service, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the current track. If the service's list is
     * not equal to the activity's, that list must be the same playlist as newPlaylist, or the
     * method returns without handing anything over. The playing track is then found in newPlaylist
     * and made current there. The service's player state is copied over, and the service gets the
     * new list.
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
                    // The service's own index is kept if it still holds the item the service
                    // reports as current. Otherwise, when it is -1 or points elsewhere, the item
                    // is looked up in newPlaylist by identity and then by URI. Example: index 3
                    // now holds another track, indexOf finds the playing one at 5, and 5 becomes
                    // current.
                    int pos = servicePlaylist.getCurrentIndex();
                    if (pos == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            pos = newPlaylist.indexOf(item);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An index that is still -1, or out of range, leaves newPlaylist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // Runs whenever the service had a list and the early return did not happen, so the
                // new list shows the service's play state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty messages are ignored.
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

    private String ringtoneTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three RingtoneManager types have names; any other value is a
                // programming error.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * The view is looked up lazily, and the text is dropped when the layout has no such view.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(currentTime);
        }
    }

    /**
     * Builds a named playlist with the stored modes and no tracks given here, and publishes it as
     * the manager's current playlist. It then asks the manager to fill the list from the four
     * track resource arrays and save it to the JSON file. The spinner shows until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio146013_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setName("Audio146013/playlist_608572_608504_146013")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio146013_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio146013_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio146013_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio146013_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio146013_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146013_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showLoading();
        } else {
            // When the builder gives null, the adapter is bound to whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * statusText always takes the title, even when the view is missing, so the receivers' no-track
     * tests and the saved state still see it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The stored preference decides. valueOf never returns null, so the playlist, service and OFF
     * fallbacks run only when no preferences object comes back. A stored string that names no mode
     * makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same order as getRepeatMode: the stored PLAYLIST_MODE first, then the playlist, the service
     * and SEQUENTIAL, with the fallbacks reached only without a preferences object.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    /**
     * Records the first visible row and its pixel offset, the pair bindListAdapter hands to
     * setSelectionFromTop. Example: row 5 scrolled 12 px up stores listIndex 5 and listTop -12. An
     * empty list stores offset 0. The playlist's player state and current index are stored
     * alongside.
     */
    private void savePosition() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", pos);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when both exist and the service holds this same playlist. The receivers and
     * controls use it to tell this list apart from any other the service is playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // True when the device has telephony, i.e. a ringtone can be used
    private boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        // A missing telephony service also counts as true.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text priority: the service's current track, then the playlist's current item, then the
     * app label from MenuHelper.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // With no track in the service, the playlist's current item is described through
            // buildTitle instead.
            text = buildTitle(playlist.getCurrentItem());
        }
        // Falls back to the app title only when both sources gave nothing.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return share;
    }

    /**
     * With the refresh item present, the spinner goes on now. Otherwise showProgress puts it off
     * until onCreateOptionsMenu.
     */
    private void showLoading() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    final void hideLoading() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Always looks the seek bar up again, then either syncs it with the service or disables it
     * when the service is absent or plays another list. With a track, the maximum is the duration,
     * and a position or duration of -1 shows as 0:00. Example: position 65000 of duration 180000
     * sets progress 65000 and formats both times.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Only a playing service posts the updater, so a paused bar stays still until
                    // the next refresh.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, replacing the one before.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's list as the manager's current playlist before the SAVE intent,
     * because the intent carries only the filename.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.action.SAVE", null, this,
                Audio146013_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146013_playlist.json");
        Audio146013_PlaylistManager.setCurrentPlaylist(playlist);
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play first hands the activity's playlist to the service, so pressing it always moves
            // the service to this list. It starts at the list's current index, or 0 without a
            // list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service by intent, whatever list it is holding.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next move the service only while it plays this list. Otherwise only the
                // local current index moves and the rows are redrawn, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // The toggle flips between SEQUENTIAL and SHUFFLE, based on the stored mode.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each press moves the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF, with a toast naming the new mode.
                RepeatMode repeatMode = getRepeatMode();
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
     * The menu item id is the row position and the group id is the action, as onCreateContextMenu
     * sets them. listOffset turns the position into a playlist index. Handled groups return true,
     * even when their checks lead to nothing, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set the row's track as ringtone, notification or alarm sound, each
                // only when that kind is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Sharing one row builds its text with buildTitle and starts the send chooser
                    // directly. A missing playlist or item gives a toast instead.
                    if (shareEnabled) {
                        Intent share;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = buildTitle(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                                share = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            share = null;
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Stores the item and opens progress dialog 3, where onPrepareDialog starts the
                // metadata fetch for gettingTrackItem.
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            gettingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable track that is not a live stream. The last
                // startDownload argument, like the AUTOPLAY extra, is true for 11 and false for
                // 12. With the cache service connected the download starts directly; otherwise a
                // DOWNLOAD intent starts the service.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(item.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(item.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancelling needs a connected cache service; without one the request is dropped.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row's track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the service holds this playlist and the row is its
                // current track. Autoplay is turned off before the intent goes out.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Rewind: for this playlist's current track the service seeks to 0, and the cached
                // progress for the row's URI goes back to 0 when the cache service is connected. A
                // row that is not current only has its cached progress reset. The rows are redrawn
                // only when something was changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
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
                // Deletes the cached file, directly or through a DELETE intent when the cache
                // service is not connected.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.removeFile(item.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a stub. An inflated id of -1 lets the inflated view
        // keep its own id, which the later findViewById calls rely on.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            controlStub.setInflatedId(-1);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color string that fails to parse leaves the default color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        // The theme is looked up only once per instance.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean includeTabs = false;
            MenuHelper.setupActionBar(actionBar, includeTabs, themeHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146013_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // An ARGB color with alpha 0x7F, so the background image shows through the frosting at
            // about half strength.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        // Restores the track-info dialog state, the title and the loading flags.
        // restoringTrackInfo is true when a fetch was under way or the dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBad7Html;
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = gettingTrackItem != null ? true : showingTrackInfo;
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
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        pendingRefresh = false;
        // When the manager is already loading or expanding, no new request is made here. The
        // outcome is left to the playlist receiver that onStart registers, and only the spinner is
        // restored.
        if (!Audio146013_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio146013_track_types,
                    R.array.Audio146013_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A restore with track info pending passes a maximum age of 0. Other starts pass
                // 86400000 ms, one day.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A list that is not expandable is built at once from the four resource arrays,
                // with the stored modes, and bound without involving the manager.
                playlist = new PlaylistExpander(this).setName("Audio146013/playlist_608572_608504_146013")
                        .setTracks(this, R.array.Audio146013_track_files, R.array.Audio146013_track_titles,
                                R.array.Audio146013_track_descriptions, R.array.Audio146013_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                bindListAdapter(listView);
            }
        } else {
            // On first creation the flags are worked out here. On recreation the saved values from
            // above are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio146013_track_types,
                        R.array.Audio146013_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio146013_PlaylistManager.isExpanding(this)) {
                showLoading();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        // The current display rotation is kept in the rotation field.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid index. Each entry's id is the row position, not the playlist
     * index, and onContextItemSelected adds listOffset again. The track-info and cache entries
     * need a non-null item, and the ringtone entry also needs isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneIdle()) {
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
     * Dialog 0 is the about box, 2 the track-info view, and 3 the indeterminate progress shown
     * while info is fetched. Dialog 2 is inflated once per creation, and onPrepareDialog fills it
     * each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new LoadDismissListenerAlt(this))
                        .setOnCancelListener(new LoadCancelListenerAlt(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built here, so the share provider offers the track as it was when
        // the menu was created.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set. A pending showProgress is
        // applied now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showLoading();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops the service reference and the background
     * image's drawables.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Row position plus listOffset gives the playlist index; a negative result is ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            // The scroll position is saved first, so bindListAdapter can restore it after the list
            // is rebuilt.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            // The shuffle items return false, so MenuHelper and the superclass still see them. The
            // repeat items return true only when a playlist exists, and without one setRepeatMode
            // is skipped.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                    break;
                }
                result = false;
                break;
            // Always answers with the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        // A false result falls through to MenuHelper and then to the superclass.
        return result || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The position is saved on each pause, so the next bindListAdapter returns to it.
        savePosition();
        retainingConfig = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set. Each section is shown with its
        // heading and divider when its text is non-empty, and hidden otherwise. A missing title
        // shows the no-title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll view gets a runnable posted to it, so it runs after the
                        // layout that setting the text has requested.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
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
        } else if (id == 3) {
            // Dialog 3 starts the fetch that fits the item. Live streams fetch stream metadata
            // unless hasNewHtml rejects the URI, in which case empty metadata is posted at once.
            // Other items read from the asset file or from the URI. Each task is kept in infoTask,
            // so onDestroy can cancel it.
            AudioItem item = gettingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (hasNewHtml(item.getUri())) {
                        gettingTrackItem = item;
                        TrackLoadListenerAlt trackListener = new TrackLoadListenerAlt(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(trackListener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    gettingTrackItem = item;
                    TrackInfoCallbackAlt infoListener = new TrackInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(infoListener);
                        infoTask = assetTask;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset path is folder + "/" + URI when the playlist has a
                            // non-empty folder. Example: folder "audio" and URI "a.mp3" open
                            // "audio/a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the fetch state, as
                            // postTrackInfo does, and posts the item to the handler.
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdaterAlt(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(infoListener);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, an error toast is posted.
                handler.post(new TrackInfoErrorToastAlt(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens. A repeat mode outside the three checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem menuItem = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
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
                MenuItem menuItem = submenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are reloaded. A manager status of EXPANDED expands again from
        // resources, SAVED reloads the file with a one-day maximum age, and any other status
        // leaves the list as it is.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio146013_PlaylistManager.getStatus(this);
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
        // Kept until onResume applies it to the list view.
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
        // Marks a configuration change in progress; onPause sets it back to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list scroll state, the pending fetch item, the dialog texts, the loading flags
        // and the title, under the same keys onCreate reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the dialog is showing. Otherwise the key
        // is missing and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds the playback service unless a bind already exists or is in flight. The bind uses
        // BIND_AUTO_CREATE, so the service exists while bound. The startService intents sent by
        // playTrack and the controls are what start it.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(service, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is guarded by its null field, so a second onStart without an onStop in
        // between does not register twice.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio146013$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio146013$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio146013$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio146013$AudioCacheServiceReceiver();
            // This receiver gets its activity through a field rather than a constructor, so the
            // field is set before it can receive anything.
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, intentFilter);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // The bar stays disabled until the service holds this playlist.
        refreshSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio146013 activity) {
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
        // The activity is attached to the task before execute, the only place where the task is
        // started.
        metadataTask = new CacheRefreshTask4();
        metadataTask.screen = this;
        metadataTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reverses onStart. The list is saved unless the manager is already saving or expanding,
        // the cache-state task is cancelled, and the playback binding is dropped with both flags
        // cleared.
        if (playlistExpandable && !Audio146013_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Every receiver is unregistered and nulled so the next onStart registers it again. The
        // cache service is unbound together with its receiver, matching how onStart binds it.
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
            unbindService(cacheConnection);
        }
        // The view references are cleared so later calls look the views up again, and the spinner
        // is taken off the refresh item.
        trackTitleView = null;
        seekBar = null;
        hideLoading();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
