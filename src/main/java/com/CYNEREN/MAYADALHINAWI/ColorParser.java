package com.CYNEREN.MAYADALHINAWI;

import android.graphics.Color;

/**
 * Parses colours given as text.
 */
final class ColorParser {
    private ColorParser() {
    }

    /**
     * "#rrggbb" or "#aarrggbb" as a colour int; anything else throws IllegalArgumentException.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
