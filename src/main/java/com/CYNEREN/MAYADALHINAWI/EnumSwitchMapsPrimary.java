/*
 * Holds four static int tables indexed by enum ordinal, for PlayOrder, PlaylistStatus, PlayerState
 * and RepeatMode. Each is filled once during class initialization, numbering the listed constants
 * 1, 2, 3… in the order given. A constant not listed keeps 0, so a lookup can tell mapped
 * constants from the rest.
 */
package com.CYNEREN.MAYADALHINAWI;

final class EnumSwitchMapsPrimary {

    /**
     * The size comes from values().length, so every ordinal has a slot. This table is built in its
     * initializer, before the static block fills it.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$aul = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$aur;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$aqe;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$aum;

    static {
        // Each store is wrapped so that a NoSuchFieldError, raised if the named constant is absent
        // from the enum at run time, skips only that entry and leaves its slot at 0.
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aul[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aul[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e1) {
        }
        $SwitchMap$com$MDA$MAYADALHINAWI$aur = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aur[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aur[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aur[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e4) {
        }
        // Example: PlayerState.Playing maps to 3 and Paused to 4, whatever their ordinals are.
        $SwitchMap$com$MDA$MAYADALHINAWI$aqe = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aqe[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aqe[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aqe[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aqe[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e8) {
        }
        $SwitchMap$com$MDA$MAYADALHINAWI$aum = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aum[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aum[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$aum[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e11) {
        }
    }

}
