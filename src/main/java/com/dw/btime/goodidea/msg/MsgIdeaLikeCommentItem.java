/*
 * Turns a MsgIdeaLikeComment message, a like on a comment under an answer to a question, into flat
 * fields that a list row can show directly. The constructor and update() fill the same fields the
 * same way: who liked it, looked up in the community user cache for name, level and avatar; the
 * comment text and its first image, parsed from a JSON string; the question title and ids; and the
 * answer text, joined from its content list, with its images. Every comment or answer image also
 * goes into the inherited fileItemList. update() reuses an existing instance and clears that list
 * first. getAllFileList() adds the two photo fields to the list from BaseItem.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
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

public class MsgIdeaLikeCommentItem extends BaseItem {
    public Date createTime;
    public long likeUid;
    /**
     * Stays -1 when the liker is not in the user cache or the cached user has no level.
     */
    public long likeUserLevel = -1;
    public String likeUserName;
    public Date babyBirthday;
    public int babyType;

    /**
     * Set from IDeaMgr.isCommentDeleted only when the message carries a comment; otherwise it
     * stays false, or keeps its last value after update().
     */
    public boolean isCommentDeleted = false;
    public long cid;
    public long quid;
    public long qid;
    public long commentUid;
    public String commentUserName;
    public String commentContent;
    public String questionTitle;
    /**
     * Built from the first image entry of the comment data only; the same object is also added to
     * fileItemList.
     */
    public FileItem commentPhoto;
    public long aid;
    public int answerStatus;
    public long answerUid;
    /**
     * Starts as an empty string rather than null, and stays empty when the answer author is not in
     * the user cache.
     */
    public String answerUserName = "";
    public String answerContent;
    /**
     * The first image of the answer's content list; later answer images go only into fileItemList.
     */
    public FileItem answerPhoto;
    /**
     * Set only here in the constructor; update() leaves it unchanged.
     */
    public long nid;

    /**
     * Every lookup degrades quietly: a null message leaves all fields at their defaults, and a
     * missing id or uncached user leaves only the matching fields unset.
     */
    public MsgIdeaLikeCommentItem(MsgIdeaLikeComment msgIdeaLikeComment, int key, long nid) {
        super(key);
        this.nid = nid;
        // babyType falls back to 0 when the message or its baby type is null.
        babyType = 0;
        if (msgIdeaLikeComment != null) {
            babyBirthday = msgIdeaLikeComment.getBabyBirthday();
            if (msgIdeaLikeComment.getBabyType() != null)
                babyType = msgIdeaLikeComment.getBabyType();
            createTime = msgIdeaLikeComment.getLikeTime();
            // Created only for a non-null message, so with a null message fileItemList stays
            // whatever BaseItem leaves it as.
            fileItemList = new ArrayList<FileItem>();
            Long likeUid = msgIdeaLikeComment.getLikeUid();
            if (likeUid != null) {
                this.likeUid = likeUid;
                // Only the local cache is consulted; if the liker has not been cached yet, the
                // name and avatar stay null for this item.
                User user = BTEngine.singleton().getCommunityMgr()
                        .getUserInCache(likeUid);
                //喜欢我的用户
                if (user != null) {
                    String avatar = user.getAvatar();
                    if (!TextUtils.isEmpty(avatar)) {
                        // The constructor passes key as the first FileItem argument, while
                        // update() passes itemType in the same place.
                        avatarItem = new FileItem(key, 170, 2, this.key);
                        // A string containing "http" is used as a direct URL; any other non-empty
                        // value is kept in gsonData instead.
                        if (avatar.contains("http")) {
                            avatarItem.url = avatar;
                        } else {
                            avatarItem.gsonData = avatar;
                        }
                        avatarItem.isAvatar = true;
                    }
                    if (user.getLevel() != null) {
                        likeUserLevel = user.getLevel();
                    }
                    likeUserName = user.getDisplayName();
                }
            }

            //我的评论
            Comment comment = msgIdeaLikeComment.getComment();
            if (comment != null) {
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                Long commentUid = comment.getUid();
                if (commentUid != null) {
                    this.commentUid = commentUid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(commentUid);
                    if (user != null) {
                        commentUserName = user.getDisplayName();
                    }
                }
                String data = comment.getData();
                // cid is left at 0 when the comment has no id.
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                // Comment content is a JSON array of ContentData entries; an empty or null string
                // skips parsing, leaving commentContent null.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        // The anonymous TypeToken subclass keeps the List<ContentData> element
                        // type, so Gson builds ContentData objects rather than generic maps.
                        Type type = new TypeToken<List<ContentData>>() {
                        }.getType();
                        List<ContentData> contentDatas = gson.fromJson(data, type);
                        if (contentDatas != null) {
                            StringBuilder sb = new StringBuilder("");
                            int imgIndex = 0;
                            for (ContentData contentData : contentDatas) {
                                // Entries that are null, have no type, or have empty data are
                                // skipped; types other than 0 and 1 are ignored.
                                if (contentData != null && contentData.getType() != null
                                        && !TextUtils.isEmpty(contentData.getData())) {
                                    switch (contentData.getType()) {
                                        case 0:
                                            // Text parts are concatenated with no separator:
                                            // entries "Nice", an image, "!" give commentContent
                                            // "Nice!".
                                            sb.append(contentData.getData());
                                            break;
                                        case 1:
                                            // Only the first image becomes commentPhoto; after
                                            // imgIndex reaches 1 every later image in the comment
                                            // is dropped, so its index argument is always 0.
                                            if (imgIndex <= 0) {
                                                commentPhoto = new FileItem(key, imgIndex, this.key);
                                                commentPhoto.fitType = 2;
                                                if (contentData.getData().contains("http")) {
                                                    commentPhoto.url = contentData.getData();
                                                } else {
                                                    commentPhoto.gsonData = contentData.getData();
                                                }
                                                fileItemList.add(commentPhoto);
                                                imgIndex++;
                                            }
                                            break;
                                    }
                                }
                            }
                            commentContent = sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Question question = msgIdeaLikeComment.getQuestion();
            if (question != null) {
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }
                if (question.getUid() != null) {
                    quid = question.getUid();
                } else {
                    // Here quid is reset to 0 for a question without a uid; update() instead keeps
                    // the previous value.
                    quid = 0;
                }
            }

            Answer answer = msgIdeaLikeComment.getAnswer();
            if (answer != null) {
                Long auid = answer.getUid();
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                if (auid != null) {
                    this.answerUid = auid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(auid);
                    if (user != null) {
                        answerUserName = user.getDisplayName();
                    }
                }
                // aid falls back to 0 when the answer has no id.
                aid = answer.getAid() != null ? answer.getAid() : 0;

                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> orgContentDatas = answer.getContentDatas();
                        boolean isFirst = true;
                        StringBuilder sb = new StringBuilder("");
                        int count = 0;
                        while (orgContentDatas != null && count < orgContentDatas.size()) {
                            ContentData contentData = orgContentDatas.get(count);
                            // Entries with no type are skipped; a null entry throws at getType and
                            // ends the loop through the catch below.
                            if (contentData.getType() == null) {
                                count++;
                                continue;
                            }
                            // Every image entry is added to fileItemList, even one with empty
                            // data, which then has neither url nor gsonData; only the first
                            // becomes answerPhoto.
                            if (contentData.getType() == 1) {
                                FileItem fileItem = new FileItem(key, 0,
                                        2, this.key);
                                String dataStr = contentData.getData();
                                if (!TextUtils.isEmpty(dataStr)) {
                                    if (dataStr.contains("http")) {
                                        fileItem.url = dataStr;
                                    } else {
                                        fileItem.gsonData = dataStr;
                                    }
                                }
                                fileItemList.add(fileItem);
                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                            } else if (contentData.getType() == 2) {
                                // video content is not shown here
                            } else {
                                // Text parts are joined with a blank line: "A", a video, "B" give
                                // "A\n\nB". Null data is skipped and leaves isFirst as it was, but
                                // an empty string clears it, so "" followed by "B" gives "\n\nB".
                                if (!isFirst) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        isFirst = false;
                                    }
                                }
                            }
                            count++;
                        }
                        // On an exception partway through, answerContent keeps its earlier value
                        // while images already added remain in fileItemList.
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Refreshes an existing item from a newer message with the same parsing as the constructor;
     * fields whose source is missing in the new message keep their old values rather than being
     * cleared.
     */
    public void update(MsgIdeaLikeComment msgIdeaLikeComment) {
        if (msgIdeaLikeComment != null) {
            babyBirthday = msgIdeaLikeComment.getBabyBirthday();
            if (msgIdeaLikeComment.getBabyType() != null)
                babyType = msgIdeaLikeComment.getBabyType();
            // Clearing before re-parsing keeps images from being added twice when the same item is
            // updated repeatedly.
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            } else {
                fileItemList.clear();
            }
            createTime = msgIdeaLikeComment.getLikeTime();
            Long likeUid = msgIdeaLikeComment.getLikeUid();
            if (likeUid != null) {
                this.likeUid = likeUid;
                User user = BTEngine.singleton().getCommunityMgr()
                        .getUserInCache(likeUid);
                //喜欢我的用户
                if (user != null) {
                    String avatar = user.getAvatar();
                    if (!TextUtils.isEmpty(avatar)) {
                        // Uses itemType, not the constructor's key, as the first FileItem
                        // argument; the avatar is rebuilt only when the cached user has one.
                        avatarItem = new FileItem(itemType, 170, 2, this.key);
                        if (avatar.contains("http")) {
                            avatarItem.url = avatar;
                        } else {
                            avatarItem.gsonData = avatar;
                        }
                        avatarItem.isAvatar = true;
                    }
                    if (user.getLevel() != null) {
                        likeUserLevel = user.getLevel();
                    }
                    likeUserName = user.getDisplayName();
                }
            }

            //我的评论
            Comment comment = msgIdeaLikeComment.getComment();
            if (comment != null) {
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                // Computed after cid here, whereas the constructor does it first; the two steps do
                // not depend on each other.
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                Long commentUid = comment.getUid();

                if (commentUid != null) {
                    this.commentUid = commentUid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(commentUid);
                    if (user != null) {
                        commentUserName = user.getDisplayName();
                    }
                }
                String data = comment.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        Type type = new TypeToken<List<ContentData>>() {
                        }.getType();
                        List<ContentData> contentDatas = gson.fromJson(data, type);
                        if (contentDatas != null) {
                            // commentPhoto is reset only once the data parses to a list; when the
                            // comment or its data is absent, the old commentPhoto and
                            // commentContent survive even though fileItemList was just cleared.
                            commentPhoto = null;
                            StringBuilder sb = new StringBuilder("");
                            int imgIndex = 0;
                            for (ContentData contentData : contentDatas) {
                                if (contentData != null && contentData.getType() != null
                                        && !TextUtils.isEmpty(contentData.getData())) {
                                    switch (contentData.getType()) {
                                        case 0:
                                            sb.append(contentData.getData());
                                            break;
                                        case 1:
                                            if (imgIndex <= 0) {
                                                commentPhoto = new FileItem(itemType, imgIndex, this.key);
                                                commentPhoto.fitType = 2;
                                                if (contentData.getData().contains("http")) {
                                                    commentPhoto.url = contentData.getData();
                                                } else {
                                                    commentPhoto.gsonData = contentData.getData();
                                                }
                                                fileItemList.add(commentPhoto);
                                                imgIndex++;
                                            }
                                            break;
                                    }
                                }
                            }
                            commentContent = sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Question question = msgIdeaLikeComment.getQuestion();
            if (question != null) {
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }
                // Unlike the constructor, a question without a uid leaves quid at its previous
                // value instead of 0.
                if (question.getUid() != null) {
                    quid = question.getUid();
                }
            }
            // Reset before the answer is read, so a message with no answer, or no answer content,
            // ends with answerPhoto null while answerContent keeps its old text.
            answerPhoto = null;
            Answer answer = msgIdeaLikeComment.getAnswer();
            if (answer != null) {
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                Long answerUid = answer.getUid();
                if(answerUid != null){
                    this.answerUid = answerUid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(answerUid);
                    if(user != null){
                        answerUserName = user.getDisplayName();
                    }
                }
                aid = answer.getAid() != null ? answer.getAid() : 0;
                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> orgContentDatas = answer.getContentDatas();
                        boolean isFirst = true;
                        StringBuilder sb = new StringBuilder("");
                        int count = 0;
                        while (orgContentDatas != null && count < orgContentDatas.size()) {
                            ContentData contentData = orgContentDatas.get(count);
                            if (contentData.getType() == null) {
                                count++;
                                continue;
                            }
                            if (contentData.getType() == 1) {
                                // Same image handling as the constructor: each image is added to
                                // the freshly cleared fileItemList, and the first one becomes
                                // answerPhoto again.
                                FileItem fileItem = new FileItem(itemType, 0,
                                        2, this.key);
                                String dataStr = contentData.getData();
                                if (!TextUtils.isEmpty(dataStr)) {
                                    if (dataStr.contains("http")) {
                                        fileItem.url = dataStr;
                                    } else {
                                        fileItem.gsonData = dataStr;
                                    }
                                }
                                fileItemList.add(fileItem);
                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                            }else if (contentData.getType() == 2) {
                                // video content is not shown here

                            } else {
                                // Same joining rule as the constructor: parts are separated by
                                // "\n\n", and only non-null data clears isFirst.
                                if (!isFirst) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        isFirst = false;
                                    }
                                }
                            }
                            count++;
                        }
                        // Assigned only if the loop finishes; an exception leaves the previous
                        // answer text in place.
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Starts from BaseItem's list and appends answerPhoto, then commentPhoto, when each is
        // set; with neither photo the base list is returned unchanged.
        List<FileItem> fileItemList = super.getAllFileList();
        if (answerPhoto != null) {
            fileItemList.add(answerPhoto);
        }
        if (commentPhoto != null) {
            fileItemList.add(commentPhoto);
        }
        return fileItemList;
    }
}
