package com.jalnevio.zainudinmz;

/**
 * A track info loader as the screens hold it while it runs (MetadataTask, MetadataTask2,
 * StreamInfoTask); AsyncTask.cancel implements it.
 */
interface FetchTask {

	/**
	 * Same signature as AsyncTask.cancel, so an AsyncTask subclass implements it with no code of
	 * its own.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
