/*
 * Checks how Playlist moves between tracks under each repeat mode and play order, and that an
 * AudioItem comes back whole from a Parcel. Every playlist is built by the playlist helper, so its
 * tracks are indexed 0 to size-1 in the order given.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The rules the screens and the service rest on: moving through a playlist, parcels. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

	/**
	 * Builds size asset tracks with files t0.wav, t1.wav and so on, and titles T0, T1 and so on.
	 * The titles array is passed in two argument positions of addTracks.
	 */
	private static Playlist playlist(String id, int size) {
		String[] files = new String[size];
		String[] titles = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "t" + i + ".wav";
			titles[i] = "T" + i;
			types[i] = "asset";
		}
		return new PlaylistExpander(id, "title").addTracks(files, titles, titles, types).build();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist p = playlist("F/a", 3);
		// On a fresh playlist, the first manual next returns true and lands on index 0. Previous
		// from there returns false.
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertFalse(p.previous());
		p.setCurrentIndex(2);
		// At the last index with no repeat mode set, neither a track end nor a manual next moves
		// on, and the index stays at 2.
		assertFalse(p.next(AdvanceReason.TRACK_END));
		assertFalse(p.next(AdvanceReason.MANUAL));
		assertEquals(2, p.getCurrentIndex());

		// Under ONE_TRACK, a track end replays the same index (2 stays 2), while a manual next
		// still steps forward (1 to 2).
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(p.next(AdvanceReason.TRACK_END));
		assertEquals(2, p.getCurrentIndex());
		p.setCurrentIndex(1);
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(2, p.getCurrentIndex());

		// Under ALL_TRACKS the playlist wraps both ways: a track end at 2 goes to 0, and previous
		// from 0 goes back to 2.
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.next(AdvanceReason.TRACK_END));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void shuffleOrderVisitsEveryTrackOnce() {
		// Eight manual nexts under SHUFFLE with ALL_TRACKS must reach eight distinct indices. The
		// visited array keeps their order so the wrap and the backward step can be checked against
		// it.
		Playlist p = playlist("F/a", 8);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setPlayOrder(PlayOrder.SHUFFLE);
		Set<Integer> seen = new HashSet<Integer>();
		int[] visited = new int[8];
		for (int i = 0; i < 8; i++) {
			p.next(AdvanceReason.MANUAL);
			visited[i] = p.getCurrentIndex();
			seen.add(visited[i]);
		}
		assertEquals(8, seen.size());
		// Wrapping starts the same sequence again, and previous walks it backwards.
		p.next(AdvanceReason.MANUAL);
		assertEquals(visited[0], p.getCurrentIndex());
		p.previous();
		assertEquals(visited[7], p.getCurrentIndex());

		// Switching back to SEQUENTIAL restores plain index order, so next from 3 gives 4.
		p.setPlayOrder(PlayOrder.SEQUENTIAL);
		p.setCurrentIndex(3);
		p.next(AdvanceReason.MANUAL);
		assertEquals(4, p.getCurrentIndex());
	}

	@Test
	public void itemSurvivesAParcelWithItsTrackType() {
		AudioItem item = new AudioItem("http://127.0.0.1/s", "Title", "Desc", TrackType.parse("stream"));
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// Rewinding to position 0 makes the read start at the data just written. Without it,
		// readParcelable would read from the end.
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		parcel.recycle();
		assertTrue(back.isSameItem(item));
		assertEquals("Title", back.getTitle());
		assertEquals("Desc", back.getDescription());
		// The track type parsed from "stream" must still report itself as a live stream after
		// unparcelling.
		assertTrue(back.getTrackType().isLiveStream());
	}
}
