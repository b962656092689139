package com.jalnevio.zainudinmz;

final class PlaybackErrorListener2 implements com.jalnevio.zainudinmz.PlaybackCallback2 {
    private final Audio102873 owner;
    private final AudioItem item;

    PlaybackErrorListener2(Audio102873 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onMetadata(com.jalnevio.zainudinmz.TrackMetadata metadata) {
        owner.loadTrackInfoFor(item, metadata);
    }

    @Override
    public void onError(String url, int code) {
        switch (code) {
            // Only error codes -3 and -1 record the URL in lastFailedUrl; any other code is ignored.
            case -3, -1 -> owner.lastFailedUrl = url;
        }
    }
}
