/*
 * Builds a list row for a message about a comment on an answer, copying a MsgIdeaComment into
 * public display fields: the comment author, text and first photo, the question title and ids, and
 * the answer author, text and photos. The constructor and update run the same extraction, but
 * update first clears fileItemList and both photo fields so a refreshed message does not keep
 * images from the previous one. User names, levels and avatars come only from BTEngine's community
 * user cache, so they stay at their defaults when a user is not cached. Photo FileItems are
 * collected into fileItemList, and getAllFileList also returns answerPhoto and commentPhoto.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaCommentItem extends BaseItem {

    public String logTrackInfo;
    public long aid;
    public long cid;
    public long quid;
    public long qid;
    public long commentUserId;
    public String commentUserName;
    /**
     * Stays -1 unless the cached comment author has a non-null level, so -1 means no level was
     * found.
     */
    public long commentUserLevel = -1;
    public Date createTime;
    public FileItem commentPhoto;
    public String commentContent;
    public FileItem answerPhoto;
    public String answerContent;
    public String questionTitle;
    /**
     * Recomputed through IDeaMgr.isCommentDeleted only when the comment carries a status;
     * otherwise it keeps its earlier value, which is false for a new item.
     */
    public boolean isDelete = false;
    public int answerStatus;
    public String answerUserName = "";
    public Date babyBirthday;
    public int babyType;
    /**
     * Uid of the answer's author; left at 0 when the answer or its uid is absent.
     */
    public long answerUid = 0;
    public boolean first;
    /**
     * Passed in by the caller and stored unchanged; neither the constructor nor update takes it
     * from the message.
     */
    public long nid;

    /**
     * With a null msg only nid and the base item key are set, and fileItemList is not created
     * here.
     */
    public MsgIdeaCommentItem(MsgIdeaComment msg, int itemKey, long nid) {
        super(itemKey);
        this.nid = nid;
        if(msg != null){
            // Created before any parsing so that both the comment photo and every answer photo can
            // be appended to it.
            fileItemList = new ArrayList<>();
            Comment comment = msg.getComment();
            if(comment != null) {
                // Each boxed id is checked for null before unboxing, because assigning a null Long
                // to a long field throws NullPointerException.
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                if (comment.getStatus() != null) {
                    isDelete = IDeaMgr.isCommentDeleted(comment);
                }
                babyBirthday = comment.getBabyBirthday();
                if (comment.getBabyType() != null) {
                    babyType = comment.getBabyType();
                }
                createTime = comment.getCreateTime();
                Long commentUid = comment.getUid();
                if (commentUid != null) {
                    commentUserId = commentUid;
                    // The lookup reads the cache only; a user missing from it leaves
                    // commentUserName null, commentUserLevel at -1 and avatarItem untouched.
                    User commentUser = BTEngine.singleton().getCommunityMgr().getUserInCache(commentUid);
                    if(commentUser != null){
                        String url = commentUser.getAvatar();
                        // The avatar item is built only for a non-empty avatar string; a value
                        // containing "http" is kept as url, and any other value is stored as
                        // gsonData.
                        if(!TextUtils.isEmpty(url)){
                            avatarItem = new FileItem(itemKey, 170, 2, key);
                            if(url.contains("http")) {
                                avatarItem.url = url;
                            }else{
                                avatarItem.gsonData = url;
                            }
                            avatarItem.isAvatar = true;
                        }
                        if(commentUser.getLevel() != null){
                            commentUserLevel = commentUser.getLevel();
                        }
                        commentUserName = commentUser.getDisplayName();
                    }
                }
                // The comment body arrives as a JSON array string and is parsed with Gson into
                // ContentData entries; a malformed string throws inside the try, is printed, and
                // leaves commentContent and commentPhoto unset.
                String data = comment.getData();
                if(!TextUtils.isEmpty(data)){
                    Gson gson = GsonUtil.createGson();
                    try {
                        List<ContentData> temp = gson.fromJson(data, new TypeToken<List<ContentData>>() {}.getType());
                        if (temp != null) {
                            StringBuilder commentStringBuilder = new StringBuilder("");
                            int index = 0;
                            for(ContentData contentData: temp) {
                                // Entries that are null, have no type, or have empty data are
                                // skipped entirely.
                                if(contentData != null && contentData.getType() != null) {
                                    if(!TextUtils.isEmpty(contentData.getData())) {
                                        int type = contentData.getType();
                                        // Type 0 pieces are joined with no separator, so the
                                        // entries "Hi " and "there" give commentContent "Hi
                                        // there".
                                        if(type == 0){
                                            commentStringBuilder.append(contentData.getData());
                                        } else if(type == 1){
                                            // index starts at 0 and goes up after the first photo,
                                            // so only the first type 1 entry becomes commentPhoto;
                                            // with two photo entries only the first is added to
                                            // fileItemList.
                                            if(index <= 0) {
                                                commentPhoto = new FileItem(itemKey, index, key);
                                                commentPhoto.fitType = 2;
                                                if(contentData.getData().contains("http")) {
                                                    commentPhoto.url = contentData.getData();
                                                }else{
                                                    commentPhoto.gsonData = contentData.getData();
                                                }
                                                fileItemList.add(commentPhoto);
                                                index++;
                                            }
                                        }
                                    }
                                }
                            }
                            commentContent = commentStringBuilder.toString();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // quid falls back to -1 when the question has no uid, while qid stays 0 when the
            // question id is missing.
            Question question = msg.getQuestion();
            if(question != null){
                questionTitle = question.getTitle();
                if(question.getQid() != null){
                    qid = question.getQid();
                }
                if(question.getUid() != null){
                    quid = question.getUid();
                }else {
                    quid = -1;
                }
            }
            Answer answer = msg.getAnswer();
            if (answer != null) {
                if(answer.getAid() != null){
                    aid = answer.getAid();
                }
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                // The uid is stored even when the user is not cached, so the id can be known while
                // answerUserName stays empty.
                Long answerUid = answer.getUid();
                if(answerUid != null) {
                    this.answerUid = answerUid;
                    User answerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(answerUid);
                    if (answerUser != null) {
                        answerUserName = answerUser.getDisplayName();
                    }
                }
                // Answer content is already a list, so no JSON parsing is needed; it is walked in
                // order to build both the text and the photos.
                if(answer.getContentDatas() != null){
                    try {
                        List<ContentData> tempAnswer = answer.getContentDatas();
                        boolean firstContent = true;
                        StringBuilder answerStringBuilder = new StringBuilder("");
                        FileItem item = null;
                        for (int i = 0; tempAnswer != null && i < tempAnswer.size(); i++) {
                            ContentData data = tempAnswer.get(i);
                            // Entries with a null type are skipped; a null entry throws on
                            // getType, is caught below, and ends the walk, while photos added
                            // before it stay in fileItemList.
                            if(data.getType() != null) {
                                if (data.getType() == 1) {
                                    // Every type 1 entry gets its own FileItem and is added to
                                    // fileItemList, even when its data is empty; in that case
                                    // neither url nor gsonData is set.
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
                                    // All other types count as text and are joined with a blank
                                    // line between pieces: the entries "A", null, "B" give
                                    // "A\n\nB", because null data adds nothing and does not use up
                                    // the first-piece slot.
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
     * Refreshes this item in place from a newer message with the same steps as the constructor; a
     * null msg changes nothing. Fields whose source value is missing keep their old values, except
     * fileItemList and the two photos, which are cleared first.
     */
    public void update(MsgIdeaComment msg){
        if(msg != null){
            // An existing list is cleared in place rather than replaced; a new one is made only if
            // none exists yet.
            if(fileItemList == null){
                fileItemList = new ArrayList<>();
            }else {
                fileItemList.clear();
            }
            // Reset before parsing so that a comment which no longer has a photo does not keep the
            // old one.
            commentPhoto = null;
            Comment comment = msg.getComment();
            if(comment != null) {
                if (comment.getStatus() != null) {
                    isDelete = IDeaMgr.isCommentDeleted(comment);
                }
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                createTime = comment.getCreateTime();
                babyBirthday = comment.getBabyBirthday();
                if (comment.getBabyType() != null) {
                    babyType = comment.getBabyType();
                }
                Long commentUid = comment.getUid();
                if (commentUid != null) {
                    commentUserId = commentUid;
                    User commentUser = BTEngine.singleton().getCommunityMgr().getUserInCache(commentUid);
                    if(commentUser != null){
                        String url = commentUser.getAvatar();
                        if(!TextUtils.isEmpty(url)){
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if(url.contains("http")) {
                                avatarItem.url = url;
                            }else{
                                avatarItem.gsonData = url;
                            }
                            avatarItem.isAvatar = true;
                        }
                        if(commentUser.getLevel() != null){
                            commentUserLevel = commentUser.getLevel();
                        }
                        commentUserName = commentUser.getDisplayName();
                    }
                }
                String data = comment.getData();
                if(!TextUtils.isEmpty(data)){
                    Gson gson = GsonUtil.createGson();
                    try {
                        List<ContentData> temp = gson.fromJson(data, new TypeToken<List<ContentData>>() {}.getType());
                        if (temp != null) {
                            StringBuilder commentStringBuilder = new StringBuilder("");
                            int index = 0;
                            for(ContentData contentData: temp) {
                                if(contentData != null && contentData.getType() != null) {
                                    if(!TextUtils.isEmpty(contentData.getData())) {
                                        int type = contentData.getType();
                                        if(type == 0){
                                            commentStringBuilder.append(contentData.getData());
                                        } else if(type == 1){
                                            if(index <= 0) {
                                                commentPhoto = new FileItem(itemType, index, key);
                                                commentPhoto.fitType = 2;
                                                if(contentData.getData().contains("http")) {
                                                    commentPhoto.url = contentData.getData();
                                                }else{
                                                    commentPhoto.gsonData = contentData.getData();
                                                }
                                                fileItemList.add(commentPhoto);
                                                index++;
                                            }
                                        }
                                    }
                                }
                            }
                            commentContent = commentStringBuilder.toString();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            Question question = msg.getQuestion();
            if(question != null){
                questionTitle = question.getTitle();
                if(question.getQid() != null){
                    qid = question.getQid();
                }
            }
            Answer answer = msg.getAnswer();
            // Cleared even when the new message has no answer, so a missing answer also drops its
            // thumbnail from getAllFileList.
            answerPhoto = null;
            if (answer != null) {
                if(answer.getAid() != null){
                    aid = answer.getAid();
                }
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                Long answerUid = answer.getUid();
                if(answerUid != null) {
                    this.answerUid = answerUid;
                    User answerUser = BTEngine.singleton().getCommunityMgr().getUserInCache(answerUid);
                    if (answerUser != null) {
                        answerUserName = answerUser.getDisplayName();
                    }
                }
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
     * Extends the base list with the answer thumbnail and then the comment photo, skipping
     * whichever is null; update resets both, so the result follows the latest message.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = super.getAllFileList();
        if(answerPhoto != null){
            allFileList.add(answerPhoto);
        }
        if(commentPhoto != null){
            allFileList.add(commentPhoto);
        }
        return allFileList;
    }
}
