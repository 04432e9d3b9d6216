package com.CYNEREN.MAYADALHINAWI;

final class BlinkRunnable18 implements Runnable {

    BlinkRunnable18(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        boolean flag;
        if(activity.currentTimeView != null) {
            if(activity.ready)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            if(!activity.ready)
                flag = true;
            else
                flag = false;
            activity.ready = flag;
        }
    }

    final Audio145953 activity;
}
