/*
 * Receives the result of loading metadata for one track. On success it hands that track and the
 * metadata to player.applyMetadata.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallbacks implements TrackLoadListener3 {

    final Audio145912 player;                    // Parent audio player
    final AudioItem track;                       // Track being loaded

    // Store references
    TrackLoadCallbacks(Audio145912 player, AudioItem track) {
        this.player = player;
        this.track = track;
    }

    // Store loaded metadata
    @Override
    public void onLoaded(TrackMetadata info) {
        player.applyMetadata(track, info);
    }

    // Handle retrieval errors
    @Override
    public void onError(String htmlCode, int responseCode) {
        String message = "onError: " + responseCode + " for: " + htmlCode;

        // Only codes -3 and -1 record htmlCode in player.lastBadHtml. Any other code leaves the
        // earlier value unchanged.
        switch (responseCode) {
            case -3:
            case -1:
                player.lastBadHtml = htmlCode;
                break;
            default:
                break;
        }
    }
}
