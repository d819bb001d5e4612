/*
 * Holds the inputs for a story player: head, body and tail photo lists, text infos, the template
 * and music directories, and music info. getAllPhotoInfos joins the three photo lists into one.
 */
package com.dw.btime.bbstory.struct;

import com.dw.babystory.TMusicInfo;
import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TTextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器参数
 */
public class PlayerParam {
    public List<TPhotoInfo> headPhotoInfos;//片头
    public List<TPhotoInfo> photoInfos;//主体
    public List<TPhotoInfo> tailPhotoInfos;//片尾

    public List<TTextInfo> textInfos;

    public String templatePath;//模板存放路径
    public String musicDir;//音乐存放路径
    public TMusicInfo musicInfo; //音乐信息

    /**
     * Builds a new list each call in head, body, tail order and skips null lists, so it returns an
     * empty list when all three are null.
     */
    public List<TPhotoInfo> getAllPhotoInfos() {
        List<TPhotoInfo> allPhotoInfos = new ArrayList<>();
        if (headPhotoInfos != null) {
            allPhotoInfos.addAll(headPhotoInfos);
        }
        if (photoInfos != null) {
            allPhotoInfos.addAll(photoInfos);
        }
        if (tailPhotoInfos != null) {
            allPhotoInfos.addAll(tailPhotoInfos);
        }
        return allPhotoInfos;
    }
}
