/*
 * Restores the track-info scroll view to the vertical offset in trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
    final Audio102869 audio;
    final ScrollView scrollView;
  ScrollToPositionRunnable2(Audio102869 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
