/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's list, takes the user's stored repeat and shuffle modes, and is synced to the
 * audio service and rebound to the list view. A list that could not be loaded starts an expansion
 * instead. Loaded lists are also saved back. The expansion path, and an ERROR_EXPANDING report,
 * hide the refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146013$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146013 activity;

    public Audio146013$PlaylistManagerReceiver(Audio146013 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // serviceSame starts true and turns false when there is no service, or when the service
        // holds a non-null playlist that is not the same one. It is worked out before
        // activity.playlist is replaced, so the test uses the old list.
        boolean serviceSame = true;
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                serviceSame = false;
            }
            // The modes are read before the swap, so the incoming list, which carries its own
            // modes, is overwritten with the ones the user last chose.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The manager hands over its result through a static current-playlist slot, not
            // through the intent. A null result leaves the activity's list as it was.
            Playlist another = Audio146013_PlaylistManager.getCurrentPlaylist();
            if (another != null) {
                activity.playlist = another;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                activity.savePlaylist();
                if (serviceSame) {
                    // Reached only when serviceSame is true, which needs a non-null service.
                    // syncServicePlaylist has already carried the service's current index and
                    // state over to this list.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // A list that arrives while this playlist is paused gets the blinking indicator,
                // as the audio receiver's Paused case would give it.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.loadingIndicator != null) {
                        activity.loadingIndicator.startBlinking();
                    }
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expandPlaylist, which asks the manager to fill the list
            // from the track resource arrays and save it.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as PLAYLIST_LOADED, except that the expanded list is not saved from
            // here, because expandPlaylist already asked the manager to save after expanding.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                serviceSame = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist another = Audio146013_PlaylistManager.getCurrentPlaylist();
            if (another != null) {
                activity.playlist = another;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (serviceSame) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so an expansion result always clears the
            // spinner.
            activity.hideLoading();
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.MAYADALHINAWI.Audio146013.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is registered but needs no action, so only ERROR reaches this branch.
            // A missing STATUS extra is ignored.
            String statusStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws when the status string names no PlaylistStatus. Only
                // ERROR_EXPANDING has an effect, which is to hide the spinner that expandPlaylist
                // showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
