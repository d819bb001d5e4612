/*
 * Holds one prenatal check record: its exam date, name, several ids, status and local values, the
 * report items, care items and index values, and a text impression. Most fields have a getter and
 * a setter, while logTrackInfo, createTime, updateTime and desUrl can only be read. Setters store
 * what they get without checks or copies, so a list passed in or returned is shared with this
 * object.
 */
package com.dw.btime.dto.pregnant;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class PrenatalCareData implements Serializable {

    /**
     * A fixed stream version; changing it makes objects serialized under the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * java.util.Date is mutable and kept by reference, so changing the Date passed to setExamDate
     * afterwards changes this record too.
     */
    private Date examDate;

    public Date getExamDate() {
        return examDate;
    }

    public void setExamDate(Date examDate) {
        this.examDate = examDate;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * reportList, items and indexs stay null until set; the getters never create empty lists.
     */
    private List<PrenatalCareReportItem> reportList;

    public List<PrenatalCareReportItem> getReportList() {
        return reportList;
    }

    public void setReportList(List<PrenatalCareReportItem> reportList) {
        this.reportList = reportList;
    }

    private List<PrenatalCareItem> items;

    public List<PrenatalCareItem> getItems() {
        return items;
    }

    public void setItems(List<PrenatalCareItem> items) {
        this.items = items;
    }

    private List<PrenatalCareIndex> indexs;

    public List<PrenatalCareIndex> getIndexs() {
        return indexs;
    }

    public void setIndexs(List<PrenatalCareIndex> indexs) {
        this.indexs = indexs;
    }

    private Long lid;

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    private String checkImpression;

    public String getCheckImpression() {
        return checkImpression;
    }

    public void setCheckImpression(String checkImpression) {
        this.checkImpression = checkImpression;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private String desUrl;

    public String getDesUrl() {
        return desUrl;
    }
}
