package com.dw.btime.media.largeview;

public class BaseLargeViewActivity extends com.dw.btime.BaseActivity {
}
