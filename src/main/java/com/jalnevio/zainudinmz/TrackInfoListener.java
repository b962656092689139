package com.jalnevio.zainudinmz;

/**
 * The InfoCallback of the screens whose callbacks name it so.
 */
interface TrackInfoListener extends InfoCallback {
}
