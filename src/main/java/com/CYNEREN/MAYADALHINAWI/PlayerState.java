package com.CYNEREN.MAYADALHINAWI;

/**
 * States of AudioService's player. The STATE_CHANGED broadcast carries the constant's name.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
