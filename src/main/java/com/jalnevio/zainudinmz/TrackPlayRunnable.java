/*
 * Holds the screen, item and metadata; run swaps the loading dialog for DIALOG_TRACK_INFO.
 */
package com.jalnevio.zainudinmz;

/**
 * Shows the metadata in DIALOG_TRACK_INFO, then loads artwork for the item URL.
 */
final class TrackPlayRunnable
    implements Runnable
{

    TrackPlayRunnable(Audio102870 audio, AudioItem item, TrackMetadata info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio102870.GET_TRACK_INFO_DIALOG);
        Audio102870.showMetadata(audio, item, info);
        Audio102870.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio102870.DIALOG_TRACK_INFO);
        // Artwork is requested last, after showDialog, keyed by the item URL.
        Audio102870.loadTrackArtwork(audio, item.getUrl());
    }

    final Audio102870 audio;
    final AudioItem item;
    final TrackMetadata info;
}
