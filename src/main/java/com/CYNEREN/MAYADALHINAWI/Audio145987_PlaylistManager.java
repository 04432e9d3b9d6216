/*
 * Loads, expands and saves one playlist kept in a static field, handling one intent at a time on
 * the IntentService worker thread. LOAD reads a file through PlaylistStore and rejects it if it is
 * older than a maximum age. EXPAND builds a new playlist from the current one plus string-array
 * resources through PlaylistExpander, and can save the result. SAVE writes the current playlist.
 * Each step records its status in a field and in SharedPreferences, so the static helpers can
 * report progress to other components. Results go out as broadcasts, and a CANCEL intent sets
 * flags in onStartCommand that the worker checks.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145987_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives a single service instance while the process lives. A successful LOAD
	 * or EXPAND replaces it, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist playlist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy change its state on the main thread while the
	 * worker thread may be using it.
	 */
	private volatile PlaylistStore storage = null;

	private volatile PlaylistExpander expander = null;
	
	/**
	 * Last status this instance set; broadcastError sends it as the STATUS extra, and it mirrors
	 * the value persisted by setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Only set to true, and nothing in this class resets it, so once a CANCEL arrives every later
	 * LOAD or EXPAND on this instance is reported as cancelled.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Null until a LOAD or EXPAND succeeds or setPlaylist is called.
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Returns null when nothing is read: the load was cancelled or failed, or the file is stale,
	 * missing or unreadable. A cancelled or failed load leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long h_MaxElapsedTime) {
		Playlist m_PlaylistLoaded = null;

		storage = new PlaylistStore();
		if (storage == null) {
			return m_PlaylistLoaded;
		}
		try {
			// Read before load, so the time spent loading does not count toward the file's age.
			long currentTime = System.currentTimeMillis();
			storage.load(this, filename);
			if (storage.isCancelled() || storage.hasFailed()) {
				return m_PlaylistLoaded;
			}

			// Si le paramètre h_MaxElapsedTime est positif
			// et si l'âge du fichier existant est sup. à la durée maxi tolérée,
			// alors le fichier est daté.
			long fileAge = currentTime - storage.timestamp;
			// Example: with the default max of 86,400,000 ms and a file stamped 90,000,000 ms
			// before currentTime, fileAge exceeds the max and the file is STALE, so nothing is
			// read. A negative age (timestamp in the future) is also stale. A max of zero or less
			// turns the check off.
			if (h_MaxElapsedTime > 0 && (fileAge < 0 || fileAge > h_MaxElapsedTime)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				// FRESH is set only after read returns; if read throws, the status becomes
				// ERROR_LOADING instead.
				m_PlaylistLoaded = storage.read(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (final FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return m_PlaylistLoaded;
	}

	/**
	 * Replaces the shared playlist for all instances; onHandleIntent calls it after a successful
	 * load or expansion.
	 */
	static void setPlaylist(Playlist playlist) {
		Audio145987_PlaylistManager.playlist = playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so components without the service instance
	 * can ask. Returns UNKNOWN when nothing was stored yet. Enum.valueOf throws if the stored text
	 * is not a constant name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		// Get the most recent status message :
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.example.audioapp.Audio145987.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise it goes straight to
	 * ERROR_SAVING and an error broadcast. An IOException from save also falls through to that
	 * error tail.
	 */
	private void savePlaylist(Playlist m_PlaylistToSave, String filename) {
		if (m_PlaylistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(m_PlaylistToSave);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Leaving here keeps a successful save from falling through to the ERROR_SAVING
				// lines below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after this returns already sees
	 * the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences preferences = getSharedPreferences("com.example.audioapp.Audio145987.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status so receivers can tell, for example, CANCELLED_LOADING from
	 * ERROR_LOADING. The filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String idExpandedPlaylist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
		}
		if (idExpandedPlaylist != null) {
			broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", idExpandedPlaylist);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * The two helpers below differ only in their second status: LOADING or SAVING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Audio145987_PlaylistManager() {
		super(Audio145987_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, but a running load is marked cancelled; a running
		// or pending expansion is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isLoading() || storage.isSaving())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {

			String filename = null;
			Resources resources = null;

			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is set first so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// Default max age is 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int
				// before widening to long.
				long h_MaxElapsedTime = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, h_MaxElapsedTime);
					// The expander check can pick up an expander left from an earlier EXPAND on
					// this same instance.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Asynchronous loading cancelled by an outside request :
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// On success the status stays FRESH; the playlist is published to the
						// static field before the broadcast goes out.
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audio145987_PlaylistManager.setPlaylist(loadedPlaylist);
								broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result reports whatever loadPlaylist left, e.g. STALE,
							// NOT_FOUND, ERROR_LOADING, or LOADING when the store failed without
							// throwing.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works from a local copy, so a setPlaylist call during expansion does not change
				// the source halfway.
				final Playlist sourcePlaylist = playlist;
				if (sourcePlaylist != null) {
					final String expandedPlaylistId = sourcePlaylist.getId();
					// Each id names a string-array resource; it is 0 when the extra is absent.
					final int filesId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descrsId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesId = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test, but savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						saveAfterExpanding = true;
					}
					Playlist expandedPlaylist = null;
					// A CANCEL received earlier stops the expansion before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						resources = getResources();
						if (resources != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while build runs.
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (expander != null) {
								// The source playlist's lists go into the builder first, then
								// these resource arrays through withTrackData; build returns the
								// expanded playlist.
								final String[] filenames = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descrsId);
								final String[] trackTypes = resources.getStringArray(typesId);

								// Utilise l'API facultativement chaînée
								// (LPS "Fluent Interface") :
								expandedPlaylist = expander
										.withId(sourcePlaylist.getFiles())
										.withTitle(sourcePlaylist.getTitles())
										.withDescription(sourcePlaylist.getDescriptions())
										.withSource(sourcePlaylist.getTrackTypes())
										.withTrackData(filenames, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Cancellation is tested before the result, so a build that was cancelled is
					// reported as cancelled even if it returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// Asynchronous expansion cancelled by an outside request :
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					} else if (expandedPlaylist != null) {
						// After the broadcast, an optional save moves the status on to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio145987_PlaylistManager.setPlaylist(expandedPlaylist);
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Reached when getResources gave null or build returned null; the source
						// playlist's id is reported.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
				} else {
					// No playlist has been loaded or set yet, so there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the shared playlist; savePlaylist sets SAVING again before writing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME"));
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL takes effect while
		// the worker is still busy with an earlier intent. The intent is still passed to super, so
		// it is queued and later reaches the empty CANCEL branch.
		if (intent != null && "com.CYNEREN.MAYADALHINAWI.Audio145987.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
