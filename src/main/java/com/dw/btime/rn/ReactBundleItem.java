/*
 * Holds one locally known React Native bundle record. The fields come from a server
 * ReactNativeBundleVersion, plus local paths, a source value and state values supplied by the
 * caller. The constructor maps missing numeric server fields to -1, and a null item leaves every
 * string field null. The rest are plain getters and setters.
 */
package com.dw.btime.rn;

import com.dw.btime.dto.commons.ReactNativeBundleVersion;

public class ReactBundleItem {
  /**
   * Not set by the constructor; it stays 0 until setId is called.
   */
  private long id;

  /**
   * react bundle id
   */
  private int rid;

  /**
   * 页面名称
   */
  private String pageName;

  /**
   * 版本号
   */
  private int rnVersion;

  /**
   * md5
   */
  private String md5;

  /**
   * 压缩包地址
   */
  private String downloadUrl;

  /**
   * rn 本地包存放的路径
   */
  private String localPath;

  /**
   * Zip location as given by the caller; ReactUtils.getBundleZipPath builds paths of this form.
   */
  private String zipPath;

  /**
   * H5URL
   */
  private String h5Url;

  /**
   * 使用状态
   */
  private int useState;

  /**
   * 下载状态
   */
  private int downloadState;

  /**
   * 下载时间戳
   */
  private long downloadTimeStamp;

  /**
   * 更新时间
   */
  private long updateTime;

  /**
   * Stored exactly as passed; no shown code interprets it.
   */
  private int from;

  /**
   * A null item yields rid and rnVersion of -1, null strings and an updateTime of 0. An item with
   * a null updateTime gives -1.
   */
  public ReactBundleItem(ReactNativeBundleVersion item, int from, String localPath, String zipPath, int useState, int downloadState, long downloadTimeStamp) {
    if (item != null) {
      this.rid = item.getRid() == null ? -1 : item.getRid();
      this.rnVersion = item.getRnVersion() == null ? -1 : item.getRnVersion();
      // Stored as epoch milliseconds from the Date.
      this.updateTime = item.getUpdateTime() == null ? -1 : item.getUpdateTime().getTime();
      this.pageName = item.getPageName();
      this.md5 = item.getMd5();
      this.downloadUrl = item.getUrl();
      this.h5Url = item.getH5url();
    } else {
      this.rid = -1;
      this.rnVersion = -1;
    }
    this.from = from;
    this.localPath = localPath;
    this.zipPath = zipPath;
    this.useState = useState;
    this.downloadState = downloadState;
    this.downloadTimeStamp = downloadTimeStamp;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getRid() {
    return rid;
  }

  public void setRid(int rid) {
    this.rid = rid;
  }

  public String getPageName() {
    return pageName;
  }

  public void setPageName(String pageName) {
    this.pageName = pageName;
  }

  public int getRnVersion() {
    return rnVersion;
  }

  public void setRnVersion(int rnVersion) {
    this.rnVersion = rnVersion;
  }


  public String getMD5() {
    return md5;
  }

  public void setMD5(String md5) {
    this.md5 = md5;
  }


  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public String getZipPath() {
    return zipPath;
  }

  public void setZipPath(String zipPath) {
    this.zipPath = zipPath;
  }

  public String getH5() {
    return h5Url;
  }

  public void setH5(String h5) {
    this.h5Url = h5;
  }

  public int getUseState() {
    return useState;
  }

  public void setUseState(int useState) {
    this.useState = useState;
  }


  public int getDownloadState() {
    return downloadState;
  }

  public void setDownloadState(int downloadState) {
    this.downloadState = downloadState;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public long getDownloadTimeStamp() {
    return downloadTimeStamp;
  }

  public void setDownloadTimeStamp(long downloadTimeStamp) {
    this.downloadTimeStamp = downloadTimeStamp;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }
}
