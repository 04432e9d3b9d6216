/*
 * Fills one lookup table per enum when the class loads. Each table is indexed by ordinal and holds
 * a fixed case number starting at 1; an ordinal not listed stays 0. Each store is wrapped in a
 * catch for NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of
 * breaking class loading.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Maps the ordinals of the player enums to the case indices used by
 * switch statements over them.
 */
final class SwitchMaps4 {

	/**
	 * Each array is sized by values().length, so every ordinal of the enum has a slot.
	 */
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistStatus;
	static final int[] playerState;
	static final int[] repeatMode;

	static {
		try {
			// Example: if SEQUENTIAL has ordinal 0, playOrder[0] becomes 1, and a switch on
			// playOrder[x.ordinal()] picks its first case.
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		// The remaining final arrays are assigned inside the static block, each just before its
		// entries are stored.
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		// Preparing, Stopped, Playing and Paused get 1 to 4; any other PlayerState constant keeps
		// 0.
		playerState = new int[PlayerState.values().length];
		try {
			playerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError _ex) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
	}
}
