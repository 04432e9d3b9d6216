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
 * Activity that lists the tracks of one playlist, with play, pause, previous and next controls,
 * shuffle and repeat indicators and a context menu for each track. It binds to AudioService and
 * registers its broadcast receivers in onStart, and undoes both in onStop. Shuffle and repeat
 * modes live in the shared preferences file "com.example.player.AudioActivity" and are read again
 * on every get, so that file is the single source for both modes.
 */
@SuppressWarnings("deprecation")
public class Audio146011 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Static, so one helper is shared by every instance and survives activity recreation.
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	/**
	 * Dialog IDs for showDialog. onCreateDialog and onPrepareDialog switch on them, and any other
	 * ID falls through to the superclass.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int LOAD_TRACK_INFO_DIALOG = 3;
	/**
	 * Maximum age of a saved playlist before it is reloaded
	 */
	private static final long MILLISECONDS_PER_DAY = 24L * 60L * 60L * 1000L;
	private static boolean sEnabled = true;

	/**
	 * Invoked when the activity is first created; sets up the music controls,
	 * the action bar and the list, restores the saved state and loads or
	 * builds the playlist
	 *
	 * @param inState
	 *            the state of the activity
	 */
	@Override
	public void onCreate(final Bundle inState) {
		super.onCreate(inState);

		setContentView(R.layout.audio_list);

		// Inflate the music controls
		final ViewStub stub = (ViewStub) this
				.findViewById(R.id.music_controls);
		// The stub may be absent from the layout. If inflating it yields no view, the stub is
		// hidden so no empty space is left.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the ID from its own layout instead of taking the
			// stub's ID.
			stub.setInflatedId(View.NO_ID);
			final View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView) view
						.findViewById(R.id.track_title);
				if (textView != null) {
					// If the parser throws IllegalArgumentException, the title keeps the colour
					// from the layout.
					try {
						final int color = ColorParser
								.parseColor("#bebebe");
						textView.setTextColor(color);
					} catch (final IllegalArgumentException e) {
					}
				}
			}
		}

		// Register listeners for the buttons
		if (Audio146011.this.playButton == null) {
			// The play and pause buttons are looked up once and cached in fields.
			// updatePlayPauseButtons uses the same fields and the same lazy lookup.
			Audio146011.this.playButton = (ImageButton) this
					.findViewById(R.id.play);
		}
		if (Audio146011.this.playButton != null) {
			Audio146011.this.playButton.setOnClickListener(this);
		}
		if (Audio146011.this.pauseButton == null) {
			Audio146011.this.pauseButton = (ImageButton) this
					.findViewById(R.id.pause);
		}
		if (Audio146011.this.pauseButton != null) {
			Audio146011.this.pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton) this
				.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) this
				.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// Register listeners for the indicator boxes
		View view = this.findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = this.findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// Use the default navigation index if none is selected yet
		if (this.selectedIndex == -1) {
			// selectedIndex starts at -1, which means no navigation item has been chosen yet.
			this.selectedIndex = MenuHelper.getThemeId(this);
		}
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false,
					helper.shouldUseHomeAsUp(this, "list"));

			// Show tabs or dropdown nav
			MenuHelper.applyTheme(this, actionBar, this.selectedIndex);
		}

		// Get the list and set up for context menus
		final ListView listView = this.getListView();
		// Registering the ListView makes a long press call onCreateContextMenu with an
		// AdapterContextMenuInfo.
		this
				.registerForContextMenu((listView));

		// Prepare to customize the background
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(
					this.backgroundImage,
					this.getResources(),
					R.drawable.audio146011_background_image);
		}
		final View viewFrosting = this.findViewById(R.id.background_frosting);
		if (viewFrosting != null) {
			// ARGB colour. Alpha 0x7f (127 of 255) lays a roughly half-transparent dark grey over
			// the background image.
			viewFrosting.setBackgroundColor(0x7f333333);
		}

		// Restore the state the activity was in (if rotating the screen)
		boolean wasShowingTrackInfo = false;
		// inState is null on a fresh start and non-null when the activity is recreated, for
		// example after a rotation.
		if (inState != null) {

			// Restore the state of the track info dialog
			this.showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
			// This also becomes true when a metadata lookup was pending. Either case changes the
			// maximum playlist age requested below.
			wasShowingTrackInfo = this.showingTrackInfo;
			this.lastBadHtml = inState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + this.lastBadHtml;
			// Still waiting for metadata if an item was being looked up
			this.pendingItem = (AudioItem) inState
					.getParcelable("GettingTrackInfo");
			// A parcelled pending item means a track info lookup was under way when the old
			// instance went away.
			if ((this.pendingItem != null)) {
				wasShowingTrackInfo = true;
			}
			this.trackInfoTitle = inState.getString("TrackInfoTitle");
			this.trackInfoAlbum = inState.getString("TrackInfoAlbum");
			this.trackInfoArtist = inState.getString("TrackInfoArtist");
			this.trackInfoYear = inState.getString("TrackInfoYear");
			this.trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = inState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
			this.statusText = inState.getString("StatusText");
			// setTrackTitle stores statusText again and shows it in the controls, if the title
			// view exists.
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.refreshPending = inState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = inState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
		}

		// Ask the manager service whether it is already working on a playlist
		this.needsReload = false;
		// When the manager service is already active, no build or load starts here. A playlist
		// then reaches this activity through the playlist receiver registered in onStart.
		if (!Audio146011_PlaylistManager
				.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146011_track_types,
					R.array.Audio146011_track_files);
			// A playlist with no expandable tracks is built synchronously from the four resource
			// arrays and shown at once.
			if (!this.playlistExpandable) {

				// No expandable tracks, just build the playlist from the
				// resources
				this.playlist = new PlaylistExpander(this)
						.setName("Audio146011/playlist_608572_608504_146011")
						.setTracks(
								this,
								R.array.Audio146011_track_files,
								R.array.Audio146011_track_titles,
								R.array.Audio146011_track_descriptions,
								R.array.Audio146011_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName()).build();

				// Update the Views
				this.updateListAdapter(listView);
			} else {
				// The refresh action appears in the menu only for expandable playlists. The load
				// asks for a saved playlist at most one day old (86,400,000 ms). When the track
				// info dialog was showing or pending, it passes a maximum age of 0 instead.
				this.needRefreshAction = true;

				// Load the playlist from previous expansion in the background
				this
						.loadPlaylist(((!this.showingTrackInfo) && (!wasShowingTrackInfo)) ? MILLISECONDS_PER_DAY
								: 0L);
			}
		} else {
			// Only on a fresh start. After recreation, the expandable flag and the refresh action
			// come from the saved bundle.
			if (inState == null) {
				this.playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio146011_track_types,
								R.array.Audio146011_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			// Show the refresh progress
			if (Audio146011_PlaylistManager
					.isExpanding(this)) {
				// If the menu has not been created yet, showRefreshProgress only sets
				// refreshPending. onCreateOptionsMenu then shows the spinner later.
				this.showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		// Update the theme
		ThemeHelper.apply(this);

		// Record the current rotation value
		final Display defaultDisplay = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// displayRotation stays -1 when no display is returned.
		if (defaultDisplay != null) {
			this.displayRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Populates the dialog views and content for the specified dialog ID
	 *
	 * @param id
	 *            the dialog ID
	 * @return the dialog that was created
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialogHelper.createDialog(this);
			break;
		}

		case TRACK_INFO_DIALOG: {
			// The inflated view is kept in a field so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
					this.trackInfoView).setPositiveButton(android.R.string.ok,
					new TrackInfoDismissListener(this)).setOnCancelListener(
					new LoadCancelListener2(this)).create();
			break;
		}

		// Indeterminate spinner. The lookup itself starts in onPrepareDialog, which runs each time
		// the dialog is shown, not only when it is first created.
		case LOAD_TRACK_INFO_DIALOG: {
			dialog = new ProgressDialog(this);
			final ProgressDialog progress = (ProgressDialog) dialog;
			final CharSequence message = this
					.getString(R.string.getting_track_info);
			progress.setMessage(message);
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener3(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	/**
	 * Prepares the dialogs before they are shown for the specific ID
	 *
	 * @param id
	 *            the dialog ID
	 * @param dialog
	 *            the dialog to prepare
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {

		case TRACK_INFO_DIALOG: {
			// The fields are refreshed only while showingTrackInfo is set. Otherwise the reused
			// view keeps its previous contents.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView tv;
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing title shows the "no title" text, while the other fields hide their
					// rows instead.
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0)) {
						tv.setText(this.trackInfoTitle);
					} else {
						tv.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View line = trackInfoView.findViewById(R.id.artist_heading);
				View view = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// The artist, album, year, shoutcast and description rows follow one rule. When
				// the value is null or empty, the heading, separator line and text are all GONE.
				// Otherwise all three are VISIBLE and the text is set.
				if ((this.trackInfoArtist == null)
						|| (this.trackInfoArtist.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				line = trackInfoView.findViewById(R.id.album_heading);
				view = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum == null)
						|| (this.trackInfoAlbum.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				line = trackInfoView.findViewById(R.id.year_heading);
				view = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear == null)
						|| (this.trackInfoYear.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				line = trackInfoView.findViewById(R.id.shoutcast_heading);
				view = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast == null)
						|| (this.trackInfoShoutcast.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				line = trackInfoView.findViewById(R.id.description_heading);
				view = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription == null)
						|| (this.trackInfoDescription.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The runnable is posted so that it runs after the scroll view has been
						// laid out with the new text.
						final ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionRunnable6(this,
									sv));
						}
					}
				}
			}
			break;
		}

		case LOAD_TRACK_INFO_DIALOG: {
			// The item comes from context menu group 6 or from the saved bundle. With no item, an
			// error toast is posted instead of starting a lookup.
			final AudioItem item = this.pendingItem;
			if (item != null) {
				// For a live stream, the fetch is skipped when the URI is null or equals
				// lastBadHtml. Empty metadata is then shown at once.
				if (item.getTrackType().isLiveStream()) {
					if (hasDifferentTrack(item.getUri())) {
						this.pendingItem = item;
						final TrackLoadListener011 listener = new TrackLoadListener011(
								this, item);
						final MetadataFetchTask task = new MetadataFetchTask(
								listener);
						// Kept so that onDestroy can cancel the lookup.
						this.pendingLoader = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					this.pendingItem = item;
					final TrackInfoCallback5 listener = new TrackInfoCallback5(
							this, item);
					// An asset path gets the playlist's asset folder as a prefix when the folder
					// is non-empty. For example, folder "audio" and file "a.mp3" give
					// "audio/a.mp3".
					if (item.isAsset()) {
						final AssetMetadataTask task = new AssetMetadataTask(
								listener);
						this.pendingLoader = task;

						// Retrieve a descriptor for the asset file
						try {
							final String filename = item.getUri();
							final String assetFolder = this.playlist != null ? this.playlist
									.getFolder() : null;
							final String path = ((assetFolder != null) && (!""
									.equals(assetFolder))) ? assetFolder + "/"
									+ filename : filename;
							// openFd runs here on the UI thread and throws IOException when the
							// asset cannot be opened as a descriptor.
							task.execute(new AssetFileDescriptor[] { this
									.getAssets().openFd(path) });
						} catch (final IOException e) {
							// The lookup state is cleared before TrackInfoUpdater is posted, so
							// that onSaveInstanceState does not parcel an item whose lookup never
							// started.
							e.printStackTrace();
							this.pendingLoader = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler.post(new TrackInfoUpdater(this,
										item));
							}
						}
					} else {
						// Items that are neither assets nor live streams are looked up by URI.
						final StreamInfoTask task = new StreamInfoTask(
								listener);
						this.pendingLoader = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (this.handler != null) {
					this.handler.post(new TrackInfoErrorToast4(this));
				}
			}
			break;
		}

		}// end switch
	} // onPrepareDialog()

	/**
	 * Invoked before the menu is shown; checks the current shuffle and repeat
	 * modes
	 *
	 * @param menu
	 *            the menu that was created
	 * @return true if the menu is to be displayed
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The shuffle submenu checks "off" only for SEQUENTIAL, and every other order checks "on".
		// In the repeat submenu, an unknown mode checks "off".
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				final MenuItem checkedItem = subMenu
						.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeat = this.getRepeatMode();
				final int checkedId;
				switch (repeat) {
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
				final MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Updates the shuffle/sequential indicator
	 *
	 * @param mode
	 *            the shuffle mode that was set (SHUFFLE or SEQUENTIAL)
	 */
	private void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView indicatorView = (ImageView) this
				.findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicatorView.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorView
						.setImageDrawable(this.getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorView
						.setImageDrawable(this.getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Updates the repeat indicator (OFF, ALL_TRACKS and ONE_TRACK)
	 *
	 * @param mode
	 *            the repeat mode that was set (OFF, ALL_TRACKS or ONE_TRACK)
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {

		// Update the ImageView
		final ImageView indicatorView = (ImageView) this
				.findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (mode) {
			case OFF:
				indicatorView.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorView.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorView.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorView
						.setImageDrawable(this.getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Updates both the shuffle and the repeat indicators from the stored modes
	 */
	void updateModeIndicators() {
		this.updateShuffleIndicator(this.getPlaylistMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}

	/**
	 * Persists the current state of the playlist (its index location and/or
	 * track currently playing within it)
	 */
	private void savePlaybackState() {

		// Get the current playlist location
		final ListView playlistView = this.getListView();
		// The first visible row and its pixel offset together let setSelectionFromTop restore the
		// exact scroll. For example, index 12 with top -30 means row 12 is scrolled 30 px above
		// the top edge.
		final int index = playlistView.getFirstVisiblePosition();
		final View view = playlistView.getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		final int top = view == null ? 0 : view.getTop();

		// Write them out to the preferences file so they can be restored on
		// restart
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		// getPreferences is this activity's own file. updateListAdapter reads "listIndex" and
		// "listTop" back from it.
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState()
							.name());
					editor
							.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				// commit writes synchronously on the UI thread, and its result is ignored.
				editor.commit();
			}
		}
	}

	/**
	 * Tests whether the player service is playing THIS playlist
	 *
	 * @return true if it IS THIS playlist, otherwise false
	 */
	final boolean isPlayingPlaylist() {
		// False while the service is unbound or no playlist exists yet. Most UI updates and
		// broadcast handling depend on this check.
		return ((this.audioService != null) && (this.playlist != null) && this.playlist
				.isSamePlaylist(this.audioService.getPlaylist()));
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = this.audioService;
	}

	/**
	 * Handles clicks on the play, pause, stop, previous and next buttons on the
	 * screen and invokes the sequential or shuffle mode toggle
	 */
	public void onClick(final View view) {
		if (view != null) {
			switch (view.getId()) {

			// The play button first makes this playlist the service's playlist, so a service
			// playing another playlist switches to this one. TRACK_INDEX falls back to 0 when
			// there is no playlist.
			case R.id.play: {
				if (this.audioService != null) {

					// Make sure this is tracked as the current
					// playlist for the playback service
					this.audioService
							.setPlaylist(this.playlist);
					this.audioService.refresh();

					final Intent playIntent = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());

					// Start the selected track
					playIntent
							.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX",
									(this.playlist != null) ? this.playlist
											.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
							0);
					this.startService(playIntent);
				}
				break;
			}

			case R.id.pause: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass()));
				}
				break;
			}

			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass()));
				}
				break;
			}

			// When the service plays this playlist, the service moves to the previous track.
			// Otherwise only the local current index moves, and the list is redrawn to highlight
			// it.
			case R.id.prev: {
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(),
							null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist.previous();

						// Update the list to highlight the selection
						final BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			case R.id.next: {
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(),
							null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist
								.next(AdvanceReason.MANUAL);

						// Update the list to highlight the selection
						final BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
			case R.id.indicator_shuffle_box: {
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					this
							.setPlaylistMode(
									PlayOrder.SHUFFLE,
									this
											.getString(R.string.audio_shuffle_is_on));
				} else {
					this
							.setPlaylistMode(
									PlayOrder.SEQUENTIAL,
									this
											.getString(R.string.audio_shuffle_is_off));
				}
				break;
			}

			// Each click cycles the repeat mode: OFF, then ONE_TRACK, then ALL_TRACKS, then back
			// to OFF.
			case R.id.indicator_repeat_box: {
				final RepeatMode repeat = this.getRepeatMode();
				switch (repeat) {
				case OFF:
					this
							.setRepeatMode(
									RepeatMode.ONE_TRACK,
									this
											.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this
							.setRepeatMode(
									RepeatMode.ALL_TRACKS,
									this
											.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
			}
		}
	}

	/**
	 * Handles the selection of a context menu item on a track of the list
	 *
	 * @param item
	 *            the context menu item that was selected
	 * @return true if the selection was handled
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item ID carries the list position set in onCreateContextMenu, and the group ID
		// selects the action. ID -1 goes straight to the superclass.
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// indexOffset turns a list position into a playlist index. For example, offset 1 and
			// row 3 give index 4.
			final int position = this.indexOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here, as well as when the menu is built.
				if (this.ringtoneEnabled) {
					this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationEnabled) {
					this.setRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmEnabled) {
					this.setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (this.shareEnabled) {
					Intent shareIntent;
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist
								.getItem(position);
						if (selectedItem != null) {
							final String title = this
									.buildTrackTitle(selectedItem);
							final String shareText = title.length() == 0 ? this
									.getString(R.string.listening_to,
											MenuHelper.getAppTitle(this,
													this.selectedIndex))
									: title;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist
							.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						this.pendingItem = selectedItem;
						this.showDialog(LOAD_TRACK_INFO_DIALOG);
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist
							.getItem(position);
					// Only cacheable items that are not live streams are downloaded. With the
					// cache service bound it is called directly; otherwise a DOWNLOAD intent
					// starts the service. Group 11 asks for autoplay after download, and group 12
					// does not.
					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.startDownload(selectedItem.getUri(),
									false, true);
						} else {
							final Intent downloadIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist
							.getItem(position);
					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.startDownload(selectedItem.getUri(),
									false, false);
						} else {
							final Intent downloadIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling has no intent fallback and needs the cache service to be bound.
				if ((this.playlist != null) && (this.cacheService != null)) {
					final AudioItem selectedItem = this.playlist
							.getItem(position);
					if (selectedItem != null) {
						this.cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				this.playTrack(position);
				break;
			case 15:
				this.playTrack(position);
				break;
			case 16:
				// Groups 16 and 17 act only when the service holds this playlist and the chosen
				// track is its current one.
				if ((this.audioService != null)
						&& (this.playlist != null)
						&& this.playlist.isSamePlaylist(this.audioService
								.getPlaylist())
						&& this.playlist.isCurrentIndex(position)) {
					this.audioService.refresh();
					this.audioService.setAutoPlay(false);
					this.startService(new Intent(this.audioService
							.getPauseAction(), null, this, this.audioService
							.getClass()));
				}
				break;
			case 17:
				if ((this.audioService != null)
						&& (this.playlist != null)
						&& this.playlist.isSamePlaylist(this.audioService
								.getPlaylist())
						&& this.playlist.isCurrentIndex(position)) {
					this.audioService.refresh();
					this.audioService.setAutoPlay(false);
					this.startService(new Intent(this.audioService
							.getStopAction(), null, this, this.audioService
							.getClass()));
				}
				break;
			case 18:
				// For the current track on the service, this seeks to 0. In every case the cache
				// service, when bound, stores a saved position of 0 for the track. The list is
				// redrawn only if something changed.
				if ((this.audioService != null) && (this.playlist != null)) {
					boolean changed;
					if (this.playlist.isSamePlaylist(this.audioService
							.getPlaylist())
							&& this.playlist.isCurrentIndex(position)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							this.cacheService.setProgress(
									this.playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (this.cacheService != null) {
						this.cacheService.setProgress(
								this.playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist
							.getItem(position);
					if (selectedItem != null) {
						if (this.cacheService != null) {
							this.cacheService.removeFile(selectedItem.getUri());
						} else {
							final Intent deleteIntent = new Intent(
									"com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.FROM_URI",
									selectedItem.getUri());
							this.startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly and skip handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the context menu for a track of the list
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because the menu is registered only on the ListView.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + this.indexOffset;
		if ((this.playlist != null) && this.playlist.isValidIndex(position)) {
			final AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item ID is the raw list position, not the playlist index.
				// onContextItemSelected adds indexOffset to it again.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
				// Groups 12 and 13 download a remote file into the cache and cancel that.
				if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0,
							R.string.audio_context_menu_download);
					menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with telephony. setRingtone checks
			// this again.
			if (this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The pending metadata lookup is cancelled and its item dropped, together with the
		// reference to the service.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		final AudioService service = this.audioService;
		if (this.pendingLoader != null) {
			this.pendingLoader.cancel(true);
			this.pendingLoader = null;
		}
		this.pendingItem = null;
		this.audioService = null;

		// Release the image loading resources
		if (this.backgroundImage != null) {
			// Clearing both drawables releases the background image along with this activity.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Binds to the playback service and registers the broadcast receivers
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), selectedIndex);
		{
			// Verify what streaming mode we are in
			this.streamMode = PodcastPreferences
					.getPlayerType(this);

			// Bind to the MediaPlayer service
			if (!this.serviceBound && !this.bindRequested) {
				// bindRequested prevents a second bind while the first is outstanding.
				// serviceBound is not set here. onStop clears both flags.
				this.bindRequested = true;
				final Intent bindIntent = new Intent(
						"com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
						AudioService.class);
				// PLAYER_TYPE 0 is sent in both the bind intent and the play intent.
				bindIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
						0);
				this.bindService(bindIntent, this.playbackConnection,
						Context.BIND_AUTO_CREATE);
			}

			// Register the broadcast receiver to receive notifications from the
			// media player service that is playing track(s)
			if (this.audioReceiver == null) {
				// Each receiver is created and registered only when its field is null. onStop
				// unregisters it and sets the field back to null, so start and stop stay paired.
				final IntentFilter filter = new IntentFilter(
						"com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				this.audioReceiver = new Audio146011$AudioServiceReceiver(this);
				if (this.audioReceiver != null) {
					this.registerReceiver(this.audioReceiver, filter);
				}
			}

			// Register the broadcast receiver to receive notifications
			// when the ringtone is set from the selected item of the list
			if (this.ringtoneReceiver == null) {
				final IntentFilter filter = new IntentFilter(
						"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				this.ringtoneReceiver = new Audio146011$SetRingtoneReceiver(this);
				if (this.ringtoneReceiver != null) {
					this.registerReceiver(this.ringtoneReceiver, filter);
				}
			}

			// Register the broadcast receiver to receive notifications from the
			// playlist manager service
			if (this.playlistReceiver == null) {
				final IntentFilter filter = new IntentFilter(
						"com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_LOADED");
				filter
						.addAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				filter
						.addAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_SAVED");
				filter
						.addAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				this.playlistReceiver = new Audio146011$PlaylistManagerReceiver(this);
				if (this.playlistReceiver != null) {
					this.registerReceiver(this.playlistReceiver, filter);
				}
			}

			// The cache service is bound together with its receiver, and onStop lets both go.
			if (this.cacheReceiver == null) {
				final IntentFilter filter = new IntentFilter(
						"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
				filter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				this.cacheReceiver = new Audio146011$AudioCacheServiceReceiver();
				this.cacheReceiver.audio = this;
				this.registerReceiver(this.cacheReceiver, filter);
				this.bindService(new Intent(this, AudioCacheService.class),
						this.listConnection, Context.BIND_AUTO_CREATE);
			}

			// Update the seek bar and GUI when the activity becomes visible
			this.refreshSeekBar();
		}
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(final Audio146011 activity) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		this.pendingTask = new CacheStateUpdateTask();
		this.pendingTask.activity = this;
		this.pendingTask.execute();
	}

	/**
	 * Saves the playlist, cancels the pending task, unbinds from the playback
	 * service and unregisters the receivers
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist with any new entries
		if (this.playlistExpandable
				&& !Audio146011_PlaylistManager
						.isSavingOrExpanding(this)) {
			// Only expandable playlists are saved, and the save is skipped while the manager
			// reports itself busy.
			this.savePlaylist();
		}

		// Cancel the pending task so it does not call back with results
		if (this.pendingTask != null) {
			// Only pendingTask is cancelled on stop. pendingLoader lives until onDestroy.
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}

		// Release the service from the Activity
		if (this.serviceBound || this.bindRequested) {

			// Unbind from the MediaPlayer service
			this.unbindService(this.playbackConnection);
			// Clearing bindRequested lets the next onStart bind again.
			this.serviceBound = false;
			this.bindRequested = false;
		}

		// Unregister the broadcast receiver from media player
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		// Unregister the broadcast receiver from the ringtone service
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		// Unregister the broadcast receiver from the playlist manager service
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Unregister the broadcast receiver from the cache service and unbind from it
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
			this.unbindService(this.listConnection);
		}

		// Release the views (they may be recreated)
		this.trackTitleView = null;
		// These views are looked up again on demand by setTrackTitle and refreshSeekBar.
		this.seekBar = null;

		// Hide and release the progress indicator
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	/**
	 * Saves our current activity state so we can restore if a screen orientation
	 * change occurs
	 *
	 * @param outState
	 *            the bundle to save the state in
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Persist the state of the list, whether they are currently in track
		// info dialog, and whether a metadata lookup is pending for a track
		this.listState = this.getListView().onSaveInstanceState();
		// The list state is read back in onRestoreInstanceState and applied in onResume.
		outState.putParcelable("listState", this.listState);
		// The key is written only for a non-null item. onCreate then reads null for the missing
		// key.
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			final View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The offset is written only while the dialog view exists. Otherwise onCreate
				// falls back to 0.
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
		outState.putBoolean("StartProgressWhenActionReady",
				this.refreshPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		// Persist the status text
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Restores the saved list state
	 *
	 * @param inState
	 *            the activity state to restore from
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Applied in onResume, not here, and cleared there after use.
		this.listState = inState.getParcelable("listState");
	}

	/**
	 * Reloads or expands the playlist depending on the manager's status
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			// For expandable playlists only. EXPANDED starts a new expand, and SAVED reloads with
			// a one-day limit. Any other status does nothing.
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio146011_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(MILLISECONDS_PER_DAY);
			}
		}
	}

	/**
	 * Restores the activity position in the list
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			// Cleared so that later resumes keep the user's current scroll position.
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Flags that the activity is being recreated for a configuration change
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again in the next onPause.
		this.retainingConfig = true;
		final Object object = super.onRetainNonConfigurationInstance();
		return object;
	}

	/**
	 * Persists the current location and index in the playlist
	 */
	@Override
	protected void onPause() {
		// The playback state is saved on every pause, so the list position and current track
		// survive the process being killed.
		LifecycleHelper.onPause(this);

		super.onPause();

		// Persist the state of the list and playback positions
		this.savePlaybackState();

		// Clear the flag
		this.retainingConfig = false;
	}

	/**
	 * Plays the track that was clicked in the list
	 *
	 * @param position
	 *            The list position that was selected
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View item,
			final int position, final long rowId) {
		// Offset the position to get the index in the playlist
		final int trackPos = position + this.indexOffset;
		if (trackPos >= 0) {

			// Start or restart playback as necessary
			playTrack(trackPos);
		}

		// Fallback to the ancestor class
		super.onListItemClick(listView, item, position, rowId);
	}

	/**
	 * Initializes the contents of the Activity's standard options menu.
	 *
	 * @param menu
	 *            the options menu in which items are placed
	 * @return true if the menu is to be displayed, or false if it is not to be
	 *         shown
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = this
				.getSupportMenuInflater();
		// The activity's own menu is inflated first, and the default items are appended after it.
		inflater.inflate(
				R.menu.audio_list_options_menu, menu);

		// Set up the share action provider if sharing is enabled
		if (this.shareMenuEnabled) {
			final MenuItem item = menu
					.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider share = (ShareActionProvider) item
						.getActionProvider();
				if (share != null) {
					// ShareActionProvider ranks share targets using the history kept in this file.
					share.setShareHistoryFileName("share_history.xml");
					// The share text is fixed when the menu is built and reflects the track
					// playing at that moment.
					final Intent shareIntent = this.createShareIntent();
					share.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add the default menu items
		inflater.inflate(
				R.menu.default_options_menu, menu);

		// Keep the refresh action only when the playlist can be refreshed
		if (this.needRefreshAction) {
			// The item is kept for showRefreshProgress. A progress request made before the menu
			// existed is applied now.
			MenuItem refreshItem = menu.findItem(R.id.refresh);
			this.refreshItem = refreshItem;
			if (this.refreshPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			// With no refresh item, showRefreshProgress only sets refreshPending.
			menu.removeItem(R.id.refresh);
		}

		// Fallback
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the selection of an options menu item
	 *
	 * @param item
	 *            the item that was selected
	 * @return true if the event was handled, or false if it was not a valid
	 *         option
	 */
	@Override
	public boolean onOptionsItemSelected(
			final MenuItem item) {

		// Handle item selection
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(),
						null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before the expand replaces the playlist, so
			// updateListAdapter scrolls back to it.
			this.savePlaybackState();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave handled false, so the item is still offered to MenuHelper
			// and to the superclass.
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			handled = false;
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				final AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Short-circuit order: MenuHelper is asked only when this method did not handle the item,
		// and the superclass only after that.
		return handled || MenuHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Starts or restarts playback
	 *
	 * @param index
	 *            the position in the list to start playing
	 */
	void playTrack(final int index) {

		// Replace the playlist index
		if (this.playlist != null) {
			// The index is set before the service takes the playlist, so setPlaylist hands over
			// the chosen track.
			this.playlist.setCurrentIndex(index);
		}
		// Requires the list adapter to be set; a null adapter throws here.
		final AudioItem item = (AudioItem) this.getListAdapter()
				.getItem(index);
		if ((item != null) && (this.audioService != null)) {
			// Make sure this is tracked as the current
			// playlist for the playback service
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService
					.setAutoPlay(false);

			// Start the audio service on the selected track
			final Intent playIntent = new Intent(this.audioService.getPlayAction(),
					null, this, this.audioService.getClass());
			playIntent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
			this.startService(playIntent);

			// Nulling the title view makes refreshSeekBar fetch the now-playing text again.
			this.trackTitleView = null;

			// Re-bind to the audio service if necessary
			if (!this.serviceBound) {
				// When unbound, the play intent is also used to bind. refreshSeekBar then waits
				// until the service is connected.
				this.bindRequested = true;
				this.bindService(playIntent, this.playbackConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.refreshSeekBar();
			}
		}
	}

	/**
	 * Displays a message in a reused toast.
	 *
	 * @param message
	 *            the message to show in the toast
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			// One Toast is reused, so quick mode changes replace the text instead of queueing
			// toasts. A null or empty message shows nothing.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Creates an Intent to share what is currently being listened to
	 *
	 * @return the intent to use in sharing
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		// With a prepared service, the text is "listening to" plus the now-playing text, followed
		// by the URI when the item includes it. Text equal to the no_track string is dropped.
		if ((this.audioService != null) && this.audioService.hasTrack()) {
			final String text = this.audioService.getNowPlayingText();
			if ((text != null)
					&& (text.length() > 0)
					&& !text.equals(this.getString(R.string.no_track))) {
				nowPlaying = this.getString(R.string.listening_to, text);
			}
			final AudioItem item = this.audioService.getCurrentItem();
			if ((item != null) && item.isRemote()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else {
			// Without a prepared service, the playlist's current item is used, but only when an
			// index is set (not -1).
			if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
				nowPlaying = this.buildTrackTitle(this.playlist.getCurrentItem());
			}
		}
		// When nothing else is available, the text falls back to "listening to" with the
		// navigation title.
		final String shareText = nowPlaying.length() == 0 ? this.getString(
				R.string.listening_to, MenuHelper.getAppTitle(this,
						this.selectedIndex)) : nowPlaying;

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Displays the refresh progress indicator in the action bar, or remembers
	 * to do it once the menu is ready
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			// Attach it when the menu has finished loading
			this.refreshPending = true;
		}
	}

	/**
	 * Removes the spinner from the refresh item and drops any pending request, so that
	 * onCreateOptionsMenu does not show the spinner again.
	 */
	final void hideRefreshProgress() {

		// Hide the progress indicator
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.refreshPending = false;
	}

	/**
	 * @param title -- The title to display with the track info
	 */
	final void setTrackTitle(final String title) {
		// statusText is stored even when the view is missing, so it is saved in
		// onSaveInstanceState and restored in onCreate.
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Shows the current playback position
	 *
	 * @param time
	 *            the formatted position
	 */
	final void setTimeCurrent(final String time) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) this
					.findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}

	/**
	 * Shows the duration of the current track
	 *
	 * @param time
	 *            the formatted duration
	 */
	private void setTimeTotal(final String time) {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) this
					.findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			this.timeTotalView.setText(time);
		}
	}

	/**
	 * Builds a "listening to" text from the title of the track and its album,
	 * year and track number (if available).
	 *
	 * @param item
	 *            the audio item from which to derive the title
	 * @return The title to show
	 */
	private String buildTrackTitle(final AudioItem item) {
		// Example: title "Song", album "A", year "1999", artist "B" give "Song (A, 1999, B)". With
		// only artist "B" the result is "Song (B)". Without a title, the URI is used, or "" when
		// there is none. Every result passes through listening_to.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if ((title == null) || (title.length() <= 0)) {
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				final String albumName = item.getAlbum();
				final String albumYear = item.getYear();
				final String trackNumber = item.getArtist();
				final boolean haveAlbumName = (albumName != null)
						&& (albumName.length() > 0);
				final boolean haveAlbumYear = (albumYear != null)
						&& (albumYear.length() > 0);
				final boolean haveTrackNumber = (trackNumber != null)
						&& (trackNumber.length() > 0);
				if (haveAlbumName || haveAlbumYear || haveTrackNumber) {
					title += " (";
					if (haveAlbumName) {
						title += albumName;
						if (haveAlbumYear) {
							title += ", " + albumYear;
						}
						if (haveTrackNumber) {
							title += ", " + trackNumber;
						}
					} else {
						if (haveAlbumYear) {
							title += albumYear;
							if (haveTrackNumber) {
								title += ", " + trackNumber;
							}
						} else {
							if (haveTrackNumber) {
								title += trackNumber;
							}
						}
					}
					title += ")";
				}
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		return this.getString(R.string.listening_to, title);
	}

	/**
	 * Returns a printable message for a ringtone type
	 *
	 * @param type
	 *            the ringtone type (RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM)
	 * @return the corresponding printable message ("ringtone", "notification
	 *         sound" or "alarm sound")
	 */
	private String ringtoneTypeName(final int type) {
		final String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			name = this.getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			name = this.getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			name = this.getString(R.string.alarm_sound);
			break;
		}
		default:
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the selected track from the context menu as the device ringtone,
	 * notification or alarm sound by starting the SetRingtoneService.
	 *
	 * @param position
	 *            the item to use (usually the selected item)
	 * @param type
	 *            the type to set (RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION or
	 *            RingtoneManager.TYPE_ALARM)
	 */
	private void setRingtone(final int position, final int type) {

		// Verify that storage is available
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Checks run in this order: storage mounted, a playlist, a valid index, not a live
			// stream, and telephony for TYPE_RINGTONE. Each failure shows its own toast.
			if (this.playlist != null) {
				final AudioItem selectedItem = this.playlist
						.isValidIndex(position) ? this.playlist
						.getItem(position) : null;
				if (selectedItem != null) {

					// Can't set live streams as ringtones
					if (selectedItem.getTrackType().isLiveStream()) {
						final Toast warningToast = Toast
								.makeText(
										this,
										this
												.getString(
														R.string.unable_to_set_live_stream,
														this
																.ringtoneTypeName(type)),
										Toast.LENGTH_LONG);
						warningToast.show();
					} else {

						// If the device has no telephony, setting a ringtone
						// will fail
						if (!this.hasTelephony()
								&& (type == RingtoneManager.TYPE_RINGTONE)) {
							final Toast warningToast = Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG);
							warningToast.show();
						} else {

							// Start a background service that sets the sound
							final Intent selectIntent = new Intent(this,
									SetRingtoneService.class);
							// The item is sent in the intent together with the playlist's asset
							// folder, which may be null.
							selectIntent
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM",
											selectedItem);
							selectIntent
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER",
											this.playlist.getFolder());
							selectIntent.putExtra(
									"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", type);
							startService(selectIntent);
						}
					}
				} else {
					final Toast warningToast = Toast
							.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
					warningToast.show();
				}
			} else {
				final Toast warningToast = Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				warningToast.show();
			}
		} else {
			final Toast toast = Toast
					.makeText(
							this,
							this
									.getString(
											R.string.unable_to_set_no_external_storage,
											this.ringtoneTypeName(type)),
							Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Verifies if the device has telephony (i.e, is a phone); also true when
	 * the telephony manager is not available.
	 */
	private boolean hasTelephony() {
		final TelephonyManager teleMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing manager counts as telephony. Only PHONE_TYPE_NONE counts as no phone.
		return (teleMgr == null)
				|| (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Asks the playlist manager service to load the saved playlist
	 *
	 * @param maxAge
	 *            the maximum age in milliseconds of the saved playlist
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent loadIntent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.LOAD",
				null, this, Audio146011_PlaylistManager.class);
		// The same file name is used by savePlaylist and expandPlaylist, so change all three
		// together. maxAge is in milliseconds; one day is 86,400,000.
		loadIntent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio146011_playlist.json");
		loadIntent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		this.startService(loadIntent);
	}

	/**
	 * Sets the playlist in the list adapter, restores the scroll position and
	 * starts the first track if needed
	 *
	 * @param listView
	 *            the ListView instance to update with the list
	 */
	void updateListAdapter(final ListView listView) {

		// Create an adapter for this list if it does not exist yet
		if (listView != null) {
			// The adapter is created once. Later playlists are swapped into the existing adapter.
			if (this.getListAdapter() == null) {
				final int textViewId = R.layout.audio_list_row_audio146011;
				final PlaylistAdapter adapter = new PlaylistAdapter(this,
						this.playlist, textViewId);
				this.setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null) {

					// Update the adapter with the new playlist
					adapter.setPlaylist(this.playlist);
				}
			}

			// Restore the list state so its scrolled to the last position
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved, the defaults of 0 and 0 scroll to the top.
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}

			// Use the restored playlist to start or update the service
			if (this.needsReload && (this.playlist != null)
					&& (this.audioService != null)) {
				final boolean playingPlaylist = this.playlist
						.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !playingPlaylist)) {

					// Play the first track
					this.playTrack(0);
				}
				this.needsReload = false;
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the playback service, keeping the track
	 * the service is on when the playlists match
	 *
	 * @param newPlaylist
	 *            the playlist that was loaded or expanded
	 */
	void updateServicePlaylist(final Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			final Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				Playlist.prepareComparison();
				// When the service's playlist equals this one, only the player state is copied
				// over. A service on an unrelated playlist is left untouched.
				if (!current.isEqualTo(this.playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}

					// See if the service is playing the same track on this
					// playlist
					int playTrackIndex = current.getCurrentIndex();
					// If the service's recorded index does not point at the item it is actually
					// playing, the new playlist is searched by item, then by URI. The result is -1
					// when nothing matches.
					if ((playTrackIndex == -1)
							|| !AudioItem.isSame(
									current.getItem(playTrackIndex),
									this.audioService.getCurrentItem())) {
						final AudioItem trackOnService = this.audioService
								.getCurrentItem();
						if (trackOnService != null) {
							playTrackIndex = newPlaylist.indexOf(trackOnService);

							// Couldn't match the item, try to match its URI
							if (playTrackIndex == -1) {
								playTrackIndex = newPlaylist
										.indexOfUri(trackOnService.getUri());
							}
						} else {
							playTrackIndex = -1;
						}
					}

					// Set the new playlist to that track
					if (newPlaylist.isValidIndex(playTrackIndex)) {
						newPlaylist.setCurrentIndex(playTrackIndex);
					}
				}
				// Copied so that the new playlist reports the same playing or paused state as the
				// service.
				newPlaylist.setPlayerState(this.audioService.getState());
			}

			// Swap playlists in the service
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * Applies a play order to this playlist, the service's playlist, the indicator and the
	 * preferences. A non-empty message is shown as a toast.
	 */
	private void setPlaylistMode(final PlayOrder mode, final String message) {

		// Set the mode in the playlist
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Choosing SHUFFLE shuffles again every time, even when the order was already
				// SHUFFLE.
				this.playlist.shuffle();
			}
		}

		// Set the mode in the audio service
		final Playlist servicePlaylist = (this.audioService != null) ? this.audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if ((this.playlist == null) || !servicePlaylist.hasSameOrder(this.playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		// Update the GUI
		this.updateShuffleIndicator(mode);

		// Store the mode in preferences
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.example.player.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf. Renaming a PlayOrder constant
				// makes old stored values throw IllegalArgumentException.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Display the toast
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Applies a repeat mode to the service, this playlist, the indicator and the preferences.
	 * Unlike setPlaylistMode, it sets the mode on the service itself.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {

		// Set the mode in the audio service
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		// Set the mode in the playlist
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		// Update the GUI
		this.updateRepeatIndicator(mode);

		// Store the mode in preferences
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.example.player.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Display the toast
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Retrieves the current repeat mode
	 *
	 * @return The repeat mode when the activity was last run, otherwise OFF
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.example.player.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String repeatMode = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
			// constant.
			mode = RepeatMode.valueOf(repeatMode);
		}

		// Fallback
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Retrieves the current playlist mode
	 *
	 * @return The playlist mode when the activity was last run, otherwise
	 *         SEQUENTIAL
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = this.getSharedPreferences(
				"com.example.player.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String playMode = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			// valueOf throws IllegalArgumentException for a stored name that is not a PlayOrder
			// constant.
			mode = PlayOrder.valueOf(playMode);
		}

		// Fallback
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
	 * Shows either the play or the pause button depending on whether the
	 * player is running
	 *
	 * @param isPlaying
	 *            true if the player is playing
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {

		// Make sure we're actually playing this playlist
		final boolean servicePlaying = isPlaying && isPlayingPlaylist();

		// Grab a reference to the play button if necessary
		if (Audio146011.this.playButton == null) {
			// Exactly one of play and pause is visible. Pause shows only while the service plays
			// this playlist.
			Audio146011.this.playButton = (ImageButton) this
					.findViewById(R.id.play);
		}
		if (Audio146011.this.playButton != null) {
			if (servicePlaying) {
				Audio146011.this.playButton.setVisibility(View.GONE);
			} else {
				Audio146011.this.playButton.setVisibility(View.VISIBLE);
			}
		}

		// Grab a reference to the pause button if necessary
		if (Audio146011.this.pauseButton == null) {
			Audio146011.this.pauseButton = (ImageButton) this
					.findViewById(R.id.pause);
		}
		if (Audio146011.this.pauseButton != null) {
			if (servicePlaying) {
				Audio146011.this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				Audio146011.this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stops the blinking of the playback position and makes it visible
	 */
	void stopProgressBlink() {
		// Does nothing until the position view has been looked up. Once stopped, the view is made
		// visible explicitly.
		if ((this.progressController != null)
				&& (this.timeCurrentView != null)) {
			this.progressController.stopBlinking();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking of the playback position
	 */
	void startProgressBlink() {
		if (this.progressController != null) {
			this.progressController.startBlinking();
		}
	}

	/**
	 * Resets the seek bar and the playback position to the start
	 */
	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setTimeCurrent("0:00");
	}

	/**
	 * Updates the seek bar, times and buttons from the playback service
	 */
	final void refreshSeekBar() {
		// Always looked up again, because onStop nulls the field.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			// The seek bar is disabled unless the service plays this playlist.
			if ((this.audioService != null) && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null) {
						this.setTrackTitle(this.audioService
								.getNowPlayingText());
					}
					final int currentPosition = this.audioService
							.getPosition();
					// A position or duration of -1 shows "0:00".
					if (currentPosition != -1) {
						this.seekBar.setProgress(currentPosition);
						this.setTimeCurrent(TimeFormatter
								.format(currentPosition));
					} else {
						this.seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
					}
					final int duration = this.audioService.getDuration();
					if (duration != -1) {
						this.setTimeTotal(TimeFormatter.format(duration));
					} else {
						this.setTimeTotal("0:00");
					}
					if (this.audioService.isPlaying()) {
						// seekUpdater is scheduled for one second later, and only while playing.
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar
						.setOnSeekBarChangeListener(new PlaybackSeekListener011(
								this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager service to expand the playlist
	 */
	final void expandPlaylist() {
		final Intent expandIntent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Audio146011_PlaylistManager.class);
		// The template carries no tracks. The intent passes the resource array IDs and the file
		// name instead.
		final Playlist expandable = new PlaylistExpander(this)
				.setName("Audio146011/playlist_608572_608504_146011")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (expandable != null) {
			// The playlist is handed over through a static setter before the intent is sent, not
			// inside the intent.
			Audio146011_PlaylistManager.setCurrentPlaylist(expandable);
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146011_track_files);
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146011_track_titles);
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146011_track_descriptions);
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146011_track_types);
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
					"Audio146011_playlist.json");
			expandIntent.putExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(expandIntent);
			// The spinner is hidden again when the playlist receiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If build() returns null, a toast is shown and the list is redrawn with the current
			// playlist.
			this.updateListAdapter(this.getListView());
		}
	}

	/**
	 * Persists the existing playlist with any newly acquired expanded track
	 * information
	 */
	final void savePlaylist() {
		final Intent saveIntent = new Intent(
				"com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.action.SAVE", null, 
				this, Audio146011_PlaylistManager.class);
		saveIntent.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
				"Audio146011_playlist.json");
		// Send the playlist to the service to save
		Audio146011_PlaylistManager
				.setCurrentPlaylist(this.playlist);
		// The playlist is set on the manager before the intent is sent; the intent itself carries
		// only the file name.
		this.startService(saveIntent);
	}

	/**
	 * Checks whether the page for the given track differs from the last one
	 * that could not be parsed
	 */
	boolean hasDifferentTrack(final String history) {
		boolean different = false;
		// A null value counts as not different, so live items without a URI never fetch.
		if ((history != null) && !history.equals(this.lastBadHtml)) {
			different = true;
		}
		return different;
	}

	/**
	 * Checks whether a file for the given URI is in the audio cache
	 */
	boolean isCached(final String uri) {
		// False when the cache service is unbound or the URI is null or empty. Otherwise it checks
		// for the file on disk.
		return (this.cacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(this.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Clears the pending lookup and posts the display of the track info
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// The lookup state is cleared first. The display is posted to the handler, which was
		// created with the activity on the main thread, so it can be called from a background
		// callback.
		this.pendingLoader = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new PlaybackLoadRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the track info fields from the item and the stream metadata
	 */
	void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// Compared by identity with TrackMetadata.empty(). A distinct empty object takes the first
		// branch.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			final String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The item title and the stream's song title are separated by a blank line. For
				// example, "Radio" and "Song" give "Radio\n\nSong" when the separator is "\n".
				this.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			// Any non-zero server status counts as online.
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? this
							.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(this.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Cleared so that onPrepareDialog hides the artist, album and year rows.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	private ImageView backgroundImage;
	/**
	 * Cancelled and nulled in onStop.
	 */
	private CacheStateUpdateTask pendingTask;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Current seek bar
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Saved and restored across recreation. onPrepareDialog fills the track info fields only while
	 * this is true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState. It is 0 when nothing
	 * was saved.
	 */
	int trackInfoScrollY;
	AudioItem pendingItem;
	/**
	 * Cancelled in onDestroy, and cleared by showTrackInfo or when opening the asset fails.
	 */
	MetadataTask pendingLoader;

	/**
	 * Last page that could not be parsed for metadata
	 */
	volatile String lastBadHtml;

	/**
	 * Receiver for playback service broadcasts
	 */
	private Audio146011$AudioServiceReceiver audioReceiver;
	/**
	 * Ringtone set receiver
	 */
	private Audio146011$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Audio cache receiver, registered in onStart with the cache service binding
	 */
	private Audio146011$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Service that handles playback control
	 */
	AudioService audioService;
	/**
	 * Service that handles caching files and removing them from cache
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Track status message
	 */
	String statusText;

	/**
	 * true if the first track should be played once the list is updated
	 */
	boolean needsReload;

	/**
	 * Playlist shown in the list
	 */
	Playlist playlist;

	/**
	 * Saved list state from saveInstanceState
	 */
	private Parcelable listState;
	/**
	 * Menu item that used to refresh playlist
	 */
	private MenuItem refreshItem;
	/**
	 * true if the refresh progress should be shown once the menu is ready
	 */
	private boolean refreshPending;
	/**
	 * true if playlist is expandable, otherwise false
	 */
	private boolean playlistExpandable;
	/**
	 * Flag that determines whether to even include a refresh action
	 */
	private boolean needRefreshAction;
	/**
	 * Selected navigation index
	 */
	/* package */int selectedIndex = -1;

	/**
	 * Selected playback type
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Toast message object that displays toast message
	 */
	private Toast toast = null;
	/**
	 * Keeps track of whether we are bound to the audio service
	 */
	/* package */boolean serviceBound = false;
	/**
	 * Keeps track of whether we have asked to bind the first time already
	 */
	private boolean bindRequested = false;
	boolean pendingPlay = false;
	/**
	 * Playlist load task
	 */
	PlaylistLoadTask loadTask;
	/**
	 * Ringtone enabled flag
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Notification enabled flag
	 */
	private boolean notificationEnabled = true;
	/**
	 * Alarm enabled flag
	 */
	private boolean alarmEnabled = true;
	/**
	 * Offset between list positions and playlist indexes
	 */
	private int indexOffset;
	/**
	 * Handler used to post work to the UI thread
	 */
	private final Handler handler = new Handler();
	/**
	 * Current rotation
	 */
	private int displayRotation = -1;
	/**
	 * Service connection for binding to the audio playback service
	 */
	private ServiceConnection playbackConnection = new PlaybackConnection(
			this);

	/**
	 * Service connection for binding to the audio cache service
	 */
	private ServiceConnection listConnection = new CacheConnection(
			this);

	/**
	 * Receives updates from the PlaylistManager service
	 */
	private Audio146011$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Visibility of the playback position on the next blink, flipped by BlinkRunnableAlt
	 */
	boolean overlayVisible;
	/**
	 * Blinks the playback position while paused
	 */
	ProgressIndicator progressController = new ProgressIndicator(
			new BlinkRunnableAlt(this));

	/**
	 * Updates the seek bar while a track is playing
	 */
	Runnable seekUpdater = new ProgressUpdaterAlt(this);
}
