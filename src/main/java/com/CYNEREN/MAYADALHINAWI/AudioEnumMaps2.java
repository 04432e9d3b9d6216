/*
 * Builds four int tables once, when the class initializes. Each table turns a PlayOrder,
 * PlaylistStatus, PlayerState or RepeatMode constant into a small case number: a switch reads
 * table[constant.ordinal()] and branches on the value it finds.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Each array maps an enum constant's ordinal to a fixed case number starting at 1, for switches
 * over PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Unset entries stay 0.
 */
final class AudioEnumMaps2 {
	
	/**
	 * Sized by values().length, so every ordinal is a valid index, even for a constant that gets
	 * no case number here.
	 */
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;
	
	static {
		
		// Each assignment has its own try. If a constant can't be resolved at run time, the
		// NoSuchFieldError affects only that entry and is swallowed, and the entries after it are
		// still filled.
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		// The numbers follow the order of the assignments, not the ordinals: ERROR_EXPANDING maps
		// to 3 whatever its ordinal is.
		$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		// Preparing, Stopped, Playing and Paused become cases 1 to 4. Any other state reads 0 and
		// matches none of them.
		$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		// OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3.
		$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
		
		try {
			
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
			
		} catch (NoSuchFieldError e) {
			
			// No code
		}
	}
}
