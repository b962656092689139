/*
 * Copies the service position to the seek bar and time label, and reposts every 1000 ms while
 * playback continues.
 */
package com.jalnevio.zainudinmz;

final class ProgressUpdateRunnable2 implements Runnable
{
    final Audio102870 audio;
  ProgressUpdateRunnable2(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    int position;
    if (audio.audioService == null)
    {
      return;
    }
    if (audio.seekBar != null)
    {
      position = audio.audioService.getPosition();
      // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
      // formatted time.
      if (position != -1)
      {
        audio.seekBar.setProgress(position);
        audio.setCurrentTime(Audio102870.formatTime(position));
      } else
      {
        audio.seekBar.setProgress(position);
        audio.setCurrentTime("0:00");
      }
      // Reposting stops once playback stops, so updates resume only if progressUpdater is posted
      // again.
      if (audio.audioService.isPlaying())
      {
        audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
      }
    } else
    {
      Audio102870.dbg();
    }
  }
}
