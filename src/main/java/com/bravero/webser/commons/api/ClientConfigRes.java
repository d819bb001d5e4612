/*
 * Response object extending CommonRes with client configuration values: relationship code and
 * vaccine info lists, limits for photo and video dimensions, duration, size and bitrates, a video
 * quality value and a list of iOS scheme strings. Every field is a boxed or reference type with a
 * plain getter and setter, so an unset value reaches the caller as null rather than zero.
 */
package com.bravero.webser.commons.api;

import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.vaccine.VaccineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述：基础服务，配置信息返回对象
 */
public class ClientConfigRes extends CommonRes {
    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances and a
     * caller holding another List type must copy into one first.
     */
    private ArrayList<RelationshipCode> relationShipCodes;
    private ArrayList<VaccineInfo> vaccInfolist;
    /**
     * No unit or range checks are applied here; any value, including null or a negative number, is
     * stored exactly as given.
     */
    private Integer maxPhotoWidth;
    private Integer maxVideoWidth;
    private Integer maxVideoHeight;
    private Integer maxVideoDuration;
    //视频编码码率
    private Integer maxVideoBitrate;
    /**
     * The only Long limit, so it can hold values above Integer.MAX_VALUE, which the Integer limits
     * cannot.
     */
    private Long maxPhotoSize;
    //视频软编码码率
    private Integer maxVideoSoftBitrate;
    //视频录制码率
    private Integer maxVideoRecordBitrate;
    //视频质量
    Integer videoCRF;
    //iOS AppStore跳转scheme
    private List<String> iOSAppSchemaList;

    public void setRelationShipCodes(ArrayList<RelationshipCode> relationShipCodes) {
        this.relationShipCodes = relationShipCodes;
    }

    public ArrayList<RelationshipCode> getRelationShipCodes() {
        return relationShipCodes;
    }

    public void setVaccInfolist(ArrayList<VaccineInfo> vaccInfolist) {
        this.vaccInfolist = vaccInfolist;
    }

    public ArrayList<VaccineInfo> getVaccInfolist() {
        return vaccInfolist;
    }

    public void setMaxPhotoWidth(Integer maxPhotoWidth) {
        this.maxPhotoWidth = maxPhotoWidth;
    }

    public Integer getMaxPhotoWidth() {
        return maxPhotoWidth;
    }

    public void setMaxVideoWidth(Integer maxVideoWidth) {
        this.maxVideoWidth = maxVideoWidth;
    }

    public Integer getMaxVideoWidth() {
        return maxVideoWidth;
    }

    public void setMaxVideoHeight(Integer maxVideoHeight) {
        this.maxVideoHeight = maxVideoHeight;
    }

    public Integer getMaxVideoHeight() {
        return maxVideoHeight;
    }

    public void setMaxVideoDuration(Integer maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public Integer getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public void setMaxVideoBitrate(Integer maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
    }

    public Integer getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    public void setMaxPhotoSize(Long maxPhotoSize) {
        this.maxPhotoSize = maxPhotoSize;
    }

    public Long getMaxPhotoSize() {
        return maxPhotoSize;
    }

    public void setMaxVideoSoftBitrate(Integer maxVideoSoftBitrate) {
        this.maxVideoSoftBitrate = maxVideoSoftBitrate;
    }

    public Integer getMaxVideoSoftBitrate() {
        return maxVideoSoftBitrate;
    }

    public Integer getMaxVideoRecordBitrate() {
        return maxVideoRecordBitrate;
    }

    public void setMaxVideoRecordBitrate(Integer maxVideoRecordBitrate) {
        this.maxVideoRecordBitrate = maxVideoRecordBitrate;
    }

    /**
     * The videoCRF field has no access modifier, so code in this package can read or write it
     * directly without this accessor.
     */
    public Integer getVideoCRF() {
        return videoCRF;
    }

    public void setVideoCRF(Integer videoCRF) {
        this.videoCRF = videoCRF;
    }

    /**
     * The accessor names keep the field's lowercase leading i after get and set, so bean
     * introspection yields the property name iOSAppSchemaList.
     */
    public List<String> getiOSAppSchemaList() {
        return iOSAppSchemaList;
    }

    public void setiOSAppSchemaList(List<String> iOSAppSchemaList) {
        this.iOSAppSchemaList = iOSAppSchemaList;
    }
}
