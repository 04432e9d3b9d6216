/*
 * Refreshes the seek bar and current-time label of Audio145950 from the audio service's position.
 * While playback continues, it schedules the activity's progressUpdater again one second later;
 * once playback stops, no further update is posted.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerProgressRunnable implements Runnable {
	final Audio145950 activity;
	PlayerProgressRunnable(Audio145950 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
	            int position = activity.audioService.getPosition();
	            // A position of -1 still goes to the seek bar unchanged, while the label falls
	            // back to 0:00 instead of a formatted time.
	            if (position != -1) {
	        		activity.seekBar.setProgress(position);
	            	activity.setCurrentTime(TimeFormatter.format(position));
	            } else {
	            	activity.seekBar.setProgress(position);
	            	activity.setCurrentTime("0:00");
	            }
	            if (activity.audioService.isPlaying()) {
		            activity.seekBar.postDelayed(activity.progressUpdater, 1000);
	            }
		    } else {
		    	activity.updateSeekBar();
		    }
		}
	}
}
