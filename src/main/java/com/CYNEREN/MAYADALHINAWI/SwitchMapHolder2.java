/*
 * Holds four int tables, for PlayOrder, PlaylistStatus, PlayerState and RepeatMode, each indexed
 * by a constant's ordinal() and holding a case number that starts at 1. All four are filled once
 * in the static initializer when the class is first used, so readers need no setup call.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Maps enum ordinals to fixed case numbers for switches over PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode. Because of this, reordering the constants does not change which case
 * runs.
 */
final class SwitchMapHolder2 {
    /**
     * Sized by values().length so every ordinal has a slot, and a slot not assigned below reads 0.
     * Example: if SHUFFLE's ordinal were 1, entry [1] would hold 2.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static {
        // Each store sits in its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 while the remaining entries are still filled.
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // Unlike the first table, this one and the two after it are allocated inside the static
        // block, just before they are filled.
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
