package com.CYNEREN.MAYADALHINAWI;

/**
 * A live stream's station info, as its server's status page (7.html) lists it: current listeners,
 * status (non-zero when on air), peak, max and unique listeners, bitrate and the song playing.
 */
final class TrackMetadata {
    /** Stands for "nothing new to show"; compared by reference. */
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    TrackMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    /**
     * Parses the body of a status page, "<html><body>12,1,30,100,10,128,Song</body></html>": the
     * tags are dropped and the text split at the first six commas, so the song may hold commas.
     * Returns null when the body is not such a list.
     */
    static TrackMetadata parse(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new TrackMetadata(Integer.parseInt(fields[0].trim()),
                Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    final int getCurrentListeners() {
        return currentListeners;
    }

    final int getStatus() {
        return status;
    }

    final int getPeakListeners() {
        return peakListeners;
    }

    final int getMaxListeners() {
        return maxListeners;
    }

    final int getUniqueListeners() {
        return uniqueListeners;
    }

    final int getBitrate() {
        return bitrate;
    }

    final String getSongTitle() {
        return songTitle;
    }
}
