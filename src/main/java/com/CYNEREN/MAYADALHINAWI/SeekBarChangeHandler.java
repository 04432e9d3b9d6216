/*
 * Handles drags on Audio146006's seek bar. Only changes made by the user act, and the player is
 * moved only while it is playing the activity's current playlist. The time text follows the bar in
 * both cases.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarChangeHandler
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio146006 activity;

    SeekBarChangeHandler(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // setProgress calls from code, such as the progress updater's, report fromUser as false
        // and are ignored.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(Audio146006.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
