/*
 * Holds one recommendation set: a list of maps keyed by Long with String values, and a RecAlgID
 * string.
 */
package com.bravero.webser.mall.opt.workbench;

import java.util.HashMap;
import java.util.List;

/**
 * 存放推荐商品列表
 */
public class RecommendRecinfo {
  /**
   * The fields start with capitals, while the accessors expose them as recList and recAlgID.
   */
  private List<HashMap<Long, String>> RecList;

  private String RecAlgID;

  public List<HashMap<Long, String>> getRecList() {
    return RecList;
  }

  public void setRecList(List<HashMap<Long, String>> recList) {
    RecList = recList;
  }

  public String getRecAlgID() {
    return RecAlgID;
  }

  public void setRecAlgID(String recAlgID) {
    RecAlgID = recAlgID;
  }


}
