package com.dw.btime.module.baopai.template;

/** Input of a photo edit: the original file, the preview-sized file, and the chosen frame and filter themes. */
public class PhotoParam {
    public String originalFile;
    public String previewFile;
    public ThemeDataNew frameData;
    public ThemeDataNew filterData;
}
