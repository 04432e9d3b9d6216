/*
 * An enum with three constants, NONE, DOWN and UP, and no fields or methods.
 */
package com.CYNEREN.MAYADALHINAWI;

public enum ViewFactory {

    NONE,
    DOWN,
    UP
}
