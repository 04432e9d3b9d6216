package com.CYNEREN.MAYADALHINAWI;

/**
 * The order a playlist plays its tracks in. Stored by name in the screens' preferences.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
