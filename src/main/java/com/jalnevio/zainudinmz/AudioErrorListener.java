package com.jalnevio.zainudinmz;

/**
 * Handles playback errors for one item, passing metadata errors to the track info display.
 */
final class AudioErrorListener implements PlaybackCallback2 {

    final Audio102742 activity;
    final AudioItem item;

    AudioErrorListener(Audio102742 host, AudioItem audioItem) {
        activity = host;
        item = audioItem;
    }

    @Override
    public void onMetadata(TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String trackUrl, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + trackUrl;

        switch (errorCode) {
            // Only codes -3 and -1 record the failing URL; other codes are ignored.
            case -3:
            case -1: {
                activity.lastCheckedUrl = trackUrl;
                break;
            }
            default:
                break;
        }
    }
}
