/*
 * Turns the player service's broadcasts into changes on the activity's controls. A STATE_CHANGED
 * broadcast switches the play and pause buttons, resets or refreshes the seek bar and starts or
 * stops the blinking current time, then redraws the list rows and reruns the cache-state task.
 * POSITION_CHANGED moves the seek bar and the time, and the text and error broadcasts set the
 * title line. Nothing happens unless isServicePlayingPlaylist holds, so a service busy with some
 * other playlist leaves this screen untouched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Modify UI when AudioService's state changes.
 */
public class Audio145917$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and static helpers every branch reads and updates; it is fixed in
     * the constructor and must not be null.
     */
    final Audio145917 activity;

    public Audio145917$AudioServiceReceiver(Audio145917 audio145917) {
        super();
        activity = audio145917;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isServicePlayingPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {  // NON-NLS
                String playerState = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");  // NON-NLS
                // The extra must carry the exact name of a PlayerState constant; Enum.valueOf
                // throws for null or any other text, and no default is used.
                PlayerState state = PlayerState.valueOf(playerState);

                switch (state) {
                case Stopped:
                    Audio145917.resetSeekBar(activity);
                    Audio145917.updatePlayPause(activity, false);
                    Audio145917.stopTimeBlinking(activity);
                    // The title is blanked only when it shows something other than the no-track
                    // string, so that message survives a stop.
                    if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitleText("");
                    }
                    break;
                case Preparing:
                    // The service reference can be null here, and the title then keeps its current
                    // text.
                    if (activity.mAudioService != null) {
                        activity.setTrackTitleText(activity.mAudioService.getNowPlayingText());
                    }

                    Audio145917.updatePlayPause(activity, true);
                    Audio145917.stopTimeBlinking(activity);
                    if (activity.mSeekBar != null) {
                        // A new track is being prepared, so the bar and time start from zero
                        // instead of keeping the last track's position.
                        activity.mSeekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    Audio145917.updatePlayPause(activity, true);
                    Audio145917.stopTimeBlinking(activity);
                    break;

                case Paused:
                    Audio145917.updatePlayPause(activity, false);
                    // blink the current time while paused
                    Audio145917.startTimeBlinking(activity);
                    break;
                default:
                    // do nothing
                    break;
                }

                // Redrawing after every state change lets the rows be drawn against the service's
                // new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();

            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                // A position broadcast that arrives before the seek bar has been looked up is
                // dropped; refreshSeekBar or resetSeekBar sets mSeekBar.
                if (activity.mSeekBar != null) {
                    // A missing extra reads as 0, which moves the bar to the start.
                    int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.mSeekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(Audio145917.formatTime(seekPosition));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now playing text changed
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no-track string in place of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.mAudioService != null && activity.mAudioService.getState() == PlayerState.Stopped
                        && activity.mStatusText != null
                        && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
                    // Once stopped, clear the title unless it already shows "no track".
                    nowPlayingText = "";
                }
                activity.setTrackTitleText(nowPlayingText);
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");  // the actual message
                // A broadcast without a message leaves the title as it was.
                if (errorMessage != null) {
                    activity.setTrackTitleText(errorMessage);
                }
            }
        }
    }
}
