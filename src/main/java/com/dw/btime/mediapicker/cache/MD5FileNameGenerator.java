package com.dw.btime.mediapicker.cache;

public class MD5FileNameGenerator {
}
