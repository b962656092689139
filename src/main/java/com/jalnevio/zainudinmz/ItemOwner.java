package com.jalnevio.zainudinmz;

/**
 * What a TrackInfoBuilder's item belongs to.
 */
interface ItemOwner {
}
