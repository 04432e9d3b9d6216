package com.CYNEREN.MAYADALHINAWI;

final class BlinkRunnable18 implements Runnable {

    BlinkRunnable18(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        boolean flag;
        if(activity.blinkView != null) {
            if(activity.ready)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            if(!activity.ready)
                flag = true;
            else
                flag = false;
            activity.ready = flag;
        }
    }

    final Audio145953 activity;
}
