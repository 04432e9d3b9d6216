package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves Audio145989's seek bar and time label to the playback position, once a second while
 * playing.
 */
final class PositionUpdater989 implements Runnable {
    final Audio145989 activity;

    PositionUpdater989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service or a seek bar nothing is updated or reposted.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // -1 means no position; the label then shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
            }
            // Reposted only while playing; updateSeekBar posts it again when playback resumes.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
