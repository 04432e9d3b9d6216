/*
 * Shows the track list with play, pause, previous, next, shuffle and repeat controls, and keeps
 * them in step with a bound AudioService. onStart binds the audio and cache services and registers
 * four receivers; onStop saves, unbinds and unregisters them. Fields such as audioService,
 * playlist, seekBar and statusText are shared with those receivers and helper objects through
 * package-visible access and static bridge methods. An expandable list is loaded or expanded by
 * Audio146006_PlaylistManager and adopted when its broadcasts reach
 * Audio146006$PlaylistManagerReceiver; any other list is built from resource arrays in onCreate.
 * Play order and repeat mode live in the "com.CYNEREN.MAYADALHINAWI.AudioActivity" preferences and
 * are reapplied to every list the activity adopts.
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
 * Displays and plays a list of tracks.
 */
public class Audio146006 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate asks it whether the action bar should offer home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private static boolean enabledFlag = true;
    
    boolean unusedFlag = false;
    /**
     * True when Playlist.isExpandable accepts the track type and file arrays. It sends onCreate to
     * the playlist manager instead of building the list in place, makes onStop save the list, and
     * lets onRestart reload or re-expand it. It survives recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Records a spinner request that came before the options menu created refreshItem;
     * onCreateOptionsMenu replays it. It is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshPending;
    /**
     * The URI that differsFromLastBad compares against: a live stream whose URI equals it gets
     * empty metadata instead of a fetch. It is kept across recreation under "LastBad7Html", and
     * volatile makes each read see the latest write from any thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for expandable lists, and
     * it is saved as "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * -1 until onCreate reads the theme from MenuHelper; later used for the action bar and for the
     * app title in share text.
     */
    int themeIndex;
    private PlayerType playerType;
    /**
     * bound and bindRequested guard the AudioService binding together: onStart binds only when
     * both are false, playTrack binds when bound is false, and onStop unbinds when either is true,
     * then clears both.
     */
    boolean bound;
    private boolean bindRequested;
    /**
     * When true, the next bindListAdapter call that finds both a playlist and a service may start
     * track 0, then disarms it. onCreate resets it to false.
     */
    boolean restorePending;
    /**
     * List scroll state parked by onRestoreInstanceState, applied once in onResume and then set
     * back to null.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int playlistOffset;
    /**
     * Text sections of track info dialog 2. applyTrackMetadata fills them, onPrepareDialog shows
     * each non-empty one and hides the rest, and onSaveInstanceState keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 is fetching. The context menu sets it, onPrepareDialog reads
     * it, and it is cleared when the fetch ends or fails.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata fetch for dialog 3; onDestroy cancels it.
     */
    MetadataTask trackInfoTask;
    PlaylistLoadTask playlistLoadTask;
    /**
     * Inflated once in onCreateDialog(2); onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * updateSeekBar looks the bar up again on every call, and onStop drops the reference.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Starts and stops the pause blink of the current-time label through startProgressBlink and
     * stopProgressBlink.
     */
    ProgressIndicator progressIndicator;
    /** The time label's blink phase, flipped by PlayerBlinkTask. */
    boolean blinkVisible;
    private TextView trackTitleView;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. The service
     * receiver compares it with the no_track string, and it is saved as "StatusText".
     */
    String statusText;
    private ImageView backgroundImage;
    private boolean alarmEnabled;
    private boolean contextShareEnabled;
    /**
     * The bound audio service, read by the receivers and helper objects. It can be null before the
     * connection completes and is set to null in onDestroy, so uses check it first.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    AudioCacheService audioCacheService;
    /** Set by PlayerCacheConnection while the cache service is bound. */
    boolean cacheAvailable;
    private Audio146006$AudioCacheServiceReceiver audioCacheServiceReceiver;
    boolean showingTrackInfo;
    Playlist playlist;
    /**
     * One Toast object reused by showToast for every message.
     */
    private Toast toast;
    private boolean configChanging;
    /**
     * Posted to the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable seekUpdater;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity;
     * finishTrackInfo and onPrepareDialog post their results through it.
     */
    private final Handler handler;
    /**
     * Cancelled and cleared in onStop and in clearCacheState.
     */
    private MetadataTask metadataTask;
    private Audio146006$SetRingtoneReceiver setRingtoneReceiver;
    private Audio146006$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean shareActionEnabled;
    /**
     * The refresh menu item, or null when the menu has none; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;
    private Audio146006$AudioServiceReceiver audioServiceReceiver;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState saves it, onCreate
     * restores it, and resetTrackInfoScroll zeroes it.
     */
    int trackInfoScrollY;
    /**
     * Display rotation, read at the end of onCreate; -1 until then.
     */
    private int rotation;
    /**
     * ringtoneEnabled and notificationEnabled, like alarmEnabled and contextShareEnabled, gate
     * their entries in the context menu and the handling of those entries.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;

    /**
     * Sets defaults and creates the service connections and the blink and progress helpers, each
     * given this activity, so they exist before onStart first binds. themeIndex and rotation start
     * at -1 as not-yet-read markers, and every context menu option starts enabled.
     */
    public Audio146006() {
        themeIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        bound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        contextShareEnabled = true;
        shareActionEnabled = true;
        handler = new Handler();
        rotation = -1;
        audioServiceConnection = new PlayerServiceConnection3(this);
        cacheServiceConnection = new PlayerCacheConnection(this);
        progressIndicator = new ProgressIndicator(new PlayerBlinkTask(this));
        seekUpdater = new PlayerProgressUpdater(this);
    }

    /**
     * Static so the receivers format seek positions the same way updateSeekBar does.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share text for an item. With a title, any artist, album and year follow in
     * parentheses, and a remote item adds its URI. Example: title "Song", artist "A", year "1999"
     * and a remote URI u give "Song (A, 1999) u". Without a title, the URI alone is used, or ""
     * when there is none; a null item also gives "". Every path ends in the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            // Use the track title if there is one; otherwise, the URI.
            nowPlayingText = item.getTitle();
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = item.getUri();
                }
            } else {
                // We have a track title; append the artist and album
                // or other subtitle if we have any.
                String artist = item.getArtist();
                boolean hasArtist = (artist != null && artist.length() > 0);
                String album = item.getAlbum();
                boolean hasAlbum = (album != null && album.length() > 0);
                String subtitle = item.getYear();
                boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
                if (hasArtist || hasAlbum || hasSubtitle) {
                    // Only the parts that are present are listed, in the order artist, album,
                    // year, and they are joined by commas, so artist "A" and year "1999" alone
                    // give " (A, 1999)".
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasSubtitle) {
                            nowPlayingText += ", " + subtitle;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasSubtitle) {
                            nowPlayingText += ", " + subtitle;
                        }
                    } else if (hasSubtitle) {
                        nowPlayingText += subtitle;
                    }
                    nowPlayingText += ")";

                }
                
                // Remote items name their URI after the title so the receiver of the text can find
                // the stream.
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
        } 

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Sets the track at a playlist index as ringtone, notification or alarm sound through
     * SetRingtoneService. External storage must be mounted and the index must name an item. Live
     * streams are refused, and the ringtone type is refused when hasPhoneService reports no phone
     * radio. Each refusal shows a long toast and starts nothing.
     */
    private void applyRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type; its RINGTONE_SET and ERROR broadcasts go to
                        // Audio146006$SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();            
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException. applyRingtone, the only caller, receives just TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM from onContextItemSelected.
     */
    private String ringtoneTypeName(int type) {
        String name = null;
        
        switch (type) {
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
     * Asks Audio146006_PlaylistManager to load the saved list file, passing maxAgeMillis as the
     * age limit. The answer comes back to Audio146006$PlaylistManagerReceiver: PLAYLIST_LOADED
     * adopts the list, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.LOAD", null, this, Audio146006_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146006_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates and associates our list adapter when playlist loads or
     * expands, and restores our place in the list.
     * @param listView
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls give the new playlist to the
            // existing adapter instead of replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146006));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restores the first visible row and its pixel offset stored by savePlaybackState;
            // both default to 0, which is the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int topPosition = preferences.getInt("listIndex", 0); 
                int topOfTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(topPosition, topOfTop);                
            }   
            
            // Auto-start waits until both a playlist and a service exist. restorePending is
            // cleared only here, so it stays armed until then. Track 0 starts when the service is
            // stopped, or when it is paused on a different playlist.
            if (restorePending && playlist != null && audioService != null) {
                // True when the service is already on this list. Example: paused on this same list
                // leaves playback alone, while paused on another list starts track 0 here.
                boolean indexedTrackIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !indexedTrackIsCurrent)) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Static bridge that lets Audio146006$PlaylistManagerReceiver reach the private
     * bindListAdapter.
     */
    static void bindList(Audio146006 activity, ListView listView) {
        activity.bindListAdapter(listView);
    }

    /**
     * Fills the track info fields from the item and any stream metadata.
     */
    static void applyTrackMetadata(Audio146006 activity, AudioItem item, TrackMetadata metadata) {
        // The empty sentinel is compared by identity, so only the object TrackMetadata.empty()
        // returns counts as no metadata. With a song title, the title becomes the item title, two
        // line separators, then the song: "Radio" and "Tune" give "Radio", a blank line, "Tune".
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Stream figures, one per line: online or offline from a non-zero status, current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for every item filled by this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and the pending item, then posts TrackInfoLoadedTask to the handler
     * so the result is applied on the handler's thread. Because trackInfoItem is cleared first,
     * onSaveInstanceState no longer stores it as "GettingTrackInfo".
     */
    private void finishTrackInfo(AudioItem item, TrackMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackInfoLoadedTask(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. A missing
     * indicator view is skipped.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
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
     * Applies the order to both the activity's list and the service's list. It stores the order's
     * name under "PLAYLIST_MODE" in "com.CYNEREN.MAYADALHINAWI.AudioActivity", and shows toastString
     * unless it is null or empty.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastString) {    
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            
            // Turning shuffle on reshuffles the list.
            if (playOrder == PlayOrder.SHUFFLE) {
                // The activity's list is reshuffled each time shuffle is chosen, even when it was
                // already shuffling.
                playlist.shuffle();
            }
        }
        Playlist activePlaylist = null;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            // The service's list takes the same order setting. It is shuffled only when there is
            // no activity list or hasSameOrder reports a different order, so a list already
            // shuffled above is not shuffled a second time.
            activePlaylist.setPlayOrder(playOrder);
            
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist == null || !activePlaylist.hasSameOrder(playlist)) {
                    activePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit stores the name before returning, and getPlayOrder reads it back from
                // this file.
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Only ONE_TRACK and ALL_TRACKS show their own icons; OFF and any other mode show the off
     * icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));                    
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));                    
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode through the service's own setter and to the activity's list, updates
     * the indicator, stores the name under "REPEAT_MODE" and shows a non-empty toastString. Unlike
     * setPlayOrder, it does not touch the service's playlist directly.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {    
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }        
    }

    /**
     * Swaps the visibilities of the play and pause buttons based on whether
     * or not the current player is playing.
     * @param playing Whether the player is playing
     */
    private void updatePlayPauseButtons(boolean playing) {
        // showPlay is true only when the player is playing and the service is on this activity's
        // list; then play hides and pause shows. Example: playing another list still shows the
        // play button here.
        boolean showPlay = (playing && isPlayingCurrentPlaylist());
        
        // The buttons are looked up on first need and cached in the fields declared below.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);            
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);            
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cached control buttons, found in onCreate or on first use by updatePlayPauseButtons.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    static boolean debugPlayback() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache's
     * local path for it. The short-circuit keeps getLocalPath from being called without a service.
     */
    static boolean isCached(Audio146006 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Returns false for a null URI or one equal to lastBadHtml, and true otherwise; while
     * lastBadHtml is null, any non-null URI counts as different.
     */
    private boolean differsFromLastBad(String uri) {
        boolean differs = false;
        if (uri != null && !uri.equals(lastBadHtml)) {
            differs = true;
        }
        return differs;
    }
    
    /**
     * Starts the track at an index in the service. The activity's list is marked first, and the
     * item comes from the list adapter, which must already be set. Nothing more happens when the
     * item or the service is null.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The activity's list replaces the service's before the play intent, whose TRACK_INDEX
            // names the track to start.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // rewrite the title from the service.
            trackTitleView = null;
            
            // When not yet bound, it binds with the same intent and marks the request, so onStart
            // and onStop know a binding is pending; otherwise it refreshes the seek bar at once.
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static bridge through which result listeners finish a track info fetch.
     */
    static void completeTrackInfo(Audio146006 activity, AudioItem item, TrackMetadata metadata) {
        activity.finishTrackInfo(item, metadata);
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the
     * service's current track if it is in the new list.
     */
    static void syncPlaylist(Audio146006 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist activeList = activity.audioService.getPlaylist();
            if (activeList != null) {
                Playlist.prepareComparison();
                // When the service's list is not the activity's own instance, a service list
                // that is not the same as the new one is left alone. The method then returns
                // without touching the service.
                if (!activeList.isEqualTo(activity.playlist)) {
                    if (!activeList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's stored index is trusted only while it still points at the item
                    // the service is playing. Otherwise the playing item is looked up in the new
                    // list, first as an item and then by URI. Example: the playing track was at 3
                    // in the old list and sits at 5 in the new one, so the new list's current
                    // index becomes 5.
                    int index = activeList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(activeList.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // -1, or any index outside the new list, leaves the new list's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Carries the service's player state onto the new list.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Also reached when the service has no list yet, so in that case the new list is
            // handed over unchanged.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Static bridge for the receivers.
     */
    static void showPlayPauseButtons(Audio146006 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Displays a toast in the UI thread. Appears below the GUI controls.
     */
    private void showToast(String text) {
        // Null or empty text shows nothing.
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

    static boolean debugPosition() {
        return false;
    }

    /**
     * Static bridge over differsFromLastBad.
     */
    static boolean isNewBadUri(Audio146006 activity, String uri) {
        return activity.differsFromLastBad(uri);
    }

    /**
     * The total-time label is looked up once and cached.
     */
    private void setTotalTime(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }   
    }

    static boolean debugNowPlaying() {
        return true;
    }

    /**
     * Zeroes the dialog scroll offset that onSaveInstanceState stores; always returns 0.
     */
    static int resetTrackInfoScroll(Audio146006 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Also caches the label that stopProgressBlink makes visible again.
     */
    final void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }   
    }

    static boolean debugCache() {
        return false;
    }

    /**
     * Clears the pending track info item and returns null.
     */
    static AudioItem clearTrackInfoItem(Audio146006 activity) {
        activity.trackInfoItem = null;
        return null;
    }
    
    /**
     * Starts a rebuild of the list from the track resource arrays by the playlist manager. The
     * empty list, carrying the stored play order and repeat mode, goes into the manager's static
     * slot before the service starts. The intent adds the array ids, the file name and a
     * save-afterwards request. The spinner shown here is hidden by the receiver on
     * PLAYLIST_EXPANDED or on an ERROR with ERROR_EXPANDING. If the builder returns null, a toast
     * shows and the current list is bound as it is.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146006_PlaylistManager.class);        
        Playlist currentPlaylist = new PlaylistExpander(this).setName("Audio146006/playlist_608572_608504_146006").setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (currentPlaylist != null) {
            Audio146006_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146006_track_files);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146006_track_titles);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146006_track_descriptions);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146006_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146006_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Assigns a string to the track title under the list.
     */
    final void setTrackTitle(String trackTitle) {
        // statusText is updated even when the view is absent, so the receivers and
        // onSaveInstanceState see the latest text.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }    

    /**
     * Clears the running track info task and returns null.
     */
    static MetadataTask clearTrackInfoTask(Audio146006 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Gets the repeat mode from shared preferences. If preferences
     * aren't available, gets it from the current playlist, if any.
     * If there's no current playlist, gets it from the audio
     * service; if there's no service, returns OFF.
     * @return The repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // A missing "REPEAT_MODE" key gives OFF; a stored name must match a RepeatMode
            // constant, or valueOf throws IllegalArgumentException.
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();                    
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }
    
    /**
     * Gets the play order from shared preferences. If preferences
     * aren't available, gets it from the current playlist, if any.
     * If there's no current playlist, gets it from the audio
     * service; if there's no service, returns SEQUENTIAL.
     * @return The play order.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // A missing "PLAYLIST_MODE" key gives SEQUENTIAL; a stored name must match a PlayOrder
            // constant, or valueOf throws IllegalArgumentException.
            playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playOrder = audioService.getPlayOrder();                    
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }
    
    /** 
     * Copies the current top item and its rendering offset to 
     * persistent storage so the list can be restored to the same
     * place if the activity is later recreated.
     */
    private void savePlaybackState() {
        // topOfTop is the first visible row's top in pixels, negative when the row is partly
        // scrolled off. Example: row 12 with 30 px hidden stores listIndex 12 and listTop -30,
        // which bindListAdapter passes to setSelectionFromTop. These keys go into the activity's
        // own preferences, not the shared mode file.
        int topItem = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int topOfTop = 0;
        if (topView != null) {
            topOfTop = topView.getTop();
        }
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", topItem);
                editor.putInt("listTop", topOfTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }        
    }
    
    /**
     * False when the service or the activity's list is missing; otherwise isSamePlaylist decides
     * whether the service holds this list. The receivers use it to ignore events for other lists.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean isCurrent = false;
        if (audioService != null && playlist != null) {
            isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        
        return isCurrent;
    }

    /**
     * Acts only once the time label has been looked up; after stopping the blink it forces the
     * label visible, since the blink may have left it hidden.
     */
    static void stopProgressBlink(Audio146006 activity) {
        if (activity.progressIndicator != null && activity.currentTimeView != null) {
            activity.progressIndicator.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Returns true unless the device reports that it has no phone radio.
     */
    private boolean hasPhoneService() {
        boolean hasService = false;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            hasService = true;
        } else {
            int phoneType = telephony.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                hasService = true;
            } 
        }
        return hasService;
    }
    
    /**
     * Creates an intent that will share what's playing if the
     * user continues on with it.
     * @return the intent.
     */
    private Intent buildShareIntent() {
        String textContent = "";
        if (audioService != null && audioService.hasTrack()) { // binding may not have completed/succeeded
            String nowPlayingText = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a track.
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                textContent = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // A remote current item also adds its URI after any text.
                if (item.isRemote()) {
                    if (textContent.length() > 0) {
                        textContent += " ";
                    }
                    textContent += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            textContent = buildNowPlayingText(playlist.getCurrentItem());
        }
        // When nothing above produced text, the app title is shared instead.
        if (textContent.length() == 0) {
            textContent = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textContent);
        
        return shareIntent;
    }

    /**
     * With a refresh item, it swaps in the indeterminate progress layout; before the menu exists,
     * it only records the request in refreshPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Finds the seek bar if needed, then puts it and the current-time label back at the start.
     */
    static void resetSeekBar(Audio146006 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }
    
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clears refreshPending too, so a spinner requested before the menu existed does not
        // appear later.
        refreshPending = false;
    }

    /**
     * Displays the current playback position and track length
     * in text form below the track title. Sets the seek bar
     * range to the track length. Sets the track title if it
     * isn't shown yet. (Uses isPlayingCurrentPlaylist()
     * so it handles the switch between lists.) Enables the
     * seek bar when play starts.
     */
    final void updateSeekBar() {
        // Looked up on every call, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the service's duration, and the progress and both labels
                    // go through TimeFormatter in the same units; a position or duration of -1
                    // shows as 0:00.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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
                    // The progress updater is posted one second later only while the service is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new SeekBarChangeHandler is installed on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // With no service, or with the service on another list, the bar is disabled and
                // left as it is.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sends the activity's list to the manager for saving. The list travels through the manager's
     * static current-playlist slot rather than the intent, so the slot must be set before
     * startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.action.SAVE", null, this, Audio146006_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146006_playlist.json");
        Audio146006_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressBlink(Audio146006 activity) {
        if (activity.progressIndicator != null) {
            activity.progressIndicator.startBlinking();
        }
    }

    /**
     * Reads both settings from preferences and refreshes both indicator icons.
     */
    static void updateModeIndicators(Audio146006 activity) {
        activity.updateShuffleIndicator(activity.getPlayOrder());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Static bridge that starts track 0.
     */
    static void playFirstTrack(Audio146006 activity) {
        activity.playTrack(0);
    }

    /**
     * Disarms the auto-start and returns false.
     */
    static boolean clearRestorePending(Audio146006 activity) {
        activity.restorePending = false;
        return false;
    }

    /**
     * Drops the playlist load task reference and returns null.
     */
    static PlaylistLoadTask clearPlaylistLoadTask(Audio146006 activity) {
        activity.playlistLoadTask = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before super, because super's default handling finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands the activity's list to the service and starts it at the list's
                // current index, or at 0 when there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this list, previous and next go to the service.
                // Otherwise only the activity's current index moves and the rows are redrawn, with
                // no playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                        
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SHUFFLE and SEQUENTIAL, with a toast naming the new state.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));                        
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
                // OFF.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu and the group id picks
        // the action; adding playlistOffset gives the playlist index. An id of -1 goes straight to
        // super.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = playlistOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each
                    // only while its flag is on.
                    if (ringtoneEnabled) {
                        applyRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        applyRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        applyRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (contextShareEnabled) {
                        Intent shareIntent;
                        // Group 4 shares the chosen item's text, or shows a toast when the item or
                        // the list is missing.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String textContent = buildNowPlayingText(audioItem);
                                if (textContent.length() == 0) {
                                    textContent = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, textContent);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Group 6 records the item and opens progress dialog 3, whose
                            // onPrepareDialog starts the fetch.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to cacheable items that are not live streams. A
                        // bound cache service is called directly; otherwise a DOWNLOAD intent
                        // starts it. Group 11 asks for autoplay and group 12 does not.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Group 13 cancels a download, and only through a bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                case 16:
                    // Pause and stop act only when the chosen row is the current track of the list
                    // the service holds.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // Group 18 rewinds. For the current track of the service's list it seeks
                        // to 0 and zeroes the cached progress; for any other track it only zeroes
                        // the cached progress, which needs the cache service. Rows are redrawn
                        // only when something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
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

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Group 19 removes the cached file, directly or through a DELETE
                            // intent when the cache service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.removeFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return super's answer directly and skip handled = true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        // The control bar is inflated from a stub. INVALID_POSITION is -1, the same value as
        // View.NO_ID, so the inflated layout keeps its own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(AdapterView.INVALID_POSITION);
            View inflated = stub.inflate();
            if (inflated == null) {
                // When inflation yields no view, the stub is hidden.
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the layout's default color.
                    }
                }
            }
        }
        
        // Play, pause, previous, next and the two indicator boxes send taps to onClick; a missing
        // view is skipped.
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View buttonBox = findViewById(R.id.indicator_shuffle_box);
        if (buttonBox != null) {
            buttonBox.setOnClickListener(this);
        }
        buttonBox = findViewById(R.id.indicator_repeat_box);
        if (buttonBox != null) {
            buttonBox.setOnClickListener(this);
        }
        
        // The theme is read only once per instance.
        if (themeIndex == -1) {
            themeIndex = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        // Long presses on rows then build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio146006_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
                
        // Restores the track info state, the title text and the refresh flags that
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String string = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");	        
        }
        
        restorePending = false;
        // While the manager is already loading or expanding, nothing new is requested; its
        // broadcast is left to finish through the receiver, and only the flags and the spinner are
        // restored here.
        if (!Audio146006_PlaylistManager.isLoadingOrExpanding(this)) {
            // Load the saved playlist if it can be expanded; otherwise
            // build it from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio146006_track_types, R.array.Audio146006_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 86400000L; // one day
                // A track info dialog that was showing or pending lowers the max age from one day
                // to 0.
                if (showingTrackInfo || trackInfoItem != null) {
                    maxAgeMillis = 0;
                }
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // A non-expandable list is built straight from the four resource arrays with the
                // stored play order and repeat mode, then bound at once.
                playlist = new PlaylistExpander(this).setName("Audio146006/playlist_608572_608504_146006")
                        .setTracks(this, R.array.Audio146006_track_files, R.array.Audio146006_track_titles, R.array.Audio146006_track_descriptions, R.array.Audio146006_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
                
                bindListAdapter(listView);
            }	        
        } else {
            if (savedInstanceState == null) {
                // Without saved state the expandable flag is worked out again; with saved state it
                // was restored above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio146006_track_types, R.array.Audio146006_track_files);
            }
            if (Audio146006_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Rotation is read from the default display at creation.
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        // Menu item ids hold the adapter position without playlistOffset, and
        // onContextItemSelected adds it back. The cast requires the menu info to be an
        // AdapterContextMenuInfo, which the registered list view supplies.
        int position = adapterContextMenuInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered for every item that exists.
                menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);            
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    menu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
                // A valid index with no item still gets a generic header and the entries below.
                menu.setHeaderTitle(R.string.audio_context_menu_title);                                
            }

            // The ringtone entry also needs a phone radio.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);            
            }
            if (alarmEnabled) {
                menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);            
            }
            if (contextShareEnabled) {
                menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);            
            }
        }
    }
   
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs shown through showDialog are created here once per id, while onPrepareDialog
        // runs on every show. 0 is the about box, 2 the track info view and 3 the progress shown
        // while info loads.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);            
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new PlayerDismissOnClick(this))
                    .setOnCancelListener(new PlayerDismissOnCancel(this))
                    .create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog hands over to PlayerCancelTrackInfoOnCancel.
                progress.setOnCancelListener(new PlayerCancelTrackInfoOnCancel(this));
                dialog = progress;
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

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share provider gets an intent built now, so it reflects the track as it was
                // when the menu was created.
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and a spinner requested earlier is applied
        // now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels any track info fetch and drops references; the background image's drawables are
        // cleared so the image can be released. The service binding itself was released in onStop,
        // which runs before onDestroy.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
  
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position plus playlistOffset gives the track index; a negative index is ignored.
        int trackIndex = position + playlistOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);        
    }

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
                // Refresh saves the scroll position before rebuilding, so bindListAdapter can
                // restore it afterwards.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
                
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so the item still reaches
                // MenuHelper.handleOptionsItem and super.
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a list exists; without one nothing
                // changes.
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
        
        // Items not handled here go to MenuHelper first, then to super.
        if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
        
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        
        // Each pause stores the list position and, when a list exists, its player state and
        // current index.
        savePlaybackState();
        
        configChanging = false;
    }
    
    /**
     * For dialog 2, each section shows only when its text is non-empty, and a posted runnable
     * scrolls the view back to its saved offset. Dialog 3 starts the fetch: MetadataFetchTask for live
     * streams unless the URI matches lastBadHtml, AssetMetadataTask for assets, and StreamInfoTask
     * otherwise. A null item posts an error toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The sections are filled only while showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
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
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted rather than run now, so the scroll happens after this
                                // call returns and the new text is in place.
                                scrollView.post(new ScrollToBottom(this, scrollView));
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
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml skips the fetch and finishes at
                    // once with empty metadata.
                    if (differsFromLastBad(item.getUri())) {                        
                        trackInfoItem = item;
                        // MetadataFetchTask reports its result through PlayerTrackResultListener.
                        MetadataFetchTask fetchTask = new MetadataFetchTask(new PlayerTrackResultListener(this, item));
                        trackInfoTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    } else {
                        finishTrackInfo(item, TrackMetadata.empty());                        
                    }
                } else {
                    trackInfoItem = item;
                    PlayerMetadataCallback callback = new PlayerMetadataCallback(this, item);
                    // Other items report through PlayerMetadataCallback: assets are read from an
                    // asset file descriptor, and everything else is read by StreamInfoTask from
                    // its URI.
                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder when it is set:
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3". Without a
                            // playlist, the URI is used as is.
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                uri = playlistFolder + "/" + uri;
                            }
                            // openFd throws IOException when the asset cannot be opened this way;
                            // the catch clears the task and the item and posts
                            // PlayerShowTrackDialogTask for the item instead.
                            assetTask.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlayerShowTrackDialogTask(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(item.getUri());                       
                    }
                }
            } else {
                if (handler != null) {
                    // With no pending item, an error toast is posted.
                    handler.post(new PlayerTrackInfoErrorToast(this));
                }                
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu shows, the submenu entries matching the stored play order and repeat
        // mode are checked; an unknown repeat mode checks the off entry.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleSubmenu = item.getSubMenu();
            if (shuffleSubmenu != null) {
                PlayOrder playOrder = getPlayOrder();
                int checkableItem = (playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem checkedItem = shuffleSubmenu.findItem(checkableItem);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu shuffleSubmenu = item.getSubMenu();
            if (shuffleSubmenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkableItem = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        checkableItem = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        checkableItem = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        checkableItem = R.id.repeat_mode_all;
                        break;
                        
                    default:
                        checkableItem = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = shuffleSubmenu.findItem(checkableItem);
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
        // Only expandable lists react. The manager's stored status EXPANDED starts a new
        // expansion, SAVED starts a load with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus playlistStatus = Audio146006_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L); // one day
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept for onResume to apply.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Restore the list position saved in onRestoreInstanceState.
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
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is captured here and also kept in listState.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View trackInfoScrollview = trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoScrollview != null) {
                    // The dialog scroll offset is saved only while the dialog is showing.
                    trackInfoScrollY = trackInfoScrollview.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
        // The player type preference is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);
                
        // Binds with the START action only when no binding exists or is pending, so a second start
        // does not bind twice.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and
        // nulls the field, so each start after a stop registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio146006$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio146006$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio146006$PlaylistManagerReceiver(this);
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
            audioCacheServiceReceiver = new Audio146006$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
            // The cache binding uses cacheServiceConnection, which sets cacheAvailable while it is
            // connected.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Before the audio service connects, this leaves the seek bar disabled.
        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone.
     */
    static void clearCacheState(Audio146006 activity) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio146006_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // A pending bind is released too, and both flags are reset.
        if (bound || bindRequested) {
            unbindService(audioServiceConnection);
            bound = false;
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
            unbindService(cacheServiceConnection);
        }
        // Withdraw references to any views we may still have.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshPending.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
