/*
 * Fills lookup tables from enum ordinals to case numbers starting at 1, which switch statements
 * use to branch on PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Constants that are not
 * listed keep 0, which no case matches.
 */
package com.CYNEREN.MAYADALHINAWI;

final class EnumSwitchMap3 {
    // Switch indices by enum ordinal
    static final int[] playOrder = new int[PlayOrder.values().length];
    /**
     * These three final arrays are created in the static block, each sized by the values() length
     * of its enum.
     */
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        // Every store has its own NoSuchFieldError catch, so an enum constant missing at runtime
        // only leaves its slot at 0 and the remaining entries are still set.
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playerState = new int[PlayerState.values().length];
        try {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatMode = new int[RepeatMode.values().length];
        try {
            // Example: RepeatMode.OFF stores 1 at its ordinal, so a switch using this table takes
            // case 1 for OFF.
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
