package com.jalnevio.zainudinmz;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to the screens that bind a local service; gives them the service itself.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	public Service getService()
	{
		// A bound screen in the same process calls the service through this.
		return service;
	}
}
