/*
 * Updates the seek bar for Audio145952 from the service position, showing it on the bar and as
 * formatted time. It re-posts activity.progressTicker after 1000 ms only while playing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable12 implements Runnable {
	final Audio145952 activity;
	ProgressUpdateRunnable12(Audio145952 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int progress = this.activity.audioService.getPosition();
				// A position of -1 is still set on the bar, but the time text shows 0:00.
				if (progress != -1) {
					this.activity.seekBar.setProgress(progress);
					this.activity.setCurrentTime(TimeFormatter.format(progress));
				} else {
					this.activity.seekBar.setProgress(progress);
					this.activity.setCurrentTime("0:00");
				}
				// Once playback stops, no further update is posted.
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressTicker, 1000);
				}
			} else {
				Audio145952.class.getSimpleName();
			}
		}
	}
}
