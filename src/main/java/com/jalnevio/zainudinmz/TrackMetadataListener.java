package com.jalnevio.zainudinmz;

/**
 * The PlaybackCallback2 of the screens whose callbacks name it so.
 */
interface TrackMetadataListener extends PlaybackCallback2 {
}
