package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with the current index (a playlist index, -1 for none), the play order with
 * its shuffled sequence, the repeat mode and the player state. The id is the playlist's source
 * path, "Folder/name"; its folder is where the asset tracks live under assets/.
 */
public class Playlist {

	private final String id;
	private final String title;
	private final List<AudioItem> items;
	String description;
	String category;
	String image;
	String author;
	long date;
	Bundle extras;
	String activityClassName;
	ExpandMode expandMode = ExpandMode.AUTOMATIC;
	/**
	 * -1 means no current track. setCurrentIndex turns any out-of-range index into -1.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	// The shuffled sequence of playlist indices; null until the first shuffle.
	int[] order;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		// The copy keeps later changes to the caller's list out of the playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * True when a track of the arrays is of type "list" and names an address to expand; such a
	 * playlist goes through its manager.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		// The loop stops at the shorter array. A "list" track with an empty address does not make
		// the playlist expandable.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.parse(types[i]) == TrackType.LIST && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	String getName() { return title; }

	public String getDescription() {
		return description;
	}

	String getSource() { return id; }

	/** The part of the id before its last '/', or "" when it has none. */
	public String getFolder() {
		// For example, "Music/rock" gives "Music", and a null id gives "".
		int slash = id == null ? -1 : id.lastIndexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	String getCategory() {
		return category;
	}

	String getCategories() { return category; }

	String getImage() {
		return image;
	}

	String getArtwork() { return image; }

	String getImageUrl() { return image; }

	String getAuthor() {
		return author;
	}

	long getDate() {
		return date;
	}

	Bundle getExtras() {
		return extras;
	}

	public int size() {
		return items.size();
	}

	List<AudioItem> getTracks() {
		// The view is read-only, so callers cannot change the tracks through it.
		return Collections.unmodifiableList(items);
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	AudioItem get(int index) { return getItem(index); }

	AudioItem getItemAt(int index) { return getItem(index); }

	String getTrackUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	String getItemKey(int index) { return getTrackUri(index); }

	public int indexOf(AudioItem item) {
		// When the same item appears twice, the first match wins.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfItem(AudioItem item) { return indexOf(item); }

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	int getPosition() { return currentIndex; }

	public void setCurrentIndex(int index) {
		// An index out of range, one past the end included, clears the current track rather than
		// keeping the old one.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(int index) {
		// -1 never counts as current, so no row is marked when nothing is selected.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	PlayOrder getShuffleMode() { return playOrder; }

	/** Shuffle order keeps the last shuffled sequence; a playlist never shuffled is shuffled now. */
	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		// Switching back to SHUFFLE keeps the existing sequence, so the order does not change
		// under the listener.
		if (playOrder == PlayOrder.SHUFFLE && order == null) {
			shuffle();
		}
	}

	/** Makes a new random sequence for the shuffle order. */
	public void shuffle() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			list.add(i);
		}
		// The result is a permutation of 0..size-1; for example, three tracks may give [2, 0, 1].
		Collections.shuffle(list);
		order = new int[list.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = list.get(i);
		}
	}

	boolean hasSameOrder(Playlist other) {
		// Two playlists that were never shuffled (both null) count as having the same order.
		return other != null && java.util.Arrays.equals(order, other.order);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	// The playlist index at step position of the play order.
	private int indexAt(int position) {
		// Playlist order is used when the sequence is missing or was made for another track count,
		// which keeps order[position] in range.
		return playOrder == PlayOrder.SHUFFLE && order != null && order.length == items.size() ? order[position] : position;
	}

	/**
	 * Returns -1 when there is no current track, so next() starts at position 0 and previous()
	 * gets -2.
	 */
	private int positionOfCurrent() {
		for (int p = 0; p < items.size(); p++) {
			if (indexAt(p) == currentIndex) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track of the play order. A finished track is played again under
	 * ONE_TRACK; past the last track only ALL_TRACKS starts over. Returns false, leaving the
	 * index, when there is no next track.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// An automatic advance under ONE_TRACK keeps the index and reports true, so the same track
		// plays again. MANUAL always moves on.
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		int position = positionOfCurrent() + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	boolean advance(AdvanceReason reason) { return next(reason); }

	/** Moves to the previous track of the play order; before the first only ALL_TRACKS wraps. */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// With no current track this is -2, which wraps to the last track only under ALL_TRACKS.
		int position = positionOfCurrent() - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/** The same playlist: the same id, whichever copy holds it. */
	public boolean isSamePlaylist(Playlist other) {
		// Null ids never match, not even two playlists that both lack one.
		return other != null && id != null && id.equals(other.id);
	}

	boolean isSame(Playlist other) { return isSamePlaylist(other); }

	boolean isSameAs(Playlist other) { return isSamePlaylist(other); }

	boolean matches(Playlist other) { return isSamePlaylist(other); }

	boolean isPlayingFrom(Playlist other) { return isSamePlaylist(other); }

	boolean hasSameContent(Playlist other) { return isSamePlaylist(other); }

	/** Another copy of this same playlist. */
	boolean differsFrom(Playlist other) {
		// True only for a different object with the same id.
		return isSamePlaylist(other) && other != this;
	}

	boolean isChangedFrom(Playlist other) { return differsFrom(other); }

	/** The very same object. */
	boolean isEqualTo(Object other) {
		return other == this;
	}

	boolean isIdentical(Playlist other) { return isEqualTo(other); }

	/** Called before a comparison; playlists need no preparation. */
	static void init() {
	}

	static void prepareCompare() { init(); }
}
