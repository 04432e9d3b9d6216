/*
 * Each array is indexed by an enum constant's ordinal and holds a 1-based case number. For
 * example, repeatMode[RepeatMode.ONE_TRACK.ordinal()] is 2, and PlayerState.Paused maps to 4.
 * Constants not listed keep the array default of 0.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Ordinal lookup tables used by switches over the player enums.
 */
final class EnumSwitchMap5 {
    /**
     * Sized from values().length so every ordinal fits. This array is filled first, since its
     * field initializer runs before the static block.
     */
    static final int[] playbackOrder = new int[PlayOrder.values().length];
    static final int[] playlistStatus;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        try {
            // Each entry has its own NoSuchFieldError catch, so a constant missing at run time
            // leaves only its slot at 0 and the rest still fill.
            playbackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistStatus = new int[PlaylistStatus.values().length];
        try {
            playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
