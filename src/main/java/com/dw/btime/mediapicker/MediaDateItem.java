package com.dw.btime.mediapicker;

public class MediaDateItem {
}
