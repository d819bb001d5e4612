package com.dw.btime.module.baopai.sticker;

import android.graphics.Rect;

import com.dw.btve.common.TSize;

/** Snapshot of a sticker page's layout: each part's size and margins (left, top, right, bottom), rotation and text. */
public class StickerInfoParams {
    public TSize stickerBgSize;
    public Rect stickerBgRect;
    public TSize stickerImgSize;
    public Rect stickerImgRect;
    public TSize stickerLayoutSize;
    public Rect stickerLayoutRect;
    public TSize displayLayoutSize;
    public Rect displayLayoutRect;
    public TSize textViewSize;
    public Rect textRect;
    public boolean isText;
    public float stickerRotation;
    public String text;
}
