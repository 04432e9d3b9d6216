/*
 * Passes the loaded metadata for the stored item to Audio145952. On error, only codes -3 and -1
 * store the message in lastHtml, and other codes are dropped.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives the result of a track metadata lookup.
 */
final class PlaylistLoadCallback implements TrackLoadListener3 {
	final Audio145952 audio;
	final AudioItem item;
	PlaylistLoadCallback(Audio145952 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackMetadata result) {
		this.audio.onTrackMetadataLoaded(this.item, result);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		StringBuilder errorText = new StringBuilder();
		errorText.append("onError: ").append(errorCode).append(" for: ").append(errorMessage);
		// Codes -3 and -1 share one branch. Any other code has no effect.
		switch (errorCode) {
			case -3:
			case -1:
				this.audio.lastHtml = errorMessage;
				break;
		}
	}
}
