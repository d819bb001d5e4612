/*
 * Holds the display data for one answer to a question, copied from an Answer DTO with each missing
 * value replaced by a default. The constructor and update both walk the answer's content entries.
 * Image entries become FileItems in the inherited fileItemList, and the first is also kept as
 * answerPhoto; text from the other entries is joined into contentDes. The author's name and avatar
 * are looked up through the engine's idea manager by uid, and the constructor also reads the
 * author's level there. updateAnswerLikeStatus keeps isLiked and praiseNum in step after a like or
 * unlike.
 */
package com.dw.btime.goodidea.question;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionAnswerItem extends BaseItem {

    public String logTrackInfo;
    public List<AdTrackApi> trackApiList;

    public long qid;
    public long aid;

    public Date mBabyBirthday;
    public Date mCreateTime;
    public int mBabyType;
    public List<ContentData> contentList;
    public String userName;
    public long uid;
    /**
     * Starts as an empty string so a null answer or a missing content list still leaves a non-null
     * description for the view.
     */
    public String contentDes = "";

    public int commentNum;
    public long level;

    public int praiseNum;
    public boolean isLiked;
    public int answerLocalStatus;

    public FileItem answerPhoto;

    /**
     * With a null answer every field keeps its Java default (null, 0, false) except contentDes,
     * and fileItemList and avatarItem stay unset.
     */
    public QuestionAnswerItem(int itemType, Answer answer) {
        super(itemType);
        if (answer != null) {
            logTrackInfo = answer.getLogTrackInfo() == null ? "" : answer.getLogTrackInfo();
            trackApiList = answer.getTrackApiList() == null ? new ArrayList<AdTrackApi>() : answer.getTrackApiList();
            aid = answer.getAid() == null ? 0 : answer.getAid();
            qid = answer.getQid() == null ? 0 : answer.getQid();
            mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
            // Unlike update, a missing birthday stays null here, and the view then shows no
            // baby-age text.
            mBabyBirthday = answer.getBabyBirthday();
            mBabyType = answer.getBabyType() == null ? 0 : answer.getBabyType();
            commentNum = answer.getCmntNum() == null ? 0 : answer.getCmntNum();
            praiseNum = answer.getLikeNum() == null ? 0 : answer.getLikeNum();
            isLiked = answer.getLiked() == null ? false : answer.getLiked();
            answerLocalStatus = answer.getLocal() == null ? 0 : answer.getLocal();

            if (answer.getContentDatas() != null) {
                // A failing entry, such as a null element making data.getType() throw, aborts the
                // whole loop; the partial text is dropped and contentDes keeps its previous value.
                try {
                    contentList = answer.getContentDatas();
                    StringBuilder des = new StringBuilder("");
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData data = contentList.get(i);
                        if (data.getType() == null) {
                            continue;
                        }
                        // Type 1 entries are images, type 2 entries are skipped, and every other
                        // type adds its text. For example, entries [text "Hi ", image, text
                        // "there"] give contentDes "Hi there" and one FileItem.
                        if (data.getType() == 1) {
                            FileItem image = new FileItem(itemType, 0, 2, key);
                            String imgData = data.getData();
                            if (!TextUtils.isEmpty(imgData)) {
                                // Any string containing "http" is treated as a URL; anything else
                                // is stored unchanged in gsonData.
                                if (imgData.contains("http")) {
                                    image.url = imgData;
                                } else {
                                    image.gsonData = imgData;
                                }
                            }
                            if (data.getLocal() != null) {
                                image.local = IDeaMgr.isLocal(data.getLocal());
                            }
                            // The list is created only when an image is found, so an answer with
                            // no images leaves fileItemList null, and the view then hides its
                            // image grid.
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(image);
                            if (answerPhoto == null) {
                                answerPhoto = image;
                            }
                        } else if (data.getType() != 2) {
                            if (data.getData() != null) {
                                des.append(data.getData());
                            }
                        }
                    }
                    contentDes = des.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing uid becomes -1 so the user lookup below is skipped; any uid of 0 or more
            // is looked up.
            uid = answer.getUid() == null ? -1 : answer.getUid();
            if (uid >= 0) {
                // If no user data is found, level, avatarItem and userName stay at their defaults
                // (userName null).
                User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
                if (user != null) {
                    level = user.getLevel() != null ? user.getLevel() : 0;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    String avatarData = user.getAvatar();
                    if (!TextUtils.isEmpty(avatarData)) {
                        if (avatarData.contains("http")) {
                            avatarItem.url = avatarData;
                        } else {
                            avatarItem.gsonData = avatarData;
                        }
                    }
                    userName = user.getDisplayName() == null ? "" : user.getDisplayName();
                }
            }
        }
    }

    /**
     * Refreshes this item in place, and a null answer is a no-op. Unlike the constructor, it
     * leaves qid, uid and level unchanged and substitutes the current time for a missing birthday.
     * It rebuilds the image list only when content data is present.
     */
    public void update(Answer answer) {
        if (answer == null) {
            return;
        }

        logTrackInfo = answer.getLogTrackInfo() == null ? "" : answer.getLogTrackInfo();
        trackApiList = answer.getTrackApiList() == null ? new ArrayList<AdTrackApi>() : answer.getTrackApiList();

        aid = answer.getAid() == null ? 0 : answer.getAid();
        mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
        mBabyBirthday = answer.getBabyBirthday() == null ? new Date() : answer.getBabyBirthday();
        mBabyType = answer.getBabyType() == null ? 0 : answer.getBabyType();
        commentNum = answer.getCmntNum() == null ? 0 : answer.getCmntNum();
        praiseNum = answer.getLikeNum() == null ? 0 : answer.getLikeNum();
        isLiked = answer.getLiked() == null ? false : answer.getLiked();
        answerLocalStatus = answer.getLocal() == null ? 0 : answer.getLocal();

        if (answer.getContentDatas() != null) {
            try {
                contentList = answer.getContentDatas();
                StringBuilder des = new StringBuilder("");
                // The image list and answerPhoto are reset before parsing so that repeated updates
                // replace the images instead of appending to them. An answer with text but no
                // images then leaves an empty list rather than null.
                fileItemList = new ArrayList<>();
                answerPhoto = null;
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData data = contentList.get(i);
                    if (data.getType() == null) {
                        continue;
                    }
                    if (data.getType() == 1) {
                        FileItem image = new FileItem(itemType, 0, 2, key);
                        String imgData = data.getData();
                        if (!TextUtils.isEmpty(imgData)) {
                            if (imgData.contains("http")) {
                                image.url = imgData;
                            } else {
                                image.gsonData = imgData;
                            }
                        }
                        if (data.getLocal() != null) {
                            image.local = IDeaMgr.isLocal(data.getLocal());
                        }
                        fileItemList.add(image);
                        if (answerPhoto == null) {
                            answerPhoto = image;
                        }
                    } else if (data.getType() != 2) {
                        if (data.getData() != null) {
                            des.append(data.getData());
                        }
                    }
                }
                contentDes = des.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The uid field itself is not reassigned. When no user is found, the previous avatarItem
        // and userName are kept.
        Long tmpUid = answer.getUid();
        if (tmpUid != null) {
            User user = BTEngine.singleton().getIdeaMgr().findUserData(tmpUid);
            if (user != null) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                String avatarData = user.getAvatar();
                if (!TextUtils.isEmpty(avatarData)) {
                    if (avatarData.contains("http")) {
                        avatarItem.url = avatarData;
                    } else {
                        avatarItem.gsonData = avatarData;
                    }
                }
                userName = user.getDisplayName() == null ? "" : user.getDisplayName();
            }
        }
    }

    /**
     * 0取消点赞， 1点赞
     */
    public void updateAnswerLikeStatus(int status) {
        // Status 0 decrements only if the answer is currently liked, never below 0; status 1
        // increments only if it is not yet liked, and a count at or below 0 becomes 1. Other
        // values change nothing. For example, praiseNum 5 with isLiked false becomes 6 with status
        // 1, and stays 6 if status 1 arrives again.
        if (status == 0) {
            //取消赞，
            if (isLiked) {
                //刚才赞过
                praiseNum = praiseNum <= 0 ? 0 : praiseNum - 1;
            }
            isLiked = false;
        } else if (status == 1) {
            //点赞
            if (!isLiked) {
                //刚才没赞
                praiseNum = praiseNum <= 0 ? 1 : praiseNum + 1;
            }
            isLiked = true;
        }
    }

}
