/*
 * Playback callback tied to one item: metadata goes to the activity's track info display, and some
 * error codes record the failing URL on the activity.
 */
package com.jalnevio.zainudinmz;

final class AudioErrorListener implements PlaybackCallback2 {

    final Audio102742 activity;
    final AudioItem item;

    AudioErrorListener(Audio102742 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int code) {
        // Only -3 and -1 store the URL, each new failure overwriting the last; every other code is
        // ignored.
        switch (code) {
            case -3:
            case -1: {
                activity.lastFailedUrl = url;
                break;
            }
            default:
                break;
        }
    }
}
