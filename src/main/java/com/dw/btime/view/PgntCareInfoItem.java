/*
 * Copies a PregnantCareInfo's id, week and URL into a list item, using 0 for missing numbers and
 * an empty string for a missing URL.
 */
package com.dw.btime.view;

import android.support.annotation.NonNull;

import com.dw.btime.dto.pregnant.PregnantCareInfo;

public class PgntCareInfoItem extends BaseItem {
    public int cid;
    public int week;
    public String url;

    public PgntCareInfoItem(int viewType, @NonNull PregnantCareInfo pregnantCareInfo) {
        super(viewType);
        cid = pregnantCareInfo.getCid() == null ? 0 : pregnantCareInfo.getCid();
        week = pregnantCareInfo.getWeek() == null ? 0 : pregnantCareInfo.getWeek();
        url = pregnantCareInfo.getUrl() == null ? "" : pregnantCareInfo.getUrl();
    }
}
