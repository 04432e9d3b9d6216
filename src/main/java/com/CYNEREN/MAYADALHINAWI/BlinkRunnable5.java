package com.CYNEREN.MAYADALHINAWI;

final class BlinkRunnable5 implements Runnable {
    final Audio146004 audio;

    BlinkRunnable5(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void run() {
        if(audio.currentTimeView != null) {
            // Toggles between VISIBLE (0) and INVISIBLE (4) on each run; resumeOnStart holds the
            // next phase.
            if(audio.resumeOnStart) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.resumeOnStart = !audio.resumeOnStart;
        }
    }
}
