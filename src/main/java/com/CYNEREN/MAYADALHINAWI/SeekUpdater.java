/*
 * Runs a periodic tick that copies the service's playback position into the seek bar and time
 * label, reposting itself every 1000 ms while playback continues.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SeekUpdater implements Runnable {
        final Audio145946 activity;

        SeekUpdater(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void run() {
            if (activity.audioService != null) {
                if (activity.seekBar != null) {
                    int position = activity.audioService.getPosition();
                    // A position of -1 is still written to the bar, but the label shows 0:00
                    // instead of a formatted -1.
                    if (position != -1) {
                        activity.seekBar.setProgress(position);
                        activity.setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        activity.seekBar.setProgress(position);
                        activity.setTimeCurrent("0:00");
                    }
                    // Reposting only while playing ends the loop once playback stops or pauses.
                    // Restarting it needs another post of seekUpdater from elsewhere.
                    if (activity.audioService.isPlaying()) {
                        activity.seekBar.postDelayed(activity.seekUpdater,
                                1000L);
                        return;
                    }
                } else {
                    // With no seek bar, nothing is updated or reposted.
                    Audio145946 audio = activity;
                    Audio145946.class.getSimpleName();
                }
            }
        }
    }
