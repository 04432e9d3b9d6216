/*
 * Holds one lookup table for each of the enums PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode. Each table turns a constant's ordinal into a small case number. All four tables are
 * filled once, when the class initializes.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Generated enum switch map.
 */
final class EnumSwitchMap2 {

    /**
     * Each array is sized to its enum's constant count, so every ordinal has a slot. Slots not
     * assigned below keep the default 0, which matches none of the case numbers 1 to 4.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder =
            new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static {
        // Each assignment sits in its own try. If a constant is absent from the enum at run time,
        // the NoSuchFieldError is swallowed, only that slot stays 0, and the remaining assignments
        // still run.
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder
                    [PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder
                    [PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus =
                new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus
                    [PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus
                    [PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus
                    [PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
        // Case numbers follow the order of the assignments, not the ordinals. Paused maps to 4
        // whatever its position in PlayerState.
        $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState =
                new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState
                    [PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState
                    [PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState
                    [PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState
                    [PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nsfe) {
        }
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3. Any other RepeatMode
        // constant maps to 0.
        $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode =
                new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode
                    [RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode
                    [RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode
                    [RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
    }
}
