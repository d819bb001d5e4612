// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a text in a media window.
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

public class TMediaText {
    public String text;
    public int type;
    public int direction;
    public int align;
    public int lineCount;
    public TRectF rtLocation;
    public TFont font;
}
