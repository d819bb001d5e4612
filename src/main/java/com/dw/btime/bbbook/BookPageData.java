/*
 * Holds one book page: its number and its ImgPage.
 */
package com.dw.btime.bbbook;

import com.dw.btime.dto.img.ImgPage;

/**
 * BabyBook 页面数据
 */

public class BookPageData {

    public int pageNum;
    public ImgPage mImagePage;
}
