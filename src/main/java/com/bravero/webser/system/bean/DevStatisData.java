/*
 * Holds counts of upload, download, request, check and image-processing failures for a recordDate,
 * plus an upload file count and size, as a Serializable bean. fillDefult fills only the fields
 * that are still null, so it can run after values have been set without losing them, and it leaves
 * recordDate unchanged. With no explicit serialVersionUID, the JVM derives one from the class
 * structure.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class DevStatisData implements Serializable {
    private Date recordDate;
    private Integer ossUploadFailed;
    private Integer ossDownloadFaild;
    private Integer shipmentRequestError;
    private Integer uploadMD5CheckFailed;
    private Integer imgProcessFailed;
    private Long ossUploadFile;
    /**
     * Held as text, so fillDefult sets the string "0" and any sum has to parse it first.
     */
    private String ossUploadFileSize;
    
    public Date getRecordDate() {
        return recordDate;
    }
    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }
    
    /**
     * Replaces each null counter with 0, ossUploadFile with 0L and ossUploadFileSize with the text
     * "0", and keeps any value already set. For example, a row loaded with ossUploadFailed 3 and
     * the rest null ends with 3 and zeros, and calling the method again changes nothing.
     */
    public void fillDefult(){
        if(ossUploadFailed==null){
            ossUploadFailed = 0;
        }
        if(ossDownloadFaild==null){
            ossDownloadFaild = 0;
        }
        if(shipmentRequestError==null){
            shipmentRequestError = 0;
        }
        if(uploadMD5CheckFailed==null){
            uploadMD5CheckFailed = 0;
        }
        if(imgProcessFailed==null){
            imgProcessFailed = 0;
        }
        if(ossUploadFile==null){
            ossUploadFile = 0L;
        }
        if(ossUploadFileSize==null){
            ossUploadFileSize = "0";
        }
    }
    
    
    public void setOssUploadFailed(Integer ossUploadFailed) {
        this.ossUploadFailed = ossUploadFailed;
    }
    public Integer getOssUploadFailed() {
        return ossUploadFailed;
    }
    public void setOssDownloadFaild(Integer ossDownloadFaild) {
        this.ossDownloadFaild = ossDownloadFaild;
    }
    public Integer getOssDownloadFaild() {
        return ossDownloadFaild;
    }
    public Integer getShipmentRequestError() {
        return shipmentRequestError;
    }
    public void setShipmentRequestError(Integer shipmentRequestError) {
        this.shipmentRequestError = shipmentRequestError;
    }
    public void setUploadMD5CheckFailed(Integer uploadMD5CheckFailed) {
        this.uploadMD5CheckFailed = uploadMD5CheckFailed;
    }
    public Integer getUploadMD5CheckFailed() {
        return uploadMD5CheckFailed;
    }
    public void setImgProcessFailed(Integer imgProcessFailed) {
        this.imgProcessFailed = imgProcessFailed;
    }
    public Integer getImgProcessFailed() {
        return imgProcessFailed;
    }
    public Long getOssUploadFile() {
        return ossUploadFile;
    }
    public void setOssUploadFile(Long ossUploadFile) {
        this.ossUploadFile = ossUploadFile;
    }
    public String getOssUploadFileSize() {
        return ossUploadFileSize;
    }
    public void setOssUploadFileSize(String ossUploadFileSize) {
        this.ossUploadFileSize = ossUploadFileSize;
    }
    
    
}
