package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback preferences, read from its default shared preferences.
 */
final class PodcastPreferences {
    private static final String PLAYER_TYPE_KEY = "player_type";

    private PodcastPreferences() {
    }

    /**
     * The player type the user chose; STREAM until one is stored under "player_type".
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PLAYER_TYPE_KEY, PlayerType.STREAM.name()));
    }
}
