/*
 * Holds the state of one video trim session as a Serializable bean. It stores the source width,
 * height and duration, a creation time, an actd value, the input path, a maximum duration, start
 * and end positions, two trim-bar offsets and a horizontal scroll offset. Each accessor reads or
 * writes exactly one camelCase field under a snake_case accessor name, and none of them validates
 * or derives anything.
 */
package com.dw.btime.media.clipper;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field makes instances serialized earlier fail to deserialize.
 */
public class VideoClipper implements Serializable{
    private int width;
    private int height;
    private int duration;
    private long createTime;
    private long actd;
    private String inputFile;
    private int maxDuration;
    /**
     * startPos and endPos are not checked against each other or against duration, so any int pair
     * is stored as given.
     */
    private int startPos;
    private int endPos;
    private int leftTrimBarLeft;
    private int rightTrimBarLeft;
    private int scrollX;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreate_time() {
        return createTime;
    }

    public void setCreate_time(long create_time) {
        this.createTime = create_time;
    }

    public long getActd() {
        return actd;
    }

    public void setActd(long actd) {
        this.actd = actd;
    }

    public String getInput_file() {
        return inputFile;
    }

    public void setInput_file(String input_file) {
        this.inputFile = input_file;
    }

    public int getMax_dration() {
        return maxDuration;
    }

    public void setMax_dration(int max_dration) {
        this.maxDuration = max_dration;
    }

    public int getStart_pos() {
        return startPos;
    }

    public void setStart_pos(int start_pos) {
        this.startPos = start_pos;
    }

    public int getEnd_pos() {
        return endPos;
    }

    public void setEnd_pos(int end_pos) {
        this.endPos = end_pos;
    }

    public int getLeft_trim_bar_left() {
        return leftTrimBarLeft;
    }

    public void setLeft_trim_bar_left(int left_trim_bar_left) {
        this.leftTrimBarLeft = left_trim_bar_left;
    }

    public int getRight_trim_bar_left() {
        return rightTrimBarLeft;
    }

    public void setRight_trim_bar_left(int right_trim_bar_left) {
        this.rightTrimBarLeft = right_trim_bar_left;
    }

    public int getScrollx() {
        return scrollX;
    }

    public void setScrollx(int scrollx) {
        this.scrollX = scrollx;
    }
}
