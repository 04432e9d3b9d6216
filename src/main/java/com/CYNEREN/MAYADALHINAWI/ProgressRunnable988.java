package com.CYNEREN.MAYADALHINAWI;

/**
 * Self-rescheduling progress-bar updater. Posts itself again after a
 * 1-second delay while the service is playing.
 */

final class ProgressRunnable988 implements Runnable {

	final Audio145988 activity;
	
	ProgressRunnable988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int pos = activity.audioService.getPosition();
				// A position of -1 still goes to the bar unchanged, but the label shows 0:00
				// instead of a formatted time.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(Audio145988.formatTime(pos));
				} else {							
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
									
				// Rescheduling ends once playback stops; positionUpdater must be posted again from
				// elsewhere to resume updates.
				if (activity.audioService.isPlaying()) {	
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
				}
			} else {
				// No seek bar: refresh the playback UI instead.
				Audio145988.class.getSimpleName();
			}
		}
	}
}
