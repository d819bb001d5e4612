/*
 * Copies a PregnantWeight record into a list item and keeps the original object as well. Missing
 * ids, weight and height become 0, missing status and type become -1, a missing BMI becomes -1 and
 * a missing rise rate becomes 1. Dates, updateTime, suggestion and bmiRange are copied as they are
 * and may be null.
 */
package com.dw.btime.view;

import com.dw.btime.dto.pregnant.PregnantWeight;

import java.util.Date;

public class PgntWeightItem extends BaseItem {
    public PregnantWeight pregnantWeight;
    public long wid;
    public int status;
    public int type;
    public long bid;
    public long uid;
    public long actid;
    public int weight;
    public int height;
    public Date recordTime;
    public String suggestion;
    public Date createTime;
    public Long updateTime;
    public double bmi;
    public String bmiRange;
    public int riseRate;

    /**
     * pregnantWeight must be non-null, because the first getter call would throw otherwise.
     */
    public PgntWeightItem(int viewType, PregnantWeight pregnantWeight) {
        super(viewType);
        wid = pregnantWeight.getWid() == null ? 0 : pregnantWeight.getWid();
        status = pregnantWeight.getStatus() == null ? -1 : pregnantWeight.getStatus();
        type = pregnantWeight.getType() == null ? -1 : pregnantWeight.getType();
        bid = pregnantWeight.getBid() == null ? 0 : pregnantWeight.getBid();
        uid = pregnantWeight.getUid() == null ? 0 : pregnantWeight.getUid();
        actid = pregnantWeight.getActid() == null ? 0 : pregnantWeight.getActid();
        weight = pregnantWeight.getWeight() == null ? 0 : pregnantWeight.getWeight();
        height = pregnantWeight.getHeight() == null ? 0 : pregnantWeight.getHeight();
        recordTime = pregnantWeight.getRecordTime();
        suggestion = pregnantWeight.getSuggestion();
        createTime = pregnantWeight.getCreateTime();
        updateTime = pregnantWeight.getUpdateTime();
        bmi = pregnantWeight.getBmi() == null ? -1 : pregnantWeight.getBmi();
        bmiRange = pregnantWeight.getBmiRange();
        // Unlike the other numeric fields, the fallback here is 1, not 0 or -1.
        riseRate = pregnantWeight.getRiseRate() == null ? 1 : pregnantWeight.getRiseRate();
        this.pregnantWeight = pregnantWeight;
    }
}
