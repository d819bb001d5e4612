/*
 * Describes one sub-module tile: a type code from the S_MODULE_ constants, two int resource ids
 * for background and thumbnail, and a display name. The constructor fixes all four, and setters
 * can change them; the class does not extend BaseItem.
 */
package com.dw.btime.hardware.model;

public class HdSubModuleItem {
    /**
     * Type codes 0 to 5 for the type field; the constructor accepts any int and does not check
     * that it is one of these.
     */
    public static final int S_MODULE_ENGLISH = 0;
    public static final int S_MODULE_SINOLOGY = 1;
    public static final int S_MODULE_HABIT = 2;
    public static final int S_MODULE_STORY = 3;
    public static final int S_MODULE_CHILD_SONG = 4;
    public static final int S_MODULE_MORE = 5;

    private int type;
    private int bgResId;
    private int thumbResId;
    private String name;

    public HdSubModuleItem(int type, int bgResId, int thumbResId, String name) {
        this.type = type;
        this.bgResId = bgResId;
        this.thumbResId = thumbResId;
        this.name = name;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
