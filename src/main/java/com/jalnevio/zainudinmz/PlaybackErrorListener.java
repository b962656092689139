package com.jalnevio.zainudinmz;

final class PlaybackErrorListener implements com.jalnevio.zainudinmz.PlaybackCallback2 {
    private final Audio102872 owner;
    private final AudioItem item;

    PlaybackErrorListener(Audio102872 owner, AudioItem item) {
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
            // Only error codes -3 and -1 record the failing URL in lastFailedUrl; any other code leaves
            // the earlier value in place.
            case -3, -1 -> owner.lastFailedUrl = url;
        }
    }
}
