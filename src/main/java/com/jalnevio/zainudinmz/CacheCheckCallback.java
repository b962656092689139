package com.jalnevio.zainudinmz;

/**
 * Ends a deletion that AudioCacheService left to AudioFileCheckTask: once the file is gone the
 * item is no longer cached, is marked READY and DELETED is broadcast.
 */
final class CacheCheckCallback {

	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	CacheCheckCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onChecked(boolean deleted) {
		// The item is cleared and marked READY before DELETED goes out, so receivers find it
		// updated.
		if(deleted) {
			service.setItemFlag(fromUri, false);
			service.setItemStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		}
		else {
			// The file is still there: the item keeps its cached flag and state.
			service.broadcastFileError(fromUri);
		}
	}
}
