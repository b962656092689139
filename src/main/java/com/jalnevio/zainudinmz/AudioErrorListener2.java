package com.jalnevio.zainudinmz;

/**
 * Playback callback that records the failing input for error codes -1 and -3 and hands successful
 * metadata to the screen for display.
 */
final class AudioErrorListener2 implements PlaybackCallback2
{
    final Audio102869 audio;
    final AudioItem item;
  AudioErrorListener2(Audio102869 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onError(String url, int code)
  {
    // Only codes -1 and -3 store the input in lastFailedUrl; every other code is ignored.
    switch (code)
    {
    default:
	break;
    case -3:
    case -1:
	audio.lastFailedUrl = url;
	break;
    }
  }

  @Override
  public final void onMetadata(TrackMetadata metadata)
  {
    // Display of the result is left to the static helper on the activity.
    Audio102869.showTrackInfo(audio, item, metadata);
  }
}
