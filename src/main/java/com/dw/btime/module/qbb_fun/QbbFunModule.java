package com.dw.btime.module.qbb_fun;

/** The module's native side: the image library its picture helpers call. */
public class QbbFunModule {

    public static void loadSo() {
        System.loadLibrary("image_fundamental");
    }
}
