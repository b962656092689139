package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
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
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		dir.mkdirs();
		File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
		String source = item.getUri();
		if (item.isAsset() && folder != null && folder.length() > 0) {
			source = folder + "/" + source;
		}
		try (InputStream in = item.isAsset() ? getAssets().open(source) : new URL(source).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		String path = file.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
	}
}
