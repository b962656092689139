/*
 * Handles each intent in turn on the IntentService's worker thread. Every request ends with
 * exactly one broadcast that carries no extras, so a receiver learns only whether it succeeded.
 */
package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm (a RingtoneManager type): copies
 * its audio to the public folder of that type on external storage, registers the copy in
 * MediaStore and sets it as the default. Broadcasts RINGTONE_SET when done, ERROR when the track
 * cannot be set (no external storage, a live stream, a failed copy).
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_TYPE";
	static final String ACTION_RINGTONE_SET = "com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET";
	static final String ACTION_ERROR = "com.jalnevio.zainudinmz.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type defaults to the ringtone; any type other than notification or alarm also
		// goes to the ringtones folder.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// This starts as the error action and changes only after setDefaultSound returns, so every
		// failure path broadcasts ERROR.
		String result = ACTION_ERROR;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !item.getTrackType().isLiveStream()) {
			try {
				setDefaultSound(item, folder, type);
				result = ACTION_RINGTONE_SET;
			} catch (IOException | SecurityException e) {
				e.printStackTrace();
			}
		}
		sendBroadcast(new Intent(result));
	}

	private void setDefaultSound(AudioItem item, String folder, int type) throws IOException {
		String directory = Environment.DIRECTORY_RINGTONES;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
		}
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		String source = item.getUri();
		// Only asset tracks get the folder prefix. Example: uri "bell.mp3" in folder "Tones" opens
		// the asset "Tones/bell.mp3", and the copy is named "bell.mp3".
		if (item.isAsset() && folder != null && folder.length() > 0) {
			source = folder + "/" + source;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri uri;
		// Assets open from the app package by their folder path, and other tracks are read from
		// their URL; the stream closes when the block ends.
		try (InputStream in = item.isAsset() ? getAssets().open(source) : new URL(source).openStream()) {
			OutputStream target;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// MediaStore places the new file in the type's public folder and takes its bytes.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				target = resolver.openOutputStream(uri);
			} else {
				// Before Android 10 the copy is written straight into the public folder, and
				// MediaStore only records its path in DATA.
				File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				// This creates the type's folder if it is absent; a file already there with the
				// same name is overwritten.
				file.getParentFile().mkdirs();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				target = new FileOutputStream(file);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
			try (OutputStream out = target) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read reports no more bytes.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		}
		// This runs only after the copy has completed without an exception, so the default is set
		// to a fully written file.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
	}
}
