/*
 * Shows the playback service's position on the Audio145998 seek bar and current-time text. While
 * playing, it reposts activity.seekRunnable after 1000 ms. A null service or seek bar skips the
 * whole update.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater2 implements Runnable
{
    final Audio145998 activity;
    ProgressUpdater2(Audio145998 audio)
    { activity = audio;
    }

    @Override
    public final void run()
    { if (activity.audioService != null)
      {  if (activity.seekBar != null)
        {
          Object timeText = null;
          int position = 0;
          position = activity.audioService.getPosition();

          // A position of -1 still goes to the bar as is, but the text shows "0:00" instead of a
          // formatted time.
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

          // When not playing, no repost is made, so updates stop until seekRunnable is posted
          // again.
          if (activity.audioService.isPlaying())
            activity.seekBar.postDelayed(activity.seekRunnable, 1000L);
        }
        else
          com.CYNEREN.MAYADALHINAWI.Audio145998.class.getSimpleName();
      }
    }
}
