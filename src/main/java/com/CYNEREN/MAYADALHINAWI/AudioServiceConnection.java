/*
 * Binds the activity to the playback service and reconciles the activity's playlist with the
 * service's once the connection arrives. On connect it stores the service, marks it connected and
 * refreshes the controls. If the service already holds a playlist that the activity considers the
 * same, the activity adopts the service's copy and gives it to the list adapter. If the service
 * holds none, it receives the activity's playlist instead. The controls are updated again at the
 * end so they reflect whichever playlist was kept.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
        final Audio145946 activity;

        AudioServiceConnection(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder binder) {
            activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
            activity.serviceConnected = true;
            activity.updateControls();
            Audio145946 audio = activity;
            Audio145946.class.getSimpleName();
            if (activity.audioService.getState() == PlayerState.Paused) {
                activity.loadingIndicator.startBlinking();
            }
            // Reconciliation needs both a local playlist and the service; without a local playlist
            // the service's playlist is left untouched.
            if (activity.playlist != null && activity.audioService != null) {
                Playlist playlist = activity.audioService.getPlaylist();
                // A null or empty service playlist is handled the same way: the activity's
                // playlist is pushed to the service. A non-empty service playlist that differs
                // from the local one changes neither side.
                if (playlist != null && playlist.size() != 0) {
                    if (activity.playlist.isSamePlaylist(playlist)) {
                        activity.playlist = playlist;
                        activity.audioService.refresh();
                        AudioService service = activity.audioService;
                        Audio145946 audio2 = activity;
                        service.setClientName(Audio145946.class.getName());
                        Audio145946 audio3 = activity;
                        Audio145946.class.getName();
                        PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                    AudioService service = activity.audioService;
                    Audio145946 audio2 = activity;
                    service.setClientName(Audio145946.class.getName());
                }
                Audio145946 audio2 = activity;
                Audio145946.class.getName();
                // needsListSync rebinds the list view after reconciliation, so the adapter sees
                // whichever playlist was kept.
                if (activity.needsListSync) {
                    activity.bindListAdapter(activity.getListView());
                }
            }
            activity.updateControls();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            activity.serviceConnected = false;
        }
    }
