package com.jalnevio.zainudinmz;

/**
 * Playback callback that records the failing input for error codes -1 and -3 and hands successful
 * metadata to the screen for display.
 */
final class AudioErrorListenerCopy implements PlaybackCallback2
{
    final Audio102870 audio;
    final AudioItem item;
  AudioErrorListenerCopy(Audio102870 audio1, AudioItem audioitem)
  {
    audio = audio1;
    item = audioitem;
  }

  @Override
  public final void onError(String s, int i)
  {
    String message = String.valueOf("onError: ".concat(String.valueOf(String.valueOf(i))));
    String target = String.valueOf(String.valueOf(s));
    (new StringBuilder(message.length() + 5 + target.length())).append(message).append(" for: ").append(target);
    // Only codes -1 and -3 store the input in lastBadHtml; every other code is ignored.
    switch (i)
    {
    default:
	break;
    case -3:
    case -1:
	audio.lastBadHtml = s;
	break;
    }
  }

  @Override
  public final void onMetadata(TrackMetadata trackmetadata)
  {
    // Display of the result is left to the static helper on the activity.
    Audio102870.showTrackInfo(audio, item, trackmetadata);
  }
}
