/*
 * Response body for a parenting home page that extends CommonRes with baby lists, a card list, and
 * paging and status values. The setters keep the passed lists by reference, so a caller's later
 * change to a list shows up in the response.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingHomePageRes extends CommonRes{

    /**
     * The two BabyData lists are held separately, and nothing here keeps babyDataList inside
     * allBabyDataList, so code that needs that relation must fill both lists consistently.
     */
    private List<BabyData> babyDataList;
    private List<BabyData> allBabyDataList;
    /**
     * loadMore is a Boolean wrapper, so it can be null as well as true or false.
     */
    private Boolean loadMore;
    private Long puId;
    private List<ParentingCard> cardList;
    private Integer parentingStatus;

    public List<BabyData> getBabyDataList() {
        return babyDataList;
    }

    public void setBabyDataList(List<BabyData> babyDataList) {
        this.babyDataList = babyDataList;
    }

    public List<BabyData> getAllBabyDataList() {
        return allBabyDataList;
    }

    public void setAllBabyDataList(List<BabyData> allBabyDataList) {
        this.allBabyDataList = allBabyDataList;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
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

    public void setCardList(List<ParentingCard> cardList) {
        this.cardList = cardList;
    }

    public Integer getParentingStatus() {
        return parentingStatus;
    }

    public void setParentingStatus(Integer parentingStatus) {
        this.parentingStatus = parentingStatus;
    }

}
