/*
 * Shows one fixed playlist as a list and drives four background services from it: audio playback,
 * a download cache, ringtone setting and a playlist manager that loads, expands and saves the list
 * as JSON. onCreate either builds the playlist at once from resource arrays or asks the manager to
 * load or expand it. onStart binds the playback and cache services and registers one receiver per
 * service, and onStop undoes all of it. Clicks and context-menu choices send intents or direct
 * calls to the services, and broadcasts coming back update the controls and rows. The playlist,
 * audioService and cacheService fields are shared by the activity, its receivers and its
 * callbacks, so nearly every path checks them for null first.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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
 * List activity whose rows come from the playlist field and whose playback controls are inflated
 * into a ViewStub in onCreate. It is its own click listener for the play, pause, previous, next,
 * shuffle and repeat views.
 */
public class Audio145990 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	
	/**
	 * One static instance is shared by every instance of this activity; onCreate asks it whether
	 * the action bar should use home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, and item
	 * not a live stream. A failed check shows a toast naming the problem and stops. If all pass,
	 * the item, the playlist folder and the sound type go to SetRingtoneService as extras, and
	 * that service does the work. Example: a position past the end of the list leaves item null,
	 * so the "could not get selected item" toast appears and no service is started.
	 */
	private void setRingtone(int position, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	      	if (playlist != null) {
	      		AudioItem item = null;
	      		if (playlist.isValidIndex(position)) {
	      			item = playlist.getItem(position);
	      		}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getSoundTypeName throws IllegalArgumentException for any type other than
						// ringtone, notification or alarm; every caller here passes one of those
						// three.
						String typeName = getSoundTypeName(soundType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG)
							.show();
					} else {
						// Notification and alarm requests always reach the service. A ringtone
						// request reaches it only when isWifiOnlyDevice returns true; otherwise
						// the wifi toast is shown.
						if (isWifiOnlyDevice() || soundType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The AudioItem goes in as an extra, so it must be Parcelable;
							// onSaveInstanceState stores it the same way.
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		} else {
			String typeName = getSoundTypeName(soundType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG)
				.show();
		}
	}
	
    // user interface
    String statusText;
    private ImageView backgroundImage;
    /**
     * Added to list positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected. Nothing in this class assigns it, so it stays
     * 0 and a list position equals a playlist index.
     */
    private int listOffset;
    /**
     * The action-bar refresh item that shows the spinner. It is null before the options menu
     * exists and when needRefreshAction dropped the item from the menu.
     */
    private MenuItem refreshItem;
    /**
     * Set when showProgress runs before the refresh item exists. onCreateOptionsMenu then calls
     * showProgress again, so a spinner asked for early still appears. It survives recreation
     * through the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only on the path where
     * the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when Playlist.isExpandable says the track arrays need expanding. It makes onRestart
     * reload or re-expand and onStop save the list.
     */
    private boolean playlistExpandable;

    /**
     * Asks the playlist manager service to load the list from its JSON file. The answer comes back
     * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver expands the list
     * from resources on NOT_LOADED. Callers pass either 0 or one day, which is 1000 * 60 * 60 * 24
     * = 86,400,000 ms.
     */
    private void startPlaylistLoad(long maxAgeMs) {
    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.LOAD",
        		  null, this, Audio145990_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
        		  "Audio145990_playlist.json");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }
    
    /**
     * The list shown in the rows. It is null until it is built in onCreate or arrives through the
     * manager receiver, which replaces it with the manager's current list, so most handlers test
     * it for null.
     */
    Playlist playlist;
    
    /**
     * The first call creates the adapter and later calls only swap the playlist into the existing
     * one, so the ListView keeps its adapter. The scroll position saved by saveListState is then
     * restored, and a pending selection may start track 0.
     */
    private void populateList(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(this, playlist,
	        	  R.layout.audio_list_row_audio145990));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			    if (adapter != null) {
			    	adapter.setPlaylist(playlist);
			    }			
	    	}
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
		        int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);
		        // Both values default to 0 when nothing was saved, which gives the top of the list
		        // with no offset.
		        getListView().setSelectionFromTop(index, top);
	        }
	    	if (pendingTrackSelect && playlist != null && audioService != null) {
	        	Playlist servicePlaylist = audioService.getPlaylist();
	        	boolean isCurrentPlaylist = playlist.isSamePlaylist(servicePlaylist);
	        	// Starts track 0 only when the service is idle, or paused on some other playlist,
	        	// so a paused track from this same list is not replaced.
	        	if (audioService.isStopped()
	        	  || (audioService.isPaused() && !isCurrentPlaylist)) {
	    			int trackIndex = 0;
	    			playTrackAt(trackIndex);
	        	}
	  	    	pendingTrackSelect = false;
	    	}
    	}
	}
    
	/**
	 * These flags start true and nothing here changes them. They gate the ringtone, notification,
	 * alarm and share entries of the context menu, plus the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean contextShareEnabled = true;
	private boolean shareMenuEnabled = true;

    // show track info
	private View trackInfoView;
	/**
	 * Ids for the managed dialogs built in onCreateDialog; DIALOG_ABOUT below is 0, so the three
	 * ids stay distinct.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * True while the track-info dialog is up. It is saved so that, after recreation, onCreate
	 * loads the playlist with a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track-info description. It is read from the ScrollView in
	 * onSaveInstanceState and applied again in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings are filled by setTrackInfo, shown by onPrepareDialog and carried across
	 * recreation through the saved state, so the dialog can be rebuilt without fetching again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose info is being fetched; non-null means the "getting track info" dialog is
	 * pending. It is saved as a parcelable, and its presence on restore also forces the zero
	 * max-age load in onCreate.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata fetch. It is cancelled when the progress dialog is cancelled and in
	 * onDestroy, and cleared by showTrackInfo when a result arrives.
	 */
	MetadataTask metadataTask;
	/**
	 * Uri of the last live stream whose fetch returned no metadata. isNewHtml compares against it,
	 * so asking again for that stream shows the item's own info without a new fetch. Being
	 * volatile, a write is seen by every thread that reads it.
	 */
	volatile String lastHtml;
	
    boolean startedPlaylistEditor = false;

    /**
     * Clears the task and the pending item at once, then posts the dialog work to the handler so
     * it runs on the handler's thread.
     */
    private void showTrackInfo(final AudioItem item,
    		final TrackMetadata trackMetadata) {
    	metadataTask = null;
    	trackInfoItem = null;
    	if (handler != null) {
			handler.post(new Runnable() {
		    	public void run() {
		    		// Order matters here: the progress dialog goes first, then the fields are
		    		// filled and the flag is set, and only then is the track-info dialog shown.
		    		removeDialog(DIALOG_GETTING_TRACK_INFO);
		    		setTrackInfo(item, trackMetadata);
		    		Audio145990.this.showingTrackInfo = true;
		    		// Removing the managed dialog before showing it makes onCreateDialog inflate a
		    		// fresh view, instead of reusing the dialog cached from an earlier show.
		    		removeDialog(DIALOG_TRACK_INFO);
		    		showDialog(DIALOG_TRACK_INFO);
				}
			});
    	}
    }
    
    // fills the track info fields from the item and, for live streams, the stream status
    private void setTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
    	// Compares by reference, so the TrackMetadata.empty() instance that onPrepareDialog passes
    	// for an already-known stream takes the else branch, just like null does.
    	if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		// With a song title, the dialog title becomes the item title, a blank line and then
    		// the song. Example: item "Radio" playing "Tune" gives "Radio", an empty line, then
    		// "Tune".
    		if (trackMetadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// Builds five lines: online or offline (any nonzero status counts as online), current
    		// and unique listeners, peak listeners, max listeners and bitrate, each formatted
    		// through a string resource.
    		trackInfoShoutcast = new StringBuilder()
    			.append(trackMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
    			  : getString(R.string.metadata_status_offline)).append(lineSeparator)
    			.append(getString(R.string.metadata_current_listeners,
    			  trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners())).append(lineSeparator)
    			.append(getString(R.string.metadata_peak_listeners,
    			  trackMetadata.getPeakListeners())).append(lineSeparator)
    			.append(getString(R.string.metadata_max_listeners,
    			  trackMetadata.getMaxListeners())).append(lineSeparator)
    			.append(getString(R.string.metadata_bitrate, trackMetadata.getBitrate()))
    			.toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always blanked, so prepareTrackInfoLabel hides those three
    	// rows; only title, stream status and description can show.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Callback for live streams, handed to MetadataFetchTask in onPrepareDialog. Every loaded
     * result, null included, goes to showTrackInfo.
     */
    class TrackLoadCallback implements TrackLoadListener3 {
		final AudioItem item;
		
		TrackLoadCallback(AudioItem item) {
			this.item = item;
		}
		
		public void onLoaded(TrackMetadata trackMetadata) {
			if (trackMetadata == null) {
				// remember the stream that gave no metadata so it is not queried again
				lastHtml = item.getUri();
			}
			showTrackInfo(item, trackMetadata);
		}

		public void onError(String url, int errorCode) {
		}

    }
    
    /**
     * Callback for non-stream items. It ignores the TrackInfo it gets and passes null metadata, so
     * the dialog shows only the item title and description.
     */
    class ShowTrackInfoCallback implements TrackInfoListener2 {
		final AudioItem item;
		
		ShowTrackInfoCallback(AudioItem item) {
			this.item = item;
		}
		
		public void onTrackInfo(TrackInfo trackInfo) {
			showTrackInfo(item, null);
		}

    }
    
    /**
     * Holds a strong reference to the activity and is registered in onStart and unregistered in
     * onStop. Every action is ignored unless the service is playing this activity's playlist, so
     * broadcasts about another list never touch these controls.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
    	final Audio145990 activity;
    	
    	public AudioServiceReceiver(Audio145990 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (activity.isPlayingHere()) {
    			if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {    			
    			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
    				if (activity.seekBar != null) {
	        			// The position comes in the unit seekBar and TimeFormatter use; a missing
	        			// extra counts as 0.
	        			int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
	        			activity.seekBar.setProgress(seekPosition);
	            		activity.setCurrentTime(TimeFormatter.format(seekPosition));
    				}
    			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
        			String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
        			intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
        			// valueOf throws if the STATE extra is missing or names no PlayerState, so the
        			// service must always send a valid name.
        			PlayerState state = PlayerState.valueOf(stateName);        			
	            	switch (state) {
	            	case Stopped:
	        			// onStop nulls seekBar, so it is looked up again here before it is reset.
	        			if (activity.seekBar == null) {
	        				activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	        			}
	        			if (activity.seekBar != null) {
	            			activity.seekBar.setProgress(0);
	        			}
	            		activity.setCurrentTime("0:00");
	            		activity.updatePlayPauseButtons(false);
	        	        if (activity.progressIndicator != null && activity.currentTimeView != null) {
	        	        	activity.progressIndicator.stopBlinking();
	        	        	activity.currentTimeView.setVisibility(View.VISIBLE);
	        	        }
	        	        // The title is blanked only when it does not already read "no track", so
	        	        // that message stays in place after a stop.
	        	        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	        				activity.setTrackTitle("");
	        			}
	            		break;
	            	// The title is taken from the service's now-playing text, and the position
	            	// shows 0:00 until playback starts.
	            	case Preparing:
	        			if (activity.audioService != null) {
	        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        			}
	            		activity.updatePlayPauseButtons(true);
	        	        if (activity.progressIndicator != null && activity.currentTimeView != null) {
	        	        	activity.progressIndicator.stopBlinking();
	        	        	activity.currentTimeView.setVisibility(View.VISIBLE);
	        	        }
	        			if (activity.seekBar != null) {
	            			activity.seekBar.setProgress(0);
	        			}
	            		activity.setCurrentTime("0:00");
	            		break;
	            	case Playing:
    	        		// updateControls reads duration and position again and schedules
    	        		// progressUpdater, which keeps the seek bar moving while playing.
    	        		activity.updateControls();
	            		activity.updatePlayPauseButtons(true);
	        	        if (activity.progressIndicator != null && activity.currentTimeView != null) {
	        	        	activity.progressIndicator.stopBlinking();
	        	        	activity.currentTimeView.setVisibility(View.VISIBLE);
	        	        }
	            		break;
	            	case Paused:
	            		activity.updatePlayPauseButtons(false);
	        	        if (activity.progressIndicator != null) {
	        	        	// Blinking toggles the current time view on and off through the
	        	        	// Runnable passed to progressIndicator.
	        	        	activity.progressIndicator.startBlinking();
	        	        }
	            		break;
	            	default:
	            		break;
	            	}
	        		// Rows are redrawn after any state change, so the row for the current track
	        		// follows the new state.
	        		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	                if (adapter != null) {
	                	adapter.notifyDataSetChanged();
	                }
	                // The cache entries follow the player's new state too.
	                activity.refreshCacheState();
    			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				String trackTitle = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
    				// An empty text becomes "no track". A real text is replaced by "" when the
    				// service is stopped and the title does not already read "no track". Example:
    				// stopped service, title "Song" and new text "Song 2" give a blank title.
    				if (trackTitle == null || trackTitle.length() == 0) {
    					trackTitle = activity.getString(R.string.no_track);
    				} else if (activity.audioService != null
    				  && activity.audioService.getState() == PlayerState.Stopped
    				  && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    					trackTitle = "";
    				}
					activity.setTrackTitle(trackTitle);
    			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
    		    	String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
    		    	if (errorMessage != null) {
    		    		activity.setTrackTitle(errorMessage);
    		    	}
    			}
    		}
    	}
    	
    }
    
    public static class SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio145990 activity;
    	
    	public SetRingtoneReceiver(Audio145990 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
    		}
    	}
    	
    }
    
    /**
     * Has no constructor and a non-final activity field; onStart must set the field before
     * registering, or onReceive would fail with a null activity.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
    	Audio145990 activity;

		@Override
		public void onReceive(Context context, Intent intent) {		
			// Each cache report redraws the rows and runs the cache-state task again. A download
			// that ends in ERROR or CANCELLED is also told in a toast.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			activity.refreshCacheState();
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
			if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
				Toast.makeText(activity, CacheState.ERROR.name().equals(status)
				  ? R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
			}
		}

    }

    /**
     * Handles the manager's results. LOADED and EXPANDED both swap in the manager's current list,
     * NOT_LOADED falls back to expanding from resources, and only the ERROR_EXPANDING status of
     * ERROR is acted on.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
    	final Audio145990 activity;
    	
    	public PlaylistManagerReceiver(Audio145990 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// The service should follow the new list when it has no playlist yet or already
    			// holds this one; with no bound service there is nothing to update.
    			boolean wasPlaying;
    			if (activity.audioService == null) {
    				wasPlaying = false;
    			} else {
    				wasPlaying = activity.audioService.getPlaylist() == null
    				  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
    			}
		        // Repeat mode and play order are read before the list is replaced, then applied to
		        // the new list, so the stored user choice wins over whatever the loaded file held.
		        RepeatMode repeatMode = activity.getRepeatMode();
		        PlayOrder playOrder = activity.getPlayOrder();
    			// The manager shares the list through a static field; null leaves the current
    			// playlist and rows as they are.
    			Playlist expandedList = Audio145990_PlaylistManager.getCurrentPlaylist();
    			if (expandedList != null) {
    				activity.playlist = expandedList;
            		activity.playlist.setRepeatMode(repeatMode);
            		activity.playlist.setPlayOrder(playOrder);
            		activity.syncServicePlaylist(activity.playlist);
            		activity.populateList(activity.getListView());
            		activity.updateShuffleIcon(activity.getPlayOrder());
            		activity.updateRepeatIcon(activity.getRepeatMode());
            		// A freshly loaded list is saved again here; the EXPANDED branch skips this,
            		// since expansion was started with SAVE_AFTER_EXPANDING.
            		activity.savePlaylist();
            		if (wasPlaying) {
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.refresh();
            		}
            		activity.updateControls();
            		if (activity.audioService != null) {
	            		// Neither populateList nor updateControls starts the pause blink, so a
	            		// list loaded while paused restarts it here.
	            		if (activity.isPlayingHere() && activity.audioService.getState() == PlayerState.Paused) {
	            	        if (activity.progressIndicator != null) {
	            	        	activity.progressIndicator.startBlinking();
	            	        }
	            		}
            		}
    			}
    		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// No usable saved file, so the list is built again from the resource arrays, which
    			// shows the spinner until EXPANDED or ERROR arrives.
    			activity.expandPlaylist();
    		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			boolean wasPlaying;
    			if (activity.audioService == null) {
    				wasPlaying = false;
    			} else {
    				wasPlaying = activity.audioService.getPlaylist() == null
    				  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
    			}
		        RepeatMode repeatMode = activity.getRepeatMode();
		        PlayOrder playOrder = activity.getPlayOrder();
    			Playlist expandedList = Audio145990_PlaylistManager.getCurrentPlaylist();
    			if (expandedList != null) {
    				activity.playlist = expandedList;
            		activity.playlist.setRepeatMode(repeatMode);
            		activity.playlist.setPlayOrder(playOrder);
            		activity.syncServicePlaylist(activity.playlist);
            		activity.populateList(activity.getListView());
            		activity.updateShuffleIcon(activity.getPlayOrder());
            		activity.updateRepeatIcon(activity.getRepeatMode());
            		if (wasPlaying) {
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.refresh();
            		}
    			}
    			// The spinner is hidden even when the manager returned no list, so it never stays
    			// up after an expansion ends.
    			activity.hideProgress();
    		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.ERROR".equals(action)) {
    			String statusKey = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
    			if (statusKey != null) {
    				// valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
    				// spinner; other statuses change nothing.
    				PlaylistStatus status = PlaylistStatus.valueOf(statusKey);
    				switch (status) {
    				case ERROR_EXPANDING:
    		    		activity.hideProgress();
    		    		break;
    				default:
    					break;
    				}
    			}
    		}
    	}
    	
    }
    
    // hands a newly loaded playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			// Comparison is prepared before isEqualTo runs.
    			Playlist.prepareComparison();
    			// When the service already holds a list equal to the current one, no remapping is
    			// needed and only the player state is copied below.
    			if (!servicePlaylist.isEqualTo(playlist)) {
    				// A different playlist stays with the service, and the new list is not handed
    				// over.
    				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// The service's index is kept when it still points at the playing item;
    				// otherwise the item is looked up in the new list, first by item and then by
    				// uri. Example: the service is at index 3, but the playing item now sits at
    				// index 5 of the new list, so indexOf gives 5.
    				int track = servicePlaylist.getCurrentIndex();
    				if (track == -1
    				  || !AudioItem.isSame(servicePlaylist.getItem(track), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						track = newPlaylist.indexOf(currentItem);
    						if (track == -1) {
    							track = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						track = -1;
    					}
    				}
    				// An index of -1, or one out of range, leaves the new list's current index as
    				// it was.
    				if (newPlaylist.isValidIndex(track)) {
    					newPlaylist.setCurrentIndex(track);
    				}
    			}
    			// Copying the service's state lets the rows show playing or paused for the
    			// matching track.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }
    
    // true when the cache service holds a downloaded copy of the given uri
    boolean isCachedFile(String uri) {
    	return cacheService != null && uri != null && uri.length() > 0
    	  && new File(cacheService.getLocalPath(uri)).exists();
    }
    
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Package-private so the receivers can reach it. onStop nulls it and updateControls looks it
	 * up again, so code using it must allow for null.
	 */
	SeekBar seekBar;
    TextView currentTimeView;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Play state counts only when this activity's playlist is the one the service holds; for any
     * other list the Play button shows. Exactly one of the two buttons is visible whenever both
     * are found.
     */
    private void updatePlayPauseButtons(boolean playing) {
    	if (playing && isPlayingHere()) {
    		playing = true;
    	} else {
    		playing = false;
    	}
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (playing) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
        if (pauseButton != null) {
        	if (playing) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * A null uri counts as already known, so onPrepareDialog shows empty info rather than
     * fetching.
     */
    private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
    }
    
    /**
     * Sets the index on the local list, gives that list to the service with autoplay off, then
     * sends the play action with the track index. When the service is not bound yet, the same
     * intent is used to bind, and onServiceConnected calls updateControls.
     */
    private void playTrackAt(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
    	// The item comes from the adapter, so position must be a valid row of the list.
    	AudioItem item  = (AudioItem)getListAdapter().getItem(position);
    	if (item != null && audioService != null) {        	
			audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", position);
			startService(intent);
            // Clearing titleView makes updateControls call setTrackTitle with the service's
            // now-playing text on its next run.
            titleView = null;
    		if (!serviceBound) {
	    		bindRequested = true;
	    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			updateControls();
    		}
    	}
    }
    
    /**
     * A single Toast is reused, so quick taps on shuffle or repeat replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    
    private void showToast(String text) {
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
    
    private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
    
	private TextView totalTimeView;

    private void setTotalTime(String time) {
    	if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(time);
    	}
	}

    final void setCurrentTime(String time) {
    	if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
	}
    		
    /**
     * While playback is paused the indicator keeps running this Runnable, which flips the current
     * time between visible and invisible; each state handler that stops the blink makes the view
     * visible again.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Runnable() {
    	public void run() {
    		// toggles the current time display while playback is paused
    		if (currentTimeView != null) {
    			currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE
    			  ? View.INVISIBLE : View.VISIBLE);
    		}
    	}
    });
    
	private TextView titleView;
	
    /**
     * statusText is updated even when the title view is missing, so the value is still saved and
     * compared later.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	if (titleView == null) {
    		titleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (titleView != null) {
    		titleView.setText(title);
    	}
	}
    
    /**
     * Stores the first visible row and its pixel offset, which populateList passes to
     * setSelectionFromTop. Example: row 7 first with its top 12 px above the list gives listIndex
     * 7 and listTop -12. With a playlist, the player state name and the current index are stored
     * as well.
     */
    private void saveListState() {
	    int index = getListView().getFirstVisiblePosition();
	    View itemView = getListView().getChildAt(0);
	    int top = (itemView == null) ? 0 : itemView.getTop();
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
		        // commit writes synchronously, so the values are on disk before onPause returns.
		        editor.commit();
	    	}
	    }    	
    }
    
    /**
     * Runs every 1000 ms only while the service is playing; once playback stops or pauses it does
     * not post itself again, and updateControls starts it once more. A position of -1 shows 0:00.
     */
    Runnable progressUpdater = new Runnable() { 
		public void run() {
			if (audioService != null) {
		    	if (seekBar != null) {
		    		if (audioService.isPlaying()) {
			    		int progress = audioService.getPosition();
			    		if (progress != -1) {
			        		seekBar.setProgress(progress);
			        		setCurrentTime(TimeFormatter.format(progress));
				    	} else {
				    		seekBar.setProgress(0);
				    		setCurrentTime("0:00");
				    	}
			    		if (audioService.isPlaying() && seekBar != null) {
			    			seekBar.postDelayed(this, 1000L);
			    		}
		    		}
		    	}
			}
		} 
	};
    
    /**
     * True only when a service is bound, a playlist exists and the service holds this same
     * playlist. Receivers and buttons use it to tell playback of this list apart from any other.
     */
    final boolean isPlayingHere() {
    	return audioService != null
    		&& playlist != null
    		&& playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private static final int DIALOG_ABOUT = 0;

    /**
     * Builds a named, empty playlist, places it in the manager's static slot, then sends the
     * resource array ids for files, titles, descriptions and types so the manager can fill it and
     * save it. The spinner stays up until EXPANDED or an ERROR broadcast arrives. If the builder
     * returns null, a toast is shown and the rows are filled from the current list.
     */
    private void startPlaylistManagerActionExpand(Intent intent) {
        Playlist playlist = new PlaylistExpander(this)
		  .setName("Audio145990/playlist_608572_608504_145990")
		  .setSource(PlaylistSource.AUTOMATIC)
		  .setPlayOrder(getPlayOrder())
		  .setRepeatMode(getRepeatMode())
		  .setOwner(getClass().getName())
		  .build();
        if (playlist != null) {
        	Audio145990_PlaylistManager.setCurrentPlaylist(playlist);
        	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Audio145990_track_files);
    	    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
    			  R.array.Audio145990_track_titles);
    	    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    			  R.array.Audio145990_track_descriptions);
    	    intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    			  R.array.Audio145990_track_types);
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
            		"Audio145990_playlist.json");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	populateList(getListView());
        }
    }
    
    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it once with MenuHelper's
     * value.
     */
    int themeId = -1;
    		    
    final void expandPlaylist() {
	    // Uses the application context, so the intent does not hold on to this activity.
	    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.EXPAND",
	            null, getApplicationContext(), Audio145990_PlaylistManager.class);
	    startPlaylistManagerActionExpand(intent);
    }
    
    // playlist state
    final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
    	SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
	        repeatMode =
	          RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    }
    	if (repeatMode == null) {
	    	if (playlist != null) {
	    		repeatMode = playlist.getRepeatMode();
	    	} else if (audioService != null) {
        		repeatMode = audioService.getRepeatMode();
        	} else {
	    		repeatMode = RepeatMode.OFF;
	    	}
    	}
    	return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, using the PLAYLIST_MODE key written by setPlayOrder, with
     * SEQUENTIAL as the default.
     */
    final PlayOrder getPlayOrder() {
    	PlayOrder playOrder = null;
    	SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
	        playOrder =
	          PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	    }
    	if (playOrder == null) {
	    	if (playlist != null) {
	    		playOrder = playlist.getPlayOrder();
	    	} else if (audioService != null) {
        		playOrder = audioService.getPlayOrder();
        	} else {
	    		playOrder = PlayOrder.SEQUENTIAL;
	    	}
    	}
    	return playOrder;
    }

    /**
     * When true, populateList starts track 0 once the list and service are both ready, then clears
     * it. onCreate resets it to false.
     */
    boolean pendingTrackSelect;

    // playlist actions
    final void savePlaylist() {
    	// The list travels through the manager's static slot; it is set before the service is
    	// started so it is in place when the SAVE action is handled.
    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.action.SAVE",
          		null, this, Audio145990_PlaylistManager.class);
      	intent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
      		  "Audio145990_playlist.json");
      	Audio145990_PlaylistManager.setCurrentPlaylist(playlist);
      	startService(intent);
    }
    	    	
    // Service management

    AudioService audioService;
    /**
     * Set together with serviceBound when the connection comes up and cleared on disconnect.
     */
    boolean serviceConnected;
    private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			audioService = (AudioService)((ServiceBinder)service).getService();        		                    
	        serviceConnected = true;
	        serviceBound = true;
			// The activity's list goes to the service only when the service is stopped, holds no
			// list or holds this one, so binding never takes over playback of another list.
			if (playlist != null && (audioService.isStopped() || audioService.getPlaylist() == null
			  || playlist.isSamePlaylist(audioService.getPlaylist()))) {
				audioService.setPlaylist(playlist);
			}
	        updateControls();
	        // Whichever of the two services connects second links them, since both connection
	        // callbacks set audioCacheService.
	        if (cacheService != null) {
	        	audioService.audioCacheService = cacheService;
	        }
			if (playlist != null) {
		        updateShuffleIcon(getPlayOrder());
		        updateRepeatIcon(getRepeatMode());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
	        // Both flags and the reference are cleared, so later code sees no service until a new
	        // bind.
	        serviceBound = false;
	        serviceConnected = false;	        
	        audioService = null;
		}
    	
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// The cache service is kept for direct calls; while it is null, the context-menu
			// actions fall back to intents.
			cacheService = (AudioCacheService)((ServiceBinder)service).getService();        		                    
			if (audioService != null) {
				audioService.audioCacheService = cacheService;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
	        cacheService = null;
		}
    	
    };

    private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
    /**
     * bindRequested is set when bindService is called, so onStart does not bind twice before the
     * connection arrives; onStop unbinds when either flag is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Created while the activity is built, so it posts to the main thread's looper; showTrackInfo
     * and onPrepareDialog use it to run dialog work there.
     */
    private final Handler handler = new Handler();
	private PlayerType playerType = PlayerType.STREAM;
	private int rotation = -1;
	AudioCacheService cacheService;
	PlaylistLoadTask playlistTask;

    // Actionbar management
	void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
    
    /**
     * Looks up the seek bar again on every call. It is enabled only while this list is playing,
     * with the maximum set to the track's duration. The position and total time are filled, with
     * 0:00 standing in for a value of -1, and progressUpdater is scheduled while playing.
     */
    final void updateControls() {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	    	if (audioService != null && isPlayingHere()) {
	            seekBar.setEnabled(true);
	    		if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
				    if (titleView == null) {
				    	setTrackTitle(audioService.getNowPlayingText());
				    }
	    			int position = audioService.getPosition();
	    			if (position != -1) {
	    				seekBar.setProgress(position);
			    		setCurrentTime(TimeFormatter.format(position));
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
	    			if (audioService.isPlaying()) {
	        			seekBar.postDelayed(progressUpdater, 1000L);
	    			}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
	    		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	    			@Override
	    			public void onProgressChanged(SeekBar seekBar, int progress,	
	    			  boolean fromUser) {
	    				// Only drags by the user seek, so the setProgress calls from
	    				// progressUpdater and the receiver do not feed back into the player.
	    				if (fromUser) {
	    					if (audioService != null
	    					  && audioService.hasTrack()) {
	    						audioService.seekTo(progress);
	    					}
	    				}
	    			}
	    			
		    		@Override
		    		public void onStartTrackingTouch(SeekBar seekBar) {
		    		}
		    
		    		@Override
		    		public void onStopTrackingTouch(SeekBar seekBar) {
		    		}
	    		});
	    		updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	            seekBar.setEnabled(false);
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
	  
    /**
     * Play hands the current list to the service and starts it at the list's current index, or 0
     * when there is no list. Pause and stop send the matching actions. Previous and next go to the
     * service while this list is playing; otherwise they only move the list's cursor and redraw
     * the rows.
     */
    @Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
		        	audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingHere()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
				    if (playlist != null) {
					    playlist.previous();
					    BaseAdapter adapter = (BaseAdapter)getListAdapter();
				        if (adapter != null) {
				        	adapter.notifyDataSetChanged();
				        }
					} else {
				    	Toast.makeText(this, R.string.error_no_playlist,
				    			Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingHere()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
				    if (playlist != null) {
					    playlist.next(AdvanceReason.MANUAL);
					    BaseAdapter adapter = (BaseAdapter)getListAdapter();
				        if (adapter != null) {
				        	adapter.notifyDataSetChanged();
				        }
				    } else {
				    	Toast.makeText(this, R.string.error_no_playlist,
				    			Toast.LENGTH_LONG).show();
				    }
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders and shows a toast; setPlayOrder reshuffles and
				// stores the choice.
				PlayOrder order = getPlayOrder();
				if (order == PlayOrder.SEQUENTIAL) {
					String message = getString(R.string.audio_shuffle_is_on);
					setPlayOrder(PlayOrder.SHUFFLE, message);
				} else {
					String message = getString(R.string.audio_shuffle_is_off);
					setPlayOrder(PlayOrder.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
				// mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					String message = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);
					break;
				case ONE_TRACK:
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
				case ALL_TRACKS:
					message = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
				default:
					break;
				}
			}
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the row position that onCreateContextMenu stored, and the group id
        // picks the action. An id of -1, or a group not handled here, goes to the superclass.
        boolean result = true;
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (groupId) {

            // Group ids select the action. This class adds groups 1, 2, 3, 4, 6, 12 and 13 in
            // onCreateContextMenu.
            case 1: // set ringtone
            	if (ringtoneEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_RINGTONE);
            	}
	        	break;
            case 2: // set notification sound
            	if (notificationEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            case 3: // set alarm sound
            	if (alarmEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_ALARM);
            	}
            	break;

            case 4: // share
            	if (contextShareEnabled) {
            		Intent shareIntent;
            		if (playlist != null) {
            			AudioItem item2 = playlist.getItem(position);
            			if (item2 != null) {
            				String text = getNowPlayingText(item2);
            				if (text.length() == 0) {
            					text = getString(R.string.listening_to,
            					  MenuHelper.getAppTitle(this, themeId));
            				}
            				shareIntent = new Intent(Intent.ACTION_SEND);
            				shareIntent.setType("text/plain");
            				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            			} else {
            				Toast.makeText(this, R.string.error_could_not_get_selected_item,
            						Toast.LENGTH_LONG).show();
            				shareIntent = null;
            			}
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist,
            					Toast.LENGTH_LONG).show();
            			shareIntent = null;
            		}
            		if (shareIntent != null) {
            			startActivity(shareIntent);
            		}
            	}
            	break;
            // Starts the two-dialog flow: the progress dialog's onPrepareDialog picks a fetch task
            // for trackInfoItem, and the result opens the track-info dialog.
            case 6: // track info
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				item2.getTrackType().isLiveStream();
        				trackInfoItem = item2;
            			showDialog(DIALOG_GETTING_TRACK_INFO);	
    				}
                }
            	break;
                        
            // Download with autoplay. Only cacheable, non-live items qualify, and without a bound
            // cache service the request goes to AudioCacheService as an intent.
            case 11: // download and play
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				if (item2.isCacheable()) {
                    		if (!item2.getTrackType().isLiveStream()) {        		
		        				if (cacheService != null) {
			        				cacheService.startDownload(item2.getUri(), false, true);
		        				} else {
							        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
							        	null, getApplicationContext(), AudioCacheService.class);
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item2.getUri());
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", true);							     
							        startService(intent);
		        				}
                    		}
        				}
        			}
                }
            	break;
            // Same as the case above, but autoplay is off.
            case 12: // download
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				if (item2.isCacheable()) {
                    		if (!item2.getTrackType().isLiveStream()) {        		
		        				if (cacheService != null) {
			        				cacheService.startDownload(item2.getUri(), false, false);
		        				} else {
							        Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DOWNLOAD",
							        	null, getApplicationContext(), AudioCacheService.class);
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item2.getUri());
							        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);							     
							        startService(intent);
		        				}
                    		}
        				}
        			}
                }
            	break;
            // Cancelling needs a bound cache service; unlike download and delete, there is no
            // intent fallback.
            case 13:
        		if (playlist != null && cacheService != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				cacheService.cancelDownload(item2.getUri());
        			}
              	}
            	break;
            case 14:
        		playTrackAt(position);
            	break;
            case 15: // play
        		playTrackAt(position);
            	break;
            // Pause and stop act only when the row is the current track of the playlist the
            // service holds, so the same entries on any other row do nothing.
            case 16: // pause
        		if (audioService != null && playlist != null) {
        			boolean currentTrack;
        			if (playlist.isSamePlaylist(audioService.getPlaylist())
        			  && playlist.isCurrentIndex(position)) {
        				currentTrack = true;
        			} else {
        				currentTrack = false;
        			}
        			if (currentTrack) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
        			}
                }
            	break;
            case 17: // stop
        		if (audioService != null && playlist != null) {
        			boolean currentTrack;
        			if (playlist.isSamePlaylist(audioService.getPlaylist())
        			  && playlist.isCurrentIndex(position)) {
        				currentTrack = true;
        			} else {
        				currentTrack = false;
        			}
        			if (currentTrack) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
        			}
                }
            	break;
      
            case 18:
        		if (audioService != null && playlist != null) {
        			boolean currentTrack;
        			if (playlist.isSamePlaylist(audioService.getPlaylist())
        			  && playlist.isCurrentIndex(position)) {
        				currentTrack = true;
        			} else {
        				currentTrack = false;
        			}
        			// The rows are redrawn only when the cached position was reset or the current
        			// track was rewound.
        			boolean deleted = false;
        			// For the current track, playback is also sought back to 0; for any other
        			// track, only the saved cache position is reset.
        			if (currentTrack) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);
        				audioService.seekTo(0);
    					if (cacheService != null) {
    						cacheService.setProgress(playlist.getItemUri(position), 0);
    					}
    					deleted = true;
        			} else {
    					if (cacheService != null) {
    						cacheService.setProgress(playlist.getItemUri(position), 0);
    						deleted = true;
    					}
                    }
        			if (deleted) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
        			}
                }
            	break;
            // Deletes the cached copy through the bound service or, when none is bound, through a
            // DELETE intent.
            case 19: // delete cached copy
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				if (cacheService != null) {
	        				cacheService.removeFile(item2.getUri());
        				} else {
						    Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCache.action.DELETE",
						      null, getApplicationContext(), AudioCacheService.class);
						    intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", item2.getUri());
						    startService(intent);
        				}
    				}
                }
            	break;
        
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Sets up the controls and the action bar, restores any saved dialog and status state,
	    // then gets the playlist. Unless the manager is busy, an expandable list is loaded through
	    // the manager and any other list is built here from the resource arrays.
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	// With NO_ID the inflated root keeps the id from its own layout, so lookups such as
        	// R.id.play keep working.
        	viewStub.setInflatedId(View.NO_ID);
	        View root = viewStub.inflate();
	        if (root == null) {
	        	viewStub.setVisibility(View.GONE);
	        } else {
		        final TextView trackTitle = (TextView)root.findViewById(R.id.track_title);
		        if (trackTitle != null) {
		        	try {
		        		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
		        	} catch (IllegalArgumentException e) {
		        		// keep the layout's text color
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
        
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null) {
		    button.setOnClickListener(this);
		}
		button = (ImageButton)this.findViewById(R.id.next);
        if (button != null) {
		    button.setOnClickListener(this);
		}
        View indicator = this.findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
        	indicator.setOnClickListener(this);
        }
		indicator = this.findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
        	indicator.setOnClickListener(this);
        }
        
        if (themeId == -1) {
        	themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
		    MenuHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(),
        			R.drawable.audio145990_background_image);
        }
        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	// ARGB color whose alpha byte 0x7f lets the background image show through about
        	// half-way.
        	backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        // Becomes true when a pending track-info item is restored; like showingTrackInfo, it
        // forces the zero max-age load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        lastHtml = savedInstanceState.getString("LastBad7Html");
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        if (trackInfoItem != null) {
	        	gettingTrackInfo = true;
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
	        startProgressWhenReady = 
	          savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction =
	          savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable =
	          savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingTrackSelect = false;
	    // While the manager is loading or expanding, the result arrives later through
	    // PlaylistManagerReceiver, so no new request is made.
	    if (!Audio145990_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable =
	        		Playlist.isExpandable(this, R.array.Audio145990_track_types,
	        				R.array.Audio145990_track_files);
        	if (playlistExpandable) {
	        	needRefreshAction = true;
        		long maxAge;
	            // A dialog that was open or pending asks for 0 ms; otherwise one day is passed,
	            // 86,400,000 ms.
	            if (showingTrackInfo || gettingTrackInfo) {
	            	maxAge = 0L;
	            } else {
	            	maxAge = 1000L * 60L * 60L * 24L;
	            }
		        startPlaylistLoad(maxAge);
        	} else {
        		// A non-expandable list is built synchronously from the four resource arrays and
        		// shown at once.
        		playlist = new PlaylistExpander(this)
        		.setName("Audio145990/playlist_608572_608504_145990")
       			.setTracks(this,
        		  R.array.Audio145990_track_files,
        		  R.array.Audio145990_track_titles,
        		  R.array.Audio145990_track_descriptions,
        		  R.array.Audio145990_track_types)
          		  .setSource(PlaylistSource.AUTOMATIC)
          		  .setPlayOrder(getPlayOrder())
          		  .setRepeatMode(getRepeatMode())
          		  .setOwner(getClass().getName())
          		  .build();
	        	populateList(listView);
        	}
	    } else {
    		// On a fresh start the expandable flags are computed here; after recreation they come
    		// from the saved state.
    		if (savedInstanceState == null) {
		        needRefreshAction = playlistExpandable =
	        		Playlist.isExpandable(this, R.array.Audio145990_track_types,
	        				R.array.Audio145990_track_files);
    		}
	        if (Audio145990_PlaylistManager.isExpanding(this)) {
	        	showProgress();
	        }
	    }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
	    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	    ThemeHelper.apply(this);
                
        // Stores the display rotation at creation time.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is stored as the item id of each entry, and onContextItemSelected adds
		// listOffset back to it. An invalid index adds no entries and no header.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				String title = item.getTitle();
				menu.setHeaderTitle(title);
			    // The track-info entry is added whenever the row has an item.
			    menu.add(6, info.position, 0,
						  R.string.audio_context_menu_track_info);
			    // Groups 12 and 13 download a remote file into the cache and cancel that.
			    if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
				    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
			    }
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs isWifiOnlyDevice to return true; notification, alarm
			// and share depend only on their flags.
			if (ringtoneEnabled && isWifiOnlyDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * A null or empty value hides the heading, divider line and text together; a non-empty value
	 * shows all three.
	 */
	private void prepareTrackInfoLabel(View trackInfoDialogView, int labelId, int lineId, 
		  int textFieldId, String fieldValue) {
		final View heading = trackInfoDialogView.findViewById(labelId);
		final View line = trackInfoDialogView.findViewById(lineId);
		final TextView text = (TextView)trackInfoDialogView.findViewById(textFieldId);
  		if (fieldValue != null && fieldValue.length() > 0) {
			if (heading != null) {
				heading.setVisibility(View.VISIBLE);
			}
			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
			if (text != null) {
				text.setText(fieldValue);
				text.setVisibility(View.VISIBLE);
			}
  		} else {
			if (heading != null) {
				heading.setVisibility(View.GONE);
			}
			if (line != null) {
				line.setVisibility(View.GONE);
			}
			if (text != null) {
				text.setVisibility(View.GONE);
			}
  		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are cached per id until removeDialog is called, so onCreateDialog runs
		// only for the first show after each removal.
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
		    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
		    	null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
		    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    		// OK and cancel both clear the flag and the scroll, then remove the dialog, so
		    		// the next show rebuilds it with new content.
		    		public void onClick(DialogInterface dialogInterface, int which) {
		    			showingTrackInfo = false;
		    			trackInfoScrollY = 0;
		    			removeDialog(DIALOG_TRACK_INFO);
		    		}
		    	})
		    	.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    		public void onCancel(DialogInterface dialogInterface) {
		    			showingTrackInfo = false;
		    			trackInfoScrollY = 0;
		    			removeDialog(DIALOG_TRACK_INFO);
		    		}
		    	})
		    	.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Cancelling stops the fetch and clears trackInfoItem, so it is not saved and
				// restored as pending.
				public void onCancel(DialogInterface dialogInterface) {
					if (metadataTask != null) {
						metadataTask.cancel(true);
						metadataTask = null;
					}
					trackInfoItem = null;
				}
			});
			dialog = progressDialog;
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
		// The share intent is built once, when the menu is created, from whatever is playing at
		// that moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}				
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable lists; a spinner that was asked for before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
   protected void onDestroy() {
	   LifecycleHelper.onDestroy(this);
       super.onDestroy();
       AudioService previousAudioService = audioService;
       // A running fetch is cancelled so that its callback finds no dialog to update.
       if (metadataTask != null) {
  	   		metadataTask.cancel(true);
  	   		metadataTask = null;
       }
       trackInfoItem = null;
       audioService = null;
       // Dropping both drawables releases the background image along with the activity.
       if (backgroundImage != null) {
    	   backgroundImage.setImageDrawable(null);
    	   backgroundImage.setBackgroundDrawable(null);
		   backgroundImage = null;
       }
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position is turned into a playlist index; a negative result starts nothing.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * While the service has a track, the text is "listening to" the now-playing text, which is
	 * skipped when it reads "no track", followed by the item uri when the item is remote. Without
	 * a track it falls back to the list's current item, then to the app title. Example: a service
	 * track "Song" from a local item gives just the "listening to Song" text.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				String noTrackString = getString(R.string.no_track);
				if (!title.equals(noTrackString)) {
					trackTitle = getString(R.string.listening_to, title);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
	    	trackTitle = getNowPlayingText(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			String station = MenuHelper.getAppTitle(this, themeId);
			trackTitle = getString(R.string.listening_to, station);
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		
		return shareIntent;
	}
	   
    /**
     * Uses the title, or the uri when the title is empty. Only a titled item gets the bracketed
     * artist, album and year and a trailing uri for remote items. Example: title "A", artist "B",
     * album "C" gives "A (B, C)". The result always goes through the listening_to format.
     */
    private String getNowPlayingText(AudioItem item) {
    	String text;
    	
    	if (item != null) {
    		text = item.getTitle();
    		boolean haveTrackInfo = false;
    		if (text != null && text.length() > 0) {
    			haveTrackInfo = true;
    		} else {
            	String trackPath = item.getUri();
            	if (trackPath != null && trackPath.length() > 0) {
            		text = item.getUri();
            	} else {
            		text = "";
            	}
    		}
    		if (haveTrackInfo) {
    			String trackArtist = item.getArtist();
    			String trackAlbum = item.getAlbum();
    			String trackYear = item.getYear();
    			boolean haveTrackArtist = trackArtist != null && trackArtist.length() > 0;
    			boolean haveTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;
    			boolean haveTrackYear = trackYear != null && trackYear.length() > 0;
    			if (haveTrackArtist || haveTrackAlbum || haveTrackYear) {
    				text += " (";
    				if (haveTrackArtist) {
    					text += trackArtist;
    					if (haveTrackAlbum) {
    						text += ", " + trackAlbum;
    					}
    					if (haveTrackYear) {
    						text += ", " + trackYear;
    					}
    				} else if (haveTrackAlbum) {
    					text += trackAlbum;
    					if (haveTrackYear) {
    						text += ", " + trackYear;
    					}
    				} else if (haveTrackYear) {
    					text += trackYear;
    				}
    				text += ")";
    			}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
    		}
    	} else {
    		text = "";
    	}
    	return getString(R.string.listening_to, text);
	}
    
	@Override
	protected void onPause() {
	   	// Saves the scroll position on every pause, so populateList can restore it the next time
	   	// the list is filled.
	   	LifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog. For the track-info dialog it fills the view from the trackInfo
		// fields and hides the empty rows; for the progress dialog it starts the fetch that fits
		// the item.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (trackInfoTitleView != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
							trackInfoTitleView.setText(getString(R.string.track_has_no_title));
						} else {
							trackInfoTitleView.setText(trackInfoTitle);
						}
					}
					prepareTrackInfoLabel(trackInfoView, R.id.artist_heading, R.id.artist_line,
		    			R.id.artist_text, trackInfoArtist);
					prepareTrackInfoLabel(trackInfoView, R.id.album_heading, R.id.album_line, 
			    		R.id.album_text, trackInfoAlbum);
					prepareTrackInfoLabel(trackInfoView, R.id.year_heading, R.id.year_line,
			    		R.id.year_text, trackInfoYear);
					prepareTrackInfoLabel(trackInfoView, R.id.shoutcast_heading, R.id.shoutcast_line,
			    		R.id.shoutcast_text, trackInfoShoutcast);
					prepareTrackInfoLabel(trackInfoView, R.id.description_heading, R.id.description_line,
			    		R.id.description_text, trackInfoDescription);
					// restore the scroll position when a description is shown
					if (trackInfoDescription != null && trackInfoDescription.length() > 0
					  && trackInfoView.findViewById(R.id.description_text) != null) {
						// The scroll is posted so it runs after layout, when the ScrollView knows
						// its content height.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
		    				scrollView.post(new Runnable() { 
		    		            public void run() { 
		    		            	scrollView.scrollTo(0, trackInfoScrollY);
		    		            } 
		    		        });    
						}
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			final AudioItem item = trackInfoItem;
			if (item != null) {
		    	// A live stream whose uri is new gets a MetadataFetchTask; a stream known to give
		    	// no metadata shows the empty result at once.
		    	if (item.getTrackType().isLiveStream()) {
		    		if (isNewHtml(item.getUri())) {
				    	trackInfoItem = item;
				    	TrackLoadCallback callback = new TrackLoadCallback(item);
				    	MetadataFetchTask loadTask = new MetadataFetchTask(callback);
				    	metadataTask = loadTask;
				    	loadTask.execute(new String[] { item.getUri() });
		    		} else {
		    			showTrackInfo(item, TrackMetadata.empty());
		    		}
		    	} else {
			    	trackInfoItem = item;
			    	ShowTrackInfoCallback callback = new ShowTrackInfoCallback(item);
			    	if (item.isAsset()) {
				    	AssetMetadataTask loadTask = new AssetMetadataTask(callback);
				    	metadataTask = loadTask;
				    	try {
				    		String filePath = item.getUri();
				    		String folderPath = playlist != null ? playlist.getFolder() : null;
				    		// An asset path is taken relative to the playlist folder. Example:
				    		// folder "music" and uri "a.mp3" give "music/a.mp3".
				    		if (folderPath != null && !"".equals(folderPath)) {
				    			filePath = folderPath + "/" + filePath;
				    		}
					    	AssetFileDescriptor fd = getAssets().openFd(filePath);
					    	loadTask.execute(new AssetFileDescriptor[] { fd });
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    		metadataTask = null;
				    	    trackInfoItem = null;
							if (handler != null) {
						    	handler.post(new Runnable() {
						    	public void run() {
						    		removeDialog(DIALOG_GETTING_TRACK_INFO);
						    		setTrackInfo(item, null);
						    		showingTrackInfo = true;
						    		showDialog(DIALOG_TRACK_INFO);
								}
							});
					    	}
				    	}
			    	} else {
				    	StreamInfoTask loadTask = new StreamInfoTask(callback);
				    	metadataTask = loadTask;
				    	loadTask.execute(new String[] { item.getUri() });
			    	}
		    	}
			} else {
		    	// With no pending item, for example after a cancel, the progress dialog is only
		    	// dismissed; the removal is posted so it runs after this prepare call returns.
		    	if (handler != null) {
			    	handler.post(new Runnable() {
			    		public void run() {
					    	removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
			    	});
		    	}
			}
			break;
		}
		default:
			break;
		}
	} 

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				indicator.setImageDrawable(
				  getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(
				  getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(
					  getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Shuffles the local list and sets the order on the service's list, shuffling that one too
	 * unless hasSameOrder reports that it already matches the local list. The order is stored
	 * under PLAYLIST_MODE, which getPlayOrder reads.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
	    if (audioService != null) {
		    servicePlaylist = audioService.getPlaylist();
	    }
	    if (servicePlaylist != null) {
	    	servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean matchingPlaylist;
				if (playlist != null) {
					matchingPlaylist = servicePlaylist.hasSameOrder(playlist);
				} else {
					matchingPlaylist = false;
				}
				if (!matchingPlaylist) {
					servicePlaylist.shuffle();
				}
			}
	    }
		updateShuffleIcon(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * The mode goes to the service and the local list, is stored under REPEAT_MODE for
	 * getRepeatMode, and a toast is shown only when text is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.example.musicapp.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// startedActivity really means "handled". The shuffle entries leave it false, so they also
		// pass through MenuHelper and the superclass; the repeat entries count as handled only
		// when a playlist exists.
		boolean startedActivity = false;
		
		int id = item.getItemId();
        if (id == R.id.stop) {
        	if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
        	startedActivity = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first, so the rows can return to it once the
            // re-expanded list arrives.
            saveListState();
            expandPlaylist();
        	startedActivity = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
        	startedActivity = true;
        } else if (id == R.id.shuffle_mode_on) {
        	setPlayOrder(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
        	setPlayOrder(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		startedActivity = true;
            }
        } else if (id == R.id.repeat_mode_single) {
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		startedActivity = true;
            }
		} else if (id == R.id.repeat_mode_all) {
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		startedActivity = true;
            }
		} else if (id == R.id.goto_current_track) {
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
	    		.show();
    		startedActivity = true;
		}
		return startedActivity || MenuHelper.handleOptionsItem(this, item)
		  || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored order and repeat mode, so the menu
		// follows changes made with the indicator buttons.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getPlayOrder();
				int menuId;
				if (order == PlayOrder.SEQUENTIAL) {
					menuId = R.id.shuffle_mode_off;
				} else {
					menuId = R.id.shuffle_mode_on;
				}
				MenuItem item = subMenu.findItem(menuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId;
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = subMenu.findItem(menuId);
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
		// Only expandable lists go back to the manager: an EXPANDED status expands again, and a
		// SAVED status loads the saved file with a one-day max age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145990_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
	    		startPlaylistLoad(1000L * 60L * 60L * 24L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // The list state is held until onResume, by which time the adapter has been set and the
	    // ListView can take the state.
	    listState = savedInstanceState.getParcelable("listState");
    }
	
	private Parcelable listState;

	@Override
	protected void onResume() {
		super.onResume();
	    if (listState != null) {
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
		}
	    LifecycleHelper.onResume(this);
	}

	private boolean retainingConfig;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Every key written here is read back in onCreate or onRestoreInstanceState under the same
	    // name.
	    super.onSaveInstanceState(outState);
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
	    
	    if (trackInfoItem != null) {
	    	outState.putParcelable("GettingTrackInfo", trackInfoItem);
	    }
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the view only while the dialog shows; otherwise the key is left
		// out and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
			    	trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY); 
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

	    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
  
	    outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		// Each bind and each receiver is guarded by a null check or a flag, so a repeated onStart
		// does not register twice. updateControls runs last, after any service already connected.
		super.onStart();
		LifecycleHelper.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
    	if (!serviceBound && !bindRequested) {
    		bindRequested = true;
	    	Intent intent = new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, this,
	    		  AudioService.class);
	      	intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
	    if (audioServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter(
				    "com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		    // Receivers take the activity in their constructor, except the cache receiver below,
		    // whose field is set before it is registered.
		    audioServiceReceiver = new AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
			    registerReceiver(audioServiceReceiver, intentFilter);
		    }
	    }
	    if (ringtoneReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter(
		    	"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    	ringtoneReceiver = new SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) {
			    registerReceiver(ringtoneReceiver, intentFilter);
		    }
	    }
	    if (playlistManagerReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter(
		    	"com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.Audio145990.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	playlistManagerReceiver = new PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
			    registerReceiver(playlistManagerReceiver, intentFilter);
		    }
	    }
	    // The cache service is bound together with its receiver, and onStop lets both go.
	    if (audioCacheServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter(
		    	"com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.STATUS_CHANGE");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DOWNLOADED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.DELETED");
		    intentFilter.addAction("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		    audioCacheServiceReceiver = new AudioCacheServiceReceiver();
		    audioCacheServiceReceiver.activity = this;
		    registerReceiver(audioCacheServiceReceiver, intentFilter);
		    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    updateControls();
	}

	/**
	 * Cancels the cache-state task, whose cache service is gone or has reported since it started.
	 */
	static void clearCacheState(Audio145990 activity) {
		if (activity.cacheSyncTask != null) {
			activity.cacheSyncTask.cancel(true);
			activity.cacheSyncTask = null;
		}
	}

	/**
	 * Runs the cache-state task afresh, so the rows follow what the cache service last reported.
	 */
	void refreshCacheState() {
		clearCacheState(this);
		// A new task is made on every call; the old one is cancelled first, so only one runs at a
		// time.
		cacheSyncTask = new CacheSyncAsyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}
	
	@Override
	protected void onStop() {
        // An expandable list is saved unless the manager is still saving or expanding. Then the
        // cache task is cancelled, the audio service unbound and every receiver unregistered.
        super.onStop();
        if (playlistExpandable) {
    		if (!Audio145990_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
        }
		if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
	    if (serviceBound || bindRequested) {
	        unbindService(audioConnection);
	        serviceBound = false;
	        bindRequested = false;
	    }
	    if (audioServiceReceiver != null) {
		    unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
	    }
	    if (ringtoneReceiver != null) {
		    unregisterReceiver(ringtoneReceiver);
		    ringtoneReceiver = null;
	    }
	    if (playlistManagerReceiver != null) {
		    unregisterReceiver(playlistManagerReceiver);
		    playlistManagerReceiver = null;
	    }
	    if (audioCacheServiceReceiver != null) {
		    unregisterReceiver(audioCacheServiceReceiver);
		    audioCacheServiceReceiver = null;
		    // The cache service is unbound only here, together with its receiver, matching onStart
		    // where the two were set up together.
		    unbindService(cacheConnection);
	    }
 	    // The cached views are dropped so that the next onStart and updateControls look them up
 	    // again.
 	    titleView = null;
 	    seekBar = null;
	    hideProgress();
	    LifecycleHelper.onStop(this);
	}
	
    private CacheSyncAsyncTask cacheSyncTask;
    
    private boolean isWifiOnlyDevice() {
  	  // Returns true when no TelephonyManager is available or the phone type is anything but
  	  // PHONE_TYPE_NONE; the ringtone menu entry and setRingtone both depend on this result.
  	  TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
  	  return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioServiceInstance = audioService;
    }
    
}
