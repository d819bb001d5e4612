/*
 * Java side of a native face detector: FD_init takes a minimum face ratio and a face cap,
 * FD_detect takes a YUV frame or a file name, and FD_unInit follows.
 */
package com.dw.fd;

public final class TFD {
    //检测的最大人脸数
    public int maxFace;
    /**
     * Both handles start at zero.
     */
    public long THandle = 0;
    public long TAEHandle = 0;


    /**
     * 人脸识别库初始化
     *
     * @param minfacesize 相对整幅图像的最小的人脸比例，例如[2～32]
     * @param faceMax     最大人脸数
     */
    public native int FD_init(int minfacesize, int faceMax);

    public native TFaceResult FD_detect(byte[] yuv, int w, int h, int needLandmarks);

    public native TFaceResult FD_detect(String fileName, long yuvPtr);

    public native int FD_unInit();
}
