package com.CYNEREN.MAYADALHINAWI;

// Updates the seek bar and time label; reposts itself every second while playing.
final class ProgressUpdateRunnable implements Runnable {
    final Audio145989 activity;

    ProgressUpdateRunnable(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service the updater stops: it neither updates nor reposts.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, which clamps it to 0, and the label
                // shows 0:00.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                // Reposting only while playing ends the one-second loop on pause or stop; it must
                // be posted again to resume.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated or reposted.
                Audio145989.class.getSimpleName();
            }
        }
    }
}
