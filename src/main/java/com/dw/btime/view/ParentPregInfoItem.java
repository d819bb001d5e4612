/*
 * Copies a ParentingPregnantInfo into a list item. A missing due-date value becomes 280 and a
 * missing length or weight becomes 0. appearance, avatar and tip are copied as they are and may be
 * null.
 */
package com.dw.btime.view;

import android.support.annotation.NonNull;

import com.dw.btime.dto.parenting.ParentingPregnantInfo;

public class ParentPregInfoItem extends BaseItem {

    public int preDate;//预产期
    public int length;//长
    public int weight;//重
    public String appearance;//外貌
    public String avatar;//宝宝照片模式
    public String tip;

    public ParentPregInfoItem(int viewType,@NonNull ParentingPregnantInfo info) {
        super(viewType);
        preDate = info.getPreDate() == null ? 280 : info.getPreDate();
        length = info.getLength() == null ? 0 : info.getLength();
        weight = info.getWeight() == null ? 0 : info.getWeight();
        appearance = info.getAppearance();
        avatar = info.getAvatar();
        tip = info.getTip();
    }
}
