/*
 * Refreshes Audio145948's seek bar and current-time label from the audio service's position. While
 * playback continues, it schedules positionUpdater again one second later.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackListProgressRunnable implements Runnable {
	final Audio145948 activity;
	TrackListProgressRunnable(Audio145948 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
	            int position = activity.audioService.getPosition();
	            // A position of -1 still goes to the seek bar unchanged, while the label shows
	            // 0:00.
	            if (position != -1) {
	        		activity.seekBar.setProgress(position);
	            	activity.setTimeCurrent(TimeFormatter.format(position));
	            } else {
	            	activity.seekBar.setProgress(position);
	            	activity.setTimeCurrent("0:00");
	            }
	            if (activity.audioService.isPlaying()) {
		            activity.seekBar.postDelayed(activity.positionUpdater, 1000);
	            }
		    } else {
		    	// With no seek bar, nothing is updated and no further update is scheduled.
		    	Audio145948.class.getSimpleName();
		    }
		}
	}
}
