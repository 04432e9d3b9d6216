/*
 * Holds static tables that map the ordinals of four enums (play order, playlist error, player
 * state and repeat mode) to case numbers from 1 upward. A static initializer fills them on first
 * use of the class. Any ordinal without an entry reads 0, and a NoSuchFieldError for a single
 * constant is caught, so only that slot stays 0 and the other slots are still filled.
 */
package com.CYNEREN.MAYADALHINAWI;

// Ordinal tables for the switches over the player's enums.

final class AudioEnumMaps
{

    /**
     * Sized from values().length, so every ordinal of the enum has a slot, even one that has no
     * mapping here.
     */
    static final int[] play_order_map = new int[PlayOrder.values().length];
    static final int[] playlist_error_map;
    static final int[] player_state_map;
    static final int[] repeat_mode_map;

    static
    {
        try
        {
            play_order_map[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            play_order_map[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }

        // Worked example: if ERROR_LOADING had ordinal 2, then playlist_error_map[2] would be 2.
        playlist_error_map = new int[PlaylistStatus.values().length];
        try
        {
            playlist_error_map[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlist_error_map[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlist_error_map[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }

        player_state_map = new int[PlayerState.values().length];
        try
        {
            player_state_map[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            player_state_map[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            player_state_map[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            player_state_map[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }

        repeat_mode_map = new int[RepeatMode.values().length];
        try
        {
            repeat_mode_map[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeat_mode_map[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeat_mode_map[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }

    /**
     * Carries no state; only the static tables are used.
     */
    AudioEnumMaps()
    {
    }

}
