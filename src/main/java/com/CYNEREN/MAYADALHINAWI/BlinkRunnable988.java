/*
 * Each run flips the current-time view between visible and invisible, using activity.stopRequested
 * as the phase flag; while the view is null nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable988 implements Runnable {

	final Audio145988 activity;
	
	BlinkRunnable988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			
			if (activity.stopRequested) {				
				activity.currentTimeView.setVisibility(View.VISIBLE);				
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.stopRequested = !activity.stopRequested;
		}
	}
	
}
