/*
 * Lookup tables that turn an enum constant's ordinal into a fixed case number for switch
 * statements over PlayOrder, PlaylistStatus, PlayerState and RepeatMode, so those switches keep
 * their case numbers if the enums are reordered. Each array is sized by values().length, so every
 * ordinal has a slot; slots of unlisted constants stay 0, which matches no case. Each store has
 * its own try block, so a constant missing at run time leaves its slot 0 instead of failing class
 * initialisation.
 */
package com.CYNEREN.MAYADALHINAWI;

final class EnumSwitchMaps929 {

	/** Switch case index for each value of the corresponding enum */
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
	static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

	static {
		try {
			// Example: a switch on SHUFFLE reads index SHUFFLE.ordinal() and gets 2, whatever that
			// ordinal is.
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		// The other three tables are created inside this block, each just before its own stores.
		$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}
		$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError ignored) {
		}
		$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}
	}
}
