/*
 * Updates Audio146006's seek bar and current-time text from the player position. While the player
 * is playing, it posts activity.seekUpdater on the seek bar again one second later, so updates
 * repeat until playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerProgressUpdater
    implements Runnable
{
    final Audio146006 activity;

    PlayerProgressUpdater(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the time text shows 0:00
                // instead of a formatted time.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(Audio146006.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // When the player is paused or stopped nothing is re-posted, so updates stop until
                // seekUpdater is posted again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else
            {
                Audio146006.class.getSimpleName();
            }
    }
}
