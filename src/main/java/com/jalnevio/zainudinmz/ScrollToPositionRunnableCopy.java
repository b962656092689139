/*
 * Scrolls the given ScrollView to trackInfoScrollY, read from Audio102870 when run, with x always
 * set to zero.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionRunnableCopy implements Runnable
{
    final Audio102870 audio;
    final ScrollView scrollView;
  ScrollToPositionRunnableCopy(Audio102870 audio, ScrollView scrollView)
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
