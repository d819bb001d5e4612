package com.dw.btime.module.baopai;

import android.graphics.SurfaceTexture;

import com.dw.btime.module.baopai.sticker.StickerApplyItem;

import java.util.List;

/** What the engine needs to render the final result: display size, surface and applied stickers. */
public class ResultParams {
    public int width;
    public int height;
    public SurfaceTexture holder;
    public List<StickerApplyItem> list;
}
