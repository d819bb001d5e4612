// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: an image file's size.
package com.dw.bcap.photoengine;

public class TImageInfo {
    private final int imageWidth;
    private final int imageHeight;

    TImageInfo(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
