/*
 * Builds one int table per enum, indexed by ordinal, that gives each listed constant a fixed
 * number from 1 upward. Code can then switch on these numbers instead of on ordinals, which depend
 * on declaration order. Unlisted slots stay 0. Each store has its own try, so a constant missing
 * at run time raises NoSuchFieldError only for its own slot and the rest still fill.
 */
package com.CYNEREN.MAYADALHINAWI;

// Ordinal lookup tables for switches over the player's enums
final class EnumOrdinalMap {
    /**
     * Each table is sized from values().length, so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Left unassigned here and assigned in the static block, each just before its entries are
     * stored.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static {
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Example: Paused is stored as 4, so this table at Paused.ordinal() reads 4 wherever
            // Paused sits in the enum.
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
