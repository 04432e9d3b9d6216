package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the play order, the repeat mode, the current track and the
 * player state. Built by PlaylistExpander, saved and loaded as JSON by PlaylistStore, and shared
 * between a screen and AudioService.
 */
public final class Playlist {
    /**
     * The asset folder of the tracks, which also identifies the playlist.
     */
    final String id;
    /**
     * Class name of the screen that owns the playlist.
     */
    final String name;
    final List<AudioItem> items;
    /**
     * Item indexes in shuffled order, used while the play order is SHUFFLE.
     */
    int[] order;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    int current = -1;
    PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    /**
     * True when the screen's arrays name a feed, whose items are only known once the playlist
     * manager has expanded it.
     */
    static boolean isExpandable(Context context, int typesId, int filesId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesId);
        String[] files = resources.getStringArray(filesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]) == TrackType.FEED && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screens call this before comparing playlists; the comparisons need no preparation.
     */
    static void prepareComparison() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String[] getFiles() {
        String[] files = new String[items.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = items.get(i).file;
        }
        return files;
    }

    String[] getTitles() {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        return titles;
    }

    String[] getDescriptions() {
        String[] descriptions = new String[items.size()];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = items.get(i).description;
        }
        return descriptions;
    }

    String[] getTrackTypes() {
        String[] types = new String[items.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = items.get(i).type.name();
        }
        return types;
    }

    int size() {
        return items.size();
    }

    /**
     * True only for this very instance.
     */
    final boolean isEqualTo(Object other) {
        return this == other;
    }

    /**
     * True when other is the same playlist (same folder and owner), possibly another copy of it.
     */
    final boolean isSamePlaylist(Playlist other) {
        return other != null &&
            (id == null ? other.id == null : id.equals(other.id)) &&
            (name == null ? other.name == null : name.equals(other.name));
    }

    /**
     * True when other is this instance, so it shares this playlist's shuffled order.
     */
    final boolean hasSameOrder(Playlist other) {
        return this == other;
    }

    /**
     * Index of the first track equal to item under AudioItem.isSame, or -1.
     */
    final int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first track with this file, or -1.
     */
    final int indexOfUri(String file) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).file.equals(file)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The file of the track at index, or null for an invalid index.
     */
    final String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).file : null;
    }

    /**
     * The track at index, or null for an invalid index.
     */
    final AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * Makes the track at index the current one; an invalid index is ignored.
     */
    final void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            current = index;
        }
    }

    final boolean isCurrentIndex(int index) {
        return current != -1 && current == index;
    }

    final boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * The asset folder of the tracks.
     */
    final String getFolder() {
        return id;
    }

    final PlayOrder getPlayOrder() {
        return playOrder;
    }

    final RepeatMode getRepeatMode() {
        return repeatMode;
    }

    final PlayerState getPlayerState() {
        return playerState;
    }

    final AudioItem getCurrentItem() {
        return getItem(current);
    }

    /**
     * Index of the current track, or -1 when there is none.
     */
    final int getCurrentIndex() {
        return current;
    }

    final void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    final void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    final void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Deals a new shuffled order.
     */
    final void shuffle() {
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
    }

    /**
     * The item index played at position in the play order.
     */
    private int itemAt(int position) {
        if (playOrder != PlayOrder.SHUFFLE) {
            return position;
        }
        if (order == null || order.length != items.size()) {
            shuffle();
        }
        return order[position];
    }

    private int positionOfCurrent() {
        for (int position = 0; position < items.size(); position++) {
            if (itemAt(position) == current) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in the play order. When a track ends under ONE_TRACK it stays on
     * that track; after the last track only ALL_TRACKS wraps to the first. Returns false when
     * there is no next track, leaving the current one as it was.
     */
    final boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (current != -1 && reason == AdvanceReason.TRACK_ENDED &&
            repeatMode == RepeatMode.ONE_TRACK)
        {
            return true;
        }
        int position = positionOfCurrent() + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        current = itemAt(position);
        return true;
    }

    /**
     * Moves to the previous track in the play order. Before the first track only ALL_TRACKS wraps
     * to the last. Returns false when there is no previous track.
     */
    final boolean previous() {
        int position = positionOfCurrent() - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS || items.isEmpty()) {
                return false;
            }
            position = items.size() - 1;
        }
        current = itemAt(position);
        return true;
    }
}
