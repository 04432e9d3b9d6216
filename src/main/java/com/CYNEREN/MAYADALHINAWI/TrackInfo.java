package com.CYNEREN.MAYADALHINAWI;

/**
 * Tags read from a track's file: artist, album and year. A tag the file lacks is null.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    final String getArtist() {
        return artist;
    }

    final String getAlbum() {
        return album;
    }

    final String getYear() {
        return year;
    }
}
