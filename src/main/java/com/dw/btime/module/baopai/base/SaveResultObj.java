package com.dw.btime.module.baopai.base;

/** The saved photo: its file and pixel size. */
public class SaveResultObj {
    public String filePath;
    public int width;
    public int height;
}
