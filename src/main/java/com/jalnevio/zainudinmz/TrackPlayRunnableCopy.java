/*
 * Runnable for Audio102871 that replaces GET_TRACK_INFO_DIALOG with DIALOG_TRACK_INFO filled from
 * the given metadata, then requests artwork for the item URL.
 */
package com.jalnevio.zainudinmz;

final class TrackPlayRunnableCopy
    implements Runnable
{

    TrackPlayRunnableCopy(Audio102871 audio, AudioItem item, TrackMetadata info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio102871.GET_TRACK_INFO_DIALOG);
        // The metadata is applied before showDialog is called.
        audio.setTrackInfo(item, info);
        Audio102871.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio102871.DIALOG_TRACK_INFO);
        Audio102871.loadTrackArtwork(audio, item.getUrl());
    }

    final Audio102871 audio;
    final AudioItem item;
    final TrackMetadata info;
}
