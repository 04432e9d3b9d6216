/*
 * Copies the service's position into the seek bar and time label. While the service plays, it
 * reposts the activity's seekTicker after 1000 ms, so the updates stop once playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable22 implements Runnable {
     final Audio145937 activity;

    ProgressUpdateRunnable22(Audio145937 audio145937)
    {

        this.activity = audio145937;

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
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekTicker, 1000L);
            } else
            {
                Audio145937.class.getSimpleName();
            }
        }
    }
}
