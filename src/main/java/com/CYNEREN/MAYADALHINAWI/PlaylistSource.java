package com.CYNEREN.MAYADALHINAWI;

/**
 * Where a playlist came from. AUTOMATIC lists are built by the app from the screen's resource
 * arrays.
 */
public enum PlaylistSource {
    AUTOMATIC
}
