/*
 * Each setter stores one tag and returns the builder, so calls can be chained. Every field starts
 * as an empty string, so a tag that is never set also reaches TrackInfo as empty.
 */
package com.jalnevio.zainudinmz;

/**
 * Collects the tags a MediaMetadataRetriever gives for a TrackInfo; a null tag is kept as "".
 */
final class MetadataBuilder {

	private String title = "", artist = "", album = "", year = "", duration = "", genre = "";

	private static String orEmpty(String s)
	{
		return s != null ? s : "";
	}

	MetadataBuilder setTitle(String s)
	{
		title = orEmpty(s);
		return this;
	}

	MetadataBuilder setArtist(String s)
	{
		artist = orEmpty(s);
		return this;
	}

	MetadataBuilder setAlbum(String s)
	{
		album = orEmpty(s);
		return this;
	}

	MetadataBuilder setYear(String s)
	{
		year = orEmpty(s);
		return this;
	}

	MetadataBuilder setDuration(String s)
	{
		duration = orEmpty(s);
		return this;
	}

	MetadataBuilder setGenre(String s)
	{
		genre = orEmpty(s);
		return this;
	}

	TrackInfo build()
	{
		// The argument order must match the TrackInfo constructor; all six are strings, so a swap
		// would still compile.
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
