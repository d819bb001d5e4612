/*
 * Flattens a MsgIdeaReply2Reply message, which bundles a comment, a question, an answer, the reply
 * being answered and the new reply, into public fields a list row can read directly. These fields
 * include ids, display names looked up in the community user cache, the answer's text and images,
 * and plain text pulled from both replies. The constructor and update run the same extraction over
 * the message. update first empties the file list and drops the answer photo, so a reused item
 * shows only the new message's images. Reply bodies arrive as JSON text and are parsed with Gson,
 * while the answer already carries a ContentData list. getAllFileList adds the answer photo to
 * whatever files the base item reports.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All fields start at Java defaults except answerUserName, which starts as an empty string, and
 * babyType, which starts at 0. Each field keeps that value when its source in the message is
 * missing.
 */
public class MsgIdeaReply2ReplyItem extends BaseItem{
    /**
     * Comes from the constructor argument, not from the message, and update never changes it.
     */
    public long nid;
    public long rid;
    public String replyContent;
    public String questionTitle;
    public long commentId;
    public long qid;
    public String answerContent;
    /**
     * First type-1 entry of the answer; the same object is also held in fileItemList.
     */
    public FileItem answerPhoto;
    /**
     * Only the type-0 text entries of the replied-to reply, joined by single newlines.
     */
    public String replyToContent;
    public long replyToId;
    public long aid;
    public long replyUid;
    public String replyUserName;
    public Date createTime;
    public int answerStatus;
    public boolean isReplyDeleted = false;
    public Date babyBirthday;
    public int babyType = 0;
    public long replyUserLevel;
    public String logTrackInfo;
    /**
     * Filled from IDeaMgr.isReplyDeleted on the replied-to reply; it stays false when the message
     * has no replyTo.
     */
    public boolean isReplyToDeleted = false;
    public long replyToUid;
    /**
     * The uidTo value of the replied-to reply, so it names the user that reply was addressed to,
     * while replyToUid is its author.
     */
    public long replyToReplyToUid;
    /**
     * Starts empty rather than null, so it stays empty when the answer author is not found in the
     * cache.
     */
    public String answerUserName = "";
    public String replyToUserName;
    public String replyToReplyToUserName;
    /**
     * The constructor sets -1 when the question has no uid; update does not assign it.
     */
    public long quid;
    public long answerUid;

    /**
     * nid is stored before the null check, so a null message still gives an item with its type and
     * nid set and every other field at its default.
     */
    public MsgIdeaReply2ReplyItem(MsgIdeaReply2Reply msgReply, int itemType,
                                  long nid) {
        super(itemType);
        this.nid = nid;
        if (msgReply == null){
            return;
        }
        // fileItemList is inherited; it is created here only if the base class left it null,
        // because answer images are added to it below.
        if (fileItemList == null){
            fileItemList = new ArrayList<FileItem>();
        }
        Comment comment = msgReply.getComment();
        if (comment != null){
            // Each boxed id is checked before being stored in a long field, since unboxing a null
            // Long throws NullPointerException.
            if (comment.getCid() != null){
                commentId = comment.getCid();
            }
        }
        Question question = msgReply.getQuestion();
        if (question != null){
            questionTitle = question.getTitle();
            if (question.getQid() != null){
                qid = question.getQid();;
            }
            quid = question.getUid() == null ? -1 : question.getUid();
        }
        Answer answer = msgReply.getAnswer();
        if(answer != null){
            Long uid = answer.getUid();
            if(answer.getStatus() != null){
                answerStatus = answer.getStatus();
            }
            if(uid != null){
                answerUid = uid;
                // Only the cache is read, so the name is filled only for users already cached;
                // otherwise answerUserName stays empty.
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if(user != null){
                    answerUserName = user.getDisplayName();
                }
            }
            // A missing answer id becomes 0.
            aid = answer.getAid() == null ? 0 : answer.getAid();
            if(answer.getContentDatas() != null){
                try{
                    List<ContentData> list = answer.getContentDatas();
                    // hasText is true until the first non-null text piece is appended; after that,
                    // each later piece is preceded by a separator.
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for(int j = 0; list != null && j < list.size(); j++){
                        ContentData cd = list.get(j);
                        // An entry with a null type is skipped and does not affect the separator
                        // logic.
                        if(cd.getType() == null){
                            continue;
                        }
                        // A type-1 entry becomes a FileItem. Its data counts as a URL if it
                        // contains "http" anywhere; otherwise it is stored as gsonData. Empty data
                        // leaves both unset, but the item is still added.
                        if(cd.getType() == 1) {
                            FileItem fileItem = new FileItem(itemType,
                                    0, 2, key);
                            String urlOrGType = cd.getData();
                            if(!TextUtils.isEmpty(urlOrGType)) {
                                if(urlOrGType.contains("http")) {
                                    fileItem.url = urlOrGType;
                                }else {
                                    fileItem.gsonData = urlOrGType;
                                }
                            }
                            // Every image goes into fileItemList, but only the first one becomes
                            // answerPhoto.
                            fileItemList.add(fileItem);
                            if(answerPhoto == null){
                                answerPhoto = fileItem;
                            }
                        }else {
                            if(cd.getType() != 2) {
                                if (!hasText) {
                                    if (cd.getData() != null) {
                                        text.append("\n\n");
                                        text.append(cd.getData());
                                    }
                                } else {
                                    if (cd.getData() != null) {
                                        text.append(cd.getData());
                                        hasText = false;
                                    }
                                }
                            }
                        }
                    }
                    // This is assigned only after the loop completes, so an exception inside the
                    // loop leaves answerContent at its earlier value.
                    answerContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        Reply replyTo = msgReply.getReplyTo();
        if(replyTo != null){
            // The deletion flag is set before any ids or names, so it is filled even when the
            // fields below are missing.
            isReplyToDeleted = IDeaMgr.isReplyDeleted(replyTo);
            if(replyTo.getRid() != null){
                replyToId = replyTo.getRid();
            }

            Long uid = replyTo.getUid();
            Long udidTo = replyTo.getUidTo();
            if(uid != null){
                replyToUid = uid;
                // Both names for the replied-to reply come from the cache, just like the answer
                // author; an uncached user leaves the name null.
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if(user != null){
                    replyToUserName = user.getDisplayName();
                }
            }

            if(udidTo != null){
                replyToReplyToUid = udidTo;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(udidTo);
                if(user != null){
                    replyToReplyToUserName = user.getDisplayName();
                }
            }

            String data = replyTo.getData();
            // An empty or null body skips parsing, and replyToContent stays unset.
            if(!TextUtils.isEmpty(data)){
                try{
                    Gson gson = GsonUtil.createGson();
                    // The anonymous TypeToken subclass keeps the generic type List<ContentData>,
                    // so Gson builds ContentData elements instead of generic maps.
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> list = gson.fromJson(data, type);
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for(int j = 0; list != null && j < list.size(); j++){
                        ContentData content = list.get(j);
                        // Only type 0 counts here; null or any other type is skipped. Pieces are
                        // joined by one newline, not two, so (0,"hi"), (1,…), (0,"there") gives
                        // "hi\nthere".
                        if(content.getType() == null || content.getType() != 0){
                            continue;
                        }
                        if(!hasText){
                            if(content.getData() != null) {
                                text.append("\n");
                                text.append(content.getData());
                            }
                        }else{
                            if(content.getData() != null) {
                                text.append(content.getData());
                                hasText = false;
                            }
                        }
                    }
                    replyToContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        Reply reply = msgReply.getReply();
        if (reply != null){
            // The birthday is copied as is and may be null; babyType keeps 0 when the reply
            // carries none.
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }
            isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
            createTime = reply.getCreateTime();
            if (reply.getRid() != null){
                rid = reply.getRid();
            }
            // The new reply's body goes through the same type-0, single-newline extraction as the
            // replied-to reply.
            String data = reply.getData();
            if (!TextUtils.isEmpty(data)){
                try {
                    Gson gson = GsonUtil.createGson();
                    java.lang.reflect.Type type = new TypeToken<List<ContentData>>(){
                    }.getType();
                    List<ContentData> list = gson.fromJson(data, type);
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for (int j = 0; list != null && j < list.size(); j++){
                        ContentData content = list.get(j);
                        if (content.getType() == null || content.getType() != 0){
                            continue;
                        }
                        if (!hasText){
                            if (content.getData() != null){
                                text.append("\n");
                                text.append(content.getData());
                            }
                        }else{
                            if (content.getData() != null) {
                                text.append(content.getData());
                                hasText = false;
                            }
                        }
                    }
                    // Set only when parsing and the loop both finish.
                    replyContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Level, name and avatar are filled only when the reply author is found in the cache;
            // otherwise avatarItem is left as it was.
            Long uid = reply.getUid();
            if(uid != null){
                replyUid = uid;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if (user != null){
                    if (user.getLevel() != null){
                        // A null level leaves replyUserLevel at 0.
                        replyUserLevel = user.getLevel();
                    }
                    replyUserName = user.getDisplayName();
                    // avatarItem is inherited and rebuilt on every successful lookup, with the
                    // given constructor arguments.
                    avatarItem = new FileItem(itemType, 170, 2, key);
                    String urlOrGType = user.getAvatar();
                    if (!TextUtils.isEmpty(urlOrGType)){
                        // The same "http" test as for answer images decides between url and
                        // gsonData.
                        if (urlOrGType.contains("http")){
                            avatarItem.url = urlOrGType;
                        }else {
                            avatarItem.gsonData = urlOrGType;
                        }
                    }
                    // The flag is set even when the avatar string was empty and neither url nor
                    // gsonData was filled.
                    avatarItem.isAvatar = true;
                }
            }
        }
    }

    /**
     * Re-applies a message to an existing item. Fields whose source part is missing keep their
     * current values, and nid and quid are not touched.
     */
    public void update(MsgIdeaReply2Reply msgReply) {
        if (msgReply == null)
            return;

        // Clearing the list means images from the previously applied message do not pile up with
        // the new ones.
        if (this.fileItemList == null) {
            this.fileItemList = new ArrayList<>();
        } else {
            this.fileItemList.clear();
        }
        Comment comment = msgReply.getComment();
        if (comment != null){
            if (comment.getCid() != null){
                commentId = comment.getCid();
            }
        }
        Question question = msgReply.getQuestion();
        if (question != null){
            questionTitle = question.getTitle();
            if (question.getQid() != null){
                qid = question.getQid();
            }
        }
        Answer answer = msgReply.getAnswer();
        // Reset before the answer null check, so a message without an answer leaves no photo from
        // the earlier message.
        answerPhoto = null;
        if(answer != null){
            if(answer.getStatus() != null){
                answerStatus = answer.getStatus();
            }
            Long uid = answer.getUid();
            if(uid != null){
                answerUid = uid;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if(user != null){
                    answerUserName = user.getDisplayName();
                }
            }
            // The answer id is overwritten with 0 when missing, unlike commentId and qid, which
            // keep their previous value.
            aid = answer.getAid() == null ? 0 : answer.getAid();
            if(answer.getContentDatas() != null){
                try{
                    List<ContentData> list = answer.getContentDatas();
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for(int j = 0; list != null && j < list.size(); j++){
                        ContentData cd = list.get(j);
                        if(cd.getType() == null){
                            continue;
                        }
                        // Image entries are rebuilt into the freshly cleared list, and the first
                        // one becomes answerPhoto again.
                        if(cd.getType() == 1) {
                            FileItem fileItem = new FileItem(itemType,
                                    0, 2, key);
                            String urlOrGType = cd.getData();
                            if(!TextUtils.isEmpty(urlOrGType)) {
                                if(urlOrGType.contains("http")) {
                                    fileItem.url = urlOrGType;
                                }else {
                                    fileItem.gsonData = urlOrGType;
                                }
                            }
                            fileItemList.add(fileItem);
                            if(answerPhoto == null){
                                answerPhoto = fileItem;
                            }
                        }else {
                            // Text rules match the constructor: type 2 is dropped and other
                            // non-image types are joined with blank lines.
                            if(cd.getType() != 2) {
                                if (!hasText) {
                                    if (cd.getData() != null) {
                                        text.append("\n\n");
                                        text.append(cd.getData());
                                    }
                                } else {
                                    if (cd.getData() != null) {
                                        text.append(cd.getData());
                                        hasText = false;
                                    }
                                }
                            }
                        }
                    }
                    answerContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        Reply replyTo = msgReply.getReplyTo();
        if(replyTo != null){
            // The replied-to reply's deletion flag is refreshed only when the message carries a
            // replyTo.
            isReplyToDeleted = IDeaMgr.isReplyDeleted(replyTo);
            if(replyTo.getRid() != null){
                replyToId = replyTo.getRid();
            }

            Long uid = replyTo.getUid();
            Long udidTo = replyTo.getUidTo();
            if(uid != null){
                replyToUid = uid;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if(user != null){
                    replyToUserName = user.getDisplayName();
                }
            }

            if(udidTo != null){
                replyToReplyToUid = udidTo;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(udidTo);
                if(user != null){
                    replyToReplyToUserName = user.getDisplayName();
                }
            }

            // The replied-to body is parsed again from JSON each time, with the type-0-only,
            // single-newline rule.
            String data = replyTo.getData();
            if(!TextUtils.isEmpty(data)){
                try{
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> list = gson.fromJson(data, type);
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for(int j = 0; list != null && j < list.size(); j++){
                        ContentData content = list.get(j);
                        // Entries whose type is null or not 0 are skipped, and they do not change
                        // hasText.
                        if(content.getType() == null || content.getType() != 0){
                            continue;
                        }
                        if(!hasText){
                            if(content.getData() != null) {
                                text.append("\n");
                                text.append(content.getData());
                            }
                        }else{
                            if(content.getData() != null) {
                                text.append(content.getData());
                                hasText = false;
                            }
                        }
                    }
                    replyToContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The new reply's fields are overwritten only when present; babyType and rid keep their
        // old values when their boxed values are null.
        Reply reply = msgReply.getReply();
        if (reply != null){
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }
            isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
            createTime = reply.getCreateTime();
            if (reply.getRid() != null){
                rid = reply.getRid();
            }
            String data = reply.getData();
            if (!TextUtils.isEmpty(data)){
                try {
                    Gson gson = GsonUtil.createGson();
                    java.lang.reflect.Type type = new TypeToken<List<ContentData>>(){
                    }.getType();
                    // A body that is valid JSON but not a list of ContentData throws and is caught
                    // below, leaving replyContent unchanged.
                    List<ContentData> list = gson.fromJson(data, type);
                    boolean hasText = true;
                    StringBuilder text = new StringBuilder("");
                    for (int j = 0; list != null && j < list.size(); j++){
                        ContentData content = list.get(j);
                        if (content.getType() == null || content.getType() != 0){
                            continue;
                        }
                        if (!hasText){
                            if (content.getData() != null){
                                text.append("\n");
                                text.append(content.getData());
                            }
                        }else{
                            if (content.getData() != null) {
                                text.append(content.getData());
                                hasText = false;
                            }
                        }
                    }
                    replyContent = text.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A cache miss leaves replyUserName, replyUserLevel and avatarItem from the earlier
            // message in place.
            Long uid = reply.getUid();
            if(uid != null){
                replyUid = uid;
                User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                if (user != null){
                    if (user.getLevel() != null){
                        replyUserLevel = user.getLevel();
                    }
                    replyUserName = user.getDisplayName();
                    // A new avatar FileItem replaces the previous one rather than editing it.
                    avatarItem = new FileItem(itemType, 170, 2, key);
                    String urlOrGType = user.getAvatar();
                    if (!TextUtils.isEmpty(urlOrGType)){
                        if (urlOrGType.contains("http")){
                            avatarItem.url = urlOrGType;
                        }else {
                            avatarItem.gsonData = urlOrGType;
                        }
                    }
                    avatarItem.isAvatar = true;
                }
            }
        }
    }

    /**
     * Takes the base list and appends answerPhoto when one exists, so the base method must return
     * a non-null list that can be modified.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = super.getAllFileList();
        if(answerPhoto != null) {
            fileItems.add(answerPhoto);
        }
        return fileItems;
    }
}
