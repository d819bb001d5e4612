package com.dw.btime.mediapicker;

public class CropImage extends com.dw.btime.BaseActivity {
}
