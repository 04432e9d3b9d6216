/*
 * A list screen for one fixed playlist that drives a bound AudioService for playback and a bound
 * AudioCacheService for downloads. onCreate either builds the playlist straight from resource
 * arrays or, when those arrays are expandable, asks Audio145912_PlaylistManager to load or expand
 * it; the manager's broadcasts then install the result through bindList and syncServicePlaylist.
 * onStart binds both services and registers four receivers that write state, position, title and
 * cache changes back into shared fields such as playlist, seekBar and statusText, and onStop
 * undoes each of these. Shuffle and repeat choices live in shared preferences and are mirrored
 * onto both the activity playlist and the service. Track info is gathered by background tasks
 * behind dialogs 2 and 3, and its text survives recreation through the saved instance state.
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

/**
 * The package-private fields are read and written by the receiver, connection and runnable
 * classes, so renaming or making them private breaks those collaborators.
 */
public class Audio145912 extends SherlockListActivity implements View.OnClickListener {
    private static boolean loggingEnabled = true;
    private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
    /**
     * -1 means unset; onCreate fills it from MenuHelper once, and it also picks the app title used
     * in share text.
     */
    int themeId = -1;
    private Audio145912$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask7 loadTask;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingItem;
    MetadataTask infoTask;
    /**
     * Restored from the "LastBad7Html" bundle key and saved back in onSaveInstanceState;
     * isNewTrack treats a stream URI equal to it as not worth fetching again.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    /**
     * When true, the next bindList with both a playlist and a service may start track 0 and then
     * clears the flag; onCreate resets it to false.
     */
    boolean refreshPending;
    boolean playbackRequested;
    private boolean retainingConfig;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
     * can show it later; it is also saved across recreation.
     */
    private boolean progressShowing;
    /**
     * Decides whether the refresh item stays in the options menu; it is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn list rows into playlist indexes in the click and
     * context-menu handlers.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoadTask pendingTask;
    SeekBar seekBar;
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text handed to setTrackTitle, kept even when the title view is missing, saved in
     * the instance state and compared with the no_track string by the service receiver.
     */
    String statusText;
    /**
     * Can be null, and onDestroy clears it; the methods here test it before use or go through
     * isPlayingPlaylist, which does.
     */
    AudioService audioService;
    private Audio145912$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService cacheService;
    boolean cacheBound;
    private Audio145912$AudioCacheServiceReceiver cacheServiceReceiver;
    private Audio145912$SetRingtoneReceiver ringtoneReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * bindRequested is set just before bindService, so onStop unbinds a pending bind too and
     * onStart does not bind twice.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries both when the context
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean handled = false;
    /**
     * Created with the activity, so posted runnables such as metadata results run on the thread
     * that created it.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    private ServiceConnection serviceConnection = new PlaybackServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
    /**
     * The blink effect for the paused clock runs through this indicator, which is driven by
     * startProgressBlink and stopProgressBlink.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable10(this));
    Runnable progressUpdater = new ProgressUpdateRunnable7(this);

    /**
     * Builds share text for one item: its title, then in parentheses whichever of album, artist
     * and year are non-empty, joined by ", ", then the URI for remote items. Title "Song" with no
     * album, artist "Band" and year "1999" gives "Song (Band, 1999)". Without a title the URI
     * alone is used, and a null item gives "". The result is always wrapped in the listening_to
     * format string.
     */
    private String describeItem(AudioItem withParts) {
        String title;
        if (withParts != null) {
            title = withParts.getTitle();
            if (title != null && title.length() > 0) {
                String album = withParts.getAlbum();
                String artist = withParts.getArtist();
                String year = withParts.getYear();
                int hasAlbum = album != null && album.length() > 0 ? 1 : 0;
                int hasArtist = artist != null && artist.length() > 0 ? 1 : 0;
                int hasYear = year != null && year.length() > 0 ? 1 : 0;
                if (hasAlbum != 0 || hasArtist != 0 || hasYear != 0) {
                    title = title + " (";
                    if (hasAlbum != 0) {
                        title = title + album;
                        if (hasArtist != 0) {
                            title = title + ", " + artist;
                        }
                        if (hasYear != 0) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist != 0) {
                        title = title + artist;
                        if (hasYear != 0) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear != 0) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                // A remote item also gets its URI after a space, so the shared text points at the
                // stream.
                if (withParts.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + withParts.getUri();
                }
            } else {
                // An untitled item falls back to its URI, or "" when that is null or empty.
                title = withParts.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = withParts.getUri();
                }
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone (1), notification (2) or alarm
     * (4) sound, the only codes getSoundTypeName accepts. Each failed precondition ends in a toast
     * instead: external storage not mounted, no playlist, an index outside the playlist, a live
     * stream, or a ringtone on a device without telephony. The service gets the item, the playlist
     * folder and the type code, and replies by broadcast to Audio145912$SetRingtoneReceiver.
     */
    private void setAsSound(int withFolder, int audioPlaylist) {
        String withItem = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(withItem)) {
            AudioItem type;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(withFolder)) {
                    type = this.playlist.getItem(withFolder);
                } else {
                    type = null;
                }
                if (type != null) {
                    if (type.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(audioPlaylist)}), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && audioPlaylist == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", type);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", audioPlaylist);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(audioPlaylist)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to read the stored JSON playlist, accepting it only when no older than the
     * given age in milliseconds; the answer arrives at the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long hasUpdate) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.action.LOAD", null, this, Audio145912_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145912_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", hasUpdate);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, creating the adapter on the first call and swapping
     * its playlist later. The scroll position saved by savePosition is then restored, and a
     * pending refresh may start playback.
     */
    void bindList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145912));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop are written by savePosition, so the list comes back at the
            // same row and pixel offset; both default to 0 on a first run.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int firstVisiblePosition = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisiblePosition, top);
            }
            // Playback starts at track 0 only if the service is stopped, or paused on a different
            // playlist; a service already playing, or paused on this playlist, is left alone, and
            // the flag clears either way.
            if (this.refreshPending && this.playlist != null && this.audioService != null) {
                boolean b = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !b)) {
                    playTrackAt(0);
                }
                this.refreshPending = false;
            }
        }
    }

    // Fills the track info dialog fields from the item and, if available, its stream metadata.
    void setTrackInfo(AudioItem audioItem, TrackMetadata trackMetadata) {
        // The comparison with TrackMetadata.empty() is by reference, so only that instance counts
        // as no metadata here.
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            String property = System.getProperty("line.separator");
            // The stream's song title goes below the item title after a blank line, made of two
            // line separators.
            if (trackMetadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.getTitle() + property + property + trackMetadata.getSongTitle();
            } else {
                this.trackInfoTitle = audioItem.getTitle();
            }
            // Builds the stream block one line each: online or offline from the status (non-zero
            // means online), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(trackMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(property)
                    .append(getString(R.string.metadata_current_listeners,
                    trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners())).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                    trackMetadata.getPeakListeners())).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                    trackMetadata.getMaxListeners())).append(property)
                    .append(getString(R.string.metadata_bitrate, trackMetadata.getBitrate()))
                    .toString();
        } else {
            this.trackInfoTitle = audioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are set empty on every call, so onPrepareDialog hides those rows
        // after a fresh lookup.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Called when a metadata lookup finishes: it clears the running task and pending item first,
     * so the dialog flow counts as idle, then posts TrackPlayRunnable2 to the handler with the
     * result.
     */
    void applyMetadata(AudioItem audioItem, TrackMetadata trackMetadata) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new TrackPlayRunnable2(this, audioItem, trackMetadata));
        }
    }

    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any order other than SHUFFLE shows the off drawable.
            switch (playOrder) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    return;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
            }
        }
    }

    /**
     * Applies a play order to the activity playlist and, if the service has one, to its playlist,
     * then updates the indicator, stores the order under PLAYLIST_MODE and toasts a non-empty
     * message. Choosing SHUFFLE reshuffles on every call.
     */
    private void setPlaylistMode(PlayOrder playOrder, String str) {
        Playlist playlist = null;
        int i = 1;
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        // The service playlist is shuffled only if it is not the same instance (same order) as the
        // activity's playlist, which was shuffled above. With no activity playlist, i stays 1 and
        // the service playlist is always shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (this.playlist != null) {
                    i = playlist.hasSameOrder(this.playlist) ? 0 : 1;
                }
                if (i != 0) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // The same preferences file holds REPEAT_MODE and is read by getPlaylistMode and
        // getRepeatMode; commit writes it before returning, so the next read sees the new value.
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // Each RepeatMode has its own drawable; an unmatched value shows the off drawable.
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    return;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    return;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to the activity playlist, updates the indicator,
     * stores it under REPEAT_MODE and toasts a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String str) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    void updatePlayPauseButtons(boolean visible) {
        // The pause button shows only when asked for and the service is playing this screen's
        // playlist; otherwise the play button shows, so a service busy with another playlist
        // leaves play visible here.
        int i = (visible && isPlayingPlaylist()) ? 1 : 0;
        // The buttons are looked up once and cached, and each stays untouched if the layout lacks
        // it.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (i != 0) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (i != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a cache service, a non-empty URI and an existing file at the local path the
     * service maps that URI to.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for a null URI or one equal to lastBadHtml, which makes onPrepareDialog skip a fresh
     * metadata fetch for that stream.
     */
    boolean isNewTrack(String str) {
        return str != null && !str.equals(this.lastBadHtml);
    }

    // Points the service at the given playlist, keeping the current track if the service already plays the same playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            // With no service playlist yet, the new one is set directly without index matching.
            if (current != null) {
                Playlist.prepareComparison();
                // When the service playlist equals the activity's, only the player state is
                // copied. Otherwise a new playlist that is not the same as the service's leaves
                // the service untouched.
                if (!current.isEqualTo(this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the item is found in the new playlist by identity, then by URI,
                    // with -1 when none is found. For example, if the playing item moved from 3 to
                    // 5 after expanding, indexOf returns 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the player state lets the new playlist show the service's playing,
                // paused or stopped state in its rows.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * One Toast is created and reused, so a new message replaces the text of the one on screen
     * rather than queueing behind it; null or empty text shows nothing.
     */
    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(str);
                this.statusToast.show();
            }
        }
    }

    /**
     * Makes the given index current and, with a service present, hands it the playlist and starts
     * the play action with TRACK_INDEX. The item is read from the list adapter, so the adapter
     * must be set before this is called.
     */
    void playTrackAt(int rePlaylist) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(rePlaylist);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(rePlaylist);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", rePlaylist);
            startService(intent);
            // Clearing the cached title view makes refreshSeekBar reload the title from the
            // service's now-playing text.
            this.trackTitleView = null;
            if (this.bound) {
                refreshSeekBar();
            } else {
                // Without a connection the same play intent is used to bind, and bindRequested
                // lets onStop unbind it.
                this.bindRequested = true;
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the sound type codes used by setAsSound to their display names; any other code throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int onPhone) {
        switch (onPhone) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + onPhone);
        }
    }

    private void setTotalTime(String string) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(string);
        }
    }

    final void setCurrentTime(String string) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(string);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. A playlist carrying only name,
     * source, order, repeat mode and owner becomes the manager's current playlist, the EXPAND
     * request names the track arrays and file, and the spinner shows until PLAYLIST_EXPANDED or
     * ERROR arrives. Unlike the non-expandable path in onCreate, no tracks are set here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145912_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setName("Audio145912/playlist_608572_608504_145912").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio145912_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145912_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145912_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145912_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145912_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145912_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
            return;
        }
        // If the builder returns null, the user is told and the list is rebound with whatever
        // playlist the activity already holds.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        bindList(getListView());
    }

    final void setTrackTitle(String trackTitle) {
        // statusText is set before the view check, so the saved state and the receivers still see
        // the title when the view is missing.
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads the stored REPEAT_MODE, defaulting to OFF. With a preferences object present the
     * result is never null, and a stored name that is not a RepeatMode makes valueOf throw; the
     * playlist, service and OFF fallbacks apply only when preferences are null.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
        RepeatMode repeatMode = null;
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode != null) {
            return repeatMode;
        }
        if (this.playlist != null) {
            return this.playlist.getRepeatMode();
        }
        if (this.audioService != null) {
            return this.audioService.getRepeatMode();
        }
        return RepeatMode.OFF;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.audioplayer.AudioActivity", Context.MODE_PRIVATE);
        PlayOrder playOrder = null;
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder != null) {
            return playOrder;
        }
        if (this.playlist != null) {
            return this.playlist.getPlayOrder();
        }
        if (this.audioService != null) {
            return this.audioService.getPlayOrder();
        }
        return PlayOrder.SEQUENTIAL;
    }

    /**
     * Stores the first visible row and its top pixel offset for bindList, plus the playlist's
     * player state and current index. A list with no children stores an offset of 0.
     */
    private void savePosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        int top = childAt == null ? 0 : childAt.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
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
     * True only when the service and the activity playlist both exist and the service holds the
     * same playlist; many controls use it to decide between driving the service and acting
     * locally.
     */
    final boolean isPlayingPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only phone type 0,
     * TelephonyManager.PHONE_TYPE_NONE, reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Picks the share text in order: the service's now-playing text (skipped when it is the
     * no_track string) plus the URI of a remote current item, else describeItem of the playlist's
     * current item, else listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String str = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                str = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (str.length() > 0) {
                    str = str + " ";
                }
                str = str + currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            str = describeItem(this.playlist.getCurrentItem());
        }
        // Only the last fallback is reached when the first two gave nothing, e.g. a service with
        // no track and a playlist with current index -1.
        String text = str.length() == 0 ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId)) : str;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * With the refresh item present the spinner replaces it at once and the pending flag clears;
     * before the menu exists the flag is set so onCreateOptionsMenu shows it later.
     */
    private void showProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressShowing = false;
            return;
        }
        this.progressShowing = true;
    }

    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not show a spinner.
     */
    final void hideProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressShowing = false;
    }

    /**
     * Rebuilds the seek bar and time labels from the service. It is disabled when the service is
     * missing or plays another playlist, and it is re-found on each call because onStop clears the
     * field.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingPlaylist()) {
                this.seekBar.setEnabled(false);
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is filled only when the cached view is null, as after playTrackAt or
                // onStop clear it.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // A position or duration of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, progressUpdater is scheduled one second ahead.
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // The listener is attached again on each refresh, and the buttons follow whether the
            // service is playing.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.action.SAVE", null, this, Audio145912_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145912_playlist.json");
        // The manager saves its static current playlist, so that is set to this playlist before
        // the SAVE request is sent.
        Audio145912_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    void stopProgressBlink() {
        // Only acts once the clock view has been found; the view is made visible again so stopping
        // mid-blink does not leave it hidden.
        if (this.progressIndicator != null && this.currentTimeView != null) {
            this.progressIndicator.stopBlinking();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressBlink() {
        if (this.progressIndicator != null) {
            this.progressIndicator.startBlinking();
        }
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop go to the service when it exists; prev and
     * next go to the service only when it plays this playlist, otherwise they move the local index
     * and redraw the rows. The shuffle box toggles the play order, and the repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Play resumes at the playlist's current index, or index 0 when there is no
                    // playlist.
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    // Moving locally only changes which row is current; nothing plays until a row
                    // or play is pressed.
                    this.playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Handles a context-menu entry by group id. The item id holds the adapter position set in
     * onCreateContextMenu, and -1 goes straight to the superclass. Handled groups return true even
     * when a guard skipped the action; unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem subMenuItem) {
        int itemId = subMenuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(subMenuItem);
        }
        // listOffset turns the row position into the playlist index used by every group.
        int i = this.listOffset + itemId;
        switch (subMenuItem.getGroupId()) {
            // Groups 1, 2 and 3 map to sound type codes 1, 2 and 4 for setAsSound.
            case 1:
                if (this.ringtoneEnabled) {
                    setAsSound(i, 1);
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    setAsSound(i, 2);
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    setAsSound(i, 4);
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent intent;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(i);
                        if (selected != null) {
                            String describeItem = describeItem(selected);
                            if (describeItem.length() == 0) {
                                describeItem = getString(R.string.listening_to, MenuHelper.getAppTitle(this, this.themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", describeItem);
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
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(i);
                    if (selected != null) {
                        selected.getTrackType().isLiveStream();
                        // The item is kept for dialog 3, whose onPrepareDialog starts the metadata
                        // lookup.
                        this.pendingItem = selected;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 differ only in the autoplay flag. A bound cache service is called
            // directly; otherwise a DOWNLOAD intent starts the service with the URI.
            case 11:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(i);
                    if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.startDownload(selected.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(i);
                    if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.startDownload(selected.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one nothing happens.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem selected = this.playlist.getItem(i);
                    if (selected != null) {
                        this.cacheService.cancelDownload(selected.getUri());
                    }
                }
                break;
            case 14:
                playTrackAt(i);
                break;
            case 15:
                playTrackAt(i);
                break;
            // Pause and stop apply only when the chosen row is the current track of the playlist
            // the service is playing.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Rewinds a track: the current track of the playing playlist is seeked to 0, and with
            // a cache service its stored progress is reset. The rows are redrawn only when one of
            // these happened.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(i), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getItemUri(i), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the bound service or a DELETE intent when it is not
            // bound.
            case 19:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(i);
                    if (selected != null) {
                        if (this.cacheService != null) {
                            this.cacheService.removeFile(selected.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", selected.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(subMenuItem);
        }
        return true;
    }

    /**
     * Builds the screen: inflates the controls, wires the buttons and themes the action bar,
     * restores track-info state from the bundle, then chooses how the playlist arrives. While the
     * manager is already loading or expanding nothing new is started; an expandable playlist is
     * loaded from storage; otherwise it is built from resource arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub is given the controls layout here, and -1 leaves the inflated view without a
        // new id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(-1);
            View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        View findViewById = findViewById(R.id.indicator_shuffle_box);
        if (findViewById != null) {
            findViewById.setOnClickListener(this);
        }
        findViewById = findViewById(R.id.indicator_repeat_box);
        if (findViewById != null) {
            findViewById.setOnClickListener(this);
        }
        boolean restoringTrackInfo = false;
        // The theme is read only while the field is still -1.
        if (this.themeId == -1) {
            this.themeId = MenuHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            MenuHelper.setupActionBar(supportActionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio145912_background_image);
        }
        View findViewById2 = findViewById(R.id.background_frosting);
        if (findViewById2 != null) {
            findViewById2.setBackgroundColor(2134061875);
        }
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String str = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup or an open dialog counts as restoring track info, which changes the
            // load age below.
            restoringTrackInfo = this.pendingItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.refreshPending = false;
        // A running load or expand will broadcast its result, so only the flags are set here. On a
        // fresh start they are recomputed; after recreation the saved values are kept.
        if (Audio145912_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145912_track_types, R.array.Audio145912_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio145912_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145912_track_types, R.array.Audio145912_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is one day; 0 is passed instead when track info is being restored.
                loadPlaylist((this.showingTrackInfo || restoringTrackInfo) ? 0 : 86400000);
            } else {
                // Built directly with setTracks from the resource arrays, since a non-expandable
                // playlist needs no manager.
                this.playlist = new PlaylistExpander(this).setName("Audio145912/playlist_608572_608504_145912").setTracks(this, R.array.Audio145912_track_files, R.array.Audio145912_track_titles, R.array.Audio145912_track_descriptions, R.array.Audio145912_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                bindList(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each entry's item id is the adapter position and its
     * group id is the code onContextItemSelected switches on: 6 track info, 12 and 13 download and
     * cancel, 1 ringtone, 2 notification, 3 alarm, 4 share. Nothing is added for an index outside
     * the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int index = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                    contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check setAsSound makes.
            if (this.ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is the indeterminate progress shown
     * while info is fetched; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog progressDialog;
        switch (id) {
            case 0:
                progressDialog = AboutDialogHelper.createDialog(this);
                break;
            case 2:
                LayoutInflater from = LayoutInflater.from(this);
                // The inflated view is kept because onPrepareDialog and onSaveInstanceState read
                // its fields and scroll offset.
                this.trackInfoView = from.inflate(R.layout.audio_track_info, null);
                progressDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener4(this)).setOnCancelListener(new DismissCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog2 = new ProgressDialog(this);
                progressDialog = progressDialog2;
                progressDialog2.setMessage(getString(R.string.getting_track_info));
                progressDialog2.setIndeterminate(true);
                progressDialog2.setOnCancelListener(new LoadCancelListener4(this));
                break;
            default:
                progressDialog = super.onCreateDialog(id);
                break;
        }
        return progressDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) findItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here from the current track, and this method
                    // does not update it later.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and remembered only when needRefreshAction holds; a spinner
        // requested earlier is shown now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressShowing) {
                showProgressIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, interrupting it, and drops references to the service, pending
     * item and background image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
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
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Tapping a row plays it, with listOffset turning the position into a playlist index.
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Options handled here return true. The shuffle items and the repeat items without a playlist
     * return false, so MenuHelper, then the superclass, gets a chance too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem subMenuItem) {
        boolean z;
        switch (subMenuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                z = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so bindList can restore it when
                // the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                z = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                z = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                z = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                z = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                z = true;
                break;
            default:
                z = false;
                break;
        }
        if (z || MenuHelper.handleOptionsItem(this, subMenuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(subMenuItem);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving here keeps the scroll position and current track even if the process is later
        // killed.
        savePosition();
        this.retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, hiding each heading, divider and text group whose
     * value is empty. For dialog 3 it starts the lookup for pendingItem: stream metadata for live
     * streams, asset metadata for bundled files and stream info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set and its view has been
            // inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                View findViewById = this.trackInfoView.findViewById(R.id.artist_heading);
                View findViewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                findViewById = this.trackInfoView.findViewById(R.id.album_heading);
                findViewById2 = this.trackInfoView.findViewById(R.id.album_line);
                textView2 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoAlbum);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                findViewById = this.trackInfoView.findViewById(R.id.year_heading);
                findViewById2 = this.trackInfoView.findViewById(R.id.year_line);
                textView2 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoYear);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                findViewById = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                findViewById2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView2 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoShoutcast);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById3 = this.trackInfoView.findViewById(R.id.description_heading);
                View findViewById4 = this.trackInfoView.findViewById(R.id.description_line);
                TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.GONE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.VISIBLE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoDescription);
                        textView3.setVisibility(View.VISIBLE);
                        // ScrollRunnable is posted to the scroll view rather than run here, so it
                        // runs after this preparation has finished.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // With no pending item an error runnable is posted instead of a lookup.
            AudioItem audioItem = this.pendingItem;
            if (audioItem == null) {
                if (this.handler != null) {
                    this.handler.post(new TrackInfoErrorRunnable7(this));
                }
            } else if (audioItem.getTrackType().isLiveStream()) {
                // A stream URI equal to lastBadHtml skips the network lookup and is shown with
                // empty metadata at once.
                if (isNewTrack(audioItem.getUri())) {
                    this.pendingItem = audioItem;
                    TrackLoadCallbacks trackLoadCallbacks = new TrackLoadCallbacks(this, audioItem);
                    MetadataFetchTask metadataFetchTask = new MetadataFetchTask(trackLoadCallbacks);
                    this.infoTask = metadataFetchTask;
                    metadataFetchTask.execute(new String[] { audioItem.getUri()});
                } else {
                    applyMetadata(audioItem, TrackMetadata.empty());
                }
            } else {
                this.pendingItem = audioItem;
                TrackInfoCallback7 trackInfoCallback7 = new TrackInfoCallback7(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetMetadataTask assetMetadataTask = new AssetMetadataTask(trackInfoCallback7);
                    this.infoTask = assetMetadataTask;
                    try {
                        String b = audioItem.getUri();
                        // Assets live under the playlist folder when one is set, so folder "music"
                        // and URI "a.mp3" open "music/a.mp3".
                        String d = this.playlist != null ? this.playlist.getFolder() : null;
                        if (!(d == null || "".equals(d))) {
                            b = d + "/" + b;
                        }
                        assetMetadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(b)});
                    } catch (IOException e) {
                        // An asset that cannot be opened clears the task and pending item, then
                        // TrackInfoRunnable4 is posted for the item.
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new TrackInfoRunnable4(this, audioItem));
                        }
                    }
                } else {
                    StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoCallback7);
                    this.infoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { audioItem.getUri()});
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode, so the menu
     * reflects the preferences each time it opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.shuffle_mode);
        if (findItem != null) {
            SubMenu subMenu = findItem.getSubMenu();
            if (subMenu != null) {
                findItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (findItem != null) {
                    findItem.setChecked(true);
                }
            }
        }
        findItem = menu.findItem(R.id.repeat_mode);
        if (findItem != null) {
            SubMenu subMenu2 = findItem.getSubMenu();
            if (subMenu2 != null) {
                int i;
                switch (getRepeatMode()) {
                    case OFF:
                        i = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        i = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        i = R.id.repeat_mode_all;
                        break;
                    default:
                        i = R.id.repeat_mode_off;
                        break;
                }
                findItem = subMenu2.findItem(i);
                if (findItem != null) {
                    findItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status decides the reload: EXPANDED expands
     * again, SAVED loads the stored file with a one-day age limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145912_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is only held here; onResume applies it and then drops it.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and reset in onPause.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and every track-info field under the keys onCreate reads, plus
     * the spinner and refresh flags and the title; the dialog's scroll offset is read only while
     * it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View findViewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (findViewById != null) {
                this.trackInfoScrollY = findViewById.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressShowing);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback and cache services and registers the four receivers, each guarded by a
     * null check that onStop resets, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // A bind already done or in flight is not repeated.
        if (!(this.bound || this.bindRequested)) {
            this.bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The service receiver hears state, now-playing text, position, track-change and error
        // broadcasts; only the DEFAULT category is added to the filter.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio145912$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio145912$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio145912$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (this.cacheServiceReceiver == null) {
            IntentFilter intentFilter4 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentFilter4.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.cacheServiceReceiver = new Audio145912$AudioCacheServiceReceiver();
            // The receiver gets its activity through the field rather than a constructor, so it is
            // set before registering.
            this.cacheServiceReceiver.activity = this;
            registerReceiver(this.cacheServiceReceiver, intentFilter4);
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Runs last, so the seek bar reflects the service if it is already connected.
        refreshSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    void clearCacheState() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        // The old task is cancelled first, so only one cache-state task runs at a time.
        clearCacheState();
        this.loadTask = new CacheSyncTask7();
        this.loadTask.player = this;
        this.loadTask.execute();
    }

    /**
     * Tears down what onStart set up: saves an expandable playlist unless the manager is already
     * saving or expanding, cancels the cache-state task, unbinds, and unregisters each receiver it
     * holds.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio145912_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // A bind still in flight is released too, and both flags reset so onStart binds afresh.
        if (this.bound || this.bindRequested) {
            unbindService(this.serviceConnection);
            this.bound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
            // The cache service is unbound only alongside its receiver, matching how onStart binds
            // them together.
            unbindService(this.cacheConnection);
        }
        // Clearing these makes the next setTrackTitle and refreshSeekBar find the views again, and
        // refreshSeekBar then reloads the title.
        this.trackTitleView = null;
        this.seekBar = null;
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
