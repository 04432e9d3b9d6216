/*
 * Each run shows currentTimeView when stopRequested is set and hides it otherwise, then inverts
 * stopRequested, so runs alternate.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable987 implements Runnable {

	final Audio145987 activity;
	
	BlinkRunnable987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Without a label, nothing changes, not even the flag.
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
