/*
 * Shows one fixed audio playlist, built from resource arrays, and controls a bound playback
 * service and a bound cache service from it. onCreate either builds the playlist at once or asks a
 * playlist manager service to load or expand it, and PlaylistManagerReceiver later installs the
 * result. onStart binds the services and registers four receivers that turn broadcasts into screen
 * updates; onStop saves, unbinds and unregisters them. The activity and service share the playlist
 * object through syncServicePlaylist and playTrack, while shuffle and repeat modes live in shared
 * preferences. Context-menu groups and dialogs 2 and 3 drive caching, ringtones, sharing and track
 * info.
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

public class Audio145936 extends SherlockListActivity implements View.OnClickListener {

    private Audio145936$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The playlist shown in the list; null until it is built in onCreate or installed by
     * PlaylistManagerReceiver, so most methods check it.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoader;
    private static boolean autoStartEnabled = true;

    /**
     * onStop unbinds the playback service when either flag is set and then clears both; onStart
     * binds only when both are false.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    /**
     * These four switches decide both which context-menu entries are added and whether a chosen
     * entry acts.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Decides whether onCreateOptionsMenu attaches a share provider or removes the share item.
     */
    private boolean shareMenuEnabled = true;
    
    boolean seekEnabled = false;

    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    /**
     * One toast reused for shuffle and repeat messages, so a quick second tap replaces the text of
     * the same toast rather than creating another.
     */
    private Toast statusToast = null;

    private static HomeAsUpHelper homeAsUpHelper;
    static {
        homeAsUpHelper = new HomeAsUpHelper();
    }

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the refresh item existed; onCreateOptionsMenu
     * replays it, and it is saved across recreation.
     */
    private boolean progressPending;
    
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * One-shot request consumed by refreshList, which may restart playback from track 0; onCreate
     * starts it as false.
     */
    boolean needsListRefresh;
    private boolean playlistExpandable;

    private PlayerType playbackType = PlayerType.STREAM;
    
    private Audio145936$AudioServiceReceiver audioServiceReceiver;
    private Audio145936$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145936$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * The track-info fields below survive recreation through onSaveInstanceState and are read back
     * in onCreate, then feed dialog 2 in onPrepareDialog.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The item whose info is being fetched; when one is saved across recreation, onCreate treats a
     * fetch as already in progress.
     */
    AudioItem pendingTrackItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    int trackInfoScrollY;
    MetadataTask trackInfoTask;
    /**
     * Compared by hasNewMetadata with a stream URL; a live stream whose URL equals it skips the
     * fetch and shows empty metadata.
     */
    volatile String lastMetadataHtml;
    AudioCacheService audioCacheService;

    boolean playerBindingPending;

    /**
     * Last text given to setTrackTitle; saved across recreation and compared with the no-track
     * string to decide when the title may be cleared.
     */
    String statusText;
    AudioService audioService;

    /**
     * Added to list positions to get playlist indices; it is never assigned in this class, so it
     * stays 0 and row 3 is track 3.
     */
    private int listOffset;
    /**
     * Written in onSaveInstanceState and onRestoreInstanceState, applied once in onResume and then
     * cleared so later resumes keep the current scroll.
     */
    private Parcelable savedListState;
    
    private boolean retainingInstance;
    /**
     * The running cache-state task; refreshCacheState cancels the previous one first, so at most
     * one is held at a time.
     */
    private CacheRefreshTask22 metadataTask;

    /**
     * -1 means the theme is not resolved yet; onCreate fills it from MenuHelper.
     */
    int themeResId = -1;

    ProgressIndicator loadingIndicator = new ProgressIndicator(new BlinkRunnable14(this));

    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * onStop sets this to null and updateSeekBar looks it up again, so receivers must check it for
     * null.
     */
    SeekBar seekBar;

    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection8(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection19(this);

    /**
     * Posted by updateSeekBar with a 1000 ms delay while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable10(this);

    /**
     * Used by the position receiver, and goes through the same TimeFormatter as updateSeekBar so
     * both show times alike.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the share text for an item: the title, then in brackets whichever of album, artist
     * and year are non-empty in that order, comma-separated, then the URI for remote items.
     * Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)". The result
     * is always passed through the listening_to format string.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    description += " (";
                    if (haveAlbum) {
                        description += album;
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveArtist) {
                        description += artist;
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (item.isRemote()) {
                    // A space separates the bracket from the URI only when something precedes it.
                    if (description.length() > 0) description += " ";
                    description += item.getUri();
                }
            } else {
                // Without a title the description is the URI alone, and a null or empty URI
                // becomes ""; the remote-URI suffix is not added in this case.
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, a non-live
     * track, and telephony hardware for TYPE_RINGTONE only; the first failing check shows its own
     * toast. When all pass, SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void startSetRingtone(int position, int ringtoneType) {
        Context context = this;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // Notification and alarm sounds are allowed without phone hardware; only
                        // the ringtone type needs it.
                        if (hasPhoneHardware() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class); 
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(context, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String toastMessage = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toastMessage = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file; PlaylistManagerReceiver
     * handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers. Callers pass one day in
     * milliseconds (86400000 is 24 × 60 × 60 × 1000) or 0.
     */
    private void loadSavedPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.LOAD", 
        		null, this, Audio145936_PlaylistManager.class); 
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145936_playlist.json"); 
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs); 
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then restores the scroll position that savePlaybackPosition stored. A null listView does
     * nothing, and needsListRefresh stays set.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145936));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put a list with no saved position at its top.
                int prefsFirstVisibleIndex = prefs.getInt("listIndex", 0);
                int prefsOffsetFromTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(prefsFirstVisibleIndex, prefsOffsetFromTop);
            }

            // needsListRefresh is a one-shot flag and is cleared here. It restarts from track 0
            // when the service is stopped, or is paused on a different playlist.
            if (needsListRefresh && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistIsPlaying = playlist.isSamePlaylist(servicePlaylist);
                // Example: a stopped service restarts at track 0; a service paused on this same
                // playlist is left alone.
                boolean restartPlayer = audioService.isStopped() ||
                		(audioService.isPaused() && !playlistIsPlaying);
                if (restartPlayer) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }

        }
    }

    // Fills the track info fields from the item and, when present, its stream metadata.
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // empty() is compared by identity; with a song title, the item title and song title are
        // separated by a blank line, giving "Station", "", "Now Song".
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; the status and four
            // counter lines are joined with the platform line separator.
            trackInfoShoutcast = (metadata.getStatus() != 0 ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline))
                    + newline +
                    getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newline +
                    getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + newline +
                    getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + newline +
                    getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so dialog 2 hides those sections for
        // items filled through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the fetch state before posting, so an onSaveInstanceState after this no longer saves
     * a pending item and recreation does not treat a fetch as running.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable4(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may or may
     * not be the same object. The service's copy is shuffled again only when the activity has no
     * playlist or hasSameOrder reports a different order. The mode is stored under PLAYLIST_MODE,
     * which getPlaylistMode reads back, and a non-empty message is toasted.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String statusMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
        	servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value right after
                // this call.
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
        	showToast(statusMessage);
        }
    }

    /**
     * Values other than the three modes fall back to the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Service and playlist are updated independently, so either may be null; the REPEAT_MODE
     * preference is what getRepeatMode returns next.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
        	showToast(statusMessage);
        }
    }

    /**
     * Play and pause are never both visible: pause shows only when playing is true and the service
     * holds this activity's playlist, otherwise play shows. Example: another playlist playing in
     * the service leaves the play button visible here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isCurrentPlaylistPlaying = playing && isCurrentPlaylistPlaying();
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (isCurrentPlaylistPlaying) {
        		playButton.setVisibility(View.GONE);
    		} else {
        		playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (isCurrentPlaylistPlaying) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
        		pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and the service's local path
     * for it exists as a file.
     */
    boolean isItemCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * A null URL never counts as new; while lastMetadataHtml is null, any non-null URL does.
     */
    boolean hasNewMetadata(String url) {
    	return (url != null && !url.equals(lastMetadataHtml));
    }

    /**
     * Sets the playlist index, hands the playlist to the service and sends the play action with
     * TRACK_INDEX. The list adapter must already exist, because getItem is called on it directly;
     * with no bound service nothing is sent.
     */
    void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
                startService(intent);
                // With trackTitleView null, the next updateSeekBar takes the title from the
                // service's now-playing text.
                trackTitleView = null;
                // When not connected, the play intent is also used to bind and
                // serviceBindRequested lets onStop unbind it; when connected, the seek bar is
                // refreshed at once.
                if (!serviceConnected) {
                	serviceBindRequested = true;
                	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Carries the service's current track and player state over to a newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before isEqualTo() on each comparison here.
                Playlist.prepareComparison();
                // When the service already holds a playlist equal to the activity's, the index is
                // left as it is and only the player state is copied.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service holding a different playlist keeps it: the method returns before
                    // setPlaylist, so the service is not refreshed.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept only if it points at the item the
                    // service is playing; otherwise the item is looked up in the new playlist by
                    // identity, then by URI. Example: index -1 with the current item at position 4
                    // of the new list gives 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 ||
                            !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, when the item is not found, leaves the new playlist's own
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's player state, which row drawing and
                // savePlaybackPosition can then read.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException to the caller.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = null;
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * The view is looked up on first use and kept afterwards.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Looked up on first use; the receivers also read currentTimeView directly and skip their step
     * while it is null.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds a named playlist with the current modes, without tracks, and publishes it as the
     * manager's current playlist before starting EXPAND with the four track resource arrays.
     * PlaylistManagerReceiver hides the progress shown here on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status. If build returns null, a toast appears and the list is redrawn with
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.EXPAND", 
        		null, getApplicationContext(), Audio145936_PlaylistManager.class); 
        Playlist result = (new PlaylistExpander(this))
            .setName("Audio145936/playlist_608572_608504_145936")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (result != null) {
            // Set before startService so the manager finds the new playlist in its static slot.
            Audio145936_PlaylistManager.setCurrentPlaylist(result);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Audio145936_track_files); 
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Audio145936_track_titles); 
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio145936_track_descriptions); 
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Audio145936_track_types); 
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145936_playlist.json"); 
            // Asks the manager to save to the same file that loadSavedPlaylist reads.
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); 
            startService(intent);
                                    
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the title survives recreation and
     * the receivers' no-track comparisons stay correct.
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
     * Reads the REPEAT_MODE preference, defaulting to OFF; valueOf throws for an unknown stored
     * name. valueOf never returns null, so the playlist and service fallbacks run only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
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
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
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
     * Stores the first visible row and its pixel offset for refreshList, plus the playlist's
     * player state and current index. Example: row 5 shown scrolled 12 px up stores listIndex 5
     * and listTop -12.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows on screen the offset is 0.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Means the service holds this playlist, not that audio is playing; a paused or stopped
     * service on the same playlist also counts.
     */
    final boolean isCurrentPlaylistPlaying() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony, so ringtone entries stay enabled;
     * only PHONE_TYPE_NONE turns them off.
     */
    private boolean hasPhoneHardware() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            hasTelephony = true;
        } else {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no-track text, plus the URI of a
     * remote current item. Without a service track it describes the playlist's current item, and
     * if both give nothing it shares the app title. onCreateOptionsMenu builds this once for the
     * share provider, while the share menu action builds it fresh.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
        	String title = audioService.getNowPlayingText();
        	if (title != null && title.length() > 0 && 
        			!title.equals(getString(R.string.no_track))) {
        		shareText = getString(R.string.listening_to, title);
        	}
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null) {
        		if (item.isRemote()) {
        			if (shareText.length() > 0) shareText += " ";
        			shareText += item.getUri();
        		}
        	}
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
        	shareText = getString(R.string.listening_to,
        			MenuHelper.getAppTitle(this, themeResId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Before the options menu exists the request is deferred through progressPending; once shown,
     * the pending flag is cleared.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even when no refresh item exists, so a later onCreateOptionsMenu does
     * not show progress again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Always looks the seek bar up again because onStop clears it. It is enabled only while the
     * service holds this playlist; progress and times come from the service, where a position or
     * duration of -1 shows 0:00. While playing, positionUpdater is posted 1000 ms later, and a new
     * listener replaces the previous one on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = 0;
                    seekBar.setMax(audioService.getDuration());
                    // Only sets the title when the view was cleared, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager reads the playlist from its static current slot, so that slot is set before the
     * SAVE intent is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.action.SAVE", 
        		null, this, Audio145936_PlaylistManager.class); 
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145936_playlist.json"); 
        Audio145936_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent theIntent) {
        super.onActivityResult(requestCode, resultCode, theIntent);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts at its current index, or 0 with no
     * playlist, taking over from any other playlist. Pause and stop send their actions whatever
     * playlist the service holds.
     */
    @Override
    public void onClick(View view) {        
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), 
                            null, this, audioService.getClass());
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", 
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), 
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), 
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // With another playlist or none in the service, previous and next only move this
                // playlist's index and redraw the rows, leaving playback alone.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), 
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = 
                        (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), 
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = 
                        (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, reading the current
                // value from preferences.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
     * The item id is the row position set in onCreateContextMenu, and the group id chooses the
     * action: 14 and 15 play, 16 pauses and 17 stops only the service's current track, 18 rewinds,
     * 19 deletes the cached file, 13 cancels and 11 and 12 start downloads, 6 opens track info, 1
     * to 3 set sounds and 4 shares. An id of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            result = true;
            int position = listOffset + itemId;
            AudioItem trackItem = null;
            switch (menuItem.getGroupId()) {
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                    	if (playlist.isCurrentIndex(position)) {
                    		audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), 
                                    null, this, audioService.getClass());
                            startService(intent);
                    	}
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                    	if (playlist.isCurrentIndex(position)) {
                    		audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), 
                                    null, this, audioService.getClass());
                            startService(intent);
                    	}
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean needsRefreshUI = false;
                    // Rewind: on the track the service is playing it seeks to 0 and zeroes the
                    // cache progress; on any other track only the cache progress is zeroed, which
                    // needs a bound cache service.
                    if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
                    	audioService.refresh();     
                    	audioService.setAutoPlay(false);
                    	audioService.seekTo(0);
                    	if ( audioCacheService != null ) {
                    		audioCacheService.setProgress(playlist.getItemUri(position), 0);
                    	}
                    	needsRefreshUI = true;
                    } else if (audioCacheService != null) {
                    	audioCacheService.setProgress(playlist.getItemUri(position), 0);
                    	needsRefreshUI = true;
                    }
                    if (needsRefreshUI) {
                        BaseAdapter adapter = 
                            (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if ( trackItem != null ) {
                        // With the cache service bound the call is direct; otherwise a DELETE
                        // intent carrying the URI starts the service.
                        if ( audioCacheService != null ) {
                            audioCacheService.removeFile(trackItem.getUri());
                        } else {
                            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", 
                            		null, 
                            		getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    trackItem = playlist.getItem(position);
                    if ( trackItem != null ) {
                    	audioCacheService.cancelDownload(trackItem.getUri());
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // Live streams and non-cacheable items are skipped without a message.
                        // Group 11 passes autoplay true and group 12 false, on both the direct and
                        // the intent path.
                        if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", 
                                		null, 
                                		getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", 
                                		trackItem.getUri());
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", 
                                		null, 
                                		getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", 
                                		trackItem.getUri());
                                intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 6:
                if (playlist != null) { 
                    trackItem = playlist.getItem(position);
                    if ( trackItem != null ) {
                    	trackItem.getTrackType().isLiveStream();
                    	// The item is kept for onPrepareDialog, which starts the fetch when dialog
                    	// 3 is shown.
                    	pendingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 1:
                if (ringtoneEnabled) {
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 4:
                // The share text is built from the chosen row, unlike createShareIntent, which
                // uses the current track.
                if (shareEnabled) {
                    Intent intent = null;
                    String shareText = "";
                    if (playlist != null) {
                    	trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                        	shareText = describeItem(trackItem);
                            if (shareText.length() == 0) {
                            	shareText = getString(R.string.listening_to,
                            			MenuHelper.getAppTitle(this, themeResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own id instead of giving it a new one.
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color the parser rejects leaves the title's default color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        // Resolved only once; onStart passes this id to MenuHelper.updateActionBar.
        if (themeResId == -1) {
			themeResId = MenuHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	MenuHelper.setupActionBar(actionBar, false, 
        			homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
        	MenuHelper.applyTheme(this, actionBar, themeResId);
        }        
        
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), 
                    R.drawable.audio145936_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        boolean metadataTaskAlreadySent = false;
        // 86400000 ms is one day, the default max age of the saved playlist.
        long minCacheAgeMilliSecs = 86400000L;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastMetadataHtml;
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track item means a fetch was running, which later forces a fresh load with
            // max age 0.
            if (pendingTrackItem != null) {
            	metadataTaskAlreadySent = true;
            }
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;
        // When the manager is already loading or expanding, no new load or expand is started here;
        // only the refresh progress is shown while it expands.
        if (! Audio145936_PlaylistManager.isLoadingOrExpanding(this)  ) {
            playlistExpandable = Playlist.isExpandable(this, 
            		R.array.Audio145936_track_types, R.array.Audio145936_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age 0 is passed when the track-info dialog was showing or being fetched,
                // otherwise one day.
                if (showingTrackInfo || metadataTaskAlreadySent) {
                	minCacheAgeMilliSecs = 0;
                }
                loadSavedPlaylist(minCacheAgeMilliSecs);
            } else {
                // A non-expandable playlist is built in place from the resource arrays and shown
                // at once.
                playlist = (new PlaylistExpander(this))
                    .setName("Audio145936/playlist_608572_608504_145936")
                    .setTracks(this, 
                            R.array.Audio145936_track_files, 
                            R.array.Audio145936_track_titles, 
                            R.array.Audio145936_track_descriptions, 
                            R.array.Audio145936_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
				refreshList(listView);
           }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                		R.array.Audio145936_track_types, R.array.Audio145936_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio145936_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ThemeHelper.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries for a valid row: track info always, download and cancel for cacheable non-live
     * items, the ringtone entry only with phone hardware, then notification, alarm and share as
     * their switches allow. Each entry's id is the row position, to which onContextItemSelected
     * adds listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, 
    		View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
        		(AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                
                int groupId = 6;
                contextMenu.add(groupId, info.position, 0, 
                		R.string.audio_context_menu_track_info);
                // Groups 12 and 13 download a remote file into the cache and cancel that.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    contextMenu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    contextMenu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            } else {
            	contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneHardware()) {
                int groupId = 1;
                contextMenu.add(groupId, info.position, 0, 
                		R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                int groupId = 2;
                contextMenu.add(groupId, info.position, 0, 
                		R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                int groupId = 3;
                contextMenu.add(groupId, info.position, 0, 
                		R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                int groupId = 4;
                contextMenu.add(groupId, info.position, 0, 
                		R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 2 shows the track-info view filled in onPrepareDialog, 3 is the indeterminate
     * progress shown while info is fetched, and 0 is the about dialog; trackInfoView is kept for
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 2:
            trackInfoView = LayoutInflater.from(this).
            	inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener3(this))
                    .setOnCancelListener(new DismissCancelListener4(this))
                    .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadDialogListener2(this));
            break;
        case 0:
            dialog = AboutDialogHelper.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built once here, so its text reflects the track at menu creation.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set; a progress request deferred
        // before this point is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch and drops the service and background references;
     * unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService serviceToDestroy = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays that track; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View listItem, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, listItem, position, id);
    }

    /**
     * Repeat items need a playlist to report handled, and shuffle items leave result false, so
     * MenuHelper and the superclass also see them. Refresh saves the scroll position first, so
     * refreshList restores it after the expansion.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean result = false;
        switch (aItem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
            
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            result = true;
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
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;

        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;

        default:
            break;
        }

        // Anything not handled above goes to MenuHelper, then to the superclass.
        if (result || MenuHelper.handleOptionsItem(this, aItem) || super.onOptionsItemSelected(aItem)) {
            result = true;
        }
        return result;
    }

    /**
     * Saves the scroll position on every pause, so refreshList can restore it.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);    
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 3, a live stream fetches metadata only when its URL differs from
     * lastMetadataHtml, otherwise empty metadata shows at once. An asset is opened inside the
     * playlist folder, so folder "audio" and file "a.mp3" give "audio/a.mp3". Other items use a
     * stream info task, and with no pending item an error runnable is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                String url = item.getUri();
                if (item.getTrackType().isLiveStream()) {
                    if (hasNewMetadata(url)) {
                        pendingTrackItem = item;
                        PlaybackErrorListener listener = new PlaybackErrorListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(url);
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallback11 callback = new TrackInfoCallback11(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String filePath = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filePath = audioFolder + "/" + filePath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filePath);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            Handler handler = uiHandler;
                            if (handler != null) {
                                handler.post(new ResetTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(url);
                    }
                }
            } else {
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable11(this));
                }
            }
        } else if (id == 2) {
            // For dialog 2, each optional section shows its heading, line and text only when its
            // string is non-empty; an empty title shows the no-title text instead.
            if (showingTrackInfo && trackInfoView != null) {
            	if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                   	 titleText.setText(getString(R.string.track_has_no_title));
                    }
            	}
            	
            	View view;
            	
            	view = trackInfoView.findViewById(R.id.title_text);
            	if (view != null) {
            		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		((TextView)view).setText(trackInfoTitle);
            		}
            	}

            	boolean haveArtist = 
            			(trackInfoArtist != null && trackInfoArtist.length() > 0);
            	view = trackInfoView.findViewById(R.id.artist_heading);
            	if (view != null) {
            		view.setVisibility(haveArtist ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.artist_line);
            	if (view != null) {
            		view.setVisibility(haveArtist ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.artist_text);
            	if (view != null) {
            		if (haveArtist) {
	            		((TextView)view).setText(trackInfoArtist);
	                	view.setVisibility(View.VISIBLE);
            		} else {
            			view.setVisibility(View.GONE);
            		}
            	}
            	
            	boolean haveAlbum = 
            			(trackInfoAlbum != null && trackInfoAlbum.length() > 0);
            	view = trackInfoView.findViewById(R.id.album_heading);
            	if (view != null) {
            		view.setVisibility(haveAlbum ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.album_line);
            	if (view != null) {
            		view.setVisibility(haveAlbum ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.album_text);
            	if (view != null) {
            		if (haveAlbum) {
	            		((TextView)view).setText(trackInfoAlbum);
	                	view.setVisibility(View.VISIBLE);
            		} else {
            			view.setVisibility(View.GONE);
            		}
            	}

            	boolean haveYear = 
            	(trackInfoYear != null && trackInfoYear.length() > 0);
            	view = trackInfoView.findViewById(R.id.year_heading);
            	if (view != null) {
            		view.setVisibility(haveYear ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.year_line);
            	if (view != null) {
            		view.setVisibility(haveYear ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.year_text);
            	if (view != null) {
            		if (haveYear) {
	            		((TextView)view).setText(trackInfoYear);
	                	view.setVisibility(View.VISIBLE);
            		} else {
            			view.setVisibility(View.GONE);
            		}
            	}
            	
            	boolean haveShoutcast = 
            			(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
            	view = trackInfoView.findViewById(R.id.shoutcast_heading);
            	if (view != null) {
            		view.setVisibility(haveShoutcast ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.shoutcast_line);
            	if (view != null) {
            		view.setVisibility(haveShoutcast ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.shoutcast_text);
            	if (view != null) {
            		if (haveShoutcast) {
	            		((TextView)view).setText(trackInfoShoutcast);
	                	view.setVisibility(View.VISIBLE);
            		} else {
            			view.setVisibility(View.GONE);
            		}
            	}
            	
            	boolean haveDescription =
            			(trackInfoDescription != null && trackInfoDescription.length() > 0);
            	view = trackInfoView.findViewById(R.id.description_heading);
            	if (view != null) {
            		view.setVisibility(haveDescription ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.description_line);
            	if (view != null) {
            		view.setVisibility(haveDescription ? View.VISIBLE : View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.description_text);
            	if (view != null) {
            		if (haveDescription) {
	            		((TextView)view).setText(trackInfoDescription);
	                	view.setVisibility(View.VISIBLE);
	
	                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                    if ( scrollView != null ) {
	                    	scrollView.post(new ScrollViewRunnable2(this, scrollView));
	                    }
            		} else {
            			view.setVisibility(View.GONE);
            		}
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(
                		getPlaylistMode() == PlayOrder.SEQUENTIAL ? 
                				R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int resId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;
                default:
                    resId = R.id.repeat_mode_off;
                    break;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists reload here: an EXPANDED status expands again and a SAVED one
     * loads with a one-day max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio145936_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match those onCreate reads. The track-info scroll offset is taken
     * from the dialog view only when it is showing; otherwise the saved value is left out of the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        savedListState = getListView().onSaveInstanceState();
        outBundle.putParcelable("listState", savedListState);
        
        if (pendingTrackItem != null) {
            outBundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outBundle.putString("LastBad7Html", lastMetadataHtml);
        outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if ( scrollView != null ) {
            	trackInfoScrollY = scrollView.getScrollY();
                outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outBundle.putString("TrackInfoTitle", trackInfoTitle);
        outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
        outBundle.putString("TrackInfoArtist", trackInfoArtist);
        outBundle.putString("TrackInfoYear", trackInfoYear);
        outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outBundle.putString("TrackInfoDescription", trackInfoDescription);
        outBundle.putBoolean("StartProgressWhenActionReady", progressPending);
        outBundle.putBoolean("NeedRefreshAction", needRefreshAction);
        outBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outBundle.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service only when no bind is connected or requested, so a second bind is
     * not made before the connection arrives. Each receiver is created and registered only when
     * its field is null, and onStop nulls them, so one start never registers the same receiver
     * twice. updateSeekBar runs last to reflect the current service state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeResId);

        playbackType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !serviceBindRequested) {
        	serviceBindRequested = true;
            Context context = this;
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", 
            		null, context, AudioService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145936$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145936$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
            		"com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145936.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver 
            	= new Audio145936$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // The cache service is bound together with its receiver, and onStop lets both go.
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio145936$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            this.registerReceiver(audioCacheServiceReceiver, intentFilter);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        updateSeekBar();
    }

    /**
     * Cancels the cache-state task, whose cache service is gone or has reported since it started.
     */
    void resetCacheState() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /**
     * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
     */
    void refreshCacheState() {
        resetCacheState();
        metadataTask = new CacheRefreshTask22();
        // The task reaches the activity through this field, set before execute.
        metadataTask.cacheRefreshTask22145936 = this;
        metadataTask.execute();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache-state task, unbinds and unregisters what onStart set up, and drops trackTitleView and
     * seekBar so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
        	if (! Audio145936_PlaylistManager.isSavingOrExpanding(this)) {
			    savePlaylist();
        	}
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds when a bind was only requested too, matching the binds made in onStart and
        // playTrack.
        if (serviceConnected || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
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

        // Both views are looked up again by setTrackTitle and updateSeekBar on next use.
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
