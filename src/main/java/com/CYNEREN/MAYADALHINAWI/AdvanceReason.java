package com.CYNEREN.MAYADALHINAWI;

/**
 * Why a playlist moves to its next track: the user asked for it (MANUAL), or the current track
 * ended (TRACK_ENDED), which is when repeating one track plays it again.
 */
public enum AdvanceReason {
    MANUAL,
    TRACK_ENDED
}
