/*
 * Callback for one metadata load: success hands the activity, item and loaded metadata to
 * Audio145929.postTrackInfo, and failure may record the URL.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AudioItemListener929 implements TrackLoadListener3 {
	final Audio145929 activity;
	final AudioItem item;

	AudioItemListener929(Audio145929 audio145929,
			AudioItem audioitem) {
		this.activity = audio145929;
		this.item = audioitem;
	}

	@Override
	public final void onLoaded(final TrackMetadata tc) {
		Audio145929.postTrackInfo(activity, item, tc);
	}

	@Override
	public final void onError(final String url, final int errorCode) {
		final String msg = "onError: " + errorCode + " for: " + url;

		// Only codes -3 and -1 store the URL in lastMetadataHtml; any other code leaves the
		// activity untouched.
		switch (errorCode) {
		case -3:
		case -1:
			activity.lastMetadataHtml = url;
			break;
		}
	}
}
