/*
 * Builds a list-row model for one library comment from a LibraryComment object. It copies each
 * non-null boxed field into a primitive, looks up the author in the treasury manager's user cache,
 * and wraps each reply as a TreasuryReplyItem. It also parses the JSON data string into text
 * contents and at most one file item. update(LibraryComment) refreshes the same object in place
 * and reparses data only when the string has changed, while update(List) replaces only the
 * replies. The row key is shared with the author item and the file items, and updateKey pushes a
 * new key down so all of them stay in step.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.user.api.UserData;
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

public class TreasuryCommentItem extends BaseItem {
    public LibUserItem libUserItem;
    public long commentId;
    public int itemId;
    public int status;
    public int libType;
    public long uid;
    public Date babyBirthday;
    public int babyType;
    public int likeNum;
    public int replyNum;
    public Date createTime;
    public boolean liked;
    public boolean isBottom;
    public String data;
    public List<String> contents;
    public List<TreasuryReplyItem> replyItemList;
    /**
     * Mirrors the size of replyItemList, and is 0 while that list is null; the constructor and
     * both update methods recompute it after rebuilding the replies.
     */
    public int replyListSize = 0;
    /**
     * update(LibraryComment) resets this to false; no code in this class sets it to true.
     */
    public boolean zaning = false;
    public String logTrackInfo;
    public int subType;

    public TreasuryCommentItem(int itemType, LibraryComment comment) {
        super(itemType);
        // Falls back to 0 when the comment carries no baby type; update(LibraryComment) applies
        // the same default.
        babyType = 0;
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            if (comment.getId() != null) {
                this.commentId = comment.getId();
            }
            // The key is built after commentId is copied, so a comment whose id is null gets the
            // key from createKey(0).
            this.key = createKey(commentId);
            if (comment.getItemId() != null) {
                this.itemId = comment.getItemId();
            }
            if (comment.getStatus() != null) {
                this.status = comment.getStatus();
            }
            if (comment.getItemType() != null) {
                this.libType = comment.getItemType();
            }
            if (comment.getUid() != null) {
                this.uid = comment.getUid();
            }
            this.babyBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                this.babyType = comment.getBabyType();
            }

            // The lookup uses the uid just copied, or 0 if the comment had none. On a cache miss
            // libUserItem stays null, and getAvatarItem then returns null.
            UserData userData = BTEngine.singleton().getTreasuryMgr().getUserInCache(uid);
            if (userData != null) {
                libUserItem = new LibUserItem(itemType, userData);
                // Gives the author item this row's key, so its avatar file is tied to the same
                // row.
                libUserItem.updateKey(key);
            }

            if (comment.getLikeNum() != null) {
                this.likeNum = comment.getLikeNum();
            }
            if (comment.getReplyNum() != null) {
                this.replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                this.createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                this.liked = comment.getLiked();
            }

            // Null replies are skipped, and replyItemList is created lazily, so it stays null when
            // the comment has no non-null replies.
            List<LibraryReply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (LibraryReply id : replyList) {
                    if (id == null) {
                        continue;
                    }
                    TreasuryReplyItem item = new TreasuryReplyItem(itemType, id);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(item);
                }
            }
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            }

            this.data = comment.getData();
            // Parse errors are caught and only printed, so contents and fileItemList keep whatever
            // entries were added before the failure.
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<PostData>>() {
                    }.getType();
                    List<PostData> postDataList = gson.fromJson(this.data, type);
                    int fileIdx = 0;
                    if (postDataList != null) {
                        for (PostData postData : postDataList) {
                            // An entry with no type or an empty payload is ignored whatever its
                            // type.
                            if (postData == null || postData.getType() == null
                                    || TextUtils.isEmpty(postData.getData())) {
                                continue;
                            }
                            int dataType = postData.getType();
                            // Type 0 payloads are appended to contents in order, and only the
                            // first type 1 entry becomes a file, because fileIdx becomes 1 after
                            // it; other types are dropped. For example, [text "a", file X, file Y,
                            // text "b"] gives contents ["a","b"] and a single FileItem for X with
                            // index 0.
                            if (dataType == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(postData.getData());
                            } else if (dataType == 1 && fileIdx <= 0) {
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem fileItem = new FileItem(itemType, fileIdx, key);
                                fileItem.fitType = 2;
                                // A payload containing "http" is stored as the file's url;
                                // anything else is kept raw in gsonData.
                                if (postData.getData().contains("http")) {
                                    fileItem.url = postData.getData();
                                } else {
                                    fileItem.gsonData = postData.getData();
                                }
                                fileItemList.add(fileItem);
                                ++fileIdx;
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
     * Refreshes this row in place from a newer copy of the comment. The key is not recomputed, so
     * it keeps the value derived from the original commentId even if the id changes.
     */
    public void update(LibraryComment comment) {
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            zaning = false;
            // Replies are cleared first so the incoming list replaces the old one instead of
            // adding to it; a comment with no reply list leaves the row with no replies.
            if (replyItemList != null) {
                replyItemList.clear();
            }
            if (comment.getId() != null) {
                this.commentId = comment.getId();
            }
            if (comment.getItemId() != null) {
                this.itemId = comment.getItemId();
            }
            if (comment.getStatus() != null) {
                this.status = comment.getStatus();
            }
            if (comment.getItemType() != null) {
                this.libType = comment.getItemType();
            }
            if (comment.getUid() != null) {
                this.uid = comment.getUid();
            }
            this.babyBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                this.babyType = comment.getBabyType();
            } else {
                babyType = 0;
            }
            UserData userData = BTEngine.singleton().getTreasuryMgr().getUserInCache(uid);
            if (userData != null) {
                // The existing author item is reused when it belongs to the same uid, so it keeps
                // its key. On a cache miss the old libUserItem is left as it was, even if uid has
                // changed.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(userData);
                } else {
                    libUserItem = new LibUserItem(itemType, userData);
                    libUserItem.updateKey(key);
                }
            }

            if (comment.getLikeNum() != null) {
                this.likeNum = comment.getLikeNum();
            }
            if (comment.getReplyNum() != null) {
                this.replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                this.createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                this.liked = comment.getLiked();
            }

            List<LibraryReply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (LibraryReply id : replyList) {
                    if (id == null) {
                        continue;
                    }
                    TreasuryReplyItem item = new TreasuryReplyItem(itemType, id);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(item);
                }
            }
            // The else branch only runs when replyItemList was never created; after a clear, the
            // size comes from the empty list and is also 0.
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            } else {
                replyListSize = 0;
            }

            // Reparses only when the data string differs; TextUtils.equals treats two nulls as
            // equal, so unchanged or still-null data keeps the current contents and files.
            if (!TextUtils.equals(comment.getData(), data)) {
                this.data = comment.getData();
                // Both lists are emptied before parsing so text and file entries from the old data
                // never mix with the new ones.
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                if (contents != null) {
                    contents.clear();
                }
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<PostData>>() {
                    }.getType();
                    List<PostData> postDataList = gson.fromJson(this.data, type);
                    // fileIdx starts again at 0 for each parse, so the new data can again
                    // contribute one file, with index 0.
                    int fileIdx = 0;
                    if (postDataList != null) {
                        for (PostData postData : postDataList) {
                            if (postData == null || postData.getType() == null
                                    || TextUtils.isEmpty(postData.getData())) {
                                continue;
                            }
                            int dataType = postData.getType();
                            if (dataType == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(postData.getData());
                            } else if (dataType == 1 && fileIdx <= 0) {
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem fileItem = new FileItem(itemType, fileIdx, key);
                                fileItem.fitType = 2;
                                if (postData.getData().contains("http")) {
                                    fileItem.url = postData.getData();
                                } else {
                                    fileItem.gsonData = postData.getData();
                                }
                                fileItemList.add(fileItem);
                                ++fileIdx;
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
     * Replaces only the replies, leaving all other fields untouched. A null argument clears the
     * replies and sets replyListSize to 0, and null entries are skipped.
     */
    public void update(List<LibraryReply> replyItems) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        if (replyItems != null) {
            for (int i = 0; i < replyItems.size(); i++) {
                LibraryReply id = replyItems.get(i);
                if (id != null) {
                    TreasuryReplyItem item = new TreasuryReplyItem(itemType, id);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(item);
                }
            }
        }
        if (replyItemList != null) {
            replyListSize = replyItemList.size();
        } else {
            replyListSize = 0;
        }
    }

    /**
     * Propagates the new key to the author item and to every file item, so the avatar and attached
     * file keep the same key as the row.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (libUserItem != null) {
            libUserItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = key;
            }
        }
    }

    /**
     * Returns a new list on each call, with the comment's file items first and the author's avatar
     * last. Adding to or removing from the result does not change fileItemList, though the
     * FileItem objects themselves are shared.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allItemList = new ArrayList<>();
        if (fileItemList != null) {
            allItemList.addAll(fileItemList);
        }
        if (libUserItem != null && libUserItem.getAvatarItem() != null) {
            allItemList.add(libUserItem.getAvatarItem());
        }
        return allItemList;
    }

    @Override
    public FileItem getAvatarItem() {
        // Delegates to the author item, and gives null when no cached user was found for uid.
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
