/*
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make the
 * current-time label blink.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
    final Audio102870 audio;
  BlinkRunnable2(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (audio.timeCurrentView != null)
    {
      if (audio.showTimeOnBlink)
      {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else
      {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag is inverted after it is applied, so the next run shows the opposite state; a null
      // view leaves the flag unchanged.
      boolean toggled;
      if (!audio.showTimeOnBlink)
      {
        toggled = true;
      } else
      {
        toggled = false;
      }
      audio.showTimeOnBlink = toggled;
    }
  }
}
