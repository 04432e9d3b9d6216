package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Audio145946 activity;

        ProgressSeekListener(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {
            // Only user drags act here. The setProgress calls from the seek updater are ignored.
            if (fromUser && activity.audioService != null) {
                // Non-seekable sources skip the seek, but the time label still follows the thumb.
                if (activity.isSeekable()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTimeText(Audio145946.formatPlaybackTime(progress));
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
