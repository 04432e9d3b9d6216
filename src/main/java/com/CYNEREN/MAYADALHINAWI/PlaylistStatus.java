package com.CYNEREN.MAYADALHINAWI;

/**
 * The last thing a playlist manager did with its playlist file. The manager stores it by name in
 * its preferences and sends it with its ERROR and PLAYLIST_NOT_LOADED broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
