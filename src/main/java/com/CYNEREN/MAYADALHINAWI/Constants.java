/*
 * Holds a single UtilityHolder, built with byte 0, as a static field shared across the package.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Constants
{

    public static final UtilityHolder defaults = new UtilityHolder((byte)0);
}
