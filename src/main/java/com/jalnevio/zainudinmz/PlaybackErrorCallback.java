package com.jalnevio.zainudinmz;

final class PlaybackErrorCallback implements PlaybackCallback2 {

    final Audio102874 player;
    final AudioItem item;

    PlaybackErrorCallback(Audio102874 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        // Metadata is passed on with the item this callback was made for, not with whatever track
        // is current when it arrives.
        player.showMetadata(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 keep the failing URL in lastFailedUrl; all other codes leave it as
        // it was.
        switch(code) {
        case -3:
        case -1:
            player.lastFailedUrl = url;
            break;
        default:
            break;
        }
    }
}
