package com.CYNEREN.MAYADALHINAWI;

final class AlternateBlinkRunnable implements Runnable {

    AlternateBlinkRunnable(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        boolean flag;
        if(activity.currentTimeView != null) {
            if(activity.scrolling)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            if(!activity.scrolling)
                flag = true;
            else
                flag = false;
            activity.scrolling = flag;
        }
    }

    final Audio145954 activity;
}
