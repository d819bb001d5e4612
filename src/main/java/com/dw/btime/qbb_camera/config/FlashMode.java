package com.dw.btime.qbb_camera.config;

import android.hardware.Camera;

/**
 * Flash setting for photos, with its Camera.Parameters value.
 */
public enum FlashMode {
    FLASH_MODE_ON(Camera.Parameters.FLASH_MODE_ON),
    FLASH_MODE_OFF(Camera.Parameters.FLASH_MODE_OFF);

    public final String value;

    FlashMode(String value) {
        this.value = value;
    }
}
