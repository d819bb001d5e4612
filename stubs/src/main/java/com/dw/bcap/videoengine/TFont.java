// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a text's font.
package com.dw.bcap.videoengine;

public class TFont {
    public String name;
    public int size;
    public int color;
    public boolean bold;
}
