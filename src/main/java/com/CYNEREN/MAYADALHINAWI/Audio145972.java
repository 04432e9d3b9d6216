/*
 * Shows the tracks of one playlist and controls their playback through AudioService. In onCreate
 * the playlist is either built at once from four track resource arrays or, when those need
 * expanding, requested from Audio145972_PlaylistManager, whose broadcasts then supply it. onStart
 * binds the audio and cache services and registers the four receivers that call back into the
 * package-private members here; onStop saves, unbinds and unregisters them. Repeat mode and play
 * order are stored in the AudioActivity shared preferences and pushed to both the local playlist
 * and the service's copy. The list scroll position is kept in the activity's own preferences.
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

public class Audio145972 extends SherlockListActivity implements View.OnClickListener {
	Playlist playlist;
	PlaylistLoadTask pendingOperation;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBindingField marks a bind already requested, so onStart and playTrackAt do not bind
	 * twice. onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindingField = false;
	String statusText;
	/**
	 * Makes the elapsed time blink while paused. pauseProgressIndicator starts the blinking and
	 * startProgressIndicator stops it.
	 */
	ProgressIndicator progressAnimator = new ProgressIndicator(new BlinkRunnableAlt3(this));
	/**
	 * -1 means not resolved yet. onCreate fills it from MenuHelper.getThemeId. It selects the
	 * action bar theme and the app title used in share text.
	 */
	int playerType = -1;
	private View trackInfoView;
	/**
	 * Restored from the bundle and saved from the dialog's scroll view in onSaveInstanceState.
	 * resetTrackInfoScrollY sets it back to 0.
	 */
	int trackInfoScrollY;
	private boolean configChanging;
	private final Handler handler = new Handler();
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private Toast toast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * List view state taken in onRestoreInstanceState and applied once in onResume, then cleared
	 * so later resumes do not jump back.
	 */
	private Parcelable listState;
	private static boolean autoStartEnabled = true;
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	private int displayRotation = -1;
	/**
	 * True when the track arrays must be expanded by the playlist manager. The playlist then
	 * arrives asynchronously, and onStop saves it.
	 */
	private boolean playlistExpandable;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt2(this);
	/**
	 * These flags decide which context-menu entries are offered and which actions run.
	 * shareActionEnabled controls the share item in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean restarted = false;
	/**
	 * When set, applyListAdapter starts playback from track 0 once a playlist and a service are
	 * both available.
	 */
	boolean pendingRefresh;
	boolean serviceBound;
	boolean showingTrackInfo;
	/**
	 * Flipped by BlinkRunnableAlt3 on each blink of the elapsed time while paused.
	 */
	boolean trackInfoEnabled;
	// Added to list positions to get the playlist index
	private int listOffset;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * shows it once the item is created.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu. It is set in onCreate when the playlist is
	 * expandable and is restored from the bundle.
	 */
	private boolean needRefreshAction;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Item whose track info is being fetched. onSaveInstanceState stores it under GettingTrackInfo
	 * so a recreated activity resumes the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task. onDestroy cancels it, and postTrackInfo drops it once results arrive.
	 */
	MetadataTask currentTask;
	private Audio145972$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145972$AudioServiceReceiver audioServiceReceiver;
	private MenuItem refreshMenuItem;
	private Audio145972$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145972$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private CacheSyncTask15 loadingTask;
	/**
	 * hasNewMetadata returns false for a URI equal to this value, so onPrepareDialog posts the
	 * empty sentinel instead of fetching. It survives recreation under the LastBad7Html key.
	 */
	volatile String lastBad7Html;
	/**
	 * Track-info texts filled by setTrackInfo, shown by onPrepareDialog for dialog 2 and saved
	 * across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing, to advance the
	 * position display.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnableAlt2(this);

	public Audio145972() {
	}

	static String formatTime(int i) {
		return TimeFormatter.format(i);
	}

	/**
	 * Builds the share text for one item. The title getTitle() is followed by the non-empty parts
	 * of getArtist(), getAlbum() and getYear() in parentheses, and getUri() is appended when
	 * isRemote() is true. Example: "Song", "A", "", "C", isRemote() true, getUri() "x.mp3" gives
	 * "Song (A, C) x.mp3". A null item yields an empty argument.
	 */
	private String buildTrackLabel(AudioItem item) {
		String s1 = "";
		if (item != null) {
			String s = item.getTitle();
			if (s != null && s.length() > 0) {
				s1 = s;
				String s2 = item.getArtist();
				String s3 = item.getAlbum();
				String s4 = item.getYear();
				boolean flag;
				boolean flag1;
				boolean flag2;
				String s5;
				if (s2 != null && s2.length() > 0)
					flag = true;
				else
					flag = false;
				if (s3 != null && s3.length() > 0)
					flag1 = true;
				else
					flag1 = false;
				if (s4 != null && s4.length() > 0)
					flag2 = true;
				else
					flag2 = false;
				s5 = s;
				if (flag || flag1 || flag2) {
					s5 = (new StringBuilder(String.valueOf(s))).append(" (").toString();
					if (flag) {
						s5 = (new StringBuilder(String.valueOf(s5))).append(s2).toString();
						if (flag1)
							s5 = (new StringBuilder(String.valueOf(s5))).append(", ").append(s3).toString();
						if (flag2)
							s5 = (new StringBuilder(String.valueOf(s5))).append(", ").append(s4).toString();
					} else if (flag1) {
						s5 = (new StringBuilder(String.valueOf(s5))).append(s3).toString();
						if (flag2)
							s5 = (new StringBuilder(String.valueOf(s5))).append(", ").append(s4).toString();
					} else if (flag2) {
						s5 = (new StringBuilder(String.valueOf(s5))).append(s4).toString();
					}
					s5 = (new StringBuilder(String.valueOf(s5))).append(")").toString();
				}
				s1 = s5;
				if (item.isRemote()) {
					if (s5.length() > 0)
						s5 = (new StringBuilder(String.valueOf(s5))).append(" ").toString();
					s5 = (new StringBuilder(String.valueOf(s5))).append(item.getUri()).toString();
					s1 = s5;
				}
			} else {
				// With no title, getUri() is used; if getUri() is null or empty the label becomes
				// "".
				s1 = item.getUri();
				if (s1 != null && s1.length() > 0)
					s1 = item.getUri();
				else
					s1 = "";
			}
		}
		return getString(R.string.listening_to, new Object[] { s1 });
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, a
	 * non-live item, and telephony for type 1. Each failed check shows its own toast. Types 2 and
	 * 4 pass the telephony check on any device. The work itself goes to SetRingtoneService.
	 */
	private void setRingtone(int i, int j) {
		String s = Environment.getExternalStorageState();
		// Environment.getExternalStorageState() returns "mounted" only when external storage is
		// mounted and writable.
		if ("mounted".equals(s)) {
			AudioItem audioitem;
			if (playlist != null) {
				if (playlist.isValidIndex(i))
					audioitem = playlist.getItem(i);
				else
					audioitem = null;
				if (audioitem != null) {
					if (audioitem.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(j) }), Toast.LENGTH_LONG).show();
					else if (hasTelephony() || j != 1) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", audioitem);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", j);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(j) }), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing l as its maximum age in
	 * milliseconds. The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED
	 * triggers expandPlaylist.
	 */
	private void requestPlaylistLoad(long l) {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.LOAD", null, this, Audio145972_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145972_playlist.json");
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * view keeps one adapter. Each call also restores the scroll position written by savePosition.
	 */
	private void applyListAdapter(ListView listview) {
		if (listview != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145972));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				// With nothing saved both values default to 0, which scrolls to the top.
				int i = preferences.getInt("listIndex", 0);
				int j = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(i, j);
			}
			if (pendingRefresh && playlist != null && audioService != null) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as isStopped() || (isPaused() && !same): restart from track 0 if stopped,
				// or if paused and the service holds a different playlist.
				if (audioService.isStopped() || audioService.isPaused() && !same)
					playTrackAt(0);
				// Cleared only after an attempt was possible. While the playlist or the service is
				// still missing, the request stays pending for a later call.
				pendingRefresh = false;
			}
		}
	}

	static void refreshListAdapter(Audio145972 audio, ListView listview) {
		audio.applyListAdapter(listview);
	}

	/**
	 * Fills the track-info dialog fields. A null metadata or the TrackMetadata.empty() sentinel
	 * gives the title only and no stream block. Artist, album and year are always cleared, and the
	 * description comes from item.getDescription().
	 */
	static void setTrackInfo(Audio145972 audio, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// Title, one blank line, then getSongTitle() when it is non-empty.
			if (metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			// Five lines: online if getStatus() != 0, listeners getCurrentListeners() of
			// getUniqueListeners(), peak, max, bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * The task and pending item are cleared first, so onSaveInstanceState no longer stores a fetch
	 * in progress. The dialog update is posted to the handler created with the activity.
	 */
	private void postTrackInfo(AudioItem audioitem, TrackMetadata track) {
		currentTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new TrackInfoRunnableAlt2(this, audioitem, track));
	}

	private void updateShuffleIndicator(PlayOrder playorder) {
		ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageview != null)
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

	/**
	 * The local playlist is reshuffled every time SHUFFLE is chosen. The choice is saved under
	 * PLAYLIST_MODE, which getPlaylistMode reads back. A null or empty message, as the options
	 * menu passes, changes the mode without a toast.
	 */
	private void setPlaylistMode(PlayOrder playorder, String s) {
		if (playlist != null) {
			playlist.setPlayOrder(playorder);
			if (playorder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist playlist1;
		if (audioService != null)
			playlist1 = audioService.getPlaylist();
		else
			playlist1 = null;
		if (playlist1 != null) {
			playlist1.setPlayOrder(playorder);
			// The service's copy is reshuffled only when hasSameOrder(playlist) returns false; with
			// no local playlist it is always reshuffled.
			if (playorder == PlayOrder.SHUFFLE) {
				boolean flag;
				if (playlist != null)
					flag = playlist1.hasSameOrder(playlist);
				else
					flag = false;
				if (!flag)
					playlist1.shuffle();
			}
		}
		updateShuffleIndicator(playorder);
		// commit() writes synchronously, so getPlaylistMode on the next click already sees the new
		// value.
		SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playorder.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0)
			showToast(s);
	}

	private void updateRepeatIndicator(RepeatMode repeatmode) {
		ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageview != null)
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

	/**
	 * Sets the mode on the service and the local playlist, updates the indicator and saves it
	 * under REPEAT_MODE. Example: with no service bound, only the playlist and the preference
	 * change.
	 */
	private void setRepeatMode(RepeatMode repeatmode, String s) {
		if (audioService != null)
			audioService.setRepeatMode(repeatmode);
		if (playlist != null)
			playlist.setRepeatMode(repeatmode);
		updateRepeatIndicator(repeatmode);
		SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when flag is true and the service
	 * plays this playlist. Example: flag true while the service holds another list still shows
	 * play.
	 */
	private void updatePlayPauseButtons(boolean flag) {
		boolean flag1 = false;
		if (flag && isPlayingPlaylist())
			flag1 = true;
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (flag1)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (flag1)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	static boolean playingFlag() {
		return true;
	}

	/**
	 * False without a bound cache service or a name. Otherwise it reports whether the file at the
	 * cache path getLocalPath(s) exists.
	 */
	static boolean isCachedFile(Audio145972 audio, String s) {
		return audio.audioCacheService != null && s != null && s.length() > 0
				&& new File(audio.audioCacheService.getLocalPath(s)).exists();
	}

	private boolean hasNewMetadata(String s) {
		boolean flag = true;
		if (s == null || s.equals(lastBad7Html))
			flag = false;
		return flag;
	}

	/**
	 * Selects track i locally, gives the service the whole playlist and starts it with TRACK_INDEX
	 * i. The adapter holds the same playlist, so i is a playlist index.
	 */
	private void playTrackAt(int i) {
		if (playlist != null)
			playlist.setCurrentIndex(i);
		AudioItem audioitem = (AudioItem) getListAdapter().getItem(i);
		if (audioitem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", i);
			startService(intent);
			// The cached title view is dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Before a connection exists, the same play intent is used to bind. Once connected,
			// the seek bar is refreshed at once.
			if (!serviceConnected) {
				serviceBindingField = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}

	static void showTrackInfo(Audio145972 audio, AudioItem item, TrackMetadata metadata) {
		audio.postTrackInfo(item, metadata);
	}

	/**
	 * Hands a new playlist to the service and carries over the track it is playing. If the
	 * service's list differs from the activity's (isEqualTo()) and isSamePlaylist(newPlaylist) is
	 * false, the service keeps its list. The service's state getState() is copied across in every
	 * case where it already had a playlist.
	 */
	static void setPlaylistInService(Audio145972 audio, Playlist newPlaylist) {
		if (audio.audioService != null && newPlaylist != null) {
			Playlist current = audio.audioService.getPlaylist();
			if (current != null) {
				Playlist.prepareComparison();
				if (!current.isEqualTo(audio.playlist)) {
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int j = current.getCurrentIndex();
					// j is kept only while it still points at the item the service is playing,
					// getCurrentItem().
					if (j == -1 || !AudioItem.isSame(current.getItem(j), audio.audioService.getCurrentItem())) {
						// A stale index is replaced by the current item's position in newPlaylist,
						// matched first by item and then by URI. Example: the service's index 3
						// now holds another item, and the playing item sits at 5 in newPlaylist,
						// so j becomes 5.
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							j = newPlaylist.indexOf(item);
							if (j == -1)
								j = newPlaylist.indexOfUri(item.getUri());
						} else {
							j = -1;
						}
					}
					// An index that is still -1 fails isValidIndex, so newPlaylist keeps its own
					// current index.
					if (newPlaylist.isValidIndex(j))
						newPlaylist.setCurrentIndex(j);
				}
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	static void setPlayingButtons(Audio145972 audio, boolean flag) {
		audio.updatePlayPauseButtons(flag);
	}

	/**
	 * One Toast is created lazily and reused, with its text replaced on each call. An empty
	 * message shows nothing.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	static boolean positionFlag() {
		return false;
	}

	static boolean checkNewMetadata(Audio145972 audio, String s) {
		return audio.hasNewMetadata(s);
	}

	/**
	 * Maps the ringtone types 1, 2 and 4 to their display names. Any other type throws
	 * IllegalArgumentException, so callers must pass only these three.
	 */
	private String getRingtoneTypeName(int i) {
		String s;
		switch (i) {
		case 1:
			s = getString(R.string.ringtone);
			break;
		case 2:
			s = getString(R.string.notification_sound);
			break;
		case 4:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(i).toString());
		}
		return s;
	}

	private void setTimeTotal(String s) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(s);
	}

	static boolean nowPlayingFlag() {
		return true;
	}

	static int resetTrackInfoScrollY(Audio145972 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setTimeCurrent(String s) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(s);
	}

	static boolean cacheFlag() {
		return false;
	}

	static AudioItem clearPendingItem(Audio145972 audio) {
		audio.pendingItem = null;
		return null;
	}

	/**
	 * Builds a playlist shell without tracks, carrying the stored modes, and publishes it as the
	 * manager's current playlist. The EXPAND intent then supplies the four track array resource
	 * ids and asks for a save afterwards. The reply is PLAYLIST_EXPANDED or ERROR, and the spinner
	 * stays up until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145972_PlaylistManager.class);
		Playlist playlist1 = (new PlaylistExpander(this)).setName("Audio145972/playlist_608572_608504_145972").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist1 != null) {
			Audio145972_PlaylistManager.setCurrentPlaylist(playlist1);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145972_track_files);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145972_track_titles);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145972_track_descriptions);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145972_track_types);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145972_playlist.json");
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null, the list is redrawn with the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			applyListAdapter(getListView());
		}
	}

	/**
	 * statusText is kept even when no view exists yet. It is saved in the bundle, restored in
	 * onCreate and compared with no_track by the receiver.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	static MetadataTask clearCurrentTask(Audio145972 audio) {
		audio.currentTask = null;
		return null;
	}

	/**
	 * The stored preference wins, and OFF is used when the key is absent. valueOf throws for a
	 * stored name that is not a RepeatMode constant. The playlist, service and OFF fallbacks apply
	 * only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatmode = null;
		SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null)
			repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatmode == null) {
			if (playlist != null)
				repeatmode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatmode = audioService.getRepeatMode();
			else
				repeatmode = RepeatMode.OFF;
		}
		return repeatmode;
	}

	/**
	 * Same order as getRepeatMode: the PLAYLIST_MODE preference, defaulting to SEQUENTIAL. The
	 * playlist and service fallbacks apply only when getSharedPreferences returns null.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playorder = null;
		SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null)
			playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (playorder == null) {
			if (playlist != null)
				playorder = playlist.getPlayOrder();
			else if (audioService != null)
				playorder = audioService.getPlayOrder();
			else
				playorder = PlayOrder.SEQUENTIAL;
		}
		return playorder;
	}

	/**
	 * Stores the first visible row and its top offset, the pair that setSelectionFromTop needs in
	 * applyListAdapter. Example: row 5 scrolled up by 20 pixels gives listIndex 5 and listTop -20.
	 * With a playlist, the player state and current track are stored too.
	 */
	private void savePosition() {
		int i = getListView().getFirstVisiblePosition();
		Object obj = getListView().getChildAt(0);
		int j;
		if (obj == null)
			j = 0;
		else
			j = ((View) (obj)).getTop();
		obj = getPreferences(0);
		if (obj != null) {
			obj = ((SharedPreferences) (obj)).edit();
			if (obj != null) {
				((android.content.SharedPreferences.Editor) (obj)).putInt("listIndex", i);
				((android.content.SharedPreferences.Editor) (obj)).putInt("listTop", j);
				if (playlist != null) {
					((android.content.SharedPreferences.Editor) (obj)).putString("playerState", playlist.getPlayerState().name());
					((android.content.SharedPreferences.Editor) (obj)).putInt("currentTrack", playlist.getCurrentIndex());
				}
				((android.content.SharedPreferences.Editor) (obj)).commit();
			}
		}
	}

	/**
	 * True only when a service is bound and its playlist equals (isSamePlaylist()) the activity's
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking and forces the elapsed time visible, so it is not left hidden mid-blink.
	 * Nothing happens until timeCurrentView has been looked up.
	 */
	static void startProgressIndicator(Audio145972 audio) {
		if (audio.progressAnimator != null && audio.timeCurrentView != null) {
			audio.progressAnimator.stopBlinking();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
		// A missing TelephonyManager counts as telephony. Only phone type 0
		// (TelephonyManager.PHONE_TYPE_NONE) counts as none.
		return telephonymanager == null || telephonymanager.getPhoneType() != 0;
	}

	/**
	 * Uses the service's now-playing text, wrapped in listening_to unless it is empty or equals
	 * no_track; remote items add their URI. Without a service track, it uses buildTrackLabel of
	 * the playlist's current item. An empty result falls back to listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String s = "";
		if (audioService != null && audioService.hasTrack()) {
			String s1 = audioService.getNowPlayingText();
			if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, new Object[] { s1 });
			AudioItem audioitem = audioService.getCurrentItem();
			s1 = s;
			if (audioitem != null) {
				s1 = s;
				if (audioitem.isRemote()) {
					if (s.length() > 0)
						s = (new StringBuilder(String.valueOf(s))).append(" ").toString();
					// If the text was empty, getUri() is shared on its own without listening_to.
					s1 = (new StringBuilder(String.valueOf(s))).append(audioitem.getUri()).toString();
				}
			}
			s = s1;
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			s = buildTrackLabel(playlist.getCurrentItem());
		String s2 = s;
		if (s.length() == 0)
			s2 = getString(R.string.listening_to, new Object[] { MenuHelper.getAppTitle(this, playerType) });
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", s2);
		return intent;
	}

	/**
	 * Before the options menu exists, the request is only remembered; onCreateOptionsMenu shows it
	 * later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Audio145972 audio) {
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		audio.setTimeCurrent("0:00");
	}

	/**
	 * progressPending is cleared too, so a menu created later does not show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * The seek bar is looked up on every call and enabled only while the service plays this
	 * playlist. Max and total come from getDuration(); a getPosition() of -1 shows 0:00. The
	 * listener is reinstalled each time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				AudioService audioservice = audioService;
				if (audioService.hasTrack()) {
					int i = audioservice.getDuration();
					seekBar.setMax(i);
					if (trackTitleView == null)
						setTrackTitle(audioservice.getNowPlayingText());
					int j = audioservice.getPosition();
					if (j != -1) {
						seekBar.setProgress(j);
						setTimeCurrent(TimeFormatter.format(j));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					j = audioservice.getDuration();
					if (j != -1)
						setTimeTotal(TimeFormatter.format(j));
					else
						setTimeTotal("0:00");
					// isPlaying() true schedules the next position tick after one second.
					if (audioservice.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekChangeListenerAlt(this));
				// Play/pause buttons follow the service's isPlaying(), so pause shows only while
				// it plays this playlist.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
	}

	/**
	 * The intent carries only the file name; the playlist itself is handed over through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.action.SAVE", null, this, Audio145972_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "Audio145972_playlist.json");
		Audio145972_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void pauseProgressIndicator(Audio145972 audio) {
		if (audio.progressAnimator != null)
			audio.progressAnimator.startBlinking();
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist object.
	 */
	static void updateModeIndicators(Audio145972 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio145972 audio) {
		audio.playTrackAt(0);
	}

	static boolean clearPendingRefresh(Audio145972 audio) {
		audio.pendingRefresh = false;
		return false;
	}

	static PlaylistLoadTask clearPendingOperation(Audio145972 audio) {
		audio.pendingOperation = null;
		return null;
	}

	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
	}

	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts it at the current index, or at 0 without a
	 * playlist. Prev and next move the service when it plays this list. Otherwise they move only
	 * the local index and redraw the rows, without starting playback.
	 */
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			default:
				break;

			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int i;
					if (playlist != null)
						i = playlist.getCurrentIndex();
					else
						i = 0;
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", i);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				break;

			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;

			case R.id.prev:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
					if (baseadapter != null)
						baseadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
					if (baseadapter1 != null)
						baseadapter1.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;

			case R.id.indicator_repeat_box:
				RepeatMode repeatmode = getRepeatMode();
				// Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF and shows a toast
				// naming the new mode.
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
				break;
			}
		}
	}

	/**
	 * The item id holds the adapter position and the group id picks the action. Groups 1 to 4,
	 * 6, 12 and 13 match onCreateContextMenu. An id of -1 is passed to super.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean flag;
		int i;
		Object obj;
		int j;
		flag = true;
		j = menuitem.getItemId();
		if (j == -1) {
			flag = super.onContextItemSelected(menuitem);
			return flag;
		}
		i = j + listOffset;
		j = menuitem.getGroupId();
		switch (j) {
		case 13:
			// Cancelling needs a bound cache service; without one, this group does nothing.
			if (playlist != null && audioCacheService != null) {
				obj = playlist.getItem(i);
				if (obj != null)
					audioCacheService.cancelDownload(((AudioItem) (obj)).getUri());
				break;
			}
			break;
		case 12:
			if (playlist != null) {
				obj = playlist.getItem(i);
				// Only isCacheable() items that are not live streams are downloaded. A bound cache
				// service is called directly; otherwise an intent starts it.
				if (obj != null && ((AudioItem) (obj)).isCacheable() && !((AudioItem) (obj)).getTrackType().isLiveStream())
					if (audioCacheService != null) {
						audioCacheService.startDownload(((AudioItem) (obj)).getUri(), false, false);
					} else {
						Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", ((AudioItem) (obj)).getUri());
						intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
						startService(intent);
					}
			}
			break;

		case 11:
			if (playlist != null) {
				obj = playlist.getItem(i);
				if (obj != null && ((AudioItem) (obj)).isCacheable() && !((AudioItem) (obj)).getTrackType().isLiveStream())
					if (audioCacheService != null) {
						// Same as group 12, except that the download is asked to autoplay.
						audioCacheService.startDownload(((AudioItem) (obj)).getUri(), false, true);
					} else {
						Intent intent1 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent1.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", ((AudioItem) (obj)).getUri());
						intent1.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
						startService(intent1);
					}
			}
			break;

		case 6:
			if (playlist != null) {
				// Only records the item and opens dialog 3; onPrepareDialog(3) starts the fetch.
				AudioItem audioitem = playlist.getItem(i);
				if (audioitem != null) {
					audioitem.getTrackType().isLiveStream();
					pendingItem = audioitem;
					showDialog(3);
				}
			}
			break;

		case 18:
			if (audioService != null && playlist != null) {
				boolean flag2;
				// The service is touched only when it plays this list and isCurrentIndex(i) holds
				// for the row.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
					flag2 = flag;
				else
					flag2 = false;
				// changed records whether a saved position was reset, so the rows are redrawn only
				// in that case.
				boolean changed = true;
				if (flag2) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					// For the current track, playback restarts at 0 without autoplay and the
					// cached progress is reset as well.
					audioService.seekTo(0);
					if (audioCacheService != null)
						audioCacheService.setProgress(playlist.getItemUri(i), 0);
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(i), 0);
				} else
					changed = false;
				if (changed) {
					BaseAdapter baseadapter2 = (BaseAdapter) getListAdapter();
					if (baseadapter2 != null)
						baseadapter2.notifyDataSetChanged();
				}
			}
			break;

		case 14:
			playTrackAt(i);
			break;

		case 16:
			if (audioService != null && playlist != null) {
				boolean flag3;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
					flag3 = flag;
				else
					flag3 = false;
				// Pause and stop act only on the row of the current track of the playlist the
				// service is playing; other rows are ignored.
				if (flag3) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			break;

		case 17:
			if (audioService != null && playlist != null) {
				boolean flag4;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
					flag4 = flag;
				else
					flag4 = false;
				if (flag4) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;

		case 15:
			playTrackAt(i);
			break;

		case 19:
			if (playlist != null) {
				obj = playlist.getItem(i);
				if (obj != null)
					if (audioCacheService != null) {
						audioCacheService.removeFile(((AudioItem) (obj)).getUri());
					} else {
						Intent intent3 = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent3.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", ((AudioItem) (obj)).getUri());
						startService(intent3);
					}
			}
			break;

		// Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, each gated by its own enabled flag.
		case 1:
			if (ringtoneEnabled)
				setRingtone(i, 1);
			break;

		case 2:
			if (notificationEnabled)
				setRingtone(i, 2);
			break;

		case 3:
			if (alarmEnabled)
				setRingtone(i, 4);
			break;

		case 4:
			// Same text rules as createShareIntent's fallback, but for the chosen row instead of
			// the current track.
			if (shareEnabled) {
				Intent intent2 = null;
				if (playlist != null) {
					AudioItem audioitem1 = playlist.getItem(i);
					if (audioitem1 != null) {
						String s = buildTrackLabel(audioitem1);
						String s1 = s;
						if (s.length() == 0)
							s1 = getString(R.string.listening_to, new Object[] { MenuHelper.getAppTitle(this, playerType) });
						intent2 = new Intent("android.intent.action.SEND");
						intent2.setType("text/plain");
						intent2.putExtra("android.intent.extra.TEXT", s1);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent2 != null)
					startActivity(intent2);
			}
			break;

		default:
			return super.onContextItemSelected(menuitem);
		}
		// true is returned for every handled group, even when a guard skipped the action.
		return flag;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		// The control bar comes from a ViewStub; if inflation yields no view, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		int i;
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
			else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null)
					try {
						// A color that ColorParser cannot parse throws IllegalArgumentException,
						// which is swallowed so the layout's color remains.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException illegalargumentexception) { }
			}
		}
		Object obj;
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		obj = (ImageButton) findViewById(R.id.prev);
		if (obj != null)
			((ImageButton) (obj)).setOnClickListener(this);
		obj = (ImageButton) findViewById(R.id.next);
		if (obj != null)
			((ImageButton) (obj)).setOnClickListener(this);
		obj = findViewById(R.id.indicator_shuffle_box);
		if (obj != null)
			((View) (obj)).setOnClickListener(this);
		obj = findViewById(R.id.indicator_repeat_box);
		if (obj != null)
			((View) (obj)).setOnClickListener(this);
		if (playerType == -1)
			playerType = MenuHelper.getThemeId((Context) this);
		obj = getSupportActionBar();
		if (obj != null) {
			MenuHelper.setupActionBar(((ActionBar) (obj)), false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, ((ActionBar) (obj)), playerType);
		}

		ListView listview = getListView();
		registerForContextMenu(listview);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio145972_background_image);
		obj = findViewById(R.id.background_frosting);
		if (obj != null)
			((View) (obj)).setBackgroundColor(0x7f333333);
		boolean gettingTrackInfo = false;
		// Reads back the keys written by onSaveInstanceState.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBad7Html = bundle.getString("LastBad7Html");
			String message = (new StringBuilder("got mLastBad7Html: ")).append(lastBad7Html).toString();
			pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// True when the dialog was open or a fetch was in progress. It changes the age limit
			// of the playlist load below.
			gettingTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		pendingRefresh = false;
		// x ^ true is !x, so this branch runs when isLoadingOrExpanding(this) is false.
		if (Audio145972_PlaylistManager.isLoadingOrExpanding(this) ^ true) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145972_track_types, R.array.Audio145972_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist is reused without age limit while track info is shown
				if (showingTrackInfo || gettingTrackInfo)
					i = 0;
				else
					i = 0x5265c00;
				requestPlaylistLoad(i);
			} else {
				// A non-expandable playlist is built at once from the four arrays and shown
				// without waiting for the manager.
				playlist = (new PlaylistExpander(this)).setName("Audio145972/playlist_608572_608504_145972").setTracks(this, R.array.Audio145972_track_files, R.array.Audio145972_track_titles, R.array.Audio145972_track_descriptions, R.array.Audio145972_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				applyListAdapter(listview);
			}
		} else {
			// While the manager is busy no new request is sent; its reply reaches the receiver
			// that onStart registers. On a cold start the expandable flags are recomputed, and
			// after recreation they come from the bundle.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145972_track_types, R.array.Audio145972_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145972_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume while this
		// activity is in front.
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Each entry carries the adapter position as its item id and its action as its group id, as
	 * onContextItemSelected expects. No entries are added without a playlist or for an invalid
	 * index. The ringtone entry also needs telephony.
	 */
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		AudioItem audioitem;
		int i;
		i = adaptercontextmenuinfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(i)) {
			audioitem = playlist.getItem(i);
			if (audioitem != null) {
				contextmenu.setHeaderTitle(audioitem.getTitle());
				contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream()) {
					contextmenu.add(12, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download);
					contextmenu.add(13, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_cancel_download);
				}
			} else {
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony())
				contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	protected Dialog onCreateDialog(int i) {
		Object obj;
		switch (i) {
			default:
				obj = super.onCreateDialog(i);
				break;

			case 0:
				obj = AboutDialogHelper.createDialog(this);
				break;

			case 2:
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				obj = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener9(this)).setOnCancelListener(new DialogCancelListener8(this)).create();
				break;

			case 3:
				ProgressDialog progressdialog1 = new ProgressDialog(this);
				progressdialog1.setMessage(getString(R.string.getting_track_info));
				progressdialog1.setIndeterminate(true);
				// Cancelling this dialog goes to LoadCancelListener7.
				progressdialog1.setOnCancelListener(new LoadCancelListener7(this));
				obj = progressdialog1;
				break;
		}
		return ((Dialog) (obj));
	}

	/**
	 * The share intent is built when the menu is created. The refresh item stays only when
	 * needRefreshAction is set, and a spinner request made earlier is shown now.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem menuitem;
		if (shareActionEnabled) {
			menuitem = menu.findItem(R.id.share);
			if (menuitem != null) {
				Object obj = (ShareActionProvider) menuitem.getActionProvider();
				if (obj != null) {
					((ShareActionProvider) (obj)).setShareHistoryFileName("share_history.xml");
					((ShareActionProvider) (obj)).setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuinflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running metadata task, drops the pending item and the service reference, and
	 * clears the background image drawables.
	 */
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		Object obj = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView listview, View view, int i, long l) {
		int index = i + listOffset;
		// A negative index is ignored, so it never reaches the adapter.
		if (index >= 0)
			playTrackAt(index);
		super.onListItemClick(listview, view, i, l);
	}

	/**
	 * The shuffle items report false even after changing the mode, so MenuHelper and super also
	 * receive them. The repeat items report false without a playlist.
	 */
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag = true;
		switch (menuitem.getItemId()) {
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				flag = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				flag = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				flag = false;
			break;
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			flag = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			flag = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioservice = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			// The scroll position is saved first, so applyListAdapter can restore it once the
			// EXPANDED reply rebuilds the list.
			savePosition();
			expandPlaylist();
			break;
		default:
			flag = false;
			break;
		}
		return flag || MenuHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
	}

	/**
	 * Saves the scroll position on every pause so applyListAdapter can restore it.
	 */
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * Dialog 2 shows each section's heading, divider and text only when its field is non-empty.
	 * setTrackInfo leaves artist, album and year empty, so those sections stay hidden for the info
	 * it produces.
	 */
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		if (i == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textview != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textview.setText(trackInfoTitle);
					else
						textview.setText(getString(R.string.track_has_no_title));
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View view1 = trackInfoView.findViewById(R.id.artist_line);
				TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (view1 != null)
						view1.setVisibility(View.VISIBLE);
					if (textview1 != null) {
						textview1.setText(trackInfoArtist);
						textview1.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (view1 != null)
						view1.setVisibility(View.GONE);
					if (textview1 != null)
						textview1.setVisibility(View.GONE);
				}
				View view3 = trackInfoView.findViewById(R.id.album_heading);
				View view4 = trackInfoView.findViewById(R.id.album_line);
				TextView textview4 = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view3 != null)
						view3.setVisibility(View.VISIBLE);
					if (view4 != null)
						view4.setVisibility(View.VISIBLE);
					if (textview4 != null) {
						textview4.setText(trackInfoAlbum);
						textview4.setVisibility(View.VISIBLE);
					}
				} else {
					if (view3 != null)
						view3.setVisibility(View.GONE);
					if (view4 != null)
						view4.setVisibility(View.GONE);
					if (textview4 != null)
						textview4.setVisibility(View.GONE);
				}
				View view2 = trackInfoView.findViewById(R.id.year_heading);
				View view5 = trackInfoView.findViewById(R.id.year_line);
				TextView textview5 = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view2 != null)
						view2.setVisibility(View.VISIBLE);
					if (view5 != null)
						view5.setVisibility(View.VISIBLE);
					if (textview5 != null) {
						textview5.setText(trackInfoYear);
						textview5.setVisibility(View.VISIBLE);
					}
				} else {
					if (view2 != null)
						view2.setVisibility(View.GONE);
					if (view5 != null)
						view5.setVisibility(View.GONE);
					if (textview5 != null)
						textview5.setVisibility(View.GONE);
				}
				View view8 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View view6 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView textview6 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view8 != null)
						view8.setVisibility(View.VISIBLE);
					if (view6 != null)
						view6.setVisibility(View.VISIBLE);
					if (textview6 != null) {
						textview6.setText(trackInfoShoutcast);
						textview6.setVisibility(View.VISIBLE);
					}
				} else {
					if (view8 != null)
						view8.setVisibility(View.GONE);
					if (view6 != null)
						view6.setVisibility(View.GONE);
					if (textview6 != null)
						textview6.setVisibility(View.GONE);
				}
				View view9 = trackInfoView.findViewById(R.id.description_heading);
				View view7 = trackInfoView.findViewById(R.id.description_line);
				TextView textview7 = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view9 != null)
						view9.setVisibility(View.VISIBLE);
					if (view7 != null)
						view7.setVisibility(View.VISIBLE);
					if (textview7 != null) {
						textview7.setText(trackInfoDescription);
						textview7.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null)
							scrollview.post(new ScrollRunnable4(this, scrollview));
					}
				} else {
					if (view9 != null)
						view9.setVisibility(View.GONE);
					if (view7 != null)
						view7.setVisibility(View.GONE);
					if (textview7 != null)
						textview7.setVisibility(View.GONE);
				}
			}
		} else if (i == 3) {
			// Dialog 3 picks the fetch by item type: a live stream uses MetadataFetchTask on its
			// URI, an asset uses AssetMetadataTask on the opened file, and anything else uses
			// StreamInfoTask. With no pending item, a toast runnable is posted instead.
			AudioItem audioitem = pendingItem;
			if (audioitem != null) {
				// Live streams are fetched only when hasNewMetadata allows it; otherwise the
				// TrackMetadata.empty() sentinel is posted at once.
				if (audioitem.getTrackType().isLiveStream()) {
					if (hasNewMetadata(audioitem.getUri())) {
						pendingItem = audioitem;
						TrackLoadCallback7 callback = new TrackLoadCallback7(this, audioitem);
						MetadataFetchTask fetchtask = new MetadataFetchTask(callback);
						currentTask = fetchtask;
						fetchtask.execute(new String[] {
							audioitem.getUri()
						});
					} else {
						postTrackInfo(audioitem, TrackMetadata.empty());
					}
				} else {
					pendingItem = audioitem;
					TrackInfoCallback16 callback1 = new TrackInfoCallback16(this, audioitem);
					if (audioitem.isAsset()) {
						AssetMetadataTask assetmetadatatask = new AssetMetadataTask(callback1);
						currentTask = assetmetadatatask;
						try {
							String s = audioitem.getUri();
							// Example: folder "audio" and URI "a.mp3" open the asset
							// "audio/a.mp3". A null or empty folder opens the URI alone.
							String s1 = playlist != null ? playlist.getFolder() : null;
							if (s1 != null && !"".equals(s1))
								s = (new StringBuilder(String.valueOf(s1))).append("/").append(s).toString();
							assetmetadatatask.execute(new AssetFileDescriptor[] {
								getAssets().openFd(s)
							});
						} catch (IOException ioexception) {
							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoUpdater2 is posted for the item.
							ioexception.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new TrackInfoUpdater2(this, audioitem));
						}
					} else {
						StreamInfoTask streaminfotask = new StreamInfoTask(callback1);
						currentTask = streaminfotask;
						streaminfotask.execute(new String[] {
							audioitem.getUri()
						});
					}
				}
			} else if (handler != null) {
				handler.post(new UnableToGetTrackToast(this));
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored play order and repeat mode, so the menu shows
	 * the saved choices.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
		if (menuitem != null) {
			SubMenu submenu = menuitem.getSubMenu();
			if (submenu != null) {
				MenuItem menuitem1;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					menuitem1 = submenu.findItem(R.id.shuffle_mode_off);
				else
					menuitem1 = submenu.findItem(R.id.shuffle_mode_on);
				if (menuitem1 != null)
					menuitem1.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu1 = repeatItem.getSubMenu();
			if (submenu1 != null) {
				RepeatMode repeatmode = getRepeatMode();
				int id;
				switch (repeatmode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuitem2 = submenu1.findItem(id);
				if (menuitem2 != null)
					menuitem2.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for an expandable playlist: status EXPANDED expands again, SAVED reloads with the same
	 * age limit onCreate uses, and any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		Object obj;
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			obj = Audio145972_PlaylistManager.getStatus(this);
			if (obj == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (obj == PlaylistStatus.SAVED) {
				long l = 0x5265c00;
				requestPlaylistLoad(l);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Uses the same keys onCreate reads. The scroll offset is taken only while the dialog is
	 * showing; otherwise the last value saved is kept.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		bundle.putString("LastBad7Html", lastBad7Html);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or binding. Each receiver is registered
	 * only while its field is null, so a second onStart before onStop does not register it twice.
	 */
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), playerType);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindingField) {
			serviceBindingField = true;
			Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentfilter = new IntentFilter("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio145972$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentfilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentfilter1 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio145972$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentfilter1);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentfilter2 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2.addAction("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio145972$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentfilter2);
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentfilter3 = new IntentFilter("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			intentfilter3.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentfilter3.addCategory("android.intent.category.DEFAULT");
			// The cache receiver has no constructor argument, so activity is set before
			// registration and onReceive always finds it.
			audioCacheServiceReceiver = new Audio145972$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentfilter3);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Without a bound service this only disables the seek bar; the bar is enabled once a
		// service is bound and plays this playlist.
		updateSeekBar();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145972 audio) {
		if (audio.loadingTask != null) {
			audio.loadingTask.cancel(true);
			audio.loadingTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		loadingTask = new CacheSyncTask15();
		// owner is set before execute so the task has its activity when it starts.
		loadingTask.owner = this;
		loadingTask.execute();
	}

	/**
	 * Saves an expandable playlist unless isSavingOrExpanding(this) is true, cancels loading,
	 * unbinds when connected or binding and unregisters the receivers. Cached views are dropped so
	 * updateSeekBar looks them up again.
	 */
	protected void onStop() {
		super.onStop();
		// While the manager is saving or expanding, no second save is requested.
		if (playlistExpandable && Audio145972_PlaylistManager.isSavingOrExpanding(this) ^ true)
			savePlaylist();
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		if (serviceConnected || serviceBindingField) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindingField = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	protected void onUserLeaveHint() {
		Object obj = audioService;
	}

}
