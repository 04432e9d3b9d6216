package com.CYNEREN.MAYADALHINAWI;

final class TrackListProgressRunnable implements Runnable {
	final TrackListActivity activity;
	TrackListProgressRunnable(TrackListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
	            int position = activity.audioService.getPosition();
	            // A position of -1 is treated as no position, and the label shows 0:00.
	            if (position != -1) {
	        		activity.seekBar.setProgress(position);
	            	activity.setTimeText(activity.getTimeText(position));
	            } else {
	            	activity.seekBar.setProgress(position);
	            	activity.setTimeText("0:00");
	            }
	            // Reposts itself every 1000 ms only while playing. Once playback stops, the loop
	            // ends until it is posted again.
	            if (activity.audioService.isPlaying()) {
		            activity.seekBar.postDelayed(activity.seekUpdater, 1000);
	            }
		    } else {
		    	// Without a seek bar, the controls are refreshed instead.
		    	activity.updateControls();
		    }
		}
	}
}
