/*
 * Pairs a FileClip with a separate image URL string; both are public and set by the constructor.
 */
package com.dw.btime.bbstory.struct;

import com.bravero.webser.bbstory.api.FileClip;

/**
 * 缓存FileClip 和FileClip里 原本的url
 */
public class FileClipWithUrl {
     public FileClip fileClip;
     public String imgUrl;

    public FileClipWithUrl(FileClip fileClip, String imgUrl) {
        this.fileClip = fileClip;
        this.imgUrl = imgUrl;
    }
}
