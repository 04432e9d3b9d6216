package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves Audio145907's seek bar and time label with the playing track, once a second.
 */
final class SeekUpdater907 implements Runnable {

	final Audio145907 activity;

	SeekUpdater907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			final int position = activity.audioService.getPosition();
			// -1 means no position: it still goes to the bar, while the label shows 0:00.
			activity.seekBar.setProgress(position);
			activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			// Reposts itself only while playing; updateSeekBar posts it again later.
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
		}
	}
}
