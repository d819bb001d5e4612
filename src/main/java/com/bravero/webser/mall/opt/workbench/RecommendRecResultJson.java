/*
 * Groups three recommendation sets (on-sale, new-sale and special-sale), each a RecommendRecinfo
 * with its own list and RecAlgID. RecommendRecResult holds an instance of this class as its
 * userRec.
 */
package com.bravero.webser.mall.opt.workbench;

/**
 * 推荐类型
 */
public class RecommendRecResultJson {

  private RecommendRecinfo onSaleRec;

  private RecommendRecinfo newSaleRec;

  private RecommendRecinfo specialSaleRec;

  public RecommendRecinfo getOnSaleRec() {
    return onSaleRec;
  }

  public void setOnSaleRec(RecommendRecinfo onSaleRec) {
    this.onSaleRec = onSaleRec;
  }

  public RecommendRecinfo getNewSaleRec() {
    return newSaleRec;
  }

  public void setNewSaleRec(RecommendRecinfo newSaleRec) {
    this.newSaleRec = newSaleRec;
  }

  public RecommendRecinfo getSpecialSaleRec() {
    return specialSaleRec;
  }

  public void setSpecialSaleRec(RecommendRecinfo specialSaleRec) {
    this.specialSaleRec = specialSaleRec;
  }
}
