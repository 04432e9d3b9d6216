package com.CYNEREN.MAYADALHINAWI;

/** Class ProgressUpdateRunnable4 updates the seek progress bar */
final class ProgressUpdateRunnable4 implements Runnable {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a new progress update runnable
	 * 
	 * @param activity
	 *            the activity
	 */
	ProgressUpdateRunnable4(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		int currentPosition;
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				currentPosition = activity.audioService.getPosition();
				// A position of -1 is shown as "0:00", while the bar itself is still given -1.
				if (currentPosition != -1) {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter
							.format(currentPosition));
				} else {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime("0:00");
				}
				boolean isPlaying = activity.audioService.isPlaying();
				// It reposts itself every 1000 ms only while playing. Once playback stops, the
				// loop ends until something posts it again.
				if (isPlaying) {
					// update again in a second while playing
					activity.seekBar.postDelayed(activity.progressUpdater,
							1000L);
				}
			} else {
				// Without a seek bar nothing is updated and the loop is not rescheduled.
				Audio146013.class.getSimpleName();
			}
		}
	}

}
