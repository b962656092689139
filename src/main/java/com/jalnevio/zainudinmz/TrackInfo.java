package com.jalnevio.zainudinmz;

/**
 * Tag metadata of one track, as read by MetadataTask or StreamInfoTask; missing tags read empty.
 */
final class TrackInfo {

	/**
	 * Shared by every empty() call; all six fields are empty strings, never null.
	 */
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

	private final String title, artist, album, year, duration, genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre)
	{
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * Always the same instance, so identity comparison works.
	 */
	static TrackInfo empty()
	{
		return EMPTY;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}
}
