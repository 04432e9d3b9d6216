/*
 * Moves the seek bar and time label to the service's current position. While playing, it posts the
 * activity's seekBarUpdater again one second later, so updates continue only during playback.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AlternateProgressUpdater implements Runnable {

    AlternateProgressUpdater(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if(activity.audioService == null)
            return;
        int i;
        if(activity.seekBar != null) {
            i = activity.audioService.getPosition();
            // A position of -1 still goes to the bar, but the label reads 0:00.
            if(i != -1) {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime(Audio145954.formatPosition(i));
            } else {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime("0:00");
            }
            if(activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
        } else {
            Audio145954.class.getSimpleName();
        }
    }

    final Audio145954 activity;
}
