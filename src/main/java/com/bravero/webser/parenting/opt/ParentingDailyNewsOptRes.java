package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Common response carrying one daily-news record, null until set.
 */
public class ParentingDailyNewsOptRes extends CommonRes {
    private ParentingDailyNewsOpt dailyNews;

    public ParentingDailyNewsOpt getDailyNews() {
        return dailyNews;
    }

    public void setDailyNews(ParentingDailyNewsOpt dailyNews) {
        this.dailyNews = dailyNews;
    }
}
