/*
 * Copies the service position into the seek bar and time label. While the service is playing it
 * reposts progressTicker on the bar after 1000 ms, so updates repeat each second and end on their
 * own when playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnableAlt implements Runnable {

    final Audio145934 activity;

    ProgressUpdateRunnableAlt(Audio145934 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentMs = activity.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label reads 0:00 rather
                // than a formatted time.
                if (currentMs != -1) {
                    activity.seekBar.setProgress(currentMs);
                    activity.setCurrentTime(TimeFormatter.format(currentMs));
                } else {
                    activity.seekBar.setProgress(currentMs);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressTicker, 1000L);
                }

                return;
            }

            // With no seek bar, nothing is updated.
            Audio145934.class.getSimpleName();
        }
    }
}
