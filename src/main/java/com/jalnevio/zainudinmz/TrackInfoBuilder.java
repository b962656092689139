/*
 * Holds an owner plus title, artist, album and genre, which start as empty strings, and an entries
 * list that starts empty.
 */
package com.jalnevio.zainudinmz;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoBuilder {
    
	final ItemOwner owner;
    String title, artist, album, genre;
    List entries;
	    
    TrackInfoBuilder(ItemOwner owner)
    {
    	this.owner = owner;
    	title = "";
    	artist = "";
    	album = "";
    	genre = "";
    	entries = new ArrayList();
    }
}
