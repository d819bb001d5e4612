/*
 * Turns a LibraryComment into a row model. Ids and counters are copied, the author is looked up by
 * uid in the community manager's user cache and wrapped in a LibUserItem, and each reply becomes a
 * LibReplyItem. The comment's data JSON is split into text paragraphs and at most one image
 * FileItem. update(LibraryComment) refreshes the same row and re-parses the JSON only when the
 * data string changed, while update(List) swaps in a new reply list. updateKey pushes the row key
 * into the author item and the image items, and getAllFileList and getAvatarItem expose the image
 * and avatar files for loading.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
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

public class LibCommentItem extends BaseItem {
    public int itemId;
    public int libType;
    public int subType;
    public long uid;
    public LibUserItem libUserItem;
    public int likeNum;
    public int replyNum;
    public Date babyBirthday;
    public int babyType;
    public List<String> contents;
    public boolean liked;
    public List<LibReplyItem> replyItemList;
    /**
     * Reset to false by the constructor and by update(LibraryComment); nothing else in this class
     * sets it.
     */
    public boolean zaning;
    public boolean isBottom;
    public long commentId;
    public int status;
    /**
     * Raw JSON of the comment body, kept so that update can tell whether the body changed before
     * re-parsing it.
     */
    public String data;
    public Date createTime;
    /**
     * A missing id leaves commentId at 0, so the key becomes createKey(0). The author item is
     * re-keyed with this comment's key so that its avatar shares it.
     */
    public LibCommentItem(int itype, LibraryComment comment) {
        super(itype);
        zaning = false;
        if (comment != null) {
            babyBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                babyType = comment.getBabyType();
            }
            if (comment.getId() != null) {
                commentId = comment.getId();
            }
            key = createKey(commentId);
            if (comment.getItemId() != null) {
                itemId = comment.getItemId();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getItemType() != null) {
                libType = comment.getItemType();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }

            // A missing uid means the cache is queried with 0. When the user is not cached,
            // libUserItem stays null and getAvatarItem returns null.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itype, user);
                libUserItem.updateKey(key);
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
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
            // Replies are built with the same view type as the comment. Null entries are skipped,
            // and replyItemList stays null when there are none.
            List<LibraryReply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (LibraryReply reply : replyList) {
                    if (reply == null) {
                        continue;
                    }
                    LibReplyItem libReplyItem = new LibReplyItem(itype, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(libReplyItem);
                }
            }
            data = comment.getData();
            // Entries with a null type or empty data are skipped. For example, a body of text "a",
            // image X, image Y, text "b" yields contents ["a", "b"] and a single FileItem at index
            // 0 for X. Y is dropped because imgIndex is already 1.
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type format = new TypeToken<List<PostData>>() {
                    }.getType();
                    List<PostData> postDataList = gson.fromJson(data, format);
                    if (postDataList != null) {
                        int imgIndex = 0;
                        for (PostData postData : postDataList) {
                            if (postData == null) {
                                continue;
                            }
                            if (postData.getType() == null || TextUtils.isEmpty(postData.getData())) {
                                continue;
                            }
                            // 0: text, 1: image (only the first image is kept)
                            int type = postData.getType();
                            if (type == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(postData.getData());
                            } else if (type == 1) {
                                if (imgIndex <= 0) {
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    FileItem fileItem = new FileItem(itype, imgIndex, key);
                                    fileItem.fitType = 2;
                                    if (postData.getData().contains("http")) {
                                        fileItem.url = postData.getData();
                                    } else {
                                        fileItem.gsonData = postData.getData();
                                    }
                                    fileItemList.add(fileItem);
                                    imgIndex++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // If the JSON cannot be parsed, the exception is printed and the row has no
                    // contents or image.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the row in place, and the key is not recomputed even if the id changes. Replies
     * are always cleared and rebuilt from the new comment, so a comment with a null reply list
     * ends with an empty or still-null reply list.
     */
    public void update(LibraryComment comment) {
        if (comment != null) {
            babyBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                babyType = comment.getBabyType();
            }
            zaning = false;
            if (replyItemList != null) {
                replyItemList.clear();
            }
            if (comment.getId() != null) {
                commentId = comment.getId();
            }
            if (comment.getItemId() != null) {
                itemId = comment.getItemId();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getItemType() != null) {
                libType = comment.getItemType();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }

            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                // A cached user with a different uid gets a fresh LibUserItem re-keyed to this
                // row, while the same uid is updated in place and keeps its key. An uncached user
                // leaves the previous author item untouched.
                if (libUserItem == null || libUserItem.uid != uid) {
                    libUserItem = new LibUserItem(itemType, user);
                    libUserItem.updateKey(key);
                } else {
                    libUserItem.update(user);
                }
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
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
            List<LibraryReply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (LibraryReply reply : replyList) {
                    if (reply == null) {
                        continue;
                    }
                    LibReplyItem libReplyItem = new LibReplyItem(itemType, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(libReplyItem);
                }
            }
            // The body is re-parsed only when its string changed. Both lists are cleared first so
            // old texts and images do not mix with new ones. Unchanged data keeps the existing
            // contents and FileItem.
            if (!TextUtils.equals(comment.getData(), data)) {
                data = comment.getData();
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                if (contents != null) {
                    contents.clear();
                }
                try {
                    Gson gson = GsonUtil.createGson();
                    Type format = new TypeToken<List<PostData>>() {
                    }.getType();
                    List<PostData> postDataList = gson.fromJson(data, format);
                    if (postDataList != null) {
                        int imgIndex = 0;
                        for (PostData postData : postDataList) {
                            if (postData == null) {
                                continue;
                            }
                            if (postData.getType() == null || TextUtils.isEmpty(postData.getData())) {
                                continue;
                            }
                            int type = postData.getType();
                            if (type == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(postData.getData());
                            } else if (type == 1) {
                                if (imgIndex <= 0) {
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    FileItem fileItem = new FileItem(itemType, imgIndex, key);
                                    fileItem.fitType = 2;
                                    if (postData.getData().contains("http")) {
                                        fileItem.url = postData.getData();
                                    } else {
                                        fileItem.gsonData = postData.getData();
                                    }
                                    fileItemList.add(fileItem);
                                    imgIndex++;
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
     * Replaces the reply items with ones built from the given list, skipping nulls. A null list
     * just clears them, and replyNum is not touched.
     */
    public void update(List<LibraryReply> replyDTOList) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        if (replyDTOList != null) {
            for (int i = 0; i < replyDTOList.size(); i++) {
                LibraryReply replyDTO = replyDTOList.get(i);
                if (replyDTO != null) {
                    LibReplyItem replyItem = new LibReplyItem(itemType, replyDTO);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(replyItem);
                }
            }
        }
    }

    /**
     * Propagates the key to the author item, and through it to the avatar, and to the body image
     * items. Reply items keep their own keys.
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
     * Builds a new list on each call: the body image, if any, followed by the author's avatar, so
     * callers can modify it freely. Reply avatars are not included.
     */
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

    /**
     * Delegates to the author item. It returns null when the author was not found in the cache or
     * has no avatar.
     */
    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
