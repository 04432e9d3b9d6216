/*
 * Shows a list of audio tracks, plays them through a bound AudioService, and mirrors the service's
 * state in play and pause buttons, a seek bar and a title line. The playlist is either built at
 * once from resource arrays or, when Playlist.isExpandable says so, loaded, expanded and saved by
 * Audio145948_PlaylistManager. The manager hands its results back through a static
 * current-playlist slot and broadcasts. onStart binds the audio and cache services and registers
 * the broadcast receivers, and onStop unregisters them and unbinds. Context-menu groups route a
 * row to sound setting, sharing, caching and a track-info flow: a progress dialog runs a metadata
 * task, then a second dialog shows what it found. Repeat and shuffle modes live in shared
 * preferences and are copied onto both the list's playlist and the service's.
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

public class Audio145948
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * -1 means no theme has been resolved yet; onCreate asks MenuHelper.getThemeId only while the
     * value is still -1.
     */
    int themeId = -1;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Starts as STREAM and is read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    private Toast toast;
    /**
     * Null until a service connection supplies it, and set back to null in onDestroy.
     */
    AudioService audioService;
    /**
     * The list's own playlist. The service may hold a different one, and isPlayingPlaylist tells
     * the two apart.
     */
    Playlist playlist;
    boolean serviceBound;
    /**
     * Set as soon as bindService is called, before the connection reports back. This stops onStart
     * from binding twice, and lets onStop unbind a binding that never completed.
     */
    private boolean bindRequested;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean refreshRequested;
    /**
     * True when the track arrays need expanding by the playlist manager. The playlist is then
     * loaded, expanded and saved through the manager instead of being built in place.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateList with a bound service may start track 0; updateList clears it
     * after checking.
     */
    boolean needsListRefresh;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    private static boolean sFirstRun;
    /**
     * The cache-state task. Only one runs at a time, because refreshCacheState cancels the old one
     * before starting another.
     */
    private TrackListCacheTask refreshTask;
    /**
     * Added to list positions to turn them into playlist indexes, both in the row menu and on row
     * taps.
     */
    private int headerCount;
    /**
     * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * honours it and showRefreshing clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It becomes true for expandable playlists
     * and is carried across recreation in the bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * ListView scroll state carried from onSaveInstanceState or onRestoreInstanceState to
     * onResume, where it is applied once.
     */
    private Parcelable listState;
    private static HomeAsUpHelper homeAsUpHelper;
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    private TextView trackTitle;
    private View trackInfoView;
    /**
     * True while the track info dialog is up. It is saved, so a recreated activity asks for its
     * playlist with max age 0.
     */
    boolean trackInfoShowing;
    /**
     * Text for the track info dialog sections. fillTrackInfo sets these fields, onPrepareDialog
     * for dialog 2 shows each non-empty one, and they survive recreation through the instance
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured and saved only while that dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. It is non-null from choosing track info until the result
     * arrives, and it is saved so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    private final Handler handler;
    /**
     * Compared with a live stream's URI before a metadata fetch; a match skips the fetch. Being
     * volatile, a write made on one thread is seen by reads on another.
     */
    volatile String lastBadHtml;
    /**
     * The running metadata task, cancelled in onDestroy and cleared when its result arrives.
     */
    MetadataTask metadataTask;
    /**
     * Screen rotation captured at the end of onCreate; -1 before that.
     */
    private int displayRotation;
    /**
     * Last text put in the title line. It is kept so it survives recreation, and so the state
     * handlers can tell whether it reads no_track.
     */
    String statusText;
    PlaylistLoadTask loadTask;
    /**
     * Both connections are created once in the constructor, because unbindService must be given
     * the same ServiceConnection object that bindService received.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection secondaryConnection;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Drives the blinking of the current time while playback is paused.
     */
    ProgressIndicator progressIndicator;
    /**
     * Posted on the seek bar 1000 ms ahead whenever updateSeekBar finds the service playing.
     */
    Runnable positionUpdater;
    /** Flipped by TrackListBlinkRunnable on each blink of the current time. */
    boolean blinkVisible;
    
    /**
     * Static state shared by every instance; homeAsUpHelper decides in onCreate whether the action
     * bar shows home-as-up.
     */
    static 
    {
        sFirstRun = true;
        homeAsUpHelper = new HomeAsUpHelper();
    }
    
    /**
     * Sets the field defaults. The connections and runnables are handed this activity so their
     * callbacks can update it.
     */
    public Audio145948() {
        super();
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.refreshRequested = false;
        // Handler() binds to the looper of the thread building the activity, the main thread, so
        // runnables posted to it run there.
        this.handler = new Handler();
        this.displayRotation = -1;
        this.audioConnection = new TrackListServiceConnection(this);
        this.secondaryConnection = new TrackListCacheConnection(this);
        this.progressIndicator = new ProgressIndicator(new TrackListBlinkRunnable(this));
        this.positionUpdater = new TrackListProgressRunnable(this);
    }
    
    /**
     * Builds share text for one item: the title, then artist, album and year in parentheses joined
     * by commas, then the URI for remote items, all wrapped in the listening_to string. With title
     * Song, artist A, no album and year 1999 the inner text is Song (A, 1999). With no title, only
     * the URI is used. With neither, an empty string is formatted.
     */
    private String buildTrackText(final AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                string = title;
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of artist, album and year is
                // non-empty, so a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    string = string + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        string = string + album;
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        string = string + year;
                    }
                    string += ")";
                }
                // The URI is appended, after a space, only on the titled path; an untitled item
                // already shows its URI.
                if (audioItem.isRemote()) {
                    if (string.length() > 0) {
                        string += " ";
                    }
                    string += audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    string = audioItem.getUri();
                }
                else {
                    string = "";
                }
            }
        }
        else {
            string = "";
        }
        return this.getString(R.string.listening_to, string);
    }
    
    /**
     * Hands the item at index to SetRingtoneService together with its folder and sound type. A
     * toast refuses instead when external storage isn't mounted, there is no playlist or item, the
     * item is a live stream, or a ringtone is asked for on a device without a phone radio.
     */
    private void setAsSound(final int index, final int type) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.typeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.isPhoneCapable() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.typeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Maps a sound type to its label. 1, 2 and 4 match RingtoneManager.TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM, and any other value throws IllegalArgumentException.
     */
    private String typeLabel(final int type) {
        String label;
        switch (type) {
            case 1: {
                label = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                label = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                label = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return label;
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing how old it may be. The
     * outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver. onCreate passes 0 or 86400000 ms (24 hours); onRestart passes
     * 86400000.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.action.LOAD", null, this, Audio145948_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145948_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Attaches or refreshes the adapter with the current playlist, restores the scroll position
     * that savePosition stored, and starts the first track when a request is pending. A null list
     * view skips all of it.
     */
    void updateList(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the new playlist into the
            // existing adapter.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145948));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop default to 0, so a first run shows the top of the list.
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                this.getListView().setSelectionFromTop(listIndex, preferences.getInt("listTop", 0));
            }
            // First track playback starts when the service is stopped, or paused on another
            // playlist. The flag is then cleared, so this happens once per request.
            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    this.playTrack(0);
                }
                this.needsListRefresh = false;
            }
        }
    }
    
    /**
     * Receives fetched metadata. Clearing metadataTask and pendingItem first means a later
     * onSaveInstanceState no longer records a fetch in progress. The display work is posted to the
     * handler, so it runs on the main thread after this call returns.
     */
    void updateTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        this.metadataTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new TrackListShowInfoRunnable(this, item, metadata));
        }
    }
    
    // Fills the track info dialog fields from the item and, for live streams, its server metadata.
    void fillTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by identity, and it takes the plain path like null.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            // A blank line separates the item title from the stream's song title; single
            // separators split the status lines.
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads offline and any other value online. The following lines show
            // current and unique listeners, peak, maximum and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are set to empty strings on both paths, so onPrepareDialog hides
        // those three sections.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Sets the shuffle icon: only SHUFFLE shows it on, and SEQUENTIAL or any other order shows it
     * off.
     */
    private void updatePlayOrderIndicator(final PlayOrder playOrder) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies the order to the list's playlist and to the service's, stores it under
     * PLAYLIST_MODE, updates the indicator, and shows s as a toast when it is non-empty.
     */
    private void setPlayOrder(final PlayOrder playOrder, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            // The service's playlist is shuffled only when the list has no playlist or
            // hasSameOrder reports that the two orders differ.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist == null || !playlist.hasSameOrder(this.playlist))) {
                playlist.shuffle();
            }
        }
        this.updatePlayOrderIndicator(playOrder);
        // This is the same preferences file that getPlayOrder reads, so the choice is what later
        // calls and later launches see.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Sets the repeat icon for OFF, ONE_TRACK or ALL_TRACKS; any other value shows the off icon.
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies the mode to the service and the list's playlist, stores it under REPEAT_MODE,
     * updates the indicator, and shows s if non-empty. Unlike setPlayOrder, it sets the mode on
     * the service itself, not on the service's playlist.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Shows pause while playing and play otherwise, always setting the two buttons opposite each
     * other. The flag is forced false when the service holds another playlist, so the buttons
     * describe this list only.
     */
    private void setPlayingState(boolean b) {
        b = (b && this.isPlayingPlaylist());
        // The buttons are looked up lazily and kept in fields for later calls.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (b) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (b) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty, and a file already exists
     * at the cache's local path for it.
     */
    boolean isCached(final String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * True for any non-null string that differs from lastBadHtml; null gives false.
     */
    private boolean isDifferentFromLast(final String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }
    
    /**
     * Makes index the current track, gives the list's playlist to the service, and sends a play
     * intent carrying the index. If the service isn't bound yet, the same intent is also used to
     * bind; otherwise the seek bar is updated at once.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // Nothing starts when the adapter has no item at that position or the service isn't bound.
        if (((AudioItem)this.getListAdapter().getItem(index)) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing trackTitle makes the next updateSeekBar refill the title from the service's
            // now-playing text.
            this.trackTitle = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateSeekBar();
            }
        }
    }
    
    /**
     * Reuses one Toast, created on first use, and changes its text for each message. Empty or null
     * text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * Handles the transport buttons and the shuffle and repeat boxes. Play, pause and stop need
     * the bound service. Prev and next go through the service only while it plays this list;
     * otherwise they move the list's own selection and redraw the rows.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play: {
                    if (this.audioService != null) {
                        // The service gets this list's playlist first, so play starts this list
                        // even if the service held another.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refresh();
                        final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        int currentIndex;
                        if (this.playlist != null) {
                            currentIndex = this.playlist.getCurrentIndex();
                        }
                        else {
                            // Without a playlist, track 0 is requested.
                            currentIndex = 0;
                        }
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", currentIndex);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                        this.startService(intent);
                    }
                    break;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case R.id.stop: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case R.id.prev: {
                    if (this.isPlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    }
                    else if (this.playlist != null) {
                        this.playlist.previous();
                        final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (this.isPlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    }
                    else if (this.playlist != null) {
                        this.playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter2 != null) {
                            baseAdapter2.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other order becomes
                    // SEQUENTIAL.
                    if (this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
                        this.setPlayOrder(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        this.setPlayOrder(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                    // naming each new mode.
                    switch (this.getRepeatMode()) {
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Dispatches the row menu by group id. Item ids are list positions, which become playlist
     * indexes by adding headerCount. An id of -1 and unknown groups go to the superclass; every
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int index = itemId + this.headerCount;
        switch (menuItem.getGroupId()) {
            // Groups 1, 2 and 3 set the ringtone, notification and alarm sounds, each only while
            // its flag is enabled. Group 3 passes type 4, the alarm value.
            case 1: {
                if (this.ringtoneEnabled) {
                    this.setAsSound(index, 1);
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    this.setAsSound(index, 2);
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    this.setAsSound(index, 4);
                }
                break;
            }
            // Share sends plain text through ACTION_SEND, using the app title when the built text
            // is empty.
            case 4: {
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            String text = this.buildTrackText(item);
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, MenuHelper.getAppTitle(this, this.themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Track info parks the item in pendingItem and shows dialog 3; onPrepareDialog for
            // that dialog starts the metadata fetch.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(index);
                    if (item != null) {
                        item.getTrackType().isLiveStream();
                        this.pendingItem = item;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Groups 11 and 12 download a cacheable item that isn't a live stream; they differ
            // only in the autoplay flag, true for 11. With the cache service bound the download
            // starts directly; otherwise a DOWNLOAD intent starts the service.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(index);
                    if (item == null || !item.isCacheable() || item.getTrackType().isLiveStream()) {
                        break;
                    }
                    if (this.cacheService != null) {
                        this.cacheService.startDownload(item.getUri(), false, true);
                        break;
                    }
                    final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(index);
                    if (item == null || !item.isCacheable() || item.getTrackType().isLiveStream()) {
                        break;
                    }
                    if (this.cacheService != null) {
                        this.cacheService.startDownload(item.getUri(), false, false);
                        break;
                    }
                    final Intent intent2 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                    intent2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                    this.startService(intent2);
                }
                break;
            }
            // Cancelling needs the bound cache service; without it, this choice does nothing.
            case 13: {
                if (this.playlist != null && this.cacheService != null) {
                    final AudioItem item = this.playlist.getItem(index);
                    if (item != null) {
                        this.cacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the chosen row.
            case 14: {
                this.playTrack(index);
                break;
            }
            case 15: {
                this.playTrack(index);
                break;
            }
            // Groups 16 and 17 pause or stop only when the row is the current track of the
            // playlist the service holds; auto-play is turned off first.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Group 18 rewinds to 0. For the playing row, the service seeks and the cached
            // progress is reset. For other rows only the cached progress is reset, which needs the
            // cache service. The rows are redrawn only when one of these happened.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    }
                    else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else {
                        changed = false;
                    }
                    if (changed) {
                        final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Group 19 deletes the cached file, directly when the cache service is bound,
            // otherwise through a DELETE intent.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(index);
                    if (item != null) {
                        if (this.cacheService != null) {
                            this.cacheService.removeFile(item.getUri());
                            break;
                        }
                        final Intent intent3 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent3.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item.getUri());
                        this.startService(intent3);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }
    
    /**
     * Builds the controls, action bar and list, restores saved dialog and refresh state, and then
     * chooses how the playlist is obtained.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that fails to parse leaves the title in its default color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        final ImageButton imageButton2 = (ImageButton)this.findViewById(R.id.next);
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        final View viewById = this.findViewById(R.id.indicator_shuffle_box);
        if (viewById != null) {
            viewById.setOnClickListener(this);
        }
        final View viewById2 = this.findViewById(R.id.indicator_repeat_box);
        if (viewById2 != null) {
            viewById2.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = MenuHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            MenuHelper.setupActionBar(supportActionBar, false, Audio145948.homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio145948_background_image);
        }
        final View viewById3 = this.findViewById(R.id.background_frosting);
        if (viewById3 != null) {
            // 0x7F333333 is dark grey at alpha 0x7F, about half opacity, laid over the background
            // image.
            viewById3.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo = false;
        // Restores what onSaveInstanceState stored. A non-null GettingTrackInfo means recreation
        // interrupted a metadata fetch.
        if (bundle != null) {
            this.trackInfoShowing = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            final String message = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Putting the saved title back keeps it on screen until the service reports again.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.needsListRefresh = false;
        // When the manager isn't already loading, this activity starts the work. Otherwise it
        // waits for the manager's broadcast and only brings back the spinner.
        if (!Audio145948_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145948_track_types, R.array.Audio145948_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis;
                // With the info dialog up or its fetch interrupted, max age 0 is sent instead of
                // 86400000 ms (24 hours).
                if (this.trackInfoShowing || restoringTrackInfo) {
                    maxAgeMillis = 0L;
                }
                else {
                    maxAgeMillis = 86400000L;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                // A playlist that isn't expandable is built here from the resource arrays, with
                // the stored order and repeat mode, and shown at once.
                this.playlist = new PlaylistExpander(this).setName("Audio145948/playlist_608572_608504_145948").setTracks(this, R.array.Audio145948_track_files, R.array.Audio145948_track_titles, R.array.Audio145948_track_descriptions, R.array.Audio145948_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateList(listView);
            }
        }
        else {
            // On a fresh start during loading, expandability is computed here; after recreation it
            // came from the bundle.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145948_track_types, R.array.Audio145948_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio145948_PlaylistManager.isExpanding(this)) {
                this.showRefreshing();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust playback volume on this
        // screen.
        this.setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Builds the row menu. Each entry's item id is the row position, read back in
     * onContextItemSelected, and its group picks the action. Rows whose index is outside the
     * playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = adapterMenuInfo.position;
        if (this.playlist != null && this.playlist.isValidIndex(position + this.headerCount)) {
            final AudioItem item = this.playlist.getItem(position + this.headerCount);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    contextMenu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
                    contextMenu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                }
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with a phone radio, matching the check in
            // setAsSound.
            if (this.ringtoneEnabled && this.isPhoneCapable()) {
                contextMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track info dialog, and 3 the progress dialog shown while
     * metadata loads; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 0: {
                dialog = AboutDialogHelper.createDialog(this);
                break;
            }
            case 2: {
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its text fields and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackListOkListener(this)).setOnCancelListener(new TrackListDismissListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackListCancelListener(this));
                break;
            }
        }
        return dialog;
    }
    
    /**
     * Inflates the list menu and the default menu. The share provider gets the share intent as it
     * stands when the menu is created. The refresh item is kept only when needRefreshAction is
     * set, and a spinner requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshing();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata fetch and drops the item and service references. The background
     * view's drawables are cleared, so the view no longer holds the image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // The tapped position is offset by headerCount like the context menu's; a negative result
        // plays nothing.
        final int index = position + this.headerCount;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * Handles the list's own menu items; anything left unhandled goes to MenuHelper and then to
     * the superclass. The shuffle items apply the order but report false, so they also reach those
     * handlers. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so updateList can return to it
                // when the new playlist arrives.
                this.savePosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlayOrder(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlayOrder(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || MenuHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Saves the scroll position and current track each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePosition();
        this.configChanging = false;
    }
    
    /**
     * For dialog 2, fills the sections from the trackInfo fields while the dialog is marked
     * showing. For dialog 3, starts the metadata fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Every section below follows one rule. It is shown with its heading and rule line
            // when its text is non-empty. Otherwise all three are GONE, so no empty heading
            // remains.
            if (this.trackInfoShowing && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        // An empty or null title shows the track_has_no_title string.
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this setup
                            // instead of during it.
                            scrollView.post(new TrackListScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Live streams fetch server metadata, assets are read through a file descriptor, and
            // other items use StreamInfoTask. Each task reports to a listener holding this
            // activity and the item.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // A stream whose URI equals lastBadHtml skips the fetch and is given
                    // TrackMetadata.empty() straight away.
                    if (this.isDifferentFromLast(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final TrackListItemCallback streamListener = new TrackListItemCallback(this, pendingItem);
                        final MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
                        this.metadataTask = streamTask;
                        streamTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        this.updateTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final TrackListMetadataListener fileListener = new TrackListMetadataListener(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        final AssetMetadataTask assetTask = new AssetMetadataTask(fileListener);
                        this.metadataTask = assetTask;
                        try {
                            final String uri = pendingItem.getUri();
                            // Assets live under the playlist folder when there is one: folder
                            // music with uri a.mp3 opens music/a.mp3, and an empty or null folder
                            // opens a.mp3.
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.metadataTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackListInfoRunnable(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final StreamInfoTask uriTask = new StreamInfoTask(fileListener);
                        this.metadataTask = uriTask;
                        uriTask.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                // With no item to fetch, a runnable is posted instead.
                this.handler.post(new TrackListToastRunnable(this));
            }
        }
    }
    
    /**
     * Checks the submenu entries that match the stored order and repeat mode each time the menu is
     * prepared; a repeat mode outside the three known ones checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getPlayOrder() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                int checkedId;
                switch (this.getRepeatMode()) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                }
                final MenuItem item4 = subMenu2.findItem(checkedId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For expandable playlists, acts on the manager's last status: EXPANDED runs expansion again
     * and SAVED reloads the saved file with the 24-hour max age. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio145948_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Keeps the list state until onResume, when it is handed to the list view.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }
    
    /**
     * Marks a configuration change before the superclass collects its retained object.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only while a fetch is pending, and the dialog's scroll offset only while the dialog
     * is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.trackInfoShowing);
        if (this.trackInfoShowing && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Reads the player type, binds the audio service unless it is bound or a bind is pending,
     * registers each receiver not yet registered, and binds the cache service together with its
     * receiver. onStop nulls each receiver field, so every start registers them afresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if needed; the ServiceConnection receives it once
        // it is connected.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            // This receiver handles state, now-playing text, position, track-change and error
            // broadcasts from the audio service.
            final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (this.audioCacheServiceReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            // The activity is set before registration, so no broadcast reaches the receiver
            // without it.
            this.audioCacheServiceReceiver.activity = this;
            this.registerReceiver(this.audioCacheServiceReceiver, intentFilter4);
            this.bindService(new Intent(this, AudioCacheService.class), this.secondaryConnection, Context.BIND_AUTO_CREATE);
        }
        // The seek bar is brought up to date at once, in case the service is already bound.
        this.updateSeekBar();
    }
    
    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    static void clearCacheState(final Audio145948 activity) {
        if (activity.refreshTask != null) {
            activity.refreshTask.cancel(true);
            activity.refreshTask = null;
        }
    }
    
    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    final void refreshCacheState() {
        clearCacheState(this);
        // The task gets its activity before execute, so it has the activity when it runs.
        this.refreshTask = new TrackListCacheTask();
        this.refreshTask.activity = this;
        this.refreshTask.execute();
    }
    
    /**
     * Saves an expandable playlist unless a save is already running, then undoes what onStart did.
     * The cache-state task is cancelled, the audio service is unbound if bound or pending, each
     * receiver is unregistered, and the cache service is unbound with its receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio145948_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        // bindRequested also counts, so a bind whose connection never reported back is still
        // released.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
            this.unbindService(this.secondaryConnection);
        }
        // trackTitle and seekBar are dropped so the next start looks them up again; the refresh
        // spinner is hidden.
        this.trackTitle = null;
        this.seekBar = null;
        this.hideRefreshing();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
    
    /**
     * Stores the first visible row and its top pixel offset for updateList, plus the playlist's
     * player state and current track. With row 5 scrolled 40 px off the top, listIndex is 5 and
     * listTop -40, and setSelectionFromTop(5, -40) restores that view.
     */
    private void savePosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        // An empty list has no child view, so the offset is stored as 0.
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * Reads the repeat mode from the shared preferences, OFF when unset. Enum.valueOf never
     * returns null, so the playlist and service fallbacks apply only when the preferences object
     * is null; a stored name matching no constant throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.getRepeatMode();
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }
    
    /**
     * Reads the play order the same way as getRepeatMode, with SEQUENTIAL as the default and the
     * same fallbacks.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                return this.playlist.getPlayOrder();
            }
            if (this.audioService != null) {
                return this.audioService.getPlayOrder();
            }
            playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }
    
    /**
     * True only when the service is bound, the list has a playlist, and the service holds that
     * same playlist; the receivers and controls act on the service only then.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing telephony service counts as
     * capable.
     */
    private boolean isPhoneCapable() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }
    
    /**
     * Builds share text from what the service plays, falling back to the list's current item and
     * then to the app title. A now-playing text equal to no_track is skipped, and a remote item's
     * URI is appended after a space.
     */
    private Intent createShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.buildTrackText(this.playlist.getCurrentItem());
        }
        final String text = s.length() == 0 ? this.getString(R.string.listening_to, MenuHelper.getAppTitle(this, this.themeId)) : s;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }
    
    /**
     * If the refresh item doesn't exist yet, the request is remembered in startProgressWhenReady
     * and carried out in onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }
    
    /**
     * Clears a pending request as well as the spinner itself.
     */
    final void hideRefreshing() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }
    
    /**
     * Brings the seek bar, times, title and buttons in line with the service. The bar is enabled
     * only while the service plays this list; otherwise it is disabled and the rest is left alone.
     * A position or duration of -1 shows 0:00.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitle == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTimeTotal("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // The updater is posted here once, 1000 ms ahead, and only while playing.
                        this.seekBar.postDelayed(this.positionUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // A new seek listener is set on every call.
                this.seekBar.setOnSeekBarChangeListener(new TrackListSeekListener(this));
                this.setPlayingState(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Rewinds the bar and the current time, leaving the total as it was.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeCurrent("0:00");
    }
    
    // Blinks the current time while playback is paused.
    void startTimeBlink() {
        if (this.progressIndicator != null) {
            this.progressIndicator.startBlinking();
        }
    }
    
    /**
     * Blinking may have left the time hidden, so it is made visible again; nothing happens before
     * the time view has been looked up.
     */
    private void stopTimeBlink() {
        if (this.progressIndicator != null && this.timeCurrent != null) {
            this.progressIndicator.stopBlinking();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the stored order and repeat mode on both indicators, as after a new playlist arrives.
     */
    private void updateModeIndicators() {
        this.updatePlayOrderIndicator(this.getPlayOrder());
        this.updateRepeatIndicator(this.getRepeatMode());
    }
    
    private void setTimeTotal(final String text) {
        if (this.timeTotal == null) {
            this.timeTotal = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(text);
        }
    }
    
    final void setTimeCurrent(final String text) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(text);
        }
    }
    
    /**
     * Publishes an empty named playlist with the stored modes through the manager's static slot,
     * then sends EXPAND with the track resource arrays and a request to save afterwards. The
     * result returns as PLAYLIST_EXPANDED, read from the same slot. If the builder returns null, a
     * toast is shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio145948_PlaylistManager.class);
        final Playlist expanded = new PlaylistExpander(this).setName("Audio145948/playlist_608572_608504_145948").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (expanded != null) {
            Audio145948_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145948_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145948_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145948_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145948_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145948_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            this.showRefreshing();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }
    }
    
    /**
     * The text is recorded in statusText even when the view can't be found, so it is still saved
     * and restored.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitle == null) {
            this.trackTitle = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitle != null) {
            this.trackTitle.setText(statusText);
        }
    }
    
    /**
     * The playlist travels through the manager's static slot, set before the SAVE intent is sent;
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.action.SAVE", null, this, Audio145948_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145948_playlist.json");
        Audio145948_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(final Playlist loaded) {
        if (this.audioService != null && loaded != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // When the service's playlist equals the list's old playlist, index matching is
                // skipped. When it is a different playlist altogether, the method returns and the
                // service keeps its own.
                if (!current.isEqualTo(this.playlist)) {
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The current index is trusted only if its item is the service's current item;
                    // otherwise the item is looked up in the loaded playlist with indexOf, then
                    // indexOfUri. If the service plays index 3 but the loaded list has that track
                    // at 5, the lookup gives 5.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the loaded playlist's own current
                    // track.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded playlist takes over the service's player state.
                loaded.setPlayerState(this.audioService.getState());
            }
            // A service that held no playlist also receives the loaded one here.
            this.audioService.setPlaylist(loaded);
            this.audioService.refresh();
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        /**
         * Set by onStart right after construction; onReceive reads it without a check.
         */
        Audio145948 activity;
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each cache report redraws the rows and runs the cache-state task again. A download
            // that ends in ERROR or CANCELLED is also told in a toast.
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
            this.activity.refreshCacheState();
            final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
            if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
                Toast.makeText(this.activity, CacheState.ERROR.name().equals(status) ? R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Audio145948 activity;
        
        public AudioServiceReceiver(final Audio145948 activity) {
            super();
            this.activity = activity;
        }
        
        /**
         * Ignores every broadcast unless the service plays this list. A state change updates the
         * title, buttons, seek bar and blink, then redraws the rows and runs the cache-state task
         * again.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (this.activity.isPlayingPlaylist()) {
                if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                    final String stringExtra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                    intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    // PlayerState.valueOf throws if the STATE extra is missing or names no state.
                    switch (PlayerState.valueOf(stringExtra)) {
                        // Preparing shows the new title and the pause button, stops the blink, and
                        // zeroes the time.
                        case Preparing: {
                            if (this.activity.audioService != null) {
                                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                            }
                            this.activity.setPlayingState(true);
                            this.activity.stopTimeBlink();
                            if (this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }
                            this.activity.setTimeCurrent("0:00");
                            break;
                        }
                        case Stopped: {
                            this.activity.resetSeekBar();
                            this.activity.setPlayingState(false);
                            this.activity.stopTimeBlink();
                            // A stopped player clears the title unless it already reads no_track.
                            if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                            break;
                        }
                        case Playing: {
                            this.activity.updateSeekBar();
                            this.activity.setPlayingState(true);
                            this.activity.stopTimeBlink();
                            break;
                        }
                        case Paused: {
                            this.activity.setPlayingState(false);
                            this.activity.startTimeBlink();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                    // The cache entries follow the player's new state too.
                    this.activity.refreshCacheState();
                }
                else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position broadcasts move the bar and the time text straight to the reported
                    // position.
                    if (this.activity.seekBar != null) {
                        final int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(seekPosition);
                        this.activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                    }
                }
                else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes no_track. While the player is stopped, other text is
                    // blanked unless the title already reads no_track, so a stopped player's title
                    // stays empty.
                    String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = this.activity.getString(R.string.no_track);
                    }
                    else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    this.activity.setTrackTitle(nowPlaying);
                }
                else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action) && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
    
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Audio145948 activity;
        
        public PlaylistManagerReceiver(final Audio145948 activity) {
            super();
            this.activity = activity;
        }
        
        /**
         * Handles the manager's results: a loaded or expanded playlist replaces the list's, a
         * failed load starts an expansion, and an expansion error hides the spinner.
         * PLAYLIST_SAVED is passed over.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean updateService = true;
            final String action = intent.getAction();
            if ("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the list's playlist is replaced. The service is handed the new
                // playlist again only if it is bound and holds either no playlist or the list's
                // old one. A null service makes this false, so the later setPlaylist can't reach a
                // null service.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    updateService = false;
                }
                final RepeatMode repeatMode = this.activity.getRepeatMode();
                final PlayOrder playOrder = this.activity.getPlayOrder();
                final Playlist loaded = Audio145948_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    this.activity.playlist = loaded;
                    // The stored modes override whatever the loaded playlist carried.
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.updateList(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    // The loaded playlist is saved back right away.
                    this.activity.savePlaylist();
                    if (updateService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                    this.activity.updateSeekBar();
                    // The time blink resumes when the service is paused on this list.
                    if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                        this.activity.startTimeBlink();
                    }
                }
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                this.activity.expandPlaylist();
            }
            else if ("com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    updateService = false;
                }
                final RepeatMode repeatMode2 = this.activity.getRepeatMode();
                final PlayOrder playOrder2 = this.activity.getPlayOrder();
                final Playlist expanded = Audio145948_PlaylistManager.getCurrentPlaylist();
                // There is no savePlaylist here, because expandPlaylist already asked the manager
                // to save after expanding.
                if (expanded != null) {
                    this.activity.playlist = expanded;
                    this.activity.playlist.setRepeatMode(repeatMode2);
                    this.activity.playlist.setPlayOrder(playOrder2);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.updateList(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    if (updateService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no playlist came back.
                this.activity.hideRefreshing();
            }
            else if (!"com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.CYNEREN.MAYADALHINAWI.Audio145948.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshing();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Audio145948 activity;
        
        public SetRingtoneReceiver(final Audio145948 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action) && "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
                // Errors from the ringtone service are not shown.
            }
        }
    }
}
