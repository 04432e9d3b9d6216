/*
 * Builds four static lookup tables, one each for play order, playlist status, player state and
 * repeat mode. Each table is indexed by a constant's ordinal and holds a fixed case number
 * starting at 1. Slots for constants not listed stay 0. The tables are filled once, when the class
 * is first initialised.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AlternateEnumSwitchMaps {
    /**
     * Sized from values() so every ordinal has a slot; e.g. SHUFFLE's slot gets 2, wherever
     * SHUFFLE sits in the enum.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves only
        // that slot at 0 and the remaining entries are still filled.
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
        // Player states map Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4; the
        // numbers follow this listing, not necessarily the enum's own declaration order.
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
