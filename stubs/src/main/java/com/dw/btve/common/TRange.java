// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: a time range (start and length in ms).
package com.dw.btve.common;

public class TRange {
    public int start;
    public int length;

    public TRange() {}

    public TRange(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
