/*
 * Turns a Comment DTO into a list-row model that IdeaCommentItemView reads. The constructor and
 * update(Comment) copy nullable boxed fields into primitives that default to 0, and look up the
 * author and the question's asker through the engine's idea manager. They also wrap each reply in
 * a ReplyItem and parse the JSON data string into text pieces and at most one picture FileItem.
 * The key created from the comment id is handed to the author item and the picture item, and
 * updateKey later rewrites all of them together. update(List<Reply>) swaps only the replies, and
 * getAllFileList gathers the picture and avatar FileItems into one list.
 */
package com.dw.btime.goodidea.comment;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibUserItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentItem extends BaseItem {
    public long aid;
    public long commentId;
    public long qid;
    public long uid;
    public int status;

    public int replyNum;
    /**
     * Number of ReplyItems actually held, which can differ from replyNum, the server count; the
     * view uses the larger of the two.
     */
    public int replyListSize;
    public int likeNum;
    public List<ReplyItem> replyItemList;
    public String data;
    public Date mBirthday;
    public int mBabyType;
    public boolean isBottom;
    public Date createTime;
    public boolean liked;
    /**
     * setInfo copies this into the view's pending flag to block repeated like taps;
     * update(Comment) resets it to false.
     */
    public boolean zaning = false;
    public String logTrackInfo;

    /**
     * Text pieces from type 0 entries of data, in order; null when there are none.
     */
    public List<String> contents;

    public LibUserItem libUserItem;
    public long answerUid;
    /**
     * Uid of the question's asker: 0 when the question is not found, -1 when it has no uid;
     * compared with uid to mark the asker's own comments.
     */
    public long quid;
    public int libType;

    /**
     * Each boxed getter is null-checked, so a missing value leaves its primitive at the default; a
     * null comment leaves everything but itemType empty.
     */
    public CommentItem(int itemType, Comment comment) {
        super(itemType);
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }
            // The key must exist before the author and picture items are built, because both
            // receive it; a null cid gives the key for id 0.
            key = createKey(commentId);
            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (comment.getQid() != null) {
                qid = comment.getQid();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }

            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itemType, user);
                libUserItem.updateKey(key);
            }
            // qid defaults to 0, so the question lookup also runs when the comment has no qid.
            if ( qid >= 0 ) {
                Question question = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
                if (question != null) {
                    if (question.getUid() != null) {
                        quid = question.getUid();
                    } else {
                        quid = -1;
                    }
                }
            }

            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null ) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            // Negative server counts are clamped to 0.
            if ( likeNum < 0 ) {
                likeNum = 0;
            }
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            List<Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (int i = 0; i < replyList.size(); i++) {
                    Reply reply = replyList.get(i);
                    if (reply != null) {
                        ReplyItem replyItem = new ReplyItem(itemType, reply);
                        if (replyItemList == null) {
                            replyItemList = new ArrayList<>();
                        }
                        replyItemList.add(replyItem);
                    }
                }
            }
            // replyListSize stays 0 when no non-null reply arrived.
            if(replyItemList != null){
                replyListSize = replyItemList.size();
            }

            data = comment.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> list = gson.fromJson(data, type);
                    if (list != null) {
                        int picIndex = 0;
                        for (ContentData contentData : list) {
                            if (contentData != null && contentData.getType() != null && !TextUtils.isEmpty(contentData.getData())) {
                                int cdType = contentData.getType();
                                if (cdType == 0) {
                                    if (contents == null) {
                                        contents = new ArrayList<>();
                                    }
                                    contents.add(contentData.getData());
                                } else if (cdType == 1) {
                                    // picIndex goes from 0 to 1 after the first picture, so later
                                    // picture entries are ignored and the one kept has index 0.
                                    if (picIndex <= 0) {
                                        if (this.fileItemList == null) {
                                            this.fileItemList = new ArrayList<>();
                                        }
                                        FileItem picItem = new FileItem(itemType, picIndex, key);
                                        picItem.fitType = 2;
                                        // Data containing "http" is stored as a URL; anything else
                                        // goes into gsonData.
                                        if (contentData.getData().contains("http")) {
                                            picItem.url = contentData.getData();
                                        } else {
                                            picItem.gsonData = contentData.getData();
                                        }
                                        this.fileItemList.add(picItem);
                                        picIndex++;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; text or picture added before it stays in
                    // place.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes an existing item in place from a newer Comment. Unlike the constructor, it leaves
     * qid, quid and key untouched and reparses data only when the string changed.
     */
    public void update(Comment comment) {
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            // A fresh Comment ends any pending like action for this row.
            zaning = false;
            if (replyItemList != null) {
                // Replies are cleared first so the rebuilt list mirrors the new comment instead of
                // growing.
                replyItemList.clear();
            }
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }

            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }

            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                // The author item is updated in place when the uid is unchanged, which keeps its
                // key; otherwise a new one gets the current key. If the user is not found, the
                // previous author item is kept.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(user);
                } else {
                    libUserItem = new LibUserItem(itemType, user);
                    libUserItem.updateKey(key);
                }
            }
            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if ( likeNum < 0 ) {
                likeNum = 0;
            }
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            List<Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (int i = 0; i < replyList.size(); i++) {
                    Reply reply = replyList.get(i);
                    if (reply != null) {
                        ReplyItem replyItem = new ReplyItem(itemType, reply);
                        if (replyItemList == null) {
                            replyItemList = new ArrayList<>();
                        }
                        replyItemList.add(replyItem);
                    }
                }
            }
            // Unlike the constructor, the size here is set back to 0 when no reply list exists.
            if(replyItemList != null)
                replyListSize = replyItemList.size();
            else
                replyListSize = 0;

            // TextUtils.equals treats two nulls as equal, so unchanged data skips the clear and
            // reparse and keeps the existing FileItems.
            if (!TextUtils.equals(comment.getData(), data)) {
                data = comment.getData();
                // Old text and picture are cleared before parsing, so a changed comment does not
                // keep stale content.
                if (this.fileItemList != null) {
                    this.fileItemList.clear();
                }
                if (contents != null) {
                    contents.clear();
                }
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> list = gson.fromJson(data, type);
                    if (list != null) {
                        int picIndex = 0;
                        for (ContentData contentData : list) {
                            if (contentData != null && contentData.getType() != null && !TextUtils.isEmpty(contentData.getData())) {
                                int cdType = contentData.getType();
                                if (cdType == 0) {
                                    if (contents == null) {
                                        contents = new ArrayList<>();
                                    }
                                    contents.add(contentData.getData());
                                } else if (cdType == 1) {
                                    if (picIndex <= 0) {
                                        if (this.fileItemList == null) {
                                            this.fileItemList = new ArrayList<>();
                                        }
                                        FileItem picItem = new FileItem(itemType, picIndex, key);
                                        picItem.fitType = 2;
                                        if (contentData.getData().contains("http")) {
                                            picItem.url = contentData.getData();
                                        } else {
                                            picItem.gsonData = contentData.getData();
                                        }
                                        this.fileItemList.add(picItem);
                                        picIndex++;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaces only the reply items; replyNum is left as is. When both the held list and the
     * argument are null, replyListSize keeps its old value.
     */
    public void update(List<Reply> replyList){
        if(replyItemList != null)
            replyItemList.clear();
        if(replyList != null){
            for(int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if(reply != null){
                    ReplyItem replyItem = new ReplyItem(itemType, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(replyItem);
                }
            }
        }
        if(replyItemList != null)
            replyListSize = replyItemList.size();
    }

    /**
     * Propagates the new key to the author item and to each picture FileItem so they stay tied to
     * this row; null pictures are skipped.
     */
    @Override
    public void updateKey(String parentKey) {
        super.updateKey(parentKey);
        if (libUserItem != null) {
            libUserItem.updateKey(parentKey);
        }
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = parentKey;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<>();
        if (this.fileItemList != null) {
            fileItemList.addAll(this.fileItemList);
        }
        if (libUserItem != null && libUserItem.getAvatarItem() != null) {
            fileItemList.add(libUserItem.getAvatarItem());
        }
        return fileItemList;
    }

    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
