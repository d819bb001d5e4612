/*
 * Describes one row of an event statistics spreadsheet export, where each field is marked with an
 * ExcelField annotation that pairs a column header with a column index. The class only stores
 * values through getters and setters, so rates and counts appear in a row exactly as a caller set
 * them.
 */
package com.bravero.webser.event.opt;

import com.bravero.components.excel.annotation.ExcelEntity;
import com.bravero.components.excel.annotation.ExcelField;

import java.io.Serializable;
import java.util.Date;

@ExcelEntity
public class EventDataExportUnit implements Serializable {

    /**
     * This is the only field without a column value, so it takes whatever default the ExcelField
     * annotation declares for that element; the other fields use indexes 1 through 11.
     */
    @ExcelField(title = "活动 ID")
    private Long tid;

    @ExcelField(title = "活动标题", column = 1)
    private String title;

    /**
     * The getters return the stored Date objects themselves, so a caller that mutates a returned
     * Date changes the value held in this row.
     */
    @ExcelField(title = "发布时间", column = 2)
    private Date publishTime;

    @ExcelField(title = "开始时间", column = 3)
    private Date startTime;

    @ExcelField(title = "结束时间", column = 4)
    private Date endTime;

    @ExcelField(title = "总赞数", column = 5)
    private Integer likeNum;

    @ExcelField(title = "总分享数", column = 6)
    private Integer sharePV;

    @ExcelField(title = "总曝光数", column = 7)
    private Integer viewPV;

    @ExcelField(title = "总点击数", column = 8)
    private Integer clickPV;

    @ExcelField(title = "总参与人数", column = 9)
    private Integer participateNum;

    /**
     * Neither rate is computed here from the counts above; the value held is whatever the setter
     * received, and null if it was never set.
     */
    @ExcelField(title = "转化率", column = 10)
    private Double participateRate;

    @ExcelField(title = "点击率", column = 11)
    private Double clickRate;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }


    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getSharePV() {
        return sharePV;
    }

    public void setSharePV(Integer sharePV) {
        this.sharePV = sharePV;
    }

    public Integer getViewPV() {
        return viewPV;
    }

    public void setViewPV(Integer viewPV) {
        this.viewPV = viewPV;
    }

    public Integer getClickPV() {
        return clickPV;
    }

    public void setClickPV(Integer clickPV) {
        this.clickPV = clickPV;
    }

    public Integer getParticipateNum() {
        return participateNum;
    }

    public void setParticipateNum(Integer participateNum) {
        this.participateNum = participateNum;
    }

    public Double getParticipateRate() {
        return participateRate;
    }

    /**
     * Accepts any Double, including NaN or values outside 0 to 1, with no range check.
     */
    public void setParticipateRate(Double participateRate) {
        this.participateRate = participateRate;
    }

    public Double getClickRate() {
        return clickRate;
    }

    public void setClickRate(Double clickRate) {
        this.clickRate = clickRate;
    }
}
