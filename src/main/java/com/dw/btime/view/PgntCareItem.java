/*
 * Copies a pregnancy care card's tip text, reminder text, tracking info and more-link URL into a
 * list item. No nulls are replaced, so each string may be null.
 */
package com.dw.btime.view;

import android.support.annotation.NonNull;

import com.dw.btime.dto.parenting.ParentingPregCareCard;

public class PgntCareItem extends BaseItem{

    public String careTip;
    public String careRemind;
    public String logTrackInfo;
    public String url;
    public boolean hasCareRemind;

    public PgntCareItem(@NonNull ParentingPregCareCard parentingPregCareCard, int viewType) {
        super(viewType);
        careRemind = parentingPregCareCard.getCareRemind();
        careTip = parentingPregCareCard.getCareTip();
        logTrackInfo = parentingPregCareCard.getLogTrackInfo();
        url = parentingPregCareCard.getMoreUrl();
    }
}
