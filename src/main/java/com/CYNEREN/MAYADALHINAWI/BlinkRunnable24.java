/*
 * Blinks the current-time view: each run toggles it between visible and invisible, with
 * blinkVisible as the phase flag. Nothing happens while the view is null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable24 implements Runnable {

	final Audio145943 activity;
	
	BlinkRunnable24(Audio145943 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			
			if (activity.blinkVisible) {				
				activity.currentTimeView.setVisibility(View.VISIBLE);				
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// The flag flips after use, so a true flag shows the view now and hides it on the next
			// run.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
	
}
