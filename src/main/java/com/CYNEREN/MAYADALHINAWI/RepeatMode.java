package com.CYNEREN.MAYADALHINAWI;

/**
 * What a playlist does at the end of a track: stop at the end of the list, play the same track
 * again, or wrap around to the first track. Stored by name in the screens' preferences.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
