package com.jalnevio.zainudinmz;

final class PlaybackErrorCallback implements PlaybackCallback2 {

    final Audio102874 player;
    final AudioItem item;

    PlaybackErrorCallback(Audio102874 audio102874, AudioItem audioitem) {
        player = audio102874;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        // Metadata is passed on with the item this callback was made for, not with whatever track
        // is current when it arrives.
        player.showMetadata(item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        // The message is built but never used, so only the status code changes behaviour.
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 keep the failing text in lastHtml; all other codes leave it as it
        // was.
        switch(i) {
        case -3:
        case -1:
            player.lastHtml = s;
            break;
        default:
            break;
        }
    }
}
