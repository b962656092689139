/*
 * Adapts a Playlist to an AdapterView: one row per track, either inflated from the given layout or
 * recycled, with the count taken from the playlist's size.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist: each row layout's android.R.id.text1 shows the track title, in bold for
 * the current track.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Without this call the attached view keeps showing the old rows and the old count.
		notifyDataSetChanged();
	}

	void updatePlaylist(Playlist playlist) { setPlaylist(playlist); }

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
		// Row ids are plain positions, so they do not follow a track when the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old look, so each call must reset both the text and the
		// typeface, or a row that was once bold would stay bold.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		TextView text = (TextView) row.findViewById(android.R.id.text1);
		AudioItem item = playlist.getItem(position);
		text.setText(item.getTitle());
		text.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
