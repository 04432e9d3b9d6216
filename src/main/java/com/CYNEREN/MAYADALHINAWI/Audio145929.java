/*
 * Shows a fixed playlist, described by resource arrays, as a list with player controls, and drives
 * a bound playback service and a bound cache service through intents and direct calls. The
 * playlist is either built straight from the arrays or, when expandable, loaded, expanded and
 * saved by a playlist manager service that reports back by broadcast to the receiver classes,
 * which then call the static helpers at the end of this class. onStart binds the services and
 * registers four receivers; onStop saves the playlist, unbinds and unregisters them and nulls each
 * receiver field. Shuffle and repeat are kept in a named preferences file and reapplied to each
 * new playlist, while scroll position and track-info dialog state live in activity preferences and
 * the saved instance bundle.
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

public class Audio145929 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultFlag = true;
	private boolean alarmEnabled = true;
	private MetadataTask trackInfoTask;
	private Audio145929$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145929$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private boolean needRefreshAction;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private boolean shareMenuEnabled = true;
	private boolean shareEnabled = true;
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private Audio145929$AudioServiceReceiver audioServiceReceiver;
	private boolean configurationRetained;
	private TextView trackTitleView;
	/**
	 * Drives the blinking of the current-time text while paused; startTimeBlink and stopTimeBlink
	 * go through it.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new BlinkTask929(this));
	TextView currentTimeView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private Audio145929$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Set when bindService is called and cleared in onStop, so onStart and playTrackAt do not bind
	 * again while a bind is pending; onStop unbinds when either this or serviceBound is set.
	 */
	private boolean serviceBinding = false;
	private PlayerType playerType = PlayerType.STREAM;
	private TextView totalTimeView;
	/**
	 * Request to start track 0 once playlist and service are both present; refreshListAdapter
	 * consumes it, and onCreate starts with it cleared.
	 */
	boolean pendingAutoplay;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_DIALOG = 3;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	private final Handler uiHandler = new Handler();
	MetadataTask metadataTask;
	AudioItem pendingTrackInfoItem;
	boolean hasPlayer;
	boolean isPaused = false;
	boolean showingTrackInfo;
	/**
	 * Texts of the track info dialog, filled by fillTrackInfo and written to and read from the
	 * instance bundle so the dialog survives recreation.
	 */
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoYear;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoTitle;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	boolean serviceBound = false;
	/**
	 * Whether the track arrays need the manager service to load or expand them; it picks the path
	 * in onCreate and gates onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a spinner was asked for before the options menu created refreshItem;
	 * onCreateOptionsMenu then shows it.
	 */
	private boolean progressWhenReady;
	Playlist playlist;
	PlaylistLoadTask playlistOperation;
	SeekBar seekBar;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection929(this);
	private ServiceConnection audioConnection = new PlaybackServiceConnection929(this);
	/**
	 * Last text given to setTrackTitle; receivers compare it with no_track before blanking the
	 * title, and it is saved as StatusText.
	 */
	String statusText;
	private ImageView backgroundImage;
	private Toast toast = null;
	private MenuItem refreshItem;
	/**
	 * hasNewMetadata compares it with a live stream's URI to decide whether to fetch stream
	 * metadata again; kept across recreation under the LastBad7Html key.
	 */
	volatile String lastMetadataHtml;
	/**
	 * -1 means not resolved yet; onCreate looks the theme up once through MenuHelper.
	 */
	int themeId = -1;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	Runnable progressUpdater = new ProgressUpdater929(this);
	/**
	 * Added to list positions to get playlist indexes, in item clicks and in both context menu
	 * methods.
	 */
	private int listOffset;

	/**
	 * Reads REPEAT_MODE from the shared mode preferences, defaulting to OFF when nothing is
	 * stored; the playlist, then the service, then OFF are consulted only when the preferences
	 * object is null. A stored name that is no RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String repeatModeName = prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String orderName = prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(orderName);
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
	 * Stores the first visible row and its pixel offset, e.g. row 5 scrolled 12 px up is saved as
	 * listIndex 5 and listTop -12, and refreshListAdapter restores it with setSelectionFromTop(5,
	 * -12). With a playlist the player state and current index are stored too.
	 */
	private void savePlaybackState() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// With no rows laid out the offset is 0.
		final int top = v == null ? 0 : v.getTop();

		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when service and playlist both exist and isSamePlaylist matches; receivers and
	 * controls use it to tell this list apart from another one the service plays.
	 */
	final boolean isPlayingPlaylist() {
		if (this.audioService == null || this.playlist == null)
			return false;
		return this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private boolean hasNewMetadata(String metadataHtml) {
		return metadataHtml != null && !metadataHtml.equals(this.lastMetadataHtml);
	}

	/**
	 * Creates the adapter on first use and later swaps the playlist into the existing one, then
	 * restores the scroll position saved by savePlaybackState; a null list view does nothing.
	 */
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145929));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending autoplay starts track 0 when the service is stopped, or paused on a
			// different playlist, and leaves a playing service alone; the flag is only cleared
			// once playlist and service both exist, so otherwise it waits.
			if (this.pendingAutoplay && this.playlist != null && this.audioService != null) {
				boolean isCurrentPlaylist = this.playlist
						.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !isCurrentPlaylist)) {
					playTrackAt(0);
				}
				this.pendingAutoplay = false;
			}
		}
	}

	/**
	 * Builds the text for one item. Without a title it uses the URI, or empty text. With a title,
	 * the present parts of artist, album and year follow in parentheses: title "Song", artist "A",
	 * no album, year "1999" gives "Song (A, 1999)", and a remote item then gets a space and its
	 * URI. The result goes into listening_to, also for a null item.
	 */
	private String describeTrack(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			trackDescription = item.getTitle();
			if (trackDescription == null || trackDescription.length() <= 0) {
				trackDescription = item.getUri();
				if (trackDescription != null && trackDescription.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					trackDescription += " (";
					if (hasArtist) {
						trackDescription += artist;
						if (hasAlbum) {
							trackDescription += ", " + album;
						}
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasAlbum) {
						trackDescription += album;
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					}
					trackDescription += ")";
				}
				if (item.isRemote()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}
			}
		}
		return this.getString(R.string.listening_to, trackDescription);
	}

	/**
	 * setCurrent runs before startService, so the manager's current playlist is in place when the
	 * SAVE request for the shared JSON file is sent.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.SAVE", null, this,
				Audio145929_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145929_playlist.json");
		Audio145929_PlaylistManager.setCurrent(this.playlist);
		this.startService(intent);
	}

	/**
	 * Asks the manager service to read the JSON file with the caller's age limit;
	 * PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.LOAD", null, this,
				Audio145929_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio145929_playlist.json");
		intent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Builds a playlist shell with name, source, stored order, repeat mode and owner but no
	 * tracks, makes it the manager's current one, and sends the manager the four track resource
	 * arrays, asking it to save afterwards. The spinner shows until the EXPANDED or
	 * ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio145929_PlaylistManager.class);
		final Playlist expandedPlaylist = new PlaylistExpander(this)
				.setName("Audio145929/playlist_608572_608504_145929")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (expandedPlaylist != null) {
			Audio145929_PlaylistManager.setCurrent(expandedPlaylist);

			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145929_track_files);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145929_track_titles);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145929_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145929_track_types);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio145929_playlist.json");
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			// When the builder gives null, a toast says so and the list is redrawn from the
			// playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.refreshListAdapter(this.getListView());
		}
	}

	/**
	 * Also clears a pending spinner request, so a later menu creation does not show it.
	 */
	final void hideRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressWhenReady = false;
	}

	/**
	 * With the menu item present the spinner shows at once; otherwise the request is remembered
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	/**
	 * statusText is stored even when no title view is found; the view is looked up lazily, and
	 * onStop and playTrackAt clear it so the next call finds it again.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	private void setTotalTime(String time) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}
	}

	/**
	 * Pause shows and play hides only when the player is active and plays this playlist; in every
	 * other case play shows and pause hides.
	 */
	private void updatePlayPauseButtons(boolean playerActive) {
		boolean show = playerActive && isPlayingPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (show) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (show) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks the seek bar up anew each call. It is disabled without a service or when the service
	 * plays another list; otherwise its range becomes the track duration and progress and both
	 * time texts are filled, a -1 from the service showing as 0 and "0:00".
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService == null || !isPlayingPlaylist()) {
				this.seekBar.setEnabled(false);
			} else {
				this.seekBar.setEnabled(true);
				final boolean prepared = this.audioService.hasTrack();
				if (prepared) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is copied from the service only when no title view is cached, as
					// after playTrackAt or onStop.
					if (this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
					final int seekPosition = this.audioService.getPosition();
					if (seekPosition != -1) {
						this.seekBar.setProgress(seekPosition);
						this.setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					final int duration = this.audioService.getDuration();
					if (duration != -1) {
						this.setTotalTime(TimeFormatter.format(duration));
					} else {
						this.setTotalTime("0:00");
					}
					// While playing, progressUpdater is posted to run after one second.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar
						.setOnSeekBarChangeListener(new SeekBarListener14(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
		}
	}

	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		final ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicatorShuffle
						.setImageDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicatorShuffle
						.setImageDrawable(this
								.getResources()
								.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicatorShuffle
						.setImageDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Shuffles the local playlist, then the service's playlist. A service playlist that
	 * hasSameOrder with this one is not shuffled a second time. The mode is saved under PLAYLIST_MODE,
	 * which is what getPlaylistMode reads back.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastText) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (this.audioService != null) {
			audioPlaylist = this.audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// With no local playlist the service's list is always shuffled.
				boolean differentPlaylist = true;
				if (this.playlist != null) {
					differentPlaylist = !audioPlaylist.hasSameOrder(this.playlist);
				}
				if (differentPlaylist) {
					audioPlaylist.shuffle();
				}
			}
		}
		this.updateShuffleIndicator(playlistMode);
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						playlistMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
	}

	/**
	 * ONE_TRACK and ALL_TRACKS have their own icons; OFF and anything else show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode playlistMode) {
		final ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (playlistMode) {
			case OFF:
				indicatorRepeat
						.setImageDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;

			case ALL_TRACKS:
				indicatorRepeat
						.setImageDrawable(this
								.getResources()
								.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				indicatorRepeat
						.setImageDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;

			default:
				indicatorRepeat
						.setImageDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Applies the mode to whichever of service and playlist exist, updates the icon and stores it
	 * under REPEAT_MODE for getRepeatMode; null or empty toast text shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
	}

	/**
	 * True when no TelephonyManager is available or its phone type is anything but
	 * PHONE_TYPE_NONE; setRingtone and the context menu use it to allow the ringtone option.
	 */
	private boolean isNotPhone() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Reuses one Toast, created empty on first use, changing only its text before each show; null
	 * or empty text is ignored.
	 */
	private void showToast(String text) {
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
	 * Picks share text in this order: the service's now-playing text when it has a track and the
	 * text is not no_track, followed by the URI of a remote item; else the description of the
	 * playlist's current item; and when still empty, listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String audioText = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			final String trackText = this.audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0
					&& !trackText.equals(this.getString(R.string.no_track))) {
				audioText = this.getString(R.string.listening_to, trackText);
			}
			final AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (audioText.length() > 0) {
					audioText += " ";
				}
				audioText += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			final AudioItem item = this.playlist.getCurrentItem();
			audioText = describeTrack(item);
		}
		if (audioText.length() == 0) {
			audioText = this.getString(
					R.string.listening_to,
					MenuHelper.getAppTitle(this,
							this.themeId));
		}
		intent.putExtra(Intent.EXTRA_TEXT, audioText);
		return intent;
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not a live stream, each failure ending in its own toast. The ringtone service
	 * then gets the item, folder and type, except that TYPE_RINGTONE also needs isNotPhone.
	 */
	private void setRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								this.getString(
										R.string.unable_to_set_live_stream,
										this.getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (this.isNotPhone()
							|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						this.startService(intent);
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.unable_to_set_no_external_storage,
							this.getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves the playlist cursor first, then hands the whole playlist to the service and starts it
	 * at this index, with auto play off.
	 */
	private void playTrackAt(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			final Intent intent = new Intent(
					this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the cached title view makes the next updateSeekBar copy the now-playing
			// text into the title.
			this.trackTitleView = null;
			// Before the service is bound the start intent is also used to bind; once bound the
			// seek bar is refreshed straight away.
			if (!this.serviceBound) {
				this.serviceBinding = true;
				this.bindService(intent, this.audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands the current playlist to the service and starts it at the playlist's
			// current index, or 0 without a playlist.
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					final Intent intent = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service when it plays this playlist; otherwise they
				// move only the local cursor and redraw the rows, or toast without a playlist.
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(),
							null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(),
							null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL turns to SHUFFLE and any other order to SEQUENTIAL.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					this.setPlaylistMode(PlayOrder.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlayOrder.SEQUENTIAL,
							this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = this.getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
				// toast.
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id is the row position set by onCreateContextMenu; -1 goes straight to the
		// superclass.
		final int fromIndex = item.getItemId();
		if (fromIndex != -1) {
			// Adding listOffset gives the playlist index, the same sum onCreateContextMenu
			// checked.
			final int index = this.listOffset + fromIndex;
			switch (item.getGroupId()) {
			case RINGTONE_CATEGORY:
				if (this.ringtoneEnabled) {
					this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_CATEGORY:
				if (this.notificationEnabled) {
					this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_CATEGORY:
				if (this.alarmEnabled) {
					this.setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			// Shares one row's describeTrack text, or listening_to with the app title when that is
			// empty; a missing playlist or item ends in a toast and no activity starts.
			case SHARE_CATEGORY:
				if (this.shareEnabled) {
					Intent intent;
					if (this.playlist != null) {
						final AudioItem trackItem = this.playlist.getItem(index);
						if (trackItem != null) {
							final String trackText = this.describeTrack(trackItem);
							final String shareText = trackText.length() == 0
									? this.getString(R.string.listening_to,
											MenuHelper.getAppTitle(this, this.themeId))
									: trackText;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;

			// Remembers the item and opens the progress dialog; onPrepareDialog then starts the
			// metadata fetch.
			case TRACK_CATEGORY:
				if (this.playlist != null) {
					final AudioItem trackItem = this.playlist.getItem(index);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						this.pendingTrackInfoItem = trackItem;
						this.showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				break;

			// Groups 11 to 19 are cache and playback actions on a single track
			case 11:
				// Downloads through the bound cache service when present, else through a DOWNLOAD
				// intent; groups 11 and 12 differ only in the autoplay flag, and items not
				// cacheable or live streams are skipped.
				if (this.playlist != null) {
					final AudioItem trackItem = this.playlist.getItem(index);
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(trackItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									trackItem.getUri());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
									true);
							this.startService(intent);
						}
					}
				}
				break;

			case 12:
				if (this.playlist != null) {
					final AudioItem trackItem = this.playlist.getItem(index);
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(trackItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									trackItem.getUri());
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY",
									false);
							this.startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem trackItem = this.playlist.getItem(index);
					if (trackItem != null) {
						this.audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;

			case 14:
				this.playTrackAt(index);
				break;

			case 15:
				this.playTrackAt(index);
				break;

			case 16:
				// Pause and stop act only when the service plays this playlist and the row is its
				// current track.
				if (this.audioService != null && this.playlist != null
						&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(index)) {
					this.audioService.refresh();
					this.audioService.setAutoPlay(false);
					this.startService(new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass()));
				}
				break;

			case 17:
				if (this.audioService != null && this.playlist != null
						&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(index)) {
					this.audioService.refresh();
					this.audioService.setAutoPlay(false);
					this.startService(new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass()));
				}
				break;

			case 18:
				// Rewinds to 0: a row that is the service's current track is also sought to 0,
				// cache progress is reset when the cache service is bound, and rows are redrawn
				// only if one of these happened.
				if (this.audioService != null && this.playlist != null) {
					boolean dirty;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getItemUri(index), 0);
						}
						dirty = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(
								this.playlist.getItemUri(index), 0);
						dirty = true;
					} else {
						dirty = false;
					}
					if (dirty) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (this.playlist != null) {
					final AudioItem trackItem = this.playlist.getItem(index);
					if (trackItem != null) {
						// Deletes the cached file directly, or through a DELETE intent when the
						// cache service is not bound.
						if (this.audioCacheService != null) {
							this.audioCacheService.removeFile(trackItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									trackItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass's answer directly.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds controls and action bar, restores dialog and title state from the bundle, then
		// gets the playlist one of three ways: through the manager when expandable, straight from
		// the resource arrays otherwise, or from the manager's running job, whose broadcast the
		// receiver handles.
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		final ViewStub controlsStub = (ViewStub) this
				.findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(-1);
			final View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) controls
						.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A color string that fails to parse leaves the default text color.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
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
		final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		final View repeatButton = this.findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = MenuHelper.getThemeId(this);
		}
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper
					.applyTheme(this, actionBar, this.themeId);
		}

		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView) this
				.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			final Resources res = this.getResources();
			ImageLoader.loadImage(this.backgroundImage, res, R.drawable.audio145929_background_image);
		}
		final View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastMetadataHtml = savedInstanceState
					.getString("LastBad7Html");
			this.pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info is being restored when a fetch was pending or the dialog was showing.
			restoringTrackInfo = this.pendingTrackInfoItem != null ? true
					: this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			this.statusText = savedInstanceState
					.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		this.pendingAutoplay = false;
		if (!Audio145929_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audio145929_track_types,
							R.array.Audio145929_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// One day: 24 × 60 × 60 × 1000 = 86,400,000 ms; it drops to 0 when track info is
				// shown or being restored.
				long maxAgeMillis = 24L * 60L * 60L * 1000L;
				if (this.showingTrackInfo || restoringTrackInfo) {
					maxAgeMillis = 0;
				}
				this.loadPlaylist(maxAgeMillis);
			} else {
				this.playlist = new PlaylistExpander(this)
						.setName("Audio145929/playlist_608572_608504_145929")
						.setTracks(
								this,
								R.array.Audio145929_track_files,
								R.array.Audio145929_track_titles,
								R.array.Audio145929_track_descriptions,
								R.array.Audio145929_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				this.refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start still works out whether the list is
			// expandable, while a recreated one already read it from the bundle; the spinner
			// returns when an expansion is running.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio145929_track_types,
								R.array.Audio145929_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio145929_PlaylistManager
					.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) this.findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		final Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the context menu registered for the list view in onCreate.
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = acmi.position + this.listOffset;
		// No items are added for an index outside the playlist.
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			final AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Each entry keeps the row position as its id, and onContextItemSelected adds
				// listOffset back.
				menu.add(Audio145929.TRACK_CATEGORY, acmi.position,
						Menu.NONE,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, acmi.position, Menu.NONE,
							R.string.audio_context_menu_download);
					menu.add(13, acmi.position, Menu.NONE,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs isNotPhone, the same check setRingtone makes.
			if (this.ringtoneEnabled && this.isNotPhone()) {
				menu.add(Audio145929.RINGTONE_CATEGORY, acmi.position,
						Menu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(Audio145929.NOTIFICATION_CATEGORY,
						acmi.position,
						Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(Audio145929.ALARM_CATEGORY, acmi.position,
						Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(Audio145929.SHARE_CATEGORY, acmi.position,
						Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progress;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createDialog(this);
			break;

		case TRACK_INFO_DIALOG:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields.
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener929(this))
					.setOnCancelListener(new TrackInfoCancelListener929(this)).create();
			break;

		case GET_TRACK_INFO_DIALOG:
			// Indeterminate progress while metadata loads; cancelling goes to
			// TrackInfoProgressCancelListener929.
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TrackInfoProgressCancelListener929(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built from the state at menu creation.
		if (this.shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action exists only when needRefreshAction is set; creating it shows a
		// spinner asked for before the menu existed.
		if (this.needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels a running metadata task with interruption and drops the task, pending item,
		// service and background drawables.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped, but the superclass still sees the click.
		final int index = position + this.listOffset;
		if (index >= 0) {
			this.playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The scroll position is saved first so refreshListAdapter can restore it after expansion.
		case R.id.refresh:
			this.savePlaybackState();
			this.expandPlaylist();
			handled = true;
			break;

		// Shuffle choices leave handled false, so MenuHelper and the superclass still get the
		// item.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat choices count as handled only with a playlist; otherwise they fall through
			// too.
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.stop:
			if (this.audioService != null) {
				final Intent intent = new Intent(
						this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				this.startService(intent);
			}
			handled = true;
			break;

		case R.id.share:
			this.startActivity(this.buildShareIntent());
			handled = true;
			break;
		}

		return handled || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and player state on every pause.
		this.savePlaybackState();
		this.configurationRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			// Fills the dialog only while showingTrackInfo is set and the view exists. Artist,
			// album, year, shoutcast and description each show heading, divider and text for a
			// non-empty value and hide all three otherwise; an empty title shows
			// track_has_no_title.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView text = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						text.setText(this.trackInfoTitle);
					} else {
						text.setText(this
								.getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView
						.findViewById(R.id.artist_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				final boolean showArtist = this.trackInfoArtist != null
						&& this.trackInfoArtist.length() > 0;
				if (showArtist) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				final View albumHeading = this.trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView
						.findViewById(R.id.album_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				final boolean showAlbum = this.trackInfoAlbum != null
						&& this.trackInfoAlbum.length() > 0;
				if (showAlbum) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				final View yearHeading = this.trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView
						.findViewById(R.id.year_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				final boolean showYear = this.trackInfoYear != null
						&& this.trackInfoYear.length() > 0;
				if (showYear) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				final boolean showShoutcast = this.trackInfoShoutcast != null
						&& this.trackInfoShoutcast.length() > 0;
				if (showShoutcast) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(this.trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView
						.findViewById(R.id.description_line);
				text = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				final boolean showDescription = this.trackInfoDescription != null
						&& this.trackInfoDescription.length() > 0;
				if (showDescription) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						final String description = this.trackInfoDescription;
						text.setText(description);
						text.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted to run after the text has been set.
							scrollView.post(new TrackInfoScrollRunnable929(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
			break;

		case GET_TRACK_INFO_DIALOG: {
			final AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				// A live stream is fetched only when its URI differs from lastMetadataHtml;
				// otherwise empty metadata is applied at once.
				if (item.getTrackType().isLiveStream()) {
					if (this.hasNewMetadata(item.getUri())) {
						this.pendingTrackInfoItem = item;
						final AudioItemListener929 receiver = new AudioItemListener929(this,
								item);
						final MetadataFetchTask task = new MetadataFetchTask(
								receiver);
						this.metadataTask = task;
						task.execute(item.getUri());
					} else {
						this.applyMetadata(item, TrackMetadata.empty());
					}
				} else {
					this.pendingTrackInfoItem = item;
					final TrackMetadataCallback929 callback = new TrackMetadataCallback929(
							this, item);
					// Assets are opened relative to the playlist folder: folder "audio" and URI
					// "a.mp3" give "audio/a.mp3", while a null or empty folder uses the URI alone.
					if (item.isAsset()) {
						final AssetMetadataTask task = new AssetMetadataTask(
								callback);
						this.metadataTask = task;
						try {
							String path = item.getUri();
							final String folder = this.playlist != null ? this.playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							final AssetFileDescriptor afd = this.getAssets()
									.openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							// A failed open clears task and pending item and posts
							// TrackLoadRunnable5 with null metadata.
							e.printStackTrace();
							this.metadataTask = null;
							this.pendingTrackInfoItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackLoadRunnable5(this, item, null));
							}
						}
					} else {
						final StreamInfoTask task = new StreamInfoTask(
								callback);
						this.metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (this.uiHandler != null) {
				// Without a pending item NoTrackInfoRunnable929 is posted instead.
				this.uiHandler.post(new NoTrackInfoRunnable929(this));
			}
			break;
		}
		}
	}

	private void applyMetadata(final AudioItem item,
			final TrackMetadata metadata) {
		// Task and pending item are cleared before the result is posted to the UI handler.
		this.metadataTask = null;
		this.pendingTrackInfoItem = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new TrackLoadRunnable5(this, item, metadata));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored modes; any order but SEQUENTIAL checks
		// shuffle on.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final PlayOrder playlistMode = this.getPlaylistMode();
				int itemId;
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			final SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				final RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;

				case OFF:
					itemId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;

				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: EXPANDED expands again, SAVED reloads with a one-day
		// age limit, and other statuses do nothing.
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio145929_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24L * 60L * 60L * 1000L;
				this.loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		this.listState = savedInstanceState.getParcelable("listState");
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared again in onPause.
		this.configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
					this.pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", this.lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog's scroll offset is captured only while it is open.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		// Binds the playback service unless bound or binding, registers each receiver only when
		// its field is null, binds the cache service together with its receiver, and updates the
		// seek bar.
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(
				this.getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			final Intent intent = new Intent(
					"com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
					0);
			this.bindService(intent, this.audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new Audio145929$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.setRingtoneReceiver = new Audio145929$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145929.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistManagerReceiver = new Audio145929$PlaylistManagerReceiver(
					this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		// The cache service is bound together with its receiver, and onStop lets both go.
		if (this.audioCacheServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
			filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioCacheServiceReceiver = new Audio145929$AudioCacheServiceReceiver();
			// The activity is set before registering, since onReceive uses it.
			this.audioCacheServiceReceiver.activity = this;
			this.registerReceiver(this.audioCacheServiceReceiver, filter);
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved unless the manager is already saving or expanding.
		if (this.playlistExpandable && !Audio145929_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		// Both flags are reset, so the next onStart binds again.
		if (this.serviceBound || this.serviceBinding) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		if (this.audioCacheServiceReceiver != null) {
			this.unregisterReceiver(this.audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
			// The cache connection is unbound only with its receiver, matching the paired bind in
			// onStart.
			this.unbindService(this.cacheConnection);
		}
		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The static helpers from here on take the activity as a parameter so the receiver and
	 * listener classes can reach its members.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Audio145929 activity, ListView listView) {
		activity.refreshListAdapter(listView);
	}

	// Fills the track info fields from stream metadata, or from the item alone when there is none
	static void fillTrackInfo(Audio145929 activity, AudioItem item, TrackMetadata metadata) {
		// Only an object identical to what TrackMetadata.empty() returns counts as no metadata.
		// Title "Radio" with song "Tune" becomes "Radio", two line separators, then "Tune".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A non-zero status shows online and zero offline, followed by lines for current and
			// unique listeners, peak, maximum and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared in both cases, and the description always comes from
		// the item.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean isCached(Audio145929 activity, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's local path.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	static void postTrackInfo(Audio145929 activity, AudioItem item, TrackMetadata metadata) {
		activity.applyMetadata(item, metadata);
	}

	// Hands the loaded playlist to the service, keeping the track it is on when it plays the same list
	static void syncServicePlaylist(Audio145929 activity, Playlist playlist) {
		// Does nothing without a service or a playlist.
		if (activity.audioService != null && playlist != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepareComparison runs before each isEqualTo.
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(activity.playlist)) {
					// A different playlist is not handed over: the method returns and the service
					// keeps its own list.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service's index is kept while it still points at the item the service is
					// on; otherwise that item is looked up in the new list by item, then by URI.
					// Service on index 3 whose item now sits at 5 gives 5; not found gives -1.
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentTrack),
									activity.audioService.getCurrentItem())) {
						final AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							currentTrack = playlist.indexOf(item);
							if (currentTrack == -1) {
								currentTrack = playlist.indexOfUri(item.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// An invalid index leaves the playlist's own cursor.
					if (playlist.isValidIndex(currentTrack)) {
						playlist.setCurrentIndex(currentTrack);
					}
				}
				// The service's player state is copied even when the lists are equal.
				playlist.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service has no playlist yet.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseState(Audio145929 activity, boolean playerActive) {
		activity.updatePlayPauseButtons(playerActive);
	}

	static boolean isNewMetadata(Audio145929 activity, String metadataHtml) {
		return activity.hasNewMetadata(metadataHtml);
	}

	/**
	 * Each clear helper sets its field and returns the cleared value.
	 */
	static int resetTrackInfoScroll(Audio145929 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingTrackInfo(Audio145929 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static MetadataTask clearMetadataTask(Audio145929 activity) {
		activity.metadataTask = null;
		return null;
	}

	static void stopTimeBlink(Audio145929 activity) {
		// Acts only when the time view is cached, leaving the time visible after blinking stops.
		if (activity.progressController != null && activity.currentTimeView != null) {
			activity.progressController.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio145929 activity) {
		// Finds the seek bar when not cached; the time text is reset even without one.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startTimeBlink(Audio145929 activity) {
		if (activity.progressController != null) {
			activity.progressController.startBlinking();
		}
	}

	static void updateModeIndicators(Audio145929 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio145929 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearPendingAutoplay(Audio145929 activity) {
		activity.pendingAutoplay = false;
		return false;
	}

	static PlaylistLoadTask clearPlaylistOperation(Audio145929 activity) {
		activity.playlistOperation = null;
		return null;
	}

	/**
	 * Context menu group ids, used alongside the literal groups 11 to 19.
	 */
	private static final int RINGTONE_CATEGORY = 1;
	private static final int NOTIFICATION_CATEGORY = 2;
	private static final int ALARM_CATEGORY = 3;
	private static final int SHARE_CATEGORY = 4;
	private static final int TRACK_CATEGORY = 6;
}
