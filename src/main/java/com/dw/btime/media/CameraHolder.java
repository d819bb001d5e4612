package com.dw.btime.media;

public class CameraHolder {
}
