/*
 * Builds a list row for a message saying that someone liked an answer, copying a MsgIdeaLikeAnswer
 * into display fields: the liker's id, name, level and avatar, the like time, the baby birthday
 * and type, the question title and ids, and the answer author's name, text and photos. The
 * constructor and update follow the same steps, but update clears fileItemList and answerPhoto
 * before rebuilding them. Details about the liker and the answer author come only from BTEngine's
 * community user cache. Every answer photo goes into fileItemList, and the first one is exposed as
 * answerPhoto and added by getAllFileList.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.bravero.webser.msg.api.MsgIdeaLikeAnswer;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaLikeAnswerItem extends BaseItem {

    /**
     * Holds the like id from getAnswerLikeId until an answer is present; the answer then
     * overwrites it with its own id, or with 0 if that id is missing.
     */
    public long aid;
    public long nid;
    /**
     * Set to -1 when the question carries no uid, and left at 0 when there is no question at all.
     */
    public long quid;//提问用户id
    public long qid;
    public long likeAnswerUserId;
    public String likeAnswerUserName;
    /**
     * Stays -1 until a cached liker with a non-null level is found.
     */
    public long likeAnswerUserLevel = -1;
    public Date createTime;
    public FileItem answerPhoto;
    public String answerContent;
    public String questionTitle = "";
    public boolean first = false;
    public int answerStatus;
    public String answerUserName = "";
    public Date babyBirthday;
    public int babyType = 0;

    /**
     * With a null msg only nid and the base key are set, and no fileItemList is created.
     */
    public MsgIdeaLikeAnswerItem(MsgIdeaLikeAnswer msg, int itemKey, long nid){
        super(itemKey);
        this.nid = nid;
        if(msg != null){
            babyBirthday = msg.getBabyBirthday();
            if (msg.getBabyType() != null) {
                babyType = msg.getBabyType();
            }
            // Created only if the base class has not already made one, so that answer photos can
            // be appended below.
            if(fileItemList == null){
                fileItemList = new ArrayList<>();
            }
            if(msg.getAnswerLikeId() != null){
                aid = msg.getAnswerLikeId();
            }
            if(msg.getLikeUid() != null){
                likeAnswerUserId = msg.getLikeUid();
            }
            createTime = msg.getLikeTime();
            Question question = msg.getQuestion();
            Answer answer = msg.getAnswer();
            if(question != null){
                // A missing question id maps to 0.
                qid = question.getQid() != null ? question.getQid() : 0;
                if(question.getUid() != null){
                    quid = question.getUid();
                }else {
                    quid = -1;
                }

                questionTitle = question.getTitle();
            }
            // When the message has no liker uid, likeAnswerUserId is still 0 and the answer
            // author's uid is used instead, so the name, level and avatar below then come from the
            // answer author.
            if(likeAnswerUserId == 0 && answer != null && answer.getUid() != null){
                likeAnswerUserId = answer.getUid();
            }
            // The lookup runs even when the id is still 0. If the user is cached, an avatar
            // FileItem is created even for an empty avatar string, and it then has neither url nor
            // gsonData.
            User likeAnswerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(likeAnswerUserId);
            if(likeAnswerUser != null){
                if(likeAnswerUser.getLevel() != null){
                    likeAnswerUserLevel = likeAnswerUser.getLevel();
                }
                likeAnswerUserName = likeAnswerUser.getDisplayName();
                avatarItem = new FileItem(itemKey, 170, 2, key);
                String url = likeAnswerUser.getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    if(url.contains("http")) {
                        avatarItem.url = url;
                    }else{
                        avatarItem.gsonData = url;
                    }
                }
                avatarItem.isAvatar = true;
            }

            if(answer != null){
                Long answerUid = answer.getUid();
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                if(answerUid != null) {
                    User answerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(answerUid);
                    if (answerUser != null) {
                        answerUserName = answerUser.getDisplayName();
                    }
                }
                // This overwrites the like id read above: a like id of 5 and an answer id of 9
                // leave aid at 9, and an answer with no id leaves it at 0.
                aid = answer.getAid() != null ? answer.getAid() : 0;
                // Each type 1 entry becomes a FileItem in fileItemList and the first one becomes
                // the thumbnail; type 2 is ignored, and all other types are text joined by blank
                // lines, so "A" and "B" give "A\n\nB".
                if(answer.getContentDatas() != null){
                    try {
                        List<ContentData> tempAnswer = answer.getContentDatas();
                        boolean firstContent = true;
                        StringBuilder answerStringBuilder = new StringBuilder("");
                        FileItem item = null;
                        for (int i = 0; tempAnswer != null && i < tempAnswer.size(); i++) {
                            ContentData data = tempAnswer.get(i);
                            // A null entry throws here; the catch prints the error, answerContent
                            // stays null, and any photos added before it remain.
                            if(data.getType() != null) {
                                if (data.getType() == 1) {
                                    item = new FileItem(itemKey, 0, 2, key);
                                    String source = data.getData();
                                    if(!TextUtils.isEmpty(source)) {
                                        if(source.contains("http")) {
                                            item.url = source;
                                        }else{
                                            item.gsonData = source;
                                        }
                                    }
                                    fileItemList.add(item);
                                    if (answerPhoto == null ) {
                                        //设置第一个缩略图
                                        answerPhoto = item;
                                    }
                                } else if (data.getType() == 2) {
                                    //不处理
                                } else {
                                    if (!firstContent) {
                                        if (data.getData() != null) {
                                            answerStringBuilder.append("\n\n");
                                            answerStringBuilder.append(data.getData());
                                        }
                                    } else {
                                        // A null first piece does not count, so no separator is
                                        // put in front of the first real text.
                                        if (data.getData() != null) {
                                            answerStringBuilder.append(data.getData());
                                            firstContent = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = answerStringBuilder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Refreshes the item in place from a newer message; values missing from it keep their earlier
     * contents, apart from fileItemList and answerPhoto, which are rebuilt.
     */
    public void update(MsgIdeaLikeAnswer msg){
        if(msg != null){
            babyBirthday = msg.getBabyBirthday();
            if (msg.getBabyType() != null) {
                babyType = msg.getBabyType();
            }
            if(fileItemList != null){
                fileItemList.clear();
            }else {
                fileItemList = new ArrayList<>();
            }
            if(msg.getAnswerLikeId() != null){
                aid = msg.getAnswerLikeId();
            }
            // likeAnswerUserId is not reset before this point, so the fallback to the answer
            // author below applies only while it is still 0.
            if(msg.getLikeUid() != null){
                likeAnswerUserId = msg.getLikeUid();
            }
            createTime = msg.getLikeTime();
            Question question = msg.getQuestion();
            Answer answer = msg.getAnswer();
            if(question != null){
                qid = question.getQid() != null ? question.getQid() : 0;
                questionTitle = question.getTitle();
            }
            if(likeAnswerUserId == 0 && answer != null && answer.getUid() != null){
                likeAnswerUserId = answer.getUid();
            }
            User likeAnswerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(likeAnswerUserId);
            if(likeAnswerUser != null){
                if(likeAnswerUser.getLevel() != null){
                    likeAnswerUserLevel = likeAnswerUser.getLevel();
                }
                likeAnswerUserName = likeAnswerUser.getDisplayName();
                avatarItem = new FileItem(itemType, 170, 2, key);
                String url = likeAnswerUser.getAvatar();
                if (!TextUtils.isEmpty(url)) {
                    if(url.contains("http")) {
                        avatarItem.url = url;
                    }else{
                        avatarItem.gsonData = url;
                    }
                }
                avatarItem.isAvatar = true;
            }
            // Reset before the walk so that an answer without photos does not keep the old
            // thumbnail.
            answerPhoto = null;
            if(answer != null){
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                Long answerUid = answer.getUid();
                if(answerUid != null) {
                    User answerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(answerUid);
                    if (answerUser != null) {
                        answerUserName = answerUser.getDisplayName();
                    }
                }
                aid = answer.getAid() != null ? answer.getAid() : 0;
                if(answer.getContentDatas() != null){
                    try {
                        List<ContentData> tempAnswer = answer.getContentDatas();
                        boolean firstContent = true;
                        StringBuilder answerStringBuilder = new StringBuilder("");
                        FileItem item = null;
                        for (int i = 0; tempAnswer != null && i < tempAnswer.size(); i++) {
                            ContentData data = tempAnswer.get(i);
                            if(data.getType() != null) {
                                if (data.getType() == 1) {
                                    item = new FileItem(itemType, 0, 2, key);
                                    String source = data.getData();
                                    if(!TextUtils.isEmpty(source)) {
                                        if(source.contains("http")) {
                                            item.url = source;
                                        }else{
                                            item.gsonData = source;
                                        }
                                    }
                                    fileItemList.add(item);
                                    if (answerPhoto == null ) {
                                        //设置第一个缩略图
                                        answerPhoto = item;
                                    }
                                } else if (data.getType() == 2) {
                                    //不处理
                                } else {
                                    if (!firstContent) {
                                        if (data.getData() != null) {
                                            answerStringBuilder.append("\n\n");
                                            answerStringBuilder.append(data.getData());
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            answerStringBuilder.append(data.getData());
                                            firstContent = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = answerStringBuilder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the answer thumbnail to the base list when there is one; update resets it, so the
     * result follows the latest message.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = super.getAllFileList();
        if (answerPhoto != null) {
            allFileList.add(answerPhoto);
        }
        return allFileList;
    }
}
