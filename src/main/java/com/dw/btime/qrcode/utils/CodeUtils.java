package com.dw.btime.qrcode.utils;

public class CodeUtils {
}
