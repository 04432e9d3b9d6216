/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. The current playlist lives in one static field that
 * load and expand replace and save writes out. Each step records a PlaylistStatus in a private
 * SharedPreferences file so other components can poll it through the static query methods. CANCEL
 * is acted on in onStartCommand on the main thread, marking the active store and expander
 * cancelled while the worker is busy, and the worker checks those marks afterwards to choose
 * between success, cancellation and error broadcasts.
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

public class Audio146007_PlaylistManager extends IntentService {
	/**
	 * Store and expander of the request in progress; volatile because the worker thread replaces
	 * them while onStartCommand and onDestroy read them on the main thread to cancel.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never cleared, so any later load or expand handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Static so the playlist outlives one service instance and is shared with callers through
	 * getPlaylist; here only setPlaylist and successful loads and expansions replace it.
	 */
	private static Playlist playlist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio146007_PlaylistManager() {
		super("Audio146007_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(Playlist playlist) {
		Audio146007_PlaylistManager.playlist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and saving, so callers asking either question see the
	 * service busy during an expansion.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Defaults to UNKNOWN when the key is absent; valueOf needs the stored text to be an exact
	 * constant name, which is what updateStatus writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager",
				Context.MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(pref.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left unmarked when status is SAVING, so a save in progress is not cancelled
		// by destruction, while a load or save still running under any other status is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isLoading() || store.isSaving()) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * LOAD and EXPAND check the cancellation marks after their long step, since a CANCEL can
	 * arrive through onStartCommand while the worker is inside it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.LOAD"
					.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				// Maximum age defaults to 86400000 ms, one day; zero or a negative value disables
				// the age check in loadPlaylist.
				final long expires = intent.getLongExtra(
						"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, expires);
					// Any of the three cancellation marks set while loadPlaylist ran turns the
					// result into CANCELLED_LOADING, even when a playlist was read.
					if (!cancelled && (store == null || !store.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent jukeboxAction = new Intent();
								jukeboxAction
										.setAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_LOADED");
								jukeboxAction
										.addCategory(Intent.CATEGORY_DEFAULT);
								Audio146007_PlaylistManager.playlist = loadedPlaylist;
								jukeboxAction
										.putExtra(
												"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(jukeboxAction);
							}
						} else {
							// No playlist and no cancellation: the STATUS extra tells why, such as
							// STALE for a copy older than the maximum age or NOT_FOUND for a
							// missing file.
							Intent jukeboxAction = new Intent();
							jukeboxAction
									.setAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							jukeboxAction.addCategory(Intent.CATEGORY_DEFAULT);
							jukeboxAction
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",
											status.name());
							jukeboxAction
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(jukeboxAction);
						}
					} else {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.EXPAND"
					.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				Playlist srcPlaylist = Audio146007_PlaylistManager.playlist;
				Playlist expandedPlaylist = null;
				if (srcPlaylist != null) {
					String playlistId = srcPlaylist.getId();
					// Each id must name a string-array resource, since Resources.getStringArray
					// throws NotFoundException for an id it cannot resolve, such as the default 0.
					final int filesId = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int titlesId = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsId = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesId = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent
							.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = (!"".equals(filename) && intent
								.getBooleanExtra(
										"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false));

					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPlaylist.getId());
						expandedPlaylist = null;
						return;
					} else if (srcPlaylist != null) {
						final Resources res = this.getResources();
						if (res != null) {
							// Kept in the field before building, so a CANCEL or onDestroy during
							// build can reach it through expander.cancel.
							expander = new PlaylistExpander(
									srcPlaylist.getId(), srcPlaylist.getName());
							if (expander != null) {
								final String[] files = res
										.getStringArray(filesId);
								final String[] titles = res
										.getStringArray(titlesId);
								final String[] descriptions = res
										.getStringArray(descriptionsId);
								final String[] trackTypes = res
										.getStringArray(trackTypesId);

								expandedPlaylist = expander
										.withId(srcPlaylist.getFiles())
										.withTitle(srcPlaylist.getTitles())
										.withDescription(srcPlaylist.getDescriptions())
										.withSource(srcPlaylist.getTrackTypes())
										.withTrackData(files, titles,
												descriptions, trackTypes)
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}

					// Cancellation is tested before success, so a cancel during build wins even
					// when build returned a playlist, and the static playlist then stays
					// unchanged.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent jukeboxAction = new Intent();
							jukeboxAction
									.setAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							jukeboxAction
									.addCategory(Intent.CATEGORY_DEFAULT);
							Audio146007_PlaylistManager.playlist = expandedPlaylist;
							jukeboxAction
									.putExtra(
											"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",
											expandedPlaylist.getId());
							sendBroadcast(jukeboxAction);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.SAVE"
					.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);

				final String filename = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME");
				savePlaylist(Audio146007_PlaylistManager.playlist, filename);
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach a store or
	 * expander the worker is still using; the CANCEL intent still goes to super and later reaches
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.action.CANCEL"
					.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long expires) {
		Playlist loadedPlaylist = null;

		this.store = new PlaylistStore();
		if (this.store != null) {
			try {
				final long now = System.currentTimeMillis();
				this.store.load(this, filename);
				if (!this.store.isCancelled() && !this.store.hasFailed()) {
					// Example: with now at 100,000,000 and a timestamp of 90,000,000 the age is
					// 10,000,000 ms, within the default 86,400,000, so the playlist is read and
					// FRESH; a timestamp later than now gives a negative age and counts as STALE.
					final long age = now - this.store.timestamp;
					// A non-positive maximum age means the stored playlist never expires.
					if (expires <= 0 || (age >= 0 && age <= expires)) {
						loadedPlaylist = this.store
								.read(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise writes
	 * through a new store held in the field, so a CANCEL can mark it, and broadcasts
	 * PLAYLIST_SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);

			this.store = new PlaylistStore(playlist);
			if (this.store == null) {
				return;
			}
			try {
				this.store.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				Intent jukeboxAction = new Intent();
				jukeboxAction
						.setAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_SAVED");
				jukeboxAction
						.addCategory(Intent.CATEGORY_DEFAULT);
				jukeboxAction
						.putExtra(
								"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
								filename);
				sendBroadcast(jukeboxAction);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sets the field first so the next broadcast's STATUS extra matches, then writes with commit,
	 * which finishes the write before returning so a later getStatus sees the new value.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences pref = this.getSharedPreferences(
				"com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager",
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must handle their
	 * absence; STATUS comes from the field, which is why callers run updateStatus first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent jukeboxAction = new Intent();
		jukeboxAction
				.setAction("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.ERROR");
		jukeboxAction.addCategory(Intent.CATEGORY_DEFAULT);
		jukeboxAction.putExtra(
				"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			jukeboxAction
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			jukeboxAction
					.putExtra(
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}
		sendBroadcast(jukeboxAction);
	}

}
