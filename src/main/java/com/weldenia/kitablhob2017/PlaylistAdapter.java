/*
 * A list adapter that reads a Playlist directly instead of copying it, so a cursor move appears
 * only when the list view redraws. getView fills recycled row views, and setPlaylist swaps the
 * source and triggers that redraw.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in the row layout a screen passes: title, description, and the
 * now-playing mark on the current track. The playlist may be null, which shows no rows.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this the list view would keep the old row count and contents.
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
        // The position doubles as the id. BaseAdapter's hasStableIds is false, so ids are not
        // expected to survive a playlist change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
        // getView is asked only for positions below getCount, which is 0 for a null playlist, so
        // both the item and the playlist are non-null here.
        AudioItem item = (AudioItem) getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // the mark moves to another row.
        row.findViewById(R.id.row_playing).setVisibility(
                playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
