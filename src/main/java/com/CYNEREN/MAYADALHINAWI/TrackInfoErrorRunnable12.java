package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
final class TrackInfoErrorRunnable12 implements Runnable {
	
	final Audio145937 activity;
	
	TrackInfoErrorRunnable12(Audio145937 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}
}
