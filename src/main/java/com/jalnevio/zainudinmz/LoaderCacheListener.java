package com.jalnevio.zainudinmz;

/**
 * Passes state changes of a map that was loaded from file on as STATUS_CHANGE broadcasts.
 */
final class LoaderCacheListener implements CacheListener {

	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		// Each change goes out through the service the receiver holds.
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
