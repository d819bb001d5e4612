/*
 * Response body for a pregnancy home page that adds one BabyData, a puId, a card list, a preDate
 * value and a Relative to CommonRes. Unlike the parenting home page response, it holds a single
 * BabyData rather than lists of them.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingPregHomePageRes extends CommonRes{

    private BabyData babyData;
    private Long puId;
    private List<ParentingCard> cardList;
    /**
     * preDate is stored as an Integer, and no date conversion or range check happens here.
     */
    private Integer preDate;
    private Relative relative;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Long getPuId() {
        return puId;
    }

    public void setPuId(Long puId) {
        this.puId = puId;
    }

    public List<ParentingCard> getCardList() {
        return cardList;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    /**
     * This setter sits apart from its getter but works like the others and stores the list
     * reference it is passed.
     */
    public void setCardList(List<ParentingCard> cardList) {
        this.cardList = cardList;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }
}
