/*
 * Shows one fixed playlist as a list with player controls, per-track context menus and a track
 * info dialog, and drives playback through a bound audio service. The playlist is either built
 * straight from resource arrays or, when expandable, obtained from Audio145957_PlaylistManager,
 * whose answers come back as broadcasts to the playlist receiver. onStart binds the audio and
 * cache services and registers four receivers, and onStop saves the playlist and releases them, so
 * service events reach the screen only between those two calls. Playback commands are sent as
 * startService intents with the action strings the service reports, while shuffle and repeat
 * choices live in shared preferences and are read back each time they are needed.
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
import android.content.res.Resources;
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
import android.widget.ListAdapter;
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

public class Audio145957 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Seeds the five feature switches below; no code in this class assigns them again, so the
   * ringtone, notification, alarm, share and share-menu entries all follow this value.
   */
  private static boolean enabledByDefault = true;

  /**
   * Preferences file holding the shuffle and repeat choices; the list scroll position lives
   * separately, in the activity's own getPreferences store.
   */
  private static final String PREFERENCES_NAME = "com.CYNEREN.MAYADALHINAWI.AudioActivity";
  private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Bundle keys written by onSaveInstanceState and read back in onCreate.
   */
  private static final String SAVE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String SAVE_LAST_BAD7_HTML = "LastBad7Html";
  private static final String SAVE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String SAVE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String SAVE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String SAVE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String SAVE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String SAVE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String SAVE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String SAVE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String SAVE_STATUS_TEXT = "StatusText";
  private static final String SAVE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String SAVE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * -1 means no theme has been resolved yet; onCreate fills it from MenuHelper, and the action bar
   * and the share fallback text use it.
   */
  int themeId = -1;
  private TextView trackTitleView;
  private TextView timeTotalView;
  private PlayerType playerType = PlayerType.STREAM;
  private ImageButton pauseButton;
  private ImageButton playButton;
  private ImageView backgroundImage;
  private Toast toast = null;
  /**
   * Bound cache service or null; while it is null, isCached answers false and the cache menu
   * actions either send an intent to AudioCacheService or skip the step.
   */
  AudioCacheService audioCacheService;
  boolean audioCacheBound;
  private Audio145957$AudioServiceReceiver audioServiceReceiver;
  private Audio145957$SetRingtoneReceiver setRingtoneReceiver;
  private Audio145957$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio145957$AudioCacheServiceReceiver audioCacheServiceReceiver;
  /**
   * Audio service reference, null until set and again after onDestroy clears it; callers check it
   * before use, directly or through isPlayingThisPlaylist.
   */
  AudioService audioService;
  /**
   * serviceBound marks a live connection and bindRequested a requested one. onStart binds only
   * while both are false, and playTrack while serviceBound is false; onStop unbinds once when
   * either is set and clears both.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  private boolean ringtoneEnabled = enabledByDefault;
  private boolean notificationEnabled = enabledByDefault;
  private boolean alarmEnabled = enabledByDefault;
  private boolean shareEnabled = enabledByDefault;
  private boolean shareMenuEnabled = enabledByDefault;
  boolean hasPendingUpdate = false;
  private PlaylistLoadTask expandTask;
  CacheSyncTask12 trackListTask;
  /**
   * Created with the activity, so runnables posted to it run on that thread; showTrackMetadata and
   * the asset-failure and no-item paths of onPrepareDialog post through it.
   */
  private final Handler uiHandler = new Handler();
  Playlist playlist;
  private ServiceConnection audioConnection = new QueueServiceConnection(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection29(this);
  private int rotation = -1;
  /**
   * Added to a list row position to get the playlist index in the click and context menu handlers;
   * nothing here assigns it, so rows map one to one onto playlist entries.
   */
  private int listOffset;
  /**
   * Drives the elapsed-time blink through VisibilityBlinkTask2; startProgressBlink and
   * stopProgressBlink control it.
   */
  ProgressIndicator progressIndicator = new ProgressIndicator(new VisibilityBlinkTask2(this));
  /**
   * Posted by updateSeekBar one second ahead while the service is playing.
   */
  Runnable positionUpdater = new ProgressUpdateTask3(this);

  static String formatTime(int time) {
    return TimeFormatter.format(time);
  }

  /**
   * Builds the share text for a track. It starts with the title, followed by a parenthesised,
   * comma-separated list of whichever of artist, album and year (held in author, composer and
   * performer) are non-empty, then a space and the URI for remote items. Without a title the URI
   * alone is used, and with neither the text is empty. For example, title T, artist X, album Y and
   * no year on a remote item gives T (X, Y), a space and its URI. The result is always wrapped in
   * the listening_to string.
   */
  private String describeItem(AudioItem item) {
    String desc = "";
    if (item != null) {
      desc = item.getTitle();
      if ((desc == null) || (desc.length() <= 0)) {
        desc = item.getUri();
        if ((desc != null) && (desc.length() > 0))
          desc = item.getUri();
        else
          desc = "";
      } else {
        String author = item.getArtist();
        String composer = item.getAlbum();
        String performer = item.getYear();
        boolean hasAuthor = (author != null) && (author.length() > 0);
        boolean hasComposer = (composer != null) && (composer.length() > 0);
        boolean hasPerformer = (performer != null) && (performer.length() > 0);
        if (hasAuthor || hasComposer || hasPerformer) {
          desc = desc + " (";
          if (hasAuthor) {
            desc = desc + author;
            if (hasComposer)
              desc = desc + ", " + composer;
            if (hasPerformer)
              desc = desc + ", " + performer;
          } else if (hasComposer) {
            desc = desc + composer;
            if (hasPerformer)
              desc = desc + ", " + performer;
          } else if (hasPerformer) {
            desc = desc + performer;
          }
          desc = desc + ")";
        }
        if ((item.isRemote()) && (desc.length() > 0))
          desc = desc + " ";
        if (item.isRemote())
          desc = desc + item.getUri();
      }
    }
    return getString(R.string.listening_to, desc);
  }

  /**
   * Sends one track to SetRingtoneService as a ringtone, notification or alarm sound. It needs
   * mounted external storage, a playlist, a valid index, a track that is not a live stream, and
   * telephony when ringtoneType is TYPE_RINGTONE; each missing condition ends in a long toast
   * instead. The messages built by ringtoneTypeName throw for any type other than the three
   * RingtoneManager ones.
   */
  private void setAsRingtone(int position, int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state) == true) {
      AudioItem playlistItem = null;
      if (this.playlist != null) {
        if (this.playlist.isValidIndex(position) == true)
          playlistItem = this.playlist.getItem(position);
        if (playlistItem != null) {
          // Live streams are refused with a toast naming the requested sound type.
          if (playlistItem.getTrackType().isLiveStream() == true) {
            String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else {
            // If no telephony is available, only allow
            // notifications/alarms to be set.
            if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", playlistItem);
              // The item, the playlist's folder and the type are all the service receives; its
              // result broadcasts reach SetRingtoneReceiver.
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as the
   * MAX_AGE_MILLISECS extra. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
   * which leads to expandPlaylist.
   */
  private void startPlaylistLoad(long maxAgeMillis) {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.LOAD");
    intent.setClass(this, Audio145957_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145957_playlist.json");
    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Attaches the playlist to the list and restores the scroll position saved by saveListState. The
   * adapter is created on the first call and only handed the new playlist afterwards. When
   * needsSync is set, track 0 starts if the service is stopped, or paused on a different playlist.
   * needsSync is then cleared, so this happens at most once per request.
   */
  void restoreListState(ListView listView) {
    if (listView != null) {
      ListAdapter adapter = getListAdapter();
      // The first call creates the adapter; later calls keep the same adapter and only swap in the
      // current playlist.
      if (adapter == null) {
        PlaylistAdapter audioAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145957);
        setListAdapter(audioAdapter);
      } else {
        PlaylistAdapter audioAdapter = (PlaylistAdapter) adapter;
        if (audioAdapter != null) {
          audioAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      int position = 0;
      int top = 0;
      if (settings != null) {
        // Reads the first visible row and its pixel offset saved by saveListState; both default to
        // 0, the top of the list.
        position = settings.getInt("listIndex", 0);
        top = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(position, top);
      }
      if ((needsSync) && (playlist != null) && (audioService != null)) {
        Playlist currentPlaylist = audioService.getPlaylist();
        boolean samePlaylist = playlist.isSamePlaylist(currentPlaylist);
        if ((audioService.isStopped())
            || ((audioService.isPaused()) && (samePlaylist == false))) {
          playTrack(0);
        }
        needsSync = false;
      }
    }
  }

  /**
   * Fills the track info fields from stream metadata. Metadata counts as present unless it is null
   * or the very instance TrackMetadata.empty() returns, compared by reference. Present metadata
   * puts the song title under the item title after a blank line. It also builds the status text as
   * five lines: online or offline by a non-zero status, current and unique listeners, peak,
   * maximum and bitrate. Artist, album and year are always cleared, and the description always
   * comes from the item.
   */
  void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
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
   * True only for a non-null value that differs from lastBadHtml; onPrepareDialog passes a live
   * stream's URI here, so a fetch runs only when this differs, and otherwise empty metadata is
   * shown.
   */
  boolean hasChangedHtml(String html) {
    boolean hasChanged = false;
    if ((html != null) && (html.equals(lastBadHtml) == false))
      hasChanged = true;
    return hasChanged;
  }

  /**
   * A track counts as cached only when the cache service is bound, the location is non-empty and
   * the file at its local path exists; any missing condition gives false.
   */
  boolean isCached(String location) {
    return (audioCacheService != null) && (location != null) && (location.length() > 0)
        && new File(audioCacheService.getLocalPath(location)).exists();
  }

  /**
   * Clears the running task and item first, then posts the display through uiHandler, which runs
   * it on the thread the activity was created on, whatever thread calls this.
   */
  void showTrackMetadata(AudioItem item, TrackMetadata metadata) {
    trackInfoTask = null;
    gettingTrackItem = null;
    if (uiHandler != null) {
      uiHandler.post(new ShowLoadedTrackRunnable(this, item, metadata));
    }
  }

  /**
   * Any order but SHUFFLE shows the off icon.
   */
  private void updateShuffleIndicator(PlayOrder playlistMode) {
    ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (imageView != null) {
      switch (playlistMode) {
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
   * Applies a play order to the activity's playlist and to the service's playlist, stores its name
   * under PLAYLIST_MODE, and shows message when it is non-empty; menu callers pass null for no
   * toast. Switching to SHUFFLE shuffles the activity's playlist every time.
   */
  private void setPlaylistMode(PlayOrder playlistMode, String message) {
    if (this.playlist != null) {
      this.playlist.setPlayOrder(playlistMode);
      if (playlistMode == PlayOrder.SHUFFLE) {
        this.playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(playlistMode);
      if (playlistMode == PlayOrder.SHUFFLE) {
        // The service's playlist is shuffled again only when its order differs from the activity's
        // playlist, or when there is no activity playlist; a matching order is left alone.
        boolean shuffle = true;
        if (playlist != null) {
          if (servicePlaylist.hasSameOrder(playlist) == false) {
            shuffle = true;
          } else {
            shuffle = false;
          }
        }
        if (shuffle) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(playlistMode);
    SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(PREFERENCE_PLAYLIST_MODE, playlistMode.name());
        // commit writes the preference before returning.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode playlistRepeat) {
    ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
    if (imageView != null) {
      switch (playlistRepeat) {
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
   * Same pattern as setPlaylistMode, for repeat: the service and the activity's playlist each get
   * the mode when present, then the indicator, the REPEAT_MODE preference and an optional toast
   * follow.
   */
  private void setRepeatMode(RepeatMode playlistRepeat, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(playlistRepeat);
    }
    if (playlist != null) {
      playlist.setRepeatMode(playlistRepeat);
    }
    updateRepeatIndicator(playlistRepeat);
    SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(PREFERENCE_REPEAT_MODE, playlistRepeat.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  // If showing a service state where we are able to tell that playback
  // is in progress, hide the play button and show the pause button. Otherwise
  // hide the pause button and show the play button.
  void updatePlayPauseButtons(boolean isServicePlaying) {
    boolean isPlaying = false;
    // A playing service counts only when it holds this activity's playlist, so playback of another
    // list shows the play button.
    if ((isServicePlaying == true) && (isPlayingThisPlaylist() == true)) {
      isPlaying = true;
    }
    // The buttons are looked up once and then cached; a missing view is skipped.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying == true) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlaying == true) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Makes the service follow the newly loaded playlist, keeping its current
  // track selected when the service is already playing an equivalent list.
  void syncServicePlaylist(Playlist newPlaylist) {
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // There are three cases. A service playlist equal to the activity's goes straight to the
        // state copy. One that is not even the same playlist as newPlaylist makes the method
        // return without touching the service. Otherwise the current track is carried over. When
        // the service has no playlist at all, newPlaylist is handed over without copying its
        // state.
        Playlist.prepareComparison();
        if (servicePlaylist.isEqualTo(this.playlist) == false) {
          if (servicePlaylist.isSamePlaylist(newPlaylist) == false) {
            return;
          }
          int item = servicePlaylist.getCurrentIndex();
          // The service's own index is kept when it points at the item the service is playing.
          // Otherwise that item is looked up in newPlaylist, first as an item and then by URI, and
          // the index is -1 when the service has no current item.
          if ((item == -1) || (AudioItem.isSame(servicePlaylist.getItem(item), audioService.getCurrentItem()) == false)) {
            AudioItem servicePlaylistItem = audioService.getCurrentItem();
            if (servicePlaylistItem != null) {
              item = newPlaylist.indexOf(servicePlaylistItem);
              if (item == -1) {
                item = newPlaylist.indexOfUri(servicePlaylistItem.getUri());
              }
            } else {
              item = -1;
            }
          }
          // Only an index that isValidIndex accepts moves newPlaylist's current track.
          if (newPlaylist.isValidIndex(item) == true) {
            newPlaylist.setCurrentIndex(item);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * One Toast is created lazily and reused with new text, so a new message takes over the shown
   * toast instead of queuing behind it.
   */
  private void showToast(String message) {
    if ((message != null) && (message.length() > 0)) {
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
   * Plays the track at a playlist position. The index is set on the activity's playlist, which is
   * handed to the service with auto-play switched off before the play action with TRACK_INDEX is
   * started. getListAdapter must already be set, because the item is read from the adapter.
   */
  void playTrack(int position) {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(this.playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
      startService(intent);
      // Clearing the cached title view makes the next updateSeekBar look it up again and rewrite
      // the title from the service's now-playing text.
      trackTitleView = null;
      // Without a connection the play intent is also used to bind; when already bound, the seek
      // bar is updated at once.
      if (serviceBound == false) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  /**
   * Only the three RingtoneManager types have names; any other value throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(int ringtoneType) {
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

  private void setTotalTimeText(String totalTime) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(totalTime);
    }
  }

  /**
   * Looked up by setCurrentTimeText; stopProgressBlink does nothing until then.
   */
  TextView timeCurrentView;

  final void setCurrentTimeText(String currentTime) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(currentTime);
    }
  }

  /**
   * Asks the playlist manager to rebuild the playlist from the resource arrays. A playlist
   * carrying the asset path, the stored play order and repeat mode, and this class as owner is
   * built first. It is published as the manager's current playlist before EXPAND is sent, and the
   * intent itself carries only resource ids, the file name and the save flag. The refresh spinner
   * then shows until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the build returns
   * null, a toast appears and the existing playlist is rebound.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.EXPAND");
    intent.setClass(getApplicationContext(), Audio145957_PlaylistManager.class);
    PlaylistExpander expander = new PlaylistExpander(this);
    String assetPath = "Audio145957/playlist_608572_608504_145957";
    Playlist newPlaylist = expander.setName(assetPath).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
    if (newPlaylist != null) {
      Audio145957_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145957_track_files);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145957_track_titles);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145957_track_descriptions);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145957_track_types);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145957_playlist.json");
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      restoreListState(getListView());
    }
  }

  /**
   * Last text passed to setTrackTitle, kept even when no view exists; it is saved across
   * recreation and compared with the no-track string by the audio receiver.
   */
  String statusText;

  final void setTrackTitle(String trackTitle) {
    statusText = trackTitle;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(trackTitle);
    }
  }

  /**
   * Reads the stored repeat mode, defaulting to OFF when none is saved; a stored name that is not
   * a RepeatMode constant makes valueOf throw. valueOf never returns null, so the fallback to the
   * playlist, then the service, then OFF runs only when getSharedPreferences returns null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeat = null;
    SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (settings != null) {
      String repeatName = settings.getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name());
      repeat = RepeatMode.valueOf(repeatName);
    }
    if (repeat == null) {
      if (this.playlist != null) {
        repeat = this.playlist.getRepeatMode();
      } else if (this.audioService != null) {
        repeat = this.audioService.getRepeatMode();
      } else {
        repeat = RepeatMode.OFF;
      }
    }
    return repeat;
  }

  /**
   * Mirror of getRepeatMode for the play order, with SEQUENTIAL as the default.
   */
  final PlayOrder getPlaylistMode() {
    PlayOrder mode = null;
    SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (settings != null) {
      String modeName = settings.getString(PREFERENCE_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
      mode = PlayOrder.valueOf(modeName);
    }
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.getPlayOrder();
      } else if (this.audioService != null) {
        mode = this.audioService.getPlayOrder();
      } else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Track info dialog contents, filled by applyTrackMetadata or restored from the bundle;
   * onPrepareDialog hides each section whose text is null or empty.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Records the first visible row and its top edge in pixels, so restoreListState can return to
   * the same scroll point. Row 5 scrolled 20 pixels above the top is saved as 5 and -20, and an
   * empty list saves offset 0.
   */
  private void saveListState() {
    int index = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int offset = (firstChild == null) ? 0 : firstChild.getTop();
    SharedPreferences settings = getPreferences(MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", offset);
        if (this.playlist != null) {
          // The player state and current index are stored too, next to the scroll position.
          editor.putString("playerState", this.playlist.getPlayerState().name());
          int currentTrack = this.playlist.getCurrentIndex();
          editor.putInt("currentTrack", currentTrack);
        }
        editor.commit();
      }
    }
  }

  /**
   * False without a service or a playlist; otherwise isSamePlaylist decides, against whatever the
   * service holds, which may be null.
   */
  final boolean isPlayingThisPlaylist() {
    boolean thisPlaylist = false;
    if ((this.audioService != null) && (this.playlist != null)) {
      Playlist currentPlaylist = this.audioService.getPlaylist();
      if (this.playlist.isSamePlaylist(currentPlaylist) == true) {
        thisPlaylist = true;
      }
    }
    return thisPlaylist;
  }

  /**
   * Sets the time view visible after stopping, whatever state the blink left it in.
   */
  void stopProgressBlink() {
    if ((progressIndicator != null) && (timeCurrentView != null)) {
      progressIndicator.stopBlinking();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only a manager reporting PHONE_TYPE_NONE means no telephony; a missing manager counts as
   * telephony.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
   */
  private static final int DLG_ABOUT = 0;
  private static final int DLG_GETTING_TRACK_INFO = 3;
  private static final int DLG_TRACK_INFO = 2;

  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

  private boolean retainingConfig;

  /**
   * The share text is chosen in order. First comes the service's now-playing text, unless it is
   * empty or the no-track string, plus the URI of a remote current item. Next is the description
   * of the playlist's current item, and last, listening_to with the app title. The share action
   * provider receives this text once, in onCreateOptionsMenu, while the share menu item builds a
   * fresh one.
   */
  private Intent createShareIntent() {
    String shareText = "";
    if ((audioService != null) && (audioService.hasTrack() == true)) {
      String trackTitle = audioService.getNowPlayingText();
      if ((trackTitle != null) && (trackTitle.length() > 0) && (trackTitle.equals(getString(R.string.no_track)) == false)) {
        shareText = getString(R.string.listening_to, trackTitle);
      }
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.isRemote() == true)) {
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        shareText = shareText + item.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      shareText = describeItem(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      String name = MenuHelper.getAppTitle(this, themeId);
      shareText = getString(R.string.listening_to, name);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * List view state from onSaveInstanceState, applied to the list once in onResume and then
   * dropped.
   */
  private Parcelable listState;
  /**
   * Refresh action item, non-null only while the menu holds it.
   */
  private MenuItem refreshMenuItem;
  /**
   * Set when the spinner was asked for before the menu existed; onCreateOptionsMenu then shows it.
   */
  private boolean actionProgressPending;
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Item whose info the getting-info dialog fetches; it is saved across recreation, and when it is
   * restored, onCreate skips the playlist cache.
   */
  AudioItem gettingTrackItem;
  /**
   * Fetch task for that item, cancelled in onDestroy.
   */
  MetadataTask trackInfoTask;
  private View trackInfoView;
  volatile String lastBadHtml;
  /**
   * True when the tracks come through the playlist manager; onCreate, onRestart and onStop branch
   * on it.
   */
  private boolean playlistExpandable;
  boolean needsSync;

  /**
   * With the refresh item present, the spinner replaces its icon at once; otherwise the request
   * waits in actionProgressPending.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      actionProgressPending = false;
    } else {
      actionProgressPending = true;
    }
  }

  /**
   * Puts the seek bar and elapsed time back to zero, looking the bar up again when onStop has
   * cleared it.
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Also drops a pending request, so a later menu build does not show the spinner.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    actionProgressPending = false;
  }

  SeekBar seekBar;

  /**
   * Syncs the seek bar with the service, but only while the service plays this playlist; otherwise
   * the bar is disabled. The bar is looked up on every call. The maximum and the total time come
   * from the duration, and the progress from the position, with -1 shown as 0:00. The position
   * updater is queued one second ahead only while playing, and the seek listener and the
   * play/pause buttons are refreshed on each call.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if ((this.audioService != null) && (isPlayingThisPlaylist() == true)) {
        seekBar.setEnabled(true);

        if (this.audioService.hasTrack() == true) {
          int totalTime = this.audioService.getDuration();
          seekBar.setMax(totalTime);
          // A null title view, cleared by playTrack or onStop, means the title is rewritten from
          // the service here.
          if (this.trackTitleView == null) {
            setTrackTitle(this.audioService.getNowPlayingText());
          }
          int currentTime = this.audioService.getPosition();
          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            setCurrentTimeText(TimeFormatter.format(currentTime));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          totalTime = this.audioService.getDuration();
          if (totalTime != -1) {
            setTotalTimeText(TimeFormatter.format(totalTime));
          } else {
            setTotalTimeText("0:00");
          }
          if (this.audioService.isPlaying() == true) {
            // start timer that updates once a second
            seekBar.postDelayed(positionUpdater, 1000);
          }
        } else {
          // No track: the bar stays enabled at 0 and the time texts are left as they were.
          seekBar.setProgress(0);
        }

        SeekBar.OnSeekBarChangeListener listener = new SeekVolumeListener(this);
        seekBar.setOnSeekBarChangeListener(listener);
        updatePlayPauseButtons(this.audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The intent carries only the file name, so the playlist to save goes through
   * setCurrentPlaylist, which is set before the service is started.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.action.SAVE");
    intent.setClass(this, Audio145957_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145957_playlist.json");
    Audio145957_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  void startProgressBlink() {
    if (progressIndicator != null) {
      progressIndicator.startBlinking();
    }
  }

  void updateModeIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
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
   * Play hands the activity's playlist to the service and plays its current index; pause and stop
   * only send their actions. Previous and next go to the service when it plays this playlist.
   * Otherwise they just move the activity's own current track and redraw the rows without playing.
   * The shuffle box toggles between sequential and shuffle, and the repeat box cycles through off,
   * one track and all tracks back to off, each with a toast.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      switch (view.getId()) {
      case R.id.play:
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Without a playlist the play action asks for track 0.
          int playlistIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
          intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlistIndex);
          intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
        break;
      case R.id.pause:
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        break;
      case R.id.stop:
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        break;
      case R.id.prev:
        // isPlayingThisPlaylist being true also guarantees audioService is non-null for the intent
        // below.
        if (isPlayingThisPlaylist() == true) {
          Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(intent);
        } else if (this.playlist != null) {
          this.playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.next:
        if (isPlayingThisPlaylist() == true) {
          Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(intent);
        } else if (this.playlist != null) {
          AdvanceReason reason = AdvanceReason.MANUAL;
          this.playlist.next(reason);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.indicator_shuffle_box:
        PlayOrder mode = this.getPlaylistMode();
        // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
        if (mode == PlayOrder.SEQUENTIAL) {
          setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        }
        break;
      case R.id.indicator_repeat_box:
        RepeatMode repeat = getRepeatMode();
        switch (repeat) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
        break;
      }
    }
  }

  /**
   * The item id is the list row the menu was built for, and the group id picks the action, using
   * the group numbers onCreateContextMenu uses. Groups 1 to 3 set a ringtone, notification or
   * alarm sound, 4 shares, and 6 opens track info. Groups 11 and 12 download into the cache with
   * and without auto-play, and 13 cancels a download. Groups 14 and 15 play, 16 and 17 pause and
   * stop, 18 rewinds and 19 removes the cached file. Unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean processed = false;
    int groupId = item.getGroupId();
    int itemId = item.getItemId();
    if (itemId != -1) {
      // Row positions become playlist indexes by adding listOffset, the same mapping
      // onCreateContextMenu and onListItemClick use.
      int playlistPosition = (itemId + listOffset);
      switch (groupId) {
      case 1:
        if (ringtoneEnabled) {
          setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (notificationEnabled) {
          setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (alarmEnabled) {
          setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4:
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem playlistItem = playlist.getItem(playlistPosition);
            if (playlistItem != null) {
              String shareText = describeItem(playlistItem);
              if (shareText.length() == 0) {
                String name = MenuHelper.getAppTitle(this, themeId);
                shareText = getString(R.string.listening_to, name);
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      case 6: {
        AudioItem playlistItem = null;
        if (this.playlist != null) {
          playlistItem = this.playlist.getItem(playlistPosition);
        }
        if (playlistItem != null) {
          playlistItem.getTrackType().isLiveStream();
          // Stored before showDialog, because onPrepareDialog reads the item from this field.
          gettingTrackItem = playlistItem;
          showDialog(DLG_GETTING_TRACK_INFO);
        }
        break;
      }
      case 11:
        if (this.playlist != null) {
          AudioItem audioItem = this.playlist.getItem(playlistPosition);
          // Only cacheable, non-live tracks are downloaded; others are ignored without a message.
          if ((audioItem != null) && (audioItem.isCacheable() == true) && (audioItem.getTrackType().isLiveStream() == false)) {
            if (this.audioCacheService != null) {
              // Group 11 passes true where group 12 passes false, both as startDownload's last
              // argument and as the AUTOPLAY extra of the fallback intent.
              this.audioCacheService.startDownload(audioItem.getUri(), false, true);
            } else {
              Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      case 12:
        if (this.playlist != null) {
          AudioItem audioItem = this.playlist.getItem(playlistPosition);
          if ((audioItem != null) && (audioItem.isCacheable() == true) && (audioItem.getTrackType().isLiveStream() == false)) {
            if (this.audioCacheService != null) {
              this.audioCacheService.startDownload(audioItem.getUri(), false, false);
            } else {
              Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());
              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it the request is dropped.
        if ((this.playlist != null) && (this.audioCacheService != null)) {
          AudioItem audioItem = this.playlist.getItem(playlistPosition);
          if (audioItem != null) {
            this.audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      case 14:
        playTrack(playlistPosition);
        break;
      case 15:
        playTrack(playlistPosition);
        break;
      case 16:
        if ((this.audioService != null) && (this.playlist != null)) {
          Playlist currentPlaylist = this.audioService.getPlaylist();
          // Pause, stop and rewind act on the service only for the row the service is currently on
          // in this playlist.
          boolean resetState = this.playlist.isSamePlaylist(currentPlaylist) && this.playlist.isCurrentIndex(playlistPosition);
          if (resetState) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null)) {
          Playlist currentPlaylist = this.audioService.getPlaylist();
          boolean resetState = this.playlist.isSamePlaylist(currentPlaylist) && this.playlist.isCurrentIndex(playlistPosition);
          if (resetState) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 18: {
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean updated = false;
          Playlist currentPlaylist = this.audioService.getPlaylist();
          boolean resetState = this.playlist.isSamePlaylist(currentPlaylist) && this.playlist.isCurrentIndex(playlistPosition);
          if (resetState) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            // Rewinding the playing track seeks to 0 and clears its saved cache progress; for any
            // other row, only the saved progress is cleared, and only with a bound cache service.
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(this.playlist.getItemUri(playlistPosition), 0);
            }
            updated = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(this.playlist.getItemUri(playlistPosition), 0);
            updated = true;
          }
          if (updated == true) {
            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      case 19: {
        AudioItem playlistItem = null;
        if (this.playlist != null) {
          playlistItem = this.playlist.getItem(playlistPosition);
        }
        if (playlistItem != null) {
          if (this.audioCacheService != null) {
            // Removing the cached file uses the bound service when present, else a DELETE intent
            // that starts AudioCacheService.
            this.audioCacheService.removeFile(playlistItem.getUri());
          } else {
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", playlistItem.getUri());
            startService(intent);
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
      }
      processed = true;
    } else {
      processed = super.onContextItemSelected(item);
    }
    return processed;
  }

  /**
   * Builds the screen, then picks the playlist source. Outside a manager load, an expandable
   * playlist starts a manager load, and any other playlist is built from the resource arrays and
   * bound at once. During a manager load the playlist stays null until the manager's broadcast. In
   * that case only a fresh start recomputes whether the playlist is expandable, and the bundle
   * supplies the flag otherwise.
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
      View inflatedView = stub.inflate();
      if (inflatedView == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // A colour the parser rejects leaves the layout's own colour.
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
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
    ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }
    imageButton = (ImageButton) findViewById(R.id.next);
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }
    View view = findViewById(R.id.indicator_shuffle_box);
    if (view != null) {
      view.setOnClickListener(this);
    }
    view = findViewById(R.id.indicator_repeat_box);
    if (view != null) {
      view.setOnClickListener(this);
    }
    if (themeId == -1) {
      themeId = MenuHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      boolean fullTitle = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
      MenuHelper.setupActionBar(actionBar, false, fullTitle);
      MenuHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      Resources resources = getResources();
      int resId = R.drawable.audio145957_background_image;
      ImageLoader.loadImage(backgroundImage, resources, resId);
    }
    view = findViewById(R.id.background_frosting);
    if (view != null) {
      // setBackgroundColor takes ARGB, so the top byte 0x7f makes this layer about half
      // transparent over the background image.
      view.setBackgroundColor(0x7f333333);
    }
    boolean hasGettingTrackInfo = false;
    // Restores the track info state, the title text and the menu flags saved by
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SAVE_SHOWING_TRACK_INFO);
      lastBadHtml = savedInstanceState.getString(SAVE_LAST_BAD7_HTML);
      String s = "got mLastBad7Html: " + lastBadHtml;
      gettingTrackItem = savedInstanceState.getParcelable(SAVE_GETTING_TRACK_INFO);
      if (gettingTrackItem != null) {
        hasGettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString(SAVE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(SAVE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(SAVE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(SAVE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(SAVE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(SAVE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(SAVE_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(SAVE_STATUS_TEXT);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      actionProgressPending = savedInstanceState.getBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(SAVE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(SAVE_PLAYLIST_IS_EXPANDABLE);
    }
    needsSync = false;
    // No load or build starts while the manager reports a load in progress; its broadcast supplies
    // the playlist instead.
    if (Audio145957_PlaylistManager.isLoading(this) == false) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio145957_track_types, R.array.Audio145957_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A cached playlist of up to one day is fine unless track info is being shown.
        boolean useCache = !showingTrackInfo && !hasGettingTrackInfo;
        // The day is 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; 0 is passed when track info is
        // involved.
        long maxAge = useCache ? 24 * 60 * 60 * 1000L : 0L;
        startPlaylistLoad(maxAge);
      } else {
        String assetPath = "Audio145957/playlist_608572_608504_145957";
        // Not expandable: the playlist is built here from the four resource arrays and bound
        // straight away, without the manager.
        this.playlist = new PlaylistExpander(this).setName(assetPath).setTracks(this, R.array.Audio145957_track_files, R.array.Audio145957_track_titles, R.array.Audio145957_track_descriptions, R.array.Audio145957_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        restoreListState(listView);
      }
    } else {
      // A recreated activity keeps the flags restored from the bundle.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio145957_track_types, R.array.Audio145957_track_files);
        needRefreshAction = playlistExpandable;
      }
      // An expansion already under way shows the spinner again.
      if (Audio145957_PlaylistManager.isExpanding(this) == true) {
        showRefreshProgress();
      }
    }
    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    ThemeHelper.apply(this);
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  /**
   * Offers actions for the pressed row, each added with the list row as item id and a group id
   * that onContextItemSelected maps to an action. Nothing is added for a position outside the
   * playlist. A row with no item still gets the generic header and the sound and share entries.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // info.position is the row, and adding listOffset gives the playlist entry checked here, while
    // the menu items keep the bare row as their id for the handler to offset again.
    int playlistPosition = (info.position + listOffset);
    if ((playlist != null) && (playlist.isValidIndex(playlistPosition) == true)) {
      AudioItem item = playlist.getItem(playlistPosition);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        // Groups 12 and 13 download a remote file into the cache and cancel that.
        if ((item.isCacheable()) && (item.getTrackType().isLiveStream() == false)) {
          menu.add(12, info.position, 0, R.string.audio_context_menu_download);
          menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
        }
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs telephony, matching the check in setAsRingtone.
      if ((ringtoneEnabled) && (hasTelephony())) {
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
   * Each dialog is created once per id, and onPrepareDialog fills it every time it is shown; the
   * track info view is kept in trackInfoView for that filling.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    Context context = this;
    Dialog dialog = null;
    switch (id) {
    case DLG_ABOUT:
      dialog = AboutDialogHelper.createDialog(context);
      break;
    case DLG_TRACK_INFO: {
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title);
      builder.setView(trackInfoView);
      builder.setPositiveButton(android.R.string.ok, new DismissOnClickListener2(this));
      builder.setOnCancelListener(new DismissOnCancelListener2(this));
      dialog = builder.create();
      break;
    }
    case DLG_GETTING_TRACK_INFO: {
      ProgressDialog infoDialog = new ProgressDialog(this);
      infoDialog.setMessage(getString(R.string.getting_track_info));
      infoDialog.setIndeterminate(true);
      infoDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
      dialog = infoDialog;
      break;
    }
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * The share and refresh actions are trimmed by their switches. Without needRefreshAction, the
   * refresh item is removed and refreshMenuItem nulled, so spinner requests stay pending; with it,
   * a pending spinner is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          // Built once here, so the provider's text reflects the track playing when the menu was
          // created.
          Intent shareIntent = createShareIntent();
          provider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (actionProgressPending) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return (super.onCreateOptionsMenu(menu));
  }

  /**
   * Cancels the info fetch, drops the service reference and releases the background image's
   * drawables; unbinding and unregistering the receivers happen in onStop.
   */
  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService audio = this.audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    gettingTrackItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Tapping a row plays it; a negative playlist position is ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int playlistPosition = (position + listOffset);
    if (playlistPosition >= 0) {
      playTrack(playlistPosition);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Shuffle items leave processed false, so after changing the mode they also go through
   * MenuHelper and the superclass. Repeat items count as handled only when a playlist exists.
   * Refresh saves the scroll position before expandPlaylist, whose later rebind restores it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (this.audioService != null) {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
      processed = true;
      break;
    case R.id.refresh:
      saveListState();
      expandPlaylist();
      processed = true;
      break;
    case R.id.share:
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      processed = true;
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
        processed = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        processed = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        processed = true;
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      processed = true;
      break;
    }
    if (processed == false) {
      processed = MenuHelper.handleOptionsItem(this, item);
    }
    if (processed == false) {
      processed = super.onOptionsItemSelected(item);
    }
    return processed;
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // Saving the list position here lets restoreListState return to it on the next bind.
    saveListState();
    retainingConfig = false;
  }

  /**
   * Fills a dialog each time it is shown. Track info sets the title, or the no-title text, and
   * shows or hides the artist, album, year, stream and description sections by whether each text
   * is non-empty. Getting-info starts the fetch that fits the item: a metadata fetch for a live
   * stream, an asset read for a bundled file, or a stream read otherwise.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case DLG_ABOUT:
      break;
    case DLG_TRACK_INFO:
      // Nothing is filled unless showingTrackInfo is set and the view exists.
      if ((showingTrackInfo) && (trackInfoView != null)) {
        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }
        View line = null;
        View heading = trackInfoView.findViewById(R.id.artist_heading);
        line = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posting runs ScrollToPositionTask5 on a later pass of the message loop, after the
              // description text set above.
              scrollView.post(new ScrollToPositionTask5(this, scrollView));
            }
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
      break;
    case DLG_GETTING_TRACK_INFO:
      AudioItem item = gettingTrackItem;
      if (item != null) {
        if (item.getTrackType().isLiveStream() == true) {
          // A live stream whose URI equals lastBadHtml skips the fetch and shows empty metadata.
          if (hasChangedHtml(item.getUri()) == true) {
            gettingTrackItem = item;
            ItemLoadListener4 loadListener = new ItemLoadListener4(this, item);
            MetadataFetchTask fetchTask = new MetadataFetchTask(loadListener);
            trackInfoTask = fetchTask;
            // The task is held in trackInfoTask before execute, so onDestroy can cancel it.
            fetchTask.execute(item.getUri());
          } else {
            TrackMetadata metadata = TrackMetadata.empty();
            showTrackMetadata(item, metadata);
          }
        } else {
          gettingTrackItem = item;
          ItemInfoCallback infoCallback = new ItemInfoCallback(this, item);
          // Bundled tracks are read from the app's assets; other non-live tracks are read from
          // their URI by StreamInfoTask.
          if (item.isAsset() == true) {
            AssetMetadataTask assetTask = new AssetMetadataTask(infoCallback);
            trackInfoTask = assetTask;
            try {
              String ref = item.getUri();
              // Asset URIs are relative to the playlist folder: folder music and URI a.mp3 open
              // music/a.mp3.
              String assetFolder = (playlist != null) ? playlist.getFolder() : null;
              if ((assetFolder != null) && (assetFolder.equals("") == false)) {
                ref = assetFolder + "/" + ref;
              }
              AssetFileDescriptor assetFile = getAssets().openFd(ref);
              assetTask.execute(assetFile);
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              gettingTrackItem = null;
              if (uiHandler != null) {
                uiHandler.post(new ShowTrackInfoTask2(this, item));
              }
            }
          } else {
            StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
            trackInfoTask = streamTask;
            streamTask.execute(item.getUri());
          }
        }
      } else {
        // With no item, UnableToGetInfoToast2 is posted instead.
        if (uiHandler != null) {
          uiHandler.post(new UnableToGetInfoToast2(this));
        }
      }
      break;
    }
  }

  /**
   * Checks the submenu entries that match the stored shuffle and repeat choices; an unknown repeat
   * value checks off.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem groupMenu = menu.findItem(R.id.shuffle_mode);
    if (groupMenu != null) {
      SubMenu submenu = groupMenu.getSubMenu();
      if (submenu != null) {
        PlayOrder mode = getPlaylistMode();
        int resId = 0;
        if (mode == PlayOrder.SEQUENTIAL) {
          resId = R.id.shuffle_mode_off;
        } else {
          resId = R.id.shuffle_mode_on;
        }
        MenuItem subitem = submenu.findItem(resId);
        if (subitem != null) {
          subitem.setChecked(true);
        }
      }
    }
    groupMenu = menu.findItem(R.id.repeat_mode);
    if (groupMenu != null) {
      SubMenu submenu = groupMenu.getSubMenu();
      if (submenu != null) {
        RepeatMode repeat = getRepeatMode();
        int resId = 0;
        switch (repeat) {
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
        MenuItem subitem = submenu.findItem(resId);
        if (subitem != null) {
          subitem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * On return to an expandable playlist, the manager's last status decides: EXPANDED expands
   * again, SAVED reloads with a one-day maximum age, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus plStatus = Audio145957_PlaylistManager.readStatus(this);
      if (plStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (plStatus == PlaylistStatus.SAVED) {
        startPlaylistLoad(24 * 60 * 60 * 1000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * The list state is applied once and cleared, so later resumes do not apply it again.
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
   * Marks a configuration-change restart; onPause clears the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list state, the track info fields and flags, the title text and the item being
   * fetched; the dialog's scroll offset is saved only while track info shows.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (gettingTrackItem != null) {
      savedInstanceState.putParcelable(SAVE_GETTING_TRACK_INFO, gettingTrackItem);
    }
    savedInstanceState.putString(SAVE_LAST_BAD7_HTML, lastBadHtml);
    savedInstanceState.putBoolean(SAVE_SHOWING_TRACK_INFO, showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        savedInstanceState.putInt(SAVE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    savedInstanceState.putString(SAVE_TRACK_INFO_TITLE, trackInfoTitle);
    savedInstanceState.putString(SAVE_TRACK_INFO_ALBUM, trackInfoAlbum);
    savedInstanceState.putString(SAVE_TRACK_INFO_ARTIST, trackInfoArtist);
    savedInstanceState.putString(SAVE_TRACK_INFO_YEAR, trackInfoYear);
    savedInstanceState.putString(SAVE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    savedInstanceState.putString(SAVE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    savedInstanceState.putBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY, actionProgressPending);
    savedInstanceState.putBoolean(SAVE_NEED_REFRESH_ACTION, needRefreshAction);
    savedInstanceState.putBoolean(SAVE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    savedInstanceState.putString(SAVE_STATUS_TEXT, statusText);
  }

  /**
   * Connects the services and receivers for this visible period; each registration happens only
   * when its receiver field is null, which onStop restores. The seek bar is brought up to date at
   * the end.
   */
  @Override
  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);
    ActionBar actionBar = getSupportActionBar();
    MenuHelper.updateActionBar(actionBar, themeId);

    playerType = PodcastPreferences.getPlayerType(this);
    if ((serviceBound == false) && (bindRequested == false)) {
      // Set before bindService, so a second onStart before the connection arrives does not bind
      // again.
      bindRequested = true;
      Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio145957$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio145957$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio145957$PlaylistManagerReceiver(this);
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
      audioCacheServiceReceiver = new Audio145957$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.activity = this;
      registerReceiver(audioCacheServiceReceiver, filter);
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Runs last, after the receivers are registered, so the bar matches the service if it is
    // already connected.
    updateSeekBar();
  }

  /**
   * Cancels the cache-state task, whose cache service is gone or has reported since it started.
   */
  static void resetCacheState(Audio145957 activity) {
    if (activity.trackListTask != null) {
      // Called from refreshCacheState before a new task starts, and from onStop after the cache
      // service is unbound.
      activity.trackListTask.cancel(true);
      activity.trackListTask = null;
    }
  }

  /**
   * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
   */
  void refreshCacheState() {
    // Any earlier task is cancelled and replaced, so only the newest one is held in trackListTask.
    resetCacheState(this);
    trackListTask = new CacheSyncTask12();
    trackListTask.activity = this;
    trackListTask.execute();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving. It then unbinds the audio
   * service when a bind was made or requested, unregisters all four receivers, unbinds the cache
   * service along with its receiver and cancels the cache-state task.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable == true) {
      boolean saving = Audio145957_PlaylistManager.isSaving(this);
      if (saving == false) {
        savePlaylist();
      }
    }
    if (expandTask != null) {
      expandTask.cancel(true);
      expandTask = null;
    }
    // Unbinding also clears both flags, so the next onStart binds again.
    if ((serviceBound == true) || (bindRequested == true)) {
      unbindService(audioConnection);
      serviceBound = false;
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
      resetCacheState(this);
    }
    // Cached views are dropped so the next start looks them up again, and updateSeekBar then
    // rewrites the title.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = this.audioService;
  }

}
