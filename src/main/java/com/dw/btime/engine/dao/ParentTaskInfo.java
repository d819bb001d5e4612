/*
 * A plain holder for per-baby task info: bid, count, a data string and week, each with a getter
 * and setter. ParentAstTaskInfoDao serializes it to JSON and keys its row by getBid().
 */
package com.dw.btime.engine.dao;

public class ParentTaskInfo {
    private long bid;
    private int count;
    private String data;

    private long week;

    public long getBid() {
        return bid;
    }
    public void setBid(long bid) {
        this.bid = bid;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public long getWeek() {
        return week;
    }
    public void setWeek(long week) {
        this.week = week;
    }
}
