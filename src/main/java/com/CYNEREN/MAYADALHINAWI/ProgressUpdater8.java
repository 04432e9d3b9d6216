/*
 * Copies the service's playback position into the seek bar and the current-time text. It reposts
 * activity.positionUpdater every 1000 ms while the service is playing, so the loop ends on its own
 * once playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater8 implements Runnable {
	
	final Audio145939 activity;
	
	ProgressUpdater8(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int currentPosition = activity.audioService.getPosition();
				
				// A position of -1 shows "0:00", although -1 is still passed to setProgress.
				if (currentPosition != -1)
				{
					activity.seekBar.setProgress(currentPosition);
					
					String time = Audio145939.formatTime(currentPosition);
					
					activity.setCurrentTime(time);
				}
				else
				{
					activity.seekBar.setProgress(currentPosition);
					
					activity.setCurrentTime("0:00");
				}
				
				if (activity.audioService.isPlaying()) {
					// Rescheduling depends on the state at this moment, so a paused or stopped
					// service ends the loop.
					activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
				}
			}
			else
			{
				Audio145939.class.getSimpleName();
			}
		}
	}
}
