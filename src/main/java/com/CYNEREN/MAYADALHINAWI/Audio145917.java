/*
 * Shows one built-in playlist as a list under a set of player controls, and drives playback
 * through AudioService and downloads through AudioCacheService. The playlist is either built
 * straight from resource arrays or, when Playlist.isExpandable says so, loaded from or expanded
 * into a JSON file by Audio145917_PlaylistManager, which answers through broadcasts. The receiver
 * classes turn those broadcasts into calls on this activity's package-private fields and static
 * helpers. Shuffle and repeat modes live in shared preferences and are pushed into both the
 * activity's playlist and the service's. Services are bound and receivers registered in onStart
 * and released in onStop.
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
 * Fields and static helpers without private access are the ones the receiver, connection and task
 * classes reach into, so changing their meaning affects those classes too.
 */
public class Audio145917 extends SherlockListActivity implements View.OnClickListener {

    private static boolean DEBUG_ENABLED = true;

    /**
     * The same file name goes to the playlist manager for loading, saving and expanding, so all
     * three work on one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio145917_playlist.json";
    /**
     * Name given to every playlist built here, both from resource arrays in onCreate and by
     * expandPlaylist.
     */
    private static final String PLAYLIST_RESOURCE_NAME = "Audio145917/playlist_608572_608504_145917";

    // Shared preferences holding the shuffle and repeat modes
    private static final String MODE_PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
    /**
     * Both modes are stored as enum names and read back with valueOf. Renaming a PlayOrder or
     * RepeatMode constant makes an already stored value fail to parse.
     */
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Index of the track the service should play, sent with each play intent.
     */
    private static final String EXTRA_TRACK_INDEX = "com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX";
    /**
     * Sent as 0 with the bind intent in onStart and with the play button's intent.
     */
    private static final String EXTRA_PLAYER_TYPE = "com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE";

    private static final int SEEKBAR_UPDATE_MILLISECONDS = 1000;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; the L suffix makes the product a long.
     */
    private static final long AUTOREFRESH_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24L;  // 24 hours

    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static HomeAsUpHelper sHomeAsUpHelper = new HomeAsUpHelper();

    /**
     * Each KEY_ value names one bundle entry written in onSaveInstanceState and read back in
     * onCreate; renaming a value loses that entry for state saved under the old name.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_METADATA_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Keys in the activity's own preferences for the list scroll position: saveListPosition writes
     * them and updateListAdapter reads them back.
     */
    private static final String LIST_INDEX_PREF_NAME = "listIndex";
    private static final String LIST_TOP_PREF_NAME = "listTop";

    /**
     * Ids passed to showDialog, which onCreateDialog builds and onPrepareDialog fills.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int CM_MAKE_RINGTONE = 1;
    /**
     * Each menu entry's item id is the row position, so onContextItemSelected picks the action by
     * group alone; two groups must never share a number.
     */
    private static final int CM_MAKE_NOTIFICATION = 2;
    private static final int CM_MAKE_ALARM = 3;
    private static final int CM_SHARE = 4;
    private static final int CM_GET_TRACK_INFO = 6;
    private static final int CM_DOWNLOAD_AND_PLAY = 11;
    private static final int CM_DOWNLOAD = 12;
    private static final int CM_CANCEL_DOWNLOAD = 13;
    private static final int CM_PLAY_TRACK_ONLY = 14;
    private static final int CM_PLAY_TRACK_AND_CONTINUE = 15;
    private static final int CM_PAUSE_TRACK = 16;
    private static final int CM_STOP_TRACK = 17;
    private static final int CM_RESET_POSITION = 18;
    private static final int CM_UNDO_CACHE_THIS_TRACK = 19;

    private Audio145917$PlaylistManagerReceiver mPlaylistManagerReceiver;
    private Audio145917$AudioCacheServiceReceiver mAudioCacheServiceReceiver;
    /**
     * Holds at most one cache-state task: refreshCacheState cancels the old one before starting
     * another, and onStop cancels it.
     */
    private CacheRefreshTask7 mCacheRefreshTask;

    // For get info
    private View mTrackInfoView;
    /**
     * Scroll offset of the track info text, saved with the instance state and set back to 0 by
     * resetTrackInfoScroll.
     */
    int mTrackInfoScrollY;
    /**
     * The track info fields feed onPrepareDialog, which hides each section whose value is null or
     * empty.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    /**
     * Item whose info is being fetched; it is saved with the instance state so a restored activity
     * still knows the fetch was in progress.
     */
    AudioItem mGettingTrackInfoItem;
    /**
     * The running metadata fetch, if any; onDestroy cancels it and postTrackInfo clears it.
     */
    MetadataTask metadataTask;
    /**
     * Compared by isNewTrack with a stream URI; volatile, so each read sees the latest write from
     * any thread.
     */
    volatile String lastMetadataHtml;

    /**
     * Decided in onCreate and saved with the instance state; onRestart and onStop act on the
     * playlist manager only while it is true.
     */
    private boolean playlistIsExpandable;

    // Controls whether playback restarts from the first track once the playlist is shown.
    boolean mNeedsPlaylistSync;
    /**
     * Set to true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean mConfigChanging;
    // From onSaveInstanceState()
    private Parcelable mListState;

    /**
     * Null before the options menu exists and whenever the refresh item was removed from it.
     */
    private MenuItem mRefreshMenuItem;
    /**
     * Remembers a spinner request made while mRefreshMenuItem was still null; onCreateOptionsMenu
     * shows the spinner once the item exists.
     */
    private boolean mProgressWhenActionReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is true only for an expandable
     * playlist.
     */
    private boolean mNeedRefreshAction;
    /**
     * Restored in onCreate and saved in onSaveInstanceState; onPrepareDialog fills the track info
     * dialog only while it is true.
     */
    boolean mShowingTrackInfo;
    /**
     * Added to a list position to get the playlist index in the click and context menu handlers.
     */
    private int mListOffset;

    /**
     * The playlist the list shows; it is null until a playlist is built or loaded, and the
     * receivers replace it.
     */
    Playlist mPlaylist;
    PlaylistLoadTask mPlaylistLoadTask;

    /**
     * Looked up lazily, set to null in onStop and looked up again by refreshSeekBar.
     */
    SeekBar mSeekBar;
    TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private TextView mTrackTitleView;
    private ImageView mBackgroundImage;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;

    /**
     * Last text given to setTrackTitleText; it is saved with the instance state and compared with
     * the no-track string by the service receiver.
     */
    String mStatusText;

    /**
     * The bound player service, or null; nearly every use checks for null first, and onDestroy
     * drops it.
     */
    AudioService mAudioService;
    private Audio145917$AudioServiceReceiver mAudioServiceReceiver;
    boolean mCacheServiceBound;
    AudioCacheService mAudioCacheService;

    // Ringtones etc.
    private Audio145917$SetRingtoneReceiver mSetRingtoneReceiver;

    int mThemeId = -1;
    private PlayerType mPlaybackSource = PlayerType.STREAM;
    private Toast mToast = null;
    /**
     * mServiceBound and mBindPending together stop onStart and playTrackAt from binding twice;
     * onStop unbinds when either is set and clears both.
     */
    boolean mServiceBound = false;
    private boolean mBindPending = false;  // remember we're trying to bind

    /**
     * Each flag decides whether the matching context menu entry is offered and acted on.
     */
    private boolean mRingtoneEnabled = true;
    private boolean mNotificationEnabled = true;
    private boolean mAlarmEnabled = true;
    private boolean mShareEnabled = true;
    private boolean mShareProviderEnabled = true;

    boolean mDownloadingPlaylist = false;
    /**
     * Created along with the activity, so posted tasks run on the thread that built it, the main
     * thread for an activity.
     */
    private final Handler mHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int mDisplayRotation = -1;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnection5(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection16(this);
    /**
     * Drives the blinking of the current time through VisibilityBlinkTask; startTimeBlinking and
     * stopTimeBlinking switch it.
     */
    ProgressIndicator timer = new ProgressIndicator(new VisibilityBlinkTask(this));
    /**
     * Whether the blinking current time shows; VisibilityBlinkTask flips it on each run.
     */
    boolean blinkVisible;
    /**
     * Posted by refreshSeekBar 1000 ms ahead while the service plays.
     */
    Runnable refreshRunnable = new ProgressUpdateTask2(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (album, artist, year)", keeping only the non-empty parts in that order, then
     * appends the URI after a space for a remote item and wraps the result in the listening_to
     * string. For example, title "Intro" with only the artist "Band" set gives "Intro (Band)"; an
     * item with no title falls back to its URI, and a null item or empty URI gives an empty label,
     * which is still wrapped.
     */
    private String getTrackLabel(AudioItem item) {
        String returnTrackLabel;

        if (item != null) {
            returnTrackLabel = item.getTitle();
            if (returnTrackLabel != null && returnTrackLabel.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses are added only when at least one part exists, so a bare title
                // stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    returnTrackLabel += " (";  // NON-NLS
                    if (hasAlbum) {
                        returnTrackLabel += album;
                        if (hasArtist) {
                            returnTrackLabel += ", " + artist;  // NON-NLS
                        }
                        if (hasYear) {
                            returnTrackLabel += ", " + year;  // NON-NLS
                        }
                    } else if (hasArtist) {
                        returnTrackLabel += artist;
                        if (hasYear) {
                            returnTrackLabel += ", " + year;  // NON-NLS
                        }
                    } else if (hasYear) {
                        returnTrackLabel += year;
                    }
                    returnTrackLabel += ")";
                }

                if (item.isRemote()) {
                    if (returnTrackLabel.length() > 0) {
                        returnTrackLabel += " ";
                    }
                    returnTrackLabel += item.getUri();
                }
            } else {
                // No title -- use the URI
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    returnTrackLabel = item.getUri();
                } else {
                    returnTrackLabel = "";
                }
            }
        } else {
            returnTrackLabel = "";
        }

        // Runs in every case, so even an empty label comes back inside the listening_to format.
        returnTrackLabel = getString(R.string.listening_to, returnTrackLabel);

        return returnTrackLabel;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and, for a ringtone, that the device has a phone radio. Only
     * then does it start SetRingtoneService with the item, the playlist folder and the type; the
     * outcome comes back as broadcasts to SetRingtoneReceiver. Each failed check shows a long
     * toast instead.
     */
    private void setAsRingtone(int listIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which ends in the could-not-get-item toast.
                if (mPlaylist.isValidIndex(listIndex)) {
                    item = mPlaylist.getItem(listIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws IllegalArgumentException for any type other
                        // than ringtone, notification or alarm, and this message and the one for
                        // missing storage both call it.
                        String errorMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    } else if (hasCellularRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    } else {
                        // A ringtone is of no use without a phone radio.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only starts the manager's LOAD action and returns; the result arrives later as a playlist
     * manager broadcast. onCreate passes 0 while track info is shown or being fetched and 24 hours
     * otherwise, and onRestart always passes 24 hours.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillisecs) {
        // start an intent (asynchronous)
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.LOAD", null, this, Audio145917_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        startService(intent);
    }

    /**
     * Creates the list adapter on first use and afterwards only swaps in the current playlist,
     * then scrolls back to the position stored by saveListPosition (0 and 0 if none). When
     * mNeedsPlaylistSync is set and both playlist and service exist, it starts the first track if
     * the service is stopped, or paused on another playlist, and clears the flag; without a
     * playlist or service the flag stays set for the next call.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio145917);
                setListAdapter(adapter);
            } else {
                // The cast assumes the adapter installed earlier is a PlaylistAdapter, which this
                // method always creates.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int savedIndex = prefs.getInt(LIST_INDEX_PREF_NAME, 0);
                int savedTop = prefs.getInt(LIST_TOP_PREF_NAME, 0);

                // Index is the first visible row and top its pixel offset from the list top.
                getListView().setSelectionFromTop(savedIndex, savedTop);
            }

            if (mNeedsPlaylistSync && mPlaylist != null &&
                    mAudioService != null) {
                boolean servicePlayingPlaylist = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
                // For example, a service paused on this same playlist keeps its place, while one
                // paused on a different playlist is switched to track 0 of this one.
                if (mAudioService.isStopped() ||
                    (mAudioService.isPaused() && !servicePlayingPlaylist)) {
                    playTrackAt(0);
                }
                mNeedsPlaylistSync = false;
            }
        }
    }

    /**
     * This and the other static wrappers let the receiver, connection and task classes call
     * private members of the activity.
     */
    static void refreshListAdapter(Audio145917 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Fills the track info fields for a live stream. With metadata, the title becomes the item
     * title, two line separators and the current song title, and the stream block gets five lines:
     * online or offline (any non-zero status counts as online), current and unique listeners,
     * peak, maximum and bitrate. Without metadata, the title is the item's own and the stream
     * block is empty. Artist, album and year are always cleared and the description comes from the
     * item.
     */
    static void setStreamTrackInfo(Audio145917 activity, AudioItem item, TrackMetadata trackMetadata) {
        // Compared by reference with TrackMetadata.empty(), the value onPrepareDialog passes when
        // the stream URI is not new.
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (trackMetadata.getSongTitle().length() > 0) {
                activity.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
            } else {
                activity.mTrackInfoTitle = item.getTitle();
            }
            activity.mTrackInfoShoutcast = new StringBuilder()
                    .append(trackMetadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackMetadata.getCurrentListeners()),
                            Integer.valueOf(trackMetadata.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackMetadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackMetadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(trackMetadata.getBitrate())))
                    .toString();
        } else {
            activity.mTrackInfoTitle = item.getTitle();
            activity.mTrackInfoShoutcast = "";
        }
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and item first, so no fetch counts as running, then posts the display to the
     * handler; a fetch callback running on another thread reaches the UI this way.
     */
    private void postTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
        metadataTask = null;
        mGettingTrackInfoItem = null;

        if (mHandler != null) {
            mHandler.post(new ShowLoadedTrackTaskV2(this, item, trackMetadata));
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
     */
    private void updateShuffleIndicator(final PlayOrder shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the order on the activity's playlist and shuffles it when switching to SHUFFLE, then
     * does the same to the service's playlist. The service playlist is reshuffled only when
     * mPlaylist is null or the two do not report the same order. The indicator, the stored
     * preference and an optional toast follow.
     */
    private void setShuffleMode(PlayOrder newShuffleMode, String toastMessage) {
        // Playlist shuffle mode
        if (mPlaylist != null) {
            mPlaylist.setPlayOrder(newShuffleMode);
            if (newShuffleMode == PlayOrder.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }
        // AudioService shuffle mode
        Playlist servicePlaylist = null;
        if (mAudioService != null) {
            servicePlaylist = mAudioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newShuffleMode);
            if (newShuffleMode == PlayOrder.SHUFFLE && (mPlaylist == null || !servicePlaylist.hasSameOrder(mPlaylist))) {
                servicePlaylist.shuffle();
            }
        }

        // Indicator
        updateShuffleIndicator(newShuffleMode);

        // Save preferences
        SharedPreferences prefs = getSharedPreferences(MODE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name; getShuffleMode parses it back with valueOf.
                editor.putString(KEY_PLAYLIST_MODE, newShuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode2) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null) {
            switch (repeatMode2) {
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
     * Updates service, playlist, indicator and shared preferences, then shows the toast.
     *
     * @param repeatMode2 the mode to go to
     * @param toastMessage message to show, or null for none
     */
    private void setRepeatMode(RepeatMode repeatMode2, String toastMessage) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(repeatMode2);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(repeatMode2);
        }
        updateRepeatIndicator(repeatMode2);

        SharedPreferences prefs = getSharedPreferences(MODE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name for getRepeatMode to parse back.
                editor.putString(KEY_REPEAT_MODE, repeatMode2.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service plays this activity's
     * playlist; in every other case the play button shows instead, so exactly one of the two is
     * visible once both are found.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean servicePlayingPlaylist = isPlaying && isServicePlayingPlaylist();
        // Play
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (servicePlayingPlaylist) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
        // Pause
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (servicePlayingPlaylist) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache
     * service's local path for it.
     */
    static boolean isCached(Audio145917 activity, String uri) {
        return activity.mAudioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.mAudioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Null never counts as new; a URI equal to lastMetadataHtml is not new either, so
     * onPrepareDialog then shows empty metadata without fetching.
     */
    private boolean isNewTrack(String trackUrl) {
        boolean newTrack = (trackUrl != null && !trackUrl.equals(lastMetadataHtml));
        return newTrack;
    }

    /**
     * Marks the index as current, hands the whole playlist to the service, turns autoplay off and
     * sends a play intent carrying the index. It then binds when not yet bound, or otherwise
     * refreshes the seek bar right away.
     */
    private void playTrackAt(int playIndex) {
        if (mPlaylist != null) {
            // Set the current track in the Playlist.
            mPlaylist.setCurrentIndex(playIndex);
        }

        // Needs the list adapter to be installed already; a null adapter here throws.
        AudioItem itemPlaying = (AudioItem) getListAdapter().getItem(playIndex);
        if (itemPlaying != null && mAudioService != null) {
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.refresh();
            mAudioService.setAutoPlay(false);
            Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, playIndex);
            startService(intent);

            // reset any "no item" title
            mTrackTitleView = null;  // will be inflated as needed

            // bind (for seek bar) - after service has this new playlist
            if (!mServiceBound) {
                // Marks the bind as pending so onStart does not bind again and onStop still
                // unbinds.
                mBindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    static void showTrackInfo(Audio145917 activity, AudioItem item, TrackMetadata trackMetadata) {
        activity.postTrackInfo(item, trackMetadata);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the track it is on. If the
     * service already holds a playlist that differs from the activity's but is the same playlist,
     * the current index is taken from the service's playlist when it matches the service's current
     * item. Otherwise the item is looked up in the new playlist, first by item and then by URI.
     * For example, a service on index 3 whose item matches gives index 3; with index -1 and the
     * item found at 5, it gives 5.
     */
    static void syncServicePlaylist(Audio145917 activity, Playlist playlist) {
        if (activity.mAudioService != null && playlist != null) {
            Playlist servicePlaylist = activity.mAudioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before every isEqualTo check made here.
                Playlist.prepareComparison();
                // Compares against activity.mPlaylist, which the playlist receiver sets to this
                // same playlist just before calling.
                if (!servicePlaylist.isEqualTo(activity.mPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        // Returning here skips setPlaylist, so a service playing a different
                        // playlist keeps it.
                        return;
                    }
                    int servicePlaylistPos = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistPos == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistPos),
                            activity.mAudioService.getCurrentItem())) {
                        AudioItem currentAudioItem = activity.mAudioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            // First try to match the item; if there's no match, try the URI.
                            servicePlaylistPos = playlist.indexOf(currentAudioItem);
                            if (servicePlaylistPos == -1) {
                                servicePlaylistPos = playlist.indexOfUri(currentAudioItem.getUri());
                            }
                        } else {
                            servicePlaylistPos = -1;
                        }
                    }
                    // An index still -1 or out of range leaves the playlist's own current index
                    // alone.
                    if (playlist.isValidIndex(servicePlaylistPos)) {
                        playlist.setCurrentIndex(servicePlaylistPos);
                    }
                }
                // The player state is copied whether or not the playlists were equal.
                playlist.setPlayerState(activity.mAudioService.getState());
            }
            // Reached also when the service had no playlist yet; then the new one is simply handed
            // over.
            activity.mAudioService.setPlaylist(playlist);
            activity.mAudioService.refresh();
        }
    }

    static void updatePlayPause(Audio145917 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if (message != null && message.length() > 0) {
            if (mToast == null) {
                // One toast is reused so that new messages replace the shown one.
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(message);
                mToast.show();
            }
        }
    }

    static boolean checkNewTrack(Audio145917 activity, String trackUrl) {
        return activity.isNewTrack(trackUrl);
    }

    /**
     * Returns the display name of a RingtoneManager type and throws IllegalArgumentException for
     * any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);  // NON-NLS
        }
        return name;
    }

    private void setTotalTimeText(String timeText) {
        if (mTotalTimeView == null) {
            mTotalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (mTotalTimeView != null) {
            mTotalTimeView.setText(timeText);
        }
    }

    /**
     * Returns the value it stored so a caller can use it in an expression.
     */
    static int resetTrackInfoScroll(Audio145917 activity) {
        activity.mTrackInfoScrollY = 0;
        return 0;
    }

    /**
     * Looks the view up once and caches it; nothing is shown while the layout lacks it.
     */
    final void setCurrentTimeText(String timeText) {
        if (mCurrentTimeView == null) {
            mCurrentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (mCurrentTimeView != null) {
            mCurrentTimeView.setText(timeText);
        }
    }

    /**
     * Returns null so a caller can assign the result in an expression.
     */
    static AudioItem clearGettingTrackInfoItem(Audio145917 activity) {
        activity.mGettingTrackInfoItem = null;
        return null;
    }

    /**
     * Builds an empty-named playlist shell with the stored modes, makes it the manager's current
     * playlist and starts the EXPAND action with the four resource array ids and the file name,
     * asking the manager to save afterwards. The result arrives as a PLAYLIST_EXPANDED or ERROR
     * broadcast. If the builder returns null, a toast explains and the list is redrawn with the
     * playlist already held.
     */
    final void expandPlaylist() {
        // start an intent (asynchronous)
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145917_PlaylistManager.class);

        Playlist playlist2 = new PlaylistExpander(this)
                .setName(PLAYLIST_RESOURCE_NAME)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (playlist2 != null) {
            // The shell travels through the manager's static slot, which is set before the service
            // is started.
            Audio145917_PlaylistManager.setCurrentPlaylist(playlist2);

            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145917_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145917_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145917_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145917_track_types);

            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // Shows the spinner now, or defers it until the options menu exists.
            showPlaylistProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * mStatusText is recorded even when the view is missing, so the text is still saved with the
     * instance state.
     */
    final void setTrackTitleText(String titleText) {
        mStatusText = titleText;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(titleText);
        }
    }

    /**
     * Returns null so a caller can assign the result in an expression.
     */
    static MetadataTask clearMetadataTask(Audio145917 activity) {
        activity.metadataTask = null;
        return null;
    }

    /**
     * Reads the stored mode, defaulting to OFF. Enum.valueOf never returns null (it throws for an
     * unknown name), so the fallback to the playlist, the service or OFF runs only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences(MODE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        // If there's no repeat mode selected, choose the Playlist or AudioService value.
        if (repeatMode == null) {
            if (mPlaylist != null) {
                repeatMode = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                repeatMode = mAudioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads the stored order, defaulting to SEQUENTIAL. As with getRepeatMode, valueOf throws on
     * an unknown stored name and never returns null, so the fallbacks only cover a null
     * preferences object.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;

        SharedPreferences prefs = getSharedPreferences(MODE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString(KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (mPlaylist != null) {
                shuffleMode = mPlaylist.getPlayOrder();
            } else if (mAudioService != null) {
                shuffleMode = mAudioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row, its pixel offset, and, when a playlist exists, its player
     * state name and current index, all in the activity's own preferences.
     */
    private void saveListPosition() {
        int savedIndex = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // Child 0 is the first visible row; an empty list has no child, and the offset becomes 0.
        int savedTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_PREF_NAME, savedIndex);
                editor.putInt(LIST_TOP_PREF_NAME, savedTop);

                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }

                // commit writes synchronously, so the position is on disk before onPause returns
                // or the refresh starts.
                editor.commit();
            }
        }
    }

    /**
     * True only with a service, a playlist and the service holding the same playlist; most UI
     * updates and the receiver's work depend on it.
     */
    final boolean isServicePlayingPlaylist() {
        return mAudioService != null && mPlaylist != null && mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
    }

    static void stopTimeBlinking(Audio145917 activity) {
        // Forces the time visible after stopping, so the text is not left hidden mid-blink;
        // nothing happens until the time view has been looked up.
        if (activity.timer != null && activity.mCurrentTimeView != null) {
            activity.timer.stopBlinking();
            activity.mCurrentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasCellularRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order: the service's now-playing text wrapped in listening_to
     * (skipped when it is the no-track string), followed by the current item's URI if that item is
     * remote; else the label of the playlist's current item; else listening_to around the app
     * title. For example, a remote track with empty now-playing text shares only its URI.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (mAudioService != null && mAudioService.hasTrack()) {
            String nowPlayingText = mAudioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = mAudioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUri();
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            shareText = getTrackLabel(mPlaylist.getCurrentItem());
        }
        String text = shareText.length() == 0 ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, mThemeId)) : shareText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Without the menu item the request is remembered in mProgressWhenActionReady, and
     * onCreateOptionsMenu calls this again once the item exists.
     */
    private void showPlaylistProgress() {
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mProgressWhenActionReady = false;
        } else {
            mProgressWhenActionReady = true;
        }
    }

    /**
     * Looks the seek bar up if needed, then puts bar and time back to zero.
     */
    static void resetSeekBar(Audio145917 activity) {
        if (activity.mSeekBar == null) {
            activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.mSeekBar != null) {
            activity.mSeekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    final void hidePlaylistProgress() {
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(null);
        }
        // Also drops a deferred spinner request, so onCreateOptionsMenu does not show it later.
        mProgressWhenActionReady = false;
    }

    /**
     * Looks the seek bar up afresh on every call. It is enabled only while the service plays this
     * playlist: the maximum is set from the duration, and a position or duration of -1 shows 0:00.
     * While playing, refreshRunnable is scheduled 1000 ms ahead. A new change listener is
     * installed and the buttons are updated; in every other case the bar is disabled.
     */
    final void refreshSeekBar() {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        if (mSeekBar != null) {
            if (mAudioService != null && isServicePlayingPlaylist()) {
                mSeekBar.setEnabled(true);

                if (mAudioService.hasTrack()) {
                    mSeekBar.setMax(mAudioService.getDuration());

                    if (mTrackTitleView == null) {
                        setTrackTitleText(mAudioService.getNowPlayingText());
                    }

                    int position = mAudioService.getPosition();  // -1 if no track

                    if (position != -1) {
                        mSeekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        mSeekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = mAudioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (mAudioService.isPlaying()) {
                        // Each call that finds the service playing schedules one more run of
                        // refreshRunnable.
                        mSeekBar.postDelayed(refreshRunnable, SEEKBAR_UPDATE_MILLISECONDS);
                    }
                } else {
                    mSeekBar.setProgress(0);
                }
                mSeekBar.setOnSeekBarChangeListener(new SeekBarListenerV22(this));

                updatePlayPauseButtons(mAudioService.isPlaying());
            } else {
                mSeekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist itself is handed to the manager through
     * setCurrentPlaylist, which is set before the service starts.
     */
    final void savePlaylist() {
        // Save playlist, overwriting what is already there
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.action.SAVE", null, this, Audio145917_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audio145917_PlaylistManager.setCurrentPlaylist(mPlaylist);

        startService(intent);
    }

    static void startTimeBlinking(Audio145917 activity) {
        // No-op while timer is null.
        if (activity.timer != null) {
            activity.timer.startBlinking();
        }
    }

    /**
     * Both indicators follow the stored preferences, not the playlist's own modes.
     */
    static void updateModeIndicators(Audio145917 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio145917 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearNeedsPlaylistSync(Audio145917 activity) {
        // Returns false so a caller can assign the result in an expression.
        activity.mNeedsPlaylistSync = false;
        return false;
    }

    static PlaylistLoadTask clearPlaylistLoadTask(Audio145917 activity) {
        activity.mPlaylistLoadTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index; pause and stop only send
     * the service's actions. Previous and next go through the service while it plays this
     * playlist, and otherwise only move the playlist's current index and redraw the rows, without
     * starting playback. The shuffle box toggles between the two orders and the repeat box cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.refresh();
                    Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    // The playlist's current index, or 0 without a playlist.
                    intent.putExtra(EXTRA_TRACK_INDEX, mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass()));
                } else if (mPlaylist != null) {
                    mPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
                } else if (mPlaylist != null) {
                    mPlaylist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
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
     * The menu item id is the row position set in onCreateContextMenu, so the playlist index is
     * that plus mListOffset. Each known group does its action and reports handled; an unknown
     * group returns the superclass's answer directly, and an item id of -1 goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = mListOffset + itemId;
            switch (item.getGroupId()) {
            case CM_MAKE_RINGTONE:
                if (mRingtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CM_MAKE_NOTIFICATION:
                if (mNotificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CM_MAKE_ALARM:
                if (mAlarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CM_SHARE:
                if (mShareEnabled) {
                    Intent intent;
                    if (mPlaylist != null) {
                        // getItem is called without a range check here, unlike setAsRingtone.
                        AudioItem audioItem = mPlaylist.getItem(index);
                        if (audioItem != null) {
                            String label = getTrackLabel(audioItem);
                            String text = label.length() == 0
                                    ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, mThemeId)) : label;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
            case CM_GET_TRACK_INFO:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        mGettingTrackInfoItem = audioItem;
                        // onPrepareDialog starts the actual fetch for mGettingTrackInfoItem.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case CM_DOWNLOAD_AND_PLAY:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    // Only cacheable tracks that are not live streams are downloaded.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (mAudioCacheService != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // a DOWNLOAD intent with the same autoplay flag goes to the service.
                            mAudioCacheService.startDownload(audioItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case CM_DOWNLOAD:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.startDownload(audioItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            case CM_CANCEL_DOWNLOAD:
                if (mPlaylist != null && mAudioCacheService != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        mAudioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case CM_PLAY_TRACK_ONLY:
                playTrackAt(index);
                break;
            case CM_PLAY_TRACK_AND_CONTINUE:
                playTrackAt(index);
                break;
            case CM_PAUSE_TRACK:
                // Pauses only when the row is the current track of the playlist the service holds.
                if (mAudioService != null && mPlaylist != null
                        && mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
                    mAudioService.refresh();
                    mAudioService.setAutoPlay(false);
                    startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                }
                break;
            case CM_STOP_TRACK:
                if (mAudioService != null && mPlaylist != null
                        && mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
                    mAudioService.refresh();
                    mAudioService.setAutoPlay(false);
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
                break;
            case CM_RESET_POSITION:
                if (mAudioService != null && mPlaylist != null) {
                    boolean changed;
                    // For the service's current track it seeks to 0 and zeroes the cached
                    // progress; for any other row it zeroes only the cached progress, which needs
                    // the cache service. The rows are redrawn only when one of these happened.
                    if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
                        mAudioService.refresh();
                        mAudioService.setAutoPlay(false);
                        mAudioService.seekTo(0);
                        if (mAudioCacheService != null) {
                            mAudioCacheService.setProgress(mPlaylist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (mAudioCacheService != null) {
                        mAudioCacheService.setProgress(mPlaylist.getItemUri(index), 0);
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
            case CM_UNDO_CACHE_THIS_TRACK:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        // With the cache service bound the file is removed directly; otherwise a
                        // DELETE intent carries the URI to the service.
                        if (mAudioCacheService != null) {
                            mAudioCacheService.removeFile(audioItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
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
     * Inflates the control bar, wires the buttons and theme, and restores saved state. It then
     * gets a playlist: when the manager is idle, an expandable playlist is loaded through the
     * manager and any other is built here from resource arrays and shown at once; when the manager
     * is busy, only the expandable flag and spinner are set up and the playlist arrives by
     * broadcast later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own root id instead of taking one from the
            // stub.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // An IllegalArgumentException from the parser leaves the view's default
                        // color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
        if (mThemeId == -1) {
            mThemeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, sHomeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, mThemeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio145917_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB: alpha 0x7F (127 of 255, about half opaque) over grey 0x333333.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showingOrGettingTrackInfo;
        if (savedInstanceState != null) {
            boolean showingTrackInfo = mShowingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastMetadataHtml = savedInstanceState.getString(KEY_LAST_METADATA_HTML);
            mGettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // A fetch still in progress counts the same as a shown dialog.
            showingOrGettingTrackInfo = mGettingTrackInfoItem != null ? true : showingTrackInfo;
            mTrackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            mTrackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            mTrackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            mTrackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            mTrackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            mTrackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            mTrackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            mStatusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (mStatusText != null) {
                setTrackTitleText(mStatusText);
            }
            mProgressWhenActionReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            mNeedRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            showingOrGettingTrackInfo = false;
        }
        // A fresh activity never restarts playback from the first track by itself.
        mNeedsPlaylistSync = false;
        if (!Audio145917_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145917_track_types,
                    R.array.Audio145917_track_files);
            if (playlistIsExpandable) {
                mNeedRefreshAction = true;
                // 24 hours normally, but 0 while track info is shown or being fetched.
                loadPlaylistWithMaxAge(!mShowingTrackInfo && !showingOrGettingTrackInfo ? AUTOREFRESH_MAX_AGE_MILLISECS : 0L);
            } else {
                mPlaylist = new PlaylistExpander(this)
                        .setName(PLAYLIST_RESOURCE_NAME)
                        .setTracks(this,
                                R.array.Audio145917_track_files,
                                R.array.Audio145917_track_titles,
                                R.array.Audio145917_track_descriptions,
                                R.array.Audio145917_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Set only on a fresh start; after a restore the saved values are kept.
                mNeedRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio145917_track_types, R.array.Audio145917_track_files);
            }
            if (Audio145917_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            mDisplayRotation = display.getRotation();
        }
    }

    /**
     * Each entry gets the row position as its item id, which onContextItemSelected turns back into
     * an index. Nothing is added for an invalid index or without a playlist. Track info, download
     * and cancel need an item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + mListOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
            AudioItem item = mPlaylist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CM_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    menu.add(CM_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(CM_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (mRingtoneEnabled && hasCellularRadio()) {
                menu.add(CM_MAKE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (mNotificationEnabled) {
                menu.add(CM_MAKE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (mAlarmEnabled) {
                menu.add(CM_MAKE_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (mShareEnabled) {
                menu.add(CM_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogHelper.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            // Kept in mTrackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll position.
            mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(mTrackInfoView).setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
                    .setOnCancelListener(new OnCancelResetListener(this)).create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener5(this));
                break;
            }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets a share intent built now, so it shows the track current when the
     * menu was created. The refresh item is kept only for an expandable playlist, and a spinner
     * deferred by showPlaylistProgress is shown once the item is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (mShareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (mNeedRefreshAction) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (mProgressWhenActionReady) {
                showPlaylistProgress();
            }
        } else {
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // cancel(true) also interrupts a fetch that is already running.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        mGettingTrackInfoItem = null;
        mAudioService = null;
        if (mBackgroundImage != null) {
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            mBackgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indexes are ignored; the superclass is called either way.
        int index = mListOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle choices return false even after acting, so MenuHelper and the superclass still see
     * them. The repeat choices count as handled only with a playlist; without one they also fall
     * through unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.stop:
            if (mAudioService != null) {
                startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The position is stored first so updateListAdapter can scroll back after the expanded
            // playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_all:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Runs on every pause, so the list position is always stored before the activity can be
        // stopped.
        saveListPosition();
        mConfigChanging = false;
    }

    /**
     * For the track info dialog, each section's heading, divider and text are shown when its field
     * has text and hidden otherwise. For the progress dialog it starts the fetch that fits the
     * item: a stream URI seen last time shows empty metadata at once, a new stream URI fetches
     * stream metadata, an asset reads from its file descriptor, and anything else runs a stream
     * info task. Without an item an error task is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView titleText = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleText.setText(mTrackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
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
                View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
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
                View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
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
                View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(mTrackInfoShoutcast);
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
                View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(mTrackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the text is laid
                            // out.
                            scrollView.post(new ScrollToPositionTask4(this, scrollView));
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
            AudioItem item = mGettingTrackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        mGettingTrackInfoItem = item;
                        TrackLoadCallback4 callback = new TrackLoadCallback4(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    mGettingTrackInfoItem = item;
                    InfoCallback callback = new InfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        metadataTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                            // For example, folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a
                            // null or empty folder leaves "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a failed open the fetch state is cleared and the info shown
                            // straight away from the item.
                            metadataTask = null;
                            mGettingTrackInfoItem = null;
                            if (mHandler != null) {
                                mHandler.post(new ImmediateLoadTask(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (mHandler != null) {
                mHandler.post(new TrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkedId;
                switch (repeatMode) {
                case OFF:
                    checkedId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedId = R.id.repeat_mode_all;
                    break;
                default:
                    checkedId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed: an EXPANDED status expands again and a SAVED
        // status reloads with a 24 hour age; any other status does nothing.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145917_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(AUTOREFRESH_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list and dropped in onResume.
        mListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Mark that we are in a changing configuration.
        mConfigChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);

        // The list state is kept both in the bundle and in mListState.
        mListState = getListView().onSaveInstanceState();
        instanceState.putParcelable("listState", mListState);

        if (mGettingTrackInfoItem != null) {
            instanceState.putParcelable(KEY_GETTING_TRACK_INFO, mGettingTrackInfoItem);
        }
        instanceState.putString(KEY_LAST_METADATA_HTML, lastMetadataHtml);

        instanceState.putBoolean(KEY_SHOWING_TRACK_INFO, mShowingTrackInfo);

        // The scroll offset is written only while the dialog is shown and its view exists;
        // otherwise no scroll entry is written and onCreate reads 0.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mTrackInfoScrollY = scrollView.getScrollY();
                instanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, mTrackInfoScrollY);
            }
        }

        instanceState.putString(KEY_TRACK_INFO_TITLE, mTrackInfoTitle);
        instanceState.putString(KEY_TRACK_INFO_ALBUM, mTrackInfoAlbum);
        instanceState.putString(KEY_TRACK_INFO_ARTIST, mTrackInfoArtist);
        instanceState.putString(KEY_TRACK_INFO_YEAR, mTrackInfoYear);
        instanceState.putString(KEY_TRACK_INFO_SHOUTCAST, mTrackInfoShoutcast);
        instanceState.putString(KEY_TRACK_INFO_DESCRIPTION, mTrackInfoDescription);

        instanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, mProgressWhenActionReady);
        instanceState.putBoolean(KEY_NEED_REFRESH_ACTION, mNeedRefreshAction);

        instanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        instanceState.putString(KEY_STATUS_TEXT, mStatusText);
    }

    /**
     * Binds to AudioService and AudioCacheService and registers the four receivers. onStop undoes
     * each, so they exist only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), mThemeId);

        // Read on every start, so a changed player preference takes effect here.
        mPlaybackSource = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if not already bound.
        if (!mServiceBound && !mBindPending) {
            mBindPending = true;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);

            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Get notified about AudioService state changes (for updating the play/pause/stop button UI).
        if (mAudioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            mAudioServiceReceiver = new Audio145917$AudioServiceReceiver(this);
            if (mAudioServiceReceiver != null) {
                registerReceiver(mAudioServiceReceiver, filter);
            }
        }

        if (mSetRingtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");  // NON-NLS
            filter2.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");  // NON-NLS
            filter2.addCategory("android.intent.category.DEFAULT");
            mSetRingtoneReceiver = new Audio145917$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(mSetRingtoneReceiver, filter2);
            }
        }

        if (mPlaylistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_LOADED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_SAVED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");  // NON-NLS
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.ERROR");  // NON-NLS
            filter.addCategory("android.intent.category.DEFAULT");
            mPlaylistManagerReceiver = new Audio145917$PlaylistManagerReceiver(this);
            if (mPlaylistManagerReceiver != null) {
                registerReceiver(mPlaylistManagerReceiver, filter);
            }
        }

        // The cache service is bound together with its receiver, and onStop lets both go.
        if (mAudioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            filter.addCategory("android.intent.category.DEFAULT");
            // The activity field must be set before registering, because onReceive uses it without
            // a null check.
            mAudioCacheServiceReceiver = new Audio145917$AudioCacheServiceReceiver();
            mAudioCacheServiceReceiver.activity = this;
            registerReceiver(mAudioCacheServiceReceiver, filter);
            // Bound only together with the receiver, so onStop can unbind it exactly when it
            // unregisters the receiver.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Uses whatever service reference is held at this moment; with none, the seek bar stays
        // disabled.
        refreshSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(Audio145917 activity) {
        if (activity.mCacheRefreshTask != null) {
            activity.mCacheRefreshTask.cancel(true);
            activity.mCacheRefreshTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // Cancels any earlier task first, so at most one runs.
        clearCacheState(this);
        mCacheRefreshTask = new CacheRefreshTask7();
        // The activity is given to the task before execute.
        mCacheRefreshTask.audio = this;
        mCacheRefreshTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist if it is not up to date.
        if (playlistIsExpandable && !Audio145917_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (mCacheRefreshTask != null) {
            mCacheRefreshTask.cancel(true);
            mCacheRefreshTask = null;
        }

        // Unbind from the AudioService.
        if (mServiceBound || mBindPending) {
            // Unbinds also while a bind is still pending, since bindService was already called.
            unbindService(audioServiceConnection);
            mServiceBound = false;
            mBindPending = false;
        }

        if (mAudioServiceReceiver != null) {
            unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }

        // Unregister the receiver that gets notifications from SetRingtoneService.
        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }

        if (mPlaylistManagerReceiver != null) {
            unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        if (mAudioCacheServiceReceiver != null) {
            unregisterReceiver(mAudioCacheServiceReceiver);
            mAudioCacheServiceReceiver = null;
            // The cache service is unbound exactly when its receiver is unregistered, matching
            // onStart.
            unbindService(cacheServiceConnection);
        }

        // Both views are looked up again when next needed.
        mTrackTitleView = null;

        mSeekBar = null;  // found again in refreshSeekBar()

        // Clears both the spinner and any deferred request.
        hidePlaylistProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves.
    }
}
