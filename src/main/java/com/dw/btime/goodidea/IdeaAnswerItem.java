/*
 * Turns an Answer into a list item. The constructor fixes aid and key once, then update copies the
 * counts and like state, looks up the author through the idea manager, and parses the answer's
 * JSON body into text and picture FileItems. update can run again with a newer Answer: it clears
 * the avatar, text and pictures before rebuilding them, so nothing from the previous call is left
 * behind. updateAnswerLikeStatus changes isLiked and zanNum locally. getAllFileList returns the
 * pictures and avatar built by update.
 */
package com.dw.btime.goodidea;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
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
 * The first answer shown on a question card. The answer's data is a JSON list of ContentData:
 * type 0 entries are text (joined by blank lines), type 1 entries are pictures, the first of which
 * becomes answerPhoto.
 */
public class IdeaAnswerItem extends BaseItem {
    public long aid;
    public long qid;
    public long uid;
    public String screenName;
    public String gender;
    public long userLevel;
    public String content;
    public boolean isLiked;
    public int zanNum;
    public int commentNum;
    public Date mCreateTime;
    public Date mAnswerBabyBirthday;
    public int mAnswerBabyType;
    public FileItem answerPhoto;
    public boolean needMinHeight;
    public String logTrackInfo;
    public List<AdTrackApi> adTrackApiList;

    /**
     * With a null answer nothing is set: aid stays 0, key is not assigned here, and every field
     * keeps its default.
     */
    public IdeaAnswerItem(int type, Answer answer) {
        super(type);
        if (answer != null) {
            aid = answer.getAid() == null ? 0 : answer.getAid();
            // The key is made once from aid and passed to every FileItem built in update, so it
            // has to be set before update runs.
            key = createKey(aid);
            update(type, answer);
        }
    }

    /**
     * Refreshes every field except aid and key from a newer copy of the same answer.
     */
    public void update(int type, Answer answer) {
        if (answer == null) {
            return;
        }
        logTrackInfo = answer.getLogTrackInfo();
        adTrackApiList = answer.getTrackApiList();
        qid = answer.getQid() == null ? 0 : answer.getQid();
        zanNum = answer.getLikeNum() == null ? 0 : answer.getLikeNum();
        commentNum = answer.getCmntNum() == null ? 0 : answer.getCmntNum();
        isLiked = answer.getLiked() != null && answer.getLiked();
        mCreateTime = answer.getCreateTime();
        mAnswerBabyBirthday = answer.getBabyBirthday();
        mAnswerBabyType = answer.getBabyType() == null ? 0 : answer.getBabyType();

        // Cleared first so that an author who is not found, or who has no avatar, leaves no avatar
        // from an earlier update.
        avatarItem = null;
        uid = answer.getUid() == null ? 0 : answer.getUid();
        // The user is looked up only when the answer has a uid. A null uid gives uid 0 and an
        // empty screenName, while gender and userLevel keep whatever values they held before.
        User user = answer.getUid() == null ? null : BTEngine.singleton().getIdeaMgr().findUserData(uid);
        if (user != null) {
            screenName = user.getDisplayName() == null ? "" : user.getDisplayName();
            gender = user.getGender();
            userLevel = user.getLevel() == null ? 0 : user.getLevel();
            String avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                // A value that contains http is kept as a URL; anything else is stored as raw JSON
                // in gsonData.
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        } else {
            screenName = "";
        }

        // Reset before parsing, so an empty body or a JSON error leaves the item with no text and
        // no pictures rather than those of the previous update.
        content = "";
        fileItemList = null;
        answerPhoto = null;
        if (TextUtils.isEmpty(answer.getData())) {
            return;
        }
        List<ContentData> list = null;
        try {
            // Malformed JSON is logged and then treated like an empty body.
            list = GsonUtil.createGson().fromJson(answer.getData(), new TypeToken<List<ContentData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int picIndex = 0;
        for (ContentData data : list) {
            // Entries with no type or no data are skipped, and types other than 0 and 1 are
            // ignored.
            if (data == null || data.getType() == null || data.getData() == null) {
                continue;
            }
            if (data.getType() == 0) {
                if (builder.length() > 0) {
                    builder.append("\n\n");
                }
                builder.append(data.getData());
            } else if (data.getType() == 1) {
                // picIndex counts pictures only. For example, entries [text "a", picture, text
                // "b", picture] give images with indexes 0 and 1, and content "a\n\nb".
                FileItem image = new FileItem(type, picIndex++, 2, key);
                if (data.getData().contains("http")) {
                    image.url = data.getData();
                } else {
                    image.gsonData = data.getData();
                }
                // The local flag is set only when the entry carries one; otherwise the FileItem
                // keeps its default.
                if (data.getLocal() != null) {
                    image.local = IDeaMgr.isLocal(data.getLocal());
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(image);
                // The first picture in list order becomes answerPhoto, and every picture, the
                // first included, goes into fileItemList.
                if (answerPhoto == null) {
                    answerPhoto = image;
                }
            }
        }
        // With no text entries content stays empty, while pictures may still be set.
        content = builder.toString();
    }

    /**
     * 0 removes the like, 1 adds it; the count never drops below 0.
     */
    public void updateAnswerLikeStatus(int status) {
        if (status == 0) {
            if (isLiked) {
                // Only an existing like is taken back, so repeated unlike calls lower the count
                // once. Status values other than 0 and 1 change nothing.
                zanNum = zanNum <= 0 ? 0 : zanNum - 1;
            }
            isLiked = false;
        } else if (status == 1) {
            if (!isLiked) {
                // Likewise, only a missing like adds one, so repeated like calls raise the count
                // once.
                zanNum = zanNum + 1;
            }
            isLiked = true;
        }
    }

    /**
     * Pictures first, then the avatar. A new list, so callers may change it.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if (fileItemList != null) {
            list.addAll(fileItemList);
        }
        if (avatarItem != null) {
            list.add(avatarItem);
        }
        return list;
    }
}
