/*
 * Runs SetRingtoneService synchronously as an intent service and reads each outcome from the last
 * broadcast the application sent. Two refusals are checked first: removed storage, then a live
 * stream with storage mounted. The same asset then succeeds with storage mounted and a MediaStore
 * output stream registered. That success shows the refusals come from the service's own checks,
 * and it checks both the new default alarm and the number of bytes copied.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** SetRingtoneService's refusals: no external storage, and a live stream (which has no file to copy). */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Sends the item, the Audio102871 folder and the ringtone type, runs handleIntent on this
	 * thread, and returns the newest broadcast's action. If the service broadcast nothing at all,
	 * sent.get(-1) throws IndexOutOfBoundsException.
	 */
	private String setRingtone(AudioItem item, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "Audio102871")
				.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void refusesWithoutExternalStorageAndForLiveStreams() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AudioItem asset = new AudioItem("track1.wav", "Track one", "", TrackType.ASSET);
		// With the state set to MEDIA_REMOVED, the asset, which succeeds further down, is refused
		// with ACTION_ERROR.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(SetRingtoneService.ACTION_ERROR, setRingtone(asset, RingtoneManager.TYPE_ALARM));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioItem stream = new AudioItem("http://localhost:1/live", "Live", "", TrackType.STREAM);
		assertEquals(SetRingtoneService.ACTION_ERROR, setRingtone(stream, RingtoneManager.TYPE_NOTIFICATION));

		// After both refusals, nothing was inserted through the content resolver and neither the
		// alarm nor the notification default was set.
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		// The same asset is set once storage is there, so the refusals above are the service's own:
		// MediaStore's new entry (its file stands in as a byte stream) takes the asset and becomes the alarm.
		Uri entry = Uri.parse("content://media/external/audio/media/1");
		// The service's writes to the entry land in this in-memory stream. Comparing its size with
		// the asset's length shows that the whole track was copied.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		shadowOf(app.getContentResolver()).registerOutputStream(entry, file);
		assertEquals(SetRingtoneService.ACTION_RINGTONE_SET, setRingtone(asset, RingtoneManager.TYPE_ALARM));
		assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		try (AssetFileDescriptor track = app.getAssets().openFd("Audio102871/track1.wav")) {
			assertEquals(track.getLength(), file.size());
		}
	}
}
