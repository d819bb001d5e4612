/*
 * Keeps layout settings in public fields with no accessors: fonts for date, age and description
 * text, left and right frames, margins, page limits and a font list. Integer fields read as null
 * when unset.
 */
package com.dw.btime.dto.img.book;

import java.util.List;
import com.dw.btime.dto.img.BTRect;
import java.io.Serializable;

public class GrowthBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public TextProperties dateFont;
    public TextProperties ageFont;
    public TextProperties desFont;
    public BTRect leftFrame;
    public BTRect rightFrame;
    public Integer dateMargin;
    public Integer ageTopMargin;
    public Integer desTopMargin;
    public Integer photoTopMargin;
    public Integer minPrintPages;
    public Integer maxPrintPages;
    public List<TextProperties> fontList;
    public Integer maxRequestPages;
}
