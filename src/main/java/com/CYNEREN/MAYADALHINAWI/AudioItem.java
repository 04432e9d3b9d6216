package com.CYNEREN.MAYADALHINAWI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file (an asset name or a URL), title, description and type, plus
 * the artist, album and year when its source gives them. Parcelable, so screens can keep it in
 * their saved state and hand it to services in an intent.
 */
public final class AudioItem implements Parcelable {
    final String file;
    final String title;
    final String description;
    final TrackType type;
    final String artist;
    final String album;
    final String year;

    AudioItem(String file, String title, String description, TrackType type,
        String artist, String album, String year)
    {
        this.file = file;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /**
     * An item with no file, which never matches a track of a playlist.
     */
    static AudioItem empty() {
        return new AudioItem("", "", "", TrackType.ASSET, null, null, null);
    }

    /**
     * True when both items are given and name the same file, title, description and type.
     */
    static boolean isSame(AudioItem first, AudioItem second) {
        return first != null && second != null &&
            equal(first.file, second.file) &&
            equal(first.title, second.title) &&
            equal(first.description, second.description) &&
            first.type == second.type;
    }

    private static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The file: an asset name inside the playlist's folder, or a URL.
     */
    final String getUri() {
        return file;
    }

    final String getTitle() {
        return title;
    }

    final String getDescription() {
        return description;
    }

    final TrackType getTrackType() {
        return type;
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

    /**
     * True for a file shipped in the app's assets.
     */
    final boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * True when the file is a link worth sharing along with the title, that is for anything not
     * shipped in the assets.
     */
    final boolean isRemote() {
        return type != TrackType.ASSET;
    }

    /**
     * True for a remote file that the audio cache can download.
     */
    final boolean isCacheable() {
        return type == TrackType.URL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(file);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR =
        new Parcelable.Creator<AudioItem>() {
            @Override
            public AudioItem createFromParcel(Parcel in) {
                return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString());
            }

            @Override
            public AudioItem[] newArray(int size) {
                return new AudioItem[size];
            }
        };
}
