package com.CYNEREN.MAYADALHINAWI;

/**
 * Kind of a track, as named in a screen's _track_types array: a file shipped in the app's assets
 * ("asset"), a remote file ("url"), a live stream ("stream"), or an RSS feed ("feed") whose items
 * become tracks when the playlist is expanded.
 */
public enum TrackType {
    ASSET,
    URL,
    STREAM,
    FEED;

    /**
     * Live streams have no end and no file, so they are never cached or set as a ringtone.
     */
    final boolean isLiveStream() {
        return this == STREAM;
    }

    /**
     * Reads a _track_types entry, for example "feed" gives FEED. Unknown or empty entries are
     * assets.
     */
    static TrackType fromName(String name) {
        for (TrackType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ASSET;
    }
}
