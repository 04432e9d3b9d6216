/*
 * Holds one int table per player enum for use in switches, indexed by a constant's ordinal and
 * giving a case number from 1 upward. Any constant not set here keeps the array default 0, which
 * matches no case. All tables are filled once in the static initializer. Each assignment is
 * wrapped separately, so a constant missing at run time (NoSuchFieldError) leaves only its own
 * slot at 0 while the rest still load.
 */
package com.CYNEREN.MAYADALHINAWI;

/** Ordinal lookup tables for switches over the player enums. */
final class EnumSwitchMap
{
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static
    {
        try
        {
            // Example: if SEQUENTIAL has ordinal 0, playOrder[0] becomes 1, and a switch on
            // playOrder[order.ordinal()] takes case 1.
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        // Each table is sized by values().length, so every ordinal of its enum is a valid index.
        playlistError = new int[PlaylistStatus.values().length];
        try
        {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
        playerState = new int[PlayerState.values().length];
        try
        {
            // Case numbers follow the order of assignment here, not the enum's declared order.
            playerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            playerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex)
        {
        }
        repeatMode = new int[RepeatMode.values().length];
        try
        {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
    }
}
