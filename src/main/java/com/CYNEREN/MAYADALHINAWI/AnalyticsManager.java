package com.CYNEREN.MAYADALHINAWI;

/**
 * Whether usage analytics are collected. The app sends none, so they are off and the about
 * dialog shows no analytics notice.
 */
final class AnalyticsManager {
    static boolean isEnabled() {
        return false;
    }
}
