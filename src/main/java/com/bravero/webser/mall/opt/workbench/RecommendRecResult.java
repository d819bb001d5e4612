/*
 * Holds one recommendation query row for a user: row id, user id, the recommendation list as a raw
 * string, update time, business day, and userRec, a structured RecommendRecResultJson form.
 */
package com.bravero.webser.mall.opt.workbench;

import java.util.Date;

/**
 * 推荐列表查询结果
 */
public class RecommendRecResult {

  private Long id;

  private Long uid;

  /**
   * recList and userRec are set separately, and nothing here parses the string into userRec, so a
   * caller must fill each one it needs.
   */
  private String recList;

  private Date updateTime;

  private Date bizday;

  private RecommendRecResultJson userRec;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getUid() {
    return uid;
  }

  public void setUid(Long uid) {
    this.uid = uid;
  }

  public String getRecList() {
    return recList;
  }

  public void setRecList(String recList) {
    this.recList = recList;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public Date getBizday() {
    return bizday;
  }

  public void setBizday(Date bizday) {
    this.bizday = bizday;
  }

  public RecommendRecResultJson getUserRec() {
    return userRec;
  }

  public void setUserRec(RecommendRecResultJson userRec) {
    this.userRec = userRec;
  }


}
