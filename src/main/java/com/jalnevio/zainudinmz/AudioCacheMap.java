package com.jalnevio.zainudinmz;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries keyed by the URI each file was downloaded from. It travels to the saver and
 * back from the loader inside an Intent, and is written to and read from the cache file by them.
 * The listener stays with this instance and is neither parcelled nor saved.
 */
public final class AudioCacheMap implements InfoLoader, Parcelable {
	/**
	 * Shared empty map; the service never works on it directly.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	AudioCacheMap() {
	}

	/**
	 * Setters act on the entry for the URI, creating it the first time.
	 */
	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if(item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	/**
	 * Callers hold this map's lock, so the listener runs under it.
	 */
	private void statusChanged(String fromUri, CacheState status) {
		if(listener != null) {
			listener.onStatusChanged(fromUri, status);
		}
	}

	@Override
	public synchronized CacheState getItemStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item == null ? CacheState.NONE : item.status;
	}

	@Override
	public synchronized void setItemStatus(String fromUri, CacheState status) {
		item(fromUri).status = status;
		statusChanged(fromUri, status);
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null && item.cached;
	}

	@Override
	public synchronized void setItemFlag(String fromUri, boolean cached) {
		item(fromUri).cached = cached;
	}

	@Override
	public String getItemName(String fromUri) {
		// An unknown URI gives an empty path and so an empty name.
		return new File(getItemPath(fromUri)).getName();
	}

	@Override
	public synchronized String getItemPath(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item == null ? "" : item.path;
	}

	/**
	 * The file is named after the last segment of the URI, behind a hash of the whole URI so that
	 * two tracks of one name on different servers do not share a file.
	 */
	@Override
	public String createItemPath(String fromUri) {
		String name = Uri.parse(fromUri).getLastPathSegment();
		if(name == null) {
			name = "track";
		}
		// toHexString prints the hash unsigned, so a negative hash such as -1 gives "ffffffff",
		// never a minus sign. Characters other than letters, digits, dot, underscore and hyphen
		// become underscores: "My Song.mp3" becomes "My_Song.mp3".
		name = Integer.toHexString(fromUri.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirectory(), name).getPath();
	}

	@Override
	public String getCacheDirectory() {
		return DeviceState.context.getExternalFilesDir("cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setItemPosition(String fromUri, int position) {
		item(fromUri).position = position;
	}

	@Override
	public synchronized void setItemPositionAndStatus(String fromUri, int position, CacheState status) {
		CacheItem item = item(fromUri);
		item.position = position;
		item.status = status;
		statusChanged(fromUri, status);
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// The stored entry itself is returned, so changes to it alter the map.
		return item == null ? CacheItem.empty() : item;
	}

	@Override
	public synchronized void setItemPath(String fromUri, String path) {
		item(fromUri).path = path;
	}

	/**
	 * Cache file format: the entry count, then URI, path, state, cached flag and play position of
	 * each entry.
	 */
	synchronized void writeTo(DataOutput out) throws IOException {
		out.writeInt(items.size());
		for(Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.cached);
			out.writeInt(item.position);
		}
	}

	/**
	 * Not synchronized: the new map is not shared until it is returned.
	 */
	static AudioCacheMap readFrom(DataInput in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less gives an empty map. A URI repeated in the file reuses one entry,
		// and the later values win.
		for(int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			// valueOf throws IllegalArgumentException for an unknown name, which the loader
			// reports as ERROR.
			item.status = CacheState.valueOf(in.readUTF());
			item.cached = in.readBoolean();
			item.position = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * In a Parcel the map travels in the cache file's format.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeTo(new DataOutputStream(bytes));
		}
		catch(IOException e) {
			// ByteArrayOutputStream never fails, so only writeUTF can throw here, when a URI or
			// path exceeds 65535 bytes in modified UTF-8.
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			try {
				return readFrom(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
			}
			catch(IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
