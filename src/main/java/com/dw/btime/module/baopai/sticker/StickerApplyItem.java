package com.dw.btime.module.baopai.sticker;

import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.StickerPage;

/** A sticker placed on the photo: its theme data, its page on screen and the page's saved layout. */
public class StickerApplyItem {
    public ThemeDataNew data;
    public StickerPage ui;
    public StickerInfoParams uiParams;
}
