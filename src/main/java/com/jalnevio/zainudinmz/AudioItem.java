package com.jalnevio.zainudinmz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a file name relative to the playlist folder for an asset,
 * otherwise the track's address; it is also the track's key in the offline cache. The playlist
 * data holds no artist, album or year, so those read empty.
 */
public class AudioItem implements Parcelable {

	/**
	 * One shared instance, handed out by empty().
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;

	AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** The item that matches no playlist entry. */
	static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * All these aliases return the uri.
	 */
	String getUrl() { return uri; }

	String getPath() { return uri; }

	String getKey() { return uri; }

	String getId() { return uri; }

	String getFileName() { return uri; }

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Always empty: the playlist data has no such field.
	 */
	String getArtist() { return ""; }

	String getAlbum() { return ""; }

	String getYear() { return ""; }

	// The track-info callbacks of several screens read the description under this name.
	String getGenre() { return getDescription(); }

	public TrackType getTrackType() {
		return type;
	}

	TrackType getType() { return type; }

	TrackType getSource() { return type; }

	TrackType getDownloadInfo() { return type; }

	TrackType getCacheEntry() { return type; }

	TrackType getCacheOptions() { return type; }

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** True for tracks played from an address, whose uri the now-playing text shows. */
	public boolean isRemote() {
		// ASSET is the only type that is not remote.
		return type == TrackType.FILE || type == TrackType.STREAM;
	}

	boolean isUriVisible() { return isRemote(); }

	public boolean isCacheable() {
		return type.isCacheable();
	}

	boolean isDownloadable() { return isCacheable(); }

	boolean isPreloadable() { return isCacheable(); }

	/**
	 * Both uri and type must match, so an asset and a remote track with the same uri are different
	 * items.
	 */
	public boolean isSameItem(AudioItem other) {
		return other != null && uri.equals(other.uri) && type == other.type;
	}

	boolean isSame(AudioItem other) { return isSameItem(other); }

	boolean isSameTrack(AudioItem other) { return isSameItem(other); }

	boolean matchesItem(AudioItem other) { return isSameItem(other); }

	boolean sameAs(AudioItem other) { return isSameItem(other); }

	/**
	 * A null first item never matches, not even a null second one.
	 */
	static boolean isSameItem(AudioItem a, AudioItem b) {
		return a != null && a.isSameItem(b);
	}

	static boolean isSame(AudioItem a, AudioItem b) { return isSameItem(a, b); }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in createFromParcel.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type travels by name; createFromParcel's valueOf throws on a name TrackType does not
		// have.
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
