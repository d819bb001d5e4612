package com.dw.btime.module.baopai.sticker;

/** Scroll position of a list: first visible item and its top offset. */
public class ScrollInfo {
    public int position;
    public int offset;

    public ScrollInfo(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }
}
