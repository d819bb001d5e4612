/*
 * Each constant carries a fixed int code (0, 1, 2), so reordering the constants changes ordinal()
 * but not getCode().
 */
package com.dw.btime.dto.library;

public enum ItemSource {
    QBB(0),
    QINGTING_FM(1),
    XIMALAYA(2);

    private final int code;

    ItemSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
