/*
 * Runnable that reads the service's position, moves Audio145935's seek bar and time label to it,
 * and posts positionUpdater again after 1000 ms while the service plays, so updates stop once
 * playback does.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves the seek bar and the time label to the player's position, once a second while playing.
 */
final class ProgressUpdateRunnable935 implements Runnable {
     final Audio145935 activity;

    ProgressUpdateRunnable935(Audio145935 audio145935)
    {

        this.activity = audio145935;

    }

     @Override
     public void run()
       {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label reads 0:00 instead of
                // a formatted time.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(Audio145935.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                // The repost uses the screen's positionUpdater field, so whatever runnable that
                // field holds runs next.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
            {
                Audio145935.class.getSimpleName();
            }
        }
    }
}
