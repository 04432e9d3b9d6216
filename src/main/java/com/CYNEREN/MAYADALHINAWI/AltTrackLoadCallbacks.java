/*
 * Receives the result of loading metadata for one track. On success it passes that track and the
 * metadata to player.showTrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AltTrackLoadCallbacks implements TrackLoadListener3 {

    final Audio145914 player;                    // Parent audio player
    final AudioItem track;                       // Track being loaded

    // Store references
    AltTrackLoadCallbacks(Audio145914 player, AudioItem track) {
        this.player = player;
        this.track = track;
    }

    // Store loaded metadata
    @Override
    public void onLoaded(TrackMetadata info) {
        player.showTrackInfo(track, info);
    }

    // Handle retrieval errors
    @Override
    public void onError(String htmlCode, int responseCode) {
        String message = "onError: " + responseCode + " for: " + htmlCode;

        // Only codes -3 and -1 record htmlCode in player.lastMetadataHtml. Any other code leaves
        // the previous value in place.
        switch (responseCode) {
            case -3:
            case -1:
                player.lastMetadataHtml = htmlCode;
                break;
            default:
                break;
        }
    }
}
