package com.dw.btime.qbb_camera.config;

import android.media.CamcorderProfile;

/**
 * What a video is recorded with: the profile (frame size, bitrates, codecs) handed to the recorder.
 */
public class RecorderConfig {
    public CamcorderProfile baseProfile;
}
