package com.dw.btime.litclass.view;

import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.view.BaseItem;

/**
 * One option row (class type, teacher job or subject). A server-definate value of 2 marks an
 * entry the user added.
 */
public class LitClassBaseOptItem extends BaseItem {
    public String content;
    public int litType;
    public boolean isSingle;
    public boolean selected;
    public boolean isCustom;

    public LitClassBaseOptItem(int type, LitClassOptionData data) {
        super(type);
        if (data != null) {
            content = data.getContent();
            isCustom = data.getServerDefinate() != null && data.getServerDefinate() == 2;
        }
    }
}
