/*
 * Builds static tables that map each enum constant's ordinal to a small case number, one table for
 * each of four player enums, so a switch can branch on that number. Each entry is set in its own
 * try block, and a NoSuchFieldError for a constant absent at run time is swallowed, leaving that
 * slot at 0 instead of failing class initialization.
 */
package com.CYNEREN.MAYADALHINAWI;

/** Class EnumSwitchMapHolder holds the ordinal lookup tables for switches over the player enumerations */
final class EnumSwitchMapHolder {

	/** The play order enumeration map */
	static final int[] PLAY_ORDER_MAP = new int[PlayOrder.values().length];

	/** The playlist error enumeration map */
	static final int[] PLAYLIST_ERROR_MAP;

	/** The player state enumeration map */
	static final int[] PLAYER_STATE_MAP;

	/** The repeat mode enumeration map */
	static final int[] REPEAT_MODE_MAP;

	static {
		try {
			PLAY_ORDER_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAY_ORDER_MAP[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// Each array is sized from values() before its entries are written, so every ordinal fits;
		// for example PlayerState.Paused gets 4, and any constant not listed keeps 0.
		PLAYLIST_ERROR_MAP = new int[PlaylistStatus.values().length];
		try {
			PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		PLAYER_STATE_MAP = new int[PlayerState.values().length];
		try {
			PLAYER_STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE_MAP[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		REPEAT_MODE_MAP = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
