/*
 * Holds age and des text for a story-play row; both stay null until their setters run, since the
 * constructor sets only the row type.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdStoryPlayItem extends BaseItem {
    private String age;
    private String des;


    public HdStoryPlayItem(int itemType) {
        super(itemType);
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
