/*
 * Wraps a pregnancy tip card as a list item. It keeps the card's FetusInfo, builds a PgntNavItem
 * from the card's tool list with the same view type and context, and stores the tracking info,
 * with null changed to an empty string.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dw.btime.bpgnt.view.PgntNavItem;
import com.dw.btime.dto.parenting.ParentingPregTipCard;
import com.bravero.webser.pregnant.api.FetusInfo;

public class ParentingPregTipItem extends BaseItem {

    public FetusInfo mFetusInfo;

    public PgntNavItem mPgntNavItem;

    public String logTrackInfo;

    public ParentingPregTipItem(int viewType, @NonNull ParentingPregTipCard parentingPregTipCard, @NonNull Context context) {
        super(viewType);
        mFetusInfo = parentingPregTipCard.getFetusInfo();
        mPgntNavItem = new PgntNavItem(viewType, parentingPregTipCard.getToolList(), context);
        logTrackInfo = parentingPregTipCard.getLogTrackInfo() == null ? "" : parentingPregTipCard.getLogTrackInfo();
    }
}
