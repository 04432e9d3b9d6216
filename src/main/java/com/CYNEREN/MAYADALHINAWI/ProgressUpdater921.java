/*
 * Runnable that copies the playback position into the seek bar and time text, re-posting itself
 * every 1000 ms while the service plays; once playback stops, the loop ends until it is posted
 * again.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater921 implements Runnable {
	final Audio145921 activity;

	ProgressUpdater921(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int pos = activity.audioService.getPosition();

				// -1 means no position, so the text shows 0:00 instead.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(Audio145921
							.formatTime(pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater,
							1000);
				}
			} else {
				Audio145921.class.getSimpleName();
			}
		}
	}

}
