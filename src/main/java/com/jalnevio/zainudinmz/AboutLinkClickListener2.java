/*
 * Click listener that, for a tap on any view, asks the bound About51731 to open the stored url.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class AboutLinkClickListener2 implements android.view.View.OnClickListener
{
    final About51731 about;
    final String url;
  AboutLinkClickListener2(About51731 about, String url)
  {
    this.about = about;
    this.url = url;
  }

  @Override
  public final void onClick(View view)
  {
    about.openUrl(url);
  }
}
