/*
 * Turns a message about a reply to a comment on an answer into a list-row item, flattening the
 * question, answer, comment and reply into plain strings, ids, user names and image items. The
 * constructor and update run the same four-section parse, so a change to one usually needs the
 * same change in the other. Both read user names, levels and avatars only from the community
 * manager's user cache; a user missing there leaves those fields at their defaults. Image items
 * built along the way go into the inherited fileItemList, and the first answer and comment images
 * are also exposed through getAllFileList.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list item built from one MsgIdeaReply2Comment; fileItemList, avatarItem, key and itemType come
 * from BaseItem.
 */
public class MsgIdeaReply2CommentItem extends BaseItem {
    public long qid;
    public long aid;
    public long rid;
    /**
     * Set from the constructor's id argument even when the message is null, and never touched by
     * update.
     */
    public long nid;
    public long commentId;

    public String questionTitle;
    public String answerContent;
    public String answerUserName;
    /**
     * Stays at its Java default of 0 unless the answer carries a status; it is copied as is and
     * never interpreted here.
     */
    public int answerStatus;
    public long answerUid;
    public boolean isCommentDeleted;
    public long commentUid;
    public String commentUserName;
    public String commentContent;
    public String replyContent;
    public String replyUserName;
    /**
     * The first type-1 item of the answer's content, shared with fileItemList rather than copied.
     */
    public FileItem answerPhoto;
    /**
     * At most one image per comment: the first type-1 entry with non-empty data.
     */
    public FileItem commentPhoto;
    public boolean isReplyDeleted;
    public Date createTime;
    public Date babyBirthday;
    public int babyType;
    /**
     * The question author's uid, or -1 when the question has no uid; set only by the constructor.
     */
    public long quid;
    public long replyUid;
    /**
     * -1 until a cached reply user with a non-null level is found, so -1 marks an unknown level.
     */
    public long replyUserLevel = -1;
    public String logTrackInfo;

    /**
     * Parses the message section by section, in the order question, answer, comment, reply; each
     * section is skipped when the message lacks it, leaving its fields at their defaults.
     */
    public MsgIdeaReply2CommentItem(MsgIdeaReply2Comment msg, int viewType, long id) {
        super(viewType);
        // Explicit defaults so a missing reply type gives 0 and a missing or uncached answer user
        // gives an empty name rather than null.
        babyType = 0;
        answerUserName = "";
        nid = id;
        if (msg != null) {
            // fileItemList may already exist from the superclass, so it is cleared instead of
            // replaced, keeping one list instance.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            Question question = msg.getQuestion();
            if (question != null) {
                questionTitle = question.getTitle();


                if (question.getQid() != null) {
                    qid = question.getQid();
                }
                // Uses -1, not 0, to mark a missing author uid.
                quid = question.getUid() != null ? question.getUid() : -1;
            }

            Answer answer = msg.getAnswer();
            if (answer != null) {
                Long uid = answer.getUid();
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }

                if (uid != null) {
                    answerUid = uid;
                    // Only the cache is consulted; a user not yet cached leaves answerUserName at
                    // the empty default.
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        answerUserName = user.getDisplayName();
                    }
                }

                // aid is written only while it is still 0, so the first non-zero answer id sticks;
                // a missing answer id keeps it at 0.
                if (aid == 0) {
                    aid = answer.getAid() != null ? answer.getAid() : 0;
                }

                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> content = answer.getContentDatas();
                        StringBuilder stringBuilder = new StringBuilder("");
                        // Tracks whether any text has been appended yet, so separators go only
                        // between text pieces and never before the first.
                        boolean isFirstTxt =  true;
                        for (int j = 0; content != null && j < content.size(); j++) {
                            ContentData item = content.get(j);
                            if (item.getType() != null) {
                                // Type 1 is an image, type 2 is skipped, and every other non-null
                                // type is treated as text. Example: [text "A", image "x", text
                                // "B"] gives answerContent "A\n\nB" and one image item, which also
                                // becomes answerPhoto.
                                if (item.getType() == 1) {
                                    // Every answer image gets its own item, even one with empty
                                    // data, in which case neither url nor gsonData is set.
                                    FileItem fileItem = new FileItem(viewType, 0, 2, key);
                                    String data = item.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        // A value containing "http" is loaded as a URL; anything
                                        // else is kept raw in gsonData for the image loader to
                                        // parse.
                                        if (data.contains("http")) {
                                            fileItem.url = data;
                                        } else {
                                            fileItem.gsonData = data;
                                        }
                                    }

                                    fileItemList.add(fileItem);
                                    // Only the first answer image is kept as answerPhoto, while
                                    // all of them are added to fileItemList.
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (item.getType() != 2) {
                                    // A null text entry appends nothing and leaves isFirstTxt
                                    // unchanged, so the next real text does not get a leading
                                    // blank line.
                                    if (!isFirstTxt) {
                                        if (item.getData() != null) {
                                            stringBuilder.append("\n\n");
                                            stringBuilder.append(item.getData());
                                        }
                                    } else {
                                        if (item.getData() != null) {
                                            stringBuilder.append(item.getData());
                                            isFirstTxt = false;
                                        }
                                    }
                                }
                            }
                        }

                        answerContent = stringBuilder.toString();
                    } catch (Exception e) {
                        // Any exception inside the loop, such as a null entry in the list, leaves
                        // answerContent unassigned, while image items added before the failure
                        // stay in fileItemList.
                        e.printStackTrace();
                    }
                }
            }

            Comment comment = msg.getComment();
            if (comment != null) {

                // The deleted flag is computed by IDeaMgr from the whole comment, not read from a
                // single field here.
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                if (comment.getCid() != null) {
                    commentId = comment.getCid();
                }
                Long uid = comment.getUid();
                if (uid != null) {
                    commentUid = uid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        commentUserName = user.getDisplayName();
                    }
                }

                // Unlike the answer, the comment body arrives as a JSON string and must be
                // deserialized before use.
                String data = comment.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic List<ContentData>
                        // type, which Gson needs to build ContentData elements instead of maps.
                        TypeToken<List<ContentData>> typeToken = new TypeToken<List<ContentData>>() {
                        };
                        List<ContentData> contents = GsonUtil.createGson().fromJson(data, typeToken.getType());
                        if (contents != null) {
                            StringBuilder stringBuilder = new StringBuilder("");
                            // Counts comment images so that only the first one is turned into an
                            // item.
                            int imgCount = 0;
                            for (ContentData item : contents) {
                                if (item != null && item.getType() != null) {
                                    if (!TextUtils.isEmpty(item.getData())) {
                                        // Text entries are joined with no separator, and entries
                                        // with empty data are skipped whatever their type.
                                        // Example: [0 "Hi", 1 "u1", 0 "there", 1 "u2"] gives
                                        // "Hithere" and a commentPhoto built from "u1"; "u2" is
                                        // ignored.
                                        if (item.getType() == 0) {
                                            stringBuilder.append(item.getData());
                                        } else if (item.getType() == 1) {
                                            if (imgCount <= 0) {
                                                // This constructor overload takes the image index
                                                // instead of the fixed arguments used for the answer
                                                // images, so fitType is set separately on the next
                                                // line.
                                                commentPhoto = new FileItem(viewType, imgCount, key);
                                                commentPhoto.fitType = 2;
                                                if (item.getData().contains("http")){
                                                    commentPhoto.url = item.getData();
                                                } else {
                                                    commentPhoto.gsonData = item.getData();
                                                }

                                                // The comment photo is added after any answer
                                                // images, so in fileItemList answer images always
                                                // come first.
                                                fileItemList.add(commentPhoto);
                                                imgCount++;
                                            }
                                        }
                                    }

                                }
                            }

                            // Assigned only when Gson returns a list; malformed JSON throws, the
                            // exception is caught, and commentContent keeps its previous value.
                            commentContent = stringBuilder.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            Reply reply = msg.getReply();

            if (reply != null) {
                // Birthday, create time and deleted flag are copied even when the reply has no
                // text content.
                this.babyBirthday = reply.getBabyBirthday();
                if(reply.getBabyType() != null) {
                    this.babyType = reply.getBabyType();
                }
                this.isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
                this.createTime = reply.getCreateTime();
                if(reply.getRid() != null) {
                    this.rid = reply.getRid();
                }

                // The reply body is JSON like the comment body, but only its text entries are
                // used; reply images are ignored.
                String data = reply.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        TypeToken<List<ContentData>> typeToken = new TypeToken<List<ContentData>>() {
                        };
                        List<ContentData> contents = GsonUtil.createGson().fromJson(data, typeToken.getType());
                        StringBuilder stringBuilder = new StringBuilder("");
                        boolean isFirstTxt =  true;
                        for (int i = 0; contents != null && i < contents.size(); i++) {
                            ContentData item = contents.get(i);
                            // Only type-0 entries count, joined by a single newline. Example: [0
                            // "a", 1 "img", 0 "b"] gives "a\nb".
                            if (item.getType() != null && item.getType() == 0) {
                                if(!isFirstTxt){
                                    if (item.getData() != null) {
                                        stringBuilder.append("\n");
                                        stringBuilder.append(item.getData());
                                    }
                                } else {
                                   if(item.getData() != null) {
                                       stringBuilder.append(item.getData());
                                       isFirstTxt = false;
                                   }
                                }

                            }
                        }

                        // If the JSON decodes to null, the loop never runs and replyContent
                        // becomes an empty string rather than null.
                        replyContent = stringBuilder.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Long uid = reply.getUid();
                if (uid != null) {
                    this.replyUid = uid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        // The level is written only when present, so a cached user without a level
                        // leaves replyUserLevel at -1.
                        if(user.getLevel() != null) {
                            replyUserLevel =  user.getLevel();
                        }
                        this.replyUserName = user.getDisplayName();
                        // A fresh avatar item is built for each parse, so the avatar always
                        // matches the current reply author; with no cached user, avatarItem keeps
                        // whatever it held before.
                        avatarItem = new FileItem(viewType, 170, 2, key);
                        String iconUrl = user.getAvatar();
                        if (!TextUtils.isEmpty(iconUrl)) {
                            // The same url-or-gsonData split as for content images.
                            if (iconUrl.contains("http"))
                                avatarItem.url = iconUrl;
                            else
                                avatarItem.gsonData = iconUrl;
                        }
                        // Marked as an avatar even when the user has no avatar value, in which
                        // case the item has neither url nor gsonData.
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Re-parses a newer copy of the message into this item. It mirrors the constructor, but builds
     * file items with the inherited itemType instead of a viewType argument, does not touch nid or
     * quid, and leaves fields from a section missing in the new message at their old values.
     */
    public void update(MsgIdeaReply2Comment msg) {
        if (msg != null) {
            // Clearing first keeps image items from a previous parse from piling up next to the
            // new ones.
            if (fileItemList != null) {
                fileItemList.clear();
            } else {
                fileItemList = new ArrayList<>();
            }
            Question question = msg.getQuestion();
            if (question != null) {
                questionTitle = question.getTitle();


                if (question.getQid() != null) {
                    qid = question.getQid();
                }
            }

            Answer answer = msg.getAnswer();
            // Both photos are reset before the answer is parsed, so the first-image checks below
            // pick from the new content and a message without images drops the old photos.
            this.answerPhoto = null;
            this.commentPhoto = null;
            if (answer != null) {
                Long uid = answer.getUid();
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }

                if (uid != null) {
                    answerUid = uid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        answerUserName = user.getDisplayName();
                    }
                }

                // Because aid is written only while it is 0, a later update never changes an
                // answer id that was already set.
                if (aid == 0) {
                    aid = answer.getAid() != null ? answer.getAid() : 0;
                }

                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> content = answer.getContentDatas();
                        StringBuilder stringBuilder = new StringBuilder("");
                        boolean isFirstTxt =  true;
                        for (int j = 0; content != null && j < content.size(); j++) {
                            ContentData item = content.get(j);
                            if (item.getType() != null) {
                                if (item.getType() == 1) {
                                    // Every answer image gets its own item; one with empty data
                                    // has neither url nor gsonData set.
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String data = item.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        if (data.contains("http")) {
                                            fileItem.url = data;
                                        } else {
                                            fileItem.gsonData = data;
                                        }
                                    }

                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (item.getType() != 2) {
                                    if (!isFirstTxt) {
                                        if (item.getData() != null) {
                                            stringBuilder.append("\n\n");
                                            stringBuilder.append(item.getData());
                                        }
                                    } else {
                                        if (item.getData() != null) {
                                            stringBuilder.append(item.getData());
                                            isFirstTxt = false;
                                        }
                                    }
                                }
                            }
                        }

                        // On an exception in the loop this assignment is skipped, so answerContent
                        // keeps the value from the earlier parse.
                        answerContent = stringBuilder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Comment comment = msg.getComment();
            if (comment != null) {

                // As in the constructor, the comment's deleted state and id are refreshed before
                // its body is parsed.
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                if (comment.getCid() != null) {
                    commentId = comment.getCid();
                }
                Long uid = comment.getUid();
                if (uid != null) {
                    commentUid = uid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        commentUserName = user.getDisplayName();
                    }
                }

                String data = comment.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        TypeToken<List<ContentData>> typeToken = new TypeToken<List<ContentData>>() {
                        };
                        // Malformed JSON throws here and is caught below, leaving commentContent
                        // and commentPhoto as set before this section, commentPhoto having been
                        // reset to null above.
                        List<ContentData> contents = GsonUtil.createGson().fromJson(data, typeToken.getType());
                        if (contents != null) {
                            StringBuilder stringBuilder = new StringBuilder("");
                            int imgCount = 0;
                            for (ContentData item : contents) {
                                if (item != null && item.getType() != null) {
                                    if (!TextUtils.isEmpty(item.getData())) {
                                        if (item.getType() == 0) {
                                            stringBuilder.append(item.getData());
                                        } else if (item.getType() == 1) {
                                            // Only the first comment image with non-empty data is
                                            // turned into an item, matching the constructor.
                                            if (imgCount <= 0) {
                                                commentPhoto = new FileItem(itemType, imgCount, key);
                                                commentPhoto.fitType = 2;
                                                if (item.getData().contains("http")){
                                                    commentPhoto.url = item.getData();
                                                } else {
                                                    commentPhoto.gsonData = item.getData();
                                                }

                                                fileItemList.add(commentPhoto);
                                                imgCount++;
                                            }
                                        }
                                    }

                                }
                            }

                            // Overwritten only when Gson returns a list; a missing comment body
                            // keeps the old text.
                            commentContent = stringBuilder.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            // Reply fields are refreshed only when the new message has a reply, so an absent reply
            // leaves every reply field from the last parse in place.
            Reply reply = msg.getReply();
            if(reply != null) {
                this.babyBirthday = reply.getBabyBirthday();
                if(reply.getBabyType() != null) {
                    this.babyType = reply.getBabyType();
                }
                // The deleted state is recomputed on each update, so a reply removed since the
                // last parse shows as deleted.
                this.isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
                this.createTime = reply.getCreateTime();
                if(reply.getRid() != null) {
                    this.rid = reply.getRid();
                }

                // Reply text is joined with single newlines from type-0 entries only, exactly as
                // in the constructor.
                String data = reply.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        TypeToken<List<ContentData>> typeToken = new TypeToken<List<ContentData>>() {
                        };
                        List<ContentData> contents = GsonUtil.createGson().fromJson(data, typeToken.getType());
                        StringBuilder stringBuilder = new StringBuilder("");
                        boolean isFirstTxt =  true;
                        // A null entry in the decoded list throws here; the catch below leaves
                        // replyContent unchanged.
                        for (int i = 0; contents != null && i < contents.size(); i++) {
                            ContentData item = contents.get(i);
                            if (item.getType() != null && item.getType() == 0) {
                                if(!isFirstTxt){
                                    if (item.getData() != null) {
                                        stringBuilder.append("\n");
                                        stringBuilder.append(item.getData());
                                    }
                                } else {
                                    if(item.getData() != null) {
                                        stringBuilder.append(item.getData());
                                        isFirstTxt = false;
                                    }
                                }

                            }
                        }

                        replyContent = stringBuilder.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A reply without a uid leaves replyUid, replyUserName, the level and the avatar
                // from the earlier parse.
                Long uid = reply.getUid();
                if (uid != null) {
                    this.replyUid = uid;
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
                    if (user != null) {
                        if(user.getLevel() != null) {
                            replyUserLevel =  user.getLevel();
                        }
                        this.replyUserName = user.getDisplayName();
                        // Built with the inherited itemType, so the avatar matches the row's own
                        // type rather than a separately passed value.
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        String iconUrl = user.getAvatar();
                        if (!TextUtils.isEmpty(iconUrl)) {
                            if (iconUrl.contains("http"))
                                avatarItem.url = iconUrl;
                            else
                                avatarItem.gsonData = iconUrl;
                        }
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Adds this item's two photo fields to the list returned by BaseItem.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = super.getAllFileList();
        // Each photo is added only when present, so a message without images adds nothing beyond
        // the base list.
        if (answerPhoto != null) {
            fileList.add(answerPhoto);
        }

        if (commentPhoto != null) {
            fileList.add(commentPhoto);
        }
        // Answer photo first, then comment photo, matching the order they are parsed.
        return fileList;

    }
}
