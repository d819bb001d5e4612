package com.dw.btime.mediapicker.cache;

public class ImageLoader2 {
}
