package com.dw.btime.media.camera;

public class ScaleUtils {
}
