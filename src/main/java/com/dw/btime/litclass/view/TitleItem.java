/*
 * List row model for a section title, with selection and expand flags.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.view.BaseItem;

public class TitleItem extends BaseItem {
    public String title;
    public boolean selected;
    public boolean open;

    public TitleItem(int style) {
        super(style);
    }
}
