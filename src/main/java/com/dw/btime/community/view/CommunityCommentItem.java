/*
 * Turns a community Comment object into a list-row model for display. Scalar fields are copied,
 * with null boxed values replaced by defaults, and the author is looked up in the community
 * manager's user cache to build a user item. Each non-null reply is wrapped in a
 * CommunityReplyItem, and the JSON data string is parsed into PostData entries that become text
 * contents, at most one image FileItem, and a share tag and URL. update(Comment) runs the same
 * steps on an existing instance after clearing its lists, while update(List<Reply>) replaces only
 * the replies. updateKey passes a new key to the user and file items, and getAllFileList and
 * getAvatarItem expose those files to callers.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.PostData;
import com.bravero.webser.community.api.PostShareTag;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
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
 * Row model for a single comment; fileItemList, key and itemType are inherited from BaseItem.
 */
public class CommunityCommentItem extends BaseItem {
    public String data;
    public long commentId;
    public long pid;
    public long uid;
    public int babyType;
    public int subType;
    public Date babyBirthday;
    public int likeNum;
    public boolean isLiked;
    public Date createTime;
    public int replyNum;
    public int status;
    public boolean isBottom;
    public List<CommunityReplyItem> replyList;
    public CommunityUserItem userItem;
    /**
     * Mirrors replyList's size and is recalculated every time replyList is rebuilt; it stays 0
     * while replyList is null.
     */
    public int replyListSize = 0;
    /**
     * Reset to false by update(Comment); nothing else in this class sets it.
     */
    public boolean zaning = false;
    public String logTrackInfo;

    /**数据解析*/
    public List<String> contents;
    /**
     * Filled from the postfix of a type 3 entry.
     */
    public String shareTag;
    public String shareBTUrl;//点击分享的时候分享的URL


    /**
     * With a null comment nothing is copied, so every field keeps its Java default and key is
     * never assigned here.
     */
    public CommunityCommentItem(int itemType, Comment comment) {
        super(itemType);
        babyType = 0;
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            // A null id becomes 0; uid and pid follow the same rule below.
            if (comment.getId() != null) {
                commentId = comment.getId();
            } else {
                commentId = 0;
            }

            // The key comes from commentId, so it must be set after the id and before the user
            // item is built, since that item receives it.
            key = createKey(commentId);

            if (comment.getBabyType() != null) {
                babyType = comment.getBabyType();
            }
            babyBirthday = comment.getBabyBirthday();
            if (comment.getUid() != null) {
                uid = comment.getUid();
            } else {
                uid = 0;
            }
            if (comment.getPid() != null) {
                pid = comment.getPid();
            } else {
                pid = 0;
            }
            // When the boxed value is null, the field keeps its default (0, false or null); the
            // same holds for the other counters below.
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if (comment.getLiked() != null) {
                isLiked = comment.getLiked();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            data = comment.getData();

            // The lookup uses the uid just assigned, so it must come after that line; on a cache
            // miss, userItem stays null and no avatar is available.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                userItem = new CommunityUserItem(itemType, user, key);
            }

            List<Reply> replies = comment.getReplyList();
            if (replies != null) {
                for (int i = 0; i < replies.size(); i++) {
                    Reply reply = replies.get(i);
                    if (reply != null) {
                        // The list is created lazily, so replyList stays null when there are no
                        // non-null replies; readers should check it or use replyListSize.
                        if (replyList == null) {
                            replyList = new ArrayList<>();
                        }
                        replyList.add(new CommunityReplyItem(itemType, reply));
                    }
                }
            }

            if (replyList != null) {
                replyListSize = replyList.size();
            } else {
                replyListSize = 0;
            }

            // An empty data string skips parsing, leaving contents and fileItemList null.
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<PostData>>() {}.getType();
                    // Malformed JSON throws and is caught below; entries processed before the
                    // failure stay applied.
                    List<PostData> dataList = gson.fromJson(data, type);
                    if (dataList != null) {
                        int imgCount = 0;
                        for (PostData postData : dataList) {
                            // Entries with a null type or empty data are skipped entirely.
                            if (postData != null && postData.getType() != null && !TextUtils.isEmpty(postData.getData())) {
                                int dataType = postData.getType();
                                // Type 0 entries are text; they are appended to contents in their
                                // original order.
                                if (dataType == 0 ){
                                    if (contents == null) {
                                        contents = new ArrayList<>();
                                    }
                                    contents.add(postData.getData());
                                }else if (dataType == 1 ){
                                    // Only the first usable image is kept. For example, with three
                                    // type 1 entries, the first becomes a FileItem with index 0,
                                    // imgCount becomes 1, and the other two are skipped.
                                    if (imgCount>0){
                                        continue;
                                    }
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    // The index argument is always 0 here, because only the first
                                    // image reaches this line; the item is tied to this row's key.
                                    FileItem fileItem = new FileItem(this.itemType, imgCount, key);
                                    fileItem.fitType = 2;
                                    // Any data containing "http" is treated as a direct URL;
                                    // anything else is stored raw in gsonData.
                                    if(postData.getData().contains("http")){
                                        fileItem.url = postData.getData();
                                    }else {
                                        fileItem.gsonData = postData.getData();
                                    }
                                    fileItemList.add(fileItem);
                                    imgCount++;

                                }else if (dataType==3){
                                    //分享出去的链接
                                    PostShareTag postShareTag=null;
                                    // A failure in this nested parse drops only this entry's share
                                    // info and does not stop the loop.
                                    try {
                                        postShareTag=GsonUtil.createGson().fromJson(postData.getData(), PostShareTag.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // qbb6Url is preferred and itemShareUrl is the fallback; if
                                    // several type 3 entries appear, the last one wins.
                                    if (postShareTag!=null){
                                        shareTag=postShareTag.getPostfix();
                                        if (!TextUtils.isEmpty(postShareTag.getQbb6Url())){
                                            shareBTUrl=postShareTag.getQbb6Url();
                                        }else {
                                            shareBTUrl=postShareTag.getItemShareUrl();
                                        }
                                    }

                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    // The exception is logged and swallowed, so construction always completes.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses this instance for a newer copy of the comment; key is not recalculated here, so it
     * keeps the value built at construction.
     */
    public void update(Comment comment) {
        if (comment != null) {
            // These are reset to empty strings, so an update without a type 3 entry leaves ""
            // where a freshly built item would have null.
            shareTag="";
            shareBTUrl = "";
            logTrackInfo = comment.getLogTrackInfo();
            // Declared here to apply the same one-image rule as the constructor.
            int imgCount = 0;
            zaning = false;
            // Existing lists are cleared rather than replaced, so earlier FileItems and replies
            // are dropped, but the list objects are reused.
            if (replyList != null) {
                replyList.clear();
            }
            if (fileItemList != null) {
                fileItemList.clear();
            }

            if (contents != null) {
                contents.clear();
            }

            if (comment.getBabyType() != null) {
                babyType = comment.getBabyType();
            } else {
                // Unlike likeNum, isLiked and the other counters below, babyType falls back to 0
                // when null instead of keeping its previous value.
                babyType = 0;
            }
            babyBirthday = comment.getBabyBirthday();
            if (comment.getId() != null) {
                commentId = comment.getId();
            } else {
                commentId = 0;
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            } else {
                uid = 0;
            }
            if (comment.getPid() != null) {
                pid = comment.getPid();
            } else {
                pid = 0;
            }
            // A null value keeps whatever the previous comment set.
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if (comment.getLiked() != null) {
                isLiked = comment.getLiked();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            data = comment.getData();

            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                // The user item is refreshed in place when the uid matches and rebuilt otherwise;
                // on a cache miss, the old userItem stays, even if uid has changed.
                if (userItem != null && userItem.uid == uid) {
                    userItem.update(user);
                } else {
                    userItem = new CommunityUserItem(itemType, user, key);
                }
            }

            // Replies are appended to the list cleared above, so they replace the old replies
            // instead of adding to them.
            List<Reply> replies = comment.getReplyList();
            if (replies != null) {
                for (int i = 0; i < replies.size(); i++) {
                    Reply reply = replies.get(i);
                    if (reply != null) {
                        if (replyList == null) {
                            replyList = new ArrayList<>();
                        }
                        replyList.add(new CommunityReplyItem(itemType, reply));
                    }
                }
            }
            if (replyList != null) {
                replyListSize = replyList.size();
            } else {
                replyListSize = 0;
            }
            // Parsing here matches the constructor, including the one-image limit and the rule
            // that the last share entry wins.
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<PostData>>() {}.getType();
                    List<PostData> dataList = gson.fromJson(data, type);
                    if (dataList != null) {
                        for (PostData postData : dataList) {
                            if (postData != null && postData.getType() != null && !TextUtils.isEmpty(postData.getData())) {
                                int dataType = postData.getType();

                                if (dataType ==0 ){
                                    if (contents == null) {
                                        contents = new ArrayList<>();
                                    }
                                    contents.add(postData.getData());
                                }else if (dataType == 1 ){
                                    if (imgCount>0){
                                        continue;
                                    }
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    FileItem fileItem = new FileItem(this.itemType, imgCount, key);
                                    fileItem.fitType = 2;
                                    if(postData.getData().contains("http")){
                                        fileItem.url = postData.getData();
                                    }else {
                                        fileItem.gsonData = postData.getData();
                                    }
                                    fileItemList.add(fileItem);
                                    imgCount++;

                                }else if (dataType==3){
                                    //分享出去的链接
                                    PostShareTag postShareTag=null;
                                    try {
                                        postShareTag=GsonUtil.createGson().fromJson(postData.getData(), PostShareTag.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (postShareTag!=null){
                                        shareTag=postShareTag.getPostfix();
                                        if (!TextUtils.isEmpty(postShareTag.getQbb6Url())){
                                            shareBTUrl=postShareTag.getQbb6Url();
                                        }else {
                                            shareBTUrl=postShareTag.getItemShareUrl();
                                        }
                                    }

                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    // Errors are logged and ignored, so fields set before the failure keep their
                    // new values.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces only the replies; a null argument leaves an existing list empty and sets
     * replyListSize to 0.
     */
    public void update(List<Reply> replies) {
        if (replyList != null) {
            replyList.clear();
        }
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                Reply reply = replies.get(i);
                if (reply != null) {
                    if (replyList == null) {
                        replyList = new ArrayList<>();
                    }
                    replyList.add(new CommunityReplyItem(itemType, reply));
                }
            }
        }
        if (replyList != null) {
            replyListSize = replyList.size();
        } else {
            replyListSize = 0;
        }
    }

    /**
     * The user item gets the new key through its own updateKey, while each file item's key is set
     * directly to parentKey.
     */
    @Override
    public void updateKey(String parentKey) {
        super.updateKey(parentKey);
        if (userItem != null) {
            userItem.updateKey(parentKey);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) continue;
                fileItem.key = parentKey;
            }
        }
    }

    /**
     * Builds a new list on every call, with content images first and the author's avatar, if
     * present, last.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = new ArrayList<>();
        if (fileItemList != null) {
            itemList.addAll(fileItemList);
        }
        if (userItem != null && userItem.getAvatarItem() != null) {
            itemList.add(userItem.getAvatarItem());
        }
        return itemList;
    }

    /**
     * Returns null when the author was not found in the user cache.
     */
    @Override
    public FileItem getAvatarItem() {
        if (userItem != null) {
            return userItem.getAvatarItem();
        }
        return null;
    }
}
