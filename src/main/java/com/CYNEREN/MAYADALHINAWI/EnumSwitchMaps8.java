/*
 * Holds lookup tables that turn the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode constants into small case numbers starting at 1. Code that branches on one of these
 * enums indexes the matching array with the constant's ordinal and switches on the stored number.
 * Because of this, the branches depend on fixed numbers rather than on the enum's declaration
 * order. Any slot that is not filled keeps 0, which matches no listed case.
 */
package com.CYNEREN.MAYADALHINAWI;

final class EnumSwitchMaps8 {

    /**
     * Each array is sized by values().length, so every ordinal has a slot. PlayOrder maps
     * SEQUENTIAL to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];

    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;

    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;

    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static  {
        // Each assignment sits in its own try. If a constant is missing at run time,
        // NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still
        // filled.
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        // PlaylistStatus cases are numbered 1 to 3 in the order saving, loading, expanding.
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        // PlayerState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4. For
        // example, if Paused had ordinal 0, slot 0 would hold 4.
        $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3, regardless of their
        // ordinals.
        $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror11) { }
    }
}
