/*
 * Copies the service's position into the seek bar and time label. While the service plays, it
 * reposts the activity's positionUpdater after 1000 ms, so the updates stop once playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable10 implements Runnable {
     final Audio145936 activity;

    ProgressUpdateRunnable10(Audio145936 audio145936)
    {

        this.activity = audio145936;

    }

     @Override
     public void run()
       {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 gives a label of 0:00 rather than a formatted time, and the bar
                // still receives -1.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(Audio145936.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
            {
                Audio145936.class.getSimpleName();
            }
        }
    }
}
