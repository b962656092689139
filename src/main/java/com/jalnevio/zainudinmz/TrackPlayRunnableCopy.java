package com.jalnevio.zainudinmz;

/**
 * Shows the metadata in dialog 2, then loads artwork for the item URL.
 */
final class TrackPlayRunnableCopy
    implements Runnable
{

    TrackPlayRunnableCopy(Audio102871 audio1, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        audio = audio1;
        item = audioitem;
        info = trackmetadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        Audio102871.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Artwork is loaded after the dialog is shown, so the text appears first.
        Audio102871.loadTrackArtwork(audio, item.getUrl());
    }

    final Audio102871 audio;
    final AudioItem item;
    final TrackMetadata info;
}
