/*
 * Holds four int tables that map the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode to small case numbers for switch statements. The tables are built once, in the static
 * initializer, when the class is first loaded, and nothing here writes them afterwards. A constant
 * that is not listed keeps the slot value 0, which matches no case.
 */
package com.CYNEREN.MAYADALHINAWI;

// Ordinal lookup tables for enum switches.
final class AudioEnumSwitchMap
{

    /**
     * This table is sized in its field initializer, so it exists before the static block writes to
     * it. The other three arrays are created inside the block, each just before its own writes.
     */
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    AudioEnumSwitchMap()
    {
    }

    /**
     * Each write is wrapped in its own try, so a constant missing at run time only leaves its slot
     * at 0 and does not stop class initialization.
     */
    static
    {
        try
        {
            // Case numbers start at 1: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their
            // ordinals are.
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // For example, PlayerState.Paused gets case 4; if PlayerState had a fifth constant, its
        // slot would stay 0.
        $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
