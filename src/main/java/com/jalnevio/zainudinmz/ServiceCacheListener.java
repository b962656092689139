package com.jalnevio.zainudinmz;

/**
 * Passes state changes of the service's own map on as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		// Every change reported by the map goes out as one broadcast.
		service.broadcastStatusChange(fromUri, status);
	}
}
