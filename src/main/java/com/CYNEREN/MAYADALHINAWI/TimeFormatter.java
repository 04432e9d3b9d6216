package com.CYNEREN.MAYADALHINAWI;

/**
 * Formats a track position for the time labels.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and seconds, for example 65000 gives "1:05"; an hour or more also
     * shows the hours, for example 3725000 gives "1:02:05".
     */
    static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
