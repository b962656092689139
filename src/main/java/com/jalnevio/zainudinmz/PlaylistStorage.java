/*
 * Writes a playlist's id, title, metadata, current index and tracks, with the save time, as one
 * JSON object to a private app file. It reads such a file back into a new Playlist that
 * getPlaylist returns. Play order, repeat mode, player state, extras, expand mode and owner class
 * are not stored, so a loaded playlist starts with their defaults.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON with the time of saving to a file in the app's files folder, and loads
 * it back. A missing file throws FileNotFoundException; a file that does not parse leaves the
 * task failed.
 */
public class PlaylistStorage {

	/**
	 * Another thread may set this to CANCELLED; load checks it before starting, between reads and
	 * before finishing.
	 */
	volatile TaskState state = TaskState.PENDING;
	// When the loaded playlist was saved, in milliseconds since the epoch.
	long timestamp;
	private Playlist playlist;

	PlaylistStorage() {
	}

	/**
	 * save writes the playlist given here, and a successful load replaces it.
	 */
	PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject json = new JSONObject();
			json.put("timestamp", System.currentTimeMillis());
			json.put("id", playlist.getId());
			json.put("title", playlist.getTitle());
			// JSONObject.put drops a key whose value is null, and load reads an absent key back as
			// null.
			json.put("description", playlist.getDescription());
			json.put("category", playlist.getCategory());
			json.put("image", playlist.getImage());
			json.put("author", playlist.getAuthor());
			json.put("date", playlist.getDate());
			json.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("description", item.getDescription());
				track.put("type", item.getTrackType().name());
				tracks.put(track);
			}
			json.put("tracks", tracks);
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			// JSON errors reach the caller as an IOException, the same as an error while writing.
			throw new IOException(e);
		}
	}

	void load(Context context, String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(context.getFileStreamPath(filename));
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0 && state != TaskState.CANCELLED) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// A cancelled load keeps the earlier playlist and timestamp.
		if (state == TaskState.CANCELLED) {
			return;
		}
		try {
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// uri and type are required, while a missing title or description becomes an empty
				// string. An unknown type name makes valueOf throw IllegalArgumentException, which
				// fails the load.
				items.add(new AudioItem(track.getString("uri"), track.optString("title"),
						track.optString("description"), TrackType.valueOf(track.getString("type"))));
			}
			Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null), items);
			loaded.description = json.optString("description", null);
			loaded.category = json.optString("category", null);
			loaded.image = json.optString("image", null);
			loaded.author = json.optString("author", null);
			loaded.date = json.optLong("date");
			// A missing key, or an index outside the loaded tracks, becomes -1.
			loaded.setCurrentIndex(json.optInt("currentIndex", -1));
			// timestamp is required; it is read before the playlist is replaced, so when it is
			// absent the load fails and neither value changes.
			timestamp = json.getLong("timestamp");
			playlist = loaded;
			// A cancel during parsing still hands over the parsed playlist but leaves the state
			// CANCELLED.
			if (state != TaskState.CANCELLED) {
				state = TaskState.FINISHED;
			}
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
		}
	}

	/** The loaded playlist. */
	Playlist getPlaylist(Context context) {
		// Returns null until a playlist is given or a load succeeds; the context is not used.
		return playlist;
	}

	Playlist toPlaylist(Context context) { return getPlaylist(context); }

	Playlist readPlaylist(Context context) { return getPlaylist(context); }

	Playlist createPlaylist(Context context) { return getPlaylist(context); }

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	boolean isFailed() { return hasFailed(); }
}
