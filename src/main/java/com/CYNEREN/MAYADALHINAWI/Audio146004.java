/*
 * Shows a fixed list of audio tracks with player controls and keeps that list, the audio service's
 * playlist and the cache state in step. onCreate either builds the list straight from resource
 * arrays or asks the playlist manager service to load a saved copy. onStart binds the audio and
 * cache services and registers four receivers whose broadcasts drive the views; onStop saves the
 * list, unbinds the services and unregisters the receivers. Playback is requested by sending
 * intents with a track index to the audio service, while shuffle and repeat modes are kept in
 * shared preferences and applied to both lists. Context menu entries set a track as a ringtone,
 * share it, show its info in dialogs, and download, cancel or remove cached copies.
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

public class Audio146004 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean sEnabled = true;
  /**
   * Shared by every instance; onCreate asks it whether the action bar's home button acts as up for
   * the "list" screen.
   */
  private static HomeAsUpHelper adHelper = new HomeAsUpHelper();
  private Audio146004$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio146004$AudioCacheServiceReceiver audioCacheServiceReceiver;
  /**
   * The running cache-state task. refreshCacheState cancels it before starting a new one, and
   * onStop and clearCacheState cancel it, so these paths never leave two running.
   */
  private PlayerCacheStateRefreshTask playlistTask;
  private View trackInfoView;
  /**
   * Vertical scroll of the track info dialog; saved in onSaveInstanceState only while the dialog
   * shows, and read back in onCreate with 0 as the default.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo texts are filled by applyTrackInfo and shown by onPrepareDialog for dialog 2,
   * where a null or empty text hides that section's heading, line and text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info dialog 3 is fetching. It is saved across recreation, and when it is present
   * onCreate reloads the playlist with a maximum age of 0.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * The running info fetch; postTrackInfo and clearTrackInfoTask drop it, and onDestroy cancels
   * it.
   */
  MetadataTask trackInfoTask;
  /**
   * Compared with a live stream's URI in isNewInfoHtml; a matching URI skips the fetch and posts
   * empty metadata instead.
   */
  volatile String lastInfoHtml;
  /**
   * True when the resource arrays describe an expandable list. It picks the manager-backed load in
   * onCreate, the reload in onRestart and the save in onStop.
   */
  private boolean playlistExpandable;
  /**
   * When set and the service is known, bindListAdapter may start track 0 and then clears the flag.
   */
  boolean pendingPlaylistSync;
  private boolean configChangeInProgress;
  /**
   * List view state taken in onRestoreInstanceState and applied once in onResume, when the list
   * exists.
   */
  private Parcelable listState;
  /**
   * Exists only after onCreateOptionsMenu and only while the refresh action is wanted;
   * showProgressWhenReady remembers a spinner request made before the item existed.
   */
  private MenuItem refreshMenuItem;
  private boolean showProgressWhenReady;
  /**
   * Keeps the refresh item in the options menu; set when the list is expandable and saved across
   * recreation.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list row positions to form playlist indexes in list clicks and context menus.
   */
  private int playlistOffset;
  /**
   * The activity's list. The manager receiver replaces it, and play requests hand it to the
   * service.
   */
  Playlist playlist;
  PlaylistLoadTask pendingPlaylistLoad;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last text given to setTrackTitleText, even when the view is missing. It is compared with the
   * no-track text to decide whether a stopped player blanks the title, and it is saved across
   * recreation.
   */
  String statusText;
  /**
   * Cleared in onDestroy. Callers test it for null, except where isPlayingPlaylist has already
   * proven it set.
   */
  AudioService audioService;
  private Audio146004$AudioServiceReceiver audioServiceReceiver;
  boolean hasPendingPlayback;
  AudioCacheService audioCacheService;
  private Audio146004$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * -1 until onCreate fills it from MenuHelper.getThemeId; it is also passed to
   * MenuHelper.getAppTitle for the fallback share text.
   */
  int activeIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created on the first showToast and reused afterwards, with its text replaced for each new
   * message.
   */
  private Toast toast = null;
  /**
   * serviceStartRequested marks a bind already asked for. Together with serviceBound it keeps
   * onStart and playTrack from binding twice, and onStop unbinds when either is set.
   */
  boolean serviceBound = false;
  private boolean serviceStartRequested = false;
  /**
   * These flags gate the ringtone, notification, alarm and share entries both when the context
   * menu is built and when an entry is chosen.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareProviderEnabled = true;
  boolean resumeOnStart = false;

  /**
   * Created with the activity, so posted runnables run on the activity's thread; the info fetch
   * results and errors go through it.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
  /**
   * Blinks the current time while paused; startTimeBlink starts it and stopTimeBlink stops it.
   */
  ProgressIndicator timeBlinker = new ProgressIndicator(new BlinkRunnable5(this));
  /**
   * Posted one second ahead by updateSeekBarState whenever the service is playing.
   */
  Runnable seekBarUpdater = new ProgressUpdateRunnable3(this);

  static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  /**
   * Checks, in order, that external storage is mounted, that a list exists, that the index holds
   * an item, that the item is not a live stream, and that type 1 is only set on a device with a
   * phone. Only then does SetRingtoneService get the item, the list's folder and the type. Each
   * failed check shows a long toast instead.
   */
  private void setAsRingtone(int index, int ringtoneType)
  {
    String state = Environment.getExternalStorageState();
    if ("mounted".equals(state))
    {
      AudioItem audioItem = null;
      if (this.playlist != null)
      {
        if (this.playlist.isValidIndex(index))
        {
          audioItem = this.playlist.getItem(index);
        }
        if (audioItem != null)
        {
          if (audioItem.getTrackType().isLiveStream())
          {
            // getRingtoneTypeName throws for types other than 1, 2 and 4; onContextItemSelected
            // passes only those three.
            String unableToSetRingtone = getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) });

            Toast.makeText(this, unableToSetRingtone, Toast.LENGTH_LONG).show();
          }
          else if ((!hasCellularPhone()) && (ringtoneType == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
            .show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
          .show();
      }
    }
    else
    {
      String unableToSetRingtone = getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) });

      Toast.makeText(this, unableToSetRingtone, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load this list's JSON copy, passing maxAgeMillisecs as an extra.
   * onCreate passes a day or 0, and onRestart passes a day. The receiver registered for the
   * manager's LOADED and NOT_LOADED broadcasts handles the outcome.
   */
  private void loadPlaylist(long maxAgeMillisecs) {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.action.LOAD", null, this, Audio146004_PlaylistManager.class);

    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146004_playlist.json");

    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

    startService(intent);
  }

  /**
   * Creates the adapter on the first call and afterwards only gives it the current list, then
   * restores the scroll position that savePlaybackState wrote. It does nothing when the list view
   * is null.
   */
  private void bindListAdapter(ListView list) {
    if (list != null)
    {
      ListAdapter listAdapter = getListAdapter();
      if (listAdapter == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio146004);

        setListAdapter(adapter);
      }
      else
      {
        // Only this method sets an adapter on the list, and it always sets a PlaylistAdapter, so
        // the cast holds.
        PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;

        if (adapter != null)
        {
          adapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
        // The first visible row and its pixel offset from savePlaybackState; both default to 0
        // when nothing is saved.
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // A pending sync starts track 0 when the service is stopped, or when it is paused on a
      // different list; a paused service on the same list and a playing service are left alone.
      if ((this.pendingPlaylistSync) && (this.playlist != null) && (this.audioService != null))
      {
        boolean servicePlaylistMatchesList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());

        if ((this.audioService.isStopped()) ||
          ((this.audioService.isPaused()) && (!servicePlaylistMatchesList)))
        {
          playTrack(0);
        }

        this.pendingPlaylistSync = false;
      }
    }
  }

  /**
   * Lets the receivers reach the private bindListAdapter.
   */
  static void refreshList(Audio146004 activity, ListView list)
  {
    activity.bindListAdapter(list);
  }

  // Fills the track info fields from the item and its stream metadata.
  static void applyTrackInfo(Audio146004 activity, AudioItem audioItem, TrackMetadata metadata)
  {
    // TrackMetadata.empty() is compared by identity, so only that exact value counts as no
    // metadata.
    if ((metadata != null) && (metadata != TrackMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: title "Radio" with song "Song" gives "Radio", two line separators, then "Song".
      // An empty song title keeps the plain title.
      if (metadata.getSongTitle().length() > 0)
      {
        activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else
      {
        activity.trackInfoTitle = audioItem.getTitle();
      }

      // Five lines: online or offline (a non-zero status reads as online), then current and unique
      // listeners, peak listeners, maximum listeners and bitrate.
      activity.trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
        .append(activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(lineSeparator)
        .append(activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(lineSeparator)
        .append(activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(lineSeparator)
        .append(activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }))
        .toString();
    }
    else
    {
      activity.trackInfoTitle = audioItem.getTitle();
      activity.trackInfoShoutcast = "";
    }

    // Artist, album and year are always blanked here, so the info dialog hides those three
    // sections; only the title, stream stats and description can show.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = audioItem.getDescription();
  }

  /**
   * Example: title "T", album "A", year "Y", author "W" give "T (A, Y, W)"; with only an author it
   * is "T (W)". If isRemote() is true, " " plus the URI is appended. With no title the URI alone
   * is used, or "" if there is none. A null item also gives "".
   */
  private String buildListeningToText(AudioItem item)
  {
    String nowPlayingText = "";
    if (item != null)
    {
      nowPlayingText = item.getTitle();
      if ((nowPlayingText != null) && (nowPlayingText.length() > 0))
      {
        String album = item.getAlbum();
        String year = item.getYear();
        String author = item.getArtist();
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        boolean hasAuthor = (author != null) && (author.length() > 0);

        if ((hasAlbum) || (hasYear) || (hasAuthor))
        {
          nowPlayingText = nowPlayingText + " (";
          if (hasAlbum)
          {
            nowPlayingText = nowPlayingText + album;
            if (hasYear)
            {
              nowPlayingText = nowPlayingText + ", " + year;
            }
            if (hasAuthor)
            {
              nowPlayingText = nowPlayingText + ", " + author;
            }
          }
          else if (hasYear)
          {
            nowPlayingText = nowPlayingText + year;
            if (hasAuthor)
            {
              nowPlayingText = nowPlayingText + ", " + author;
            }
          } else if (hasAuthor)
          {
            nowPlayingText = nowPlayingText + author;
          }

          nowPlayingText = nowPlayingText + ")";
        }

        if (item.isRemote())
        {
          if (nowPlayingText.length() > 0)
          {
            nowPlayingText = nowPlayingText + " ";
          }

          nowPlayingText = nowPlayingText + item.getUri();
        }
      }
      else
      {
        String uriString = item.getUri();

        if ((uriString != null) && (uriString.length() > 0))
        {
          nowPlayingText = item.getUri();
        }
        else
        {
          nowPlayingText = "";
        }
      }
    }
    // The text is wrapped in the listening_to format even when it is empty.
    String nowPlaying = getString(R.string.listening_to, new Object[] { nowPlayingText });

    return nowPlaying;
  }

  /**
   * Clears the task and pending item first, then posts the item and metadata to the handler, so
   * the dialog is updated on the activity's thread with no fetch recorded as running.
   */
  private void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
    this.trackInfoTask = null;
    this.pendingTrackInfoItem = null;
    if (this.handler != null)
    {
      this.handler.post(new PlayTrackRunnable2(this, audioItem, metadata));
    }
  }

  /**
   * Any order other than SHUFFLE, including an unexpected one, shows the off icon.
   */
  private void updateShuffleIndicator(PlayOrder playOrder)
  {
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null)
    {
      switch (playOrder)
      {
      case SEQUENTIAL:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));

        break;
      case SHUFFLE:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));

        break;
      default:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
    }
  }

  /**
   * Sets the order on the activity's list, shuffling it for SHUFFLE, then on the service's list.
   * The service's list is shuffled only when its order differs from the activity's. The method
   * then updates the icon, stores the name under PLAYLIST_MODE and toasts a non-empty message.
   */
  private void setShuffleMode(PlayOrder playOrder, String message)
  {
    if (this.playlist != null)
    {
      this.playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE)
      {
        this.playlist.shuffle();
      }
    }

    Playlist service = (this.audioService != null) ? this.audioService.getPlaylist() : null;
    if (service != null)
    {
      service.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE)
      {
        // With no activity list, playlistMatches is false and the service list is shuffled on its
        // own.
        boolean playlistMatches = (this.playlist != null) ? service.hasSameOrder(this.playlist) : false;

        if (!playlistMatches)
        {
          service.shuffle();
        }
      }

    }

    updateShuffleIndicator(playOrder);

    // The same file and key that getPlaylistMode reads back, so the mode survives restarts.
    SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playOrder.name());

        // commit writes synchronously before returning, so the following indicator reads see the
        // new value.
        editor.commit();
      }

    }

    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null)
    {
      switch (repeatMode)
      {
      case OFF:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));

        break;
      case ONE_TRACK:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));

        break;
      case ALL_TRACKS:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));

        break;
      default:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
    }
  }

  /**
   * Same pattern as setShuffleMode: it sets the service and the list, updates the icon, stores
   * REPEAT_MODE for getRepeatMode and toasts a non-empty message. It does not shuffle or compare
   * the lists.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (this.audioService != null)
    {
      this.audioService.setRepeatMode(repeatMode);
    }

    if (this.playlist != null)
    {
      this.playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());

        editor.commit();
      }

    }

    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  /**
   * Exactly one of play and pause is visible, and pause shows only while playing this activity's
   * list. Example: playing true with the service on another list shows play. The buttons are
   * looked up on first use and kept.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean isPlayingPlaylist = (playing) && (isPlayingPlaylist());
    if (this.playButton == null)
    {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }

    if (this.playButton != null)
    {
      if (isPlayingPlaylist)
      {
        this.playButton.setVisibility(View.GONE);
      }
      else
      {
        this.playButton.setVisibility(View.VISIBLE);
      }

    }

    if (this.pauseButton == null)
    {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }

    if (this.pauseButton != null)
    {
      if (isPlayingPlaylist)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only with a known cache service and a non-empty URI whose local path exists as a file. It
   * checks the file system on every call.
   */
  static boolean isCached(Audio146004 activity, String uri)
  {
    return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
      && (new File(activity.audioCacheService.getLocalPath(uri)).exists());
  }

  /**
   * null is never new; any other value is new when it differs from lastInfoHtml.
   */
  private boolean isNewInfoHtml(String html) {
    boolean newHtml = (html != null) && (!html.equals(this.lastInfoHtml));
    return newHtml;
  }

  /**
   * Always marks the index as current. If the adapter has an item there and the service is known,
   * it hands the list to the service with autoplay off and sends the play action with TRACK_INDEX.
   * If the service is not yet bound, it binds with that intent; otherwise it refreshes the seek
   * bar. Without a service, only the index changes.
   */
  private void playTrack(int index) {
    if (this.playlist != null)
    {
      this.playlist.setCurrentIndex(index);
    }

    // The item comes from the adapter, so the index counts adapter rows, the same positions the
    // list shows.
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
    if ((audioItem != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoPlay(false);

      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);

      startService(intent);
      // Dropping the cached title view makes the next updateSeekBarState rewrite the title from
      // the service.
      this.trackTitleView = null;

      if (!this.serviceBound)
      {
        this.serviceStartRequested = true;

        bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBarState();
      }
    }
  }

  static void finishTrackInfo(Audio146004 activity, AudioItem audioItem, TrackMetadata metadata)
  {
    activity.postTrackInfo(audioItem, metadata);
  }

  // Hands the newly loaded list to the service, keeping the track it is on.
  static void syncServicePlaylist(Audio146004 activity, Playlist playlist)
  {
    if ((activity.audioService != null) && (playlist != null))
    {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        // Called before isEqualTo on every sync.
        Playlist.prepareComparison();
        // When the service's list already equals the activity's, the index step is skipped;
        // otherwise the new list must be the same playlist as the service's, or the method returns
        // without handing anything over.
        if (!servicePlaylist.isEqualTo(activity.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(playlist))
          {
            return;
          }
          // The service's index is trusted only if it points at the service's current item.
          // Otherwise that item is looked up in the new list with indexOf, then by URI. Example:
          // the service reports -1 and its current item's URI is at row 3 of the new list, so 3
          // becomes current.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())))
          {
            AudioItem item = activity.audioService.getCurrentItem();
            if (item != null)
            {
              index = playlist.indexOf(item);
              if (index == -1)
              {
                index = playlist.indexOfUri(item.getUri());
              }
            }
            else
            {
              index = -1;
            }
          }

          // An index of -1 or out of range leaves the new list's own current index.
          if (playlist.isValidIndex(index))
          {
            playlist.setCurrentIndex(index);
          }
        }
        // The player state is copied whenever the service had a list, including when the lists
        // were equal.
        playlist.setPlayerState(activity.audioService.getState());
      }

      // Also runs when the service had no list, so the service then receives this one.
      activity.audioService.setPlaylist(playlist);
      activity.audioService.refresh();
    }
  }

  static void showPlayPauseButtons(Audio146004 activity, boolean playing)
  {
    activity.updatePlayPauseButtons(playing);
  }

  /**
   * Null or empty text shows nothing.
   */
  private void showToast(String s)
  {
    if ((s != null) && (s.length() > 0))
    {
      if (this.toast == null)
      {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (this.toast != null)
      {
        this.toast.setText(s);

        this.toast.show();
      }
    }
  }

  static boolean checkNewInfoHtml(Audio146004 activity, String html)
  {
    return activity.isNewInfoHtml(html);
  }

  /**
   * Maps 1, 2 and 4 to the ringtone, notification and alarm names; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    String ringtoneTypeName = null;
    switch (ringtoneType)
    {
    case 1:
      ringtoneTypeName = getString(R.string.ringtone);

      break;
    case 2:
      ringtoneTypeName = getString(R.string.notification_sound);

      break;
    case 4:
      ringtoneTypeName = getString(R.string.alarm_sound);

      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return ringtoneTypeName;
  }

  /**
   * The total time view is looked up on first use and kept.
   */
  private void setTotalTimeText(String s)
  {
    if (this.totalTimeView == null)
    {
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    }

    if (this.totalTimeView != null)
    {
      this.totalTimeView.setText(s);
    }
  }

  /**
   * Always returns the 0 it stores, so a caller can use the reset as a value.
   */
  static int resetTrackInfoScroll(Audio146004 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * The audio service receiver calls this too. The view is looked up on first use and kept, and
   * calls before the controls exist are ignored.
   */
  final void setCurrentTimeText(String s)
  {
    if (this.currentTimeView == null)
    {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }

    if (this.currentTimeView != null)
    {
      this.currentTimeView.setText(s);
    }
  }

  /**
   * Like the other static clearers, it returns the value it stored.
   */
  static AudioItem clearPendingTrackInfoItem(Audio146004 activity)
  {
    activity.pendingTrackInfoItem = null;
    return null;
  }

  /**
   * Builds a new list with PlaylistExpander, using the stored play order and repeat mode, and
   * makes it the manager's current list. It then asks the manager to expand it from the four
   * resource arrays and save to the same JSON file afterwards, and the spinner shows until
   * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the builder returns null, a toast appears and
   * the list is rebound to the playlist already held.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146004_PlaylistManager.class);

    PlaylistExpander expander = new PlaylistExpander(this);
    // Unlike onCreate's fixed list, no setTracks call is made here; the track arrays go in the
    // intent instead.
    Playlist expandedPlaylist = expander.setName("Audio146004/playlist_608572_608504_146004").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

    if (expandedPlaylist != null)
    {
      Audio146004_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146004_track_files);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146004_track_titles);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146004_track_descriptions);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146004_track_types);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146004_playlist.json");

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

      ListView list = getListView();
      bindListAdapter(list);
    }
  }

  /**
   * statusText is stored before the view lookup, so the text is kept and saved even when the view
   * does not exist yet.
   */
  final void setTrackTitleText(String text)
  {
    this.statusText = text;
    if (this.trackTitleView == null)
    {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }

    if (this.trackTitleView != null)
    {
      this.trackTitleView.setText(text);
    }
  }

  static MetadataTask clearTrackInfoTask(Audio146004 activity)
  {
    activity.trackInfoTask = null;
    return null;
  }

  /**
   * Reads REPEAT_MODE, defaulting to OFF; with nothing stored the default name gives OFF. valueOf
   * never returns null, so the fallbacks below run only when the preferences are null. A stored
   * name that is not a RepeatMode makes valueOf throw.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if (repeatMode == null)
    {
      if (this.playlist != null)
      {
        repeatMode = this.playlist.getRepeatMode();
      }
      else if (this.audioService != null)
      {
        repeatMode = this.audioService.getRepeatMode();
      }
      else
      {
        repeatMode = RepeatMode.OFF;
      }

    }

    return repeatMode;
  }

  /**
   * Same scheme with PLAYLIST_MODE, defaulting to SEQUENTIAL.
   */
  final PlayOrder getPlaylistMode()
  {
    PlayOrder playOrder = null;
    SharedPreferences preferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    if (playOrder == null)
    {
      if (this.playlist != null)
      {
        playOrder = this.playlist.getPlayOrder();
      }
      else if (this.audioService != null)
      {
        playOrder = this.audioService.getPlayOrder();
      }
      else
      {
        playOrder = PlayOrder.SEQUENTIAL;
      }

    }

    return playOrder;
  }

  /**
   * Writes the first visible row and its top offset for bindListAdapter, plus the list's player
   * state and current index, to the activity's own preferences rather than the file that holds the
   * modes. Example: row 5 scrolled 12 pixels up stores listIndex 5 and listTop -12. With no
   * visible child, listTop is 0.
   */
  private void savePlaybackState()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int listTop = v == null ? 0 : v.getTop();

    SharedPreferences preferences = getPreferences(0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);

        editor.putInt("listTop", listTop);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());

          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * False without a service or a list. Otherwise true exactly when the service's list is the same
   * playlist, whether or not it is playing.
   */
  final boolean isPlayingPlaylist() {
    boolean playing = false;

    if ((this.audioService != null) && (this.playlist != null))
    {
      playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    return playing;
  }

  /**
   * Does nothing until the time view has been looked up; otherwise it stops the blinker and makes
   * the time visible again.
   */
  static void stopTimeBlink(Audio146004 activity)
  {
    if ((activity.timeBlinker != null) && (activity.currentTimeView != null))
    {
      activity.timeBlinker.stopBlinking();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Defaults to true; only a TelephonyManager reporting type 0, PHONE_TYPE_NONE, gives false.
   */
  private boolean hasCellularPhone()
  {
    boolean result = true;
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");

    if ((telephonyManager != null) && 
      (telephonyManager.getPhoneType() == 0))
    {
      result = false;
    }

    return result;
  }

  /**
   * Prefers the service's now-playing text, skipping empty or no-track text, and appends the URI
   * for a remote item. Failing that, it uses the list's current item through buildListeningToText,
   * and if still empty the app title from MenuHelper. The text goes into a plain-text SEND intent.
   */
  private Intent buildShareIntent()
  {
    String nowPlaying = "";
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String serviceText = this.audioService.getNowPlayingText();
      if ((serviceText != null) && (serviceText.length() > 0) && (!serviceText.equals(getString(R.string.no_track))))
      {
        nowPlaying = getString(R.string.listening_to, new Object[] { serviceText });
      }

      AudioItem item = this.audioService.getCurrentItem();
      if ((item != null) && (item.isRemote()))
      {
        if (nowPlaying.length() > 0)
        {
          nowPlaying = nowPlaying + " ";
        }

        nowPlaying = nowPlaying + item.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      nowPlaying = buildListeningToText(this.playlist.getCurrentItem());
    }

    if (nowPlaying.length() == 0)
    {
      String packageName = MenuHelper.getAppTitle(this, this.activeIndex);

      nowPlaying = getString(R.string.listening_to, new Object[] { packageName });
    }

    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", nowPlaying);

    return shareIntent;
  }

  /**
   * Before the menu item exists, the request is remembered, and onCreateOptionsMenu replays it
   * once the item is found.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

      this.showProgressWhenReady = false;
    }
    else
    {
      this.showProgressWhenReady = true;
    }
  }

  /**
   * Looks the seek bar up if it was dropped, then zeroes it and the time text.
   */
  static void resetSeekBar(Audio146004 activity)
  {
    if (activity.seekBar == null)
    {
      activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
    }

    if (activity.seekBar != null)
    {
      activity.seekBar.setProgress(0);
    }

    activity.setCurrentTimeText("0:00");
  }

  /**
   * Also clears any pending request, so a later menu build shows no spinner.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(null);
    }

    this.showProgressWhenReady = false;
  }

  /**
   * Always looks the seek bar up again, because onStop drops it. The bar is enabled only for this
   * activity's list. With a track it takes the service duration as its maximum and the position as
   * progress, and a position or duration of -1 shows 0 and 0:00.
   */
  final void updateSeekBarState()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
    {
      if ((this.audioService != null) && (isPlayingPlaylist()))
      {
        this.seekBar.setEnabled(true);

        if (this.audioService.hasTrack())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null)
          {
            setTrackTitleText(this.audioService.getNowPlayingText());
          }

          int playbackPosition = this.audioService.getPosition();

          if (playbackPosition != -1)
          {
            this.seekBar.setProgress(playbackPosition);

            setCurrentTimeText(TimeFormatter.format(playbackPosition));
          }
          else
          {
            this.seekBar.setProgress(0);

            setCurrentTimeText("0:00");
          }

          int duration = this.audioService.getDuration();

          if (duration != -1)
          {
            setTotalTimeText(TimeFormatter.format(duration));
          }
          else
          {
            setTotalTimeText("0:00");
          }

          if (this.audioService.isPlaying())
          {
            // Scheduled once per call, and only while playing.
            this.seekBar.postDelayed(this.seekBarUpdater, 1000L);
          }
        }
        else
        {
          this.seekBar.setProgress(0);
        }

        // A new listener is installed on every call.
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));
        // The buttons follow isPlaying, so a paused or stopped service shows play.
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        this.seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The list travels through setCurrentPlaylist, which is set before the service starts; only the
   * file name goes in the intent.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.action.SAVE", null, this, Audio146004_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146004_playlist.json");

    Audio146004_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  static void startTimeBlink(Audio146004 activity)
  {
    if (activity.timeBlinker != null)
    {
      activity.timeBlinker.startBlinking();
    }
  }

  /**
   * Both icons follow the stored preferences, not the list's own modes.
   */
  static void updateModeIndicators(Audio146004 activity)
  {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio146004 activity)
  {
    activity.playTrack(0);
  }

  static boolean clearPendingPlaylistSync(Audio146004 activity)
  {
    activity.pendingPlaylistSync = false;
    return false;
  }

  static PlaylistLoadTask clearPendingPlaylistLoad(Audio146004 activity)
  {
    activity.pendingPlaylistLoad = null;
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play resends the list to the service and plays the list's current index, or 0 without a list.
   * Pause and stop send their actions. Previous and next go through the service only when it holds
   * this list; otherwise they move the list's own index and redraw the rows.
   */
  @Override
  public void onClick(View view) {
    if (view != null)
    {
      int viewId = view.getId();
      if (viewId == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

          int playlistIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;

          intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlistIndex);

          intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

          startService(intent);
        }
      } else if (viewId == R.id.pause)
      {
        if (this.audioService != null)
        {
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      } else if (viewId == R.id.stop)
      {
        if (this.audioService != null)
        {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
      } else if (viewId == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          // isPlayingPlaylist being true guarantees audioService is set here.
          Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
          }
        }
      } else if (viewId == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

          startService(intent);
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
          }
        }
      } else if (viewId == R.id.indicator_shuffle_box)
      {
        // The shuffle box toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
        if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
        {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat_box)
      {
        // Each tap moves one step: OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));

          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));

          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        }
      }
    }
  }

  /**
   * The item id is the list row and the group picks the action, so the index is the offset plus
   * the row. Groups 1 to 3 set types 1, 2 and 4; 4 shares; 6 opens the info fetch; 11 and 12
   * download with autoplay on or off; 13 cancels; 14 and 15 play; 16 and 17 pause or stop; 18
   * rewinds; 19 removes the cached file. Every listed group returns true, acted or not.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = false;
    int id = item.getItemId();

    if (id == -1)
    {
      return super.onContextItemSelected(item);
    }

    int index = this.playlistOffset + id;

    switch (item.getGroupId())
    {
    case 1:
      if (this.ringtoneEnabled)
      {
        setAsRingtone(index, 1);
      }

      break;
    case 2:
      if (this.notificationSoundEnabled)
      {
        setAsRingtone(index, 2);
      }

      break;
    case 3:
      if (this.alarmSoundEnabled)
      {
        setAsRingtone(index, 4);
      }

      break;
    case 4:
      if (this.shareMenuEnabled)
      {
        // The share text is built like buildShareIntent's fallback, but for the chosen row rather
        // than the current track.
        Intent intent = null;

        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(index);
          if (audioItem != null)
          {
            String nowPlaying = buildListeningToText(audioItem);

            if (nowPlaying.length() == 0)
            {
              String packageName = MenuHelper.getAppTitle(this, this.activeIndex);

              nowPlaying = getString(R.string.listening_to, new Object[] { packageName });
            }

            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", nowPlaying);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
              .show();
          }

        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
        }

        if (intent != null)
        {
          startActivity(intent);
        }
      }
      break;
    case 6:
      if (this.playlist != null)
      {
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null)
        {
          audioItem.getTrackType().isLiveStream();

          // Dialog 3's onPrepareDialog reads this item to start the fetch.
          this.pendingTrackInfoItem = audioItem;
          showDialog(3);
        }
      }
      break;
    case 11:
      if (this.playlist != null)
      {
        AudioItem audioItem = this.playlist.getItem(index);
        if ((audioItem != null) && (audioItem.isCacheable()))
        {
          if (!audioItem.getTrackType().isLiveStream())
          {
            // Uses the known cache service directly; otherwise it starts the cache service with a
            // DOWNLOAD intent carrying the same URI and the autoplay flag.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(audioItem.getUri(), false, true);
            }
            else
            {
              Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());

              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);

              startService(intent);
            }

          }

        }

      }

      break;
    case 12:
      if (this.playlist != null)
      {
        AudioItem audioItem = this.playlist.getItem(index);
        if ((audioItem != null) && (audioItem.isCacheable()))
        {
          if (!audioItem.getTrackType().isLiveStream())
          {
            // Same as group 11, but with autoplay off.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(audioItem.getUri(), false, false);
            }
            else
            {
              Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());

              intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);

              startService(intent);
            }

          }

        }

      }

      break;
    case 13:
      // Cancelling needs a known cache service; there is no intent fallback here.
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null)
        {
          this.audioCacheService.cancelDownload(audioItem.getUri());
        }
      }
      break;
    case 14:
      playTrack(index);

      break;
    case 15:
      playTrack(index);

      break;
    case 16:
      if ((this.audioService == null) || (this.playlist == null))
      {
        break;
      }
      // Acts only when the row is the current track of the list the service holds; any other row
      // leaves the player alone.
      result = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));

      if (result)
      {
        this.audioService.refresh();
        this.audioService.setAutoPlay(false);

        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

        startService(intent);
      }

      break;
    case 17:
      if ((this.audioService == null) || (this.playlist == null))
      {
        break;
      }
      result = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));

      if (result)
      {
        this.audioService.refresh();
        this.audioService.setAutoPlay(false);

        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(intent);
      }

      break;
    case 18:
      if ((this.audioService == null) || (this.playlist == null))
      {
        break;
      }
      // Example: rewinding the current track seeks the service to 0 and resets its cache progress.
      // Any other row only has its cache progress reset, and only with a known cache service. The
      // rows are redrawn only when something changed.
      result = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));

      if (result)
      {
        this.audioService.refresh();
        this.audioService.setAutoPlay(false);
        this.audioService.seekTo(0);
        if (this.audioCacheService != null)
        {
          this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
        }

      }
      else if (this.audioCacheService != null)
      {
        this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);

        result = true;
      }

      if (result)
      {
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }

      break;
    case 19:
      if (this.playlist != null)
      {
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null)
        {
          // Same choice as downloads: the known service removes the file directly; otherwise a
          // DELETE intent starts the cache service.
          if (this.audioCacheService != null)
          {
            this.audioCacheService.removeFile(audioItem.getUri());
          }
          else
          {
            Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", audioItem.getUri());

            startService(intent);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Inflates the controls, wires the buttons to onClick, applies the theme and background, and
   * restores the track info and title from the bundle. If the manager is idle, an expandable list
   * is loaded through it and a fixed one is built and bound directly. If it is busy, only the
   * flags are set, with the spinner shown while it expands.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
    View musicControlsView = null;
    if (musicControlsStub != null)
    {
      musicControlsStub.setLayoutResource(R.layout.music_controls);

      // -1 is View.NO_ID, so the inflated controls keep their own layout ids.
      musicControlsStub.setInflatedId(-1);

      musicControlsView = musicControlsStub.inflate();

      if (musicControlsView == null)
      {
        musicControlsStub.setVisibility(View.GONE);
      }

      if (musicControlsView != null)
      {
        TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
          // A colour the parser rejects leaves the default text colour.
          try {
            trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException iae)
          {
          }
        }
      }

    }

    if (this.playButton == null)
    {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }

    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this);
    }

    if (this.pauseButton == null)
    {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }

    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null)
    {
      shuffleBox.setOnClickListener(this);
    }

    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null)
    {
      repeatBox.setOnClickListener(this);
    }

    // Filled from the theme setting only while still unset.
    if (this.activeIndex == -1)
    {
      this.activeIndex = MenuHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      MenuHelper.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));

      MenuHelper.applyTheme(this, actionBar, this.activeIndex);
    }

    ListView list = getListView();

    registerForContextMenu(list);

    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
    {
      ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio146004_background_image);
    }

    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null)
    {
      backgroundFrosting.setBackgroundColor(2134061875);
    }

    boolean forceRefresh = false;

    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      this.lastInfoHtml = savedInstanceState.getString("LastBad7Html");
      String moreDebug = "got mLastBad7Html: " + this.lastInfoHtml;

      this.pendingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));

      // An info fetch in progress at save time forces the reload below to use a maximum age of 0.
      if (this.pendingTrackInfoItem != null)
      {
        forceRefresh = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");

      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");

      if (this.statusText != null)
      {
        setTrackTitleText(this.statusText);
      }

      this.showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    this.pendingPlaylistSync = false;

    if (!Audio146004_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio146004_track_types, R.array.Audio146004_track_files);

      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;

        // 86400000 ms is 24 × 60 × 60 × 1000, one day; it drops to 0 when the info dialog was
        // showing or a fetch was pending.
        long maxAgeMillisecs = 86400000L;

        if ((this.showingTrackInfo) || (forceRefresh))
        {
          maxAgeMillisecs = 0L;
        }

        loadPlaylist(maxAgeMillisecs);
      }
      else
      {
        PlaylistExpander expander = new PlaylistExpander(this);
        // The fixed list takes its tracks straight from the four resource arrays, with the stored
        // play order and repeat mode.
        this.playlist = expander.setName("Audio146004/playlist_608572_608504_146004").setTracks(this, R.array.Audio146004_track_files, R.array.Audio146004_track_titles, R.array.Audio146004_track_descriptions, R.array.Audio146004_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        bindListAdapter(list);
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        // Both flags take the expandable result only on a fresh start; after recreation the values
        // from the bundle stand.
        this.playlistExpandable = (this.needRefreshAction = Playlist.isExpandable(this, R.array.Audio146004_track_types, R.array.Audio146004_track_files));
      }

      if (Audio146004_PlaylistManager.isExpanding(this))
      {
        showRefreshProgress();
      }

    }

    setVolumeControlStream(3);

    LinearLayout rootLayout = (LinearLayout)findViewById(R.id.contentLayout);

    LifecycleHelper.onCreate(this, rootLayout);
    ThemeHelper.apply(this);
    WindowManager wm = (WindowManager)getSystemService("window");

    Display display = wm.getDefaultDisplay();
    if (display != null)
    {
      this.displayRotation = display.getRotation();
    }
  }

  /**
   * Entries use the row as id and the action as group, matching onContextItemSelected. Track info
   * appears for any item, download and cancel only for cacheable non-live items, and the ringtone
   * entry also needs a phone. An invalid index adds nothing.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int index = contextMenuInfo.position + this.playlistOffset;

    if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
    {
      AudioItem audioItem = this.playlist.getItem(index);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());

        menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);

        // Groups 12 and 13 download a remote file into the cache and cancel that.
        if ((audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
        {
          menu.add(12, contextMenuInfo.position, 0, R.string.audio_context_menu_download);

          menu.add(13, contextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
        }
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if ((this.ringtoneEnabled) && (hasCellularPhone()))
      {
        menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }

      if (this.notificationSoundEnabled)
      {
        menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmSoundEnabled)
      {
        menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareMenuEnabled)
      {
        menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }

    }

  }

  /**
   * Dialog 0 is the about box. Dialog 2 inflates the info view once and keeps it in trackInfoView
   * for onPrepareDialog. Dialog 3 is an indeterminate progress dialog with its own cancel
   * listener. Other ids go to the default handling.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
    case 0:
      dialog = AboutDialogHelper.createDialog(this);

      break;
    case 2:
      LayoutInflater factory = LayoutInflater.from(this);

      this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new PlayerDialogDismissListener(this)).setOnCancelListener(new PlayerDialogCancelListener(this)).create();

      break;
    case 3:
      ProgressDialog dialog1 = new ProgressDialog(this);
      dialog = dialog1;
      dialog1.setMessage(getString(R.string.getting_track_info));
      dialog1.setIndeterminate(true);
      dialog1.setOnCancelListener(new PlayerTaskCancelListener(this));

      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * The share provider gets its intent once, when the menu is built. The refresh item is kept only
   * while needRefreshAction is set, and a spinner asked for earlier appears as soon as the item
   * exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareProviderEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

        if (provider != null)
        {
          provider.setShareHistoryFileName("share_history.xml");

          Intent intent = buildShareIntent();
          provider.setShareIntent(intent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);

      if (this.showProgressWhenReady)
      {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshMenuItem = null;

      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running info fetch and drops the service, the pending item and the background
   * drawables.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);

    super.onDestroy();

    AudioService audioService = this.audioService;

    if (null != this.trackInfoTask)
    {
      this.trackInfoTask.cancel(true);

      this.trackInfoTask = null;
    }

    this.pendingTrackInfoItem = null;

    this.audioService = null;

    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);

      this.backgroundImage.setBackgroundDrawable(null);

      this.backgroundImage = null;
    }
  }

  /**
   * A tap plays the row at once; negative indexes are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int index = this.playlistOffset + position;

    if (index >= 0)
    {
      playTrack(index);
    }

    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean mustReturn = false;
    int result = item.getItemId();
    switch (result)
    {
    case R.id.stop:
      if (this.audioService != null)
      {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(intent);
      }

      mustReturn = true;

      break;
    case R.id.refresh:
      // The scroll position is saved before the list is rebuilt, so bindListAdapter can restore
      // it.
      savePlaybackState();

      expandPlaylist();

      mustReturn = true;

      break;
    case R.id.shuffle_mode_on:
      // Shuffle choices leave mustReturn false, so after setting the mode the item still reaches
      // MenuHelper and the default handling.
      setShuffleMode(PlayOrder.SHUFFLE, null);

      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(PlayOrder.SEQUENTIAL, null);

      break;
    case R.id.repeat_mode_off:
      // Repeat choices need a list; without one nothing is set and the item falls through.
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);

        mustReturn = true;
      }

      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);

        mustReturn = true;
      }

      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);

        mustReturn = true;
      }

      break;
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService audioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
        .show();

      mustReturn = true;

      break;
    case R.id.share:
      Intent shareIntent = buildShareIntent();

      startActivity(shareIntent);

      mustReturn = true;
    }

    // MenuHelper is asked only when no case here claimed the item, and the default handling only
    // when MenuHelper also declines.
    return (mustReturn) || (MenuHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();

    // The scroll position is saved whenever the activity leaves the foreground.
    savePlaybackState();

    this.configChangeInProgress = false;
  }

  /**
   * Dialog 2 fills only while showingTrackInfo is set: each section shows its heading, line and
   * text only when its text is non-empty, and the title falls back to track_has_no_title. Dialog 3
   * starts the fetch for pendingTrackInfoItem. Live streams fetch stream metadata unless the URI
   * equals lastInfoHtml, which posts empty metadata at once. Assets are read through an asset
   * descriptor; other tracks use StreamInfoTask.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);

        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
          {
            titleText.setText(this.trackInfoTitle);
          }
          else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);

        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);

            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }

          if (artistText != null)
          {
            artistText.setVisibility(View.GONE);
          }

        }

        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);

        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumLine != null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);

            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumLine != null)
          {
            albumLine.setVisibility(View.GONE);
          }

          if (albumText != null)
          {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);

        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearLine != null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);

            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearLine != null)
          {
            yearLine.setVisibility(View.GONE);
          }

          if (yearText != null)
          {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);

        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);

            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (shoutcastText != null)
          {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);

        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);

            descriptionText.setVisibility(View.VISIBLE);

            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
              scrollView.post(new PlayerScrollToTopRunnable(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.GONE);
          }

          if (descriptionText != null)
          {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem audioItem = this.pendingTrackInfoItem;
      if (audioItem != null)
      {
        String uriString = audioItem.getUri();
        if (audioItem.getTrackType().isLiveStream())
        {
          if (isNewInfoHtml(uriString))
          {
            this.pendingTrackInfoItem = audioItem;

            PlaybackCallback playbackCallback = new PlaybackCallback(this, audioItem);

            MetadataFetchTask fetchTask = new MetadataFetchTask(playbackCallback);

            this.trackInfoTask = fetchTask;

            fetchTask.execute(new String[] { uriString });
          }
          else
          {
            TrackMetadata trackMetadata = TrackMetadata.empty();

            postTrackInfo(audioItem, trackMetadata);
          }

        }
        else
        {
          this.pendingTrackInfoItem = audioItem;

          TrackInfoCallback4 trackInfoCallback = new TrackInfoCallback4(this, audioItem);

          if (audioItem.isAsset())
          {
            AssetMetadataTask assetMetadataTask = new AssetMetadataTask(trackInfoCallback);

            this.trackInfoTask = assetMetadataTask;
            try
            {
              uriString = audioItem.getUri();
              // Assets are resolved under the playlist folder; for example, folder "audio" and URI
              // "a.mp3" open "audio/a.mp3". Without a playlist, the URI is used as is.
              String folder = this.playlist != null ? this.playlist.getFolder() : null;

              if ((folder != null) && (!"".equals(folder)))
              {
                uriString = folder + "/" + uriString;
              }
              AssetFileDescriptor afd = getAssets().openFd(uriString);

              assetMetadataTask.execute(new AssetFileDescriptor[] { afd });
            }
            catch (IOException e)
            {
              // An asset that cannot be opened clears the task and pending item, then posts a
              // runnable with the item to the handler.
              e.printStackTrace();

              this.trackInfoTask = null;
              this.pendingTrackInfoItem = null;

              if (this.handler != null)
                this.handler.post(new PlayerTrackLoadedRunnable(this, audioItem));
            }
          }
          else
          {
            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoCallback);

            this.trackInfoTask = streamInfoTask;
            streamInfoTask.execute(new String[] { uriString });
          }
        }
      } else if (this.handler != null)
      {
        // With no pending item, an error runnable is posted instead of a fetch.
        this.handler.post(new PlayerTrackErrorToast(this));
      }
    }
  }

  /**
   * Checks the submenu entries matching the stored modes each time the menu opens; an unexpected
   * mode checks shuffle on or repeat off.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null)
    {
      SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
      if (shuffleModeMenu != null)
      {
        MenuItem shuffleOption = null;

        switch (getPlaylistMode())
        {
        case SEQUENTIAL:
          shuffleOption = shuffleModeMenu.findItem(R.id.shuffle_mode_off);

          break;
        case SHUFFLE:
        default:
          shuffleOption = shuffleModeMenu.findItem(R.id.shuffle_mode_on);
        }

        if (shuffleOption != null)
        {
          shuffleOption.setChecked(true);
        }

      }

    }

    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null)
    {
      SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
      if (repeatModeMenu != null)
      {
        int mode = R.id.repeat_mode_off;

        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
        case OFF:
          mode = R.id.repeat_mode_off;

          break;
        case ONE_TRACK:
          mode = R.id.repeat_mode_single;

          break;
        case ALL_TRACKS:
          mode = R.id.repeat_mode_all;

          break;
        default:
          mode = R.id.repeat_mode_off;
        }

        MenuItem modeItem = repeatModeMenu.findItem(mode);
        if (modeItem != null)
        {
          modeItem.setChecked(true);
        }

      }

    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only an expandable list is reloaded. An EXPANDED status re-expands from the resources, SAVED
   * reloads the file with a one-day maximum age, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (this.playlistExpandable)
    {
      LifecycleHelper.onRestart();

      PlaylistStatus status = Audio146004_PlaylistManager.loadStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        long maxAgeMillisecs = 86400000L;

        loadPlaylist(maxAgeMillisecs);
      }

    }

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    // Kept here until onResume, when the list view is ready.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    if (this.listState != null)
    {
      ListView view = getListView();
      view.onRestoreInstanceState(this.listState);

      this.listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.configChangeInProgress = true;

    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the list state, the pending item only when one exists, the info texts, the dialog
   * scroll while it shows, the refresh flags and the title text, under the keys that onCreate and
   * onRestoreInstanceState read.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    ListView view = getListView();
    this.listState = view.onSaveInstanceState();
    outState.putParcelable("listState", this.listState);

    if (this.pendingTrackInfoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    }

    outState.putString("LastBad7Html", this.lastInfoHtml);

    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();

        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }

    }

    outState.putString("TrackInfoTitle", this.trackInfoTitle);

    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);

    outState.putString("TrackInfoArtist", this.trackInfoArtist);

    outState.putString("TrackInfoYear", this.trackInfoYear);

    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);

    outState.putString("TrackInfoDescription", this.trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", this.showProgressWhenReady);

    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio service unless a bind is done or asked for, then registers each receiver only
   * while its field is null and binds the cache service along with its receiver. It finishes by
   * refreshing the seek bar.
   */
  @Override
  protected void onStart()
  {
    super.onStart();

    LifecycleHelper.onStart(this);

    ActionBar actionBar = getSupportActionBar();
    MenuHelper.updateActionBar(actionBar, this.activeIndex);

    this.playerType = PodcastPreferences.getPlayerType(this);

    if ((!this.serviceBound) && (!this.serviceStartRequested))
    {
      this.serviceStartRequested = true;

      // The START intent is only bound here; playTrack later starts the service with a play
      // intent.
      Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

      bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (this.audioServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.audioServiceReceiver = new Audio146004$AudioServiceReceiver(this);

      if (this.audioServiceReceiver != null)
      {
        registerReceiver(this.audioServiceReceiver, intentFilter);
      }
    }

    if (this.setRingtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter();

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.setRingtoneReceiver = new Audio146004$SetRingtoneReceiver(this);

      if (this.setRingtoneReceiver != null)
      {
        registerReceiver(this.setRingtoneReceiver, intentFilter);
      }
    }

    if (this.playlistManagerReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_LOADED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_SAVED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.ERROR");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.playlistManagerReceiver = new Audio146004$PlaylistManagerReceiver(this);

      if (this.playlistManagerReceiver != null)
      {
        registerReceiver(this.playlistManagerReceiver, intentFilter);
      }
    }

    // The cache service is bound together with its receiver, and onStop lets both go.
    if (this.audioCacheServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");

      intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");

      intentFilter.addCategory("android.intent.category.DEFAULT");

      this.audioCacheServiceReceiver = new Audio146004$AudioCacheServiceReceiver();
      this.audioCacheServiceReceiver.activity = this;

      registerReceiver(this.audioCacheServiceReceiver, intentFilter);

      bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    updateSeekBarState();
  }

  /**
   * Cancels the cache-state task, whose cache service is gone or has reported since it started.
   */
  static void clearCacheState(Audio146004 activity)
  {
    if (activity.playlistTask != null)
    {
      activity.playlistTask.cancel(true);
      activity.playlistTask = null;
    }
  }

  /**
   * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
   */
  void refreshCacheState()
  {
    clearCacheState(this);
    this.playlistTask = new PlayerCacheStateRefreshTask();
    // The task reaches the activity through this field, which is set before execute.
    this.playlistTask.audio = this;
    this.playlistTask.execute();
  }

  /**
   * Saves an expandable list unless the manager is already saving or expanding, and cancels the
   * cache-state task. It unbinds the audio service if a bind was made or asked for, and
   * unregisters every receiver, nulling its field so onStart registers it again. The title view
   * and seek bar are dropped so the next updateSeekBarState looks them up again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    if ((this.playlistExpandable) && (!Audio146004_PlaylistManager.isSavingOrExpanding(this)))
    {
      savePlaylist();
    }

    if (this.playlistTask != null)
    {
      this.playlistTask.cancel(true);
      this.playlistTask = null;
    }

    if ((this.serviceBound) || (this.serviceStartRequested))
    {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.serviceStartRequested = false;
    }

    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.setRingtoneReceiver != null)
    {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }

    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }

    if (this.audioCacheServiceReceiver != null)
    {
      unregisterReceiver(this.audioCacheServiceReceiver);
      this.audioCacheServiceReceiver = null;
      // Released together with its receiver, mirroring onStart, so the cache binding is let go
      // once per start.
      unbindService(this.cacheServiceConnection);
    }

    this.trackTitleView = null;
    this.seekBar = null;

    hideRefreshProgress();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService audioService = this.audioService;
  }
}
