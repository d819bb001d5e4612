// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: an animated image file.
package com.dw.bcap.videoengine;

public class TAnimatedImage {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
