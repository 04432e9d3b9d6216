/*
 * Sets the seek bar and time label from the service's position, formatted by TimeFormatter. While
 * playing, it posts the activity's progressUpdater again one second later.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater9 implements Runnable {

    ProgressUpdater9(Audio145953 audio) {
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
                activity.setCurrentTime(TimeFormatter.format(i));
            } else {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime("0:00");
            }
            if(activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        } else {
            Audio145953.class.getSimpleName();
        }
    }

    final Audio145953 activity;
}
