/*
 * Gathers a playlist's fields and tracks through chained setters that all return this, and build()
 * then makes the Playlist. In build, each LIST track is replaced at its place by the entries of
 * the m3u list it names, and every other track is kept in order. The volatile state lets another
 * thread cancel a running build. It moves from PENDING to RUNNING to FINISHED, turns FAILED on an
 * I/O error, or stays CANCELLED.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds one from its source path and track arrays; a manager builds
 * the expanded one, where build() fetches the m3u list that each "list" track names over HTTP and
 * adds its entries as tracks (#EXTINF duration -1 marks a live stream, its title names the entry).
 * A failed fetch makes build() return null; cancel() stops it between lines and tracks.
 */
public class PlaylistExpander {

	/**
	 * cancel() writes this from any thread, and build reads it between tracks and between lines.
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String title;
	private String description;
	private String category;
	private String image;
	private String author;
	private long date;
	private Bundle extras;
	private String activityClassName;
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * -1 means no current track; Playlist.setCurrentIndex also turns any index outside the built
	 * track list into -1.
	 */
	private int position = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	PlaylistExpander(Context context) {
	}

	PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** The source path, "Folder/name", is the playlist's id. */
	PlaylistExpander setSource(String source) {
		this.id = source;
		return this;
	}

	PlaylistExpander withPath(String source) { return setSource(source); }

	PlaylistExpander withSource(String source) { return setSource(source); }

	PlaylistExpander setTrackArrays(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	PlaylistExpander withTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) { return setTrackArrays(context, filesResId, titlesResId, descriptionsResId, typesResId); }

	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// The four arrays are parallel, with entry i of each describing one track. The files array
		// sets the count, so each of the other arrays needs at least as many entries.
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i])));
		}
		return this;
	}

	PlaylistExpander withResources(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

	PlaylistExpander withTracks(List<AudioItem> items) {
		tracks.addAll(items);
		return this;
	}

	PlaylistExpander with(List<AudioItem> items) { return withTracks(items); }

	PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistExpander withDescription(String description) { return setDescription(description); }

	PlaylistExpander setCategory(String category) {
		this.category = category;
		return this;
	}

	PlaylistExpander with(String category) { return setCategory(category); }

	PlaylistExpander setImage(String image) {
		this.image = image;
		return this;
	}

	PlaylistExpander withImageUrl(String image) { return setImage(image); }

	PlaylistExpander withAuthor(String author) {
		this.author = author;
		return this;
	}

	PlaylistExpander setDate(long date) {
		this.date = date;
		return this;
	}

	PlaylistExpander with(Bundle extras) {
		this.extras = extras;
		return this;
	}

	PlaylistExpander setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	PlaylistExpander withExpandMode(ExpandMode expandMode) { return setExpandMode(expandMode); }

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander withPlayOrder(PlayOrder playOrder) { return setPlayOrder(playOrder); }

	PlaylistExpander withShuffleMode(PlayOrder playOrder) { return setPlayOrder(playOrder); }

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistExpander withRepeatMode(RepeatMode repeatMode) { return setRepeatMode(repeatMode); }

	/** The current index the playlist starts with. */
	PlaylistExpander withPosition(int position) {
		this.position = position;
		return this;
	}

	PlaylistExpander setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
		return this;
	}

	PlaylistExpander withOwner(String activityClassName) { return setActivityClassName(activityClassName); }

	/** Returns the playlist, or null when cancelled or when a list could not be fetched. */
	Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		// The result goes into a separate list, so a failed or cancelled build leaves the
		// builder's tracks unchanged.
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (AudioItem track : tracks) {
				if (state == TaskState.CANCELLED) {
					return null;
				}
				// Example: tracks [A file, L list with three entries, B stream] give items [A, L1,
				// L2, L3, B].
				if (track.getTrackType() == TrackType.LIST) {
					fetchList(track, items);
				} else {
					items.add(track);
				}
			}
		} catch (IOException e) {
			// If any one list fails to fetch, the whole playlist is dropped, including the tracks
			// already gathered.
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		// A cancel can arrive while the last list is being read; fetchList then stops early
		// without an error, and this check keeps a partial playlist from being returned.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		Playlist playlist = new Playlist(id, title, items);
		playlist.description = description;
		playlist.category = category;
		playlist.image = image;
		playlist.author = author;
		playlist.date = date;
		playlist.extras = extras;
		playlist.activityClassName = activityClassName;
		playlist.expandMode = expandMode;
		// setPlayOrder comes after the items exist, so SHUFFLE shuffles over all the expanded
		// tracks. The position is checked against the expanded count.
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentIndex(position);
		playlist.setPlayOrder(playOrder);
		state = TaskState.FINISHED;
		return playlist;
	}

	Playlist expand() { return build(); }

	private void fetchList(AudioItem list, List<AudioItem> items) throws IOException {
		URL url = new URL(list.getUri());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Connecting and each read wait at most 15 seconds; a timeout is an IOException and fails
		// the build.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// getInputStream throws an IOException for an HTTP error status of 400 or above, so
			// such a response fails the build like a network error.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String entryTitle = null;
			TrackType entryType = TrackType.FILE;
			String line;
			while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
				line = line.trim();
				// An #EXTINF line describes only the next address line. The text between the colon
				// and the first comma is the duration, and the rest is the title. Example:
				// "#EXTINF:-1,Radio One" gives duration "-1", so a STREAM, titled "Radio One".
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					String duration = comma < 0 ? line.substring(8) : line.substring(8, comma);
					entryType = duration.trim().equals("-1") ? TrackType.STREAM : TrackType.FILE;
					entryTitle = comma < 0 ? null : line.substring(comma + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String title = entryTitle != null && entryTitle.length() > 0 ? entryTitle : list.getTitle();
					// A relative entry resolves against the list's own URL, and an absolute entry
					// stays as it is.
					items.add(new AudioItem(new URL(url, line).toString(), title, list.getDescription(), entryType));
					// Resetting here means the next address without its own #EXTINF falls back to
					// the list's title and the FILE type.
					entryTitle = null;
					entryType = TrackType.FILE;
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	void cancel() {
		// This only sets the flag; a fetch blocked on the network first finishes its current read
		// or times out.
		state = TaskState.CANCELLED;
	}
}
