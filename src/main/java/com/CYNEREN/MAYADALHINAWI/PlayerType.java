package com.CYNEREN.MAYADALHINAWI;

/**
 * How a screen has AudioService play its tracks; the screens read it from their preferences.
 */
public enum PlayerType {
    STREAM
}
