package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves the seek bar and the current time to the service's position, and posts itself again one
 * second later while the service plays.
 */
final class SeekBarUpdateRunnable implements Runnable {
    final Audio145991 activity;

    SeekBarUpdateRunnable(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // -1 means no position; the label then shows 0:00.
            activity.seekBar.setProgress(position);
            activity.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            }
        }
    }
}
