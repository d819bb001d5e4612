package com.dw.btime.fd;

/**
 * What the native converter returns for an image file; the app only checks that one came back.
 */
public class Nv21Image {
}
