package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time, broadcasting DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. The CANCEL action stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
	private static final String ACTION_CANCEL = "com.jalnevio.zainudinmz.FileDownloader.action.CANCEL";
	
	/**
	 * URIs to stop; noted on the main thread and read by the download running on the worker.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A cancel is noted before it is queued, since in the queue it would only run after the
	 * download it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Runs on the main thread while a download may be running on the worker.
			cancelled.add(intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents are queued too; their work was done in onStartCommand.
		if(ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		
		String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.jalnevio.zainudinmz.extra.TO_PATH");
		String accept = intent.getStringExtra("com.jalnevio.zainudinmz.extra.ACCEPT_HEADER");
		ArrayList<String> refusedTypes = intent.getStringArrayListExtra("com.jalnevio.zainudinmz.extra.UNACCEPTABLE_MIME_TYPES");
		File file = new File(toPath);
		boolean stopped = false;
		
		// A cancel left over from an earlier download of this URI does not stop this one.
		cancelled.remove(fromUri);
		
		Intent downloading = reply("DOWNLOADING", fromUri);
		downloading.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", toPath);
		sendBroadcast(downloading);
		
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
			try {
				if(accept != null) {
					connection.setRequestProperty("Accept", accept);
				}
				
				int code = connection.getResponseCode();
				// Any code outside 200..299, for example 404 or 500, ends with ERROR.
				if(code / 100 != 2) {
					throw new IOException("HTTP " + code + " for " + fromUri);
				}
				
				String type = connection.getContentType();
				if(type != null && refusedTypes != null) {
					for(String refused : refusedTypes) {
						// The content type is lowercased before the prefix test, so refused types
						// must be given in lower case; "text/" refuses "Text/HTML; charset=utf-8".
						if(type.toLowerCase(Locale.US).startsWith(refused)) {
							throw new IOException("Refused content type " + type + " for " + fromUri);
						}
					}
				}
				
				// Both streams close before the connection is disconnected.
				try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int count;
					while((count = in.read(buffer)) != -1) {
						// Checked after every read, so a cancel takes effect within one 8192-byte
						// chunk.
						if(cancelled.remove(fromUri)) {
							stopped = true;
							break;
						}
						out.write(buffer, 0, count);
					}
				}
			}
			finally {
				connection.disconnect();
			}
		}
		catch(IOException e) {
			// The partial file is removed so no half download stays at TO_PATH.
			file.delete();
			Intent error = reply("ERROR", fromUri);
			error.putExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE", e.toString());
			sendBroadcast(error);
			return;
		}
		
		if(stopped) {
			// A cancelled download leaves no file behind either.
			file.delete();
			sendBroadcast(reply("CANCELLED", fromUri));
			return;
		}
		
		Intent downloaded = reply("DOWNLOADED", fromUri);
		downloaded.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", toPath);
		// Passed on as given, false when absent.
		downloaded.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", intent.getBooleanExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", false));
		sendBroadcast(downloaded);
	}

	private Intent reply(String what, String fromUri) {
		Intent intent = new Intent("com.jalnevio.zainudinmz.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
		return intent;
	}
}
