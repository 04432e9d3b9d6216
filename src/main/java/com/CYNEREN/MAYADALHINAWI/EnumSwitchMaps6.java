package com.CYNEREN.MAYADALHINAWI;

final class EnumSwitchMaps6 {
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistError;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState;
    static final int[] $SwitchMap$com$MDA$MAYADALHINAWI$RepeatMode;

    static {
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$MAYADALHINAWI$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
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
