// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: a float rectangle (left, top, right, bottom), often in 0..1 units of a frame.
package com.dw.btve.common;

public class TRectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public TRectF() {}

    public TRectF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
