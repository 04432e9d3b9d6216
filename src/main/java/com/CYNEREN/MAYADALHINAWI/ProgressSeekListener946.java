/*
 * Handles moves of the progress bar: a user move seeks the playback service when this activity's
 * playlist is the one playing, and it always updates the time label. Touch start and stop are
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener946 implements SeekBar.OnSeekBarChangeListener {
        final Audio145946 activity;

        ProgressSeekListener946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {
            // Progress set from code arrives with fromUser false and is skipped, so setting the
            // bar's progress never causes a seek.
            if (fromUser && activity.audioService != null) {
                // Only this playlist is seeked, but the time label still follows the thumb.
                if (activity.isPlaylistPlaying()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setTimeCurrent(TimeFormatter.format(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            // No implementation needed
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // No implementation needed
        }
    }
