/*
 * Builds a display model for one Answer. Its content entries are split into image FileItems and
 * joined text. The author's details are looked up by uid, and the asking user's uid by question
 * id, through BTEngine's idea manager. Missing ids become -1 and lookups are skipped for negative
 * ids, so an unknown user or question leaves the related fields at their defaults.
 */
package com.dw.btime.goodidea.answer;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerDetailContentItem extends BaseItem {
    public long uid;
    public String username;
    public long level;//用户级别，等于201为达人
    public String contentDes;//回答内容
    public Date babyBirthday;
    public Date createTimeDate;
    public FileItem answerPhoto;
    public String articleInfo;//短文
    public int babyType;
    /**
     * The question author's uid; it stays 0 when the answer has no qid or the question is not
     * found, and becomes -1 when the found question has no uid.
     */
    public long quid;
    public boolean needMinHeight;
    public List<ContentData> contentList;
    /**
     * The number of type 1 entries; AnswerDetailContentHolder uses it to decide whether the photo
     * block and the count are shown.
     */
    public int imgNum = 0;


    public AnswerDetailContentItem(int viewType, Answer answer) {
        super(viewType);
        if (answer != null) {
            babyType = answer.getBabyType() == null ? 0 : answer.getBabyType();
            if (answer.getContentDatas() != null) {
                try {
                    contentList = answer.getContentDatas();
                    StringBuilder builder = new StringBuilder("");
                    // Type 1 entries become images, type 2 and null-type entries are skipped, and
                    // any other type with data is added as text; for example, [0 "Hi ", 1 image, 0
                    // "there"] gives contentDes "Hi there", imgNum 1, and that image as
                    // answerPhoto.
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData contentData = contentList.get(i);
                        if(contentData.getType()!=null) {
                            if (contentData.getType() == 1) {
                                FileItem fileItem = new FileItem(viewType, 0, 2, key);
                                String des = contentData.getData();
                                if (!TextUtils.isEmpty(des)) {
                                    // Data containing "http" is stored as url; any other non-empty
                                    // data is stored in gsonData.
                                    if (des.contains("http")) {
                                        fileItem.url = des;
                                    } else {
                                        fileItem.gsonData = des;
                                    }
                                }
                                // Only the first image becomes answerPhoto, while fileItemList
                                // keeps every image in order.
                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                fileItemList.add(fileItem);
                                imgNum++;
                            } else if (contentData.getType() != 2 && contentData.getData() != null) {
                                builder.append(contentData.getData());
                            }
                        }
                    }
                    contentDes = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            uid = answer.getUid() == null ? -1 : answer.getUid();
            if (uid >= 0) {
                // When findUserData returns no user, level, username and avatarItem stay unset.
                User User = BTEngine.singleton().getIdeaMgr().findUserData(uid);
                if (User != null) {
                    level = User.getLevel() == null ? 0 : User.getLevel();
                    username = User.getDisplayName();
                    avatarItem = new FileItem(viewType, 0, 2, key);
                    String avatarUrl = User.getAvatar();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        if (avatarUrl.contains("http")) {
                            avatarItem.url = avatarUrl;
                        } else {
                            avatarItem.gsonData = avatarUrl;
                        }
                    }
                }
            }
            long qid = answer.getQid() == null ? -1 : answer.getQid();
            if (qid >= 0) {
                Question question = BTEngine.singleton().getIdeaMgr().getQuestion(qid);

                if (question != null) {
                    quid = question.getUid() != null ? question.getUid() : -1;
                }
            }
            articleInfo = answer.getArticleInfo();
            createTimeDate = answer.getCreateTime();
            babyBirthday = answer.getBabyBirthday();
        }

    }
}
