package com.dw.btime.im.view;

import android.text.style.ForegroundColorSpan;

/**
 * Colours an "@nickname" mention in the chat input and remembers whom it names and where it stood.
 */
public class IMAtStyleSpan extends ForegroundColorSpan {
    private static final int AT_COLOR = 0xFF3F88D5;

    private final long uid;
    private final int start;
    private final int end;

    public IMAtStyleSpan(long uid, int start, int end) {
        super(AT_COLOR);
        this.uid = uid;
        this.start = start;
        this.end = end;
    }

    public long getUid() {
        return uid;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
