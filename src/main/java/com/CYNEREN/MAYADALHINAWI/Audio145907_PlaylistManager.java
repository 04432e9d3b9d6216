/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, reporting each outcome as a broadcast and recording a PlaylistStatus both in a
 * field and in private SharedPreferences. A load reads a stored playlist, checks its age and, on
 * success, makes it the static current playlist. An expand builds a new playlist from that current
 * one plus four string-array resources, and can then save it. A save writes the current playlist
 * to a named file. Cancel requests arrive through onStartCommand on the main thread and mark the
 * kept store and expander as cancelled, which the worker checks once the load or build returns;
 * static helpers let other components read the persisted status and the shared playlist.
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

public class Audio145907_PlaylistManager extends IntentService
{
// --------------------------------------------------------------------------------------------------------------
	// Constants

	private static String PREFS_NAME = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager";
	/**
	 * Key under which setStatus stores the status's enum name; getStatus reads it back from the
	 * preferences file named by PREFS_NAME.
	 */
	private static String PREF_STATUS = "STATUS";

	/**
	 * Actions handled by onHandleIntent; ACTION_CANCEL does its work in onStartCommand instead and
	 * is ignored if it reaches the worker.
	 */
	public static final String ACTION_LOAD   = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE   = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.action.CANCEL";

	/**
	 * Actions of the outgoing broadcasts, each sent with CATEGORY_DEFAULT; LOADED and SAVED carry
	 * EXTRA_FILENAME, EXPANDED carries EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry
	 * EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED  = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.CYNEREN.MAYADALHINAWI.Audio145907.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys read from incoming intents and written to broadcasts; unlike the action names
	 * they carry no class-specific segment.
	 */
	public static final String EXTRA_STATUS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource IDs of four string arrays, passed as ints and handed straight to
	 * Resources.getStringArray.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME";
	/**
	 * Read only by ACTION_EXPAND, and forced to false there when EXTRA_FILENAME is the empty
	 * string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

// --------------------------------------------------------------------------------------------------------------
	// Current playlist and status
	private static Playlist currentPlaylist = null;
	/**
	 * Last status set on this instance; broadcastError and the NOT_LOADED broadcast copy its name,
	 * and onDestroy reads it on the main thread while the worker writes it, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

// --------------------------------------------------------------------------------------------------------------
	// Store and expander are kept so that running operations can be cancelled

	private volatile PlaylistStore store = null;
	/**
	 * Replaced on each expand and left set afterwards, so an ACTION_LOAD also treats a cancelled
	 * expander from an earlier expand on this instance as a cancellation.
	 */
	private volatile PlaylistExpander expander = null;
	/**
	 * Never cleared in this class, so once a cancel arrives every later load and expand on this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelRequested = false;	// set when ACTION_CANCEL is received

// --------------------------------------------------------------------------------------------------------------

	public Audio145907_PlaylistManager()
	{
		// The name given to IntentService is used for its worker thread.
		super("Audio145907_PlaylistManager");
	}

// --------------------------------------------------------------------------------------------------------------

	static Playlist getCurrentPlaylist()
	{
		// The playlist lives in a static field, so it outlives any one service instance and is
		// visible to every caller in the process; it is null until a load or expand succeeds or
		// setCurrentPlaylist is called.
		return currentPlaylist;
	}

// --------------------------------------------------------------------------------------------------------------

	private Playlist loadPlaylist(String filename, long max_age_millisecs)
	{
		Playlist playlist = null;

		// Kept in the field rather than a local so that onStartCommand and onDestroy can set its
		// state to CANCELLED while the load runs on the worker.
		store = new PlaylistStore();

		if (store != null)
		{
			try
			{
				// Taken before load, so the age is measured from the start of the load, not its
				// end.
				long now = System.currentTimeMillis();

				store.load(this, filename);

				// If the store ends cancelled or failed without throwing, no status is set here
				// and null is returned; the caller then still sees LOADING.
				if (!store.isCancelled() && !store.hasFailed())
				{
					long age = now - store.timestamp;

					// A max age of zero or less skips the check. Example with the one-day default
					// 86400000: a timestamp 90000000 ms before now gives age 90000000 > 86400000,
					// so the status becomes STALE and null is returned without reading; a
					// timestamp in the future gives a negative age and is also stale.
					if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = store.read(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay ahead of the IOException one, since FileNotFoundException
				// is a subclass and Java rejects a catch that can no longer be reached.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Any other I/O failure from load or read lands here, and null is returned.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

// --------------------------------------------------------------------------------------------------------------

	static PlaylistStatus getStatus(ContextWrapper cw)
	{
		// Falls back to UNKNOWN when the key has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Reads the same private preferences file that setStatus writes, so any Context, such as
		// an Activity, can see the worker's latest status without talking to the service.
		SharedPreferences settings = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings != null)
		{
			// valueOf requires the stored text to be an exact PlaylistStatus constant name;
			// setStatus only ever writes name() values.
			if (settings.contains(PREF_STATUS))
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

// --------------------------------------------------------------------------------------------------------------

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Replaces the shared playlist that the next ACTION_EXPAND or ACTION_SAVE will use.
		currentPlaylist = playlist;
	}

// --------------------------------------------------------------------------------------------------------------

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Rejects a null playlist and a null or empty filename before creating any store; the
		// error broadcast then carries ERROR_SAVING, plus the filename when it is not null.
		if (playlist == null || filename == null || ( "".equals(filename) ) )
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so that a cancel through onStartCommand can reach it; onDestroy
			// leaves it alone while the status is SAVING.
			store = new PlaylistStore(playlist);

			if (store != null)
			{
				try
				{
					// The status turns SAVED and the broadcast is sent only if save returns
					// without throwing.
					store.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent i = new Intent();

					i.setAction(BROADCAST_PLAYLIST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);

					sendBroadcast(i);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

// --------------------------------------------------------------------------------------------------------------

	private void setStatus(PlaylistStatus status)
	{
		// Sets the field first, so broadcasts built right after this call read the new value.
		this.status = status;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putString(PREF_STATUS, status.name());
				// commit writes synchronously, so any getStatus call that follows sees the new
				// status.
				editor.commit();
			}
		}
	}

// --------------------------------------------------------------------------------------------------------------

	private void broadcastError(String filename, String playlist_id)
	{
		Intent i = new Intent();

		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field at call time, so every caller sets the failure status before
		// calling this.
		i.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);

		if (playlist_id != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlist_id);

		sendBroadcast(i);
	}

// --------------------------------------------------------------------------------------------------------------

	static boolean isExpanding(ContextWrapper cw)
	{
		// Based on the persisted value, so it reports the last status written even when no work is
		// running, for example if the process ended mid-expand.
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = getStatus(cw);

		// These helpers read the preferences once and compare that one value against two states.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = getStatus(cw);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ;
	}

// --------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

// --------------------------------------------------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		// Interrupt loading/expanding if ongoing (so that the thread can finish)

		if (status != PlaylistStatus.SAVING)
		{
			// Only reached when the status is not SAVING, so a save in progress is left to finish;
			// otherwise a loading or saving store is marked cancelled directly through its state
			// field.
			if (store != null && (store.isLoading() || store.isSaving()))
				store.state = TaskState.CANCELLED;
		}

		// Cancels an expander that is running or still pending.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

// --------------------------------------------------------------------------------------------------------------

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means 86400000 ms, that is 24 × 60 × 60 × 1000, one day.
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename fails at once with ERROR_LOADING, and no store is
				// created.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);

					// Cancellation is checked before the result, so a playlist loaded just as a
					// cancel arrived is dropped and the current playlist is left unchanged.
					if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent i = new Intent();

							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The status stays FRESH as set in loadPlaylist; the loaded playlist
							// becomes the shared one only on this path.
							currentPlaylist = playlist;

							i.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(i);
						}
					}
					else
					{
						// EXTRA_STATUS tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
						// LOADING when the store failed without throwing.
						Intent i = new Intent();

						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(i);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				// The expansion works from whatever playlist the last load, expand or
				// setCurrentPlaylist left; with none there is nothing to expand.
				final Playlist container_playlist = currentPlaylist;

				if (container_playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					final String container_playlist_id = container_playlist.getId();
					// Each of the four IDs must name a string array; a missing extra leaves 0,
					// which is not a valid resource ID, and getStringArray then throws
					// Resources.NotFoundException.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename forces this false; a null filename with the flag set
					// reaches savePlaylist, which reports ERROR_SAVING.
					final boolean save_after_expanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point ends the expand before any expander
					// is created.
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, container_playlist.getId());
						return;
					}
					else if (container_playlist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							expander = new PlaylistExpander(container_playlist.getId(), container_playlist.getName());

							if (expander != null)
							{
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);

								// The container's files, descriptions, titles and track types are
								// passed first and the four resource arrays last; build() yields
								// the new playlist.
								playlist = expander.withId(container_playlist.getFiles())
													.withDescription(container_playlist.getDescriptions())
													.withTitle(container_playlist.getTitles())
													.withSource(container_playlist.getTrackTypes())
													.withTrackData(files, titles, descriptions, track_types)
													.build();
							}
						}
					}

					// Checked before the result, so a build cut short by a cancel is reported as
					// CANCELLED_EXPANDING even if it returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, container_playlist_id);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							Intent i = new Intent();

							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the container as the shared one, so a
							// later ACTION_SAVE writes the expanded version.
							currentPlaylist = playlist;

							i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

							sendBroadcast(i);
						}

						// Runs the save within this same worker call, after the EXPANDED
						// broadcast, so receivers get EXPANDED first and then SAVED or ERROR.
						if (save_after_expanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						// A null build result, or no Resources, ends here.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, container_playlist_id);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves the shared playlist; if it is null, or the filename is null or empty,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

// --------------------------------------------------------------------------------------------------------------

	/**
	 * A service can be <i>started</i> (with startService and ACTION_CANCEL)
	 * to request cancelling the loading/expanding operation in progress.
	 */
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// Runs on the main thread as soon as startService is called, while the worker may
				// still be busy with an earlier intent; the volatile fields make these writes
				// visible to it.
				cancelRequested = true;

				if (store != null)
					store.state = TaskState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// Requests that the service stop; onDestroy then cancels any expander that is
				// still running or pending.
				stopSelf();
			}
		}

		// The superclass still queues this intent for the worker; if it is handled there,
		// onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
// --------------------------------------------------------------------------------------------------------------

}
