/*
 * Shows a list of tracks defined by resource arrays and plays them through a bound AudioService.
 * It keeps a seek bar, time labels, the title and the shuffle and repeat indicators in step with
 * the service. The playlist is either built straight from the arrays or, when it is expandable,
 * loaded or expanded by Audio145930_PlaylistManager, whose broadcasts the nested receivers apply
 * back onto this activity. onStart binds the playback and cache services and registers four
 * receivers; onStop saves, unbinds and unregisters them, so the screen reacts only between those
 * calls. Shuffle and repeat modes are stored in the AudioActivity preferences and copied to both
 * the shown list and the service's list, while the scroll position is kept in the activity's own
 * preferences.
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

public class Audio145930 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    private Audio145930$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The running cache-state task (a CacheSyncTask9). refreshCacheState cancels any earlier one
     * before starting a new one and onStop cancels it, so at most one is kept.
     */
    private CacheSyncTask9 trackInfoTask;
    /**
     * Content of dialog 2, inflated in onCreateDialog and read by onPrepareDialog and
     * onSaveInstanceState. It stays null until that dialog has been created once.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog, saved under TrackInfoScrollY and read back
     * in onCreate.
     */
    int scrollY;
    /**
     * Section texts for dialog 2. onPrepareDialog hides any section whose text is null or empty,
     * and all six texts are saved and restored through the instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is pending. The context menu sets it before showDialog(3), and
     * onPrepareDialog starts the lookup for it. onSaveInstanceState keeps it under
     * GettingTrackInfo, so a recreated activity knows a lookup was under way.
     */
    AudioItem pendingItem;
    /**
     * The lookup running for dialog 3; onDestroy cancels it.
     */
    MetadataTask metadataTask;
    /**
     * Stream URI that isNewStreamUrl compares against, saved under LastBad7Html. It is volatile,
     * so a write made on another thread is seen by the main thread.
     */
    volatile String lastMetadataHtml;
    /**
     * True when the track arrays can be expanded by Audio145930_PlaylistManager. It chooses
     * between the manager path and a direct build in onCreate, and it gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * A one-shot request for refreshListAdapter to start track 0; that method clears it after a
     * single check.
     */
    boolean needsRefresh;
    private boolean retainedInstance;
    /**
     * List view state from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner requested while refreshMenuItem did not exist yet. onCreateOptionsMenu
     * starts the spinner once the item is created, and the request survives recreation as
     * StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    /**
     * True while dialog 2 is on screen; onPrepareDialog fills the dialog only then.
     */
    boolean showingTrackInfo;
    /**
     * Added to a row's adapter position to get its playlist index, in both the click path and the
     * context-menu path.
     */
    private int listOffset;
    /**
     * The playlist this screen shows. It may differ from the list the playback service is playing,
     * and isCurrentPlaylist tells the two cases apart.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoader;
    SeekBar seekBar;
    TextView timeCurrentView;
    boolean blinkVisible;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The text last passed to setTrackTitle, kept even when the title view is missing. The
     * receivers compare it with no_track, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Playback service from the bound connection. It is null until the connection is made and
     * after onDestroy, so most callers check it first.
     */
    AudioService audioService;
    private Audio145930$AudioServiceReceiver audioReceiver;
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio145930$SetRingtoneReceiver ringtoneReceiver;
    private Audio145930$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Theme id, which stays -1 until onCreate resolves it through MenuHelper.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound becomes true once connected, while serviceBindRequested is set as soon as
     * bindService is called. Together they stop onStart and playTrackAt from binding twice, and
     * let onStop unbind even before the connection completes.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Switches for context-menu entries. The first four are checked both when the context menu is
     * built and when an item is chosen.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shuffleMenuEnabled = true;
    boolean pendingRefresh = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Connections for the playback and cache services; onStart binds them and onStop lets them go.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection7(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection18(this);
    /**
     * Drives the blinking of the current-time label: access$6800 starts it and access$6100 stops
     * it. updateSeekBar posts progressTicker on the seek bar one second later while the service is
     * playing.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable13(this));
    Runnable progressTicker = new ProgressUpdateRunnable9(this);

    /**
     * Formats a position with TimeFormatter for the current-time label.
     */
    static String access$3000(int i1) {
        return TimeFormatter.format(i1);
    }

    /**
     * Builds the share text for one item. It takes the title, then whichever of artist, album and
     * year are non-empty, in that order, comma-separated inside parentheses, then the URI for a
     * remote item. For title "Song", artist "A", an empty album and year "Y", the inner text is
     * "Song (A, Y)". An item without a title gives its URI alone, and a null item gives an empty
     * string. In every case the result is wrapped by listening_to.
     */
    private String getListeningToText(AudioItem audioitem) {
        String s1;
        if (audioitem != null) {
            s1 = audioitem.getTitle();
            if (s1 != null && s1.length() > 0) {
                String s3 = audioitem.getArtist();
                String s4 = audioitem.getAlbum();
                String s5 = audioitem.getYear();
                boolean flag = s3 != null && s3.length() > 0;
                boolean flag1 = s4 != null && s4.length() > 0;
                boolean flag2 = s5 != null && s5.length() > 0;
                if (flag || flag1 || flag2) {
                    String s6 = s1 + " (";
                    if (flag) {
                        s6 = s6 + s3;
                        if (flag1) {
                            s6 = s6 + ", " + s4;
                        }
                        if (flag2) {
                            s6 = s6 + ", " + s5;
                        }
                    } else if (flag1) {
                        s6 = s6 + s4;
                        if (flag2) {
                            s6 = s6 + ", " + s5;
                        }
                    } else if (flag2) {
                        s6 = s6 + s5;
                    }
                    s1 = s6 + ")";
                }
                // A remote item also carries its URI, separated by one space.
                if (audioitem.isRemote()) {
                    if (s1.length() > 0) {
                        s1 = s1 + " ";
                    }
                    s1 = s1 + audioitem.getUri();
                }
            } else {
                // With no title the URI stands alone, and artist, album and year are not used.
                String s2 = audioitem.getUri();
                if (s2 != null && s2.length() > 0) {
                    s1 = audioitem.getUri();
                } else {
                    s1 = "";
                }
            }
        } else {
            s1 = "";
        }
        return getString(R.string.listening_to, s1);
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone (1), notification (2) or alarm
     * (4) sound, the names getRingtoneTypeName gives. The checks run in order: external storage
     * mounted, a playlist present, a valid index, not a live stream, and for type 1 a device that
     * can take calls. The first check that fails shows a toast and stops the method.
     */
    private void setRingtone(int i1, int j1) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioitem;
                if (playlist.isValidIndex(i1)) {
                    audioitem = playlist.getItem(i1);
                } else {
                    audioitem = null;
                }
                if (audioitem != null) {
                    if (audioitem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j1)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isVoiceCapable() && j1 == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", j1);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j1)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks Audio145930_PlaylistManager to load the saved playlist file, passing the given value as
     * MAX_AGE_MILLISECS. The playlist receiver registered in onStart handles PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long l1) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.action.LOAD", null, this,
                Audio145930_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145930_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", l1);
        startService(intent);
    }

    /**
     * Shows the current playlist. The first call creates the PlaylistAdapter; later calls keep
     * that adapter and swap its playlist, so the list view is not reset. It then scrolls back to
     * the row and pixel offset that saveListPosition stored, or 0 and 0 when nothing was stored. A
     * null list view skips everything.
     */
    private void refreshListAdapter(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145930));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                int i1 = sharedpreferences.getInt("listIndex", 0);
                int j1 = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i1, j1);
            }
            // needsRefresh is used only once: it is cleared whether or not a track starts.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. This plays from track 0 when the service is stopped,
                // or when it is paused and holds a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !flag) {
                    playTrackAt(0);
                }
                needsRefresh = false;
            }
        }
    }

    static void access$3100(Audio145930 audio, ListView listview) {
        audio.refreshListAdapter(listview);
    }

    /**
     * Fills the dialog 2 texts from an item and its looked-up metadata. With metadata, the title
     * becomes the item title, two line separators, then the song title. The stream status section
     * then lists online status, current and unique listeners, peak, maximum and bitrate, one per
     * line. Without metadata, the title is the item's own and the status section is empty, so
     * onPrepareDialog hides it.
     */
    static void access$3200(Audio145930 audio, AudioItem audioitem, TrackMetadata metadata) {
        // The != test compares references, so only an object identical to the one
        // TrackMetadata.empty() returns counts as no metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String property = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = audioitem.getTitle() + property + property + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = audioitem.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(property)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(property)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(property)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(property)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = audioitem.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so those sections stay hidden; the
        // description always comes from the item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Ends a lookup. metadataTask and pendingItem are cleared first, so a later save does not
     * record the lookup as pending. Then TrackLoadedRunnable3 is posted to the main thread with
     * the result.
     */
    private void showTrackInfo(AudioItem audioitem, TrackMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackLoadedRunnable3(this, audioitem, metadata));
        }
    }

    /**
     * Shows the shuffle-on image only for SHUFFLE; any other order gets the off image. A layout
     * without the indicator is left alone.
     */
    private void updateShuffleIndicator(PlayOrder playorder) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageview != null) {
            switch (playorder) {
                case SEQUENTIAL:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to both the shown playlist and the service's playlist, then stores it
     * and updates the indicator. The shown list is shuffled whenever SHUFFLE is chosen.
     */
    private void setPlayOrder(PlayOrder playorder, String s1) {
        if (playlist != null) {
            playlist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlist1;
        if (audioService != null) {
            playlist1 = audioService.getPlaylist();
        } else {
            playlist1 = null;
        }
        if (playlist1 != null) {
            playlist1.setPlayOrder(playorder);
            // The service's list is shuffled again only when there is no shown list, or when
            // hasSameOrder says its order differs from the shown one.
            if (playorder == PlayOrder.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist))) {
                playlist1.shuffle();
            }
        }
        updateShuffleIndicator(playorder);
        // Stored under PLAYLIST_MODE in the AudioActivity preferences, which getPlaylistMode reads
        // first; commit writes the value before returning.
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playorder.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so choosing from the submenu is silent, while tapping the
        // indicator shows a toast.
        if (s1 != null && s1.length() > 0) {
            showToast(s1);
        }
    }

    /**
     * Shows the image for OFF, ONE_TRACK or ALL_TRACKS; any other value gets the off image.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null) {
            switch (repeatmode) {
                case OFF:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the shown list, refreshes the indicator and
     * stores the mode as REPEAT_MODE for getRepeatMode. A non-empty message is shown as a toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s1) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s1 != null && s1.length() > 0) {
            showToast(s1);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when playing is reported and this
     * screen's list is the service's current one, so playback of another list leaves the play
     * button here. Both buttons are looked up on first use.
     */
    private void updatePlayPauseButtons(boolean flag) {
        boolean playing = flag && isCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean access$3300() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the service's local path
     * for it names an existing file. An empty URI gives false without asking the service.
     */
    static boolean access$3400(Audio145930 audio, String s1) {
        return audio.cacheService != null && s1 != null && s1.length() > 0
                && new File(audio.cacheService.getLocalPath(s1)).exists();
    }

    /**
     * True for a non-null URI that differs from lastMetadataHtml, for example any URI while
     * nothing has been stored. False for null or for the stored URI. onPrepareDialog fetches
     * stream metadata only when this is true.
     */
    private boolean isNewStreamUrl(String s1) {
        return s1 != null && !s1.equals(lastMetadataHtml);
    }

    /**
     * Starts track i1 from this screen's list. The index is set on the list, the list is handed to
     * the service, and a play intent with TRACK_INDEX is sent. The list adapter must be set, since
     * getItem is called on it directly. With no service, or no item at that position, nothing is
     * sent, although the list's index has already moved.
     */
    private void playTrackAt(int i1) {
        if (playlist != null) {
            playlist.setCurrentIndex(i1);
        }
        if ((AudioItem) getListAdapter().getItem(i1) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", i1);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar call setTrackTitle with
            // the new now-playing text.
            trackTitleView = null;
            // Before the first connection the play intent also serves as the bind intent, and
            // serviceBindRequested keeps onStart from binding again.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void access$3700(Audio145930 audio, AudioItem audioitem, TrackMetadata metadata) {
        audio.showTrackInfo(audioitem, metadata);
    }

    /**
     * Hands a newly loaded or expanded list to the service without losing its place. If the
     * service holds a list that isSamePlaylist matches but isEqualTo does not, the service's
     * current track is looked up in the new list, first as an item and then by URI. When found, it
     * becomes the new list's current index. The player state is copied across and the new list
     * replaces the service's. A service holding a different playlist is left untouched, and a
     * service with no list simply receives the new one.
     */
    static void access$3800(Audio145930 audio, Playlist playlist1) {
        if (audio.audioService != null && playlist1 != null) {
            Playlist playlist2 = audio.audioService.getPlaylist();
            if (playlist2 != null) {
                Playlist.prepareComparison();
                if (!playlist2.isEqualTo(audio.playlist)) {
                    if (!playlist2.isSamePlaylist(playlist1)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the item the service
                    // is playing.
                    int i1 = playlist2.getCurrentIndex();
                    // Find the service's current track in the new playlist
                    if (i1 == -1 || !AudioItem.isSame(playlist2.getItem(i1), audio.audioService.getCurrentItem())) {
                        AudioItem audioitem = audio.audioService.getCurrentItem();
                        if (audioitem != null) {
                            i1 = playlist1.indexOf(audioitem);
                            if (i1 == -1) {
                                i1 = playlist1.indexOfUri(audioitem.getUri());
                            }
                        } else {
                            i1 = -1;
                        }
                    }
                    // A failed lookup gives -1, which is not a valid index, so the new list keeps
                    // its own current index.
                    if (playlist1.isValidIndex(i1)) {
                        playlist1.setCurrentIndex(i1);
                    }
                }
                playlist1.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist1);
            audio.audioService.refresh();
        }
    }

    static void access$3900(Audio145930 audio, boolean flag) {
        audio.updatePlayPauseButtons(flag);
    }

    /**
     * Reuses one Toast, created on first use, so each message replaces the previous one; empty or
     * null text shows nothing.
     */
    private void showToast(String s1) {
        if (s1 != null && s1.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s1);
                toast.show();
            }
        }
    }

    static boolean access$4000() {
        return false;
    }

    static boolean access$4100(Audio145930 audio, String s1) {
        return audio.isNewStreamUrl(s1);
    }

    /**
     * Maps a ringtone type to its display name: 1 is ringtone, 2 notification sound and 4 alarm
     * sound. Any other value throws IllegalArgumentException; the context menu passes only these
     * three.
     */
    private String getRingtoneTypeName(int i1) {
        String s1;
        switch (i1) {
            case 1:
                s1 = getString(R.string.ringtone);
                break;
            case 2:
                s1 = getString(R.string.notification_sound);
                break;
            case 4:
                s1 = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + i1);
        }
        return s1;
    }

    /**
     * Finds the total-time view on first use and does nothing if the layout lacks it;
     * setCurrentTime works the same way.
     */
    private void setTotalTime(String s1) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(s1);
        }
    }

    static boolean access$4400() {
        return true;
    }

    /**
     * Resets the saved scroll offset of the track info dialog and always returns 0.
     */
    static int access$4600(Audio145930 audio) {
        audio.scrollY = 0;
        return 0;
    }

    final void setCurrentTime(String s1) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s1);
        }
    }

    static boolean access$4800() {
        return false;
    }

    static AudioItem access$5000(Audio145930 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Starts an expansion. A playlist with this screen's name, play order and repeat mode is built
     * without calling setTracks and set as the manager's current list. The EXPAND intent then
     * passes the resource arrays for files, titles, descriptions and track types, with
     * SAVE_AFTER_EXPANDING. The refresh spinner runs until the playlist receiver gets
     * PLAYLIST_EXPANDED or ERROR_EXPANDING. If no playlist can be built, a toast is shown and the
     * rows are redrawn with the list already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio145930_PlaylistManager.class);
        Playlist playlist1 = new PlaylistExpander(this).setName("Audio145930/playlist_608572_608504_145930")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (playlist1 != null) {
            Audio145930_PlaylistManager.setCurrent(playlist1);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145930_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145930_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145930_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145930_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145930_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Sets the track title and records it in statusText even when the title view cannot be found,
     * so the receivers and the saved state still see it.
     */
    final void setTrackTitle(String s1) {
        statusText = s1;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s1);
        }
    }

    static MetadataTask access$5300(Audio145930 audio) {
        audio.metadataTask = null;
        return null;
    }

    /**
     * Reads the repeat mode from the AudioActivity preferences, OFF when nothing is stored.
     * valueOf never returns null, so the fallbacks (shown list, then service, then OFF) are
     * reached only when the preferences object is null. An unknown stored name throws
     * IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatmode == null) {
            if (playlist != null) {
                repeatmode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatmode = audioService.getRepeatMode();
            } else {
                repeatmode = RepeatMode.OFF;
            }
        }
        return repeatmode;
    }

    /**
     * Follows the same rule for the play order, with SEQUENTIAL as both the stored default and the
     * last fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playorder == null) {
            if (playlist != null) {
                playorder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playorder = audioService.getPlayOrder();
            } else {
                playorder = PlayOrder.SEQUENTIAL;
            }
        }
        return playorder;
    }

    /**
     * Stores the first visible row and the pixel offset of its top. For example, row 12 scrolled
     * 30 px up saves listIndex 12 and listTop -30, which refreshListAdapter passes to
     * setSelectionFromTop. The shown list's player state and current index are stored as well.
     */
    private void saveListPosition() {
        int i1 = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j1 = view == null ? 0 : view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", i1);
                editor.putInt("listTop", j1);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and isSamePlaylist matches the shown list to the service's
     * list. The receivers, buttons and seek bar use it to tell whether playback belongs to this
     * screen.
     */
    final boolean isCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the pause blink and makes the time label visible again; without the indicator or the
     * view, nothing changes.
     */
    static void access$6100(Audio145930 audio) {
        if (audio.progressIndicator != null && audio.timeCurrentView != null) {
            audio.progressIndicator.stopBlinking();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as voice capable; otherwise any phone type other than 0
     * does.
     */
    private boolean isVoiceCapable() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Builds the share text. With a track loaded in the service, it is listening_to with the
     * now-playing text, plus the URI for a remote item. Without a loaded track, it uses the shown
     * list's current item through getListeningToText. If the text is still empty, it uses
     * listening_to with the app title.
     */
    private Intent createShareIntent() {
        String s1 = "";
        if (audioService != null && audioService.hasTrack()) {
            String s2 = audioService.getNowPlayingText();
            // The no_track placeholder is never shared.
            if (s2 != null && s2.length() > 0 && !s2.equals(getString(R.string.no_track))) {
                s1 = getString(R.string.listening_to, s2);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.isRemote()) {
                if (s1.length() > 0) {
                    s1 = s1 + " ";
                }
                s1 = s1 + audioitem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s1 = getListeningToText(playlist.getCurrentItem());
        }
        String s3 = s1.length() == 0 ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId)) : s1;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s3);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has created the refresh item, only refreshSpinning is set; that
     * method calls back here once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Resets the seek bar to 0 and the time to 0:00, looking up the seek bar if it has not been
     * found yet.
     */
    static void access$6500(Audio145930 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Stops the spinner and clears any pending request for it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Rebuilds the seek bar state from the service. The view is looked up on every call because
     * onStop drops it. With this list current and a track loaded, the maximum and position come
     * from getDuration and getPosition, where -1 shows 0:00. While playing, progressTicker is
     * posted to run after 1000 ms. When this list is not current, the bar is only disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A dropped title view, after playTrackAt or onStop, makes this call refill
                    // the title.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i1 = audioService.getPosition();
                    if (i1 != -1) {
                        seekBar.setProgress(i1);
                        setCurrentTime(TimeFormatter.format(i1));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j1 = audioService.getDuration();
                    if (j1 != -1) {
                        setTotalTime(TimeFormatter.format(j1));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Writes the shown list through the manager's SAVE action. The intent carries only the
     * filename, so the list is first set as the manager's current one.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.action.SAVE", null, this,
                Audio145930_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145930_playlist.json");
        Audio145930_PlaylistManager.setCurrent(playlist);
        startService(intent);
    }

    /**
     * Starts the paused-time blink; without an indicator nothing happens.
     */
    static void access$6800(Audio145930 audio) {
        if (audio.progressIndicator != null) {
            audio.progressIndicator.startBlinking();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from the list, so they match
     * what getPlaylistMode and getRepeatMode return.
     */
    static void access$7100(Audio145930 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void access$7600(Audio145930 audio) {
        audio.playTrackAt(0);
    }

    static boolean access$7700(Audio145930 audio) {
        audio.needsRefresh = false;
        return false;
    }

    static PlaylistLoadTask access$7800(Audio145930 audio) {
        audio.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int i1, int j1, Intent intent) {
        super.onActivityResult(i1, j1, intent);
    }

    /**
     * LifecycleHelper is told first, and the base class then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the shown list to the service and asks for its current
     * index, or 0 without a list; pause and stop go straight to the service. Prev and next act on
     * the service only while its list is this one; otherwise they move the shown list's cursor and
     * redraw the rows. The two indicator boxes flip shuffle and cycle the repeat mode.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int i1 = view.getId();
            if (i1 == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent1 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent1.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent1.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent1);
                }
            } else if (i1 == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (i1 == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (i1 == R.id.prev) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i1 == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                    if (baseadapter1 != null) {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i1 == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (i1 == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode) {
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
     * Each context menu item carries the row's adapter position as its id and an action as its
     * group. listOffset turns the position into a playlist index; for example, position 3 with
     * offset 0 is index 3. A handled group returns true, while an unknown group or id -1 goes to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        int i1 = menuitem.getItemId();
        boolean flag;
        if (i1 != -1) {
            int j1 = listOffset + i1;
            switch (menuitem.getGroupId()) {
                // Groups 1, 2 and 3 set the item as a ringtone, notification or alarm sound, using
                // types 1, 2 and 4.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setRingtone(j1, 1);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setRingtone(j1, 2);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setRingtone(j1, 4);
                    }
                    break;
                case 4:
                    // Shares the row's text from getListeningToText, or listening_to with the app
                    // title when that text is empty.
                    if (shareMenuEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioitem = playlist.getItem(j1);
                            if (audioitem != null) {
                                String s1 = getListeningToText(audioitem);
                                String s2 = s1.length() == 0
                                        ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId)) : s1;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s2);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // The item is remembered, and dialog 3 starts its lookup in onPrepareDialog.
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(j1);
                        if (audioitem1 != null) {
                            audioitem1.getTrackType().isLiveStream();
                            pendingItem = audioitem1;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Groups 11 and 12 download a cacheable, non-live item with and without
                    // autoplay. They call the bound cache service directly or, before it is bound,
                    // send a DOWNLOAD intent.
                    if (playlist != null) {
                        AudioItem audioitem2 = playlist.getItem(j1);
                        if (audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioitem2.getUri(), false, true);
                                break;
                            }
                            Intent intent2 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioitem2.getUri());
                            intent2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioitem3 = playlist.getItem(j1);
                        if (audioitem3 != null && audioitem3.isCacheable() && !audioitem3.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioitem3.getUri(), false, false);
                                break;
                            }
                            Intent intent3 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioitem3.getUri());
                            intent3.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                            startService(intent3);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioitem4 = playlist.getItem(j1);
                        if (audioitem4 != null) {
                            cacheService.cancelDownload(audioitem4.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen row.
                    playTrackAt(j1);
                    break;
                case 15:
                    playTrackAt(j1);
                    break;
                case 16:
                    // Pause and stop apply only to the row that is the current track of the
                    // service's list.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(j1)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(j1)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind. The playing row seeks to 0 and its cached progress is cleared; any
                    // other row only has its cached progress cleared, which needs the cache
                    // service. The rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean flag1;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j1)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(j1), 0);
                            }
                            flag1 = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(j1), 0);
                            flag1 = true;
                        } else {
                            flag1 = false;
                        }
                        if (flag1) {
                            BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                            if (baseadapter1 != null) {
                                baseadapter1.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file through the bound service, or with a DELETE intent
                    // before the service is bound.
                    if (playlist != null) {
                        AudioItem audioitem7 = playlist.getItem(j1);
                        if (audioitem7 != null) {
                            if (cacheService != null) {
                                cacheService.removeFile(audioitem7.getUri());
                                break;
                            }
                            Intent intent6 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent6.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioitem7.getUri());
                            startService(intent6);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Builds the screen. The control bar is inflated from its stub and wired to onClick, the theme
     * and background are applied, and saved state is restored. The playlist is then obtained
     * either from the manager or straight from the resource arrays. Volume control,
     * LifecycleHelper and ThemeHelper complete setup.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView) view.findViewById(R.id.track_title);
                if (textview != null) {
                    // A color that cannot be parsed leaves the default text color.
                    try {
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) { }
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
        ImageButton imagebutton = (ImageButton) findViewById(R.id.prev);
        if (imagebutton != null) {
            imagebutton.setOnClickListener(this);
        }
        ImageButton imagebutton1 = (ImageButton) findViewById(R.id.next);
        if (imagebutton1 != null) {
            imagebutton1.setOnClickListener(this);
        }
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null) {
            view1.setOnClickListener(this);
        }
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null) {
            view2.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            MenuHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145930_background_image);
        }
        View view3 = findViewById(R.id.background_frosting);
        if (view3 != null) {
            view3.setBackgroundColor(0x7f333333);
        }
        boolean flag1;
        // Values written by onSaveInstanceState are read back under the same keys.
        if (bundle != null) {
            boolean flag3 = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = bundle.getString("LastBad7Html");
            String s3 = "got mLastBad7Html: " + lastMetadataHtml;
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // flag1 records that the info dialog was showing or that a lookup was pending.
            flag1 = pendingItem != null ? true : flag3;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            scrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = bundle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            flag1 = false;
        }
        needsRefresh = false;
        // With the manager idle, an expandable list is loaded from its saved file; otherwise the
        // list is built straight from the resource arrays and shown at once.
        if (!Audio145930_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145930_track_types,
                    R.array.Audio145930_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // One day, 86,400,000 ms, is passed as the maximum age, or 0 when the info dialog
                // or a lookup must be restored.
                long l2 = 3600L * 24L * 1000L;
                if (showingTrackInfo || flag1) {
                    l2 = 0L;
                }
                loadPlaylist(l2);
            } else {
                playlist = new PlaylistExpander(this).setName("Audio145930/playlist_608572_608504_145930")
                        .setTracks(this, R.array.Audio145930_track_files, R.array.Audio145930_track_titles,
                                R.array.Audio145930_track_descriptions, R.array.Audio145930_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshListAdapter(listview);
            }
        } else {
            // While the manager is still loading or expanding, its broadcast delivers the list. On
            // a fresh start the refresh flags are worked out here, and a running expansion shows
            // the spinner.
            if (bundle == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145930_track_types,
                        R.array.Audio145930_track_files);
            }
            if (Audio145930_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu for playlist index position + listOffset. Each entry takes the adapter
     * position as its id, which onContextItemSelected turns back into the index. An invalid index
     * gets no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int i1 = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i1)) {
            AudioItem audioitem = playlist.getItem(i1);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream()) {
                    contextmenu.add(12, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download);
                    contextmenu.add(13, adaptercontextmenuinfo.position, 0,
                            R.string.audio_context_menu_cancel_download);
                }
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a voice-capable device, and setRingtone checks the same
            // thing again.
            if (ringtoneMenuEnabled && isVoiceCapable()) {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view and 3 a spinner shown while the lookup
     * runs; other ids go to the base class. onPrepareDialog refills dialogs 2 and 3 each time they
     * are shown.
     */
    @Override
    protected Dialog onCreateDialog(int i1) {
        Dialog dialog;
        switch (i1) {
            case 0:
                dialog = AboutDialogHelper.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
                        .setOnCancelListener(new DismissCancelListener3(this)).create();
                break;
            case 3: {
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new CancelTaskListener5(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(i1);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then the default menu. The share provider receives its intent only
     * here, so its text reflects the track at menu creation. The refresh item is kept only when
     * refreshNeeded is set, and a spinner requested earlier starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shuffleMenuEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running lookup and drops the references to the service and to the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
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
     * Plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i1, long l1) {
        int j1 = listOffset + i1;
        if (j1 >= 0) {
            playTrackAt(j1);
        }
        super.onListItemClick(listview, view, i1, l1);
    }

    /**
     * Handles options menu actions. Shuffle items return false after being applied, so
     * MenuHelper.handleOptionsItem and the base class also see them. Repeat items count as handled
     * only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled;
        switch (menuitem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first, so the rebuilt list can scroll back to it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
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
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioservice = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // || stops at the first handler that accepts the item.
        return handled || MenuHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Stores the list position on every pause, so refreshListAdapter can restore it later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    /**
     * Dialog 2 fills each section and hides the heading, rule and text when a value is empty; a
     * missing title shows track_has_no_title. Dialog 3 starts the lookup that fits the item:
     * MetadataFetchTask for a live stream with a new URI, AssetMetadataTask for an asset, and
     * StreamInfoTask otherwise.
     */
    @Override
    protected void onPrepareDialog(int i1, Dialog dialog) {
        super.onPrepareDialog(i1, dialog);
        if (i1 == 2) {
            // The dialog is filled only while it is showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textview.setText(trackInfoTitle);
                    } else {
                        textview.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view1 != null) {
                        view1.setVisibility(View.VISIBLE);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(View.GONE);
                    }
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (textview2 != null) {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (textview2 != null) {
                        textview2.setVisibility(View.GONE);
                    }
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view4 != null) {
                        view4.setVisibility(View.VISIBLE);
                    }
                    if (view5 != null) {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if (textview3 != null) {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view4 != null) {
                        view4.setVisibility(View.GONE);
                    }
                    if (view5 != null) {
                        view5.setVisibility(View.GONE);
                    }
                    if (textview3 != null) {
                        textview3.setVisibility(View.GONE);
                    }
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view6 != null) {
                        view6.setVisibility(View.VISIBLE);
                    }
                    if (view7 != null) {
                        view7.setVisibility(View.VISIBLE);
                    }
                    if (textview4 != null) {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view6 != null) {
                        view6.setVisibility(View.GONE);
                    }
                    if (view7 != null) {
                        view7.setVisibility(View.GONE);
                    }
                    if (textview4 != null) {
                        textview4.setVisibility(View.GONE);
                    }
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view8 != null) {
                        view8.setVisibility(View.VISIBLE);
                    }
                    if (view9 != null) {
                        view9.setVisibility(View.VISIBLE);
                    }
                    if (textview5 != null) {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(new ScrollRunnable2(this, scrollview));
                        }
                    }
                } else {
                    if (view8 != null) {
                        view8.setVisibility(View.GONE);
                    }
                    if (view9 != null) {
                        view9.setVisibility(View.GONE);
                    }
                    if (textview5 != null) {
                        textview5.setVisibility(View.GONE);
                    }
                }
            }
        } else if (i1 == 3) {
            // A pending item picks one of three lookups; without one, TrackInfoErrorRunnable10 is
            // posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI matches lastMetadataHtml skips the fetch and shows
                    // empty metadata.
                    if (isNewStreamUrl(item.getUri())) {
                        pendingItem = item;
                        TrackLoadCallback5 metadatacallback = new TrackLoadCallback5(this, item);
                        MetadataFetchTask streamstatustask = new MetadataFetchTask(metadatacallback);
                        metadataTask = streamstatustask;
                        streamstatustask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackResultCallback callback = new TrackResultCallback(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask assetmetadatatask = new AssetMetadataTask(callback);
                        metadataTask = assetmetadatatask;
                        try {
                            String s = item.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            // An asset path is prefixed with the playlist folder: folder "audio"
                            // and URI "a.mp3" open "audio/a.mp3". A null or empty folder uses the
                            // URI as it is.
                            String s4 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                            assetmetadatatask.execute(new AssetFileDescriptor[]{getAssets().openFd(s4)});
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streaminfotask = new StreamInfoTask(callback);
                        metadataTask = streaminfotask;
                        streaminfotask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorRunnable10(this));
            }
        }
    }

    /**
     * Ticks the submenu items that match the stored play order and repeat mode, so the menu agrees
     * with the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                int i1;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    i1 = R.id.shuffle_mode_off;
                } else {
                    i1 = R.id.shuffle_mode_on;
                }
                MenuItem menuitem1 = submenu.findItem(i1);
                if (menuitem1 != null) {
                    menuitem1.setChecked(true);
                }
            }
        }
        MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
        if (menuitem2 != null) {
            SubMenu submenu1 = menuitem2.getSubMenu();
            if (submenu1 != null) {
                int j1;
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode) {
                    case OFF:
                        j1 = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        j1 = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        j1 = R.id.repeat_mode_all;
                        break;
                    default:
                        j1 = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuitem3 = submenu1.findItem(j1);
                if (menuitem3 != null) {
                    menuitem3.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable list, the manager's last status decides. EXPANDED expands again and SAVED
     * reloads the file with a one-day maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Audio145930_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                long l1 = 3600L * 24L * 1000L;
                loadPlaylist(l1);
            }
        }
    }

    /**
     * The list view state is kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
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
     * Marks that the activity is being carried across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list view state and every value that onCreate reads back, including the dialog
     * scroll position while dialog 2 is showing. GettingTrackInfo is written only when a lookup is
     * pending.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastMetadataHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                scrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service once, registers the receivers and refreshes the seek bar. Each
     * receiver is created and registered only while its field is null, and onStop nulls the field
     * again, so each start after a stop registers every receiver exactly once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind uses the START action, and serviceBindRequested blocks a second bind until
        // onStop.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio145930$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio145930$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter(
                    "com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio145930$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentfilter2);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (cacheReceiver == null) {
            IntentFilter intentfilter3 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Audio145930$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, intentfilter3);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // This also runs before the service connects; the bar is then found and, since
        // isCurrentPlaylist is false, disabled.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145930 audio) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    final void refreshCacheState() {
        clearCacheState(this);
        trackInfoTask = new CacheSyncTask9();
        trackInfoTask.owner = this;
        trackInfoTask.execute();
    }

    /**
     * Saves an expandable list unless the manager is busy, then cancels the cache-state task,
     * unbinds the playback service, unregisters the receivers and unbinds the cache service. The
     * cached title and seek bar views are dropped so they are looked up again, and the spinner is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio145930_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding when only a bind was requested still releases the connection that bindService
        // registered.
        if (serviceBound || serviceBindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
            unbindService(cacheConnection);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }
}
