/*
 * Assembles a home page response from two lists of BabyData, a loadMore flag, a puId, a
 * parentingStatus and up to seven optional cards: tip, daily news, task, evaluation, nutrition
 * advice, album and idea. Each card is a separate field that stays null unless its setter is
 * called, so a reader must handle any subset being present. The class does not decide which cards
 * appear; that is left to whoever fills it.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MiniProgramHomePageRes extends CommonRes {

    /**
     * babyDataList and allBabyDataList are independent lists; nothing here keeps the first a
     * subset of the second, and the same BabyData object may sit in both.
     */
    private List<BabyData> babyDataList;

    private List<BabyData> allBabyDataList;

    /**
     * Boxed Boolean: null when unset, so callers that unbox it need a null check first.
     */
    private Boolean loadMore;

    private Long puId;

    /**
     * Integer with no range or set of allowed values enforced here.
     */
    private Integer parentingStatus;

    /**
     * Card fields are plain references; setting one never clears or changes another.
     */
    private MiniProgramTipCard tipCard;

    private MiniProgramDailyNewsCard dailyNewsCard;

    private MiniProgramTaskCard taskCard;

    private MiniProgramEvaluationCard evaluationCard;

    private MiniProgramNutritionAdviceCard nutritionAdviceCard;

    private MiniProgramAlbumCard albumCard;

    private MiniProgramIdeaCard ideaCard;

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

    public Integer getParentingStatus() {
        return parentingStatus;
    }

    public void setParentingStatus(Integer parentingStatus) {
        this.parentingStatus = parentingStatus;
    }

    public MiniProgramTipCard getTipCard() {
        return tipCard;
    }

    public void setTipCard(MiniProgramTipCard tipCard) {
        this.tipCard = tipCard;
    }

    public MiniProgramDailyNewsCard getDailyNewsCard() {
        return dailyNewsCard;
    }

    public void setDailyNewsCard(MiniProgramDailyNewsCard dailyNewsCard) {
        this.dailyNewsCard = dailyNewsCard;
    }

    public MiniProgramTaskCard getTaskCard() {
        return taskCard;
    }

    public void setTaskCard(MiniProgramTaskCard taskCard) {
        this.taskCard = taskCard;
    }

    public MiniProgramEvaluationCard getEvaluationCard() {
        return evaluationCard;
    }

    public void setEvaluationCard(MiniProgramEvaluationCard evaluationCard) {
        this.evaluationCard = evaluationCard;
    }

    public MiniProgramNutritionAdviceCard getNutritionAdviceCard() {
        return nutritionAdviceCard;
    }

    public void setNutritionAdviceCard(MiniProgramNutritionAdviceCard nutritionAdviceCard) {
        this.nutritionAdviceCard = nutritionAdviceCard;
    }

    public MiniProgramAlbumCard getAlbumCard() {
        return albumCard;
    }

    public void setAlbumCard(MiniProgramAlbumCard albumCard) {
        this.albumCard = albumCard;
    }

    public MiniProgramIdeaCard getIdeaCard() {
        return ideaCard;
    }

    public void setIdeaCard(MiniProgramIdeaCard ideaCard) {
        this.ideaCard = ideaCard;
    }
}
