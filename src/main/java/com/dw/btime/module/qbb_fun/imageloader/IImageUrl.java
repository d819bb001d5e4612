package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FileData;

/** Where the image loader gets the urls and cache files of server pictures. */
public interface IImageUrl {
    String[] getFitinImageUrl(FileData fileData, int width, int height, boolean findCached);

    String[] getFitInImageUrl(FileData fileData, int width, int height, boolean findCached, boolean square);
}
