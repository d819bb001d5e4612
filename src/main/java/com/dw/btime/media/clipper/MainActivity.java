package com.dw.btime.media.clipper;

public class MainActivity extends com.dw.btime.BaseActivity {
}
