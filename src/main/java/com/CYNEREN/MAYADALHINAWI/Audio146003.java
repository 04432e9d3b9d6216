/*
 * Activity that lists a fixed set of tracks with player controls, binds to AudioService for
 * playback and to AudioCacheService for downloads, and sends loading, expanding and saving of the
 * list to Audio146003_PlaylistManager as service intents. The answers arrive as broadcasts to four
 * receivers, which onStart registers and onStop unregisters; they call back into the
 * package-private methods here to replace the playlist, refresh the controls and rerun the
 * cache-state task. Shuffle and repeat modes live in the shared preferences file named in
 * setShuffleMode, and every reader goes back to that file. The track-info dialog runs in steps: a
 * context menu choice sets the pending item, showDialog(3) starts a metadata task in
 * onPrepareDialog, and postTrackInfo posts the outcome to the main thread.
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

public class Audio146003
extends SherlockListActivity
implements
View.OnClickListener
{

	/**
	 * -1 means not read yet; onCreate then fills it from MenuHelper, and it picks the action bar
	 * theme and the app title used in share text.
	 */
	int themeIndex = -1;
	private static boolean dialogEnabled = true;
	private PlayerType streamType = PlayerType.STREAM;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private boolean retainingConfig;
	private int rotation = -1;
	/**
	 * One Toast reused by showToast, so quick mode changes replace the text shown instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * When set, the next refreshListAdapter starts track 0 if the player is idle, then clears it;
	 * onCreate resets it to false.
	 */
	boolean listNeedsRefresh;
	boolean isBound = false;
	/**
	 * Set whenever bindService is called for the player, so onStart and playTrackAt do not bind
	 * twice; onStop unbinds when either flag is set and then clears both.
	 */
	private boolean bindRequested = false;
	/**
	 * List scroll state saved with the instance, held from onRestoreInstanceState until onResume
	 * applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * True when the track arrays are expanded through the playlist manager; this gates the save in
	 * onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Means a refresh is running but the progress view could not be shown yet because the refresh
	 * menu item did not exist; onCreateOptionsMenu acts on it.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item; without it, refresh progress is tracked but
	 * never drawn.
	 */
	private boolean needRefreshAction;
	private boolean ringtoneEnabled=true;
	private boolean notificationEnabled=true;
	private boolean alarmEnabled=true;
	private boolean shareEnabled=true;
	private boolean shareMenuEnabled=true;
    /**
     * Added to list and menu positions to give playlist indexes; nothing here assigns it, so it
     * stays 0 and positions map one to one.
     */
    private int listOffset;
    boolean shouldRestore=false;
	/**
	 * Created while the activity is constructed, on the main thread, so runnables posted to it run
	 * on that thread.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Builds the listening_to text for a track: the title, then the artist, album and year that
	 * are present in brackets, then the URI of a remote track. Without a title only the URI is
	 * used. For a title "Song", no artist, album "A" and year "1999", the name is "Song (A,
	 * 1999)". A null track still gives the listening_to text, with an empty name.
	 */
	private String describeTrack(AudioItem track)
	{
		String name = "";
		if (track != null) {
			name = track.getTitle();
			if (name == null || name.length() <= 0) {
				name = track.getUri(); // show the filename instead
				if (name == null || name.length() <= 0)
					name = "";
				else
					name = track.getUri();
			}
			else {
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getYear();
				final boolean gotArtist = (artist != null && artist.length() > 0);
				final boolean gotAlbum = (album != null && album.length() > 0);
				final boolean gotYear = (year != null && year.length() > 0);
				// Each part is joined with ", " only after an earlier part, so the brackets never
				// start with a comma; with nothing present no brackets are added.
				if (gotArtist || gotAlbum || gotYear) {
					name += " (";
					if (gotArtist) {
						name += artist;
						if (gotAlbum)
							name += ", "+album;
						if (gotYear)
							name += ", "+year;
					}
					else if(gotAlbum) {
						name += album;
						if (gotYear)
							name += ", "+year;
					}
					else if (gotYear)
						name += year;
					name += ")";
				}
				// A remote track also carries its URI, separated by one space from any text before
				// it.
				if (track.isRemote()) {
					if (name.length() > 0)
						name += " ";
					name += track.getUri();
				}
			}
		}
		final String msg = getString(R.string.listening_to, name);
		return msg;
	}

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid row holding an item, a
	 * track that is not a live stream, and a phone for the ringtone type. The first check that
	 * fails shows its toast and ends the call. When all pass, SetRingtoneService does the work
	 * from the item, the playlist folder and the type, and its broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int selectedItem, int ringtoneType)
	{
		// Is there any external storage available to write?
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			AudioItem item = null;
			if (playlist.isValidIndex(selectedItem))
				item = playlist.getItem(selectedItem);
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				return;
			}
			final boolean hasPhoneService = hasPhoneService();
			// Only the ringtone type needs phone service; notification and alarm sounds may be set
			// on a device without telephony.
			if (!hasPhoneService && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Do the actual work in a separate service
			final Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			startService(intent);
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Asks the playlist manager to load the saved list from its JSON file, with the largest age in
	 * milliseconds that the caller accepts. The answer comes back to PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second leads to expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMilliseconds)
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.LOAD", null, this, Audio146003_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146003_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Sets the adapter on first use and afterwards only swaps the playlist inside the existing
	 * one, so the list view keeps its adapter. It then scrolls back to the row and pixel offset
	 * that saveListPosition stored, using 0 and 0 (the top) when nothing is stored. A null list
	 * view makes the call do nothing.
	 */
	void refreshListAdapter(ListView lv)
	{
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146003));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// get the saved list position
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int position = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			// If we have pending reloaded playlist, start playing the first track
			if (listNeedsRefresh && playlist != null && audioService != null) {
				final Playlist serviceList = audioService.getPlaylist();
				final boolean playingThis = playlist.isSamePlaylist(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !playingThis))
				{
					playTrackAt(0);
				}
				listNeedsRefresh = false;
			}
		}
	}
	
	/**
	 * Fills the fields that onPrepareDialog shows for dialog 2. With metadata, the title gets the
	 * song title after a blank line and the status block is built; with null or the shared empty
	 * instance, compared by reference, only the item title is used. Artist, album and year are
	 * always cleared, and item must not be null.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata info)
	{
		if (info != null && info != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Five lines joined by the platform line separator, with none after the last: online
			// or offline (any nonzero status counts as online), current and unique listeners,
			// peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending item and the task before posting, so a new request is not treated as
	 * still running. Posting to mainHandler makes TrackLoadRunnable2 run on the main thread
	 * whichever thread calls this.
	 */
	void postTrackInfo(AudioItem requestItem, TrackMetadata info)
	{
		pendingTrackInfoItem = null;
		metadataTask = null;
		if (mainHandler != null)
			mainHandler.post(new TrackLoadRunnable2(this, requestItem, info));
	}
	
	/**
	 * SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode)
	{
		final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the order on the activity's playlist, shuffling it for SHUFFLE, and then on the
	 * service's list. The service's list is reshuffled only when hasSameOrder says it differs from
	 * the activity's list, or when the activity has no list. The mode name is stored under
	 * PLAYLIST_MODE, where getPlaylistMode reads it back, and a toast appears only for a non-empty
	 * message; the menu handlers pass null.
	 */
	private void setShuffleMode(PlayOrder playlistMode, String message)
	{
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();
		if (serviceList != null) {
			serviceList.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				if (playlist == null || !serviceList.hasSameOrder(playlist))
					serviceList.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		
		final SharedPreferences settings = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			default:
			case OFF:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
		}
	}
	
	/**
	 * Same pattern as setShuffleMode: the mode goes to the service and to the playlist, the icon
	 * follows, and the name is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		
		final SharedPreferences settings = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Keeps exactly one of play and pause visible. Pause shows only when the caller asks for it
	 * and this activity's playlist is the one in the service, so a service playing another list
	 * leaves the play button up.
	 */
	void updatePlayPauseButtons(boolean showPause)
	{
		showPause = showPause && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and a file that exists at the local
	 * path the service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * True for any non-null string that differs from lastHtml; onPrepareDialog passes a stream
	 * URI, so a stream whose URI equals lastHtml is not fetched again.
	 */
	boolean hasNewHtml(String newHtml)
	{
		return (newHtml != null && !newHtml.equals(lastHtml));
	}

	private ImageButton playButton, pauseButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	/**
	 * Null until the player service connects and again after onDestroy; callers check for null
	 * before using it.
	 */
	AudioService audioService;
	/**
	 * While this is null, the download and delete actions send intents to AudioCacheService
	 * instead of calling it.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ImageView backgroundImage;
	/**
	 * The last text given to setTrackTitle, kept even when the view is missing; it is saved with
	 * the instance and compared with the no_track string by the receivers.
	 */
	String statusText;
	private Audio146003$AudioServiceReceiver audioServiceReceiver;
	private Audio146003$SetRingtoneReceiver setRingtoneReceiver;
	private Audio146003$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio146003$AudioCacheServiceReceiver audioCacheServiceReceiver;
	// connection to background service
	private ServiceConnection audioServiceConnection =  new SecondPlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection =  new SecondCacheServiceConnection(this);
	/**
	 * Drives the elapsed-time blinking: stopProgressRefresh starts it when playback pauses and
	 * startProgressRefresh stops it.
	 */
	ProgressIndicator autoRefresher = new ProgressIndicator(new SecondVisibilityToggler(this));
	/**
	 * Posted on the seek bar one second after refreshPlayerControls finds the player playing.
	 */
	Runnable progressUpdater = new SecondProgressUpdater(this);

	// Start playing a track in this list
	void playTrackAt(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
        final Intent audioIntent = new Intent(audioService.getPlayAction(), null, Audio146003.this, audioService.getClass());
        audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
        startService(audioIntent);
        // refreshPlayerControls calls setTrackTitle only while this reference is null, so clearing
        // it makes the title of the new track load.
        trackTitleView = null;
        if (!isBound) {
        	bindRequested = true;
        	bindService(audioIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        else
        	refreshPlayerControls();
		}
	}
	
	/**
	 * Null or empty text is ignored; otherwise the one shared toast gets the new text and is shown
	 * again.
	 */
	private void showToast(String toastMessage)
	{
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names; any other type throws
	 * IllegalArgumentException, and the callers here pass only those three.
	 */
	private String getRingtoneTypeName(int type)
	{
		String msg = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			msg = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			msg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			msg = getString(R.string.alarm_sound);
			break;
		default: throw new IllegalArgumentException("Invalid type: "+type);
		}
		return msg;
	}
	
	/**
	 * Looks the view up on first use and skips the text when the layout has no such view.
	 */
	private void setTotalTimeText(String text)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	
	/**
	 * Builds a new playlist with the current shuffle and repeat modes and stores it as the
	 * manager's current list. It then starts EXPAND with the four track arrays, the JSON file name
	 * and a request to save afterwards, and shows the refresh spinner. The result comes back as
	 * PLAYLIST_EXPANDED, or as an ERROR whose ERROR_EXPANDING status hides the spinner. If the
	 * build gives null, a toast appears and the rows are redrawn from the existing playlist.
	 */
	final void expandPlaylist() 
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146003_PlaylistManager.class);
		final PlaylistExpander pl2 = new PlaylistExpander(this);
		final Playlist newList = pl2
				.setName("Audio146003/playlist_608572_608504_146003")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newList != null) {
			Audio146003_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146003_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146003_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146003_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146003_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146003_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshListAdapter(this.getListView());
		}
	}
	
	/**
	 * statusText is updated before the view lookup, so onSaveInstanceState keeps the text even
	 * when the view is missing.
	 */
	final void setTrackTitle(String msg)
	{
		this.statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}
	
	/**
	 * Reads REPEAT_MODE from preferences, OFF when unset. valueOf never returns null and throws on
	 * an unknown name, so the fallback to the playlist, the service and OFF runs only when
	 * getSharedPreferences gives null. A stored "ALL_TRACKS" gives ALL_TRACKS.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		final SharedPreferences settings = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}
	
	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;
		final SharedPreferences settings = getSharedPreferences("com.example.audioapp.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and the pixel offset of its top edge, plus the playlist's
	 * player state and current index, in the activity's preferences; refreshListAdapter reads
	 * listIndex and listTop back. With row 5 showing 20 pixels above the top, it saves 5 and -20,
	 * and setSelectionFromTop(5, -20) restores that view. An empty list saves an offset of 0.
	 */
	private void saveListPosition()
	{
		//get the currently selected item
	    final int firstPosition = getListView().getFirstVisiblePosition();
	    
	    //get the position of the view relative to it's top
	    final View v = getListView().getChildAt(0);
	    final int top = (v == null) ? 0 : (v.getTop());
		//save the values
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", firstPosition);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected, a playlist exists and isSamePlaylist matches it
	 * with the service's list; the receivers and controls react to the player only in that case.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Does nothing until setCurrentTimeText or resetSeekBar has looked up the elapsed-time view,
	 * since the reference is not fetched here.
	 */
	void startProgressRefresh()
	{
		if (autoRefresher != null && timeCurrentView != null) {
			autoRefresher.stopBlinking(); // the elapsed time stops blinking and shows
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having phone service; only an explicit PHONE_TYPE_NONE
	 * counts as none.
	 */
	private boolean hasPhoneService()
	{
		final TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text in listening_to (not when
	 * empty or equal to no_track), with the URI added for a remote item; otherwise the description
	 * of the playlist's current track; otherwise listening_to with the app title. With the service
	 * idle and no current index, the app-title text is used.
	 */
	private Intent createShareIntent()
	{
		String msg = "";
		if (audioService != null && audioService.hasTrack()) {
			msg = audioService.getNowPlayingText();
			if (msg == null || msg.length() <= 0 || msg.equals(getString(R.string.no_track)))
				msg = "";
			else
				msg = getString(R.string.listening_to, msg);
			AudioItem data = audioService.getCurrentItem();
			if (data != null && data.isRemote())
			{
				if (msg.length() > 0)
					msg += " ";
				msg = msg + data.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeTrack(playlist.getCurrentItem());
		}
		if (msg.length() == 0)
			msg = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}

	/**
	 * With the refresh item present, its action view becomes the progress layout and nothing is
	 * left pending; without it, the flag records that onCreateOptionsMenu should show progress
	 * later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			// replace action bar button with progress indicator
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
			refreshInProgress = true;
	}
	
	/**
	 * Looks the seek bar up again if onStop cleared it, then sets it and the elapsed time to zero.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
	
	/**
	 * The flag is cleared even without a menu item, so progress that was waiting for the item is
	 * not shown later.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			// replace progress indicator with action bar button
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Looks up the seek bar on every call, because onStop clears it. The bar is enabled only while
	 * this playlist is in the service. It then takes its maximum from the duration and its
	 * progress from the position; a position or duration of -1 shows 0:00. A fresh listener is set
	 * each time, and the play/pause buttons follow the player.
	 */
	final void refreshPlayerControls()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");
					// Schedules the first progress update one second ahead, only while playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}
	
	/**
	 * The intent carries only the file name; the list itself is handed to the manager through
	 * setCurrentPlaylist before the service starts. The answer arrives as PLAYLIST_SAVED, which
	 * the receiver ignores.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.action.SAVE", null, this, Audio146003_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio146003_playlist.json");
		Audio146003_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	// Hands the new list to the player, keeping the position of the track being played
	void transferPlaylistState(Playlist newList)
	{
		// With no list in the service, the new list is handed over directly. When isEqualTo
		// reports the service's list equals the activity's current one, only the player state is
		// copied. A different playlist in the service leaves the service untouched.
		if (audioService != null && newList != null) {
			final Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.isSamePlaylist(newList))
						return;
					int listIndex = serviceList.getCurrentIndex();
					// The service's index is kept only if the item at it matches the service's
					// current item. Otherwise the new list is searched for that item, then for its
					// URI, and an index that is not valid in the new list leaves the list's own
					// current index in place.
					if (listIndex == -1 || !AudioItem.isSame(serviceList.getItem(listIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							listIndex = newList.indexOf(item); // try by directory name first
							if (listIndex == -1)
								listIndex = newList.indexOfUri(item.getUri()); // try matching filename
						}
						else
							listIndex = -1;
					}
					if (newList.isValidIndex(listIndex))
						newList.setCurrentIndex(listIndex);
				}
				newList.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}
	
	/**
	 * Paired with startProgressRefresh, which ends the blinking again.
	 */
	void stopProgressRefresh()
	{
		if (autoRefresher != null)
			autoRefresher.startBlinking(); // the elapsed time blinks while paused
	}
	
	void updateModeIndicators()
	{
		// Both icons are taken from the stored preferences, not from the playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The list shown in the rows; the playlist receiver replaces it after each load or expansion,
	 * and isPlayingThisPlaylist compares it with the service's list.
	 */
	Playlist playlist;
	/**
	 * volatile, so a value written on any thread is visible to hasNewHtml on the main thread;
	 * saved with the instance as "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * The metadata task for the track-info dialog that is running; onDestroy cancels it and
	 * postTrackInfo clears it.
	 */
	MetadataTask metadataTask;
	PlaylistLoadTask albumArtLoader;
	boolean trackInfoShowing;
	/**
	 * The item whose info is being fetched; saved with the instance, and when it is present on
	 * restore onCreate treats the info dialog as open.
	 */
	AudioItem pendingTrackInfoItem;
	int trackInfoScrollY;
	/**
	 * The title, album, artist, year, status and description texts below are what dialog 2 shows,
	 * and all of them are saved with the instance.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * At most one task at a time: refreshCacheState cancels the previous one before starting
	 * another.
	 */
	private CacheStateRefreshTask cacheStateRefreshTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	      super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
	    // LifecycleHelper sees the back press before the default handling finishes the activity.
	    LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches on the id of the tapped control. Play, pause and stop only send intents to the
	 * service and do nothing until it is connected; play carries the current index, or 0 without a
	 * playlist. Prev and next go to the service when it holds this playlist; otherwise they only
	 * move the local current row and redraw it. The shuffle box toggles the order and the repeat
	 * box cycles the repeat mode.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					    
				    final Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		            audioIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
		            startService(audioIntent);
				}
			}
			else
			if (id == R.id.pause) {
				// this intent is picked up by the AudioService
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else
		    		if (id == R.id.stop) {
	    			// this intent is picked up by the AudioService
	    			if (audioService != null)
	    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		}
		else if (id == R.id.prev) {
			if (this.isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				playlist.previous(); // see what track will be selected next
				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(Audio146003.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    }
		else if (id == R.id.next) {
			if (this.isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	    		}
			else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL); // see what track will be selected next
				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(Audio146003.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    }
		else if (id ==  R.id.indicator_shuffle_box) {
			// Any order other than SEQUENTIAL counts as on, so the tap turns shuffle off.
			final PlayOrder playlistMode = getPlaylistMode();
			if (playlistMode == PlayOrder.SEQUENTIAL)
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    }
		else if (id ==  R.id.indicator_repeat_box) {
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the new
			// mode.
			final RepeatMode repeatMode = getRepeatMode();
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
	 * The item id holds the list position (onCreateContextMenu adds each entry with
	 * adInfo.position as its id) and the group id holds the action; listOffset turns the position
	 * into a playlist index. Every handled group returns true even when its checks stop the
	 * action, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean gotItem = false;
		AudioItem trackItem = null;
		final int listPos = item.getItemId();
		if (listPos != -1) {
			final int selectedItem = this.listOffset + listPos;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled)
					setRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // notification sound
				if (notificationEnabled)
					setRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // alarm sound
				if (alarmEnabled)
					setRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
				break;
			// Sends the describeTrack text of the row through a chooser-free ACTION_SEND, or
			// toasts when there is no playlist or item.
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						trackItem = playlist.getItem(selectedItem);
						if (trackItem != null) {
							String msg = describeTrack(trackItem);
							if (msg.length() == 0)
								msg = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6: // track info
				if (playlist != null) {
					trackItem = playlist.getItem(selectedItem);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						// The item is stored before showDialog(3), because onPrepareDialog for
						// that dialog reads it to start the metadata task.
						pendingTrackInfoItem = trackItem;
						showDialog(3);
					}
				}
				break;
			// With a bound cache service the download starts directly; otherwise a DOWNLOAD intent
			// with AUTOPLAY true does the same through the service, even before binding finishes.
			case 11: // download and play
				if (playlist != null) {
					trackItem = playlist.getItem(selectedItem);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.startDownload(trackItem.getUri(), false, true);
						else {
							final Intent iCache = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							iCache.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							iCache.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							startService(iCache);
						}
					}
				}
				break;
			// Same as the previous group, with AUTOPLAY false.
			case 12: // download without playing
				if (playlist != null) {
					trackItem = playlist.getItem(selectedItem);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.startDownload(trackItem.getUri(), false, false);
						else {
							final Intent iCache2 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							iCache2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							iCache2.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							startService(iCache2);
						}
					}
				}
				break;
			// Cancelling works only through a bound cache service; no intent is sent when it is
			// unbound.
			case 13:
				if (playlist != null && audioCacheService != null) {
					trackItem = playlist.getItem(selectedItem);
					if (trackItem != null)
						audioCacheService.cancelDownload(trackItem.getUri());
				}
				break;
			case 14:
				playTrackAt(selectedItem);
				break;
			case 15:
				playTrackAt(selectedItem);
				break;
			// Pause and stop act only when the row is the current track of this playlist inside
			// the service, so they never touch another playlist.
			case 16: // pause
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

					}
				}
				break;
			// The playing current row is rewound with seekTo(0) and its cached progress set to 0;
			// any other row only has its cached progress reset. The rows are redrawn only when one
			// of these happened.
			case 18: // jump back to the beginning
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(selectedItem), 0);
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(selectedItem), 0);
						changed = true;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Removal goes through a bound cache service or, without one, a DELETE intent for the
			// track's URI.
			case 19: // remove from cache
				if (playlist != null) {
					trackItem = playlist.getItem(selectedItem);
					if (trackItem != null) {
						if (audioCacheService != null)
							audioCacheService.removeFile(trackItem.getUri());
						else {
							final Intent iCacheRemove = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							iCacheRemove.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", trackItem.getUri());
							startService(iCacheRemove);
						}
					}
				}
				break;
			default:
				 return super.onContextItemSelected(item);
			}
			gotItem = true;
		}
		else
			gotItem = super.onContextItemSelected(item);
		return gotItem;
	}

	/**
	 * Inflates the list layout and the player controls, connects the buttons, applies the theme
	 * and loads the background. It then restores the track-info and refresh state from the bundle.
	 * Unless the manager is already loading or expanding, it either requests the saved list (for
	 * expandable arrays) or builds the playlist directly from the track arrays and shows it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// With the inflated id set to NO_ID, the inflated controls keep the id of their own layout
		// root.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
		stub.setInflatedId(View.NO_ID);
		View inflateView = stub.inflate();
		if(inflateView == null)
		{
			stub.setVisibility(View.GONE);
		}
		else
		{
			TextView textView = (TextView)inflateView.findViewById(R.id.track_title);
			if(textView != null)
				try {
					textView.setTextColor(ColorParser.parseColor("#bebebe"));
				} catch (IllegalArgumentException e) {
					// keep the default text color
				}
		}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		// The theme index is looked up only once per instance.
		if (this.themeIndex == -1)
			this.themeIndex = MenuHelper.getThemeId(this);
		final ActionBar actionBar = getSupportActionBar();
		if( actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		final ListView lv = getListView();

		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio146003_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean showTrackInfo = false;
		// If the Activity is re-initialized after previously being shut down
		// then it can retrieve its last state from the Bundle...
		if (savedInstanceState != null) {
			showTrackInfo = trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: "+lastHtml;
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still pending also counts as an open info dialog, which changes the
			// load age chosen below.
			showTrackInfo = showTrackInfo || (pendingTrackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
		
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		listNeedsRefresh = false;
		// restore the saved list - or create if first run
		if (!Audio146003_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146003_track_types, R.array.Audio146003_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The load accepts a saved list up to 86400000 milliseconds (24 hours) old, but
				// passes 0 while the info dialog is open or pending.
				requestPlaylistLoad(!trackInfoShowing && !showTrackInfo ? 86400000L : 0L);
			}
			else {
				PlaylistExpander pl = new PlaylistExpander(this); 
				playlist = pl
						.setName("Audio146003/playlist_608572_608504_146003")
						.setTracks(
								this, 
								R.array.Audio146003_track_files,
								R.array.Audio146003_track_titles, 
								R.array.Audio146003_track_descriptions, 
								R.array.Audio146003_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
			    // The list is built here without the manager, so the rows appear at once.
			    refreshListAdapter(lv);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146003_track_types, R.array.Audio146003_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146003_PlaylistManager.isExpanding(this))
		    	showRefreshProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// The display rotation is recorded once at creation.
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation ();
		}

	}

	/**
	 * Builds the long-press menu for a valid row with a playlist; otherwise the menu stays empty.
	 * Each entry's item id is the adapter position and its group id the action read by
	 * onContextItemSelected. Track info needs an item; the ringtone entry needs phone service; the
	 * notification, alarm and share entries follow their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo adInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int selectedItem = adInfo.position + this.listOffset;
		if (playlist != null && playlist.isValidIndex(selectedItem)) {
			AudioItem trackItem = playlist.getItem(selectedItem);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(6, adInfo.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
					menu.add(12, adInfo.position, 0, R.string.audio_context_menu_download);
					menu.add(13, adInfo.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, adInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, adInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, adInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, adInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Managed dialogs: 0 is the about box, 2 the track info and 3 the progress shown while
	 * fetching info. Each is created once and then filled by onPrepareDialog every time it is
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{

		Dialog dialog = null;
		switch(id) {
		case 0: // about
			dialog = AboutDialogHelper.createDialog(this);
			break;
		case 2: // track info
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener3(this))
					.setOnCancelListener(new DialogCancelListener2(this)).create();
			break;
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is built, so it shares the state of that
	 * moment. The refresh item is kept only when needRefreshAction is set, and progress that was
	 * waiting for it is shown here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = this.getSupportMenuInflater(); // allows use of Android 4 style action bar
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {    
			    // Fetch and store ShareActionProvider
			    ShareActionProvider sp = (ShareActionProvider)item.getActionProvider();
			    if (sp != null) {
			    	sp.setShareHistoryFileName("share_history.xml");
			    	sp.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share); 
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
	    // LifecycleHelper and the superclass run first, then the running metadata task is
	    // cancelled, the service reference dropped and the background drawables released.
	    LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		if (metadataTask != null) {
    		metadataTask.cancel(true);
    		metadataTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
		}
	}

	/**
	 * A tap on a row plays it; with listOffset at 0, a row position is never negative.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int selectedItem = this.listOffset + position;
		if (selectedItem >= 0)
			playTrackAt(selectedItem);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here return true. The shuffle items and the repeat items without a playlist
	 * return false, so MenuHelper and the superclass still get them. Refresh saves the list
	 * position before expanding, so refreshListAdapter can return to the same row after the
	 * reload.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean gotItem = true;
		switch (item.getItemId()) {
		case R.id.stop:
       			// this intent is picked up by the AudioService
       			if (audioService != null)
       				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
       			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;		
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			gotItem = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			gotItem = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				gotItem = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				gotItem = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				gotItem = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(Audio146003.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			// Handle action buttons
			gotItem = false;
			break;
		}
		return gotItem || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		// save the currently selected item in the list
		// so the position is restored the next time the activity is called.
	    LifecycleHelper.onPause(this);
		// The superclass runs first, then the scroll position and current track are written for
		// the next start.
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section (artist, album, year, status, description) shows its heading,
	 * line and text only when its text is non-empty, and hides all three otherwise; this is done
	 * only while the info dialog is marked as showing. For dialog 3, the task that fits the
	 * pending item is started, and without a pending item an error toast is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (trackInfoShowing && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new ScrollToTopRunnable(this, sv));
					}
				}
				else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			final AudioItem requestItem = pendingTrackInfoItem;
			if (requestItem != null) {
				// A live stream whose URI equals lastHtml gets empty metadata posted straight
				// away, which sets only the title and description.
				if (requestItem.getTrackType().isLiveStream()) {
					// live stream: read the stream status page, unless it is already known to be unusable
					if (hasNewHtml(requestItem.getUri())) {
						pendingTrackInfoItem = requestItem;
						final SecondItemLoadListener streamListener = new SecondItemLoadListener(this, requestItem);
						final MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
						metadataTask = streamTask;
						streamTask.execute(new String[] { requestItem.getUri() });
					}
					else
						postTrackInfo(requestItem, TrackMetadata.empty());
				}
				else {
					pendingTrackInfoItem = requestItem;
					final SecondMetadataCallback metadataListener = new SecondMetadataCallback(this, requestItem);
					if (requestItem.isAsset()) {
						final AssetMetadataTask assetTask = new AssetMetadataTask(metadataListener);
						metadataTask = assetTask;
						try {
							final String name = requestItem.getUri();
							// An asset in folder "music" named "a.mp3" opens "music/a.mp3"; with
							// an empty folder or no playlist only the name is used.
							final String folder = playlist != null ? playlist.getFolder() : null;
							final String uri = (folder != null && !"".equals(folder))
									? folder+"/"+name
									: name;
							// openFd throws IOException when the asset cannot be opened; the catch
							// then clears the request and posts TrackLoadedRunnable2.
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
						}
						catch (IOException ex) {
							ex.printStackTrace();
							metadataTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new TrackLoadedRunnable2(this, requestItem));
						}
					}
					else {
						// Tracks that are neither live streams nor assets are read through their
						// URI.
						final StreamInfoTask fileTask = new StreamInfoTask(metadataListener);
						metadataTask = fileTask;
						fileTask.execute(new String[] { requestItem.getUri() });
					}
				}
			}
			else if (mainHandler != null)
				mainHandler.post(new TrackInfoErrorToast2(this));
		}	
	}

	/**
	 * Checks the radio items that match the stored shuffle and repeat modes, so the submenus
	 * always show what the preferences hold.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu parent = shuffleItem.getSubMenu();
			if (parent != null) {
				final PlayOrder playlistMode = getPlaylistMode();
				final int radioGroup;
				if (playlistMode == PlayOrder.SEQUENTIAL)
					radioGroup = R.id.shuffle_mode_off;
				else
					radioGroup = R.id.shuffle_mode_on;
				final MenuItem item = parent.findItem(radioGroup);
				if (item != null)
					item.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu parent = repeatItem.getSubMenu();
			if (parent != null) {
				final RepeatMode repeatMode = getRepeatMode();
				final int radioGroup;
				switch (repeatMode) {
				default:
				case OFF:
					radioGroup = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					radioGroup = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					radioGroup = R.id.repeat_mode_all;
					break;
				}
				final MenuItem item = parent.findItem(radioGroup);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart ()
	{
		super.onRestart();
		// Only expandable lists react: after EXPANDED the arrays are expanded again, after SAVED
		// the saved file is loaded with a 24-hour limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio146003_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept here until onResume applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	    LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change as under way; onPause clears the mark again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The keys must match the ones onCreate reads. The pending item is written only when one
		// exists, and the scroll offset only while the info dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/** Called before the Activity becomes visible. */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
		
		final PlayerType defaultType = PodcastPreferences.getPlayerType(this);
		// The player type from preferences replaces the stored one.
		if (streamType != defaultType)
			streamType = defaultType;
		if (!isBound && !bindRequested) {
			// Bind to Service
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146003$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146003$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146003$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio146003$AudioCacheServiceReceiver();
			// The receiver has no constructor argument, so its activity is set before
			// registration; onReceive reads it on every broadcast.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		refreshPlayerControls();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio146003 audio)
	{
		// Safe to call twice: the field is nulled after cancelling, so a second call does nothing.
		if (audio.cacheStateRefreshTask != null) {
			audio.cacheStateRefreshTask.cancel(true);
			audio.cacheStateRefreshTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState()
	{
		// Cancelling first keeps at most one task running, and the activity is given to the task
		// before execute, which must be called on the main thread where the receivers call this.
		clearCacheState(this);
		cacheStateRefreshTask = new CacheStateRefreshTask();
		cacheStateRefreshTask.audio = this;
		cacheStateRefreshTask.execute();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves only when the manager is not already saving or expanding.
		if (playlistExpandable && !Audio146003_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (cacheStateRefreshTask != null) {
        	cacheStateRefreshTask.cancel(true);
        	cacheStateRefreshTask = null;
		}
		// Unbinds when a bind was only requested, too, matching the bindService made in onStart or
		// playTrackAt.
		if (isBound || bindRequested) {
			unbindService(audioServiceConnection);
			isBound = false;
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
		// The cache service is unbound in the same step as its receiver, because onStart binds
		// both together; neither outlives the other.
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
			unbindService(cacheServiceConnection);
		}
		// Clearing these makes setTrackTitle and refreshPlayerControls look the views up again
		// after the next start, and the spinner is hidden.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService service = audioService;
	}
}
