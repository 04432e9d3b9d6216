package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio146004 audio;

    BlinkRunnable5(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void run() {
        if(audio.currentTimeView != null) {
            // Toggles between VISIBLE and INVISIBLE on each run; resumeOnStart holds the
            // next phase.
            if(audio.resumeOnStart) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.resumeOnStart = !audio.resumeOnStart;
        }
    }
}
