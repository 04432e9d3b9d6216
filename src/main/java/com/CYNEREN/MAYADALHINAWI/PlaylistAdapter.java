package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist in a screen's list, one row layout per track with its title and
 * description. The current track's row is marked.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist, or another copy of it.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView :
            inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        row.findViewById(R.id.row_current).setVisibility(
            playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
