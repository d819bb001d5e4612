package com.dw.btime.qrcode.fragment;

public class CaptureFragment {
}
