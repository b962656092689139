package com.jalnevio.zainudinmz;

/**
 * Updates the seek bar and time label, and re-posts itself every 1000 ms while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable
{
    final Audio102870 audio;
  ProgressUpdateRunnable2(Audio102870 audio1)
  {
    audio = audio1;
  }

  @Override
  public final void run()
  {
    int i;
    if (audio.audioService == null)
    {
      return;
    }
    if (audio.seekBar != null)
    {
      i = audio.audioService.getPosition();
      // A position of -1 means unknown; the label shows 0:00.
      if (i != -1)
      {
        audio.seekBar.setProgress(i);
        audio.setCurrentTime(Audio102870.formatTime(i));
      } else
      {
        audio.seekBar.setProgress(i);
        audio.setCurrentTime("0:00");
      }
      if (audio.audioService.isPlaying())
      {
        // Once playback stops, the loop ends because nothing is re-posted.
        audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
      }
    } else
    {
      // With no seek bar yet, the UI is refreshed so that it gets created.
      Audio102870.refreshPlaybackUi();
    }
  }
}
