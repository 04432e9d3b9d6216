/*
 * Copies the playback position into the Audio145999 seek bar and current-time text. While the
 * service is playing, it schedules activity.seekRunnable again one second later. Nothing is
 * updated when the service or the seek bar is null.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater22 implements Runnable
{
    final Audio145999 activity;
    ProgressUpdater22(Audio145999 audio)
    { activity = audio;
    }

    @Override
    public final void run()
    {
    	if (activity.audioService != null)
      {  if (activity.seekBar != null)
        {
          Object timeText = null;
          int position = 0;
          position = activity.audioService.getPosition();

          // -1 is set on the bar unchanged, while the time text falls back to "0:00" rather than
          // formatting it.
          if (position != -1)
          {
            activity.seekBar.setProgress(position);
            timeText = TimeFormatter.format(position);
            activity.setCurrentTime(((String) (timeText)));
          }
          else
          {
            activity.seekBar.setProgress(position);
            activity.setCurrentTime("0:00");
          }

          // Paused or stopped playback ends the one-second cycle until something posts
          // seekRunnable anew.
          if (activity.audioService.isPlaying())
            activity.seekBar.postDelayed(activity.seekRunnable, 1000L);
        }
        else
        	com.CYNEREN.MAYADALHINAWI.Audio145999.class.getSimpleName();
      }
    }
}
