/*
 * Builds a list-row model of one trial report from a TrialReport. It holds ids, the score, the
 * texts and add time, the poster's UserData with a birth-and-location line from CommonUI, photo
 * FileItems and an avatar FileItem. update repeats the constructor's steps on the same object,
 * clearing and refilling the photo list and rebuilding the avatar only when its string changes.
 * getAllFileList returns the avatar followed by the photos.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventReportItem extends BaseItem {
    public long reportId;
    public long uid;//用户uid
    public long eventId;
    public String birthAndLoc;
    public String advantage;
    public String trialExperience;
    /**
     * Score of the report's default trial score; it stays at its current value, 0 at first, when
     * the score or its holder is missing.
     */
    public int radio;
    public UserData userData;
    public Date addTime;
    public String avatar;
    public List<FileData> photos;
    public String logTrackInfo;
    /**
     * A null report leaves every field at its default and key unset. A null id keeps reportId at
     * 0, and key is derived from reportId before any FileItem is made, since every FileItem is
     * created with it.
     */
    public EventReportItem(Context mContext, TrialReport report, int itemType) {
        super(itemType);
        if (report != null) {
            logTrackInfo = report.getLogTrackInfo();
            if (report.getId() != null) {
                this.reportId = report.getId();
            }
            this.key = createKey(reportId);
            if (report.getUid() != null) {
                this.uid = report.getUid();
            }
            if (report.getTid() != null) {
                this.eventId = report.getTid();
            }
            if (report.getDefaultTrialScore() != null && report.getDefaultTrialScore().getScore() != null){
                radio = report.getDefaultTrialScore().getScore();
            }

            this.trialExperience = report.getTrialExperience();
            this.advantage = report.getAdvantage();
            this.addTime = report.getAddTime();

            this.userData = report.getUserData();
            // birthAndLoc is computed right after userData is assigned, so both always come from
            // the same report, even when userData is null.
            this.birthAndLoc = CommonUI.getBirthAndLoc(mContext, userData, false);
            // A fresh list is made even when there are no photos, so fileItemList is not null
            // after a non-null report.
            this.fileItemList = new ArrayList<>();
            List<FileData> photos = report.getPhotos();
            Gson gson = GsonUtil.createGson();
            if (photos != null) {
                // Null photos are skipped, and indices count only the kept photos, so they have no
                // gaps. Each photo is kept both as the object and as its Gson JSON.
                for (int i = 0; i < photos.size(); i++) {
                    FileData photo = photos.get(i);
                    if (photo != null) {
                        FileItem fileItem = new FileItem(itemType, this.fileItemList.size(), this.key);
                        fileItem.gsonData = gson.toJson(photo);
                        fileItem.fileData = photo;
                        this.fileItemList.add(fileItem);
                    }
                }
            }

            if (this.userData != null) {
                this.avatar = this.userData.getAvatar();
            }
            // An avatar containing "http" is used as a url. Any other non-empty avatar is kept as
            // gsonData and also parsed into fileData with FileDataUtils.createFileData.
            if (!TextUtils.isEmpty(this.avatar)) {
                this.avatarItem = new FileItem(this.itemType, 0, this.key);
                this.avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    this.avatarItem.url = avatar;
                } else {
                    this.avatarItem.gsonData = avatar;
                    this.avatarItem.fileData = FileDataUtils.createFileData(avatar);
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> all = new ArrayList<>();
        if (this.avatarItem != null) {
            all.add(this.avatarItem);
        }
        if (this.fileItemList != null) {
            all.addAll(this.fileItemList);
        }
        return all;
    }

    /**
     * Refreshes this row from a newer report. Ids, uid, eventId and the score change only when the
     * report carries them, otherwise they keep their current values; key is left as it was.
     */
    public void update(Context mContext, TrialReport report){
        if(report != null){
            logTrackInfo = report.getLogTrackInfo();
            if (report.getId() != null) {
                this.reportId = report.getId();
            }
            if (report.getUid() != null) {
                this.uid = report.getUid();
            }
            if (report.getTid() != null) {
                this.eventId = report.getTid();
            }
            this.trialExperience = report.getTrialExperience();
            this.advantage = report.getAdvantage();
            this.addTime = report.getAddTime();

            this.userData = report.getUserData();
            this.birthAndLoc = CommonUI.getBirthAndLoc(mContext, userData, false);

            if (report.getDefaultTrialScore() != null && report.getDefaultTrialScore().getScore() != null){
                radio = report.getDefaultTrialScore().getScore();
            }

            // The existing list is cleared and reused when present, so anything holding it sees
            // the new photos; they are indexed without gaps as in the constructor.
            if(this.fileItemList == null){
                this.fileItemList = new ArrayList<>();
            }else{
                this.fileItemList.clear();
            }
            List<FileData> photos = report.getPhotos();
            Gson gson = GsonUtil.createGson();
                if (photos != null) {
                    for (int i = 0; i < photos.size(); i++) {
                        FileData photo = photos.get(i);
                        if (photo != null) {
                            FileItem fileItem = new FileItem(itemType, this.fileItemList.size(), this.key);
                            fileItem.gsonData = gson.toJson(photo);
                            fileItem.fileData = photo;
                            this.fileItemList.add(fileItem);
                        }
                    }
            }

            String newAvatar = null;
            if(this.userData != null){
                newAvatar = this.userData.getAvatar();
            }
            // The avatar FileItem is rebuilt only when the avatar string changes; an avatar that
            // is now empty or null drops avatarItem.
            if (!TextUtils.equals(newAvatar, avatar)) {
                avatar = newAvatar;
                if (TextUtils.isEmpty(avatar)) {
                    this.avatarItem = null;
                } else {
                    this.avatarItem = new FileItem(this.itemType, 0, this.key);
                    this.avatarItem.isAvatar = true;
                    if (avatar.contains("http")) {
                        this.avatarItem.url = avatar;
                    } else {
                        this.avatarItem.gsonData = avatar;
                        this.avatarItem.fileData = FileDataUtils.createFileData(avatar);
                    }
                }
            }
        }

    }
}
