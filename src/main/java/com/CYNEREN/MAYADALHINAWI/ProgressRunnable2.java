package com.CYNEREN.MAYADALHINAWI;

/**
 * Self-rescheduling progress-bar updater. Posts itself again after a
 * 1-second delay while the service is playing.
 */

final class ProgressRunnable2 implements Runnable {

	final Audio145943 activity;
	
	ProgressRunnable2(Audio145943 activity) {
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
					activity.setCurrentTime(TimeFormatter.format(pos));
				} else {							
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
									
				// Rescheduling ends once playback stops; seekUpdater must be posted again from
				// elsewhere to resume updates.
				if (activity.audioService.isPlaying()) {	
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			} else {
				Audio145943.class.getSimpleName();
			}
		}
	}
}
