package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;

/**
 * A background load of a playlist that a screen may hold and cancel. Screens load their
 * playlists through their playlist manager instead, so none is started yet.
 */
abstract class PlaylistLoadTask extends AsyncTask<Void, Void, Playlist> {
}
