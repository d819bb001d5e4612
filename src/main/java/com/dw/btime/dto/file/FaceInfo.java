/*
 * Holds four nullable Double bounds named left, right, top and bottom, each stored and returned
 * unchanged. Nothing here checks their range or that left stays below right and top below bottom,
 * so any relation between them is up to the code that fills them.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class FaceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double left;

    public Double getLeft() {
        return left;
    }

    public void setLeft(Double left) {
        this.left = left;
    }

    private Double right;

    public Double getRight() {
        return right;
    }

    public void setRight(Double right) {
        this.right = right;
    }

    private Double top;

    public Double getTop() {
        return top;
    }

    public void setTop(Double top) {
        this.top = top;
    }

    private Double bottom;

    public Double getBottom() {
        return bottom;
    }

    public void setBottom(Double bottom) {
        this.bottom = bottom;
    }
}
