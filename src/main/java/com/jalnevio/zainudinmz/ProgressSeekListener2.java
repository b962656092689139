/*
 * Seek-bar listener that reacts only to user drags: while a playlist is playing it seeks the
 * service, and it always updates the shown time.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class ProgressSeekListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio102870 audio;
    ProgressSeekListener2(Audio102870 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            // Drags made before the playback service is bound change nothing.
            if (audio.audioService != null)
            {
                // Without a playing playlist the drag only moves the time label; the playback
                // position stays put.
                if (audio.isPlayingPlaylist())
                {
                    audio.audioService.seekTo(progress);
                }
                audio.setCurrentTime(Audio102870.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
