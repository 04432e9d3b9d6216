/*
 * Updates Audio146005's seek bar and current-time text, formatted by TimeFormatter, from the
 * player position. While the player is playing, it posts activity.seekUpdater on the seek bar
 * again one second later.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater4
    implements Runnable
{
    final Audio146005 activity;

    ProgressUpdater4(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the time text shows 0:00
                // instead.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // Once the player is paused or stopped the chain ends, because nothing is
                // re-posted.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else
            {
                Audio146005.class.getSimpleName();
            }
    }
}
