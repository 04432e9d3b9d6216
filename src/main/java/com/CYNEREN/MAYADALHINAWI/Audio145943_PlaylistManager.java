/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread, driven
 * by LOAD, EXPAND, SAVE and CANCEL action intents under its own action names. onHandleIntent
 * dispatches each queued intent: loading and saving go through a PlaylistStore, and expansion goes
 * through a PlaylistExpander fed from string-array resources. Results go out as broadcasts and
 * through the static currentPlaylist, so EXPAND and SAVE act on whatever a prior LOAD or
 * setCurrentPlaylist left there. setStatus records every status change in a field and in its own
 * private SharedPreferences file, which the static readStatus helpers query. CANCEL is intercepted
 * in onStartCommand on the main thread, so it can flag work already running.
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

public class Audio145943_PlaylistManager extends IntentService {
	/**
	 * The most recent store, replaced by each load or save. It is volatile because onStartCommand
	 * and onDestroy set its state from the main thread while the worker thread is using it.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set to true by a CANCEL intent and never cleared here, so every LOAD or EXPAND this instance
	 * handles afterwards reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus. broadcastError and onDestroy read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audio145943_PlaylistManager() {
		super("Audio145943_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only if the store loaded without being cancelled or failing, and its
	 * timestamp is no older than maxAge. Example: with the default 86,400,000 ms, a file stamped
	 * 25 hours ago has an age of 90,000,000, so the result is STALE and null. A timestamp in the
	 * future gives a negative age, which is also STALE. On a cancelled or failed load, null is
	 * returned and the status stays LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before the load, so the time the load itself takes does not
				// add to the age.
				long now = System.currentTimeMillis();
				store.load(this, fileName);
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = now - store.timestamp;
					// a non-positive maxAge disables the staleness check
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = store.read(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own NOT_FOUND status rather than ERROR_LOADING, so
				// receivers can tell the two apart.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Reads the status persisted by setStatus, or UNKNOWN if none was ever written. Enum valueOf
	 * throws IllegalArgumentException if the stored text is not one of PlaylistStatus's constant
	 * names.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.example.playlistapp.Audio145943.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(status);
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty fileName skips the store and ends in ERROR_SAVING with an
	 * error broadcast. An IOException ends the same way. On success the early return keeps the
	 * error tail from running.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Intent broadcastIntent;
		if (playlist != null) {
			if (fileName != null && !"".equals(fileName)) {
				setStatus(PlaylistStatus.SAVING);
				store = new PlaylistStore(playlist);
				if (store != null) {
					try {
						store.save(this, fileName);
						setStatus(PlaylistStatus.SAVED);
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * commit writes synchronously, so once this returns, readStatus from any context sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.example.playlistapp.Audio145943.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra carries the current status field, so callers set the error status first, as
	 * every call here does.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read the persisted value rather than a live service, so a status stays visible
	 * after the service stops, until the next setStatus overwrites it.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the store is not cancelled, so a partly written file is not
		// abandoned. Only loads and saves under any other status are marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isLoading() || store.isSaving())){
				store.state = TaskState.CANCELLED;
			}
		}		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the single worker thread, handling one intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// The default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked after the load returns, and it takes priority over
					// any playlist the load produced.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
								this.sendBroadcast(broadcastIntent);
							}
						} else {
							// The STATUS extra explains the miss: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING when the store reported failure without
							// throwing.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", fileName);
							this.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null) {
					final String unexpandedPlaylistId = unexpandedPlaylist.getId();
					// Each resource ID defaults to 0, which is never a valid resource, so
					// getStringArray throws Resources.NotFoundException unless all four extras are
					// supplied.
					final int filesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					// A missing FILENAME (null) still passes the empty-string test. The later
					// savePlaylist then rejects it and reports ERROR_SAVING.
					final boolean persistExpandedPlaylist = (!"".equals(fileName) && intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// A CANCEL that arrived before this point stops the expansion before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else if (unexpandedPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descriptionsResID);
								final String[] trackTypes = res.getStringArray(trackTypesResID);
								// The builder combines the current playlist's files, titles,
								// descriptions and track types with the four resource arrays.
								expandedPlaylist = expander
									.withId(unexpandedPlaylist.getFiles())
									.withTitle(unexpandedPlaylist.getTitles())
									.withDescription(unexpandedPlaylist.getDescriptions())
									.withSource(unexpandedPlaylist.getTrackTypes())
									.withTrackData(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// A cancel that reached the expander while it was building wins over any
					// playlist it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before sending, so receivers that call
							// getCurrentPlaylist get the expanded one.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the EXPANDED broadcast, so a failed save sends an
						// ERROR broadcast with ERROR_SAVING after the success one.
						if (persistExpandedPlaylist) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds. If it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, fileName);
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, even while the worker is busy. That is how
	 * CANCEL reaches running work. The CANCEL intent is still passed to super, which queues it,
	 * and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels whatever the store or
				// expander is still doing.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
